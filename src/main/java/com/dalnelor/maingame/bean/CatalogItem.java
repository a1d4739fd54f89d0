/*
 * Holds an id, a name and an alias as strings with getters only; because it is Serializable, an
 * instance can travel in an Intent extra.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class CatalogItem implements Serializable {
    private String id;
    private String name;
    private String alias;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
