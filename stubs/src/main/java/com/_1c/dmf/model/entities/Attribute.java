/*
 * Stand-in for the outside library's attribute: a field of a table with its types and whether it
 * may be null.
 */
package com._1c.dmf.model.entities;

/**
 * Field of a table.
 */
public class Attribute {
    private final String name;
    private final String types;
    private final boolean nullable;

    public Attribute(final String name, final String types, final boolean nullable) {
        this.name = name;
        this.types = types;
        this.nullable = nullable;
    }

    public String getName() {
        return name;
    }

    public String getTypes() {
        return types;
    }

    public boolean isNullable() {
        return nullable;
    }
}
