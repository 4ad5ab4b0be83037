/*
 * Sorts the entities a migration uses into new, changed and deleted groups by checking each
 * against the source and target configurations of the changes model.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link IChangesModelAnalyzer} interface.
 */
public class ChangesModelAnalyzer implements IChangesModelAnalyzer {
    @Override
    public Map<EntityState, Set<Entity>> analyzeChanges(final ChangesModel changesModel,
                                                        final Set<Entity> entitiesInMigrationModel) {
        // All three keys start with empty sets, so callers can look up any state without a null
        // check.
        EnumMap<EntityState, Set<Entity>> result = createAnalyzeResult();

        for (Entity entity : entitiesInMigrationModel) {
            // Entities of the target model are either new or changed; any other entity is only
            // checked for deletion.
            if (entity.getModel().equals(changesModel.getTarget())) {

                // New root entity
                if (!entity.hasParent() && changesModel.getSource().getEntityByName(entity.getName()) == null) {
                    // A root counts as new only when the source has no entity with its name; a
                    // child, or a root present in the source, goes to CHANGED as its root, so
                    // three changed children of one root add that root once.
                    result.get(EntityState.NEW).add(entity);
                } else {
                // changed
                    result.get(EntityState.CHANGED).add(getRoot(entity));
                }
            } else if (!entity.hasParent() && changesModel.getTarget().getEntityByName(entity.getName()) == null) {
                // Only root entities missing from the target count as deleted; children from the
                // other model are not recorded.
                result.get(EntityState.DELETED).add(entity);
            }
        }

        return result;
    }

    private Entity getRoot(final Entity entity) {
        // Climbs parents recursively until it reaches an entity with no parent.
        return entity.hasParent() ? getRoot(entity.getParent()) : entity;
    }

    /**
     * Creates initialized analyze result.
     *
     * @return new map with initialized sets of entities
     */
    private EnumMap<EntityState, Set<Entity>> createAnalyzeResult() {
        EnumMap<EntityState, Set<Entity>> result = Maps.newEnumMap(EntityState.class);
        result.put(EntityState.NEW, Sets.newHashSet());
        result.put(EntityState.CHANGED, Sets.newHashSet());
        result.put(EntityState.DELETED, Sets.newHashSet());
        return result;
    }

    /**
     * State of an entity in the changes model.
     */
    public enum EntityState {
        NEW,
        CHANGED,
        DELETED
    }
}
