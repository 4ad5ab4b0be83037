/*
 * Stand-in for the outside library's migration builder contract: it builds the migration for a
 * changes model and names the tables that the migration takes in.
 */
package com._1c.dmf.migrationbuilder;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sqlframework.ISqlDataSource;

import java.util.Set;

/**
 * Builder of migrations.
 */
public interface IMigrationBuilder {
    ExtendedMigrationModel buildMigration(ChangesModel changesModel, ISqlDataSource sqlDataSource,
                                          MigrationConfiguration migrationConfiguration);

    /**
     * A migration model with the entities that it uses.
     */
    class ExtendedMigrationModel {
        private final MigrationModel migrationModel;
        private final Set<Entity> entitiesInMigrationModel;

        public ExtendedMigrationModel(final MigrationModel migrationModel, final Set<Entity> entitiesInMigrationModel) {
            this.migrationModel = migrationModel;
            this.entitiesInMigrationModel = entitiesInMigrationModel;
        }

        public MigrationModel getMigrationModel() {
            return migrationModel;
        }

        public Set<Entity> getEntitiesInMigrationModel() {
            return entitiesInMigrationModel;
        }
    }
}
