package com.ibm.ts.citi.hamlet.panels;

import static town.dataserver.testutil.DumpBuilder.be;
import static town.dataserver.testutil.DumpBuilder.cat;

import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

/**
 * Trace entries of the events ShippedDescriptor.scsiEvents describes (container ids SCSI_TRACE + i).
 */
public class TraceDumps {
	public static final int SCSI_TRACE = 0xC20;
	public static final String[] NAMES = { "SCSI Trace LUN0", "SCSI Trace LUN1", "FCH Trace", "LIB Messages" };

	/** Trace NAMES[event] with one line per pair of seconds (Integer) and command (up to 8 characters). */
	public static byte[] trace(int event, Object... lines) {
		// Arguments come in (seconds, command) pairs, and each pair becomes three parts, so 2
		// pairs give 6. An odd count fails on lines[i + 1].
		Object[] data = new Object[lines.length * 3 / 2];
		for (int i = 0; i < lines.length; i += 2) {
			data[i / 2 * 3] = be((Integer) lines[i]);
			// The fraction is always 0.
			data[i / 2 * 3 + 1] = be(0);
			data[i / 2 * 3 + 2] = String.format("%-8s", lines[i + 1]);
		}
		return TestDumps.entry(SCSI_TRACE + event, 1, cat(data));
	}
}
