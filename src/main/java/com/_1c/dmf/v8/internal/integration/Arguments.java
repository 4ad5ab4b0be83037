/*
 * Reads and writes the named blobs that carry the inputs and outputs of the migration steps,
 * stored as rows of the Files table behind the given SQL data source. Getters fetch a file's rows
 * through getFile, join the chunks and pass an inflating stream to the configuration model parser.
 * Setters serialize a value in memory through a binary list stream, raw-deflate it, insert one row;
 * destroy deletes every known file name. Each helper opens and closes its own connection. Whether
 * the table has a PartNo column is looked up once per instance and shapes both reads and inserts.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.migrator.ControlResult;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateTableOperator;
import com._1c.dmf.sql.operators.SqlOperators.OrderByExpressions;
import com._1c.dmf.sql.operators.TableReference;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com._1c.dmf.v8.integration.IConfigurationModelParser;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChanges;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLog;
import com._1c.v8.core.streams.api.IListOutStream;
import com._1c.v8.core.streams.binary.BinaryOutStream;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.expressions.SqlExpressions.column;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.columns;
import static com._1c.dmf.sql.operators.SqlOperators.delete;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.insert;
import static com._1c.dmf.sql.operators.SqlOperators.into;
import static com._1c.dmf.sql.operators.SqlOperators.orderBy;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static com._1c.dmf.sql.operators.SqlOperators.table;
import static com._1c.dmf.sql.operators.SqlOperators.where;

/**
 * DMF layer between IDmfService and 1C:Enterprise 8 platform. Back end for {@link IDmfService}.
 * <p/>
 * Provides access to input and output parameters of the {@link IDmfService} methods by means of
 * interaction with the special service table "Files".
 */
public class Arguments implements IArguments {
    /**
     * Row names in the Files table: the two model files are only read here, the other three are
     * only written here, and destroy removes all five.
     */
    public static final String OLD_MODEL_FILE_NAME = "old_model.dmf";
    public static final String NEW_MODEL_FILE_NAME = "new_model.dmf";
    public static final String DBSCHEMA_CHANGES_FILE_NAME = "dbschema_changes.dmf";
    public static final String MIGRATION_LOG_FILE_NAME = "migration_log.dmf";
    public static final String CONTROL_RESULTS_FILE_NAME = "control_results.dmf";

    private static final String FILES_TABLE_NAME = "Files";
    /**
     * Optional column; its presence, checked by isFilePartMode, decides whether reads are ordered
     * by part and whether inserts fill it.
     */
    private static final String PART_NO_COLUMN_NAME = "PartNo";

    private final ISqlDataSource sqlDataSource;

    private final IListStreamSerializer<DbSchemaChanges> schemaSerializer;
    private final IListStreamSerializer<MigrationLog> migrationLogSerializer;
    private final IListStreamSerializer<List<ControlResult>> controlResultsSerializer;
    private final IConfigurationModelParser configurationModelParser;

    /**
     * Null until isFilePartMode first runs, then holds the cached introspection answer for the
     * life of this instance; the first check has no locking.
     */
    private Boolean filePartMode;

    /**
     * Constructor.
     *
     * @param sqlDataSource          SQL data source to be used to fetch arguments
     * @param schemaSerializer       serializer for DB schema changes
     * @param migrationLogSerializer serializer for migration log
     * @param controlResultsSerializer serializer for control results
     * @param configurationModelParser          parser for configuration model
     */
    public Arguments(final ISqlDataSource sqlDataSource,
                     final IListStreamSerializer<DbSchemaChanges> schemaSerializer,
                     final IListStreamSerializer<MigrationLog> migrationLogSerializer,
                     final IListStreamSerializer<List<ControlResult>> controlResultsSerializer,
                     final IConfigurationModelParser configurationModelParser) {
        // Fails fast with NullPointerException, so no later call meets a missing collaborator.
        Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");
        Preconditions.checkNotNull(schemaSerializer, "schemaSerializer must not be null");
        Preconditions.checkNotNull(migrationLogSerializer, "migrationLogSerializer must not be null");
        Preconditions.checkNotNull(controlResultsSerializer, "controlResultsSerializer must not be null");
        Preconditions.checkNotNull(configurationModelParser, "configurationModelParser must not be null");

        this.sqlDataSource = sqlDataSource;
        this.schemaSerializer = schemaSerializer;
        this.migrationLogSerializer = migrationLogSerializer;
        this.controlResultsSerializer = controlResultsSerializer;
        this.configurationModelParser = configurationModelParser;
    }

    /**
     * Reads old version of the configuration.
     *
     * @return old version of the configuration
     */
    @Override
    public ConfigurationModel getOldModel() {
        // A file with no rows yields an empty byte array, so the parser receives a stream over no
        // data rather than this method failing.
        return configurationModelParser.parse(getFile(OLD_MODEL_FILE_NAME));
    }

    /**
     * Reads new version of the configuration.
     *
     * @return new version of the configuration
     */
    @Override
    public ConfigurationModel getNewModel() {
        // Same read path as getOldModel, for the new model file.
        return configurationModelParser.parse(getFile(NEW_MODEL_FILE_NAME));
    }

    /**
     * Writes schema changes returned by {@link DmfService#prepareMigration(ISqlDataSource, DatabaseType, LocaleOptions)}
     *
     * @param dbSchemaChanges DB schema changes
     */
    @Override
    public void setDbSchemaChanges(final DbSchemaChanges dbSchemaChanges) {
        // Appends the serialized schema changes as a new row; an earlier row with the same name is
        // not removed by this call.
        serializeToFile(DBSCHEMA_CHANGES_FILE_NAME, schemaSerializer, dbSchemaChanges);
    }

    /**
     * Writes migration log returned by {@link DmfService#prepareMigration(ISqlDataSource, DatabaseType, LocaleOptions)}
     *
     * @param migrationLog migration log
     */
    @Override
    public void setMigrationLog(final MigrationLog migrationLog) {
        serializeToFile(MIGRATION_LOG_FILE_NAME, migrationLogSerializer, migrationLog);
    }

    /**
     * Writes results of the execution of the control queries to the corresponding file,
     * so we will be able to display them in the update log
     *
     * @param controlResults list of the results of execution of the control queries
     */
    @Override
    public void setControlResults(final List<ControlResult> controlResults) {
        serializeToFile(CONTROL_RESULTS_FILE_NAME, controlResultsSerializer, controlResults);
    }

    /**
     * Removes all data used for migration.
     * <p/>
     * After that arguments will be no longer usable, all changes will be lost.
     */
    @Override
    public void destroy() {
        // Deletes every row carrying any of the five names, the input model files included, over a
        // single connection.
        deleteFiles(OLD_MODEL_FILE_NAME, NEW_MODEL_FILE_NAME,
                DBSCHEMA_CHANGES_FILE_NAME, MIGRATION_LOG_FILE_NAME, CONTROL_RESULTS_FILE_NAME);
    }

    /**
     * Writes a value of serialized type to a file using a specific serializer.
     *
     * @param fileName   name of the file
     * @param serializer serializer used to serialize a value
     * @param <T>        type of serialized value
     * @param value      serialized value
     */
    private <T> void serializeToFile(final String fileName, final IListStreamSerializer<T> serializer,
                                     final T value) {
        // Serialization goes fully into memory first, so the insert runs only after the serializer
        // has finished without throwing.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The stream is closed before toByteArray is called, so the bytes are taken only once the
        // stream and its raw deflate, the form that getFile reads, are finished.
        try (IListOutStream outStream = new BinaryOutStream(
                new DeflaterOutputStream(buffer, new Deflater(Deflater.DEFAULT_COMPRESSION, true)))) {
            serializer.serialize(outStream, value);
        }
        // The deflated bytes are stored all in one row.
        insertFile(fileName, buffer.toByteArray());
    }

    /**
     * Returns an inflating stream over the concatenated parts of the file with a specified name
     * in the Files table.
     *
     * @param fileName name of the file to be returned
     */
    private InputStream getFile(final String fileName) {
        // The connection is held only while rows are fetched; the returned stream reads from an
        // in-memory array, so it stays usable after the connection closes.
        try (ISqlConnection sqlConnection = sqlDataSource.getSqlConnection()) {
            TableReference files = table("files");
            // With a PartNo column the chunks are sorted by part number; without it no ORDER BY is
            // added and rows come in whatever order the database returns.
            OrderByExpressions orderByPartNo = isFilePartMode() ?
                    orderBy(column(files, PART_NO_COLUMN_NAME)) :
                    orderBy();

            final List<byte[]> dataList = Lists.newArrayList();
            // Selects BinaryData under the alias data for every row whose FileName equals the
            // given name; the query has no bound parameters.
            try (ISqlRowSet rowSet = sqlConnection.executeQuery(
                    select(columns(assign("data", column(files, "BinaryData"))),
                            from(files),
                            where(eq(column(files, "FileName"), constant(fileName))),
                            orderByPartNo),
                    Collections.emptyMap())) {
                while (rowSet.next()) {
                    dataList.add(rowSet.getBytes(name("data")));
                }
            }
            // Sums the chunk lengths to size the result, then copies each chunk at a running
            // offset: chunks of 3 and 5 bytes give an 8-byte array, the first at offset 0 and the
            // second at offset 3. No rows give an empty array.
            byte[] data = new byte[dataList.stream().mapToInt(chunk -> chunk.length).sum()];
            int offset = 0;
            for (byte[] chunk : dataList) {
                System.arraycopy(chunk, 0, data, offset, chunk.length);
                offset += chunk.length;
            }
            // Inflater(true) reads raw deflate data without a zlib header or checksum;
            // decompression happens lazily as the caller reads.
            return new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true));
        }
    }

    /**
     * Adds a new file to the Files table.
     *
     * @param fileName name of the file
     * @param bytes    an array of file's bytes
     */
    private void insertFile(final String fileName, final byte[] bytes) {
        try (ISqlConnection sqlConnection = sqlDataSource.getSqlConnection()) {
            // One timestamp serves both Creation and Modified, so the two stored values are
            // identical.
            LocalDateTime now = LocalDateTime.now();
            // Names and values are built as parallel lists, so every add to columns must be
            // matched by an add to values in the same order.
            Builder<SqlIdentifier> columns = ImmutableList.builder();
            Builder<SqlExpression> values = ImmutableList.builder();
            columns.add(name("FileName"));
            values.add(constant(fileName));
            columns.add(name("Creation"));
            values.add(constant(now));
            columns.add(name("Modified"));
            values.add(constant(now));
            columns.add(name("Attributes"));
            values.add(constant(0));
            columns.add(name("DataSize"));
            // DataSize records the length of the stored byte array.
            values.add(constant(bytes.length));
            columns.add(name("BinaryData"));
            values.add(constant(bytes));
            // The whole file is written in one row, so a table with parts gets it as part 0.
            if (isFilePartMode()) {
                columns.add(name(PART_NO_COLUMN_NAME));
                values.add(constant(0));
            }

            sqlConnection.update(
                    insert(into(FILES_TABLE_NAME),
                            columns.build(),
                            values.build()));
        }
    }

    /**
     * Removes files with specified names from the Files table.
     * <p/>
     * If there are several files with the same name, all of them will be deleted.
     *
     * @param fileNames names of files to delete
     */
    private void deleteFiles(final String... fileNames) {
        // One connection serves all deletions; each name gets its own DELETE, and a name with no
        // rows changes nothing.
        try (ISqlConnection sqlConnection = sqlDataSource.getSqlConnection()) {
            for (String fileName : fileNames) {
                sqlConnection.update(delete(from(FILES_TABLE_NAME),
                        where(eq(column(null, "FileName"), constant(fileName)))));
            }
        }
    }

    /**
     * Returns whether file storage is in the file part mode.
     *
     * @return true if it is
     */
    private boolean isFilePartMode() {
        // The check runs once, on the first read or insert, and later calls reuse the answer.
        if (filePartMode == null) {
            // Scans the introspected tables for the one named Files and reports whether any of its
            // columns is PartNo; no such table gives false.
            filePartMode = sqlDataSource.getIntrospection()
                    .getTables()
                    .stream()
                    .filter(t -> t.getTableName().equals(name(FILES_TABLE_NAME)))
                    .map(CreateTableOperator::getColumns)
                    .flatMap(Collection::stream)
                    .anyMatch(column -> column.getName().equals(name(PART_NO_COLUMN_NAME)));
        }
        return filePartMode;
    }
}
