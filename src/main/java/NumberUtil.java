/*
 * Integer math, random ranges and big-endian conversions between numbers, fixed-length strings and
 * byte arrays. The to-bytes and from-bytes methods are meant to be used in pairs.
 */
import java.util.Random;

public class NumberUtil
{
    static Random random = new Random();

    // Integer square root by Newton iteration, at most ten steps
    static int sqrt(int value)
    {
        // Starts at 1 and stops when the estimate repeats, when it rises after the first step, or
        // after ten steps. Example: 10 goes 1, 5, 3, 3 and returns 3. Zero returns -1, and a large
        // input can stop after ten steps at a value above its root.
        if (value == 0)
        {
            return -1;
        }
        else
        {
            int iterations = 0;
            int estimate = 1;

            while (true)
            {
                ++iterations;
                int next = (estimate + value / estimate) / 2;

                if (next == estimate || next > estimate && iterations > 1 || iterations > 10)
                {
                    return estimate;
                }

                estimate = next;
            }
        }
    }

    /**
     * Starts from base, so exponents 0 and 1 both give base: power(10, 0) is 10 and power(10, 3)
     * is 1000.
     */
    static int power(int base, int exponent)
    {
        int result = base;

        for (int i = 1; i < exponent; ++i)
        {
            result *= base;
        }

        return result;
    }

    static int safeDivide(int dividend, int divisor)
    {
        int result;

        if (dividend == 0 || divisor == 0)
        {
            result = 0;
        }
        else
        {
            result = dividend / divisor;
        }

        return result;
    }

    static int randomInt(int min, int max)
    {
        // The remainder lies strictly between minus the range and the range, so its absolute value
        // plus min falls within min..max inclusive. For 3..5 the range is 3.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }

    static byte[] intToBytes(int value)
    {
        byte[] bytes = new byte[4];

        for (int i = 0; i < bytes.length; ++i)
        {
            // Index 0 holds the most significant byte, so 258 gives {0, 0, 1, 2}.
            bytes[i] = (byte)(value >> (3 - i) * 8 & 255);
        }

        return bytes;
    }

    static byte[] longToBytes(long value)
    {
        byte[] bytes = new byte[8];

        for (int i = 0; i < bytes.length; ++i)
        {
            bytes[i] = (byte)(value >> (7 - i) * 8 & 255L);
        }

        return bytes;
    }

    static byte[] stringToBytes(String text, int length)
    {
        byte[] bytes = new byte[length];

        // The result is zero-padded to length. The default-encoded text must fit, or arraycopy
        // throws.
        if (text != null && text.length() > 0)
        {
            byte[] textBytes = text.getBytes();
            System.arraycopy(textBytes, 0, bytes, 0, textBytes.length);
        }

        return bytes;
    }

    static int bytesToInt(byte[] data, int offset, int length)
    {
        int result = 0;

        for (int i = offset; i < offset + length; ++i)
        {
            // Reads length bytes big-endian, so {1, 2} gives 258.
            result |= (data[i] & 255) << (offset + length - 1 - i) * 8;
        }

        return result;
    }

    static long bytesToLong(byte[] data, int offset, int length)
    {
        long result = 0L;

        for (int i = offset; i < offset + length; ++i)
        {
            result |= (long)(data[i] & 255) << (offset + length - 1 - i) * 8;
        }

        return result;
    }

    public static String bytesToString(byte[] data, int offset, int length)
    {
        String text = new String(data, offset, length);

        if (text != null)
        {
            // trim also strips the zero padding written by stringToBytes.
            text = text.trim();
        }

        return text;
    }
}
