/*
 * Loads a classpath resource into memory once and hands out its big-endian fields through a moving
 * read cursor. The stored form is a four-byte length followed by that many bytes. When those bytes
 * open with a four-byte magic header, the rest is expanded by an LZSS-style sliding-window decoder
 * and replaces the buffer. Each read decodes at position and advances it, so callers must read
 * fields in the order they were written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public final class CompressedDataReader {

    private static byte[] MAGIC = new byte[] { 76, 74, 89, 33 };

    private int position = 0;

    private int lastValue = 0;

    byte[] data = null;

    /**
     * The decoder's 4096-byte ring buffer is static, so every call and every instance shares it,
     * and no call clears it.
     */
    private static byte[] window = new byte[4096];

    public CompressedDataReader(String resourceName){
        this.data = this.loadResource(resourceName);
    }
    final void release(){
        this.data = null;
    }

    final void skip(int count){
        this.position += count;
    }

    final void readBytes(byte[] buffer, int offset, int length){
        // Copies to buffer starting at the given offset.
        System.arraycopy(this.data, this.position, buffer, offset, length);
        this.position += length;
    }
    final int readInt2(){
        this.lastValue = ((this.data[this.position] & 0xFF) << 24) | ((this.data[this.position + 1] & 0xFF) << 16) | ((this.data[this.position + 2] & 0xFF) << 8) | (this.data[this.position + 3] & 0xFF);
        this.position += 4;
        return this.lastValue;
    }

    final int readShort(){
        this.lastValue = ((this.data[this.position] & 0xFF) << 8) | (this.data[this.position + 1] & 0xFF);
        this.position += 2;
        // Casting through short sign-extends the value: bytes FF FE (hex) give 0xFFFE, which is
        // returned as -2.
        return (int)(short)this.lastValue;
    }
    final int readUnsignedShort(){
        this.lastValue = ((this.data[this.position] & 0xFF) << 8) | (this.data[this.position + 1] & 0xFF);
        this.position += 2;
        return this.lastValue;
    }
    final byte readByte(){
        this.lastValue = this.data[this.position++] & 0xFF;
        // lastValue keeps 0..255 but the return is signed: byte C8 (hex) stores 200 and returns
        // -56.
        return (byte)this.lastValue;
    }
    final String readUtf(){
        String value = null;
        try{
            // A two-byte unsigned length comes first, then that many UTF-8 bytes; if decoding
            // fails, the cursor has already moved past the length and null is returned.
            this.lastValue = ((this.data[this.position] & 0xFF) << 8) | (this.data[this.position + 1] & 0xFF);
            this.position += 2;
            value = new String(this.data, this.position, this.lastValue, "UTF-8");
            this.position += this.lastValue;
        } catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    private byte[] loadResource(String resourceName){
        byte[] bytes = null;
        Object rawResource = null;
        Object compressedResource = null;
        try{
            int lastIndex = 0;

            DataInputStream inputStream = new DataInputStream(CompressedDataReader.class.getResourceAsStream(resourceName));

            int length = inputStream.readInt();

            // Four extra slots at the front let the buffer keep the length prefix, rewritten
            // big-endian below, ahead of the payload.
            bytes = new byte[length + 4];
            inputStream.readFully(bytes, 4, length);

            bytes[0] = (byte)(length >>> 24);
            bytes[1] = (byte)(length >> 16);
            bytes[2] = (byte)(length >> 8);
            bytes[3] = (byte)length;

            inputStream.close();

            // The payload is compressed when it starts with the magic header
            boolean isCompressed = true;
            for (int i = 0; i < 4; i++){
                if (bytes[i + 4] != MAGIC[i]) {
                    isCompressed = false;
                }
            }

            if (isCompressed){
                // Decoding starts at offset 8, after the length prefix and the magic header; the
                // decompressed buffer carries no length prefix.
                ByteArrayInputStream input = new ByteArrayInputStream(bytes, 8, length - 4);
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                decompress(input, output);

                bytes = null;
                bytes = output.toByteArray();

                input.close();
                output.close();
            }
        } catch (Exception e){

        }

        // Every exception is swallowed, so this returns null if the failure came before
        // allocation, or the raw buffer if decoding threw.
        return bytes;
    }

    // LZSS-style decoding through a 4 KB sliding window
    private static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output) {
        // The low bits of flags hold the current flag byte, with 0xFF00 above them acting as a
        // counter; state 2 means a back-reference copy is in progress.
        int flags = 0;
        int state = 0;
        int i = 0;
        int windowPos = 0;
        int copySrc = 0;
        int copyLen = 0;
        int copyOffset = 0;
        int totalWritten = 0;

        while (true) {
            if (state == 2 && copySrc <= copyLen){
                // The source index wraps at 4096 because + binds tighter than &; each copied byte
                // is also pushed into the window, so overlapping copies repeat recent output.
                byte b = window[copyOffset + copySrc & 0xFFF];
                windowPos &= 0xFFF;
                window[windowPos++] = (byte)b;
                output.write((byte)b);
                copySrc++;
                totalWritten++;
            }
            else {

                // Once byte b is loaded as b | 0xFF00, each shift moves one marker bit into bit 8,
                // and the eighth shift after a load finds it clear, so one flag byte governs eight
                // tokens; the initial 0 forces a load at once.
                if (((flags >>>= 1) & 0x100) == 0){
                    i = input.read();
                    if (i == -1) {
                        break;
                    }
                    flags = i | 0xFF00;
                }
                if ((flags & 0x1) == 1){

                    i = input.read();
                    if (i == -1) {
                        break;
                    }
                    windowPos &= 0xFFF;
                    window[windowPos++] = (byte)i;

                    output.write((byte)i);
                    ++totalWritten;
                    state = 1;
                }
                else {

                    i = input.read();

                    if (i == -1) {
                        break;
                    }
                    int j = input.read();

                    if (j == -1) {
                        break;
                    }
                    // The offset is 12 bits, the low byte i plus the high nibble of j, and copyLen
                    // counts inclusively, so i=0x34, j=0x52 copies window[0x534..0x538], five
                    // bytes.
                    copyOffset = i | (j & 0xF0) << 4;
                    copyLen = (j & 0xF) + 2;

                    copySrc = 0;
                    state = 2;
                }
            }
        }
        return (totalWritten == 0) ? -1 : totalWritten;
    }
}
