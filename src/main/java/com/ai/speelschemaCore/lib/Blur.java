package com.ai.speelschemaCore.lib;

import android.graphics.Bitmap;

/**
 * Has no fields, so one instance can serve any number of calls.
 */
public class Blur {
	
	public Blur() {
		
	}
	
	/**
	 * Returns a copy of the bitmap, of its size and config, in which each pixel is the average of
	 * the pixels within radius of it (a square, cut off at the edges). The given bitmap stays as it
	 * is.
	 */
	public Bitmap blur(Bitmap originalBitmap, int radius) {
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		int[] pixels = new int[width * height];
		originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// Averaging along the rows, then along the columns, averages over the square.
		pixels = average(pixels, width, height, 1, width, radius);
		pixels = average(pixels, height, width, width, 1, radius);

		Bitmap blurred = Bitmap.createBitmap(width, height, originalBitmap.getConfig());
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Averages each channel of each pixel over the pixels within radius on its line: lines of
	 * length pixels, step apart within a line and lineStep apart from line to line.
	 */
	private int[] average(int[] in, int length, int lines, int step, int lineStep, int radius) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int from = Math.max(0, i - radius);
				int to = Math.min(length - 1, i + radius);
				int count = to - from + 1;
				int pixel = 0;
				for (int shift = 0; shift < 32; shift += 8) {
					int sum = 0;
					for (int j = from; j <= to; j++) {
						sum += (in[start + j * step] >>> shift) & 0xff;
					}
					pixel |= ((sum + count / 2) / count) << shift;
				}
				out[start + i * step] = pixel;
			}
		}
		return out;
	}
}
