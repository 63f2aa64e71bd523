package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class MRServoHeadDecoder implements FieldDataDecoder
{

	static final int entrySize = 8;

	@Override
	public String decodeData(EventElement ev, HashMap availableTables , String currentTableName, byte[] buf, int[] offset, boolean[] ignore, int[] acl)
	{
		byte ramp;
		int j;
		// The first ignore flag is cleared so that the caller keeps this field.
		if(ignore != null && ignore.length >0)
			ignore[0] = false;
		ramp = buf[offset[0]];
        int bmask = 1;
        FormatterValues fmt = new FormatterValues("", "", 1, 1, 0xFF);
        // Only bits 0 and 1 of the byte are reported, giving two Yes/No entries with bit 0 first.
        for (j = 0; j < 2; j++, bmask <<= 1)
        {
            if ((ramp & bmask) != 0)
            	ev.addToList("Yes", fmt);
            else 
            	ev.addToList("No");
        }
        return currentTableName;
	}
}
