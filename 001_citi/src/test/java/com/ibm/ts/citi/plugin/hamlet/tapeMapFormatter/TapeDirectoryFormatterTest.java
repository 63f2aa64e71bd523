/*
 * Builds raw tape-directory bytes with a chosen half-wrap count and per-wrap data-set and
 * write-pass counts. It passes them with a Model value to TapeDirectoryFormatter.initialize and
 * checks what the formatter derives from them. The first test covers wrap count, totals and
 * statistics for an LTO-5 model. The second checks that a 3592 model string selects the 3592
 * density.
 */
package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import com.ibm.ts.citi.model.DataBean;

class TapeDirectoryFormatterTest {

	/** Directory bytes: half-wrap count at 22, (data sets, write passes) per wrap from 28. */
	static TapeDirectoryFormatter decode(String model, int halfWraps, int[] dataSets, int[] writePasses) {
		// ByteBuffer is big-endian by default, so every field is written big-endian. The buffer
		// fits the given wraps exactly, so empty arrays leave only the 28-byte header.
		ByteBuffer raw = ByteBuffer.allocate(28 + 8 * dataSets.length).putShort(22, (short) halfWraps);
		for (int i = 0; i < dataSets.length; i++) {
			// Wrap i takes 8 bytes: wrap 2 has its data sets at 44 and its write passes at 48.
			raw.putInt(28 + 8 * i, dataSets[i]).putInt(32 + 8 * i, writePasses[i]);
		}
		DataBean content = new DataBean();
		content.addValue("Model", model);
		TapeDirectoryFormatter tdf = new TapeDirectoryFormatter();
		tdf.initialize(raw.array(), content);
		return tdf;
	}

	@Test
	void wrapsComeFromTheDensityAndStatisticsFromTheWrittenWraps() {
		// LTO-5: 40 half wraps = 80 wraps; 60 written with 410 / 390 data sets, entries past the data stay 0
		int[] dataSets = new int[60], writePasses = new int[60];
		for (int i = 0; i < 60; i++) {
			dataSets[i] = i % 2 == 0 ? 410 : 390;
			writePasses[i] = i < 30 ? 1 : 2;
		}
		TapeDirectoryFormatter tdf = decode("ULT3580-TD5", 40, dataSets, writePasses);
		assertEquals(TapeMapFormatter.TM_DENSITY_GEN5, tdf.getGeneration());
		assertEquals(80, tdf.getWrapCount());
		assertEquals(0, tdf.getWrapData()[60]);
		// 30 wraps of 410 and 30 of 390 give 24000 data sets and an average of 400. Every wrap is
		// 10 away from that average, so the standard deviation is 10.
		assertEquals(24000, tdf.getTotalDataSetCount());
		assertEquals(400, tdf.getAverage());
		assertEquals(10.0, tdf.getStandardDeviation(), 1e-9);
		assertEquals(410, tdf.getThreshold());
		assertEquals(431, tdf.getMaxDataSetsPerWrap());
		assertEquals(2, tdf.getMaxWritePass());
	}

	@Test
	void modelPicksThe3592Density() {
		TapeDirectoryFormatter tdf = decode("03592E07", 40, new int[0], new int[0]);
		assertEquals(TapeMapFormatter.TM_DENSITY_3592_GEN4, tdf.getGeneration());
		assertEquals(20, tdf.getWrapCountEachDataBand());
	}
}
