package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class MRServoHeadDecoder implements FieldDataDecoder
{

	static final int entrySize = 8;

	@Override
	public String decodeData(EventElement ev, HashMap availableTables , String printableValue, byte[] buf, int[] offset, boolean[] export, int[] acl)
	{
		byte ramp;
		int j;
		// The export flag is cleared: the entries are added here, so the caller does not store the
		// returned value.
		if(export != null && export.length >0)
			export[0] = false;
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
        return printableValue;
	}
}
