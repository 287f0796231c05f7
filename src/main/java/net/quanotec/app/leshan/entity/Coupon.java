/*
 * Holds one coupon as the server sends it. Every field, time included, is a string, so no date
 * parsing happens here, and all fields are read-only through getters.
 */
package net.quanotec.app.leshan.entity;

/**
 * 优惠
 */
public class Coupon extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private String content;
	private String mealname;
	private String time;
	private String contents;
	private String consume;
	private String memo2;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getMealname() {
		return mealname;
	}

	public String getTime() {
		return time;
	}

	public String getContents() {
		return contents;
	}

	public String getConsume() {
		return consume;
	}

	public String getMemo2() {
		return memo2;
	}
}
