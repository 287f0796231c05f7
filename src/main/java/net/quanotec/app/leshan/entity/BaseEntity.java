/*
 * Gives each entity a serializable form and the id field that all the subclasses share.
 */
package net.quanotec.app.leshan.entity;

import java.io.Serializable;

/**
 * 实体父类
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int id;

	public int getId() {
		return id;
	}
}
