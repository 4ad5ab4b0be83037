/*
 * Writes the results of the control queries as a nested list stream: the outer list holds an
 * inner list for each result, with its description and then 1 if it passed or 0 if not.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.dmf.migrator.ControlResult;
import com._1c.v8.core.streams.api.IListOutStream;

import java.util.List;

/**
 * Serializer of results of the control queries.
 */
public class ControlResultsSerializer implements IListStreamSerializer<List<ControlResult>> {
    @Override
    public void serialize(final IListOutStream los, final List<ControlResult> obj) {
        los.putBeginOfList();
        for (ControlResult controlResult : obj) {
            los.putBeginOfList();
            los.put(controlResult.getDescription());
            los.put(controlResult.isPassed() ? 1 : 0);
            los.putEndOfList();
        }
        los.putEndOfList();
    }
}
