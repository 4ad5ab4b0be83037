/*
 * Wires the integration layer for Guice. Fixed bindings cover the three serializers, the argument
 * storage, the change analyzer, the schema change and migration log creators, and the service
 * itself. Provider methods hand out the four pluggable collaborators given to the constructor.
 * Because the constructor rejects nulls, every injected IComparator, IMigrationBuilder, IMigrator
 * and IConfigurationModelParser is the same non-null instance passed in here.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.comparator.IComparator;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.migrator.ControlResult;
import com._1c.dmf.migrator.IMigrator;
import com._1c.dmf.v8.integration.IConfigurationModelParser;
import com._1c.dmf.v8.integration.IDmfService;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChanges;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChangesCreator;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChangesSerializer;
import com._1c.dmf.v8.internal.integration.dbschema.IDbSchemaChangesCreator;
import com._1c.dmf.v8.internal.integration.migrationlog.IMigrationLogCreator;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLog;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLogCreator;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLogSerializer;
import com.google.common.base.Preconditions;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;

import java.util.List;

/**
 * Guice module for integration with 1C:Enterprise 8 platform.
 * <p/>
 * User can provide different implementations of the following interfaces:
 * <ul>
 * <li> {@link IComparator} - implementation of comparison of two configuration models producing a list of changes
 * <li> {@link IMigrationBuilder} - implementation of creation of an SQL migration queries model based on list of changes
 * <li> {@link IMigrator} - implementation of execution of SQL migration queries model
 * <li> {@link IConfigurationModelParser} - implementation of parsing of configuration model
 * </ul>
 */
public class DmfModule extends AbstractModule {

    /**
     * Set once in the constructor and returned unchanged by the matching provider method, so every
     * injection point shares this one instance.
     */
    private IComparator comparator;
    private IMigrationBuilder migrationBuilder;
    private IMigrator migrator;
    private IConfigurationModelParser configurationModelParser;

    /**
     * Constructor.
     *
     * @param comparator        implementation of {@link IComparator}
     * @param migrationBuilder  implementation of {@link IMigrationBuilder}
     * @param migrator          implementation of {@link IMigrator}
     * @param configurationModelParser implementation of {@link IConfigurationModelParser}
     */
    public DmfModule(final IComparator comparator, final IMigrationBuilder migrationBuilder,
                     final IMigrator migrator, final IConfigurationModelParser configurationModelParser) {
        // Checked here so that a missing implementation fails when the module is built, not later
        // when a provider method would hand null to Guice.
        Preconditions.checkNotNull(comparator, "comparator must not be null");
        Preconditions.checkNotNull(migrationBuilder, "migrationBuilder must not be null");
        Preconditions.checkNotNull(migrator, "migrator must not be null");
        Preconditions.checkNotNull(configurationModelParser, "configurationModelParser must not be null");

        this.comparator = comparator;
        this.migrationBuilder = migrationBuilder;
        this.migrator = migrator;
        this.configurationModelParser = configurationModelParser;
    }

    @Override
    protected void configure() {
        // Anonymous TypeLiteral subclasses keep the generic argument, so the three serializer
        // bindings stay distinct even though they share the raw IListStreamSerializer type;
        // ArgumentStorage injects exactly these three keys.
        bind(new TypeLiteral<IListStreamSerializer<DbSchemaChanges>>() {
        }).to(DbSchemaChangesSerializer.class);
        bind(new TypeLiteral<IListStreamSerializer<MigrationLog>>() {
        }).to(MigrationLogSerializer.class);
        bind(new TypeLiteral<IListStreamSerializer<List<ControlResult>>>() {
        }).to(ControlResultsSerializer.class);
        // ArgumentStorage and DmfService receive their dependencies through field injection, which
        // these bindings and the provider methods satisfy.
        bind(IArgumentStorage.class).to(ArgumentStorage.class);
        bind(IChangesModelAnalyzer.class).to(ChangesModelAnalyzer.class);
        bind(IDbSchemaChangesCreator.class).to(DbSchemaChangesCreator.class);
        bind(IMigrationLogCreator.class).to(MigrationLogCreator.class);

        // DmfService needs every binding above plus the four provided collaborators.
        bind(IDmfService.class).to(DmfService.class);
    }

    /**
     * Not declared as a singleton, but it returns the same field on every call, which has the
     * effect of one shared instance.
     */
    @Provides
    public IComparator getComparator() {
        return comparator;
    }

    @Provides
    public IMigrationBuilder getMigrationBuilder() {
        return migrationBuilder;
    }

    @Provides
    public IMigrator getMigrator() {
        return migrator;
    }

    @Provides
    public IConfigurationModelParser getConfigurationModelParser() {
        return configurationModelParser;
    }
}
