/*
 * The back end that the database platform calls to run a schema migration: prepare it from the
 * configuration models stored in the Files table, execute it, then commit, delete or revert it.
 */
package com._1c.dmf.v8.integration;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.sqlframework.ISqlDataSource;

/**
 * DMF service for 1C:Enterprise 8 platform.
 */
public interface IDmfService {
    /**
     * Prepares the migration from the old to the new configuration model and stores the schema
     * changes and the migration log.
     *
     * @param sqlDataSource SQL data source of the migrated database
     * @param databaseType  type of the database
     * @param localeOptions locale options of the database
     * @return true if there is anything to migrate
     */
    boolean prepareMigration(ISqlDataSource sqlDataSource, DatabaseType databaseType, LocaleOptions localeOptions);

    /**
     * Executes the prepared migration and stores the results of the control queries.
     *
     * @param sqlDataSource SQL data source of the migrated database
     */
    void executeMigration(ISqlDataSource sqlDataSource);

    /**
     * Commits the executed migration.
     *
     * @param sqlDataSource SQL data source of the migrated database
     */
    void commitMigration(ISqlDataSource sqlDataSource);

    /**
     * Deletes the objects that the migration made deprecated and all data used for migration.
     *
     * @param sqlDataSource SQL data source of the migrated database
     */
    void deleteDeprecatedObjects(ISqlDataSource sqlDataSource);

    /**
     * Reverts the migration and removes all data used for migration.
     *
     * @param sqlDataSource SQL data source of the migrated database
     */
    void revertMigration(ISqlDataSource sqlDataSource);
}
