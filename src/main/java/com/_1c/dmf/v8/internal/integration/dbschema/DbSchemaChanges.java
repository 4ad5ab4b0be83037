/*
 * Immutable pair of SDBL command texts: one for tables the new model changed, one for tables it
 * deleted. The creator fills it and the serializer writes it out, changed text first.
 */
package com._1c.dmf.v8.internal.integration.dbschema;

import com.google.common.base.Preconditions;

public class DbSchemaChanges
{
	private final String changedTablesSdbl;
	private final String deletedTablesSdbl;

	public DbSchemaChanges(String changedTablesSdbl, String deletedTablesSdbl)
	{
		// Nulls fail here with a NullPointerException, so the getters never return null. An empty
		// string means nothing in that category.
		Preconditions.checkNotNull(changedTablesSdbl, "changedTablesSdbl must not be null");
		Preconditions.checkNotNull(deletedTablesSdbl, "deletedTablesSdbl must not be null");
		this.changedTablesSdbl = changedTablesSdbl;
		this.deletedTablesSdbl = deletedTablesSdbl;
	}

	/**
	 * Gets SDBL command for tables that were changed in new model.
	 *
	 * @return The SDBL command text.
	 */
	public String getChangedTablesSdbl()
	{
		return changedTablesSdbl;
	}

	/**
	 * Gets SDBL command for tables that were deleted in new model.
	 *
	 * @return The SDBL command text.
	 */
	public String getDeletedTablesSdbl()
	{
		return deletedTablesSdbl;
	}
}
