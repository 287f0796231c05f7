/*
 * One opinion item. The list adapter shows its URL, title, source and time, formatting the time
 * with DateUtil; the content is not shown there.
 */
package net.quanotec.app.leshan.entity;

import java.util.Date;

/**
 * 观点
 */
public class Opinion extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private String source;
	private Date time;
	private String content;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public Date getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
