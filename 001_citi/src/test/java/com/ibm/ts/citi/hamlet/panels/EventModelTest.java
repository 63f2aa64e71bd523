/*
 * Builds a dump in a temporary folder that holds a nested dump and two system test results, parses
 * it into an event model, and checks the top-level nodes, their order and content, and
 * containElement.
 */
package com.ibm.ts.citi.hamlet.panels;

import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.dump;
import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.systemTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

class EventModelTest {
	@TempDir
	Path dir;

	@Test
	void everyEventIsATopLevelNodeAndTheNestedDumpMarkerIsAResource() throws Exception {
		byte[] dump = dump(TestDumps.LINK_LEVEL, dump("D3I0_INNER", null), systemTest("FAILED"), systemTest("PASSED"));
		LinkedList<EventModelData> model = new LinkedList<EventModelData>();
		EventModel.createEventModelData(TestDumps.open(dir, "a.dmp", dump), null, model);

		List<String> names = model.stream().map(EventModelData::getEventName).map(String::trim).toList();
		assertTrue(names.containsAll(List.of("ITDT Parsing Summary", "DUMP Header", "VPD")), names.toString());
		// The two SYSTEM TEST events sit next to each other and come out in the reverse of the
		// order they were put into the dump: PASSED first, FAILED second.
		int first = names.indexOf("SYSTEM TEST");
		assertEquals(first + 1, names.lastIndexOf("SYSTEM TEST"), names.toString());
		assertTrue(model.get(first).getEventdata().contains("PASSED"));
		assertTrue(model.get(first + 1).getEventdata().contains("FAILED"));
		// The model is flat: no event has children.
		assertTrue(model.stream().allMatch(m -> m.children.isEmpty()));
		assertInstanceOf(EventModelDataResource.class, model.get(names.indexOf("Nested Dump")));

		// containElement finds the VPD event but reports false for "SCSI ".
		assertTrue(EventModel.containElement(model, "VPD"));
		assertFalse(EventModel.containElement(model, "SCSI "));
	}
}
