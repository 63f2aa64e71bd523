package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.DataFormat;

public class MRHeadDecoder implements FieldDataDecoder
{

	static final int entrySize = 8;

	@Override
	public String decodeData(EventElement ev, HashMap availableTables,String printableValue, byte[] buf, int[] offset, boolean[] export, int[] acl)
	{
		long aa;
		int j;
		// The export flag is cleared: the entries are added here, so the caller does not store the
		// returned value.
		if(export != null && export.length >0)
			export[0] = false;
		// Each of the 32 low bits, starting from bit 0, adds one Yes/No entry to the event in bit
		// order. Only "Yes" entries get the formatter.
		aa = DataFormat.getValueAsLongMoto(buf, offset[0]);
        int mask = 1;
        FormatterValues fmt = new FormatterValues("", "", 1, 1, 0xFF);
        for (j = 0; j < 32; j++, mask <<= 1)
        {
            if ((aa & mask) != 0)
            	ev.addToList("Yes",fmt);
            else 
            	ev.addToList("No");
        }
        return printableValue;
	}
}
