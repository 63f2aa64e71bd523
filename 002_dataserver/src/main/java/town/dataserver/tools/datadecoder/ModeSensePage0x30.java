/*
 * Formats a socket-address record found at the current offset as '§'-separated lines, each with a
 * 20-column label: address length, family in hex and port, then an address part chosen by the
 * length and family pair. Length 16 with family 2 prints a dotted four-byte address. Length 28
 * with family 10 prints flow info, eight hex groups and a scope id. Any other pair dumps three
 * 8-byte binary slices.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;

public class ModeSensePage0x30 implements FieldDataDecoder
{
	@Override
	public String decodeData( EventElement _eventElement, HashMap _eventFields, String _printableValue, byte[] _data, int[] _offset, boolean[] _export, int[] _acl )
	{
	    // The offset is only read here and never written back, so how far the field spans is left
	    // to the caller.
	    int p = _offset[0];
		int l = _data[p] & 0xFF;
		int f = _data[p+1] & 0xFF;
		int port = DataFormat.getValueAsShortMoto(_data, p+2);
		
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(String.format("%-20s: %s", "Address Length", l));
		sb.append('§');
		sb.append(String.format("%-20s: %02Xh", "Address Family", f));
		sb.append('§');
		sb.append(String.format("%-20s: %s", "Port", port));
		sb.append('§');
		
		if(l == 16 && f == 2) { // IPv4
			sb.append(String.format("%-20s: ", "Internet Address"));
			// Each byte is masked with 0xFF so that values above 127 print unsigned; for example,
			// bytes C0 A8 00 01 give 192.168.0.1.
			sb.append(String.format("%s.%s.%s.%s", _data[p+4] & 0xFF, _data[p+5] & 0xFF, _data[p+6] & 0xFF, _data[p+7] & 0xFF));
			sb.append('§');
		} else if(l == 28 && f == 10) { // IPv6
			sb.append(String.format("%-20s: %s", "Flow Info", DataFormat.getBINARY(_data, p+4, 4)));
			sb.append('§');
			sb.append(String.format("%-20s: ", "Internet Address"));
			// 2b * 8
			sb.append(String.format("%x:%x:%x:%x:%x:%x:%x:%x", 
					DataFormat.getValueAsShortMoto(_data, p+8), 
					DataFormat.getValueAsShortMoto(_data, p+10), 
					DataFormat.getValueAsShortMoto(_data, p+12), 
					DataFormat.getValueAsShortMoto(_data, p+14),
					DataFormat.getValueAsShortMoto(_data, p+16),
					DataFormat.getValueAsShortMoto(_data, p+18),
					DataFormat.getValueAsShortMoto(_data, p+20),
					DataFormat.getValueAsShortMoto(_data, p+22)));
			sb.append('§');
			sb.append(String.format("%-20s: %s", "Scope Id", DataFormat.getBINARY(_data, p+24, 4)));
			sb.append('§');
		} else {
			sb.append(String.format("%-20s: %s", "Byte 4-16", DataFormat.getBINARY(_data, p+4, 8)));
			sb.append('§');
			sb.append(String.format("%-20s: %s", "Byte 12-20", DataFormat.getBINARY(_data, p+12, 8)));
			sb.append('§');
			// Unlike the other two branches, this one ends without a trailing separator.
			sb.append(String.format("%-20s: %s", "Byte 20-28", DataFormat.getBINARY(_data, p+20, 8)));
		}
		
		return sb.toString();
	}
}
