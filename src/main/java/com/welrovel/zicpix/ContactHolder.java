/*
 * Plain pair of a contact's server uid and display name.
 */
package com.welrovel.zicpix;

public class ContactHolder {
	
	public int uid;
	public String name;

	
	public ContactHolder(
			int uid,
			String name) {
		
		this.uid=uid;
		this.name=name;
	
	}
}
