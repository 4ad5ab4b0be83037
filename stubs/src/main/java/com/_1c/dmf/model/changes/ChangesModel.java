/*
 * Stand-in for the outside library's changes model: the entities models of the old (source) and
 * the new (target) configuration and the tables that differ between them.
 */
package com._1c.dmf.model.changes;

import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;

import java.util.Set;

/**
 * Changes between two entities models.
 */
public class ChangesModel {
    private final EntitiesModel source;
    private final EntitiesModel target;
    private final Set<Entity> changedEntities;

    /**
     * Constructor.
     *
     * @param source          entities model of the old configuration
     * @param target          entities model of the new configuration
     * @param changedEntities tables of the target that are new or differ, and top-level tables of
     *                        the source that the target no longer has
     */
    public ChangesModel(final EntitiesModel source, final EntitiesModel target, final Set<Entity> changedEntities) {
        this.source = source;
        this.target = target;
        this.changedEntities = changedEntities;
    }

    public EntitiesModel getSource() {
        return source;
    }

    public EntitiesModel getTarget() {
        return target;
    }

    public Set<Entity> getChangedEntities() {
        return changedEntities;
    }
}
