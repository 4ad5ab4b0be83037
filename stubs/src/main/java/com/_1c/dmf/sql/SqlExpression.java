/*
 * Stand-in for the outside SQL library's expression: a piece of SQL text in which every constant
 * stands as a ? parameter, with the parameters' values in the order of their places. Clauses and
 * whole statements are built of such pieces too.
 */
package com._1c.dmf.sql;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Rendered SQL with its parameters.
 */
public class SqlExpression {
    private final String sql;
    private final List<Object> parameters;

    public SqlExpression(final String sql, final List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    /**
     * Joins pieces with a separator, keeping their parameters in the same order.
     */
    public static SqlExpression join(final String separator, final List<? extends SqlExpression> pieces) {
        ImmutableList.Builder<Object> parameters = ImmutableList.builder();
        pieces.forEach(piece -> parameters.addAll(piece.getParameters()));
        return new SqlExpression(pieces.stream().map(SqlExpression::getSql).collect(Collectors.joining(separator)),
                parameters.build());
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameters() {
        return parameters;
    }
}
