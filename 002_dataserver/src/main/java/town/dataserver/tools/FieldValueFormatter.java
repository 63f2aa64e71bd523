package town.dataserver.tools;

import town.dataserver.blobdecoder.Decoder;
import town.dataserver.blobdecoder.DumpDecoder;

/** This Class contains the Formatter */
public class FieldValueFormatter {
	// data types of the fields
	private static final byte TYPE_BYTE = 1;
	private static final byte TYPE_USHORT = 2;
	private static final byte TYPE_ULONG = 3;
	private static final byte TYPE_HEXSHORT = 4;
	private static final byte TYPE_HEX = 5;
	private static final byte TYPE_HEXCHAR = 6;
	private static final byte TYPE_ULONGLONG = 7;
	private static final byte TYPE_ULONGLONGHEX = 8;
	private static final byte TYPE_SHORTFLOAT = 11;
	private static final byte TYPE_FLOAT = 12;
	private static final byte TYPE_DOUBLE = 13;
	private static final byte TYPE_STRING = 20;
	private static final byte TYPE_FIXEDSTRING = 21;
	/** type of the data field */
	public static final byte TYPE_BINARY = 22;
	private static final byte TYPE_VARSTR = 23;
	private static final byte TYPE_BINDATA = 24;
	private static final byte TYPE_VARDAT = 25;
	private static final byte TYPE_VARINT = 27;
	private static final byte TYPE_SHORTMOTO = 31;
	private static final byte TYPE_LONGMOTO = 32;
	private static final byte TYPE_SHORTMOTOHEX = 33;
	private static final byte TYPE_LONGMOTOHEX = 34;
	private static final byte TYPE_ULONGLONGMOTO = 35;
	private static final byte TYPE_ULONGLONGMOTOHEX = 36;
	private static final byte TYPE_MOTOVARINT = 37;
	/** type of the data field */
	public static final byte TYPE_LTOTIME = 38;
	private static final byte TYPE_FIRMWARE = 39;
	private static final byte TYPE_LSVOL = 40;
	private static final byte TYPE_LSPERF = 41;

	private static final byte TYPE_TIMESINCE1970 = 43;
	/** type of the data field */
	public static final byte TYPE_DUMPTIME = 44;
	/** type of the data field */
	public static final byte TYPE_VPDNAME = 45;
	/** type of the data field */
	public static final byte TYPE_VPDVALUE = 46;
	/** type of the data field */
	public static final byte TYPE_LTOTIME_ZERO = 47;
	/** type of the data field */
	public static final byte TYPE_NEGATE_OFFSET = 48;
	/** type of the data field */
	public static final byte TYPE_HEXDUMP = 49;
	/** type of the data field */
	public static final byte TYPE_DUMPHEADER = 50;
	/**
	 * type of the data field which will change the offset
	 */
	public static final byte TYPE_DUMPTIME_OFFSET = 51;
	/**
	 * type of the data field for nonfixed dumps
	 */
	public static final byte TYPE_DUMPNONFIXED = 52;

	/**
	 * type of the data field, not handled by formatValue
	 */
	public static final byte TYPE_UNUSED_53 = 53;

	/**
	 * type of the data field for all motorola or-varints resembling a hex value
	 */
	public static final byte TYPE_MOTOVARHEX = 54;

	/** type of the data field */
	public static final byte TYPE_VARMBEHEXDUMP = 55;

	/**
	 * type of the data field, not handled by formatValue
	 */
	public static final byte TYPE_UNUSED_56 = 56;

	/**
	 * type of the data field, not handled by formatValue
	 */
	public static final byte TYPE_UNUSED_57 = 57;
	/**
	 * type of a field to fix the offset
	 */
	public static final byte TYPE_OFFSET_FIXUP = 58;

	/**
	 * the dump time for variable dumps
	 */
	public static final byte TYPE_DUMPTIME_VAR = 59;

	/** Format the given value according to its type */
	public static String formatValue(byte type, byte[] values, int i,
			int[] multiplierAndLength, String category, Decoder decoder) {

		// The array must hold 2 or 3 ints: [0] is the field length, [1] returns the number of
		// bytes consumed, and the optional [2] is used only by TYPE_OFFSET_FIXUP.
		if (multiplierAndLength == null
				|| multiplierAndLength.length < 2
				|| multiplierAndLength.length > 3) {
			// exception case
			return "";
		}

		int length = multiplierAndLength[0];

		// Zero-length fields produce nothing, except offset fixups, which carry their size in [2].
		if (length == 0 && type != TYPE_OFFSET_FIXUP) {
			return "";
		}

		// By default the consumed size equals the declared length; the cases below that consume a
		// different amount overwrite [1].
		multiplierAndLength[1] = multiplierAndLength[0];

		switch (type) {

		case TYPE_BYTE: {
			int b = DataFormat.getByteValueAsInt(values[i]);
			return Integer.toString(b);
		}

		case TYPE_USHORT:
			return DataFormat.getUSHORT(values, i, length);
		case TYPE_ULONG:
			return DataFormat.getULONG(values, i);
		case TYPE_HEXSHORT: {
			return DataFormat.getHEXSHORT(values, i, length, category);
		}
		case TYPE_HEX: {
			String outString = (DataFormat.getHEX(values, i, length))
					.toUpperCase();
			return new StringBuilder(outString.length() + 1).append(outString)
					.append("h").toString();
		}
		case TYPE_HEXCHAR: {

			String outString = (DataFormat.getHEXCHAR(values[i]))
					.toUpperCase();
			return new StringBuilder(outString.length() + 1).append(outString)
					.append("h").toString();
		}
		case TYPE_ULONGLONG:

			return DataFormat.getULONGLONG(values, i, category);
		case TYPE_ULONGLONGHEX:

			return DataFormat.getULONGLONGHEX(values, i);
		case TYPE_SHORTFLOAT:

			return DataFormat.getSHORTFLOAT(values, i, length);
		case TYPE_FLOAT:

			return DataFormat.getFLOAT(values, i, length);
		case TYPE_DOUBLE:

			return DataFormat.getDOUBLE(values, i);
		case TYPE_TIMESINCE1970:
			return DataFormat.getValueAsTimeSince1970(values, i, 0L);
		case TYPE_STRING:
			// Uses the platform default charset.
			return new String(values, i, length);
		case TYPE_LTOTIME_ZERO: { // use 0 as timeSince1970
			return DataFormat.getValueAsLtoTime(values, i, 0L);

		}
		case TYPE_LTOTIME: {
			long timeSince1970 = 0L;
			if (decoder instanceof DumpDecoder) {
				timeSince1970 = ((DumpDecoder) decoder).timeSince1970;
			}
			return DataFormat.getValueAsLtoTime(values, i, timeSince1970);
		}
		case TYPE_FIRMWARE: {
			String firmwareNumber;
			int j = i, n = 0;
			byte[] targetArray = new byte[length];
			while (n < length) {
				targetArray[n] = values[j];
				n++;
				j++;
			}
			firmwareNumber = DataFormat.getFirmwareFromLinkLevel(targetArray, true);

			return firmwareNumber;
		}
		case TYPE_LSVOL: {
			StringBuffer lsVolumeValue = new StringBuffer("");
			multiplierAndLength[1] = DataFormat.getValueFromLSVolCharacteristics(values, i,
					lsVolumeValue);
			return lsVolumeValue.toString();
		}
		case TYPE_LSPERF: {
			StringBuffer lsPerfValue = new StringBuffer("");
			multiplierAndLength[1] = DataFormat.getValueFromLSPerfCharacteristics(values,
					i, lsPerfValue);
			return lsPerfValue.toString();
		}
		case TYPE_BINARY:
			return DataFormat.getBINARY(values, i, length);
		case TYPE_VARSTR:
			return DataFormat.getVARSTR(values, i, length);
		case TYPE_VARDAT:
			return DataFormat.getVARDAT(values, i, length);
		case TYPE_FIXEDSTRING:
			return DataFormat.getFixedString(values, i, length);
		case TYPE_VARINT: {
			return DataFormat.getVARINT(values, i, length);
		}
		case TYPE_SHORTMOTO: {
			return DataFormat.getSHORTMoto(values, i);
		}
		case TYPE_LONGMOTO: {
			if (length == 2) {
				return DataFormat.getSHORTMoto(values, i);
			} else {
				return DataFormat.getLONGMoto(values, i);
			}
		}
		case TYPE_SHORTMOTOHEX: {
			String outString = (DataFormat.getSHORTMotoHEX(values, i))
					.toUpperCase();
			return new StringBuilder(outString.length() + 1).append(outString)
					.append("h").toString();
		}
		case TYPE_LONGMOTOHEX: {
			String outString = (DataFormat.getLONGMotoHEX(values, i))
					.toUpperCase();
			return new StringBuilder(outString.length() + 1).append(outString)
					.append("h").toString();
		}
		case TYPE_ULONGLONGMOTO: {
			return DataFormat.getULONGLONGMoto(values, i);
		}
		case TYPE_ULONGLONGMOTOHEX: {
			String outString = (DataFormat.getULONGLONGMotoHEX(values, i))
					.toUpperCase();
			return new StringBuilder(outString.length() + 1).append(outString)
					.append("h").toString();
		}
		case TYPE_MOTOVARINT: {
			String outString = DataFormat.getMOTOVARINT(values, i, length);
			return outString;
		}
		case TYPE_BINDATA: {
			int binLength;
			// The data is taken to start at offset 512; for arrays shorter than that, it starts after
			// the header and length, and binLength is derived from the array size accordingly.
			if (values.length < 512) {
				binLength = values.length - 12 - length;
			} else {
				binLength = values.length - 512;
			}
			int pos = values.length - binLength;

			if (category.trim().equalsIgnoreCase("BINHEX")) {
				return DataFormat.getVARBIN(values, pos, binLength);
			} else if (category.trim().equalsIgnoreCase("BINTEXT")) {
				return new String(values, pos, binLength);
			} else if (category.trim().equalsIgnoreCase("BINBLOB")
					|| category.trim().equalsIgnoreCase("DEFAULT_")
					|| category.trim().equalsIgnoreCase("DRIVELOG")
					|| category.trim().equalsIgnoreCase("PRODPARM")) {

				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("Contains ");
				strBuilder.append(binLength);
				strBuilder.append(" bytes of data.");
				return strBuilder.toString();
			} else {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("Category ");
				strBuilder.append(category);
				strBuilder.append(" for datatype ");
				strBuilder.append(type);
				strBuilder.append(" not supported yet!");
				return strBuilder.toString();
			}
		}
		case TYPE_DUMPTIME: {
			String dumpTime = "";
			if (decoder instanceof DumpDecoder) {
				dumpTime = ((DumpDecoder) decoder).calculateDumpTime(values, i);
			}
			return dumpTime;
		}
		case TYPE_VPDNAME: {
			StringBuffer vpdentryName = new StringBuffer("");
			length = multiplierAndLength[0];
			multiplierAndLength[1] = decoder.getVPDEntryName(values, i,
					vpdentryName);
			return vpdentryName.toString();
		}
		case TYPE_VPDVALUE: {
			StringBuffer vpdentryValue = new StringBuffer("");
			length = multiplierAndLength[0];
			multiplierAndLength[1] = decoder.getVPDEntryValue(values, i,
					vpdentryValue);
			return vpdentryValue.toString();
		}
		case TYPE_NEGATE_OFFSET: {
			// negate offset
			multiplierAndLength[1] = multiplierAndLength[0] * -1;
			return "";
		}
		case TYPE_HEXDUMP: {
			String hexDump = DataFormat.getHexDump(values, i, length);
			return hexDump;
		}
		case TYPE_DUMPHEADER: {
			String res = DataFormat.getDumpEntryHeader(values, length);

			return res;
		}
		case TYPE_DUMPTIME_OFFSET: {
			String dumpTime = "";
			int noDataFound = 0;
			// the value at 0x24 selects an additional offset of 8 bytes if its
			// top two bits are 01 and bit 27 is set
			int fixed = DataFormat.getValueAsIntMoto(values, 0x24);
			// With fixed = 0x48000000 the top bits are 01 and bit 27 is set, so the dump time is
			// read 8 bytes further on.
			if ((fixed & 0xC0000000) == 0x40000000
					&& (fixed & 0x08000000) != 0) {
				noDataFound += 8;
			}
			// check if enough data is available
			if (i + noDataFound + 12 >= values.length) {
				return null;
			}
			if (DataFormat.getValueAsIntMoto(values, i + noDataFound) == 0) {
				return null;
			}

			// The cast assumes that this type is only used with a DumpDecoder; any other decoder
			// throws here.
			dumpTime = ((DumpDecoder) decoder).calculateDumpTime(values, i
					+ noDataFound);
			// skip the next 4 bytes
			multiplierAndLength[1] = noDataFound + 4 + 4;
			return dumpTime;
		}
		case TYPE_DUMPNONFIXED: {
			String nonFixedDump = "";
			nonFixedDump = DataFormat.getDumpNonFixedHexDump(values, i,
					multiplierAndLength);
			// check if enough data is available
			if (i + multiplierAndLength[1] >= values.length) {
				return null;
			}

			return nonFixedDump;
		}
		case TYPE_MOTOVARHEX: {
			String varHexDump = DataFormat.getMOTOVARHEX(values, i, length);
			return varHexDump;
		}
		case TYPE_VARMBEHEXDUMP: {
			return DataFormat.getVarMbeHexDump(values, i, multiplierAndLength);
		}
		case TYPE_OFFSET_FIXUP: {
			if (multiplierAndLength.length != 3
					|| multiplierAndLength[2] == 0) {
				return "";
			}
			int runTimeExpansion = 0;
			// Example: i=100, [2]=40 and [0]=20 give 60; 100-60=40, which is negated to -40, so
			// the position moves back by 40.
			int datafieldSize = multiplierAndLength[2] + runTimeExpansion
					+ multiplierAndLength[0];
			int totalLength = i - datafieldSize;
			totalLength = totalLength * -1;
			multiplierAndLength[1] = totalLength;
			return "";
		}
		case TYPE_DUMPTIME_VAR: {
			String dumpTimeVar = "";
			if (decoder instanceof DumpDecoder) {
				dumpTimeVar = ((DumpDecoder) decoder).calculateDumpTimeVar(
						values, i, length);
			}
			return dumpTimeVar;
		}
		default:
			// undefined type
			return "UDT";
		}
	}

	/**
	 * call formatValue without Exceptions
	 * 
	 * @param tempType
	 * @param currentPos
	 * @param multiplierAndLenght
	 * @param values
	 * @param category
	 * @param decoder
	 * @return formated value or null on error
	 */
	public static String formatValueSafe(byte tempType, int currentPos,
			int[] multiplierAndLenght, byte[] values, String category,
			Decoder decoder) {
		// Any runtime exception, such as an index past the end of values, becomes null.
		try {
			return formatValue(tempType, values, currentPos,
					multiplierAndLenght, category, decoder);
		} catch (Exception x) {
			return null;
		}
	}

}
