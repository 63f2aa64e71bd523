package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import com.ibm.ts.citi.model.DataBean;

/**
 * Decodes the cartridge memory tape directory. Layout: a 20-byte header, then the directory
 * header whose half-wrap count sits at offset 22 as in the tape map header, then one 8-byte entry
 * per wrap from offset 28 (data sets, write passes; 4 bytes each, big-endian). The
 * extended directory continues the entries at offset 1564.
 */
public class TapeDirectoryFormatter {
	static final int OFFSET_FIRST_ENTRY = 28;
	static final int SIZE_ENTRY = 8;

	private int generation;
	private long[] wrapData = new long[0];
	private long[] writePassData = new long[0];
	private int threshold;
	private int average;
	private int totalDataSetCount;
	private double standardDeviation;
	private long maxWritePass;

	/**
	 * The density follows from the half-wrap count and the model, the wrap count from the density.
	 * Entries past the end of the data stay 0. Average and standard deviation cover the wraps that
	 * hold data sets; the threshold is the highest count of data sets of one wrap.
	 */
	public boolean initialize(byte[] rawData, DataBean content) {
		generation = TapeMapFormatter.determineMapDensity(rawData, 0, content.getStringValue(TapeMapFormatter.MODEL, 0));
		int wraps = TapeMapFormatter.getWrapCount(generation);
		wrapData = new long[wraps];
		writePassData = new long[wraps];
		int usedWraps = 0;
		// Stops at the first entry that does not fit fully in rawData. With 100 bytes, 28 + (i +
		// 1) * 8 <= 100 holds up to i = 8, so 9 entries are read and the rest stay 0.
		for (int i = 0; i < wraps && OFFSET_FIRST_ENTRY + (i + 1) * SIZE_ENTRY <= rawData.length; i++) {
			wrapData[i] = TapeMapFormatter.GETFOURBYTES(rawData, OFFSET_FIRST_ENTRY + i * SIZE_ENTRY);
			writePassData[i] = TapeMapFormatter.GETFOURBYTES(rawData, OFFSET_FIRST_ENTRY + i * SIZE_ENTRY + 4);
			totalDataSetCount += wrapData[i];
			// The threshold is the largest data set count of any single wrap.
			threshold = (int) Math.max(threshold, wrapData[i]);
			maxWritePass = Math.max(maxWritePass, writePassData[i]);
			if (wrapData[i] > 0)
				usedWraps++;
		}
		double mean = usedWraps > 0 ? (double) totalDataSetCount / usedWraps : 0;
		double sum = 0;
		for (long dataSets : wrapData) {
			if (dataSets > 0)
				sum += (dataSets - mean) * (dataSets - mean);
		}
		average = (int) Math.round(mean);
		// Divides by the number of used wraps, not that number minus one.
		standardDeviation = usedWraps > 0 ? Math.sqrt(sum / usedWraps) : 0;
		// True whenever the model gives a wrap count, even if rawData held none of the entries.
		return wraps > 0;
	}

	/** a TapeMapFormatter density code */
	public int getGeneration() { return generation; }
	public int getWrapCount() { return wrapData.length; }
	/** the axis reaches 5 percent past the threshold, the end of the panel's threshold window */
	public int getMaxDataSetsPerWrap() { return threshold + (threshold + 19) / 20; }
	public int getThreshold() { return threshold; }
	public int getAverage() { return average; }
	public int getTotalDataSetCount() { return totalDataSetCount; }
	public double getStandardDeviation() { return standardDeviation; }
	public long getMaxWritePass() { return maxWritePass; }
	/** data sets per wrap */
	public long[] getWrapData() { return wrapData; }
	/** write passes per wrap */
	public long[] getWritePassData() { return writePassData; }

	/** The rows of the panel are the directory's wraps in their order (legend with full wrap numbers). */
	public int xlateWrap(int row) {
		// Identity mapping: row n is directory entry n.
		return row;
	}

	public int getWrapCountEachDataBand() {
		return TapeMapFormatter.getWrapCountEachDataBand(generation);
	}
}
