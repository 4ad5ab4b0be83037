/*
 * Creates a fresh Arguments object for every data source it is given, handing it the injected
 * serializers and configuration model parser. Because each call returns a new instance, anything
 * Arguments caches lasts only as long as the caller keeps that object.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.migrator.ControlResult;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com._1c.dmf.v8.integration.IConfigurationModelParser;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChanges;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLog;
import com.google.inject.Inject;

import java.util.List;

/**
 * Factory for creation {@link Arguments} implementations.
 */
public class ArgumentStorage implements IArgumentStorage {
    @Inject
    private IListStreamSerializer<DbSchemaChanges> schemaSerializer;
    @Inject
    private IListStreamSerializer<MigrationLog> migrationLogSerializer;
    @Inject
    private IListStreamSerializer<List<ControlResult>> controlResultsSerializer;
    @Inject
    private IConfigurationModelParser configurationModelParser;

    @Override
    public IArguments getArguments(final ISqlDataSource sqlDataSource) {
        // Guice must have filled all four fields before this runs; a new object is built on every
        // call.
        return new Arguments(sqlDataSource, schemaSerializer, migrationLogSerializer, controlResultsSerializer,
                configurationModelParser);
    }
}
