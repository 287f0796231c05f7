/*
 * Holds an active value that can be set but not read from this class.
 */
package net.quanotec.app.leshan.entity;

/**
 * 已报名的活动
 */
public class UserActive extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int active;

	public void setActive(int active) {
		this.active = active;
	}
}
