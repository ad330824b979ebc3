/*
 * Field annotation kept at runtime, whose value JsonUtil uses as the JSON key in place of the
 * field name.
 */
package com.fenvavio.highschool.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface KeyName {
	public String value();
}
