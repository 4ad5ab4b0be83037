/*
 * Stand-in for the outside SQL library's identifier: a name of a table, column or alias. SQL names
 * are case-insensitive, and so are equality and hash code.
 */
package com._1c.dmf.sql;

import java.util.Locale;

/**
 * SQL identifier.
 */
public final class SqlIdentifier {
    private final String name;

    private SqlIdentifier(final String name) {
        this.name = name;
    }

    public static SqlIdentifier name(final String name) {
        return new SqlIdentifier(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof SqlIdentifier && name.equalsIgnoreCase(((SqlIdentifier) obj).name);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase(Locale.ROOT).hashCode();
    }
}
