/*
 * Formats a table of 16-byte entries as §-separated text rows: a header line, then for each entry
 * six hex columns followed by flag labels decoded from the entry's second byte.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;

public class FCDD0006Decoder implements FieldDataDecoder {

	@Override
	public String decodeData(EventElement ev, HashMap availableTables,String printableValue, byte[] buf, int[] offset, boolean[] export, int[] acl) 
	{
		int curoffset = offset[0];
        // The 32-bit size sits 12 bytes before the field, and 32 is subtracted before dividing by
        // the entry length. A size of 96 therefore yields 4 entries, and any size below 48 yields
        // only the header.
        int mrsize_value = DataFormat.getValueAsIntMoto(buf, curoffset - 12);
        int entry_len = 16;
        int count = (mrsize_value-32)/entry_len;
        StringBuffer sb = new StringBuffer();
        sb.append("Ay_LB      AY_Len     ISR    IER    SqF1   AY_Rdy§");
        while (count-->0)
        {
        	sb.append(String.format("%-10s %-10s %-5s  %-5s  %-5s  %-5s",DataFormat.getMOTOVARHEX(buf, curoffset+6, 4),DataFormat.getMOTOVARHEX(buf, curoffset+2, 4),DataFormat.getMOTOVARHEX(buf, curoffset+10, 2),DataFormat.getMOTOVARHEX(buf, curoffset+12, 2),DataFormat.getMOTOVARHEX(buf, curoffset+14, 2),DataFormat.getMOTOVARHEX(buf, curoffset, 2)));
        	// The flag byte is also the second byte of the AY_Rdy column; sign extension of the
        	// byte still leaves bit 0x80 testable.
        	int descr = buf[curoffset+1];
        	if((descr&0x40) != 0)
        		sb.append(" 1st ");
        	else
        		sb.append(" ----");
        	if((descr&0x80) != 0)
        		sb.append(" LAST");
        	else
        		sb.append(" ----");
        	if((descr&0x08) != 0)
        		sb.append(" FM");
        	else
        		sb.append(" --");
        	if((descr&0x10) != 0)
        		sb.append(" EOD ");
        	else
        		sb.append(" ---");
        	if((descr&0x20) != 0)
        		sb.append(" CRC");
        	else
        		sb.append(" ---");
        	// FAIL is printed only when its bit is set, while !DONE and !FULL are printed only
        	// when bits 0x01 and 0x02 are clear.
        	if((descr&0x04) != 0)
        		sb.append(" FAIL");
        	if((descr&0x01) == 0)
        		sb.append(" !DONE");
        	if((descr&0x02) == 0)
        		sb.append(" !FULL");
        	sb.append("§");

        	curoffset+=entry_len;
        }
        // (char)167 is the same § character, so the text ends with two separators.
        sb.append((char)167);
        return sb.toString();
	}

}
