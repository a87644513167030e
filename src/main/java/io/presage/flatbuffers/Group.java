package io.presage.flatbuffers;

import java.nio.ByteBuffer;

import io.presage.buffer.Table;

/**
 * init moves this table to a new position, returning this so one instance can be reused.
 */
public class Group extends Table {
    public Group init(int position, ByteBuffer byteBuffer) {
        this.pos = position;
        this.bb = byteBuffer;
        return this;
    }
}
