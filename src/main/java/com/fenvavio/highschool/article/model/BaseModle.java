/*
 * Empty serializable base class that fixes serialVersionUID for its subclasses.
 */
package com.fenvavio.highschool.article.model;

import java.io.Serializable;

public class BaseModle implements Serializable {

    private static final long serialVersionUID = -7060210544600464481L;

    public BaseModle() {
        super();
    }

}
