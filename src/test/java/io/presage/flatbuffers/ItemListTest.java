package io.presage.flatbuffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;

import io.presage.buffer.FlatBufferBuilder;

public class ItemListTest {

    /**
     * FlatBuffers builds from back to front, so the bytes are added in reverse into a vector with
     * 1-byte elements and 1-byte alignment.
     */
    private static int string(FlatBufferBuilder builder, String text) {
        byte[] bytes = text.getBytes();
        builder.startVector(1, bytes.length, 1);
        for (int i = bytes.length - 1; i >= 0; i--) {
            builder.addByte(bytes[i]);
        }
        return builder.endVector();
    }

    private static int item(FlatBufferBuilder builder, String name, int value) {
        // A null name gives offset 0, which equals the default, so the field is left out and
        // getName reads null.
        int nameOffset = name == null ? 0 : string(builder, name);
        // A table with 7 slots: the name goes in slot 4 and the value in slot 6. slot(6) records
        // the int that addAlignedInt has just written.
        builder.startObject(7);
        builder.addOffsetSlot(4, nameOffset, 0);
        builder.addAlignedInt(value);
        builder.slot(6);
        return builder.endObject();
    }

    private static ByteBuffer list(FlatBufferBuilder builder, int... tables) {
        // A vector of 4-byte offsets, added in reverse so that index 0 is the first table given.
        builder.startVector(4, tables.length, 4);
        for (int i = tables.length - 1; i >= 0; i--) {
            builder.addOffset(tables[i]);
        }
        int vector = builder.endVector();
        // The root table has a single field, slot 0, which points to the vector.
        builder.startObject(1);
        builder.addOffsetSlot(0, vector, 0);
        builder.finish(builder.endObject());
        return ByteBuffer.wrap(builder.toByteArray());
    }

    @Test
    public void itemListReadsNamesAndValuesOfNestedTables() {
        FlatBufferBuilder builder = new FlatBufferBuilder(4);
        int apps = item(builder, "apps", 42);
        int ips = item(builder, null, -3);
        ItemList list = ItemList.parse(list(builder, apps, ips));

        assertEquals(2, list.getLength());
        assertEquals("apps", list.getItem(0).getName());
        assertEquals(42, list.getItem(0).getValue());
        assertNull(list.getItem(1).getName());
        assertEquals(-3, list.getItem(1).getValue());
    }

    @Test
    public void groupListCountsItsGroupsAndAnEmptyTableHasNone() {
        FlatBufferBuilder builder = new FlatBufferBuilder(4);
        // The item tables are built before list() starts the vector, since FlatBuffers cannot
        // build a table while a vector is open.
        GroupList groups = GroupList.parse(list(builder, item(builder, "a", 1), item(builder, "b", 2), item(builder, "c", 3)));
        assertEquals(3, groups.getCount());
        assertNotNull(groups.getGroup(2));

        FlatBufferBuilder empty = new FlatBufferBuilder(4);
        // A root table with no fields: a missing vector reads as length 0, and getGroup gives
        // null.
        empty.startObject(1);
        empty.finish(empty.endObject());
        GroupList none = GroupList.parse(ByteBuffer.wrap(empty.toByteArray()));
        assertEquals(0, none.getCount());
        assertNull(none.getGroup(0));
        assertEquals(0, ItemList.parse(ByteBuffer.wrap(empty.toByteArray())).getLength());
    }
}
