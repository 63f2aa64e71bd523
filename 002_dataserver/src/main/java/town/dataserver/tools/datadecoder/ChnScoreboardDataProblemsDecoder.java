/*
 * Renders one 16-bit problem word from the scoreboard data as a four-character code. The low six
 * bits pick a two-character residue, and bits 0x40, 0x200 and 0x400 pick a track character placed
 * before it. Bits 0x80 and 0x100 then pick a leading sector character, whose letter depends on the
 * event name. Callers without access level 50 see only the S, O and D characters; all others
 * become dots.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;

public class ChnScoreboardDataProblemsDecoder implements FieldDataDecoder{

	@Override
	public String decodeData(EventElement ev, HashMap availableTables,String printableValue, byte[] buf, int[] offset, boolean[] export, int[] acl) {
		 
		String residue = "";
        // Only bits 0 through 10 of the value affect the result; higher bits are ignored.
        int value = DataFormat.getValueAsShortMoto(buf, offset[0]);
        // Bits 4-5 choose the first residue character ('.', 'o', 's', 'b' for 0-3), and bits 0-3
        // choose the second: 0 gives '.', 1 'O', 2 'S', 4 'o', 8 's', and any other combination
        // '*'. Example: 0x12 has bits 4-5 = 1 and bits 0-3 = 2, giving "oS". The mask yields 0-63
        // and every such case is listed, so the default branch never runs.
        switch (value & 0x3F)
        {
            case  0: residue = ".."; break;      
            case  1: residue = ".O"; break;      
            case  2: residue = ".S"; break;      
            case  3: residue = ".*"; break;      
            case  4: residue = ".o"; break;      
            case  5: residue = ".*"; break;      
            case  6: residue = ".*"; break;      
            case  7: residue = ".*"; break;      
            case  8: residue = ".s"; break;      
            case  9: residue = ".*"; break;      
            case 10: residue = ".*"; break;      
            case 11: residue = ".*"; break;      
            case 12: residue = ".*"; break;      
            case 13: residue = ".*"; break;      
            case 14: residue = ".*"; break;      
            case 15: residue = ".*"; break;      
            case 16: residue = "o."; break;      
            case 17: residue = "oO"; break;      
            case 18: residue = "oS"; break;      
            case 19: residue = "o*"; break;      
            case 20: residue = "oo"; break;      
            case 21: residue = "o*"; break;      
            case 22: residue = "o*"; break;      
            case 23: residue = "o*"; break;      
            case 24: residue = "os"; break;      
            case 25: residue = "o*"; break;      
            case 26: residue = "o*"; break;      
            case 27: residue = "o*"; break;      
            case 28: residue = "o*"; break;      
            case 29: residue = "o*"; break;      
            case 30: residue = "o*"; break;      
            case 31: residue = "o*"; break;      
            case 32: residue = "s."; break;      
            case 33: residue = "sO"; break;      
            case 34: residue = "sS"; break;      
            case 35: residue = "s*"; break;      
            case 36: residue = "so"; break;      
            case 37: residue = "s*"; break;      
            case 38: residue = "s*"; break;      
            case 39: residue = "s*"; break;      
            case 40: residue = "ss"; break;      
            case 41: residue = "s*"; break;      
            case 42: residue = "s*"; break;      
            case 43: residue = "s*"; break;      
            case 44: residue = "s*"; break;      
            case 45: residue = "s*"; break;      
            case 46: residue = "s*"; break;      
            case 47: residue = "s*"; break;      
            case 48: residue = "b."; break;      
            case 49: residue = "bO"; break;      
            case 50: residue = "bS"; break;      
            case 51: residue = "b*"; break;      
            case 52: residue = "bo"; break;      
            case 53: residue = "b*"; break;      
            case 54: residue = "b*"; break;      
            case 55: residue = "b*"; break;      
            case 56: residue = "bs"; break;      
            case 57: residue = "b*"; break;      
            case 58: residue = "b*"; break;      
            case 59: residue = "b*"; break;      
            case 60: residue = "b*"; break;      
            case 61: residue = "b*"; break;      
            case 62: residue = "b*"; break;      
            case 63: residue = "b*"; break;      
            default: break;
        }

        String trackData;
        // Checked in priority order: 0x400 wins over 0x200, which wins over 0x40, so only one
        // track character is emitted even when several of these bits are set.
        if ((value & 0x0400) != 0)
            trackData = "D" + residue;
        else if ((value & 0x0200) != 0)
            trackData = "a" + residue;
        else if ((value & 0x40) != 0)
            trackData = "A" + residue;
        else
            trackData = "." + residue;

        String sector;
        // 0x80 takes priority over 0x100, and events whose name contains "servo" in any case get
        // I/i while all others get N/n. Example: value 0x0481 gives residue ".O", track "D.O" and,
        // for a servo event, "ID.O".
        if ((value & 0x80) != 0)
        {
        	if(ev.getName().toLowerCase().contains("servo"))
        		sector = "I" + trackData;
        	else
        		sector = "N" + trackData;
        }
        else if ((value & 0x100) != 0)
        {
        	if(ev.getName().toLowerCase().contains("servo"))
        		sector = "i" + trackData;
        	else
        		sector = "n" + trackData;
        }
        else
            sector = "." + trackData;

        
        // Without access level 50, every character except S, O and D is blanked to '.', so "ID.O"
        // becomes ".D.O"; the string always stays four characters long.
        if (!AclChecker.hasAccess(50, acl)) {
        	StringBuilder sb = new StringBuilder(sector);
        	for (int i = 0; i < sb.length(); i++) {
        		char c = sb.charAt(i);
        		if (c != 'S' && c != 'O' && c != 'D') {
        			sb.setCharAt(i, '.');
        		}
        	}
        	sector = sb.toString();
        }
        
        return sector;

	}
}
