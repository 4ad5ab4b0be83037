/*
 * Contract for turning the analyzed changes of a migration into its log of table names.
 */
package com._1c.dmf.v8.internal.integration.migrationlog;

import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.v8.internal.integration.ChangesModelAnalyzer.EntityState;

import java.util.Map;
import java.util.Set;

public interface IMigrationLogCreator
{
	MigrationLog create(Map<EntityState, Set<Entity>> changes, ConfigurationModel oldModel, ConfigurationModel newModel);
}
