/*
 * Builds the migration log from the entities sorted by the changes model analyzer. The sets it is
 * given are hash sets, so names are taken in the order their tables stand in the models: new and
 * changed ones in the new model, deleted ones in the old model.
 */
package com._1c.dmf.v8.internal.integration.migrationlog;

import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.v8.internal.integration.ChangesModelAnalyzer.EntityState;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MigrationLogCreator implements IMigrationLogCreator
{
	@Override
	public MigrationLog create(Map<EntityState, Set<Entity>> changes, ConfigurationModel oldModel, ConfigurationModel newModel)
	{
		List<Entity> newEntities = newModel.getEntitiesModel().getEntities();
		return new MigrationLog(getNames(newEntities, changes.get(EntityState.NEW)),
				getNames(newEntities, changes.get(EntityState.CHANGED)),
				getNames(oldModel.getEntitiesModel().getEntities(), changes.get(EntityState.DELETED)));
	}

	/**
	 * Names the entities of a model that are in the given set, in the model's order.
	 */
	private List<String> getNames(List<Entity> entities, Set<Entity> selected)
	{
		return entities.stream().filter(selected::contains).map(Entity::getName).collect(Collectors.toList());
	}
}
