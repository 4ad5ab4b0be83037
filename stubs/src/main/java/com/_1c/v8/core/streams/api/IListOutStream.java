/*
 * Stand-in for the outside streams library's list stream contract: it writes nested lists of
 * strings and integers.
 */
package com._1c.v8.core.streams.api;

/**
 * Output stream of nested lists.
 */
public interface IListOutStream extends AutoCloseable {
    void putBeginOfList();

    void putEndOfList();

    void put(String value);

    void put(int value);

    @Override
    void close();
}
