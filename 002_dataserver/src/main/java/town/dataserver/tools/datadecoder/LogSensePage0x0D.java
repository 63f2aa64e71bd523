/*
 * Decodes an environmental log parameter into §-separated label/value lines, choosing the layout
 * from the 16-bit tag two bytes before the field. Tags 0 to 0xFF give the temperature layout, tag
 * 0x100 gives the humidity layout, and any other tag returns the caller's printable value
 * unchanged. Both layouts read a validity flag from bit 0 of byte off+2 and seven one-byte
 * readings from off+3 through off+9.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;

public class LogSensePage0x0D implements FieldDataDecoder {

	static final int entrySize = 8;
	final String separator = "§";
	@Override
	public String decodeData(EventElement ev, HashMap availableTables, String printableValue,byte[] buf, int[] offset, boolean[] export, int[] acl) 
	{
		int off= offset[0];
		int tag = DataFormat.getValueAsShortMoto(buf, off - 2);
		StringBuffer sb = new StringBuffer();
		// Any tag below 0 or above 0x100 falls back to the already formatted value.
		if (tag < 0 || tag > 0x100) 
			return printableValue;
        if (tag < 0x100)
        {
        	// Bit 0 of this byte controls only the last two lines (max and min mounted), which
        	// print Ignored when it is clear; the other readings are shown regardless of it.
        	int valid = buf[off + 2] & 1;
        	sb.append("Mounted Temp Valid : ");
        	if (valid == 1)
        		sb.append("Yes");
        	else
        		sb.append ("No");
        	sb.append("§Temperature        : ");
        	// temperatures are sign-magnitude bytes, 0x80 marks an invalid value
        	int mountedTemp = buf[off + 3] & 0xFF;
        	// Example: 0x85 prints -5, 0x19 prints +25 and 0x80 prints Invalid.
        	if(mountedTemp == 0x80)
        		sb.append("Invalid");
        	else if(mountedTemp  > 0x80)
        		sb.append("-" + String.valueOf(mountedTemp & 0x7F));
        	else 
        		sb.append("+" + String.valueOf(mountedTemp & 0x7F));
        	sb.append("§Lifetime Max Temp  : ");
        	mountedTemp = buf[off + 4] & 0xFF;
        	if(mountedTemp == 0x80)
        		sb.append("Invalid");
        	else if(mountedTemp  > 0x80)
        		sb.append("-" + String.valueOf(mountedTemp & 0x7F));
        	else 
        		sb.append("+" + String.valueOf(mountedTemp & 0x7F));

    		sb.append("§Lifetime Min Temp  : ");
    		mountedTemp = buf[off + 5] & 0xFF;
    		if(mountedTemp == 0x80)
    			sb.append("Invalid");
    		else if(mountedTemp  > 0x80)
    			sb.append("-" + String.valueOf(mountedTemp & 0x7F));
    		else 
    			sb.append("+" + String.valueOf(mountedTemp & 0x7F));

    		sb.append("§Max Temp Since PO  : ");
    		mountedTemp = buf[off + 6] & 0xFF;
    		if(mountedTemp == 0x80)
    			sb.append("Invalid");
    		else if(mountedTemp  > 0x80)
    			sb.append("-" + String.valueOf(mountedTemp & 0x7F));
    		else 
    			sb.append("+" + String.valueOf(mountedTemp & 0x7F));

    		sb.append("§Min Temp Since PO  : ");
    		mountedTemp = buf[off + 7] & 0xFF;
    		if(mountedTemp == 0x80)
    			sb.append("Invalid");
    		else if(mountedTemp  > 0x80)
    			sb.append("-" + String.valueOf(mountedTemp & 0x7F));
    		else 
    			sb.append("+" + String.valueOf(mountedTemp & 0x7F));

    		sb.append("§Max Mounted Temp   : ");
    		mountedTemp = buf[off + 8] & 0xFF;
    		// The mounted extremes have no 0x80 check, so when valid is set a raw 0x80 prints as
    		// +0.
    		if(valid == 0)
    			sb.append("Ignored");
    		else if(mountedTemp  > 0x80)
    			sb.append("-" + String.valueOf(mountedTemp & 0x7F));
    		else 
    			sb.append("+" + String.valueOf(mountedTemp & 0x7F));

    		sb.append("§Min Mounted Temp   : ");
    		mountedTemp = buf[off + 9] & 0xFF;
    		if(valid == 0)
    			sb.append("Ignored");
    		else if(mountedTemp  > 0x80)
    			sb.append("-" + String.valueOf(mountedTemp & 0x7F));
    		else 
    			sb.append("+" + String.valueOf(mountedTemp & 0x7F));

    		return sb.toString();
        }
        else
        {
        	
        	// Reached only for tag 0x100; the flag byte has the same meaning as in the temperature
        	// layout.
        	int valid = buf[off + 2] & 1;
        	sb.append("Mounted Hum Valid  : ");
        	if (valid == 1)
        		sb.append("Yes");
        	else
        		sb.append ("No");
        	
        	sb.append("§Relative Humidity  : ");
        	int mountedHum = buf[off + 3] & 0xFF;
        	// Humidity readings are plain unsigned bytes: anything over 100 prints Invalid, so the
        	// & 0x7F mask never changes a printed value. Example: 0x37 prints 55, 0xC8 prints
        	// Invalid.
        	if(mountedHum > 100)
        		sb.append("Invalid");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	sb.append("§Lifetime Max Humid : ");
        	mountedHum = buf[off + 4] & 0xFF;
        	if(mountedHum > 100)
        		sb.append("Invalid");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	sb.append("§Lifetime Min Humid : ");
        	mountedHum = buf[off + 5] & 0xFF;
        	if(mountedHum > 100)
        		sb.append("Invalid");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	sb.append("§Max Humid Since PO : ");
        	mountedHum = buf[off + 6] & 0xFF;
        	if(mountedHum > 100)
        		sb.append("Invalid");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	sb.append("§Min Humid Since PO : ");
        	mountedHum = buf[off + 7] & 0xFF;
        	if(mountedHum > 100)
        		sb.append("Invalid");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	sb.append("§Max Mounted Humid  : ");
        	mountedHum = buf[off + 8] & 0xFF;
        	// Only the validity flag is checked here, with no range test, so a raw 200 (0xC8)
        	// prints as 72 after the 7-bit mask.
        	if(valid == 0)
        		sb.append("Ignored");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	sb.append("§Min Mounted Humid  : ");
        	mountedHum = buf[off + 9] & 0xFF;
        	if(valid == 0)
        		sb.append("Ignored");
        	else
        		sb.append(String.valueOf(mountedHum & 0x7F));
        	
        	return sb.toString();
        }
	}

}
