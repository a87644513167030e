/*
 * Reads a list of items from a little-endian binary buffer, the same way the group list does.
 * parse locates the root table, and getItem follows the vector's 4-byte offsets.
 */
package io.presage.flatbuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import io.presage.buffer.Table;

public class ItemList extends Table {
    public static ItemList parse(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset is relative to the current position. A value of 16 at position 4 puts
        // the table at 20.
        return new ItemList().init(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public ItemList init(int position, ByteBuffer byteBuffer) {
        this.pos = position;
        this.bb = byteBuffer;
        return this;
    }

    public Item getItem(int position) {
        return readItem(new Item(), position);
    }

    public Item readItem(Item item, int position) {
        int offset = offset(4);
        if (offset != 0) {
            // Element i is read from vectorStart plus 4 times i without a bounds check, so callers
            // must keep i below getLength.
            return item.init(indirect(vectorStart(offset) + (position * 4)), this.bb);
        }
        return null;
    }

    public int getLength() {
        int offset = offset(4);
        return offset != 0 ? vectorLength(offset) : 0;
    }
}
