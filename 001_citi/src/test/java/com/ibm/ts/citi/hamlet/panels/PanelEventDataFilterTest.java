package com.ibm.ts.citi.hamlet.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PanelEventDataFilterTest {

	@Test
	void searchMatchesARegexIgnoringCaseAndCountsLiteralHits() {
		PanelEventDataFilter filter = new PanelEventDataFilter();
		EventModelData scsi = new EventModelData("SCSI", "Opcode (12h) INQUIRY\nopcode 00h TUR");
		EventModelData empty = new EventModelData("Empty", "");
		// The last argument marks the event hidden. It never shows, with or without a search.
		EventModelData hidden = new EventModelData("Hidden", "INQUIRY", null, true);

		// without search text every event but a hidden one shows
		assertTrue(filter.select(null, null, scsi));
		assertFalse(filter.select(null, null, hidden));

		// parentheses are literal, other characters keep their regex meaning
		filter.setSearchText("OPCODE (12");
		assertTrue(filter.select(null, null, scsi));
		// Counting is case-insensitive and literal: "OPCODE (12" occurs once.
		assertEquals(1, filter.countOccurrence(scsi));
		filter.setSearchText("op.ode");
		assertTrue(filter.select(null, null, scsi));
		// The regex matches, but the literal "op.ode" occurs nowhere.
		assertEquals(0, filter.countOccurrence(scsi));
		filter.setSearchText("opcode");
		// "Opcode" and "opcode" both count.
		assertEquals(2, filter.countOccurrence(scsi));

		// no match hides the event, but an event without data and an invalid pattern always match
		filter.setSearchText("read");
		assertFalse(filter.select(null, null, scsi));
		assertTrue(filter.select(null, null, empty));
		assertFalse(filter.select(null, null, hidden));
		// An unclosed bracket makes the pattern invalid.
		filter.setSearchText("[inq");
		assertTrue(filter.select(null, null, scsi));
	}
}
