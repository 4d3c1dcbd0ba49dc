/*
 * Plain record with seven public, mutable fields describing one message, each set from the
 * matching constructor argument; it holds no logic of its own.
 */
package com.welrovel.zicpix;

public class MessageHolder {
	public int mid;
	public String sender;
	public int count_max;
	public int count_read;
	public String received;
	public String fb_id;
	public String type;
	
	public MessageHolder (int mid, String sender, int count_max, int count_read, String received, String fb_id, String type) {
		this.mid = mid;
		this.sender = sender;
		this.count_max = count_max;
		this.count_read = count_read;
		this.received = received;
		this.fb_id = fb_id;
		this.type = type;
	}
}
