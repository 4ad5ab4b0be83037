/*
 * Writes a MigrationLog as a nested list stream. The outer list holds three inner lists, the
 * names of the new, the changed and the deleted tables.
 */
package com._1c.dmf.v8.internal.integration.migrationlog;

import com._1c.dmf.v8.internal.integration.IListStreamSerializer;
import com._1c.v8.core.streams.api.IListOutStream;

import java.util.List;

public class MigrationLogSerializer implements IListStreamSerializer<MigrationLog>
{
	@Override
	public void serialize(IListOutStream los, MigrationLog obj)
	{
		los.putBeginOfList();
		serializeTableNames(los, obj.getNewTables());
		serializeTableNames(los, obj.getChangedTables());
		serializeTableNames(los, obj.getDeletedTables());
		los.putEndOfList();
	}

	private void serializeTableNames(IListOutStream los, List<String> tableNames)
	{
		los.putBeginOfList();
		for (String tableName : tableNames)
		{
			los.put(tableName);
		}
		los.putEndOfList();
	}
}
