/*
 * The logged-in member as decoded from the login reply. It holds the profile fields shown on the
 * account screen, the phone and its status, and the username used for the chat login.
 * LoginActivity keeps it in shared preferences.
 */
package net.quanotec.app.leshan.entity;

/**
 * 会员
 */
public class User extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String name;
	private String company;
	private String jobs;
	private String summary;
	private String tel;
	private int telStatus;
	private String username;

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public String getJobs() {
		return jobs;
	}

	public String getSummary() {
		return summary;
	}

	public String getTel() {
		return tel;
	}

	public int getTelStatus() {
		return telStatus;
	}

	public String getUsername() {
		return username;
	}
}
