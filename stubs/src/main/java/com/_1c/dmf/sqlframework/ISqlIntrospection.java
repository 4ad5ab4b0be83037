/*
 * Stand-in for the outside SQL framework's introspection: the tables that a database holds.
 */
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.operators.CreateTableOperator;

import java.util.List;

/**
 * Introspection of a database.
 */
public interface ISqlIntrospection {
    List<CreateTableOperator> getTables();
}
