package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import java.util.Arrays;

/**
 * Per-region values of one wrap as filled by TapeMapFormatter.getWrapData. wrap is the logical
 * wrap, physicalWrap the row of the map.
 */
public class WrapData {
	public int wrap = -1;
	public int physicalWrap = -1;
	public int[] speed_read, speed_write;
	public long[] erpDetail;
	public float[] pesSigma, pesMax, tensionMean, tensionMax, tensionMin;

	/**
	 * The new arrays are zero and the wrap numbers start at -1, the same state clear() leaves.
	 */
	public WrapData(int regions) {
		speed_read = new int[regions];
		speed_write = new int[regions];
		erpDetail = new long[regions];
		pesSigma = new float[regions];
		pesMax = new float[regions];
		tensionMean = new float[regions];
		tensionMax = new float[regions];
		tensionMin = new float[regions];
	}

	public void clear() {
		// Every per-region value goes to 0, so a region without data reads as a real zero.
		wrap = -1;
		physicalWrap = -1;
		Arrays.fill(speed_read, 0);
		Arrays.fill(speed_write, 0);
		Arrays.fill(erpDetail, 0);
		Arrays.fill(pesSigma, 0);
		Arrays.fill(pesMax, 0);
		Arrays.fill(tensionMean, 0);
		Arrays.fill(tensionMax, 0);
		Arrays.fill(tensionMin, 0);
	}
}
