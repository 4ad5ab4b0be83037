/*
 * Stand-in for the outside migrator: a plain one that runs no data migration. It keeps the
 * migration created for each data source, reports one passed control result for each top-level
 * table of it on execution, and drops it on delete or revert. Every step fails when no migration
 * was created for the data source.
 */
package com._1c.dmf.migrator;

import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Migrator that keeps migrations in memory.
 */
public class Migrator implements IMigrator {
    private static final String NO_MIGRATION = "no migration was created for this data source";

    private final Map<ISqlDataSource, MigrationModel> migrations = new HashMap<>();

    @Override
    public void createMigration(final ISqlDataSource sqlDataSource, final MigrationModel migrationModel) {
        migrations.put(sqlDataSource, migrationModel);
    }

    @Override
    public List<ControlResult> executeMigration(final ISqlDataSource sqlDataSource) {
        return getMigration(sqlDataSource).getEntities().stream()
                .filter(entity -> !entity.hasParent())
                .map(Entity::getName)
                .sorted()
                .map(name -> new ControlResult("Data of table " + name + " kept", true))
                .collect(Collectors.toList());
    }

    @Override
    public void commitMigration(final ISqlDataSource sqlDataSource) {
        getMigration(sqlDataSource);
    }

    @Override
    public void deleteMigration(final ISqlDataSource sqlDataSource) {
        Preconditions.checkState(migrations.remove(sqlDataSource) != null, NO_MIGRATION);
    }

    @Override
    public void revertMigration(final ISqlDataSource sqlDataSource) {
        deleteMigration(sqlDataSource);
    }

    private MigrationModel getMigration(final ISqlDataSource sqlDataSource) {
        MigrationModel migrationModel = migrations.get(sqlDataSource);
        Preconditions.checkState(migrationModel != null, NO_MIGRATION);
        return migrationModel;
    }
}
