/*
 * Stand-in for the outside SQL library's row set: the rows of a query read one by one.
 */
package com._1c.dmf.sql;

/**
 * Result of a query.
 */
public interface ISqlRowSet extends AutoCloseable {
    boolean next();

    byte[] getBytes(SqlIdentifier column);

    @Override
    void close();
}
