/*
 * Tests of the rules that prepareMigration rests on: the SDBL text of the schema changes, the
 * sorting of the migration's entities into new, changed and deleted ones, and the order of the
 * names in the migration log. The sample models are parsed as the platform's parser would.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.v8.example.XmlConfigurationModelParser;
import com._1c.dmf.v8.internal.integration.ChangesModelAnalyzer.EntityState;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChanges;
import com._1c.dmf.v8.internal.integration.dbschema.DbSchemaChangesCreator;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLog;
import com._1c.dmf.v8.internal.integration.migrationlog.MigrationLogCreator;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChangesRulesTest {
    /**
     * Each expected table definition ends with this annotation. Its unbalanced closing parenthesis
     * closes the "TABLE Name (" block, so the annotation is always the table's last item.
     */
    private static final String ANNOTATE = "ANNOTATE NewGen.SkipTableProcessing \"Y\")";

    /**
     * Java initializes instance fields in textual order, so both models are parsed before the
     * table lookups below use them. JUnit builds a new instance for each test, so every test
     * parses the sample files afresh.
     */
    private final ConfigurationModel oldModel = parse(DmfServiceTest.OLD_MODEL);
    private final ConfigurationModel newModel = parse(DmfServiceTest.NEW_MODEL);
    private final Entity sales = table(newModel, "Sales");
    private final Entity orders = table(newModel, "Orders");
    /**
     * Archive exists only in the old model, so it is looked up there. Sales and Orders come from
     * the new model, because the analyzer and the log creator match entities from the model that
     * holds them.
     */
    private final Entity archive = table(oldModel, "Archive");

    @Test
    void schemaChangesTextForNewChangedAndDroppedTables() {
        // The Orders nested table is passed before Orders, and the old model's Constants is passed
        // too. The assertions below check where each of these ends up.
        DbSchemaChanges changes = new DbSchemaChangesCreator().create(newModel.getEntitiesModel(),
                List.of(sales, orders.getNestedEntities().get(0), orders, archive, table(oldModel, "Constants")));

        String changed = changes.getChangedTablesSdbl();
        // Orders follows Sales directly, although the nested table was listed between them. So a
        // nested entity gets no top-level block of its own.
        assertTrue(changed.startsWith("-- Create table in new generation for DMF processing\n"
                + "TABLE Sales REF 4 (\n"
                + "    FIELD Area N(7,0),\n"
                + "    FIELD Period T,\n"
                + "    FIELD Amount N(15,2) NULL,\n"
                + "    INDEX ByPeriod(Area, Period) UNIQUE CLUSTERED KEY,\n"
                + "    HASH (Area),\n"
                + "    HASHREF (Area),\n"
                + "    " + ANNOTATE + ",\n"
                + "-- Create table in new generation for DMF processing\n"
                + "TABLE Orders REF 2 (\n"
                + "    FIELD Number N(10,0),\n"), changed);
        // The nested Goods table is written inside the Orders block, one level deeper, with its
        // own annotation. The Orders annotation without a trailing comma closes the text.
        assertTrue(changed.endsWith("TABLE Goods (\n"
                + "        FIELD Product S(50),\n"
                + "        FIELD Quantity N(15,3) NULL,\n"
                + "        " + ANNOTATE + ",\n"
                + "    " + ANNOTATE), changed);
        // The whole text is compared, so the old Constants table produces no create or drop here.
        // Only Archive is created and then dropped, each statement ending with a semicolon.
        assertEquals("-- Create and delete table in new generation for DMF processing\n"
                + "CREATE NEW GENERATION TABLE Archive REF 3 (\n"
                + "    FIELD Text S(200) NULL,\n"
                + "    " + ANNOTATE + ";\n"
                + "DROP NEW GENERATION TABLE Archive;\n", changes.getDeletedTablesSdbl());
    }

    @Test
    void analyzerCountsChangedNestedTableAsItsRootOnce() {
        // The changes model has an empty changed set. The expected states therefore come only from
        // the listed entities and the two models. Nested tables from both models collapse into one
        // CHANGED entry for the new-model Orders, and Constants lands in no state.
        Map<EntityState, Set<Entity>> changes = new ChangesModelAnalyzer().analyzeChanges(
                new ChangesModel(oldModel.getEntitiesModel(), newModel.getEntitiesModel(), Set.of()),
                Set.of(sales, orders.getNestedEntities().get(0), archive, table(oldModel, "Orders").getNestedEntities().get(0),
                        table(oldModel, "Constants")));

        assertEquals(Map.of(EntityState.NEW, Set.of(sales), EntityState.CHANGED, Set.of(orders),
                EntityState.DELETED, Set.of(archive)), changes);
    }

    @Test
    void logNamesTablesInModelOrder() {
        // The LinkedHashSets fix the iteration order as Sales then Constants, and Archive then
        // Constants. The opposite order in the log shows that the names follow the models, not the
        // sets.
        MigrationLog log = new MigrationLogCreator().create(Map.of(
                EntityState.NEW, new LinkedHashSet<>(List.of(sales, table(newModel, "Constants"))),
                EntityState.CHANGED, Set.of(orders),
                EntityState.DELETED, new LinkedHashSet<>(List.of(archive, table(oldModel, "Constants")))),
                oldModel, newModel);

        assertEquals(List.of("Constants", "Sales"), log.getNewTables());
        assertEquals(List.of("Orders"), log.getChangedTables());
        // Deleted names follow the old model's order.
        assertEquals(List.of("Constants", "Archive"), log.getDeletedTables());
    }

    /**
     * Wraps the IOException so the method can run in field initializers, which here may not throw
     * checked exceptions.
     */
    private static ConfigurationModel parse(final String file) {
        try (InputStream inputStream = Files.newInputStream(Path.of(file))) {
            return new XmlConfigurationModelParser().parse(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks the name up in the given model only, so "Constants" yields a different entity for each
     * model.
     */
    private static Entity table(final ConfigurationModel model, final String name) {
        return model.getEntitiesModel().getEntityByName(name);
    }
}
