/*
 * Stand-in for the outside library's migration model, which would hold the SQL queries of a
 * migration; this one holds only the tables that the migration takes in.
 */
package com._1c.dmf.model.migration;

import com._1c.dmf.model.entities.Entity;

import java.util.Set;

/**
 * Model of a migration.
 */
public class MigrationModel {
    private final Set<Entity> entities;

    public MigrationModel(final Set<Entity> entities) {
        this.entities = entities;
    }

    public Set<Entity> getEntities() {
        return entities;
    }
}
