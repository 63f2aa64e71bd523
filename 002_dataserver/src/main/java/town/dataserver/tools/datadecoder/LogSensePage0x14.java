/*
 * Decodes a log parameter by its 16-bit tag, read two bytes before the field, using the length
 * byte at offset+1. Tags 0x40 and 0x41 become a fixed string of that length starting at offset+2.
 * Tag 0x1000 becomes a table of density, medium and motion-hour rows whose codes are looked up in
 * the DENS and ML_MS_MEDIUM_TYPE match lists. Any other tag keeps the caller's printable value.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.MatchList;
import town.dataserver.tools.DataFormat;

public class LogSensePage0x14 implements FieldDataDecoder {
	
	static final int entrySize = 8;

	@Override
	public String decodeData(EventElement ev, HashMap availableTables, String printableValue, byte[] buf, int[] offset, boolean[] export, int[] acl) {

		int tag = DataFormat.getValueAsShortMoto(buf, offset[0] - 2);
		int len = buf[offset[0] + 1] & 0xFF;

		switch (tag)
		{
		case 0x0040:
		case 0x0041:
			printableValue = DataFormat.getFixedString(buf, offset[0] + 2, len);
			break;

		case 0x1000:
		{
			// Identity array holding 0 through 254, passed to each match-list lookup.
			int[] forAll = new int[0xFF];
			for (int i = 0; i < forAll.length; i++) {
				forAll[i] = i;
			}
			StringBuffer sb = new StringBuffer();
			int denseTable = MatchList.getMatchListTag(availableTables, "DENS");
			int mediaTable = MatchList.getMatchListTag(availableTables, "ML_MS_MEDIUM_TYPE");
			sb.append("Density Code           Media Code                   Media Motion Hours §");
			// Entries start at offset+4 and are 8 bytes each (density byte, medium byte, 4-byte
			// hours); a len of 16 yields two rows, read at offset+4 and offset+12.
			for (int i = 0; i < len; i += entrySize)
			{
				int dens_code = buf[offset[0] + 4 + i] & 0xFF;
				int mm_code = buf[offset[0] + 5 + i] & 0xFF;
				int hours = DataFormat.getValueAsIntMoto(buf, offset[0] + 6 + i);
				sb.append(String.format("%-20s   %-28s %d §",
						MatchList.getMatchListEntry(denseTable, Integer.toString(dens_code), availableTables, forAll, null, null),
						MatchList.getMatchListEntry(mediaTable, Integer.toString(mm_code), availableTables, forAll, null, null),
						hours));
			}
			printableValue = sb.toString();
		}
		break;

		default:
			break;
		}

		return printableValue;


	}

}
