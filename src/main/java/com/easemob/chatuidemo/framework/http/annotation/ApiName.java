/*
 * Runtime-retained annotation for types, holding a single string value that defaults to empty.
 */
package com.easemob.chatuidemo.framework.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiName {
	String value() default "";
}
