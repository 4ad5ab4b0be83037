/*
 * Runs the migration lifecycle against one SQL data source. prepareMigration builds and stores a
 * migration from the old and new configuration models, executeMigration runs it and records the
 * control query results, and commit, delete or revert finish it through the migrator. Files in the
 * data source's Files table carry the inputs and outputs, reached through a fresh Arguments object
 * on each call. Delete and revert also remove those files, model files included.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.comparator.IComparator;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.ExtendedMigrationModel;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.migrator.ControlResult;
import com._1c.dmf.migrator.IMigrator;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com._1c.dmf.v8.integration.IDmfService;
import com._1c.dmf.v8.internal.integration.ChangesModelAnalyzer.EntityState;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChanges;
import com._1c.dmf.v8.internal.integration.dbschema.IDbSchemaChangesCreator;
import com._1c.dmf.v8.internal.integration.migrationlog.IMigrationLogCreator;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLog;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link IDmfService} interface.
 */
public class DmfService implements IDmfService {
    /**
     * Injected by Guice through DmfModule; if the class is created without injection these fields
     * stay null.
     */
    @Inject
    private IArgumentStorage argumentStorage;
    @Inject
    private IComparator comparator;
    @Inject
    private IMigrationBuilder migrationBuilder;
    @Inject
    private IMigrator migrator;
    @Inject
    private IChangesModelAnalyzer changesModelAnalyzer;
    @Inject
    private IDbSchemaChangesCreator dbSchemaChangesCreator;
    @Inject
    private IMigrationLogCreator migrationLogCreator;

    @Override
    public boolean prepareMigration(final ISqlDataSource sqlDataSource, final DatabaseType databaseType,
                                    final LocaleOptions localeOptions) {
        Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");
        Preconditions.checkNotNull(databaseType, "databaseType must not be null");
        Preconditions.checkNotNull(localeOptions, "localeOptions must not be null");

        IArguments arguments = argumentStorage.getArguments(sqlDataSource);

        // Both models are parsed first, so a missing or unreadable model file stops preparation
        // before the comparator or the migrator is called.
        ConfigurationModel oldModel = arguments.getOldModel();
        ConfigurationModel newModel = arguments.getNewModel();
        ChangesModel changesModel = comparator.compare(oldModel, newModel);
        ExtendedMigrationModel migrationModelAndUsedEntities =
                migrationBuilder.buildMigration(changesModel,
                        sqlDataSource,
                        new MigrationConfiguration(databaseType, localeOptions));
        // The analyzer and the schema changes creator both work from the set of entities the
        // migration actually uses, not from the whole changes model.
        Map<EntityState, Set<Entity>> changes =
                changesModelAnalyzer.analyzeChanges(changesModel,
                        migrationModelAndUsedEntities.getEntitiesInMigrationModel());
        DbSchemaChanges dbSchemaChanges = dbSchemaChangesCreator.create(newModel.getEntitiesModel(),
                migrationModelAndUsedEntities.getEntitiesInMigrationModel());
        MigrationLog migrationLog = migrationLogCreator.create(changes, oldModel, newModel);

        // The migration is created only after all derived outputs are computed, and the schema
        // changes and log are stored only after creation returns, so a failure in createMigration
        // leaves neither file written.
        migrator.createMigration(sqlDataSource, migrationModelAndUsedEntities.getMigrationModel());

        arguments.setDbSchemaChanges(dbSchemaChanges);
        arguments.setMigrationLog(migrationLog);

        // Returns true when at least one entity takes part in the migration; an empty set means
        // there is nothing to migrate.
        return !migrationModelAndUsedEntities.getEntitiesInMigrationModel().isEmpty();
    }

    @Override
    public void executeMigration(final ISqlDataSource sqlDataSource) {
        Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");

        List<ControlResult> controlResults = migrator.executeMigration(sqlDataSource);
        // Control results are stored only after executeMigration returns; if it throws, no control
        // results file is written.
        argumentStorage.getArguments(sqlDataSource).setControlResults(controlResults);
    }

    @Override
    public void commitMigration(final ISqlDataSource sqlDataSource) {
        Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");

        migrator.commitMigration(sqlDataSource);
    }

    @Override
    public void deleteDeprecatedObjects(final ISqlDataSource sqlDataSource) {
        Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");

        migrator.deleteMigration(sqlDataSource);
        // The migrator runs first; if it throws, destroy is skipped and the files remain.
        argumentStorage.getArguments(sqlDataSource).destroy();
    }

    @Override
    public void revertMigration(final ISqlDataSource sqlDataSource) {
        Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");

        migrator.revertMigration(sqlDataSource);
        argumentStorage.getArguments(sqlDataSource).destroy();
    }
}
