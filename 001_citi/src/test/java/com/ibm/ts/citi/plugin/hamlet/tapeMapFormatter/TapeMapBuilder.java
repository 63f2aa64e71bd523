package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.blobIO.DiagnosticDumps;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import town.dataserver.blobdecoder.Event;

/**
 * Test helper: the raw bytes of a tape map event ("Tape Map Raw Data") of one map type with chosen
 * values, as a content bean or inside a dump. The record layout is taken from a TapeMapFormatter
 * initialised on the header, so every supported type works. Wraps are logical wraps (record
 * index), regions start at 0.
 * new TapeMapBuilder(0x0C, 36, "03592E06", "D3I3_7A0") gives a 3592 Gen3 map (density 7):
 * 72 wraps, 127 regions, 1152 tracks, 16 heads.
 */
public class TapeMapBuilder {
	// container entry ids of the events "Tape Map Raw Data" and "STA Common" (ShippedDescriptor)
	public static final int TAPE_MAP_RAW_DATA = 0xC00, STA_COMMON = 0xC01;
	// the event's data starts with its 12-byte header and the entry's id and version; the map follows
	public static final int START = 0x10;
	// offsets of the 4-byte counters in a statistical record
	public static final int READ_TIME = 12, WRITE_TIME = 16, READ_ERP = 20, WRITE_ERP = 24, READ_PAUSE = 28,
			WRITE_PAUSE = 32, WRITE_OTHER_ERP = 36, READ_OTHER_ERP = 40, READ_DATA_SETS = 44, WRITE_DATA_SETS = 48;
	/**
	 * Values for the part argument of env.
	 */
	public static final int BOT = 0, MOT = 1, EOT = 2;

	public final byte[] raw;
	public final TapeMapFormatter layout;
	final String model, linkLevel;

	public TapeMapBuilder(int type, int halfWraps, String model, String linkLevel) {
		this.model = model;
		this.linkLevel = linkLevel;
		// 2048 bytes past START give the layout room to read its header fields before raw is
		// sized.
		byte[] header = new byte[START + 2048];
		put(header, START, 2, 0xBEEF);
		put(header, START + 4, 2, type);
		put(header, START + 22, 2, halfWraps);
		put(header, START + 24, 2, 0x0006); // LPOS 0 valid
		layout = new TapeMapFormatter();
		// Initialised on the header only, to learn the region count and record sizes that raw is
		// sized from.
		layout.initialize(bean(header));
		// One row more than the regions: the first row holds the statistical records, regions
		// start at the second.
		raw = new byte[START + layout.OFFSET_FIRST_ENTRY + (layout.getRegionCount() + 1) * layout.offsetNextRegion];
		// Keeps the type, half-wrap count and the LPOS valid flag in the full buffer.
		System.arraycopy(header, 0, raw, 0, header.length);
		lpos(0x1000, 0x100);
	}

	/**
	 * Big-endian, low byte last; bits beyond length bytes are dropped.
	 */
	static void put(byte[] data, int offset, int length, long value) {
		for (int i = length - 1; i >= 0; i--, value >>= 8)
			data[offset + i] = (byte) value;
	}

	DataBean bean(byte[] data) {
		Event event = new Event(null);
		event.storeEvent(data, 0);
		DataBean bean = new DataBean();
		bean.addValue("EVENT_RAW_DATA", event);
		return keys(bean);
	}

	// the values UiHandler adds after reading the event
	DataBean keys(DataBean bean) {
		bean.addValue("Model", model);
		bean.addValue("Link Level", linkLevel);
		bean.addValue("Load ID", "A1234567h");
		return bean;
	}

	/** The content bean UiHandler builds: EVENT_RAW_DATA (an Event of raw), Model, Link Level, Load ID. */
	public DataBean bean() {
		return bean(raw);
	}

	/** The container entry of the event, for TestDumps.dump. */
	public byte[] entry() {
		// Only the bytes past START, since the container entry adds the header, id and version
		// itself.
		return TestDumps.entry(TAPE_MAP_RAW_DATA, 1, Arrays.copyOfRange(raw, START, raw.length));
	}

	/** Writes a dump holding the event to dir and returns the content bean UiHandler builds from it. */
	public DataBean readFromDump(Path dir) throws IOException {
		BlobCommand blobio = TestDumps.open(dir, "tapemap.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null, entry()));
		// The bean read from the dump lacks these keys, so they are added as UiHandler adds them.
		return keys(DiagnosticDumps.readEvent(blobio, "Tape Map Raw Data"));
	}

	/** A formatter initialised on bean(). */
	public TapeMapFormatter formatter() {
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(bean());
		return tmf;
	}

	int record(int wrap, int region) {
		// The region+1 skips the statistical row; records of one region lie wrap after wrap.
		return START + layout.OFFSET_FIRST_ENTRY + (region + 1) * layout.offsetNextRegion + wrap * layout.size;
	}

	int statRecord(int wrap) {
		return START + layout.OFFSET_FIRST_ENTRY + wrap * layout.sizeStatisticalRecord;
	}

	public TapeMapBuilder lpos(int lpos3, int lposEachRegion) {
		put(raw, START + 8, 4, lpos3);
		put(raw, START + 16, 4, lposEachRegion);
		return this;
	}

	public TapeMapBuilder media(String info) {
		System.arraycopy(info.getBytes(), 0, raw, START + 26, info.length());
		return this;
	}

	/** Write speed in the low, read speed in the high nibble of the speed byte. */
	public TapeMapBuilder speed(int wrap, int region, int write, int read) {
		// Each speed takes 0..15.
		raw[record(wrap, region) + layout.speedOffsetInsideRecord] = (byte) (read << 4 | write);
		return this;
	}

	/** C1 counters of one head (1 or 2 bytes each, as the type has them). */
	public TapeMapBuilder c1(int wrap, int region, int head, int corrected, int uncorrected) {
		// All heads' corrected counters come first, the uncorrected block starts numberOfHeads
		// entries later.
		int n = layout.c1c2DataLength, x = record(wrap, region) + n * head;
		put(raw, x, n, corrected);
		put(raw, x + n * layout.getNumberOfHeads(), n, uncorrected);
		return this;
	}

	/** ERP flags, bits 31..8 (the low byte is the speed byte); types 0x65, 0x94, 0x97 take bits 31..29. */
	public TapeMapBuilder erp(int wrap, int region, int flags) {
		// Only three bytes are written, so the speed byte after them keeps its value; bits 7..0 of
		// flags are dropped.
		put(raw, record(wrap, region) + layout.erpOffsetInsideRecord, 3, flags >>> 8);
		return this;
	}

	/** PES samples (count shared with tension), sum of squares (24 bit) and maximum. */
	public TapeMapBuilder pes(int wrap, int region, int samples, int sigmaSum, int max) {
		int x = record(wrap, region);
		put(raw, x + layout.pesSampleCount, 2, samples);
		put(raw, x + layout.pesSigmaOffset, 4, sigmaSum);
		put(raw, x + layout.pesMaxOffset, 2, max);
		return this;
	}

	/** Tension in 1/256: sum of means over the PES samples, maximum, minimum. */
	public TapeMapBuilder tension(int wrap, int region, int meanSum, int max, int min) {
		int x = record(wrap, region);
		put(raw, x + layout.tentionMean, 4, meanSum);
		put(raw, x + layout.tentionMax, 2, max);
		put(raw, x + layout.tentionMin, 2, min);
		return this;
	}

	/** A 4-byte counter of the statistical record, offset one of READ_TIME..WRITE_DATA_SETS. */
	public TapeMapBuilder stat(int wrap, int offset, int value) {
		put(raw, statRecord(wrap) + offset, 4, value);
		return this;
	}

	public TapeMapBuilder bytes(int wrap, long read, long write) {
		put(raw, statRecord(wrap) + layout.statisticalRecordOffsetReadBytes, 8, read);
		// The 8-byte write count directly follows the 8-byte read count.
		put(raw, statRecord(wrap) + layout.statisticalRecordOffsetReadBytes + 8, 8, write);
		return this;
	}

	/** Humidity and temperature of BOT, MOT or EOT: reading count, min, max and sum of readings. */
	public TapeMapBuilder env(int wrap, int part, int readings, int humMin, int humMax, int humSum, int tempMin,
			int tempMax, int tempSum) {
		// The 2-byte reading counts of the three parts lie at x, x+2, x+4; each part's 12-byte
		// block starts at x+12+12*part, max before min.
		int x = statRecord(wrap) + layout.humidityOffsetInsideRecord, p = x + 12 * part;
		put(raw, x + 2 * part, 2, readings);
		put(raw, p + 12, 1, humMax);
		put(raw, p + 13, 1, humMin);
		put(raw, p + 14, 1, tempMax);
		put(raw, p + 15, 1, tempMin);
		put(raw, p + 16, 4, humSum);
		put(raw, p + 20, 4, tempSum);
		return this;
	}
}
