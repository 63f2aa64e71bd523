package com.ibm.ts.citi.hamlet.panels;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import town.dataserver.blobdecoder.EventTrace;

/**
 * One line of a decoded trace. Lines of different traces sort together by their time stamps.
 */
public class EventTraceEntry implements Comparable<EventTraceEntry>
{
	// "2024-01-02 03:04:05", followed by a fraction after a dot or blanks
	private static final Pattern DATE = Pattern.compile("(\\d+)-(\\d+)-(\\d+) +(\\d+):(\\d+):(\\d+)[ .]*(\\d*)");
	// "3d 04h:05m:06s" or "3 days 04:05:06", followed by a fraction after a dot or blanks
	private static final Pattern DAYS = Pattern.compile("(\\d+) *d(?:ays)? +(\\d+)h?:(\\d+)m?:(\\d+)s?[ .]*(\\d*)");
	// "seconds.fraction"
	private static final Pattern SECONDS = Pattern.compile("(\\d*)\\.?(\\d*)");

	private EventTrace trace;
	private int traceNumber;
	private BigDecimal time;

	public EventTraceEntry(EventTrace trace, int traceNumber)
	{
		this.trace = trace;
		this.traceNumber = traceNumber;
		// The time is parsed once here, so compareTo never parses. traceNumber must be a valid
		// index into the trace's time stamps.
		this.time = getSeconds(String.valueOf(trace.getTimeStamp().get(traceNumber)));
	}

	public EventTrace getEventTrace()
	{
		return trace;
	}

	public int getTraceNumber()
	{
		return traceNumber;
	}

	/**
	 * Chronological order of the time stamps; equal times keep their order in a stable sort.
	 */
	public int compareTo(EventTraceEntry other)
	{
		return time.compareTo(other.time);
	}

	/**
	 * The time stamp in seconds: a date counts from 1970, a day count from 0, a number is taken as
	 * seconds; anything else is 0.
	 */
	private static BigDecimal getSeconds(String timeStamp)
	{
		long seconds = 0;
		int group = 1;
		Matcher m = DATE.matcher(timeStamp);
		// find() lets other text surround the stamp. A date is tried before a day count.
		if (m.find())
		{
			// Starting from January 1 and adding months and days rolls parts that are out of range
			// forward instead of throwing. For example, month 13 lands in the next year.
			seconds = LocalDate.of(Integer.parseInt(m.group(1)), 1, 1).plusMonths(Long.parseLong(m.group(2)) - 1)
					.plusDays(Long.parseLong(m.group(3)) - 1).toEpochDay() * 86400;
			// After a date, hours, minutes, seconds and fraction are groups 4 to 7. After a day
			// count they are groups 2 to 5.
			group = 3;
		}
		else if ((m = DAYS.matcher(timeStamp)).find())
		{
			seconds = Long.parseLong(m.group(1)) * 86400;
		}
		else
		{
			m = SECONDS.matcher(timeStamp.trim());
			m.lookingAt();
			// Text that is no number matches empty here and gives 0.0. The appended "0" keeps
			// "12." valid as "12.0".
			return new BigDecimal((m.group(1).isEmpty() ? "0" : m.group(1)) + "." + m.group(2) + "0");
		}
		seconds += Long.parseLong(m.group(group + 1)) * 3600 + Long.parseLong(m.group(group + 2)) * 60
				+ Long.parseLong(m.group(group + 3));
		// The digits are joined as text so BigDecimal keeps the fraction exactly. For example, "3d
		// 04h:05m:06s.5" gives 259200 + 14400 + 300 + 6 = 273906, then 273906.50.
		return new BigDecimal(seconds + "." + m.group(group + 4) + "0");
	}
}
