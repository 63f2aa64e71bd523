package com.ibm.ts.citi.plugin.hamlet.blobIO;

import static town.dataserver.testutil.DumpBuilder.be;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.ibm.ts.citi.model.DataBean;

/**
 * Container entries of the tape directory, MR head and system test events (ShippedDescriptor),
 * and the readEvent call UiHandler makes.
 */
public class DiagnosticDumps {
	/**
	 * These are container ids. The descriptor elements use 0xD0000000 | id.
	 */
	public static final int CM_TAPE_DIRECTORY = 0xE10, CM_TAPE_DIRECTORY_EXTENDED = 0xE11, CM_EOD_INFORMATION = 0xE12,
			VPD_MR_RESISTANCE = 0xE20, CHN_SCOREBOARD = 0xE23, SYSTEM_TEST = 0xE30;
	/**
	 * This order is the CHN Scoreboard field order in ShippedDescriptor and the value order mrHead
	 * writes.
	 */
	public static final String[] CHN_SINGLE = { "Servo Left", "Servo Right", "Servo Center", "Delta Servo Left",
			"Delta Servo Right", "Delta Servo Center", "Per-Gen Block" };
	public static final String[] CHN_PER_CHANNEL = { "Channel FWD", "Channel BWD", "Delta FWD", "Delta BWD",
			"Open Writers FWD", "Open Writers BWD", "Open Readers FWD", "Open Readers BWD", "Shorted Readers FWD",
			"Shorted Readers BWD", "Open Readers SRV Left", "Open Readers SRV Center", "Open Readers SRV Right",
			"Shorted Readers SRV Left", "Shorted Readers SRV Center", "Shorted Readers SRV Right", "Amplitude FWD",
			"Amplitude BWD", "SNR Channel FWD", "SNR Channel BWD" };

	/**
	 * A tape directory entry (CM_TAPE_DIRECTORY or CM_TAPE_DIRECTORY_EXTENDED) with the half-wrap
	 * count and the data sets and write passes of the wraps from..to-1.
	 */
	public static byte[] directory(int id, int halfWraps, int[] dataSets, int[] writePasses, int from, int to) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Writes 12 bytes: page id 1, two flag bytes, the half-wrap count as big-endian 16 bits
		// (300 gives 0x01 0x2C), then four reserved bytes. Only the low 16 bits of halfWraps
		// survive.
		b.writeBytes(new byte[] { 0, 0, 0, 1, 0, 0, (byte) (halfWraps >> 8), (byte) halfWraps, 0, 0, 0, 0 });
		for (int i = from; i < to; i++) {
			b.writeBytes(be(dataSets[i]));
			b.writeBytes(be(writePasses[i]));
		}
		return TestDumps.entry(id, 1, b.toByteArray());
	}

	/**
	 * The four MR head events over 17 channel pairs (c = 0..16), servo values L, R, C.
	 * Replica: FWD 600+c, BWD 700+c, servos 500, 510, 520. Cal. block: FWD +c, BWD -5, servo L +2.
	 * VPD: FWD -c, BWD +3, servo C +3. CHN scoreboard: FWD 600+c, BWD 700+c, servos 500, 510, 520,
	 * deltas FWD 10, BWD -c, servos 2, -3, 0; per-gen block "L9" with amplitude FWD 100+c,
	 * BWD 120+c and SNR FWD 20+c, BWD 15+c; the BWD reader of pair 2 is open.
	 */
	public static byte[][] mrHead() {
		int n = 17;
		int[][] fwd = new int[3][n], bwd = new int[3][n];
		Object[][] chn = new Object[n][];
		for (int c = 0; c < n; c++) {
			// Row e is event VPD_MR_RESISTANCE + e: 0 is VPD, 1 is Cal. Block, 2 is Replica. For c
			// = 4, FWD is 604 in Replica, 608 in Cal. Block and 600 in VPD.
			fwd[2][c] = 600 + c;
			bwd[2][c] = 700 + c;
			fwd[1][c] = 600 + 2 * c;
			bwd[1][c] = 695 + c;
			fwd[0][c] = 600;
			bwd[0][c] = 703 + c;
			// Twenty values in CHN_PER_CHANNEL order. Position 7 is Open Readers BWD.
			chn[c] = new Object[] { 600 + c, 700 + c, 10, -c, "NO", "NO", "NO", c == 2 ? "YES" : "NO", "NO", "NO", "NO",
					"NO", "NO", "NO", "NO", "NO", 100 + c, 120 + c, 20 + c, 15 + c };
		}
		int[][] servo = { { 500, 510, 523 }, { 502, 510, 520 }, { 500, 510, 520 } };
		byte[][] entries = new byte[4][];
		for (int e = 0; e < 3; e++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int v : servo[e]) {
				b.writeBytes(be(v));
			}
			for (int c = 0; c < n; c++) {
				b.writeBytes(be(fwd[e][c]));
				b.writeBytes(be(bwd[e][c]));
			}
			// Three servo values, then 17 FWD/BWD pairs: 4 * (3 + 34) = 148 data bytes.
			entries[e] = TestDumps.entry(VPD_MR_RESISTANCE + e, 1, b.toByteArray());
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object v : new Object[] { 500, 510, 520, 2, -3, 0, "L9" }) {
			b.writeBytes(field(v));
		}
		for (Object[] channel : chn) {
			for (Object v : channel) {
				b.writeBytes(field(v));
			}
		}
		entries[3] = TestDumps.entry(CHN_SCOREBOARD, 1, b.toByteArray());
		return entries;
	}

	static byte[] field(Object v) {
		// Integers become 4 big-endian bytes. Text is padded to 4 with NULs ("L9" gives L, 9, 0,
		// 0), and any space in it also becomes a NUL.
		return v instanceof Integer ? be((Integer) v) : String.format("%-4s", v).replace(' ', '\0').getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The content bean UiHandler passes: the result of readEvent for the name. */
	public static DataBean readEvent(BlobCommand blobio, String name) {
		DataBean config = new DataBean();
		DataBean content = new DataBean();
		content.addValue("_EVENT_NUMBER", String.valueOf(-1));
		content.addValue("_EVENT_NAME", name);
		config.addValue("_ACTION", "readEvent");
		blobio.execute(config, content);
		return content;
	}
}
