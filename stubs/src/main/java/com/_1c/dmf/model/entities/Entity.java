/*
 * Stand-in for the outside library's entity: a table of an entities model, top-level or nested in
 * another, with its fields, indexes, separators and nested tables. Equality is identity.
 */
package com._1c.dmf.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of an entities model.
 */
public class Entity {
    private final String name;
    private final EntitiesModel model;
    private final Entity parent;
    private final List<Attribute> attributes = new ArrayList<>();
    private final List<Index> indexes = new ArrayList<>();
    private final List<SeparatorInfo> separators = new ArrayList<>();
    private final List<SeparatorInfo> independentSeparators = new ArrayList<>();
    private final List<Entity> nestedEntities = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param name   name of the table
     * @param model  model the table belongs to
     * @param parent table it is nested in, or null for a top-level one
     */
    public Entity(final String name, final EntitiesModel model, final Entity parent) {
        this.name = name;
        this.model = model;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public EntitiesModel getModel() {
        return model;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public Entity getParent() {
        return parent;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    public List<SeparatorInfo> getSeparators() {
        return separators;
    }

    public List<SeparatorInfo> getIndependentSeparators() {
        return independentSeparators;
    }

    public List<Entity> getNestedEntities() {
        return nestedEntities;
    }
}
