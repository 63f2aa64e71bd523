/*
 * Turns one binary record of TER fields into display text, where each item is written as "label:
 * value" and ended by '§'. decodeData reads a flag byte that chooses which optional header items
 * follow. It then reads the payload length and walks the payload as a run of tagged fields, each
 * with its own header and data length. Every known field ID has a fixed layout, or a fixed layout
 * plus bit-flag items; unknown IDs are hex-dumped, and getTerFieldName supplies each field's
 * title. The caller passes the start position in offset[0] and gets back the number of bytes
 * consumed in offset[1].
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;

/**
 * Has no fields, so each call to decodeData depends only on its arguments and its own local
 * buffer.
 */
public class VpdHterData implements FieldDataDecoder {
	/*******************************************************************************************************
	 * decodeData() -- decodes the TER fields of a record into a display string
	 ******************************************************************************************************/
	@Override
	public String decodeData(EventElement ee, HashMap eventMap, String recordType, byte[] recordData, int offset[], boolean flipFlag[],
			int fieldLength[]) {
		// Collects the output text. Every item ends with '§', and the hex dumps produced by
		// getHexDump contain '§' between their own lines too.
		StringBuffer display = new StringBuffer();
		// Counts the bytes of the optional header items read past curOffset, and later the two
		// length bytes as well, so it marks where the field payload begins.
		int decodeOffset = 0;
		int internalDataFormat;
		// In the field branches, tmp holds the flag byte currently being tested and tmp1 is the
		// running read position measured from x, the start of the field.
		int tmp;
		int tmp1;

		// offset[0] is treated as the start of a two-byte block: the byte at curOffset is never
		// read, and the flag byte is the one after it.
		int curOffset = offset[0];
		int TERDataLength = DataFormat.getValueAsShortMoto(recordData, curOffset - 2);
		// Masked with 0x0ff so that bit tests see the byte as 0..255, not as a sign-extended
		// negative int.
		internalDataFormat = recordData[curOffset + 1] & 0x0ff;
		// Skips both bytes, so curOffset is now the base from which the optional items and the
		// payload length are measured.
		curOffset += 2;

		// The optional items must be tested in this order (0x80, 0x40, 0x20, 0x10) because each
		// item that is present moves every later one. For example, flags 0xE0 give priority (1
		// byte) plus stime and etime (4 bytes each), so decodeOffset becomes 9.
		if ((internalDataFormat & 0x80) != 0) {
			String value = DataFormat.getHEXCHAR(recordData[curOffset]);
			display.append("priority: " + value + "§");
			decodeOffset++;
		}

		// Bit 0x40 marks a 4-byte time value, passed to DataFormat as seconds since 1970 and shown
		// as text.
		if ((internalDataFormat & 0x40) != 0) {
			String value = DataFormat.getValueAsTimeSince1970(recordData, curOffset + decodeOffset, 0L);
			display.append("stime: " + value + "§");
			decodeOffset += 4;
		}

		if ((internalDataFormat & 0x20) != 0) {
			String value = DataFormat.getValueAsTimeSince1970(recordData, curOffset + decodeOffset, 0L);
			display.append("etime: " + value + "§");
			decodeOffset += 4;
		}

		// Bit 0x10 marks a single byte that is skipped and not shown. The low four flag bits are
		// never tested.
		if ((internalDataFormat & 0x10) != 0) {
			decodeOffset++;
		}

		// The length read from the record header above is always overwritten here. The payload
		// length is the big-endian short that follows the optional header items, so its position
		// depends on which flag bits were set.
		TERDataLength = DataFormat.getValueAsShortMoto(recordData, curOffset + decodeOffset);
		// The two length bytes are now counted, so x below lands on the first field. With flags
		// 0xE0, the length is read at curOffset+9 and the fields start at curOffset+11.
		decodeOffset += 2;
		// Bytes consumed after curOffset: the header items, the length and the payload. For
		// example, flags 0xC0 and a length of 40 give 1+4+2+40 = 47. A trailing 0x8114 field can
		// add to this further down.
		offset[1] = TERDataLength + decodeOffset;
		int x = curOffset + decodeOffset;
		// The walk ends once x reaches this position. A field may still read a little past it,
		// because only its start is checked.
		int finalOffset = x + TERDataLength;
		int loopCount = 0;

		// Each field begins with a 2-byte ID at x, a byte at x+2 that gives the header length
		// minus 3, and a 2-byte data length at x+4. If the byte at x+2 is 3, the header is 6 bytes
		// and the data starts at x+6.
		while (x < finalOffset) {
			int TERFieldID = DataFormat.getValueAsShortMoto(recordData, x);
			int fieldHeaderLength = recordData[x + 2] + 3;
			int fieldDataLength = DataFormat.getValueAsShortMoto(recordData, x + 4);

			// A zero or negative data length ends the whole walk, so no later fields are shown.
			if (fieldDataLength <= 0) {
				break;
			}

			// Writes the field title as a 4-digit upper-case hex ID followed by the name from
			// getTerFieldName.
			display.append(String.format("TER field %04X -- %s§", TERFieldID, getTerFieldName(TERFieldID)));

			int tempOffset = 0;

			// Each known ID sets tempOffset to x + fieldHeaderLength, the first data byte. Its
			// items are then read at fixed offsets from there, or at x + tmp1 where flag bits
			// decide what is present.
			switch (TERFieldID) {
				// These twelve IDs share one layout. The first byte packs direction in the high
				// nibble and type in the low nibble, followed by one byte each for chan and row,
				// and everything after those three bytes is hex-dumped.
				case 0x8001:
				case 0x8002:
				case 0x8003:
				case 0x8004:
				case 0x8005:
				case 0x8006:
				case 0x8007:
				case 0x8008:
				case 0x8009:
				case 0x800A:
				case 0x800B:
				case 0x800C:
					tempOffset = x + fieldHeaderLength;
					tmp = recordData[tempOffset] >> 4;
					display.append("direction: " + String.format("%2X§", tmp));
					tmp = recordData[tempOffset] & 0x0F;
					display.append("type: " + String.format("%2X§", tmp));
					String chan = DataFormat.getUCHAR(recordData, tempOffset + 1);
					display.append("chan: " + chan + "§");
					String row = DataFormat.getUCHAR(recordData, tempOffset + 1 + 1);
					display.append("row: " + row + "§");
					// The dump covers fieldDataLength-3 bytes, the rest of the field after the
					// three decoded bytes. Each '§' inside it gets ten spaces added after it, so
					// that continuation lines sit under the first line.
					String rawData = DataFormat.getHexDump(recordData, tempOffset + 1 + 1 + 1, fieldDataLength - 3).replaceAll("§", "§          ");
					display.append("raw data: " + rawData + "§");
					break;
				// Fixed layout: 8-char volser, 10-char serial, type, format and partition bytes, a
				// 10-char maker name, a version byte, three date bytes, 5-char and 4-char strings,
				// three 4-byte counters, and four single-byte temperature and humidity values.
				// Together these fill data offsets 0 to 59.
				case 0x800D:
				case 0x820D:
					tempOffset = x + fieldHeaderLength;
					String volser = DataFormat.getFixedString(recordData, tempOffset, 8);
					display.append("volser: " + volser + "§");
					String sn = DataFormat.getFixedString(recordData, tempOffset + 8, 10);
					display.append("cart SN: " + sn + "§");
					String hex = DataFormat.getHEXCHAR(recordData[tempOffset + 18]);
					display.append("cart type: 0x" + hex + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 19]);
					display.append("cart format: 0x" + hex + "§");
					hex = DataFormat.getUCHAR(recordData, tempOffset + 20);
					display.append("partitions: " + hex + "§");
					String cartMFGR = DataFormat.getFixedString(recordData, tempOffset + 21, 10);
					display.append("cart mfgr: " + cartMFGR + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 31]);
					display.append("media ver: 0x" + hex + "§");
					// Each date byte is printed as a two-digit decimal and the three are joined
					// with no separator, so bytes 21, 3, 9 give "210309".
					String mfgDate = String.format("%02d%02d%02d§", recordData[tempOffset + 32], recordData[tempOffset + 33],
							recordData[tempOffset + 34]);
					display.append("mfg date: " + mfgDate);
					String servoMFGR = DataFormat.getFixedString(recordData, tempOffset + 35, 5);
					display.append("servo mfg: " + servoMFGR + "§");
					String fwLevel = DataFormat.getFixedString(recordData, tempOffset + 40, 4);
					display.append("fw level: " + fwLevel + "§");
					int mm = DataFormat.getValueAsIntMoto(recordData, tempOffset + 44);
					display.append("motion meters: " + mm + "§");
					int threads = DataFormat.getValueAsIntMoto(recordData, tempOffset + 48);
					display.append("drv threads: " + threads + "§");
					int mediaThreads = DataFormat.getValueAsIntMoto(recordData, tempOffset + 52);
					display.append("media threads: " + mediaThreads + "§");
					String maxTemp = DataFormat.getUCHAR(recordData, tempOffset + 56);
					display.append("max temp: " + maxTemp + "§");
					String minTemp = DataFormat.getUCHAR(recordData, tempOffset + 57);
					display.append("min temp: " + minTemp + "§");
					String maxHumidity = DataFormat.getUCHAR(recordData, tempOffset + 58);
					display.append("max humid: " + maxHumidity + "§");
					String minHumidity = DataFormat.getUCHAR(recordData, tempOffset + 59);
					display.append("min humid: " + minHumidity + "§");
					// The flag byte at data offset 60 is read only when the field is longer than
					// 61 bytes. tmp1 starts at fieldHeaderLength + 61, so x + tmp1 is the first
					// byte after that flag.
					if (fieldDataLength > 61) {
						tmp = recordData[tempOffset + 60] & 0x0ff;
						tmp1 = fieldHeaderLength + 61;

						// Bit 0x80 adds a 1-byte count. It is tested before 0x40 because its byte
						// comes first and moves the 4-byte counter that bit 0x40 adds.
						if ((tmp & 0x80) != 0) {
							String hiddenMounts = DataFormat.getUCHAR(recordData, x + +tmp1);
							display.append("hidden mounts: " + hiddenMounts + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x40) != 0) {
							int highTensionMotionMeters = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("high tension motion meters: " + highTensionMotionMeters + "§");
							tmp1 += 4;
						}
					}
					break;
				// Write and read share one layout: a 4-byte dataset count, then a flag byte at
				// data offset 4, then the items in bit order from 0x80 down to 0x04. For example,
				// tmp = 0xC0 puts megabytes at data+5 and perm data errors at data+9.
				case 0x800E:
				case 0x800F:
					tempOffset = x + fieldHeaderLength;
					int datasets = DataFormat.getValueAsIntMoto(recordData, tempOffset);
					display.append("datasets: " + datasets + "§");
					tmp = recordData[tempOffset + 4] & 0x0ff;
					tmp1 = fieldHeaderLength + 5;

					if ((tmp & 0x80) != 0) {
						int mb = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("megabytes: " + mb + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x40) != 0) {
						int dataErrors = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("perm data errors: " + dataErrors + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x20) != 0) {
						int servoErrors = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("perm servo errors: " + servoErrors + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x10) != 0) {
						int dataTempErrors = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("temp data errors: " + dataTempErrors + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x08) != 0) {
						int servoTempErrors = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("temp servo errors: " + servoTempErrors + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x04) != 0) {
						int spe = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("SPE: " + spe + "§");
						tmp1 += 2;
					}
					break;
				// The servo data starts with its flag byte, so items begin at data offset 1. Bits
				// 0x80, 0x40 and 0x20 add 2, 4 and 2 bytes, in that order.
				case 0x8010:
					tempOffset = x + fieldHeaderLength;
					tmp = recordData[tempOffset] & 0x0FF;
					tmp1 = fieldHeaderLength + 1;

					if ((tmp & 0x80) != 0) {
						int stopWrites = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("stop writes: " + stopWrites + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x40) != 0) {
						int rewriteCount = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("rewrite count: " + rewriteCount + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x20) != 0) {
						int servoResets = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("servo resets: " + servoResets + "§");
						tmp1 += 2;
					}
					break;
				// Bit 0x80 brings a group of three items (a 2-byte wrap, a 1-byte region and a
				// 2-byte FSC shown as hex), which moves the later items by 5 bytes.
				case 0x8011:
					tempOffset = x + fieldHeaderLength;
					tmp = recordData[tempOffset] & 0x0FF;
					tmp1 = fieldHeaderLength + 1;

					if ((tmp & 0x80) != 0) {
						int permWrap = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("last perm wrap: " + permWrap + "§");
						tmp1 += 2;

						// Still inside the 0x80 group: the region byte is read right after the
						// 2-byte wrap.
						String permRegion = DataFormat.getUCHAR(recordData, x + tmp1);
						display.append("last perm region: " + permRegion + "§");
						tmp1 += 1;

						String permFSC = DataFormat.getSHORTMotoHEX(recordData, x + tmp1);
						display.append("last perm FSC: " + permFSC + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x40) != 0) {
						String hiddenFSC = DataFormat.getSHORTMotoHEX(recordData, x + tmp1);
						display.append("last hidden FSC: " + hiddenFSC + "§");
						tmp1 += 2;

						String countHiddenFSC = DataFormat.getUCHAR(recordData, x + tmp1);
						display.append("count last hidden FSC: " + countHiddenFSC + "§");
						tmp1 += 1;
					}

					if ((tmp & 0x20) != 0) {
						int relativeLPOS = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("relative lpos: " + relativeLPOS + "§");
						tmp1 += 4;
					}
					break;
				// Bit 0x80 adds a 1-byte clean flag, 0x40 a 2-byte error flag and 0x20 an 8-byte
				// tape-alert value, all shown as hex.
				case 0x8012:
					tempOffset = x + fieldHeaderLength;
					tmp = recordData[tempOffset] & 0x0FF;
					tmp1 = fieldHeaderLength + 1;

					if ((tmp & 0x80) != 0) {
						hex = DataFormat.getHEXCHAR(recordData[x + tmp1]);
						display.append("clean flag: 0x" + hex + "§");
						tmp1 += 1;
					}

					if ((tmp & 0x40) != 0) {
						String cartErrorFlag = DataFormat.getSHORTMotoHEX(recordData, x + tmp1);
						display.append("cart error  flag: 0x" + cartErrorFlag + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x20) != 0) {
						String tapeAlertFlags = DataFormat.getULONGLONGMotoHEX(recordData, x + tmp1);
						display.append("Tape Alert Flags:  " + tapeAlertFlags + "§");
						tmp1 += 8;
					}
					break;
				// Data begins with a generation byte and a 5-char string, and the flag byte sits
				// at data offset 6. Bit 0x01 of a flag byte means that another flag byte follows
				// the items of the current one, which allows up to three flag bytes in a chain.
				case 0x8014:
					tempOffset = x + fieldHeaderLength;
					String cartGen = DataFormat.getUCHAR(recordData, tempOffset);
					display.append("Cart Gen:  " + cartGen + "§");
					String servoMFG = DataFormat.getFixedString(recordData, tempOffset + 1, 5);
					display.append("servo mfg:" + servoMFG + "§");
					tmp = recordData[tempOffset + 6] & 0x0FF;
					tmp1 = fieldHeaderLength + 7;

					if ((tmp & 0x80) != 0) {
						long datasetsWritten = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
						display.append("datasets write: " + datasetsWritten + "§");
						tmp1 += 8;
					}

					if ((tmp & 0x40) != 0) {
						long megabytesWritten = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
						display.append("megabytes write: " + megabytesWritten + "§");
						tmp1 += 8;
					}

					if ((tmp & 0x20) != 0) {
						int dataWritePerms = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("data write perms: " + dataWritePerms + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x10) != 0) {
						int servoWritePerms = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("servo write perms: " + servoWritePerms + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x08) != 0) {
						long dataWriteTemps = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
						display.append("data write temps: " + dataWriteTemps + "§");
						tmp1 += 8;
					}

					if ((tmp & 0x04) != 0) {
						long servoWriteTemps = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
						display.append("servo write temps: " + servoWriteTemps + "§");
						tmp1 += 8;
					}

					if ((tmp & 0x02) != 0) {
						int writeSPES = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("write SPEs: " + writeSPES + "§");
						tmp1 += 4;
					}

					// The next flag byte is read at the running position, after every item the
					// first byte selected. tmp is reused for it, so the first byte's bits are no
					// longer available from here on.
					if ((tmp & 0x01) != 0) {
						tmp = recordData[x + tmp1] & 0x0FF;
						tmp1 += 1;

						if ((tmp & 0x80) != 0) {
							long datasetsRead = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
							display.append("datasets read: " + datasetsRead + "§");
							tmp1 += 8;
						}

						if ((tmp & 0x40) != 0) {
							long megabytesRead = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
							display.append("megabytes read: " + megabytesRead + "§");
							tmp1 += 8;
						}

						if ((tmp & 0x20) != 0) {
							int dataReadPerms = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("data read perms: " + dataReadPerms + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x10) != 0) {
							int servoReadPerms = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("servo read perms: " + servoReadPerms + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x08) != 0) {
							long dataReadTemps = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
							display.append("data read temps: " + dataReadTemps + "§");
							tmp1 += 8;
						}

						if ((tmp & 0x04) != 0) {
							long servoReadTemps = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
							display.append("servo read temps: " + servoReadTemps + "§");
							tmp1 += 8;
						}

						if ((tmp & 0x02) != 0) {
							int readSPEs = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("read SPEs: " + readSPEs + "§");
							tmp1 += 4;
						}

						// The third flag byte in the chain. Its bits 0x80 to 0x10 select
						// write-stop, skip, reset and meter counters, and its lower bits are not
						// tested.
						if ((tmp & 0x01) != 0) {
							tmp = recordData[x + tmp1] & 0x0FF;
							tmp1 += 1;

							if ((tmp & 0x80) != 0) {
								int stopWrites = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
								display.append("stop writes: " + stopWrites + "§");
								tmp1 += 4;
							}

							if ((tmp & 0x40) != 0) {
								long writeSkips = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
								display.append("write skips: " + writeSkips + "§");
								tmp1 += 8;
							}

							if ((tmp & 0x20) != 0) {
								int servoResets = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
								display.append("servo resets: " + servoResets + "§");
								tmp1 += 4;
							}

							if ((tmp & 0x10) != 0) {
								long motionm = DataFormat.getValueAsLongMoto(recordData, x + tmp1);
								display.append("motion meters: " + motionm + "§");
								tmp1 += 8;
							}
						}
					}
					break;
				// Same chained-flag scheme as the media summary, but the flag byte is the first
				// data byte. The first byte selects mount and meter counters, and bit 0x01 leads
				// to a second byte and then a third.
				case 0x8015:
					tempOffset = x + fieldHeaderLength;
					tmp = recordData[tempOffset] & 0x0FF;
					tmp1 = fieldHeaderLength + 1;

					if ((tmp & 0x80) != 0) {
						int mountsBetweenCleans = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("mounts between cleans: " + mountsBetweenCleans + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x40) != 0) {
						int mountsSinceLastClean = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
						display.append("mounts since last clean: " + mountsSinceLastClean + "§");
						tmp1 += 2;
					}

					if ((tmp & 0x20) != 0) {
						// Each item is read at x + tmp1, the running position, so following
						// items stay aligned whichever earlier bits are set.
						int metersProcBetweenCleans = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("meters proc between cleans: " + metersProcBetweenCleans + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x10) != 0) {
						int metersProcSinceLastClean = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("meters proc since last clean: " + metersProcSinceLastClean + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x08) != 0) {
						int metersProcBetweenPerfCleans = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("meters proc between perf cleans: " + metersProcBetweenPerfCleans + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x04) != 0) {
						int metersProcSinceLastPerfClean = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("meters proc since last perf clean: " + metersProcSinceLastPerfClean + "§");
						tmp1 += 4;
					}

					if ((tmp & 0x02) != 0) {
						int mountsBetweenPerfCleans = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
						display.append("mounts between perf clean: " + mountsBetweenPerfCleans + "§");
						tmp1 += 4;
					}

					// The second flag byte selects 4-byte megabyte and dataset counters plus a
					// 2-byte request count. Its bit 0x01 in turn leads to a third byte.
					if ((tmp & 0x01) != 0) {
						tmp = recordData[x + tmp1] & 0x0FF;
						tmp1 += 1;

						if ((tmp & 0x80) != 0) {
							int megabytesProcSinceLastPerfClean = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("megabytes proc since last perf clean: " + megabytesProcSinceLastPerfClean + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x40) != 0) {
							int megabytesProcBetweenPerfCleans = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("megabytes proc between perf cleans: " + megabytesProcBetweenPerfCleans + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x20) != 0) {
							int megabytesProcSinceLastFSCClean = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("megabytes proc since last FSC clean: " + megabytesProcSinceLastFSCClean + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x10) != 0) {
							int megabytesBetweenCleans = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("megabytes proc between cleans: " + megabytesBetweenCleans + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x08) != 0) {
							int datasetsBetweenCleans = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("datasets proc since last clean: " + datasetsBetweenCleans + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x04) != 0) {
							int megabytesSinceLastClean = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("megabytes proc since last clean: " + megabytesSinceLastClean + "§");
							tmp1 += 4;
						}

						if ((tmp & 0x02) != 0) {
							int numberCleansRequested = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
							display.append("num cleans requested: " + numberCleansRequested + "§");
							tmp1 += 2;
						}

						// The third flag byte selects 2-byte cleaning counts and a clean-reason
						// byte, which is shown as hex.
						if ((tmp & 0x01) != 0) {
							tmp = recordData[x + tmp1] & 0x0FF;
							tmp1 += 1;

							if ((tmp & 0x80) != 0) {
								int numberUsageCleans = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
								display.append("num usage cleans: " + numberUsageCleans + "§");
								tmp1 += 2;
							}

							if ((tmp & 0x40) != 0) {
								int numberPerfCleans = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
								display.append("num perf cleans: " + numberPerfCleans + "§");
								tmp1 += 2;
							}

							if ((tmp & 0x20) != 0) {
								int numFSCCleans = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
								display.append("num FSC cleans: " + numFSCCleans + "§");
								tmp1 += 2;
							}

							if ((tmp & 0x10) != 0) {
								int numberCleans = DataFormat.getValueAsShortMoto(recordData, x + tmp1);
								display.append("num cleans: " + numberCleans + "§");
								tmp1 += 2;
							}

							if ((tmp & 0x08) != 0) {
								hex = DataFormat.getHEXCHAR(recordData[x + tmp1]);
								display.append("clean reason: " + hex + "§");
								tmp1 += 2;
							}
						}
					}
					break;
				// Both IDs share the 0x800D layout up to data offset 55, then a 2-byte failure FSC
				// at offset 56 and a flag byte at offset 58. What the flag bits mean depends on
				// which of the two IDs is being decoded.
				case 0x8016:
				case 0x8216:
					tempOffset = x + fieldHeaderLength;
					volser = DataFormat.getFixedString(recordData, tempOffset, 8);
					display.append("volser: " + volser + "§");
					sn = DataFormat.getFixedString(recordData, tempOffset + 8, 10);
					display.append("cart SN: " + sn + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 18]);
					display.append("cart type: 0x" + hex + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 19]);
					display.append("cart format: 0x" + hex + "§");
					hex = DataFormat.getUCHAR(recordData, tempOffset + 20);
					display.append("partitions: " + hex + "§");
					cartMFGR = DataFormat.getFixedString(recordData, tempOffset + 21, 10);
					display.append("cart mfgr: " + cartMFGR + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 31]);
					display.append("media ver: 0x" + hex + "§");
					mfgDate = String.format("%02d%02d%02d§", recordData[tempOffset + 32], recordData[tempOffset + 33],
							recordData[tempOffset + 34]);
					display.append("mfg date: " + mfgDate);
					servoMFGR = DataFormat.getFixedString(recordData, tempOffset + 35, 5);
					display.append("servo mfg: " + servoMFGR + "§");
					fwLevel = DataFormat.getFixedString(recordData, tempOffset + 40, 4);
					display.append("fw level: " + fwLevel + "§");
					mm = DataFormat.getValueAsIntMoto(recordData, tempOffset + 44);
					display.append("drv threads: " + mm + "§");
					threads = DataFormat.getValueAsIntMoto(recordData, tempOffset + 48);
					display.append("media threads: " + threads + "§");
					maxTemp = DataFormat.getUCHAR(recordData, tempOffset + 52);
					display.append("max temp: " + maxTemp + "§");
					minTemp = DataFormat.getUCHAR(recordData, tempOffset + 53);
					display.append("min temp: " + minTemp + "§");
					maxHumidity = DataFormat.getUCHAR(recordData, tempOffset + 54);
					display.append("max humid: " + maxHumidity + "§");
					minHumidity = DataFormat.getUCHAR(recordData, tempOffset + 55);
					display.append("min humid: " + minHumidity + "§");
					String failFSC = DataFormat.getSHORTMotoHEX(recordData, tempOffset + 56).toUpperCase();
					display.append("failure fsc: " + failFSC + "§");
					// tmp1 starts at fieldHeaderLength + 59, the first byte after the flag, so x +
					// tmp1 walks forward from there.
					tmp = recordData[tempOffset + 58] & 0x0ff;
					tmp1 = fieldHeaderLength + 59;

					// For 0x8016, bits 0x80 down to 0x04 each add a 1-byte failure count, in that
					// order.
					if (TERFieldID == 0x8016) {
						if ((tmp & 0x80) != 0) {
							String mountFailureCount = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("mount failure count: " + mountFailureCount + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x40) != 0) {
							String unmountFailureCount = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("unmount failure count: " + unmountFailureCount + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x20) != 0) {
							String threadFailureCount = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("thread failure count: " + threadFailureCount + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x10) != 0) {
							String unthreadFailureCount = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("unthread failure count: " + unthreadFailureCount + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x08) != 0) {
							String clutchFailureCount = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("clutch failure count: " + clutchFailureCount + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x04) != 0) {
							String pickFailureCount = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("pick failure count: " + pickFailureCount + "§");
							tmp1 += 1;
						}
					}

					// For 0x8216, bit 0x80 adds a 1-byte clean flag. Bit 0x40 adds an 8-byte hex
					// dump, but only when the field is longer than 59 bytes.
					if (TERFieldID == 0x8216) {
						if ((tmp & 0x80) != 0) {
							hex = DataFormat.getHEXCHAR(recordData[x + tmp1]);
							display.append("clean flag: 0x" + hex + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x40) != 0) {
							if (fieldDataLength > 59) {
								rawData = DataFormat.getHexDump(recordData, x + tmp1, 8);
								display.append("tape alert field: " + rawData + "§");
								tmp1 += 8;
							}
						}
					}
					break;
				// The POST layout is fixed: a 2-byte FSC, a 2-byte value at data offset 4, a
				// 4-char revision at offset 8, and single bytes at offsets 12 and 13.
				case 0x8017:
					tempOffset = x + fieldHeaderLength;
					String postFSC = DataFormat.getSHORTMotoHEX(recordData, tempOffset).toUpperCase();
					display.append("POST FSC: " + postFSC + "§");
					String postSeq = DataFormat.getSHORTMotoHEX(recordData, tempOffset + 4).toUpperCase();
					display.append("Sequence: " + postSeq + "§");
					String driveRevisionLevel = DataFormat.getFixedString(recordData, tempOffset + 8, 4);
					display.append("Drive revision level: " + driveRevisionLevel + "§");
					String currentTemp = DataFormat.getUCHAR(recordData, tempOffset + 12);
					display.append("Current Temperature: " + currentTemp + "§");
					String currentHumidity = DataFormat.getUCHAR(recordData, tempOffset + 13);
					display.append("Current Humidity: " + currentHumidity + "§");
					break;
				// The first 30 data bytes are fixed: a 4-char level, two single bytes, two 8-byte
				// totals and an 8-char volser. Longer fields can also carry a 10-char cart serial
				// and a 12-char drive serial.
				case 0x8018:
					tempOffset = x + fieldHeaderLength;
					driveRevisionLevel = DataFormat.getFixedString(recordData, tempOffset, 4);
					display.append("fw level: " + driveRevisionLevel + "§");
					currentTemp = DataFormat.getUCHAR(recordData, tempOffset + 4);
					display.append("Temperature:  " + currentTemp + "§");
					currentHumidity = DataFormat.getUCHAR(recordData, tempOffset + 5);
					display.append("Humidity: " + currentHumidity + "§");
					long mm1 = DataFormat.getValueAsLongMoto(recordData, tempOffset + 6);
					display.append("CM Total mm: " + mm1 + "§");
					long mm2 = DataFormat.getValueAsLongMoto(recordData, tempOffset + 14);
					display.append("Drv Total mm: " + mm2 + "§");
					servoMFGR = DataFormat.getFixedString(recordData, tempOffset + 22, 8);
					display.append("volser: " + servoMFGR + "§");
					// The two serials are read only when the data length reaches 39 and 51.
					// Shorter fields leave them out, so nothing is read for them.
					if (fieldDataLength >= 39) {
						servoMFGR = DataFormat.getFixedString(recordData, tempOffset + 30, 10);
						display.append("cart SN: " + servoMFGR + "§");
					}
					if (fieldDataLength >= 51) {
						servoMFGR = DataFormat.getFixedString(recordData, tempOffset + 40, 12);
						display.append("drive SN: " + servoMFGR + "§");
					}

					break;
				// The layout starts with a 12-char drive serial and then follows the 0x800D item
				// order in a shorter form, ending with four single bytes at data offsets 31 to 34.
				case 0x830D:
					tempOffset = x + fieldHeaderLength;
					String driveSN = DataFormat.getFixedString(recordData, tempOffset, 12);
					display.append("Drive SN: " + driveSN + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 12]);
					display.append("Drive type: 0x" + hex + "§");
					fwLevel = DataFormat.getFixedString(recordData, tempOffset + 13, 4);
					display.append("fw level:" + fwLevel + "§");
					hex = DataFormat.getHEXCHAR(recordData[tempOffset + 17]);
					display.append("cart format :0x" + hex + "§");
					hex = DataFormat.getUCHAR(recordData, tempOffset + 18);
					display.append("partitions: " + hex + "§");
					mm = DataFormat.getValueAsIntMoto(recordData, tempOffset + 19);
					display.append("motion meters: " + mm + "§");
					threads = DataFormat.getValueAsIntMoto(recordData, tempOffset + 23);
					display.append("drv threads: " + threads + "§");
					mediaThreads = DataFormat.getValueAsIntMoto(recordData, tempOffset + 27);
					display.append("media threads: " + mediaThreads + "§");
					maxTemp = DataFormat.getUCHAR(recordData, tempOffset + 31);
					display.append("max temp: " + maxTemp + "§");
					minTemp = DataFormat.getUCHAR(recordData, tempOffset + 32);
					display.append("min temp: " + minTemp + "§");
					maxHumidity = DataFormat.getUCHAR(recordData, tempOffset + 33);
					display.append("max humid: " + maxHumidity + "§");
					minHumidity = DataFormat.getUCHAR(recordData, tempOffset + 34);
					display.append("min humid: " + minHumidity + "§");
					// As with 0x800D, the trailing flag byte (at data offset 35) is read only for
					// fields longer than 36 bytes. Bits 0x80 and 0x40 add 1 and 4 bytes.
					if (fieldDataLength > 36) {
						tmp = recordData[tempOffset + 35] & 0x0ff;
						tmp1 = fieldHeaderLength + 36;

						if ((tmp & 0x80) != 0) {
							String hiddenMounts = DataFormat.getUCHAR(recordData, x + tmp1);
							display.append("hidden mounts: " + hiddenMounts + "§");
							tmp1 += 1;
						}

						if ((tmp & 0x40) != 0) {
							int highTensionMotionMeters = DataFormat.getValueAsIntMoto(recordData, x + tmp1);
							display.append("high tension motion meters: " + highTensionMotionMeters + "§");
							tmp1 += 4;
						}
					}
					break;
				default:
					// For an unrecognised ID, the whole field, header included, is dumped from x.
					// Its bytes are shown but not decoded.
					rawData = DataFormat.getHexDump(recordData, x, fieldDataLength + fieldHeaderLength);
					display.append(rawData + "§");
					break;
			}
			// The next field starts at fieldHeaderLength + data length, matching where the data
			// is read from (x + fieldHeaderLength).
			x += (fieldHeaderLength + fieldDataLength);

			// Looks at the ID just past the field. At most one 0x8114 field is passed over per
			// loop pass, and it never appears in the output.
			int vid = DataFormat.getValueAsShortMoto(recordData, x);

			// skip a following 0x8114 field, counting it in the consumed length
			if (vid == 0x8114) {
				// Uses the same header and data-length rules as the main loop, so the skip lands
				// on the start of the next field.
				fieldHeaderLength = recordData[x + 2] + 3;
				fieldDataLength = DataFormat.getValueAsShortMoto(recordData, x + 4);
				offset[1] = offset[1] + fieldHeaderLength + fieldDataLength;
				x += (fieldHeaderLength + fieldDataLength);
			}
		}
		// If no optional header bits are set and no fields are decoded, the result is an empty
		// string.
		return (display.toString());
	}

	/*******************************************************************************************************
	 * getTerFieldName() -- returns the display name of a TER field ID
	 ******************************************************************************************************/
	String getTerFieldName(int TERFieldID) {
		// Every branch of the switch below assigns a name, so this initial value is never
		// returned.
		String TERFieldName = "";

		// The names are chosen by ID only. 0x820D gets the V2 mount-info name, even though
		// decodeData lays it out like 0x800D, and 0x8216 shares its name with 0x8016.
		switch (TERFieldID) {
		case 0x8001:
			TERFieldName = "TER_Field_SNRa";
			break;
		case 0x8002:
			TERFieldName = "TER_Field_Amplitude";
			break;
		case 0x8003:
			TERFieldName = "TER_Field_Resolution";
			break;
		case 0x8004:
			TERFieldName = "TER_Field_MRR";
			break;
		case 0x8005:
			TERFieldName = "TER_Field_WriteProblemMask";
			break;
		case 0x8006:
			TERFieldName = "TER_Field_ReadProblemMask";
			break;
		case 0x8007:
			TERFieldName = "TER_Field_ServoProblemMask";
			break;
		case 0x8008:
			TERFieldName = "TER_Field_WriteVoltage";
			break;
		case 0x8009:
			TERFieldName = "TER_Field_Alpha";
			break;
		case 0x800A:
			TERFieldName = "TER_Field_FlipMasks";
			break;
		case 0x800B:
			TERFieldName = "TER_Field_Substrate";
			break;
		case 0x800C:
			TERFieldName = "TER_Field_InvalidPES";
			break;
		case 0x800D:
			TERFieldName = "TER_Field_MountInfo";
			break;
		case 0x800E:
			TERFieldName = "TER_Field_Write";
			break;
		case 0x800F:
			TERFieldName = "TER_Field_Read";
			break;
		case 0x8010:
			TERFieldName = "TER_Field_Servo";
			break;
		case 0x8011:
			TERFieldName = "TER_Field_LocErrors";
			break;
		case 0x8012:
			TERFieldName = "TER_Field_QKCheck";
			break;
		case 0x8014:
			TERFieldName = "TER_Field_MediaSum";
			break;
		case 0x8015:
			TERFieldName = "TER_Field_CleanSum";
			break;
		case 0x8016:
		case 0x8216:
			TERFieldName = "TER_Field_MountFailure";
			break;
		case 0x8017:
			TERFieldName = "TER_Field_POST";
			break;
		case 0x8018:
			TERFieldName = "TER_Field_MTR_Info_Hter";
			break;
		case 0x820D:
		case 0x830D:
			TERFieldName = "TER_Field_MountInfo_V2";
			break;
		// Any ID not listed here is named TER_unknown, including IDs whose data decodeData
		// hex-dumps.
		default:
			TERFieldName = "TER_unknown";
		}
		return (TERFieldName);
	}

}
