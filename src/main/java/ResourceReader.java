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
            data = new byte[is.available() - 0];
            is.skip(0);
            is.read(data);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUtf8(data, 0, data.length);
    }

    /**
     * whichline is zero-based. The loop stops at that line's '\n'; loc is the byte after the
     * previous '\n' and i counts the bytes since it. If the file has fewer lines, the last line's
     * bounds are used.
     */
    public synchronized String readLine(String path, int whichline) {
        int linecount = 0;
        byte[] a = null;
        int loc = 0;
        int i = 0;
        try {
            InputStream is = GameCanvas.openResource(getClass(), path);
            a = new byte[is.available()];
            is.read(a, 0, a.length);
            for (int pos = 0; pos < a.length; pos++) {
                char c = (char) a[pos];
                if (c == '\n') {
                    if (linecount == whichline) break;
                    linecount++;
                    loc = pos + 1;
                    i = 0;
                } else {
                    i++;
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUtf8(a, loc, i - 1);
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
            byte[] total = new byte[fileBytes - 0];
            is.read(total, 0, total.length);
            int lineCount = 0;
            int lineBytes = 0;
            int commentOffset = 0;
            for (int i = 0; i < fileBytes; i++) {
                if (i == lineBytes) {
                    // The "//" check is made only at a line's first byte, so "//" later in a line
                    // stays part of the text.
                    String tag = decodeUtf8(total, i, 2);
                    if (tag.equals("//")) {
                        commentOffset++;
                        while ((char) total[i] != '\n') {
                            i++;
                            commentOffset++;
                        }
                        // commentOffset now spans the comment line up to its '\n', so the loop's
                        // next step lands on the following line start.
                        lineBytes += commentOffset;
                        commentOffset = 0;
                    } else {
                        commentOffset++;
                    }
                } else {
                    commentOffset++;
                    if ((char) total[i] == '\n') {
                        // commentOffset includes the "\r\n". For "abc\r\n" it is 5 and 3 bytes are
                        // decoded.
                        dest[lineCount] = decodeUtf8(total, lineBytes, commentOffset - 2);
                        lineBytes += commentOffset;
                        commentOffset = 0;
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
     * found in chars yet used as byte offsets into testbytes, so they agree only when every
     * character is one byte. The file must also fit in 3000 bytes.
     */
    public synchronized void loadInts(int[] dest, String path) {
        try {
            InputStream is = GameCanvas.openResource(getClass(), path);
            InputStreamReader reader = new InputStreamReader(is);
            int fileBytes = is.available();
            int count = fileBytes - 0;
            char[] total = new char[count];
            // The bytes are read once raw into testbytes, then the stream is reset and read again
            // as chars.
            is.mark(0);
            byte[] testbytes = new byte[3000];
            int testInt;
            int x = 0;
            while ((testInt = is.read()) != -1) {
                testbytes[x] = (byte) testInt;
                x++;
            }
            is.reset();
            reader.read(total, 0, count);
            int lineCount = 0;
            int lineBytes = 0;
            int commentOffset = 0;
            // Runs to the last byte, so the '\n' that ends the file ends its last line too.
            for (int i = 0; i < count; i++) {
                if (i == lineBytes) {
                    String tag;
                    GameCanvas.textBuffer.setLength(0);
                    GameCanvas.textBuffer.append(total[lineBytes]).append(total[lineBytes + 1]);
                    tag = GameCanvas.textBuffer.toString();
                    if (tag.equals("//")) {
                        commentOffset++;
                        while (total[i] != '\n') {
                            i++;
                            commentOffset++;
                        }
                        lineBytes += commentOffset;
                        commentOffset = 0;
                    } else {
                        commentOffset++;
                    }
                } else {
                    commentOffset++;
                    if (total[i] == '\n') {
                        dest[lineCount] = Integer.parseInt(decodeUtf8(testbytes, lineBytes, commentOffset - 2));
                        lineBytes += commentOffset;
                        commentOffset = 0;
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
        int[] returnval = new int[count];
        byte[] a = null;
        int memloc = index * 4;
        int end = memloc + (count * 4);
        int returnloc = 0;
        InputStream x = GameCanvas.openResource(getClass(), path);
        try {
            a = new byte[x.available()];
            x.read(a);
            x.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (memloc < end) {
            returnval[returnloc] = (a[memloc++] & 0xff) << 24;
            returnval[returnloc] |= (a[memloc++] & 0xff) << 16;
            returnval[returnloc] |= (a[memloc++] & 0xff) << 8;
            returnval[returnloc] |= (a[memloc++]) & 0xff;
            // large negative values are stored as offsets from screen-dependent bases
            if (returnval[returnloc] < -50000) {
                int retSwitch = returnval[returnloc] - -60000;
                retSwitch = retSwitch + GameCanvas.screenWidth;
                returnval[returnloc] = retSwitch;
            } else if (returnval[returnloc] < -30000) {
                returnval[returnloc] = returnval[returnloc] - -40000 + GameCanvas.screenHeight;
            } else if (returnval[returnloc] < -10000) {
                returnval[returnloc] = returnval[returnloc] - -20000 + GameCanvas.baseY3;
            }
            returnloc++;
        }
        return returnval;
    }

    /**
     * Returns null if available() throws.
     */
    byte[] readBytes(String path) {
        byte[] returnval = null;
        InputStream x = GameCanvas.openResource(getClass(), path);
        try {
            returnval = new byte[x.available()];
            x.read(returnval);
            x.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnval;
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
                        currentChar = (char) ((char) (((bytes[i] & 0xF) << 12) + ((bytes[i + 1] & 0x3F) << 6)) + (char) (bytes[i + 2] & 0x3F));
                        i += 3;
                    } else {
                        currentChar = (char) (((bytes[i] & 0x3F) << 6) + (char) (bytes[i + 1] & 0x3F));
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
