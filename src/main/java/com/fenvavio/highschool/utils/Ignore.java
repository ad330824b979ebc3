/*
 * A marker annotation for fields, kept at runtime so reflection can check for it. It carries no
 * values.
 */
package com.fenvavio.highschool.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Ignore {

}
