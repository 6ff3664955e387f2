/*
 * Static helpers with no shared state: file reads and writes that report failures as KSException
 * or IOException, SEED CBC encryption through KSSeed with or without block padding, hex and PEM
 * conversion handed to KSHex and KSPem, a day count built from a two-digit-year date, and byte,
 * int and character conversions.
 */
package com.dalleria.kscvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class KSUtil {
	private static final String ver = "Ver 1.1.0";

	public KSUtil() {
	}
	
	public static void saveFile(File file, byte[] data) throws KSException {
		try {
			FileOutputStream fout = new FileOutputStream(file, false);			
			fout.write(data);
			fout.close();
		} catch (IOException e) {
			throw new KSException("IOException : " + e.getMessage());				
		}
	}
	
	public static void saveFile(String fileName, byte[] data) throws KSException {
		saveFile(new File(fileName), data);
	}

	/**
	 * Appends when append is true and overwrites otherwise; IOException goes to the caller instead
	 * of being wrapped.
	 */
	public static void saveFileAppend(String fileName, byte[] data, boolean append) throws IOException {
		FileOutputStream fout = new FileOutputStream(fileName, append);
		fout.write(data);
		fout.close();
	}

	/**
	 * Always appends the slice data[start, start+length) to the end of the file.
	 */
	public static void saveFile(String fileName, byte[] data, int start, int length) throws IOException {
		FileOutputStream fout = new FileOutputStream(fileName, true);
		fout.write(data, start, length);
		fout.close();
	}

	public static byte[] readFile(File f) throws KSException {
		byte[] data = new byte[(int)f.length()];
	    try {
		    FileInputStream fin = new FileInputStream(f);
		    fin.read(data);
		    fin.close();
	    } catch (IOException e) {
			throw new KSException("IOException occured : " + e.getMessage());			
	    }
	    return data;
	}

	public static byte[] readFile(String fileName) throws KSException {
		return readFile(new File(fileName));
	}
	
	/**
	 * Reads six ASCII digits YYMMDD and returns days since year 00 of its own count, so only
	 * differences between results are meaningful.
	 */
	public static int getTimeNum(byte[] t) {		
		int[] num = new int[12];
		num[1] = 31;
		num[2] = 59;
		num[3] = 90;
		num[4] = 120;
		num[5] = 151;
		num[6] = 181;
		num[7] = 212;
		num[8] = 243;
		num[9] = 273;
		num[10] = 304;
		num[11] = 334;
		int year = ((t[0] - 48) * 10) + (t[1] - 48);				
		// month keeps the ASCII offset of its second digit; the table index and the check below subtract it
		int month = ((t[2] - 48) * 10) + t[3];				
		int date = ((t[4] - 48) * 10) + (t[5] - 48);			
			
        // Example "240305": year 24, month 51 so num[2]=59, date 5, giving 8760+59+5=8824; iYotime
        // is 6, plus 1 since March is past February, so 8831.
        int tTime = (year * 365) + num[month - 49] + (date);        		
		// One extra day per leap year before this one, counted from year 00; in a leap year the
		// current year's Feb 29 is added once month is past February.
		int iYotime = year/4;            
        if(month - 48 > 2 || year % 4 != 0)
			iYotime ++;  			
        tTime += iYotime;
		return tTime;
	}
			
	public static byte[] encryptSeed(byte[] m, byte[] k, byte[] iv) {
		int l = m.length;
		// pL is always 1 to 16, so a 16-byte message gains a full extra block of sixteen 0x10
		// bytes and the last byte always tells how many to strip.
		int pL = 16 - (l % 16);
				
		byte[] t = new byte[l + pL];
		System.arraycopy(m, 0, t, 0, l);

		for (int i = 0; i < pL; i++) t[l + i] = (byte) pL;
		try {
			return new KSSeed().CBCEncrypt(t, k, iv);
		} catch (KSException e) {
			// A cipher failure yields null rather than an exception, so callers must check for
			// null.
			return null;
		}
	}

	public static byte[] decryptSeed(byte[] m, byte[] k, byte[] iv) {
		byte[] r = null;
		try {
			byte[] d = new KSSeed().CBCDecrypt(m, k, iv);
			// Treats the last decrypted byte as the pad length written by encryptSeed and drops
			// that many bytes; any failure leaves r null.
			byte b = d[d.length - 1];
			r = new byte[d.length - b];
			System.arraycopy(d, 0, r, 0, d.length - b);
		} catch (Exception e) {
		}
		return r;
	}

	public static byte[] encryptSeedNoPadding(byte[] m, byte[] k, byte[] iv) {
		// Without padding the input must already be a whole number of 16-byte blocks, otherwise
		// null is returned.
		if (m.length % 16 != 0)
			return null;
		try {
			return new KSSeed().CBCEncrypt(m, k, iv);
		} catch (KSException e) {
			return null;
		}
	}

	public static byte[] decryptSeedNoPadding(byte[] m, byte[] k, byte[] iv) {
		try {
			return new KSSeed().CBCDecrypt(m, k, iv);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encodeHex(byte[] b, int offset, int len) {
		return KSHex.encode(java.util.Arrays.copyOfRange(b, offset, offset + len), 0, 0);
	}

	public static byte[] decodeHex(String s) {
		return KSHex.decode(s);
	}

	public static String encodePEM(String title, byte[] data) throws KSException {
		return KSPem.encode(title, data);
	}
	
	public static byte[] decodePEM(String pem) throws Exception {
		return KSPem.decode(pem);
	}

	public static int diffTime(byte[] time1, byte[] time2) {
		return getTimeNum(time2) - getTimeNum(time1);
	}

	/**
	 * Big-endian: 258 becomes 00 00 01 02.
	 */
	public static byte[] intToByte(int number) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (number >>> 24 & 255);
		bytes[1] = (byte) (number >>> 16 & 255);
		bytes[2] = (byte) (number >>> 8 & 255);
		bytes[3] = (byte) (number & 255);
		return bytes;
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences from the first size bytes; any other lead
	 * byte becomes '?' and consumes one byte.
	 */
	public static char[] utf8_2_uni(byte b[], int size) {
		// Each input byte yields at most one char, so twice size plus two leaves room for the
		// terminators.
		char out[] = new char[2*size + 2];
		char zero = '\0';
		int pos = 0;
		for (int i = 0; i < size;) {
			char c;
			int lead = b[i] & 0xff;
			if ((lead & 0x80) == 0) {
				out[pos] = (char) lead;
				pos++;
				i++;
				continue;
			}
			if ((lead & 0xe0) == 192) {
				char wide = (char) ((lead & 0x1f) << 6);
				wide += b[i + 1] & 0x3f;
				out[pos] = wide;
				pos++;
				i += 2;
				continue;
			}
			if ((lead & 0xf0) == 224) {
				c = (char) ((0xf & lead) << 12);
				c += (b[i + 1] & 0x3f) << 6;
				c += b[i + 2] & 0x3f;
				out[pos] = c;
				pos++;
				i += 3;
			} else {
				out[pos] = '?';
				pos++;
				i++;
				continue;
			}
		}
		// The returned array keeps exactly one trailing NUL: the second zero is written to out but
		// falls outside the copied pos chars.
		out[pos] = zero;
		pos++;
		out[pos] = zero;
		char r[] = new char[pos];
		System.arraycopy(out, 0, r, 0, pos);
		return r;
	}

	public static boolean bytesCmp(byte[] b1, byte[] b2) {
		int len = b1.length;
		if (len != b2.length)
			return false;

		for (int i = 0; i < len; i++) {
			if (b1[i] != b2[i])
				return false;
		}
		return true;
	}

	/**
	 * Checks every byte of b1 against b2 starting at offset; b2 may be longer, and its bytes past
	 * the compared range are ignored.
	 */
	public static boolean bytesCompare(byte[] b1, byte[] b2, int offset) {
		int len = b1.length;
		for (int i = 0; i < len; i++) {
			if (b1[i] != b2[offset + i])
				return false;
		}
		return true;
	}

	public static String getVersion() {
		return ver;
	}
	
	/**
	 * Gives '\0' for an out-of-range digit or radix and lowercase letters from 10 up, so 11 in
	 * radix 16 gives 'b'.
	 */
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < 2) || (radix > 36)) {
			return '\0';
		}
		if (digit < 10) {
			return (char) ('0' + digit);
		}
		return (char) ('a' + digit - 10);
	}

	/**
	 * True for 0x00 to 0x1F and 0x7F to 0x9F.
	 */
	public static boolean isISOControl(char c) {
		return (((c <= '\u009f') && (c >= '\0')) &&
			((c <= '\u001f') || (c >= '\u007f')));
	}
}
