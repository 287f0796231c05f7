/*
 * One industry choice with a name and a selection flag the UI can toggle. toString returns the
 * name, which is what list widgets display.
 */
package net.quanotec.app.leshan.entity;

/**
 * 行业
 */
public class Category extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return name;
	}
}
