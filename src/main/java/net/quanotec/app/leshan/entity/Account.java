/*
 * Adds no fields to BaseEntity and only sets a serialization version id.
 */
package net.quanotec.app.leshan.entity;

public class Account extends BaseEntity {
    private static final long serialVersionUID = -2874710813970102L;

}
