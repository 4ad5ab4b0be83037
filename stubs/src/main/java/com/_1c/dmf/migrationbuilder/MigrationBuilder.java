/*
 * Stand-in for the outside migration builder: it builds no SQL, only the set of tables that the
 * migration takes in. Those are the changed tables that the comparator found, each changed nested
 * table with its root, and the migration model it hands to the migrator holds the same set.
 */
package com._1c.dmf.migrationbuilder;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sqlframework.ISqlDataSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Builder of the tables of a migration.
 */
public class MigrationBuilder implements IMigrationBuilder {
    @Override
    public ExtendedMigrationModel buildMigration(final ChangesModel changesModel, final ISqlDataSource sqlDataSource,
                                                 final MigrationConfiguration migrationConfiguration) {
        Set<Entity> entities = new HashSet<>();
        for (Entity entity : changesModel.getChangedEntities()) {
            entities.add(entity);
            Entity root = entity;
            while (root.hasParent()) {
                root = root.getParent();
            }
            entities.add(root);
        }
        return new ExtendedMigrationModel(new MigrationModel(entities), entities);
    }
}
