/*
 * Writes a DbSchemaChanges as a nested list stream. The outer list holds two inner lists, changed
 * commands then deleted commands, and each inner list holds the SDBL text followed by the integer
 * 0.
 */
package com._1c.dmf.v8.internal.integration.dbschema;

import com._1c.dmf.v8.internal.integration.IListStreamSerializer;
import com._1c.v8.core.streams.api.IListOutStream;

public class DbSchemaChangesSerializer implements IListStreamSerializer<DbSchemaChanges>
{
	@Override
	public void serialize(IListOutStream los, DbSchemaChanges obj)
	{
		los.putBeginOfList();
		serializeSdblCommand(los, obj.getChangedTablesSdbl());
		serializeSdblCommand(los, obj.getDeletedTablesSdbl());
		los.putEndOfList();
	}

	private void serializeSdblCommand(IListOutStream los, String sdbl)
	{
		los.putBeginOfList();
		los.put(sdbl);
		los.put(0);
		los.putEndOfList();
	}
}
