/*
 * Reads and builds a flat buffer root table with two fields: a byte flag in slot 0 and a vector of
 * ValueTable entries in slot 1. To build one, call startRootTable, the add methods, endRootTable,
 * then finishRootTable. To read one, call read, then getEntryCount and getEntry.
 */
package io.presage.wire;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RootTable extends io.presage.buffer.Table {

    // The root table offset is stored at the buffer's current position.
    public static RootTable read(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The stored int is an offset relative to where it was read, so the position is added; for
        // example, position 8 holding 12 puts the table at 20. getInt with an index leaves the
        // buffer's position unchanged.
        return new RootTable().init(buffer.getInt(buffer.position()) + buffer.position(), buffer);
    }

    public RootTable init(int pos, ByteBuffer bb) {
        this.pos = pos;
        this.bb = bb;
        return this;
    }

    public ValueTable getEntry(int j) {
        return entryAt(new ValueTable(), j);
    }

    public ValueTable entryAt(ValueTable obj, int j) {
        int o = offset(6);
        // Vtable offset 6 is slot 1. Each element is a 4-byte offset that indirect follows to the
        // entry table, so entry j starts j*4 bytes into the vector.
        return o != 0 ? obj.init(indirect(vectorStart(o) + j * 4), bb) : null;
    }

    public int getEntryCount() {
        int v = offset(6);
        return v != 0 ? vectorLength(v) : 0;
    }

    public static void startRootTable(io.presage.buffer.FlatBufferBuilder builder) {
        builder.startObject(2);
    }

    public static void addFlag(io.presage.buffer.FlatBufferBuilder builder, byte flag) {
        builder.addByteSlot(0, flag, 0);
    }

    public static void addEntries(io.presage.buffer.FlatBufferBuilder builder, int entriesOffset) {
        builder.addOffsetSlot(1, entriesOffset, 0);
    }

    public static int createEntriesVector(io.presage.buffer.FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // Elements are written back to front.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static int endRootTable(io.presage.buffer.FlatBufferBuilder builder) {
        return builder.endObject();
    }

    public static void finishRootTable(io.presage.buffer.FlatBufferBuilder builder, int offset) {
        builder.finish(offset);
    }
}
