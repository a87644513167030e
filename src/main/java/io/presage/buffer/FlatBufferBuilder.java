/*
 * Builds a FlatBuffer back to front in a little-endian ByteBuffer. Each add writes just below the
 * bytes already written. Positions are kept as offsets from the buffer's end, so they stay valid
 * when growByteBuffer doubles the capacity and copies the old content into the upper half. An
 * object is built between startObject and endObject, and endObject writes a new vtable or reuses
 * an earlier one. finish writes the root offset, and toByteArray copies out the used tail.
 */
package io.presage.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

public class FlatBufferBuilder {

	static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	ByteBuffer bb; // Where we construct the FlatBuffer.
	/**
	 * Free bytes before the written data, which runs from space to capacity.
	 */
	int space;
	int minalign = 1;
	/**
	 * Field offsets of the open object, or null when no object is open; an entry of 0 marks a
	 * field that was not added.
	 */
	int[] vtableOffsets = null;
	/**
	 * End-relative offsets of the vtables already written, which endObject checks for reuse.
	 */
	int[] vtables = new int[16];
	int vtableInUse = 0;
	int objectStart;

	int vectorElementCount = 0;

	public FlatBufferBuilder(int initialSize) {
		if (initialSize <= 0)
			initialSize = 1;
		space = initialSize;
		bb = newByteBuffer(initialSize);
	}

	static ByteBuffer newByteBuffer(int size) {
		ByteBuffer newBuffer = ByteBuffer.allocate(size);
		newBuffer.order(ByteOrder.LITTLE_ENDIAN);
		return newBuffer;
	}

	static ByteBuffer growByteBuffer(ByteBuffer bb) {
		int old_buf_size = bb.capacity();
		// A capacity of 2^30 or more cannot be doubled within an int.
		if ((old_buf_size & 0xC0000000) != 0) // Ensure we don't grow beyond what
												// fits in an int.
			throw new AssertionError(
					"FlatBuffers: cannot grow buffer beyond 2 gigabytes.");

		int new_buf_size = old_buf_size << 1;
		((Buffer) bb).position(0);
		ByteBuffer nbb = newByteBuffer(new_buf_size);
		((Buffer) nbb).position(new_buf_size - old_buf_size);
		nbb.put(bb);
		return nbb;
	}

	public int offset() {
		return bb.capacity() - space;
	}

	public void pad(int byte_size) {
		for (int i = 0; i < byte_size; i++) {
			bb.put(--space, (byte) 0);
		}
	}

	public void prep(int size, int additional_bytes) {
		if (size > minalign)
			minalign = size;

		// Padding that makes the offset after additional_bytes a multiple of size, which must be a
		// power of two: offset 3 and size 4 give (-3) & 3 = 1 byte.
		int align_size = ((~((bb.capacity() - space) + additional_bytes)) + 1)
				& (size - 1);
		while (space < align_size + size + additional_bytes) {
			int old_buf_size = bb.capacity();
			bb = growByteBuffer(bb);
			space += bb.capacity() - old_buf_size;
		}
		pad(align_size);
	}

	public void addByte(byte x) {
		bb.put(--space, x);
	}

	public void addShort(short x) {
		bb.putShort(space -= 2, x);
	}

	public void addInt(int x) {
		bb.putInt(space -= 4, x);
	}

	public void addAlignedByte(byte x) {
		prep(1, 0);
		addByte(x);
	}

	public void addAlignedShort(short x) {
		prep(2, 0);
		addShort(x);
	}

	public void addAlignedInt(int x) {
		prep(4, 0);
		addInt(x);
	}

	public void addOffset(int off) {
		prep(4, 0);
		assert off <= offset();
		// Stores the distance from the int being written to the target. With offset() 20 and off 8
		// it stores 16, because the int will end at offset 24.
		off = offset() - off + 4;
		addInt(off);
	}

	public void startVector(int elem_size, int num_elems, int alignment) {
		assertNotNested();
		vectorElementCount = num_elems;
		// Aligns first for the 4-byte length that endVector puts after the elements, then for the
		// elements themselves.
		prep(4, elem_size * num_elems);
		prep(alignment, elem_size * num_elems);
	}

	public int endVector() {
		addInt(vectorElementCount);
		return offset();
	}

	public void assertNotNested() {
		if (vtableOffsets != null)
			throw new AssertionError(
					"FlatBuffers: object serialization must not be nested.");
	}

	public void startObject(int numfields) {
		assertNotNested();
		this.vtableOffsets = new int[numfields];
		objectStart = offset();
	}

	public void addByteSlot(int o, byte x, int d) {
		if (x != d) {
			addAlignedByte(x);
			slot(o);
		}
	}

	public void addOffsetSlot(int o, int off, int d) {
		if (off != d) {
			addOffset(off);
			slot(o);
		}
	}

	public void slot(int o) {
		this.vtableOffsets[o] = offset();
	}

	public int endObject() {
		assert this.vtableOffsets != null;
		// Placeholder for the object's signed offset to its vtable, patched once the vtable is
		// settled.
		addAlignedInt(0);
		int vtableloc = offset();
		for (int i = this.vtableOffsets.length - 1; i >= 0; i--) {
			addAlignedShort((short) (this.vtableOffsets[i] != 0 ? vtableloc
					- this.vtableOffsets[i] : 0));
		}

		// In memory the vtable begins with its own byte size, then the object size, then one short
		// per field; 3 fields give (3 + 2) * 2 = 10 bytes.
		final int standardFields = 2;
		addAlignedShort((short) (vtableloc - objectStart));
		addAlignedShort((short) ((this.vtableOffsets.length + standardFields) * 2));

		int existing_vtable = 0;

		// Looks for an earlier vtable whose bytes equal those of the new one at space, so the
		// object can point to it instead.
		outer_loop: for (int i = 0; i < vtableInUse; i++) {
			int vt1 = bb.capacity() - this.vtables[i];
			int vt2 = space;
			short len = bb.getShort(vt1);
			if (len == bb.getShort(vt2)) {
				for (int j = 2; j < len; j += 2) {
					if (bb.getShort(vt1 + j) != bb.getShort(vt2 + j)) {
						continue outer_loop;
					}
				}
				existing_vtable = this.vtables[i];
				break;
			}
		}

		if (existing_vtable != 0) {
			// Drops the new vtable by moving space back to the object. The stored offset is
			// negative because the older vtable lies nearer the end of the buffer.
			space = bb.capacity() - vtableloc;
			bb.putInt(space, existing_vtable - vtableloc);
		} else {
			if (vtableInUse == vtables.length)
				vtables = Arrays.copyOf(vtables, vtableInUse * 2);
			vtables[vtableInUse++] = offset();
			bb.putInt(bb.capacity() - vtableloc, offset() - vtableloc);
		}

		this.vtableOffsets = null;
		return vtableloc;
	}

	public void finish(int root_table) {
		// Pads so that the data start, which comes after the 4-byte root offset, meets minalign.
		prep(this.minalign, 4);
		addOffset(root_table);
		((Buffer) bb).position(space);
	}

	public byte[] readBytes(int pos, int len) {
		byte[] bytes = new byte[len];

		((Buffer) bb).position(pos);
		bb.get(bytes);

		return bytes;
	}

	public byte[] toByteArray() {
		return readBytes(space, bb.capacity() - space);
	}

}
