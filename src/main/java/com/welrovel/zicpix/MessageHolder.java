package com.welrovel.zicpix;

/**
 * Plain holder for one message entry. Constructor arguments follow the field order.
 */
public class MessageHolder {
	public int mid;
	public String sender;
	public int count_max;
	public int count_read;
	public String received;
	public String fb_id;
	public String type;
	
	public MessageHolder (int Mmid, String Msender, int Mcount_max, int Mcount_read, String Mreceived, String Mfb_id, String Mtype) {
		mid=Mmid;
		sender = Msender;
		count_max = Mcount_max;
		count_read = Mcount_read;
		received = Mreceived;
		fb_id=Mfb_id;
		type=Mtype;
	}
}
