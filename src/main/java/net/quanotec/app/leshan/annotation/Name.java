package net.quanotec.app.leshan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for fields that carries a display name and a sort order, kept at runtime so
 * reflection can read both.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Name {
	String name() default "";

	int sort() default 0;// 排序用

}
