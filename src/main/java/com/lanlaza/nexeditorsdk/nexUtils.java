package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.util.NoiseGenerator;

/**
 * Noise supports
 */
public final class nexUtils {
	/**
	 * Noise supports
	 * @return noise value
	 */
	public static double noise(final double x, final double y, final double z) {
		// Passes the coordinates through unchanged; no scaling or clamping is applied here.
		return NoiseGenerator.generate(x, y, z);
	}
}
