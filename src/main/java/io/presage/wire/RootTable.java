package io.presage.wire;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RootTable extends io.presage.h.b {

    // The root table offset is stored at the buffer's current position.
    public static RootTable read(ByteBuffer buffer) {
        // This changes the byte order of the caller's buffer as well.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The stored offset is relative to the position. For example, position 8 holding the int
        // 12 puts the table at 20. The position itself is not moved.
        return new RootTable().init(buffer.getInt(buffer.position()) + buffer.position(), buffer);
    }

    public RootTable init(int pos, ByteBuffer bb) {
        this.a = pos;
        this.b = bb;
        return this;
    }

    public ValueTable getEntry(int j) {
        return entryAt(new ValueTable(), j);
    }

    public ValueTable entryAt(ValueTable obj, int j) {
        int o = a(6);
        // This returns null when the entries field is absent, and entry j is not range-checked
        // here.
        return o != 0 ? obj.init(b(e(o) + j * 4), b) : null;
    }

    public int getVersion() {
        int v = a(6);
        return v != 0 ? d(v) : 0;
    }

    public static void startRootTable(io.presage.h.a_2 builder) {
        builder.f(2);
    }

    public static void addFlag(io.presage.h.a_2 builder, byte flag) {
        builder.a(0, flag, 0);
    }

    public static void addVersion(io.presage.h.a_2 builder, int version) {
        builder.b(1, version, 0);
    }

    public static int createEntriesVector(io.presage.h.a_2 builder, int[] data) {
        builder.a(4, data.length, 4);
        // Elements are written back to front.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.e(data[i]);
        }
        return builder.b();
    }

    public static int endRootTable(io.presage.h.a_2 builder) {
        return builder.d();
    }

    public static void addEntries(io.presage.h.a_2 builder, int offset) {
        builder.h(offset);
    }
}
