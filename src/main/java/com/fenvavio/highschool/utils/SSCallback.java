/*
 * A general callback taking any number of arguments and returning an Object.
 */
package com.fenvavio.highschool.utils;

/**
 * 通用回调接口
 */
public interface SSCallback {
	Object onCallback(Object ...params);
}
