/*
 * Produces a blurred, half-size, rotated copy of a bitmap with a stack blur. A horizontal pass
 * over each row fills separate red, green and blue arrays. A vertical pass over each column then
 * reads those arrays and writes the result back into the pixel array, keeping the original alpha.
 * Each pass slides a window of radius * 2 + 1 samples with triangular weights, updating running
 * sums per pixel instead of re-adding the whole window.
 */
package com.mivevik.videoediting.videocapturecore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageBlur {

	 /**
	  * The short form fixes the radius at 10.
	  */
	 public static Bitmap blur(Context context, Bitmap image, int angle) {
	        int BLUR_RADIUS = 10;

	        return blur(context, image, BLUR_RADIUS, angle);
	 }

	 // Scales the image to half size, rotates it and applies a stack blur with the given radius
	 @SuppressLint("NewApi")
	public static Bitmap blur(Context context, Bitmap image, int radius, int angle) {
	        float BITMAP_SCALE = 0.5f;

	        Matrix  matrix  =  new Matrix();

		  	matrix.postScale(BITMAP_SCALE, BITMAP_SCALE);
	        matrix.postRotate(angle);
	        // Scaling and rotation happen before blurring, so the width and height below belong to
	        // the halved, rotated bitmap; for example, a 640x480 image rotated by 90 becomes
	        // 240x320.
	        Bitmap bitmap = Bitmap.createBitmap(image,0,0,image.getWidth(),image.getHeight(),matrix,false);

			// A radius below 1 returns null rather than an image, after the scaled copy has
			// already been built.
			if (radius < 1) {
				return (null);
			}

	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();

	        int[] pix = new int[width * height];
	        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

			int pixelCount, maxX, maxY, pixelIndex, rowStart, windowSize, sum;
			int p1, p2;
			maxX = width - 1;
			maxY = height - 1;
			pixelCount = (width*height);
			windowSize = radius + radius + 1;
			int r[] = new int[pixelCount];
			int g[] = new int[pixelCount];
			int b[] = new int[pixelCount];
			// Holds the clamped index of the sample that enters the window, filled on the first
			// row (per column) and then on the first column (per row), and reused for all later
			// rows or columns.
			int vmin[] = new int[Math.max(width, height)];
			// Total weight of the triangular kernel, (radius + 1) squared. For radius 10, windowSize
			// is 21 and sum is 121.
			sum = (((windowSize + 1) >> 1)*((windowSize + 1) >> 1));
			// Lookup table that replaces division, with divsum[i] = i / sum. Weighted sums of
			// 8-bit channels reach at most 255 * sum, so sum << 8 entries cover them; for radius
			// 10 that is 30976 entries.
			int divsum[] = new int[(sum << 8)];
			for (int i = 0; i < (sum << 8); i++) {
				divsum[i] = (i / sum);
			}
			// Circular buffer of the windowSize samples currently in the window, holding red, green
			// and blue.
			int stack[][] = new int[windowSize][3];
			int stackpointer;
			int stackstart;
			int[] sir;
			int rbs;
			// Weight of the centre sample; a sample at distance d has weight r1 - d, so for radius
			// 10 the weights run 1 up to 11 and back to 1.
			int r1 = radius + 1;
			// rsum is the weighted window total; insum holds the samples right of centre (their
			// weights rise next step), outsum the centre and the samples left of it (their weights
			// fall).
			int rsum, gsum, bsum;
			int routsum, goutsum, boutsum;
			int rinsum, ginsum, binsum;
			pixelIndex = 0;
			rowStart = 0;
			// Horizontal pass
			for (int y = 0; y < height; y++) {
				rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;

				for (int i = -radius; i <= radius; i++) {
					// Positions before the row start clamp to its first pixel and positions past
					// the end clamp to its last, so each edge repeats its border pixel.
					p1 = pix[(pixelIndex + (Math.min(maxX, Math.max(i, 0))))];
					sir = stack[i + radius];
					sir[0] = (p1 & 0xff0000) >> 16;
					sir[1] = (p1 & 0x00ff00) >> 8;
					sir[2] = (p1 & 0x0000ff);
					rbs = r1 - Math.abs(i);
					rsum = rsum + (sir[0]*rbs);
					gsum = gsum + (sir[1]*rbs);
					bsum = bsum + (sir[2]*rbs);
					if (i > 0) {
						rinsum = rinsum + sir[0];
						ginsum = ginsum + sir[1];
						binsum = binsum + sir[2];
					} else {
						routsum = routsum + sir[0];
						goutsum = goutsum + sir[1];
						boutsum = boutsum + sir[2];
					}
				}
				stackpointer = radius;

				for (int x = 0; x < width; x++) {
					r[pixelIndex] = divsum[rsum];
					g[pixelIndex] = divsum[gsum];
					b[pixelIndex] = divsum[bsum];
					// Subtracting outsum lowers every left-side weight by one; the oldest sample
					// then leaves outsum, and its buffer slot takes the incoming sample.
					rsum = rsum - routsum;
					gsum = gsum - goutsum;
					bsum = bsum - boutsum;
					stackstart = (stackpointer - radius + windowSize) % windowSize;
					sir = stack[stackstart];
					routsum = routsum - sir[0];
					goutsum = goutsum - sir[1];
					boutsum = boutsum - sir[2];
					if (y == 0) {
						// The incoming sample is radius + 1 columns to the right, clamped to the
						// last column.
						vmin[x] = Math.min(x + radius + 1, maxX);
					}
					p1 = pix[rowStart + vmin[x]];
					sir[0] = (p1 & 0xff0000) >> 16;
					sir[1] = (p1 & 0x00ff00) >> 8;
					sir[2] = (p1 & 0x0000ff);
					rinsum = rinsum + sir[0];
					ginsum = ginsum + sir[1];
					binsum = binsum + sir[2];
					// Adding insum raises every right-side weight by one; the sample that has just
					// become the centre then moves from insum to outsum.
					rsum = rsum + rinsum;
					gsum = gsum + ginsum;
					bsum = bsum + binsum;
					stackpointer = (stackpointer + 1) % windowSize;
					sir = stack[(stackpointer) % windowSize];
					routsum = routsum + sir[0];
					goutsum = goutsum + sir[1];
					boutsum = boutsum + sir[2];
					rinsum = rinsum - sir[0];
					ginsum = ginsum - sir[1];
					binsum = binsum - sir[2];
					pixelIndex++;
				}
				rowStart += width;
			}
			// Vertical pass
			for (int x = 0; x < width; x++) {
				rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
				// Starts radius rows above the top, and Math.max(0, yp) clamps those positions to
				// the first row.
				int yp = -radius*width;
				for (int i = -radius; i <= radius; i++) {
					pixelIndex = Math.max(0, yp) + x;

					sir = stack[i + radius];

					sir[0] = r[pixelIndex];
					sir[1] = g[pixelIndex];
					sir[2] = b[pixelIndex];

					rbs = r1 - Math.abs(i);

					rsum += r[pixelIndex]*rbs;
					gsum += g[pixelIndex]*rbs;
					bsum += b[pixelIndex]*rbs;

					if (i > 0) {
						rinsum += sir[0];
						ginsum += sir[1];
						binsum += sir[2];
					} else {
						routsum += sir[0];
						goutsum += sir[1];
						boutsum += sir[2];
					}

					if (i < maxY) {
						yp += width;
					}
				}
				int yi = x;
				stackpointer = radius;
				for (int y = 0; y < height; y++) {
					// Keeps the alpha of the scaled pixel and packs the blurred channels back into
					// ARGB.
					pix[yi] = (0xff000000 & pix[yi])|(divsum[rsum] << 16)|(divsum[gsum] << 8)|(divsum[bsum]);

					rsum = rsum - routsum;

					gsum = gsum - goutsum;

					bsum = bsum - boutsum;

					stackstart = (stackpointer - radius + windowSize) % windowSize;
					sir = stack[stackstart];
					routsum = routsum - sir[0];
					goutsum = goutsum - sir[1];
					boutsum = boutsum - sir[2];

					if (x == 0) {
						// Stored as a row offset: row y + radius + 1, clamped to the last row,
						// times width.
						vmin[y] = Math.min(y + r1, maxY)*width;
					}
					p2 = x + vmin[y];
					sir[0] = r[p2];
					sir[1] = g[p2];
					sir[2] = b[p2];

					rinsum = rinsum + sir[0];
					ginsum = ginsum + sir[1];
					binsum = binsum + sir[2];

					rsum = rsum + rinsum;
					gsum = gsum + ginsum;
					bsum = bsum + binsum;
					stackpointer = (stackpointer + 1) % windowSize;
					sir = stack[stackpointer];
					routsum = routsum + sir[0];
					goutsum = goutsum + sir[1];
					boutsum = boutsum + sir[2];
					rinsum = rinsum - sir[0];
					ginsum = ginsum - sir[1];
					binsum = binsum - sir[2];
					yi += width;
				}
			}
			bitmap.setPixels(pix, 0, width, 0, 0, width, height);

	        return bitmap;
	 }
}
