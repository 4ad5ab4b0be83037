/*
 * Stand-in for the outside library's control result: what a control query checked and whether
 * the check passed.
 */
package com._1c.dmf.migrator;

/**
 * Result of a control query.
 */
public class ControlResult {
    private final String description;
    private final boolean passed;

    public ControlResult(final String description, final boolean passed) {
        this.description = description;
        this.passed = passed;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPassed() {
        return passed;
    }
}
