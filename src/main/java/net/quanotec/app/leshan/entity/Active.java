/*
 * Holds one activity as read from the server: image URL, title, time, address, price, a number and
 * content text. All of it is read-only through getters.
 */
package net.quanotec.app.leshan.entity;

import java.util.Date;

/**
 * 活动
 */
public class Active extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private Date time;
	private String address;
	private String price;
	private int number;
	private String content;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public Date getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public int getNumber() {
		return number;
	}

	public String getContent() {
		return content;
	}
}
