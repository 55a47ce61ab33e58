/*
 * Loads a resource into a byte array and reads big-endian numbers and length-prefixed UTF-8
 * strings from it through a cursor that only moves forward. The constructor reads the whole
 * resource, and payloads that start with the magic bytes are unpacked with an LZSS-style decoder.
 * The read methods do no bounds checks and must be called in the order the data was written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public final class LzmaReader {

    /**
     * Four bytes compared against the start of the payload to choose between the packed and the
     * plain path.
     */
    private static byte[] magic = {'L', 'J', 'Y', '!'};

    /**
     * pos is the read cursor into data; value holds the last number that was decoded.
     */
    private int pos = 0;
    private int value = 0;
    byte[] data = null;
    /**
     * Static 4096-byte sliding window shared by every decompress call and never cleared; window
     * positions wrap through & 0xfff.
     */
    private static byte[] window = new byte[4096];

    public LzmaReader(String resourcePath) {
        data = readResource(resourcePath);
    }

    final void release() {
        data = null;
    }

    final void skip(int count) {
        pos += count;
    }

    final void readBytes(byte[] buffer, int unused, int count) {
        // Copies into buffer starting at index 0 whatever the second argument is.
        System.arraycopy(data, pos, buffer, 0, count);
        pos += count;
    }

    final int readInt2() {
        // Big-endian: the first byte supplies the top eight bits.
        value = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
        pos += 4;
        return value;
    }

    final int readShort() {
        value = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
        pos += 2;
        // The cast sign-extends, so the bytes 0xFF 0xFE give -2, while readUnsignedShort gives
        // 65534 for the same bytes.
        return (short) value;
    }

    final int readUnsignedShort() {
        value = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
        pos += 2;
        return value;
    }

    final byte readByte() {
        // The mask is undone by the byte cast, so callers receive a signed value from -128 to 127.
        value = (data[pos++] & 0xff);
        return (byte) value;
    }

    final String readUtfString() {
        String text = null;
        try {
            // Two-byte unsigned length first, then that many UTF-8 bytes; on an exception the
            // result is null and pos may already have moved past the length.
            value = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
            pos += 2;
            text = new String(data, pos, value, "UTF-8");
            pos += value;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    private byte[] readResource(String path) {
        int compressedSize = 0;
        byte[] buffer = null;
        DataInputStream stream = null;
        try {
            int i = 0;
            // path.getClass() is String.class, so the lookup goes through that class's resource
            // lookup.
            stream = new DataInputStream(path.getClass().getResourceAsStream(path));
            compressedSize = stream.readInt();
            // Layout: the four size bytes are written back in front of the payload, so a plain
            // file comes back with its size prefix intact.
            buffer = new byte[compressedSize + 4];
            stream.readFully(buffer, 4, compressedSize);
            buffer[i++] = (byte) (compressedSize >>> 24);
            buffer[i++] = (byte) (compressedSize >> 16);
            buffer[i++] = (byte) (compressedSize >> 8);
            buffer[i++] = (byte) (compressedSize);
            stream.close();
            boolean compressed = true;
            for (i = 0; i < 4; i++) {
                if (buffer[i + 4] != magic[i]) {
                    compressed = false;
                }
            }
            if (compressed) {
                // Offset 8 skips the size prefix and the magic, leaving compressedSize - 4 packed
                // bytes.
                ByteArrayInputStream inStream = new ByteArrayInputStream(buffer, 8, compressedSize - 4);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                decompress(inStream, outStream);
                buffer = null;
                buffer = outStream.toByteArray();
                inStream.close();
                outStream.close();
            }
        } catch (Exception ex) {
            buffer = null;
            System.out.println(new StringBuffer().append("Read LZMA file: ").append(path).append("  error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").toString());
        }
        return buffer;
    }

	/* LZSS decompress */
    private static int decompress(ByteArrayInputStream in, ByteArrayOutputStream out) {
        // Each flag byte governs eight tokens: a set bit is one literal byte, and a clear bit is a
        // two-byte back-reference into the window.
        int state = 0;
        int flags = 0;
        int pass = 0;
        int written = 0;
        int writeIndex = 0;
        int length = 0;
        int offset = 0;
        int total = 0;
        while (true) {
            // state 2 copies one back-referenced byte per loop pass, for writeIndex 0 through
            // length inclusive, which is length + 1 bytes.
            if (state == 2 && writeIndex <= length) {
                int value = window[(offset + writeIndex) & 0xfff];
                written &= 0xfff;
                window[written++] = (byte) value;
                out.write((byte) value);
                writeIndex++;
                total++;
                continue;
            }

            // Because the flags are ORed with 0xff00, bit 8 stays set for eight shifts; when it
            // clears, the next flag byte is read.
            if (((flags >>>= 1) & 0x100) == 0) {
                int nextByte;
                if ((nextByte = in.read()) == -1) {
                    break;
                }
                flags = nextByte | 0xff00;
            }

            if ((flags & 1) == 1) {
                int nextByte;
                if ((nextByte = in.read()) == -1) {
                    break;
                }
                written &= 0xfff;
                window[written++] = (byte) nextByte;
                out.write((byte) nextByte);
                total++;
                state = 1;
                continue;
            }

            int token0;
            int token1;
            if ((token0 = in.read()) == -1 || (token1 = in.read()) == -1) {
                break;
            }
            // Example: token0 0x34 and token1 0x25 give offset 0x234 = 564 and length 7, so eight
            // bytes are copied from window[564] on.
            offset = token0 | ((token1 & 0xf0) << 4);
            length = (token1 & 0xf) + 2;
            writeIndex = 0;
            state = 2;
        }

        // Returns -1 when nothing was written; readResource ignores this value.
        if (total == 0) {
            return -1;
        }
        return total;
    }
}
