/*
 * Holds one entry of the root table: a flat buffer table with a byte flag in slot 0 and a byte
 * vector in slot 1. createDataVector runs first and returns the dataOffset that createValueTable
 * takes.
 */
package io.presage.wire;

import java.nio.ByteBuffer;

public class ValueTable extends io.presage.buffer.Table {
    public ValueTable init(int pos, ByteBuffer bb) {
        this.pos = pos;
        this.bb = bb;
        return this;
    }

    public byte getFlag() {
        int o = offset(4);
        // Vtable offset 4 is slot 0; when the field is absent the flag reads as 0, the same
        // default the builder passes.
        return o != 0 ? this.bb.get(o + this.pos) : 0;
    }

    public ByteBuffer getData() {
        // Exposes slot 1 as a ByteBuffer over the vector's bytes, with an element size of 1.
        return vectorAsByteBuffer(6, 1);
    }

    public static int createValueTable(io.presage.buffer.FlatBufferBuilder builder, byte flag, int dataOffset) {
        builder.startObject(2);
        addDataOffset(builder, dataOffset);
        addFlag(builder, flag);
        return endValueTable(builder);
    }

    public static void addFlag(io.presage.buffer.FlatBufferBuilder builder, byte flag) {
        builder.addByteSlot(0, flag, 0);
    }

    public static void addDataOffset(io.presage.buffer.FlatBufferBuilder builder, int dataOffset) {
        builder.addOffsetSlot(1, dataOffset, 0);
    }

    public static int createDataVector(io.presage.buffer.FlatBufferBuilder builder, byte[] data) {
        // Element size 1 with alignment 1, so three bytes reserve exactly 3 bytes.
        builder.startVector(1, data.length, 1);
        // Bytes are written back to front.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addByte(data[i]);
        }
        return builder.endVector();
    }

    public static int endValueTable(io.presage.buffer.FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
