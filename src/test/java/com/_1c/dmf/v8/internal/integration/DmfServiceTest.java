/*
 * Tests of the jobs of IDmfService, run as the platform runs them: the service from the injector
 * that DmfModule wires with the stand-in collaborators, and an in-memory H2 Files table that holds
 * the deflated sample models.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.migrationbuilder.MigrationBuilder;
import com._1c.dmf.migrator.Migrator;
import com._1c.dmf.sqlframework.JdbcSqlDataSource;
import com._1c.dmf.v8.example.PlatformExample;
import com._1c.dmf.v8.example.XmlConfigurationModelParser;
import com._1c.dmf.v8.integration.IDmfService;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DmfServiceTest {
    /**
     * Paths are relative to the working directory and are shared with ChangesRulesTest.
     */
    static final String OLD_MODEL = "stubs/models/old_model.xml";
    static final String NEW_MODEL = "stubs/models/new_model.xml";
    /**
     * Every file name the service reads or writes: the two stored models and the three outputs.
     */
    private static final Set<String> ALL_FILES = Set.of(Arguments.OLD_MODEL_FILE_NAME, Arguments.NEW_MODEL_FILE_NAME,
            Arguments.DBSCHEMA_CHANGES_FILE_NAME, Arguments.MIGRATION_LOG_FILE_NAME,
            Arguments.CONTROL_RESULTS_FILE_NAME);
    /**
     * Static, so it keeps counting across the per-test instances. Each prepare call then opens a
     * database with a name not used before.
     */
    private static int databases;

    private final IDmfService service = PlatformExample.createService();
    /**
     * Set only by prepare, which replaces it on each call.
     */
    private JdbcSqlDataSource dataSource;

    @Test
    void prepareStoresSchemaChangesAndLog() throws Exception {
        assertTrue(prepare(OLD_MODEL, NEW_MODEL, false));

        Map<String, String> files = files();
        String schemaChanges = files.get(Arguments.DBSCHEMA_CHANGES_FILE_NAME);
        assertTrue(schemaChanges.contains("TABLE Sales REF 4 ("));
        assertTrue(schemaChanges.contains("TABLE Orders REF 2 ("));
        assertTrue(schemaChanges.contains("DROP NEW GENERATION TABLE Archive;"));
        assertFalse(schemaChanges.contains("Constants"));
        // The inner lists are the new, changed and deleted table names, in the order the log
        // serializer writes them.
        assertEquals("{{S\0\0\0\5Sales}{S\0\0\0\6Orders}{S\0\0\0\7Archive}}",
                files.get(Arguments.MIGRATION_LOG_FILE_NAME));
    }

    @Test
    void prepareReturnsFalseForEqualModels() throws Exception {
        // Comparing a model with itself finds no changes, so there is nothing to migrate.
        assertFalse(prepare(OLD_MODEL, OLD_MODEL, false));
    }

    @Test
    void executeStoresControlResults() throws Exception {
        prepare(OLD_MODEL, NEW_MODEL, false);
        service.executeMigration(dataSource);

        // This is the inner list that the control results serializer writes for Sales: its
        // description, then the flag of a passed result.
        assertTrue(files().get(Arguments.CONTROL_RESULTS_FILE_NAME)
                .contains("{S\0\0\0\30Data of table Sales keptI\0\0\0\1}"));
    }

    @Test
    void commitKeepsFiles() throws Exception {
        prepare(OLD_MODEL, NEW_MODEL, false);
        service.executeMigration(dataSource);
        service.commitMigration(dataSource);

        // Commit leaves every file in place, the stored models included.
        assertEquals(ALL_FILES, files().keySet());
    }

    @Test
    void deleteAndRevertRemoveAllFiles() throws Exception {
        prepare(OLD_MODEL, NEW_MODEL, false);
        service.executeMigration(dataSource);
        service.deleteDeprecatedObjects(dataSource);
        // Deleting the deprecated objects clears the Files table.
        assertEquals(Set.of(), files().keySet());

        // A second prepare opens a fresh database, so the revert is checked on its own data.
        prepare(OLD_MODEL, NEW_MODEL, false);
        service.executeMigration(dataSource);
        service.revertMigration(dataSource);
        assertEquals(Set.of(), files().keySet());
    }

    @Test
    void partsAreReadInOrderAndWrittenAsPartZero() throws Exception {
        // The example stores the second part of each model first, so reading in the order of
        // insertion would break the deflated data.
        assertTrue(prepare(OLD_MODEL, NEW_MODEL, true));

        try (Connection connection = dataSource.openConnection();
             ResultSet rows = connection.createStatement().executeQuery("SELECT FileName, PartNo FROM Files")) {
            while (rows.next()) {
                // Only the files written by the service are checked. The stored models keep the
                // parts they were split into.
                if (!rows.getString(1).endsWith("model.dmf")) {
                    // getObject returns a boxed value, so it equals 0 only as an Integer zero.
                    assertEquals(0, rows.getObject(2));
                }
            }
        }
    }

    @Test
    void nullCollaboratorOrArgumentIsRefused() {
        // The collaborator is refused at construction, before any service exists.
        assertThrows(NullPointerException.class, () -> new DmfModule(null, new MigrationBuilder(), new Migrator(),
                new XmlConfigurationModelParser()));
        // Here a null data source fails with NullPointerException rather than with a migrator
        // state error.
        assertThrows(NullPointerException.class, () -> service.executeMigration(null));
    }

    /**
     * Stores the models in the Files table of a new database and prepares the migration.
     */
    private boolean prepare(final String oldModel, final String newModel, final boolean parts) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes.
        // Without it, the service would connect to an empty database.
        dataSource = new JdbcSqlDataSource("jdbc:h2:mem:test" + ++databases + ";DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.openConnection()) {
            PlatformExample.createFilesTable(connection, parts);
            PlatformExample.storeFile(connection, Arguments.OLD_MODEL_FILE_NAME,
                    Files.readAllBytes(Path.of(oldModel)), parts);
            PlatformExample.storeFile(connection, Arguments.NEW_MODEL_FILE_NAME,
                    Files.readAllBytes(Path.of(newModel)), parts);
        }
        // The database type and the empty locale options are only passed through to the migration
        // builder.
        return service.prepareMigration(dataSource, DatabaseType.POSTGRESQL, new LocaleOptions());
    }

    /**
     * Returns the stored files by name, the inflated bytes of each as Latin-1 text.
     */
    private Map<String, String> files() throws Exception {
        // Sorted by file name, and keySet() compares equal to any Set with the same names.
        Map<String, String> files = new TreeMap<>();
        try (Connection connection = dataSource.openConnection();
             ResultSet rows = connection.createStatement().executeQuery("SELECT FileName, BinaryData FROM Files")) {
            while (rows.next()) {
                // Latin-1 maps each of the 256 byte values to one character. Binary bytes such as
                // zeros survive, so they can be matched against the string literals above.
                files.put(rows.getString(1),
                        new String(PlatformExample.inflate(rows.getBytes(2)), StandardCharsets.ISO_8859_1));
            }
        }
        return files;
    }
}
