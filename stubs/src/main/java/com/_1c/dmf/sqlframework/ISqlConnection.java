/*
 * Stand-in for the outside SQL framework's connection contract: it runs queries and updates built
 * by the SQL operators.
 */
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlExpression;

import java.util.Map;

/**
 * Connection to a database.
 */
public interface ISqlConnection extends AutoCloseable {
    /**
     * Runs a query.
     *
     * @param query      the query, its constants as parameters
     * @param parameters named parameters; the stand-in's operators make none, so they are not used
     * @return the rows of the query
     */
    ISqlRowSet executeQuery(SqlExpression query, Map<String, Object> parameters);

    void update(SqlExpression statement);

    @Override
    void close();
}
