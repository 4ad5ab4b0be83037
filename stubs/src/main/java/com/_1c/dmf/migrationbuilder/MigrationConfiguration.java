/*
 * Stand-in for the outside library's migration configuration: the database type and locale
 * options that a migration is built for.
 */
package com._1c.dmf.migrationbuilder;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;

/**
 * Configuration of a migration.
 */
public class MigrationConfiguration {
    private final DatabaseType databaseType;
    private final LocaleOptions localeOptions;

    public MigrationConfiguration(final DatabaseType databaseType, final LocaleOptions localeOptions) {
        this.databaseType = databaseType;
        this.localeOptions = localeOptions;
    }
}
