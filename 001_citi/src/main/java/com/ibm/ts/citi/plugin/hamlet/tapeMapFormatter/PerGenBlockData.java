package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import java.util.Arrays;

/**
 * SNR and amplitude per head (FWD heads, then BWD heads) of one per-generation block of the CHN
 * scoreboard, as filled by MrHeadResistanceFormatter. Entries not written stay NOT_SET.
 */
public class PerGenBlockData {
	/**
	 * Marks a slot that was never written; a real value of Integer.MIN_VALUE would end the head
	 * count there.
	 */
	static final int NOT_SET = Integer.MIN_VALUE;
	static final int MAX_HEADS = 128;

	public String generation = null;
	public int[] amplitude = new int[MAX_HEADS];
	public int[] snr = new int[MAX_HEADS];

	public PerGenBlockData() {
		Arrays.fill(amplitude, NOT_SET);
		Arrays.fill(snr, NOT_SET);
	}

	/** a block needs its generation and at least one SNR value */
	public boolean isValid() {
		return generation != null && getHeadCount() > 0;
	}

	/** number of SNR values written */
	public int getHeadCount() {
		int count = 0;
		// Counting stops at the first unwritten SNR slot, so values after a gap are not counted.
		while (count < snr.length && snr[count] != NOT_SET)
			count++;
		return count;
	}

	public int[] getSNRData() {
		// A copy cut to the SNR count: SNR written for 32 heads gives 32 values, and amplitude is
		// cut to the same length.
		return Arrays.copyOf(snr, getHeadCount());
	}

	public int[] getAmplitudeData() {
		return Arrays.copyOf(amplitude, getHeadCount());
	}
}
