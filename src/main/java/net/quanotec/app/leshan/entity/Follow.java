/*
 * A follow record whose follow value can be set but not read from this class.
 */
package net.quanotec.app.leshan.entity;

/**
 * 关注
 */
public class Follow extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int follow;

	public void setFollow(int follow) {
		this.follow = follow;
	}
}
