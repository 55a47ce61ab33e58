/*
 * Loads a resource into a byte array and, when the data carries a four-byte marker, expands it
 * with an LZSS-style decoder into plain bytes. The constructor fills `buffer`, and the read
 * methods then walk it through the shared cursor `pos`, decoding big-endian integers, shorts,
 * bytes and length-prefixed UTF-8 strings. `reset` and `skip` move that cursor, and `close` drops
 * the buffer. No read method checks bounds, so callers must know the layout they are reading.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class LZCompress {

	/**
	 * Marker expected right after the 4-byte size prefix. A resource that starts with it is
	 * decompressed; any other resource is returned raw.
	 */
	static final byte[] PACK_HEAD = new byte[] {
		(byte)'L', (byte)'J', (byte)'Y', (byte)'!'
	};
	/**
	 * Read cursor into `buffer`, advanced by every read method; `value` keeps the last raw
	 * unsigned result.
	 */
	int pos = 0;
	int value = 0;
	byte[] buffer = null;

	public LZCompress(String file) {
		buffer = getLZInputStream(file);
	}

	void close() {buffer = null;}
	void reset()	{pos = 0;}
	void skip(int k)	{pos += k;}
	void read(byte[] dst, int off, int len) {
		System.arraycopy(buffer, pos, dst, off, len);
		pos += len;
	}

	/**
	 * Big-endian: bytes 12 34 56 78 give 0x12345678.
	 */
	int readInt() {
		value = ((buffer[pos] & 0xFF) << 24)
			| ((buffer[pos + 1] & 0xFF) << 16)
			| ((buffer[pos + 2] & 0xFF) << 8)
			| (buffer[pos + 3] & 0xFF);
		pos += 4;
		return value;
	}
	/**
	 * The cast sign-extends, so bytes FF FE give -2, while `readUnsignedShort` gives 65534 for the
	 * same bytes.
	 */
	int readShort() {
		value = ((buffer[pos + 0] & 0xFF) << 8)
			| (buffer[pos + 1] & 0xFF);
		pos += 2;
		return (short)value;
	}
	int readUnsignedShort() {
		value = ((buffer[pos + 0] & 0xFF) << 8)
			| (buffer[pos + 1] & 0xFF);
		pos += 2;
		return value;
	}

	byte readByte() {
		value = buffer[pos++] & 0xFF;
		return (byte)value;
	}
	/**
	 * Reads a 2-byte big-endian length, then that many UTF-8 bytes. On failure it returns null,
	 * and `pos` has already moved past the length.
	 */
	String readUTF() {
		String result = null;
		try {
			value = ((buffer[pos + 0] & 0xFF) << 8)
				| (buffer[pos + 1] & 0xFF);
			pos += 2;
			result = new String(buffer, pos, value, "UTF-8");
			pos += value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads a big-endian size, then that many bytes, and writes the size back into `data[0..3]`,
	 * so a raw result keeps its 4-byte prefix. A compressed result holds only the decoded bytes.
	 * Any exception yields null.
	 */
	public byte[] getLZInputStream(String file) {
		byte[] data = null;
		int size = 0;

		ByteArrayInputStream input = null;
		ByteArrayOutputStream output = null;

		try {
			DataInputStream in = new DataInputStream(file.getClass().getResourceAsStream(file));
			if (in != null) {
				size = in.readInt();
				data = new byte[size + 4];
				in.readFully(data, 4, size);
				data[0] = (byte) ((size >> 24) & 0xff);
				data[1] = (byte) ((size >> 16) & 0xff);
				data[2] = (byte) ((size >> 8) & 0xff);
				data[3] = (byte) (size & 0xff);
				in.close();
				boolean isLZC = true;
				for (int i=0; i<4; i++) {
					if (data[4 + i] != PACK_HEAD[i]) {
						isLZC = false;
					}
				}
				if (isLZC) {
					// Offset 8 skips the size prefix and the marker, and `size - 4` drops the
					// marker, which the size counts.
					input = new ByteArrayInputStream(data, 8, size - 4);
					output = new ByteArrayOutputStream();
					uncompress(input, output);
					data = null;
					data = output.toByteArray();
					input.close(); 
					output.close();
				}
			}
		} catch (Exception exception) {
			data = null;
			System.out.println(new StringBuffer().append("Read LZMA file: ").append(file).append("  error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").toString());
		}
		return data;
	}

	/**
	 * Window size: `& (RN - 1)` wraps only because 4096 is a power of two. `text_buf` is static
	 * and shared, and it is never cleared between calls.
	 */
	static final int N = 4096;	
	static byte[] text_buf = new byte[N];

	public final int uncompress(ByteArrayInputStream in, ByteArrayOutputStream out)	{
		int  i, j, k, r, c;
		int  size;	
		int	state = 0;
		
		int RN = N;
		int MATCHNUM = 18;			
		int THRESHOLD = 2;

		int flags = 0;
		size = 0;
		for (i=j=k=r=c=0;;) {
			if (state == 2 && k <= j) {
				// copy back-reference: offset i, bytes k..j
				c = text_buf[(i + k) & (RN - 1)];
				k++;
			} else {
				// Each flag byte is ORed with 0xff00 so that bit 8 stays set for eight shifts.
				// Once it clears, the next input byte becomes the new flag byte, and each of its
				// bits picks literal (1) or reference (0).
				if (((flags >>>= 1) & 0x100) == 0) {
					if ((c = in.read()) == -1)	break;
					flags = c | 0xff00;		
				}
				if ((flags & 1) == 1) {
					if ((c = in.read()) == -1)	break;
					state = 1;
				} else {
					if ((i = in.read()) == -1)	break;
					if ((j = in.read()) == -1)	break;
					state = 2;
					// A 12-bit offset is built from the first byte plus the high nibble of the
					// second. For bytes 34 5A, i = 0x534 and j = 10 + 2 = 12, so k runs 0..12 and
					// copies 13 bytes.
					i |= (j & 0xf0) << 4;
					j = (j & 0x0f) + THRESHOLD;
					k = 0;
					continue;			
				}
			}
			text_buf[r] = (byte)c;
			r = (r + 1) & (RN - 1);
			out.write((byte)c);
			size++;
		}
		// Returns -1 when nothing was produced, for example on empty input.
		if (size == 0) {
			return -1;
		}
		return size;
	}

};
