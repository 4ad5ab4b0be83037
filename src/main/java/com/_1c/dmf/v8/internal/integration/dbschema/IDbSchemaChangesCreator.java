/*
 * Contract for turning a new model and its migration entities into changed and deleted SDBL texts.
 */
package com._1c.dmf.v8.internal.integration.dbschema;

import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;

import java.util.Collection;

public interface IDbSchemaChangesCreator
{
	DbSchemaChanges create(EntitiesModel newModel, Collection<Entity> entitiesInMigrationModel);
}
