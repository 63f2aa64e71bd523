package com.ibm.ts.citi.plugin.hamlet.blobIO;

import static town.dataserver.testutil.DumpBuilder.be;
import static town.dataserver.testutil.DumpBuilder.cat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import town.dataserver.testutil.DumpBuilder;

/**
 * Dump files for tests, decoded with the shipped descriptor (lib/xeubv.blz).
 */
public class TestDumps {
	public static final String LINK_LEVEL = "D3I0_TEST";

	/** A container entry: blob id 0xD0000000 | id, its version, then the data (byte[] or ISO-8859-1 String parts). */
	public static byte[] entry(int id, int version, Object... data) {
		// The id goes in the upper 16 bits, so entry(0xE30, 1) starts with 0x0E300001. Ids above
		// 0xFFFF lose their high bits.
		return cat(be(id << 16 | version), cat(data));
	}

	/** The VPD event of ShippedDescriptor.dumpEvents: product id, sequence number, load ID 1234ABCDh. */
	public static final byte[] VPD = entry(0x100, 1, "ULT3592-TEST    ", "SN1234567890", be(0x1234abcd));

	/**
	 * A SYSTEM TEST event of ShippedDescriptor.systemTestEvents with the given result. The decoder
	 * lists a dump's events last first, so of two such entries the first is the later event.
	 */
	public static byte[] systemTest(String result) {
		// A 16-byte Test, an 8-byte Result and Error Code 0. Results over 8 characters are not
		// cut.
		return entry(DiagnosticDumps.SYSTEM_TEST, 1, "Write Read Test ", String.format("%-8s", result), be(0));
	}

	/**
	 * A 3592 glob dump (link level D3I0...): header glob, one container glob with VPD and the given
	 * entries, then the embedded dump (glob 0x1D) if nested is not null.
	 */
	public static byte[] dump(String linkLevel, byte[] nested, byte[]... entries) {
		// VPD always comes first, with the given entries after it.
		byte[][] all = new byte[entries.length + 1][];
		all[0] = VPD;
		System.arraycopy(entries, 0, all, 1, entries.length);
		// Padded to 12 characters like the EC level. Longer link levels are not cut.
		DumpBuilder b = new DumpBuilder().headerGlob("ECD0000001  ", String.format("%-12s", linkLevel), 0, 0).container(all);
		if (nested != null) {
			// The nested dump goes after the container glob and before the end.
			b.glob(0x1d, 0, nested);
		}
		return b.end().bytes();
	}

	public static Path write(Path dir, String name, byte[] data) throws IOException {
		return Files.write(dir.resolve(name), data);
	}

	/** Writes the dump and returns the BlobCommand of that file, as the plug-in opens it. */
	public static BlobCommand open(Path dir, String name, byte[] dump) throws IOException {
		return BlobCommand.getInstance(write(dir, name, dump).toString());
	}
}
