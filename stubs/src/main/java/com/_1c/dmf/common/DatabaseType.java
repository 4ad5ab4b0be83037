/*
 * Stand-in for the outside library's database type: only the type that the example's H2 database
 * (in PostgreSQL mode) passes through.
 */
package com._1c.dmf.common;

/**
 * Type of the migrated database.
 */
public enum DatabaseType {
    POSTGRESQL
}
