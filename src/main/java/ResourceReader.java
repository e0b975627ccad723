import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {
    GameCanvas host;

    ResourceReader(GameCanvas host) {
        this.host = host;
    }

    /**
     * Reads the whole resource in one read() sized by available(), then decodes every byte as
     * UTF-8.
     */
    public synchronized String loadText(String path) {
        byte[] data = null;
        try {
            InputStream is = GameCanvas.openResource(getClass(), path);
            data = new byte[is.available()];
            is.read(data);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUtf8(data, 0, data.length);
    }

    /**
     * lineIndex is zero-based. The loop stops at that line's '\n'; lineStart is the byte after the
     * previous '\n' and lineLength counts the bytes since it. If the file has fewer lines, the
     * last line's bounds are used.
     */
    public synchronized String readLine(String path, int lineIndex) {
        int lineCount = 0;
        byte[] data = null;
        int lineStart = 0;
        int lineLength = 0;
        try {
            InputStream is = GameCanvas.openResource(getClass(), path);
            data = new byte[is.available()];
            is.read(data, 0, data.length);
            for (int pos = 0; pos < data.length; pos++) {
                char c = (char) data[pos];
                if (c == '\n') {
                    if (lineCount == lineIndex) break;
                    lineCount++;
                    lineStart = pos + 1;
                    lineLength = 0;
                } else {
                    lineLength++;
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUtf8(data, lineStart, lineLength - 1);
    }

    /**
     * Fills dest with one string per line, skipping lines whose first two bytes are "//". Lines
     * are expected to end in "\r\n". Only text followed by '\n' is stored, and dest must have room
     * for every non-comment line.
     */
    public synchronized void loadLines(String[] dest, String path) {
        try {
            InputStream is = GameCanvas.openResource(getClass(), path);
            int fileBytes = is.available();
            byte[] bytes = new byte[fileBytes];
            is.read(bytes, 0, bytes.length);
            int lineCount = 0;
            int lineStart = 0;
            int lineLength = 0;
            for (int i = 0; i < fileBytes; i++) {
                if (i == lineStart) {
                    // The "//" check is made only at a line's first byte, so "//" later in a line
                    // stays part of the text.
                    String tag = decodeUtf8(bytes, i, 2);
                    if (tag.equals("//")) {
                        lineLength++;
                        while ((char) bytes[i] != '\n') {
                            i++;
                            lineLength++;
                        }
                        // lineLength now spans the comment line up to its '\n', so the loop's
                        // next step lands on the following line start.
                        lineStart += lineLength;
                        lineLength = 0;
                    } else {
                        lineLength++;
                    }
                } else {
                    lineLength++;
                    if ((char) bytes[i] == '\n') {
                        // lineLength includes the "\r\n". For "abc\r\n" it is 5 and 3 bytes are
                        // decoded.
                        dest[lineCount] = decodeUtf8(bytes, lineStart, lineLength - 2);
                        lineStart += lineLength;
                        lineLength = 0;
                        lineCount++;
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same line and "//" rules as loadLines, but each line is parsed as an int. Positions are
     * found in chars yet used as offsets into the raw bytes, so they agree only when every
     * character is one byte. The file must also fit in 3000 bytes.
     */
    public synchronized void loadInts(int[] dest, String path) {
        try {
            InputStream is = GameCanvas.openResource(getClass(), path);
            InputStreamReader reader = new InputStreamReader(is);
            int fileBytes = is.available();
            char[] chars = new char[fileBytes];
            // The bytes are read once raw, then the stream is reset and read again as chars.
            is.mark(0);
            byte[] bytes = new byte[3000];
            int value;
            int length = 0;
            while ((value = is.read()) != -1) {
                bytes[length] = (byte) value;
                length++;
            }
            is.reset();
            reader.read(chars, 0, fileBytes);
            int lineCount = 0;
            int lineStart = 0;
            int lineLength = 0;
            // Runs to the last byte, so the '\n' that ends the file ends its last line too.
            for (int i = 0; i < fileBytes; i++) {
                if (i == lineStart) {
                    String tag;
                    GameCanvas.textBuffer.setLength(0);
                    GameCanvas.textBuffer.append(chars[lineStart]).append(chars[lineStart + 1]);
                    tag = GameCanvas.textBuffer.toString();
                    if (tag.equals("//")) {
                        lineLength++;
                        while (chars[i] != '\n') {
                            i++;
                            lineLength++;
                        }
                        lineStart += lineLength;
                        lineLength = 0;
                    } else {
                        lineLength++;
                    }
                } else {
                    lineLength++;
                    if (chars[i] == '\n') {
                        dest[lineCount] = Integer.parseInt(decodeUtf8(bytes, lineStart, lineLength - 2));
                        lineStart += lineLength;
                        lineLength = 0;
                        lineCount++;
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index and count are in 4-byte units, and each value is big-endian.
     */
    int[] readInts(String path, int index, int count) {
        int[] values = new int[count];
        byte[] data = null;
        int pos = index * 4;
        int end = pos + (count * 4);
        int valueIndex = 0;
        InputStream is = GameCanvas.openResource(getClass(), path);
        try {
            data = new byte[is.available()];
            is.read(data);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (pos < end) {
            values[valueIndex] = (data[pos++] & 0xff) << 24;
            values[valueIndex] |= (data[pos++] & 0xff) << 16;
            values[valueIndex] |= (data[pos++] & 0xff) << 8;
            values[valueIndex] |= (data[pos++]) & 0xff;
            // large negative values are stored as offsets from screen-dependent bases
            if (values[valueIndex] < -50000) {
                values[valueIndex] = values[valueIndex] - -60000 + GameCanvas.screenWidth;
            } else if (values[valueIndex] < -30000) {
                values[valueIndex] = values[valueIndex] - -40000 + GameCanvas.screenHeight;
            } else if (values[valueIndex] < -10000) {
                values[valueIndex] = values[valueIndex] - -20000 + GameCanvas.baseY3;
            }
            valueIndex++;
        }
        return values;
    }

    /**
     * Returns null if available() throws.
     */
    byte[] readBytes(String path) {
        byte[] data = null;
        InputStream is = GameCanvas.openResource(getClass(), path);
        try {
            data = new byte[is.available()];
            is.read(data);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * count is in bytes, not chars. Only the 1-, 2- and 3-byte forms are decoded, and a lead byte
     * with bit 0x20 set is taken as 3 bytes.
     */
    public static String decodeUtf8(byte[] bytes, int offset, int count) {
        char[] chars = new char[count * 2];
        int chari = 0;
        char currentChar;
        for (int i = offset; i < offset + count; ) {
            try {
                if ((bytes[i] & 0x80) != 0) //is mb??
                    if ((bytes[i] & 0x20) != 0)//is trible mb?
                    {
                        // For example, 0xE4 0xB8 0x80 gives (0x4 << 12) + (0x38 << 6) + 0x00 =
                        // 0x4E00.
                        currentChar = (char) (((bytes[i] & 0xF) << 12) + ((bytes[i + 1] & 0x3F) << 6) + (bytes[i + 2] & 0x3F));
                        i += 3;
                    } else {
                        currentChar = (char) (((bytes[i] & 0x3F) << 6) + (bytes[i + 1] & 0x3F));
                        i += 2;
                    }
                else {
                    currentChar = (char) bytes[i];
                    i++;
                }
                chars[chari++] = currentChar;
            } catch (Exception e) {
                // A character cut off by the end of the bytes ends the text.
                break;
            }
        }
        return new String(chars, 0, chari);
    }
}
