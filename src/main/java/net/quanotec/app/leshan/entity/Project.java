/*
 * A project record with an image URL, name, text, content and contact. It has no setters, so its
 * fields are filled only through decoding or deserialization.
 */
package net.quanotec.app.leshan.entity;

/**
 * 项目
 */
public class Project extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String url;
	private String name;
	private String text;
	private String content;
	private String contact;

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getContent() {
		return content;
	}

	public String getContact() {
		return contact;
	}
}
