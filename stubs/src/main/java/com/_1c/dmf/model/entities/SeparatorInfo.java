/*
 * Stand-in for the outside library's separator item: the field of a table that separates its data.
 */
package com._1c.dmf.model.entities;

/**
 * Separator of a table.
 */
public class SeparatorInfo {
    private final Attribute attribute;

    public SeparatorInfo(final Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute getAttribute() {
        return attribute;
    }
}
