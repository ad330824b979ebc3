/*
 * Runtime-retained annotation for types, holding a request method string that defaults to POST.
 */
package com.easemob.chatuidemo.framework.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequestMethod {
	String value() default "POST";
}
