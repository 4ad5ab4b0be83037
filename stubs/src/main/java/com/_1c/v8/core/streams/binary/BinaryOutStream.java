/*
 * Stand-in for the outside streams library's binary list stream. Its encoding: '{' begins a
 * list, '}' ends it, 'S' is followed by a string's UTF-8 length as a big-endian 4-byte integer
 * and its bytes, and 'I' by a big-endian 4-byte integer.
 */
package com._1c.v8.core.streams.binary;

import com._1c.v8.core.streams.api.IListOutStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Binary output stream of nested lists.
 */
public class BinaryOutStream implements IListOutStream {
    private final DataOutputStream out;

    public BinaryOutStream(final OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    @Override
    public void putBeginOfList() {
        write(() -> out.writeByte('{'));
    }

    @Override
    public void putEndOfList() {
        write(() -> out.writeByte('}'));
    }

    @Override
    public void put(final String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        write(() -> {
            out.writeByte('S');
            out.writeInt(bytes.length);
            out.write(bytes);
        });
    }

    @Override
    public void put(final int value) {
        write(() -> {
            out.writeByte('I');
            out.writeInt(value);
        });
    }

    @Override
    public void close() {
        write(out::close);
    }

    private void write(final Output output) {
        try {
            output.write();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A write to the underlying stream.
     */
    private interface Output {
        void write() throws IOException;
    }
}
