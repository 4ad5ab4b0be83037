/*
 * Contract for sorting the entities of a migration into new, changed and deleted ones.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.v8.internal.integration.ChangesModelAnalyzer.EntityState;

import java.util.Map;
import java.util.Set;

/**
 * Analyzer of changes model.
 */
public interface IChangesModelAnalyzer {
    /**
     * Sorts the entities in the migration model by their state.
     *
     * @param changesModel             changes model
     * @param entitiesInMigrationModel entities used by the migration
     * @return entities by state
     */
    Map<EntityState, Set<Entity>> analyzeChanges(ChangesModel changesModel, Set<Entity> entitiesInMigrationModel);
}
