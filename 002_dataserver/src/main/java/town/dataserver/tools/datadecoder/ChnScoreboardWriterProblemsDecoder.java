/*
 * Maps the low six bits of a 16-bit writer problem word to a four-character code from a fixed
 * table. For callers without access level 50 it then blanks every character other than c, O and C.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;

public class ChnScoreboardWriterProblemsDecoder implements FieldDataDecoder {

	@Override
	public String decodeData(EventElement ev, HashMap availableTables,
			String printableValue, byte[] buf, int[] offset,
			boolean[] export, int[] acl) {

		String sector = "....";
		int value = DataFormat.getValueAsShortMoto(buf, offset[0]);
		// For values 0-23, bit 0 puts 'O' in position 3 and bit 4 puts 'o' in position 2. Bit 1
		// puts 'c' in position 1, or 'C' when bit 2 is also set; bit 2 alone has no effect. Values
		// 8-15 all give "....", and values 24-63 hit the default and keep the initial "....".
		// Example: 23 gives ".CoO", which restricted callers see as ".C.O".
		switch (value & 0x3f)
		{
		 case  0: sector = "...."; break;     
		 case  1: sector = "...O"; break;     
		 case  2: sector = ".c.."; break;     
		 case  3: sector = ".c.O"; break;     
		 case  4: sector = "...."; break;     
		 case  5: sector = "...O"; break;     
		 case  6: sector = ".C.."; break;     
		 case  7: sector = ".C.O"; break;     
		 case  8: sector = "...."; break;     
		 case  9: sector = "...."; break;     
		 case 10: sector = "...."; break;     
		 case 11: sector = "...."; break;     
		 case 12: sector = "...."; break;     
		 case 13: sector = "...."; break;     
		 case 14: sector = "...."; break;     
		 case 15: sector = "...."; break;     
		 case 16: sector = "..o."; break;     
		 case 17: sector = "..oO"; break;     
		 case 18: sector = ".co."; break;     
		 case 19: sector = ".coO"; break;     
		 case 20: sector = "..o."; break;     
		 case 21: sector = "..oO"; break;     
		 case 22: sector = ".Co."; break;     
		 case 23: sector = ".CoO"; break;     
		 default: break;
		}

		if (!AclChecker.hasAccess(50, acl))
		{
			StringBuilder sb = new StringBuilder(sector);
			for (int i = 0; i < sb.length(); i++) {
				char c = sb.charAt(i);
				if (c != 'c' && c != 'O' && c != 'C') {
					sb.setCharAt(i, '.');
				}
			}
			sector = sb.toString();
		}

		return sector;
	}
}
