/*
 * Contract for writing a value into a list stream, the form in which output files are stored.
 */
package com._1c.dmf.v8.internal.integration;

import com._1c.v8.core.streams.api.IListOutStream;

/**
 * Serializer of values to a list stream.
 *
 * @param <T> type of serialized value
 */
public interface IListStreamSerializer<T> {
    /**
     * Writes a value to a list stream.
     *
     * @param los list stream
     * @param obj serialized value
     */
    void serialize(IListOutStream los, T obj);
}
