/*
 * Builds SDBL text describing how a migration alters the database schema. It walks the migration
 * entities and sends top-level ones owned by the new model to the changed text. Top-level ones
 * from another model whose name no longer exists in the new model go to the deleted text. The
 * overloaded appendTo methods recurse from table to fields, indexes, hash clauses and nested
 * tables.
 */
package com._1c.dmf.v8.internal.integration.dbschema;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;
import com.google.common.base.Joiner;

import java.util.Collection;

public class DbSchemaChangesCreator implements IDbSchemaChangesCreator
{
	private static final String SEPARATOR = ",\n";
	
	@Override
	public DbSchemaChanges create(EntitiesModel newModel, Collection<Entity> entitiesInMigrationModel)
	{
		StringBuilder changed = new StringBuilder();
		StringBuilder deleted = new StringBuilder();

		for (Entity entity : entitiesInMigrationModel)
		{
			// Nested entities are skipped here because they are emitted inside their parent's
			// TABLE clause.
			if (entity.hasParent())
			{
				continue;
			}

			// Ownership is tested by reference identity, not equality, so only entities whose
			// model is exactly newModel count as changed.
			if (entity.getModel() == newModel) // changed entity
			{
				// Changed tables are joined with ",\n" and get no trailing semicolon, so two
				// entities give "TABLE A ...),\nTABLE B ...)" with a comment line before each.
				if (changed.length() != 0)
				{
					changed.append(SEPARATOR);
				}
				changed.append("-- Create table in new generation for DMF processing\n");
				appendTo(changed, entity, "");
			}
			else // deleted entity
			{
				// An old entity whose name still exists in the new model produces no output at
				// all.
				if (newModel.getEntityByName(entity.getName()) == null)
				{
					deleted.append("-- Create and delete table in new generation for DMF processing\n");
					// Each deleted entry ends with ";\n", so deleted entries need no separator
					// between them.
					appendDeletedEntity(deleted, entity);
				}
			}
		}
		return new DbSchemaChanges(changed.toString(), deleted.toString());
	}

	/**
	 * Creates and deletes table in new generation.
	 */
	private StringBuilder appendDeletedEntity(StringBuilder sdbl, Entity entity)
	{
		sdbl.append("CREATE NEW GENERATION ");
		appendTo(sdbl, entity, "");
		sdbl.append(";\n");
		sdbl.append("DROP NEW GENERATION TABLE ").append(entity.getName()).append(";\n");
		return sdbl;
	}

	private StringBuilder appendTo(StringBuilder sdbl, Entity entity, String shift)
	{
		// Each nesting level adds four spaces; a table nested one level deep lists its members
		// with eight.
		String internalShift = shift + "    ";

		sdbl.append("TABLE ");
		sdbl.append(entity.getName());

		// ref exists only on top level
		if (!entity.hasParent())
		{
			sdbl.append(" REF ").append(entity.getModel().getRefCodeForEntity(entity));
		}
		sdbl.append(" (");

		boolean isFirst = true;
		for (Attribute attribute : entity.getAttributes())
		{
			// The first field follows "(" on a new line, and later ones are preceded by ",\n".
			// Fields a and b give " (\n    FIELD a T,\n    FIELD b T".
			sdbl.append(isFirst ? "\n" : SEPARATOR);
			sdbl.append(internalShift);
			appendTo(sdbl, attribute);
			isFirst = false;
		}

		for (Index index : entity.getIndexes())
		{
			sdbl.append(SEPARATOR).append(internalShift);
			appendTo(sdbl, index);
		}

		if (!entity.getSeparators().isEmpty())
		{
			sdbl.append(SEPARATOR).append(internalShift);
			sdbl.append("HASH (");
			Joiner.on(", ").appendTo(sdbl, entity.getSeparators().stream().map(si -> si.getAttribute().getName()).iterator());
			sdbl.append(")");
		}

		if (!entity.getIndependentSeparators().isEmpty())
		{
			sdbl.append(SEPARATOR).append(internalShift);
			sdbl.append("HASHREF (");
			Joiner.on(", ").appendTo(sdbl, entity.getIndependentSeparators().stream().map(si -> si.getAttribute().getName()).iterator());
			sdbl.append(")");
		}

		for (Entity nested : entity.getNestedEntities())
		{
			sdbl.append(SEPARATOR).append(internalShift);
			// Passing internalShift indents the nested table one level deeper, and because it has
			// a parent no REF clause is written.
			appendTo(sdbl, nested, internalShift);
		}

		// The annotation is always the last member, so the closing parenthesis always follows it.
		sdbl.append(SEPARATOR).append(internalShift);
		sdbl.append("ANNOTATE NewGen.SkipTableProcessing \"Y\"");

		sdbl.append(")");

		return sdbl;
	}

	private StringBuilder appendTo(StringBuilder sdbl, Attribute attribute)
	{
		sdbl.append("FIELD ").append(attribute.getName()).append(" ").append(attribute.getTypes());
		if (attribute.isNullable())
		{
			sdbl.append(" NULL");
		}
		return sdbl;
	}

	private StringBuilder appendTo(StringBuilder sdbl, Index index)
	{
		sdbl.append("INDEX ").append(index.getName());
		sdbl.append("(");
		Joiner.on(", ").appendTo(sdbl, index.getAttributes().stream().map(Attribute::getName).iterator());
		sdbl.append(")");
		if (index.isUnique())
		{
			sdbl.append(" UNIQUE");
		}
		if (index.isClustered())
		{
			sdbl.append(" CLUSTERED");
		}
		if (index.isKey())
		{
			sdbl.append(" KEY");
		}

		return sdbl;
	}
}
