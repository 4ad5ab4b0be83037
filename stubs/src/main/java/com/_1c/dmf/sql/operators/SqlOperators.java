/*
 * Stand-in for the outside SQL library's operator factory: builds SELECT, INSERT and DELETE
 * statements and their clauses as SQL text, every constant kept as a ? parameter. An empty
 * orderBy() adds no ORDER BY.
 */
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Factory of SQL statements.
 */
public final class SqlOperators {
    private SqlOperators() {
    }

    public static TableReference table(final String name) {
        return new TableReference(SqlIdentifier.name(name));
    }

    public static TableReference into(final String name) {
        return table(name);
    }

    public static SqlExpression from(final TableReference table) {
        return new SqlExpression("FROM " + table.getTableName().getName(), List.of());
    }

    public static SqlExpression from(final String name) {
        return from(table(name));
    }

    public static SqlExpression assign(final String alias, final SqlExpression expression) {
        return new SqlExpression(expression.getSql() + " AS " + alias, expression.getParameters());
    }

    public static SqlExpression columns(final SqlExpression... columns) {
        return SqlExpression.join(", ", List.of(columns));
    }

    public static SqlExpression where(final SqlExpression condition) {
        return prefix("WHERE ", condition);
    }

    public static OrderByExpressions orderBy(final SqlExpression... expressions) {
        SqlExpression list = SqlExpression.join(", ", List.of(expressions));
        return new OrderByExpressions(expressions.length == 0 ? "" : "ORDER BY " + list.getSql(),
                list.getParameters());
    }

    public static SqlExpression select(final SqlExpression columns, final SqlExpression from,
                                       final SqlExpression where, final OrderByExpressions orderBy) {
        return prefix("SELECT ", SqlExpression.join(" ", Stream.of(columns, from, where, orderBy)
                .filter(clause -> !clause.getSql().isEmpty())
                .collect(Collectors.toList())));
    }

    public static SqlExpression delete(final SqlExpression from, final SqlExpression where) {
        return prefix("DELETE ", SqlExpression.join(" ", List.of(from, where)));
    }

    public static SqlExpression insert(final TableReference into, final List<SqlIdentifier> columns,
                                       final List<SqlExpression> values) {
        SqlExpression valueList = SqlExpression.join(", ", values);
        return new SqlExpression("INSERT INTO " + into.getTableName().getName() + " ("
                + columns.stream().map(SqlIdentifier::getName).collect(Collectors.joining(", "))
                + ") VALUES (" + valueList.getSql() + ")", valueList.getParameters());
    }

    private static SqlExpression prefix(final String text, final SqlExpression expression) {
        return new SqlExpression(text + expression.getSql(), expression.getParameters());
    }

    /**
     * ORDER BY clause, empty when it has no expressions.
     */
    public static class OrderByExpressions extends SqlExpression {
        OrderByExpressions(final String sql, final List<Object> parameters) {
            super(sql, parameters);
        }
    }
}
