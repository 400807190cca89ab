package dorlato.asn1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DER value under a label. decode takes a whole TLV and encode gives one; the value is read
 * through getValue() or value(), and is null for an optional part that is absent.
 */
public abstract class Asn1Type {

	protected final String label;
	protected Object value;

	protected Asn1Type(String label) {
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public Object value() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public abstract byte[] encode();

	public abstract void decode(byte[] tlv);

	/** true when both encode to the same bytes */
	public boolean matches(Asn1Type other) {
		return other != null && Arrays.equals(encode(), other.encode());
	}

	/** the elements inside a constructed TLV, whatever its tag */
	protected static List<byte[]> elements(byte[] tlv) {
		List<byte[]> list = new ArrayList<byte[]>();
		int[] outer = header(tlv, 0);
		for (int off = outer[0]; off < outer[0] + outer[1];) {
			int[] inner = header(tlv, off);
			list.add(Arrays.copyOfRange(tlv, off, inner[0] + inner[1]));
			off = inner[0] + inner[1];
		}
		return list;
	}

	/** the contents of a TLV */
	protected static byte[] contents(byte[] tlv) {
		int[] h = header(tlv, 0);
		return Arrays.copyOfRange(tlv, h[0], h[0] + h[1]);
	}

	/** { offset of the contents, length of the contents } of the TLV at off */
	private static int[] header(byte[] b, int off) {
		int length = b[off + 1] & 0xff;
		int start = off + 2;
		if (length > 0x80) {
			int n = length & 0x7f;
			length = 0;
			for (int i = 0; i < n; i++) {
				length = (length << 8) | (b[start++] & 0xff);
			}
		}
		return new int[] {start, length};
	}

	/** a TLV of the tag around the parts; null parts are left out */
	protected static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			if (part != null) {
				contents.write(part, 0, part.length);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = contents.size();
		if (length < 0x80) {
			out.write(length);
		} else {
			int n = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) {
				out.write(length >>> (8 * i));
			}
		}
		out.write(contents.toByteArray(), 0, length);
		return out.toByteArray();
	}

	/** the encoding of a part, or null when it is absent */
	protected static byte[] optional(Asn1Type part) {
		return part == null || part.value == null ? null : part.encode();
	}

	protected static int tag(byte[] tlv) {
		return tlv[0] & 0xff;
	}
}
