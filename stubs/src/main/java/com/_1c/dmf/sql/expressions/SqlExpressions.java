/*
 * Stand-in for the outside SQL library's expression factory: column references, constants that
 * become ? parameters, and equality.
 */
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.TableReference;

import java.util.List;

/**
 * Factory of SQL expressions.
 */
public final class SqlExpressions {
    private SqlExpressions() {
    }

    /**
     * Column of a table, or an unqualified column when the table is null.
     */
    public static SqlExpression column(final TableReference table, final String name) {
        return new SqlExpression(table == null ? name : table.getTableName().getName() + "." + name, List.of());
    }

    /**
     * Constant value (a string, number, time stamp or byte array), passed as a parameter.
     */
    public static SqlExpression constant(final Object value) {
        return new SqlExpression("?", List.of(value));
    }

    public static SqlExpression eq(final SqlExpression left, final SqlExpression right) {
        return SqlExpression.join(" = ", List.of(left, right));
    }
}
