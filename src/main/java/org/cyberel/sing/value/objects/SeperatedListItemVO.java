/*
 * Base for sectioned list rows: keeps the section heading and makes subclasses supply friend JSON
 * data and registration status.
 */
package org.cyberel.sing.value.objects;

import org.cyberel.sing.json.FbFriendJson;

public abstract class SeperatedListItemVO {
	
	private final String heading;
	
	public SeperatedListItemVO(String heading) {
		this.heading = heading;
	}

	public String getHeading() {
		return heading;
	}
	
	public abstract FbFriendJson getFbFriendJson();
	
	public abstract boolean isRegistered();
}
