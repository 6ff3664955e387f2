/*
 * Provides static helpers for the crypto package: turning six-digit date bytes into day counts,
 * big-endian int encoding, UTF-8 decoding, character checks and byte-array comparison, plus file
 * reads and writes. Each file method opens one stream, does a single read or write, and releases
 * the stream through closeQuietly in a finally block. I/O failures are printed rather than thrown,
 * so callers get a zero-filled array or a skipped write instead of an exception.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    // Day count for a six-digit date; the month digit keeps its character offset for the table lookup.
    public static int parseDate(byte[] bytes) {
        int year = (bytes[0] - 48) * 10 + (bytes[1] - 48);
        // For month "03" this gives 0 * 10 + '3' (51), so month - 49 is the zero-based table index
        // 2 and month - 48 is the month number 3.
        int month = (bytes[2] - 48) * 10 + bytes[3];
        int day = (bytes[4] - 48) * 10 + (bytes[5] - 48);
        // The count adds 365 per year, the days before the month, the day, one leap day per
        // earlier year divisible by four, and one more after February in a leap year; "240315"
        // gives 8760 + 59 + 15 + 6 + 1 = 8841.
        return ((365 * year) + (new int[] {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334})[month - 49] + day + ((year + 3) / 4) + (year % 4 == 0 && month - 48 > 2 ? 1 : 0));
    }

    /**
     * The result is positive when the second date is later; both arrays must hold at least six
     * ASCII digits.
     */
    public static int dayDifference(byte[] bytes, byte[] otherBytes) {
        return parseDate(otherBytes) - parseDate(bytes);
    }

    public static byte[] intToBytes(int value) {
        // Most significant byte first, so 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] encodeString(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] emptyBytes(int size) {
        return new byte[0];
    }

    public static char digitChar(int value, int base) {
        // Digits below ten map to '0'..'9' and higher ones to lowercase letters (10 + 87 = 'a'),
        // so digitChar(11, 16) is 'b'; an out-of-range value or base gives char 0.
        return (value >= base || value < 0 || base < 2 || base > 36) ? (char) 0 : (char) (value < 10 ? value + 48 : value + 87);
    }

    public static char[] decodeUtf8(byte[] bytes, int length) {
        // Each input byte yields at most one char, so length * 2 + 2 leaves room for the chars and
        // both terminators.
        char[] output = new char[(length * 2) + 2];
        int index = 0;
        int i = 0;

        while (index < length) {
            byte currentByte = bytes[index];

            if ((currentByte & 0x80) == 0) {
                output[i++] = (char) currentByte;
            } else if ((currentByte & 0xE0) == 0xC0) {
                // Two-byte form: five bits from the lead byte and six from the next, and the
                // pre-increment consumes that continuation byte.
                output[i++] = (char) (((currentByte & 0x1F) << 6)
                        + (bytes[++index] & 0x3F));
            } else if ((currentByte & 0xF0) == 0xE0) {
                // Three-byte form: four lead bits plus two six-bit groups; the two continuation
                // bytes are skipped below.
                output[i++] = (char) (((currentByte & 0xF) << 12)
                        + ((bytes[index + 1] & 0x3F) << 6)
                        + (bytes[index + 2] & 0x3F));
                index += 2;
            } else {
                // Four-byte leads and stray continuation bytes each become '?' without skipping,
                // so a four-byte sequence yields four '?'.
                output[i++] = '?';
            }
            index++;
        }
        // Only this terminator is counted in i, so decoding "A" returns {'A', '\0'}.
        output[i++] = '\0';
        output[i] = '\0';

        char[] result = new char[i];
        System.arraycopy(output, 0, result, 0, i);
        return result;
    }

    public static boolean isControlChar(char ch) {
        // True for the C0 controls 0 to 31 and for DEL plus the C1 range 127 to 159.
        return ch <= 159 && (ch <= 31 || ch >= 127);
    }


    public static byte[] readFile(String path) {
        File file = new File(path);
        // The buffer is sized from File.length() before opening, so a missing file yields an empty
        // array after the printed exception.
        byte[] data = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            fis.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // closeQuietly accepts null, which covers a constructor that threw before fis was
            // assigned.
            closeQuietly(fis);
        }
        return data;
    }

    public static void appendBytes(String path, byte[] data) {
        FileOutputStream fos = null;
        try {
            // Append mode creates the file if needed and keeps existing content.
            fos = new FileOutputStream(path, true);
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    public static void appendBytes(String path, byte[] data, int offset, int length) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, true);
            // Only data[offset, offset + length) is written.
            fos.write(data, offset, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    public static void writeBytes(String path, byte[] data, boolean append) {
        FileOutputStream fos = null;
        try {
            // With append false, existing content is truncated before writing.
            fos = new FileOutputStream(path, append);
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    public static void closeQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean bytesEqual(byte[] bytes, byte[] otherBytes) {
        // A null argument throws NullPointerException here instead of returning false.
        if (bytes.length != otherBytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != otherBytes[i]) {
                return false;
            }
        }
        return true;
    }
}
