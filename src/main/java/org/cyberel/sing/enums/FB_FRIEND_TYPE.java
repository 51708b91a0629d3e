/*
 * Splits friends into registered and unregistered kinds, each with the header text for its list.
 */
package org.cyberel.sing.enums;

public enum FB_FRIEND_TYPE {
	
	REGISTERED("Choose Opponent"), UNREGISTERED("Invite friends");
	
	private final String listHeader;
	
	private FB_FRIEND_TYPE(String listHeader) {
		
		this.listHeader = listHeader;
		
	}

	public String getListHeader() {
		
		return listHeader;
		
	}

}
