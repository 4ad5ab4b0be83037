/*
 * Stand-in for the platform's data source: runs the SQL that the operators render through JDBC,
 * binding each ? parameter, and reads the tables and columns of the connection's schema from
 * JDBC's DatabaseMetaData. With an in-memory H2 URL that has DB_CLOSE_DELAY=-1 the database
 * outlives each connection.
 */
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateTableOperator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data source over a JDBC URL.
 */
public class JdbcSqlDataSource implements ISqlDataSource {
    private final String url;

    public JdbcSqlDataSource(final String url) {
        this.url = url;
    }

    /**
     * Opens a plain JDBC connection to the database.
     */
    public Connection openConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    @Override
    public ISqlConnection getSqlConnection() {
        return unchecked(() -> new JdbcSqlConnection(openConnection()));
    }

    @Override
    public ISqlIntrospection getIntrospection() {
        return () -> unchecked(() -> {
            try (Connection connection = openConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                List<CreateTableOperator> tables = new ArrayList<>();
                try (ResultSet tableRows = metaData.getTables(null, connection.getSchema(), "%", null)) {
                    while (tableRows.next()) {
                        String tableName = tableRows.getString("TABLE_NAME");
                        List<CreateTableOperator.Column> columns = new ArrayList<>();
                        try (ResultSet columnRows = metaData.getColumns(null, connection.getSchema(), tableName, "%")) {
                            while (columnRows.next()) {
                                columns.add(new CreateTableOperator.Column(
                                        SqlIdentifier.name(columnRows.getString("COLUMN_NAME"))));
                            }
                        }
                        tables.add(new CreateTableOperator(SqlIdentifier.name(tableName), columns));
                    }
                }
                return tables;
            }
        });
    }

    private static <T> T unchecked(final JdbcCall<T> call) {
        try {
            return call.call();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A JDBC call, whose SQLException {@link #unchecked} turns into an unchecked one.
     */
    private interface JdbcCall<T> {
        T call() throws SQLException;
    }

    /**
     * Connection that prepares each statement and binds its parameters in order.
     */
    private static class JdbcSqlConnection implements ISqlConnection {
        private final Connection connection;

        JdbcSqlConnection(final Connection connection) {
            this.connection = connection;
        }

        @Override
        public ISqlRowSet executeQuery(final SqlExpression query, final Map<String, Object> parameters) {
            ResultSet resultSet = unchecked(() -> prepare(query).executeQuery());
            return new ISqlRowSet() {
                @Override
                public boolean next() {
                    return unchecked(resultSet::next);
                }

                @Override
                public byte[] getBytes(final SqlIdentifier column) {
                    return unchecked(() -> resultSet.getBytes(column.getName()));
                }

                @Override
                public void close() {
                    unchecked(() -> {
                        resultSet.getStatement().close();
                        return null;
                    });
                }
            };
        }

        @Override
        public void update(final SqlExpression statement) {
            unchecked(() -> {
                try (PreparedStatement preparedStatement = prepare(statement)) {
                    return preparedStatement.executeUpdate();
                }
            });
        }

        @Override
        public void close() {
            unchecked(() -> {
                connection.close();
                return null;
            });
        }

        private PreparedStatement prepare(final SqlExpression expression) throws SQLException {
            PreparedStatement preparedStatement = connection.prepareStatement(expression.getSql());
            for (int i = 0; i < expression.getParameters().size(); i++) {
                preparedStatement.setObject(i + 1, expression.getParameters().get(i));
            }
            return preparedStatement;
        }
    }
}
