/*
 * Holds a user value that can be set but not read from this class.
 */
package net.quanotec.app.leshan.entity;

/**
 * 已领取的优惠
 */
public class UserCoupon extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int user;

	public void setUser(int user) {
		this.user = user;
	}
}
