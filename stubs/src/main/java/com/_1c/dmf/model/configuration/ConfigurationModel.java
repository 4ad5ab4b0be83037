/*
 * Stand-in for the outside library's configuration model: it holds the entities model that a
 * parsed model file describes.
 */
package com._1c.dmf.model.configuration;

import com._1c.dmf.model.entities.EntitiesModel;

/**
 * Configuration model.
 */
public class ConfigurationModel {
    private final EntitiesModel entitiesModel;

    public ConfigurationModel(final EntitiesModel entitiesModel) {
        this.entitiesModel = entitiesModel;
    }

    public EntitiesModel getEntitiesModel() {
        return entitiesModel;
    }
}
