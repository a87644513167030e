/*
 * Reads one entry of a binary table: a name string from field slot 12 and an int value from slot
 * 16. An absent field gives null or 0.
 */
package io.presage.flatbuffers;

import java.nio.ByteBuffer;

import io.presage.buffer.Table;

public class Item extends Table {
    public Item init(int position, ByteBuffer byteBuffer) {
        this.pos = position;
        this.bb = byteBuffer;
        return this;
    }

    public String getName() {
        int offset = offset(12);
        return offset != 0 ? readString(offset + this.pos) : null;
    }

    public int getValue() {
        int offset = offset(16);
        if (offset != 0) {
            return this.bb.getInt(offset + this.pos);
        }
        return 0;
    }
}
