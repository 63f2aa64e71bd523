package com.ibm.ts.citi.plugin.hamlet.blobIO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.ibm.ts.citi.hamlet.panels.TraceDumps;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;

import town.core.util.VersionInfo;
import town.dataserver.testutil.DescriptorBuilder;

/**
 * Builds the shipped descriptor lib/xeubv.blz: the events the plug-in and Blob2Report ask for by
 * name and the fields they read. One method per area; run main from the 001_citi folder to
 * write the file again after a change.
 */
public class ShippedDescriptor {
	/**
	 * A relative path, so main and the tests must run with 001_citi as the working directory.
	 */
	public static final String FILE = "lib/xeubv.blz";
	// blob ids (version in the element) of the events described by dumpEvents
	public static final int DUMP_HEADER = 0x504D5544, VPD = 0xD0000100, METRO_BLOB_HEADER = 0x03000001,
			NESTED_DUMP = 0xD0000000;
	/** Container ids (0xE40 + i) of the events headerEvents describes, in HEADER_EVENTS order. */
	public static final int HEADER_EVENT = 0xE40;
	public static final String[] HEADER_EVENTS = { "VPD 3592", "FSC Error Collection", "VPD Control",
			"VPD Engineering Log", "VPD Summary Data", "HW CONFIG", "CM Cartridge MFG", "CM Mechanism Related",
			"Mode Sense Page: 11: Medium Partition Page", "Log Sense PAGE: 17: Volume Statistics", "VSARS", "HSARS" };

	/** The whole descriptor: the no-licence level (-1), compatible with this VersionInfo. */
	public static DescriptorBuilder build() {
		DescriptorBuilder b = new DescriptorBuilder().header(VersionInfo.getVersion(), "-1");
		// The shipped file must equal build().gzip() byte for byte. Reordering these calls or any
		// fields means running main again.
		dumpEvents(b);
		headerEvents(b);
		scsiEvents(b);
		tapeMapEvents(b);
		tapeDirectoryEvents(b);
		mrHeadEvents(b);
		systemTestEvents(b);
		return b;
	}

	/**
	 * DUMP Header (the decoder's table of length-prefixed strings; slots without a name stay
	 * hidden), VPD (a dump container entry; the LTO-1 to LTO-5 header builder reads its named
	 * fields, the 3592 and LTO-6+ builders the PARAM CODE / PARAM VALUE pairs that repeat after
	 * them, e.g. product_id, drive_sn, load_id), METRO BLOB HEADER (event-list
	 * files; its MODEL_NAME picks the dump decoder) and the marker the decoder adds for a nested
	 * dump. The decoder builds "ITDT Parsing Summary" itself, without a descriptor element.
	 */
	static void dumpEvents(DescriptorBuilder b) {
		// The fourth argument is the field from which fields repeat. 255, as here, means no fields
		// repeat.
		b.element("DUMP Header", DUMP_HEADER, 1, 255, 0).field("EC Level", 23, 0).field("LINK Level", 23, 0)
				.field("Dump Init Time", 23, 0).field("Dump Init Time (ns)", 23, 0).field("Dump Time", 23, 0)
				.field("Dump Time (ns)", 23, 0);
		// The four slots keep Model and Serial No at positions 10 and 11 of the table.
		for (int slot = 6; slot < 10; slot++) {
			b.field("Slot " + slot, "DEFAULT_", 23, 0, 255, 16, 0, 0);
		}
		b.field("Model", 23, 0).field("Serial No", 23, 0);
		// Repeats from field 6, PARAM CODE. The fixed fields after Entry Id take 16 + 12 + 4 + 12
		// + 12 = 56 bytes.
		b.element("VPD", VPD, 1, 6, 0).field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0)
				.field("Product Id", 21, 16).field("Sequence Number", 21, 12).field("Load ID", 54, 4)
				.field("Lib. Inp. Serial Number", 21, 12).field("can_sn", 21, 12).field("PARAM CODE", 21, 16)
				.field("PARAM VALUE", 21, 16);
		b.element("METRO BLOB HEADER", METRO_BLOB_HEADER, 1, 255, 0).field("MODEL_NAME", 21, 16)
				.field("SERIAL_NO", 21, 12);
		b.element("Nested Dump", NESTED_DUMP, 237, 255, 0).field("Nested Dump", 23, 0);
	}

	/**
	 * The other events the dump-header builders (createDumpHeader of the dump decoders) read by
	 * name, with the fields they copy into the header: decimal numbers where the code parses them
	 * (counts), "h"-suffixed hex for FSCs and SUB PAGE ("00H"), text for the rest. The FSC list,
	 * the engineering log's records and the log page's parameters repeat to the entry's end.
	 */
	static void headerEvents(DescriptorBuilder b) {
		// A six-byte type and a three-byte model, then two 12-byte text fields.
		headerEvent(b, 0, 255).field("VPD_TYPE_NUMBER", 21, 6).field("VPD_MODEL_NUMBER", 21, 3)
				.field("VPD_SEQUENCE_NUMBER", 21, 12).field("VPD_D_MICROCODE_CODE_LEVEL", 21, 12);
		headerEvent(b, 1, 1).field("FSC", 54, 2);
		headerEvent(b, 2, 255).field("Time Stamp Life", 32, 4).field("Power On Count", 32, 4);
		headerEvent(b, 3, 1).field("PO(count)", 32, 4).field("FSC", 54, 2);
		headerEvent(b, 4, 255).field("Data Sets written", 32, 4).field("Data Sets read", 32, 4);
		headerEvent(b, 5, 255).field("Host Type", 21, 8);
		headerEvent(b, 6, 255).field("Cartridge S/N", 21, 12).field("Cartridge MFG", 21, 8);
		headerEvent(b, 7, 255).field("Volser", 21, 8);
		headerEvent(b, 8, 255).field("ADDITIONAL PARTITIONS DEFINED", 1, 1);
		// SUB PAGE appears once. The repeat starts at field 2 with the PARAM CODE / PARAM VALUE
		// pairs.
		headerEvent(b, 9, 2).field("SUB PAGE", 54, 1).field("PARAM CODE", 21, 32).field("PARAM VALUE", 32, 4);
		headerEvent(b, 10, 255).field("FFP (from HSUM Bytes Proc)", 32, 4);
		headerEvent(b, 11, 255).field("FFP (from HSUM Bytes Proc)", 32, 4);
	}

	/** Element HEADER_EVENTS[i] (container id HEADER_EVENT + i) whose fields repeat from repeatFrom. */
	static DescriptorBuilder headerEvent(DescriptorBuilder b, int i, int repeatFrom) {
		// + binds before |, so i = 11 gives 0xD0000000 | 0xE4B. Entry Id is field 0, so repeatFrom
		// 1 repeats everything after it.
		return b.element(HEADER_EVENTS[i], 0xD0000000 | HEADER_EVENT + i, 1, repeatFrom, 0).field("Entry Id", "DEFAULT_", 22,
				4, 255, 16, 0, 0);
	}

	/**
	 * Event List / SCSI Trace panels: traces (ids and names in TraceDumps) whose lines repeat from
	 * field 1; a time (type 38) followed by its fraction (type 32) is the line's time stamp.
	 */
	static void scsiEvents(DescriptorBuilder b) {
		for (int i = 0; i < TraceDumps.NAMES.length; i++) {
			// Each repeated line is 4 + 4 + 8 = 16 bytes, the layout TraceDumps.trace writes.
			b.element(TraceDumps.NAMES[i], 0xD0000000 | TraceDumps.SCSI_TRACE + i, 1, 1, 0)
					.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0).field("Time", 38, 4).field("Fraction", 32, 4)
					.field("Command", 21, 8);
		}
	}

	/**
	 * Tape map panels: container entries (ids in TapeMapBuilder) whose raw bytes hold the map;
	 * TapeMapFormatter finds it by its 0xBEEF mark and reads everything from the raw bytes.
	 */
	static void tapeMapEvents(DescriptorBuilder b) {
		String[] names = { "Tape Map Raw Data", "STA Common" };
		int[] ids = { TapeMapBuilder.TAPE_MAP_RAW_DATA, TapeMapBuilder.STA_COMMON };
		for (int i = 0; i < names.length; i++) {
			b.element(names[i], 0xD0000000 | ids[i], 1, 255, 0).field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0)
					.field("Map Header", 22, 32);
		}
	}

	/**
	 * Tape directory panel: container entries (ids in DiagnosticDumps). The directory's half-wrap
	 * count sits at raw offset 22, its 8-byte entries (data sets, write passes) start at 28; the
	 * extended directory's entries also start at 28.
	 */
	static void tapeDirectoryEvents(DescriptorBuilder b) {
		// Repeats from field 5. After 4 + 2 + 2 + 4 = 12 header bytes come the 8-byte Data Sets /
		// Write Passes entries.
		b.element("CM Tape Directory", 0xD0000000 | DiagnosticDumps.CM_TAPE_DIRECTORY, 1, 5, 0)
				.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0).field("Page Id", 22, 4).field("Directory Flags", 22, 2)
				.field("Half Wraps", 31, 2).field("Reserved", 22, 4).field("Data Sets", 32, 4).field("Write Passes", 32, 4);
		// Page Id and Directory Header also make 12 bytes before the repeating entries.
		b.element("CM Tape Directory Extended", 0xD0000000 | DiagnosticDumps.CM_TAPE_DIRECTORY_EXTENDED, 1, 3, 0)
				.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0).field("Page Id", 22, 4).field("Directory Header", 22, 8)
				.field("Data Sets", 32, 4).field("Write Passes", 32, 4);
		b.element("CM EOD Information", 0xD0000000 | DiagnosticDumps.CM_EOD_INFORMATION, 1, 255, 0)
				.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0).field("EOD Data Set", 32, 4).field("EOD Wrap", 32, 4)
				.field("Validity of EOD", 21, 8);
	}

	/**
	 * MR head resistance panel: the three VPD resistance events (one value per servo, then FWD and
	 * BWD channel pairs) and the CHN scoreboard (servo values, per-gen block name, then per channel
	 * pair the values, deltas, open/short flags of readers and servo readers, amplitude and SNR).
	 */
	static void mrHeadEvents(DescriptorBuilder b) {
		String[] vpd = { "VPD MR Resistance", "VPD MR Resistance Cal. Block", "VPD REPLICA MR Resistance Cal. Block" };
		for (int i = 0; i < vpd.length; i++) {
			// Repeats from field 4: the three servo values are read once, then the FWD/BWD pairs
			// repeat.
			b.element(vpd[i], 0xD0000000 | DiagnosticDumps.VPD_MR_RESISTANCE + i, 1, 4, 0)
					.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0).field("Servo Left", 37, 4).field("Servo Right", 37, 4)
					.field("Servo Center", 37, 4).field("Channel FWD", 37, 4).field("Channel BWD", 37, 4);
		}
		// Repeats from field 8, which follows Entry Id and the seven CHN_SINGLE fields. The
		// per-channel groups repeat after that.
		b.element("CHN Scoreboard", 0xD0000000 | DiagnosticDumps.CHN_SCOREBOARD, 1, 8, 0)
				.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0);
		for (String name : DiagnosticDumps.CHN_SINGLE) {
			// Per-Gen Block is the one text field among the single values.
			b.field(name, name.equals("Per-Gen Block") ? 21 : 37, 4);
		}
		for (String name : DiagnosticDumps.CHN_PER_CHANNEL) {
			// Open and Shorted fields hold YES/NO text, and the rest hold numbers.
			b.field(name, name.startsWith("Open") || name.startsWith("Shorted") ? 21 : 37, 4);
		}
	}

	/** System test panel. */
	static void systemTestEvents(DescriptorBuilder b) {
		b.element("SYSTEM TEST", 0xD0000000 | DiagnosticDumps.SYSTEM_TEST, 1, 255, 0)
				.field("Entry Id", "DEFAULT_", 22, 4, 255, 16, 0, 0).field("Test", 21, 16).field("Result", 21, 8)
				.field("Error Code", 32, 4);
	}

	public static void main(String[] args) throws IOException {
		// Overwrites the file at the path relative to the working directory.
		Files.write(Path.of(FILE), build().gzip());
	}
}
