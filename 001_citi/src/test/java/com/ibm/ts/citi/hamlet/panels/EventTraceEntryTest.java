/*
 * Checks that EventTraceEntry orders trace lines by the time their stamps express, whatever the
 * format: elapsed seconds, day and hour counts, day fractions or calendar dates.
 */
package com.ibm.ts.citi.hamlet.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import town.dataserver.blobdecoder.EventTrace;

class EventTraceEntryTest {

	@Test
	void linesSortByTheTimeTheirStampsStandForAndEqualTimesKeepTheirOrder() {
		EventTrace trace = new EventTrace();
		List<String> stamps = List.of("2024-01-02 03:04:05.5", "2024-01-02 03:04:05 25", "10d 00h:00m:00s",
				"2d 23h:59m:59s.5", "2d 23h:59m:59s 25", "3.000001 (3 days 00:00:00.000001)", "120.5", "0d 00h:02m:00s.5", "");
		trace.getTimeStamp().addAll(stamps);
		List<EventTraceEntry> entries = new ArrayList<EventTraceEntry>();
		for (int i = 0; i < stamps.size(); i++) {
			entries.add(new EventTraceEntry(trace, i));
		}
		Collections.sort(entries);
		// The empty stamp sorts first and calendar dates last. "120.5" and "0d 00h:02m:00s.5" both
		// mean 120.5 s and keep their input order.
		assertEquals(List.of("", "120.5", "0d 00h:02m:00s.5", "2d 23h:59m:59s 25", "2d 23h:59m:59s.5",
				"3.000001 (3 days 00:00:00.000001)", "10d 00h:00m:00s", "2024-01-02 03:04:05 25", "2024-01-02 03:04:05.5"),
				entries.stream().map(e -> trace.getTimeStamp().get(e.getTraceNumber())).toList());
	}
}
