/*
 * One friend-list row that pairs the friend's JSON data with a registered flag, under a section
 * heading taken from the friend type.
 */
package org.cyberel.sing.value.objects;

import org.cyberel.sing.enums.FB_FRIEND_TYPE;
import org.cyberel.sing.json.FbFriendJson;

public class FriendsVO extends SeperatedListItemVO {

	private final FbFriendJson fbFriendJson;
	private final boolean registered;

	/**
	 * fb_friend_type must not be null, because its list header is read in the super call.
	 */
	public FriendsVO(FbFriendJson fbFriendJson, boolean registered, FB_FRIEND_TYPE fb_friend_type) {
		super(fb_friend_type.getListHeader());
		this.fbFriendJson = fbFriendJson;
		this.registered = registered;

	}

	@Override
	public FbFriendJson getFbFriendJson() {
		return fbFriendJson;
	}

	@Override
	public boolean isRegistered() {
		return registered;
	}

}
