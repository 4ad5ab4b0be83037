/*
 * Stand-in for the outside library's migrator contract: it creates, executes and finishes the
 * migration of a data source.
 */
package com._1c.dmf.migrator;

import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sqlframework.ISqlDataSource;

import java.util.List;

/**
 * Executor of migrations.
 */
public interface IMigrator {
    void createMigration(ISqlDataSource sqlDataSource, MigrationModel migrationModel);

    List<ControlResult> executeMigration(ISqlDataSource sqlDataSource);

    void commitMigration(ISqlDataSource sqlDataSource);

    void deleteMigration(ISqlDataSource sqlDataSource);

    void revertMigration(ISqlDataSource sqlDataSource);
}
