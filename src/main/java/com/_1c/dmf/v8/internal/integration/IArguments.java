/*
 * Contract for reading the inputs and writing the outputs of the IDmfService methods, stored as
 * files in the Files table.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.migrator.ControlResult;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChanges;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLog;

import java.util.List;

/**
 * DMF layer between IDmfService and 1C:Enterprise 8 platform. Back end for {@link IDmfService}.
 * <p/>
 * Provides access to input and output parameters of the {@link IDmfService} methods by means of
 * interaction with the special service table "Files".
 */
public interface IArguments {
    /**
     * Reads old version of the configuration.
     *
     * @return old version of the configuration
     */
    ConfigurationModel getOldModel();

    /**
     * Reads new version of the configuration.
     *
     * @return new version of the configuration
     */
    ConfigurationModel getNewModel();

    /**
     * Writes schema changes returned by {@link DmfService#prepareMigration(ISqlDataSource, DatabaseType, LocaleOptions)}
     *
     * @param dbSchemaChanges DB schema changes
     */
    void setDbSchemaChanges(DbSchemaChanges dbSchemaChanges);

    /**
     * Writes migration log returned by {@link DmfService#prepareMigration(ISqlDataSource, DatabaseType, LocaleOptions)}
     *
     * @param migrationLog migration log
     */
    void setMigrationLog(MigrationLog migrationLog);

    /**
     * Writes results of the execution of the control queries to the corresponding file,
     * so we will be able to display them in the update log
     *
     * @param controlResults list of the results of execution of the control queries
     */
    void setControlResults(List<ControlResult> controlResults);

    /**
     * Removes all data used for migration.
     * <p/>
     * After that arguments will be no longer usable, all changes will be lost.
     */
    void destroy();
}
