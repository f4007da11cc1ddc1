package com.zenlavex.lib.wiwo.util;

import java.util.List;

/**
 * Integer and text to byte conversions for command frames, and index allocation.
 */
public class Tools {

	/** n bytes, big-endian. */
	public static byte[] itob(int v, int n) {
		byte[] r = new byte[n];
		for (int i = 0; i < n; i++) {
			r[n - 1 - i] = (byte) (v >> (8 * i));
		}
		return r;
	}

	/** n bytes, little-endian. */
	public static byte[] itoReverseb(int v, int n) {
		byte[] r = new byte[n];
		for (int i = 0; i < n; i++) {
			r[i] = (byte) (v >> (8 * i));
		}
		return r;
	}

	/** Exactly n bytes of s, cut or padded with 0; null gives n zero bytes. */
	public static byte[] StringToBytes(String s, int n) {
		byte[] r = new byte[n];
		if (s != null) {
			byte[] b = s.getBytes();
			System.arraycopy(b, 0, r, 0, Math.min(b.length, n));
		}
		return r;
	}

	/** Text of the whole array, up to the zero padding that StringToBytes adds. */
	public static String bytesToString(byte[] b) {
		int len = 0;
		while (len < b.length && b[len] != 0) {
			len++;
		}
		return StringUtil.bytesToString(b, len, 0);
	}

	/** Base index for a batch of infrared codes: the current time in seconds. */
	public static int getIndex() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** A random id above 0. */
	public static int obtainRfid() {
		return ControlTools.getRandomId();
	}

	/** The lowest number from 1 up that is not in used. */
	public static int getAvailableIndex(List<Integer> used) {
		int i = 1;
		while (used != null && used.contains(i)) {
			i++;
		}
		return i;
	}

	/** The lowest free RF key from 1 to 255 (it is sent as one byte), or -1 when none is free. */
	public static int getAvailableIndexForRf(List<Integer> used, boolean flag) {
		for (int i = 1; i <= 255; i++) {
			if (used == null || !used.contains(i)) {
				return i;
			}
		}
		return -1;
	}
}
