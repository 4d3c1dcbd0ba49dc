package com.welrovel.zicpix;

/**
 * One row of a contact list: the name, the Facebook id (icon) of a friend, and the server uid of
 * a matched contact.
 */
public class ContactRowItem {

	private final String name;
	private final String icon;
	private final String uid;

	public ContactRowItem(String name, String icon, String uid) {
		this.name = name;
		this.icon = icon;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUid() {
		return uid;
	}
}
