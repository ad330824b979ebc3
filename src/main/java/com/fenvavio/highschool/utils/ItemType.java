/*
 * A field annotation kept at runtime that names a class through its one required value, so
 * reflection can read which type a field is tagged with.
 */
package com.fenvavio.highschool.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ItemType {
  Class<?> value();
}
