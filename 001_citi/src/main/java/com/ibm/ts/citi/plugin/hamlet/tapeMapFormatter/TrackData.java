package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import java.util.Arrays;

/**
 * Per-region C1 counters and speeds of one track as filled by TapeMapFormatter.getTrackData.
 * Counters of regions without data stay -1.
 */
public class TrackData {
	public int track = -1;
	public int head = -1;
	public int wrap = -1;
	public int[] c1_corr, c1_uncorr, speed_read, speed_write;

	public TrackData(int regions) {
		c1_corr = new int[regions];
		c1_uncorr = new int[regions];
		speed_read = new int[regions];
		speed_write = new int[regions];
		// Counters start at -1 for "no data", while the speeds start at 0.
		clear();
	}

	public void clear() {
		track = -1;
		head = -1;
		wrap = -1;
		Arrays.fill(c1_corr, -1);
		Arrays.fill(c1_uncorr, -1);
		// Speeds reset to 0, so for speeds 0 cannot be told apart from a missing region.
		Arrays.fill(speed_read, 0);
		Arrays.fill(speed_write, 0);
	}
}
