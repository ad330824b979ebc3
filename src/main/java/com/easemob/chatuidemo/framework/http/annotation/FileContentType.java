/*
 * Runtime-retained annotation for fields, holding a content-type string that defaults to
 * image/jpeg.
 */
package com.easemob.chatuidemo.framework.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FileContentType {
	String value() default "image/jpeg";
}
