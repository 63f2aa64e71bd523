package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.plugin.hamlet.blobIO.DiagnosticDumps;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

/** The MR head events of DiagnosticDumps.mrHead: 17 FWD/BWD channel pairs merged onto 18 head positions. */
class MrHeadResistanceFormatterTest {
	/**
	 * Static so the static formatter() can use it; every call writes mr.dmp again into the same
	 * directory.
	 */
	@TempDir
	static Path dir;

	static MrHeadResistanceFormatter formatter() throws Exception {
		return new MrHeadResistanceFormatter(
				TestDumps.open(dir, "mr.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null, DiagnosticDumps.mrHead())));
	}

	@Test
	void mergedHeadDifferencesTakeTheLargerOfFwdAndPreviousBwd() throws Exception {
		MrHeadResistanceFormatter f = formatter();
		assertEquals(21, f.getHeadCount());
		// Position 2 pairs FWD channel 3 with BWD channel 2, so each position sets FWD n+1 against
		// BWD n.
		assertEquals("FWD 3/BWD 2", f.xlateHead(2));
		// cal. block - replica: FWD +c, BWD -5 (a tie keeps BWD), then last BWD and the servos
		assertArrayEquals(new int[] { 0, -5, -5, -5, -5, -5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -5, 2, 0, 0 },
				f.getVpdMrResistanceDiff2VpdCalBlockValues());
		// VPD - replica: FWD -c, BWD +3
		assertArrayEquals(new int[] { 0, 3, 3, 3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14, -15, -16, 3, 0, 0, 3 },
				f.getVpdMrResistanceDiff2VpdReplicaCalBlockValues());
		// Positions 0..16 of the first array: five times -5 give -25 and 6..16 sum to 121, over 17
		// values.
		assertEquals((-25 + 121) / 17f, f.getVpdMrResistanceDiffAverageValue(0, 17), 1e-5);
	}

	@Test
	void scalesRoundTheValuesOutwardsToWholeSteps() throws Exception {
		MrHeadResistanceFormatter f = formatter();
		// VPD values 500..719, differences -16..16
		assertEquals(450, f.getMinValue());
		assertEquals(750, f.getMaxValue());
		assertEquals(-20, f.getMinDiffValue());
		assertEquals(20, f.getMaxDiffValue());
		// scoreboard: initial = most recent - delta, 498..732; deltas -16..10; SNR up to 36, amplitude up to 136
		assertArrayEquals(new int[] { 590, 700, 702, 704 }, java.util.Arrays.copyOf(f.getChnScoreboardInitialValues(), 4));
		assertEquals(450, f.getChnScoreboardMinValue());
		assertEquals(750, f.getChnScoreboardMaxValue());
		// The scoreboard difference scale is ±50 although its deltas only reach -16..10.
		assertEquals(-50, f.getChnScoreboardMinDiffValue());
		assertEquals(50, f.getChnScoreboardMaxDiffValue());
		assertEquals(50, f.getChnScoreboardMaxSNR());
		assertEquals(200, f.getChnScoreboardMaxAmplitude());
		PerGenBlockData[] blocks = f.getChnScoreboardPerGenBlockData();
		assertEquals(1, blocks.length);
		assertEquals("L9", blocks[0].generation);
		// 34 counts the 17 FWD/BWD pairs one channel at a time.
		assertEquals(34, blocks[0].getHeadCount());
		assertEquals(15, blocks[0].getSNRData()[17]);
	}
}
