/*
 * Runtime-retained marker annotation for fields; it carries no elements, so only its presence can
 * be read.
 */
package com.easemob.chatuidemo.framework.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MultipartParam {
	
}
