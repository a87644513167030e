/*
 * Reads the fields of a FlatBuffer table at position pos by way of its vtable, which lies at pos
 * minus the signed int stored at pos.
 */
package io.presage.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class Table {
	protected int pos; // The root position in the ByteBuffer.
	protected ByteBuffer bb;

	protected int offset(int vtable_offset) {
		// The vtable's first short is its byte size. A slot past that size reads as 0, as an unset
		// field does, and 0 means the field is absent.
		int vtable = pos - bb.getInt(pos);
		return vtable_offset < bb.getShort(vtable) ? (int) bb
				.getShort(vtable + vtable_offset) : 0;
	}

	protected int indirect(int off) {
		return off + bb.getInt(off);
	}

	protected String readString(int offset) {
		// A string is stored as a 4-byte length followed by UTF-8 bytes; the copying path restores
		// bb's position afterwards.
		int o = offset + bb.getInt(offset);
		String result;

		if (bb.hasArray()) {
			result = new String(bb.array(), o + 4, bb.getInt(o),
					Charset.forName("UTF-8"));
		} else {
			byte[] bytes = new byte[bb.getInt(o)];
			int position = bb.position();
			((Buffer) bb).position(o + 4);
			bb.get(bytes);
			((Buffer) bb).position(position);
			result = new String(bytes, 0, bytes.length, Charset.forName("UTF-8"));
		}
		return result;
	}

	protected int vectorLength(int o) {
		// o is a field offset relative to pos. The int stored there leads to the vector's 4-byte
		// length, and the elements follow that length.
		o += pos;
		o += bb.getInt(o);
		return bb.getInt(o);
	}

	protected int vectorStart(int o) {
		o += pos;
		o += bb.getInt(o);
		return o + 4;
	}

	protected ByteBuffer vectorAsByteBuffer(int vector_offset, int elem_size) {
		int o = offset(vector_offset);
		if (o == 0)
			return null;
		int pos = bb.position();
		
		((Buffer) bb).position(vectorStart(o));
		// The slice shares content with bb and reads little-endian like it; its limit is the
		// element count times elem_size.
		ByteBuffer result = bb.slice().order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) bb).position(pos);
		((Buffer) result).limit(vectorLength(o) * elem_size);
		return result;
	}
}
