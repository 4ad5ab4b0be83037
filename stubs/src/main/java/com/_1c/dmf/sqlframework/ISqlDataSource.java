/*
 * Stand-in for the outside SQL framework's data source contract, which the platform hands in: it
 * opens connections to the migrated database and reads the tables it holds.
 */
package com._1c.dmf.sqlframework;

/**
 * Data source of the migrated database.
 */
public interface ISqlDataSource {
    ISqlConnection getSqlConnection();

    ISqlIntrospection getIntrospection();
}
