/*
 * Immutable log of a migration: the names of the tables that the new model adds, changes and
 * deletes. The creator fills it and the serializer writes it out in that order.
 */
package com._1c.dmf.v8.internal.integration.migrationlog;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class MigrationLog
{
	private final List<String> newTables;
	private final List<String> changedTables;
	private final List<String> deletedTables;

	public MigrationLog(List<String> newTables, List<String> changedTables, List<String> deletedTables)
	{
		// Copying fails with a NullPointerException on a null list or name, so the getters never
		// return null.
		this.newTables = ImmutableList.copyOf(newTables);
		this.changedTables = ImmutableList.copyOf(changedTables);
		this.deletedTables = ImmutableList.copyOf(deletedTables);
	}

	/**
	 * Gets names of tables that were added in new model.
	 *
	 * @return The table names.
	 */
	public List<String> getNewTables()
	{
		return newTables;
	}

	/**
	 * Gets names of tables that were changed in new model.
	 *
	 * @return The table names.
	 */
	public List<String> getChangedTables()
	{
		return changedTables;
	}

	/**
	 * Gets names of tables that were deleted in new model.
	 *
	 * @return The table names.
	 */
	public List<String> getDeletedTables()
	{
		return deletedTables;
	}
}
