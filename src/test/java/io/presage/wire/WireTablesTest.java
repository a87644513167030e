package io.presage.wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.Test;

import io.presage.buffer.FlatBufferBuilder;

public class WireTablesTest {

    private static ByteBuffer rootTableWith(byte[]... payloads) {
        FlatBufferBuilder builder = new FlatBufferBuilder(16);
        int[] entries = new int[payloads.length];
        // Children are written before their parent: each data vector, then its table, and the
        // entries vector before the root table starts.
        for (int i = 0; i < payloads.length; i++) {
            int data = ValueTable.createDataVector(builder, payloads[i]);
            // Flags start at 1, so entry i reads back flag i + 1.
            entries[i] = ValueTable.createValueTable(builder, (byte) (i + 1), data);
        }
        int vector = RootTable.createEntriesVector(builder, entries);
        // Only add calls may run between start and end; the vector offset has to exist before
        // this.
        RootTable.startRootTable(builder);
        RootTable.addEntries(builder, vector);
        RootTable.addFlag(builder, (byte) 7);
        RootTable.finishRootTable(builder, RootTable.endRootTable(builder));
        return ByteBuffer.wrap(builder.toByteArray());
    }

    @Test
    public void rootTableReadsBackNestedValueTablesAndTheirBytes() {
        RootTable root = RootTable.read(rootTableWith("hello".getBytes(), new byte[] {9, 8, 7}));

        assertEquals(2, root.getEntryCount());
        ValueTable first = root.getEntry(0);
        assertEquals(1, first.getFlag());
        ByteBuffer data = first.getData();
        // The remaining count is the payload length: 5 for "hello".
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        assertEquals("hello", new String(bytes, Charset.forName("UTF-8")));
        ValueTable second = root.getEntry(1);
        assertEquals(2, second.getFlag());
        assertEquals(3, second.getData().remaining());
        // Absolute get(2) reads the third byte of {9, 8, 7}, which is 7.
        assertEquals(7, second.getData().get(2));
    }

    @Test
    public void dataReadsMultiByteValuesLittleEndian() {
        RootTable root = RootTable.read(rootTableWith(new byte[] {1, 0, 0, 0}));

        // Bytes {1, 0, 0, 0} read as int 1 only in little-endian order; big-endian would give
        // 16777216.
        assertEquals(1, root.getEntry(0).getData().getInt());
    }

    @Test
    public void absentEntriesReadAsNoEntryCountAndNoEntry() {
        FlatBufferBuilder builder = new FlatBufferBuilder(8);
        RootTable.startRootTable(builder);
        // No entries field is added, so the table has no entries vector at all.
        RootTable.finishRootTable(builder, RootTable.endRootTable(builder));
        RootTable root = RootTable.read(ByteBuffer.wrap(builder.toByteArray()));

        assertEquals(0, root.getEntryCount());
        // An index into the absent vector gives null rather than throwing.
        assertNull(root.getEntry(0));
    }
}
