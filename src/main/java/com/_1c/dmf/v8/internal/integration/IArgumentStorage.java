/*
 * Contract for getting the arguments of the IDmfService methods stored behind a data source.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.sqlframework.ISqlDataSource;

/**
 * Factory of {@link IArguments}.
 */
public interface IArgumentStorage {
    /**
     * Returns arguments stored in the Files table of the data source.
     *
     * @param sqlDataSource SQL data source
     * @return arguments
     */
    IArguments getArguments(ISqlDataSource sqlDataSource);
}
