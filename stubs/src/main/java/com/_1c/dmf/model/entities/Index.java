/*
 * Stand-in for the outside library's index: its name, its fields in order and its flags.
 */
package com._1c.dmf.model.entities;

import java.util.List;

/**
 * Index of a table.
 */
public class Index {
    private final String name;
    private final List<Attribute> attributes;
    private final boolean unique;
    private final boolean clustered;
    private final boolean key;

    public Index(final String name, final List<Attribute> attributes, final boolean unique, final boolean clustered,
                 final boolean key) {
        this.name = name;
        this.attributes = attributes;
        this.unique = unique;
        this.clustered = clustered;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isClustered() {
        return clustered;
    }

    public boolean isKey() {
        return key;
    }
}
