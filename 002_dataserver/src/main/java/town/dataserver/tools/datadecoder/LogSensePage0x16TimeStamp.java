/*
 * Formats a 6-byte timestamp either as an absolute time or as an elapsed "Nd HHh:MMm:SSs"
 * duration, and returns an empty string for a zero value.
 */
package town.dataserver.tools.datadecoder;

import java.util.Calendar;
import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

public class LogSensePage0x16TimeStamp implements FieldDataDecoder {

	static final int entrySize = 8;
	@Override
	public String decodeData(EventElement ev, HashMap availableTables,
			String printableValue, byte[] buf, int[] offset, boolean[] export,
			int[] acl) {
		int off= offset[0];
		long timestamp = DataFormat.getMOTOVARLONG(buf, off, 6);
		if(timestamp == 0)
			return "";
        // The raw value is divided by 1000 and then split by 60, 60 and 24. Example: raw 93784000
        // gives 93784, so d=1, h=2, m=3 and s=4.
        long ms = timestamp / 1000;
        long s = ms % 60;
        long m = (ms / 60) % 60;
        long h = (ms / 60 / 60) % 24;
        // d decides the format: from 3650 days up to (current year - 1965) * 365 days, the raw
        // bytes are reformatted as an absolute time, and smaller or larger counts fall through to
        // the duration string.
        long d = ms / 60 / 60 / 24;

        // a large day count is an absolute time rather than an elapsed duration
        if (d >= 10 * 365 && d < (Calendar.getInstance().get(Calendar.YEAR) - 1965) * 365)
        {
            printableValue = DataFormat.getValueAsTimeSince1970(buf, off, 0);
        }
        else
        {
        	String daystr = "";
        	daystr += Long.toString(d);
        	daystr += "d ";
        	String hourstr = StringTrimmer.trimLeftToLength(Long.toString(h),2, "0");
        	daystr += hourstr;
        	daystr += "h:";
        	String minstr = StringTrimmer.trimLeftToLength(Long.toString(m), 2, "0");;
        	daystr += minstr;
        	daystr += "m:";
        	String secstr = StringTrimmer.trimLeftToLength(Long.toString(s),2, "0");;
        	daystr += secstr;
        	daystr += "s";
        	return daystr;
        }
		return printableValue;
	}

}
