/*
 * Runtime-retained annotation for types with one boolean, which is false unless set explicitly.
 */
package com.easemob.chatuidemo.framework.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedToken {
	boolean value() default false;
}
