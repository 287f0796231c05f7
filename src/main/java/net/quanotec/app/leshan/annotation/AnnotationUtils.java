/*
 * Reads a field's Name annotation: getName falls back to the field's own name, and getSort falls
 * back to 0, whenever the annotation is absent or its name is empty.
 */
package net.quanotec.app.leshan.annotation;

import java.lang.reflect.Field;

public class AnnotationUtils {

	private static String getName(Field field) {
		Name name = field.getAnnotation(Name.class);
		if (name != null && !name.name().isEmpty()) {
			return name.name();
		}
		return field.getName();
	}

	private static int getSort(Field field) {
		Name name = field.getAnnotation(Name.class);
		if (name != null && !name.name().isEmpty()) {
			return name.sort();
		}
		return 0;
	}
}
