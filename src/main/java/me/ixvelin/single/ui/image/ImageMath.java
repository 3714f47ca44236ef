/*
 * Static integer helpers for clamping a value and for powers of two. The powers are found by
 * scanning 1<<0 up to 1<<30.
 */
package me.ixvelin.single.ui.image;

public class ImageMath {
	public static int clamp(int x, int min, int max) {
		return x > max ? max : x < min ? min : x;
	}

	// Returns floor(log2(x)).
	public static int floorLog2(float x) {
		int i = 0;
		for (; i < 31; ++i) {
			if ((1 << i) > x)
				break;
		}
		// For example, x=5 stops at i=3 (8>5) and returns 2; any x below 1 returns -1.
		return i - 1;
	}

	// Returns ceiling(log2(x)).
	public static int ceilLog2(float x) {
		int i = 0;
		for (; i < 31; ++i) {
			if ((1 << i) >= x)
				break;
		}
		return i;
	}

}
