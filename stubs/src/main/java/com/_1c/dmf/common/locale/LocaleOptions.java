/*
 * Stand-in for the outside library's locale options of a database; the service only passes them
 * through to the migration builder, so it holds nothing.
 */
package com._1c.dmf.common.locale;

/**
 * Locale options of the migrated database.
 */
public class LocaleOptions {
}
