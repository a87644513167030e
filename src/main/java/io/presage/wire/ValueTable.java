package io.presage.wire;

import java.nio.ByteBuffer;

public class ValueTable extends io.presage.h.b {
    public ValueTable init(int pos, ByteBuffer bb) {
        this.a = pos;
        this.b = bb;
        return this;
    }

    public byte getFlag() {
        int o = a(4);
        // This returns 0 when the flag field is absent.
        return o != 0 ? this.b.get(o + this.a) : 0;
    }

    public ByteBuffer getData() {
        return a(6, 1);
    }

    /**
     * The data vector must be built before this call, because its offset is passed in.
     */
    public static int createValueTable(io.presage.h.a_2 builder, byte flag, int dataOffset) {
        builder.f(2);
        addDataOffset(builder, dataOffset);
        addFlag(builder, flag);
        return endValueTable(builder);
    }

    public static void addFlag(io.presage.h.a_2 builder, byte flag) {
        builder.a(0, flag, 0);
    }

    public static void addDataOffset(io.presage.h.a_2 builder, int dataOffset) {
        builder.b(1, dataOffset, 0);
    }

    public static int createDataVector(io.presage.h.a_2 builder, byte[] data) {
        builder.a(1, data.length, 1);
        // Bytes are written back to front.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.b(data[i]);
        }
        return builder.b();
    }

    public static int endValueTable(io.presage.h.a_2 builder) {
        return builder.d();
    }
}
