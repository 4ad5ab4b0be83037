/*
 * Stand-in for the outside library's entities model: the top-level tables of a configuration in
 * their order, each with its reference code.
 */
package com._1c.dmf.model.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of the tables of a configuration.
 */
public class EntitiesModel {
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Entity, Integer> refCodes = new HashMap<>();

    /**
     * Adds a top-level table.
     *
     * @param entity  table of this model
     * @param refCode its reference code
     */
    public void addEntity(final Entity entity, final int refCode) {
        entities.add(entity);
        refCodes.put(entity, refCode);
    }

    /**
     * Returns the top-level tables in the order they were added.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Returns the top-level table with the given name, or null if there is none.
     */
    public Entity getEntityByName(final String name) {
        return entities.stream().filter(entity -> entity.getName().equals(name)).findFirst().orElse(null);
    }

    public int getRefCodeForEntity(final Entity entity) {
        return refCodes.get(entity);
    }
}
