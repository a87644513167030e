/*
 * Reads a list of groups from a little-endian binary buffer. parse finds the root table, and each
 * group is reached through a vector of 4-byte offsets.
 */
package io.presage.flatbuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import io.presage.buffer.Table;

public class GroupList extends Table {
    public static GroupList parse(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the current position is the root's offset relative to that position. A value
        // of 12 at position 8 puts the table at 20.
        return new GroupList().init(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public GroupList init(int position, ByteBuffer byteBuffer) {
        this.pos = position;
        this.bb = byteBuffer;
        return this;
    }

    public Group getGroup(int position) {
        return readGroup(new Group(), position);
    }

    public Group readGroup(Group group, int position) {
        int offset = offset(4);
        if (offset != 0) {
            // Element i sits at vectorStart plus 4 times i and is followed to its table. i is not
            // checked here, so callers must keep it below getCount.
            return group.init(indirect(vectorStart(offset) + (position * 4)), this.bb);
        }
        return null;
    }

    public int getCount() {
        int offset = offset(4);
        return offset != 0 ? vectorLength(offset) : 0;
    }
}
