package com.easemob.chatuidemo.framework.http;

/**
 * This exception will be thrown when the parameter is illegal.<br>
 */
public class ParamException extends Exception {

    private static final long serialVersionUID = 1173419946188711364L;

    /**
     * This exception is checked, so callers of a method that declares it must catch or rethrow it.
     */
    public ParamException(String string) {
        super(string);
    }
}
