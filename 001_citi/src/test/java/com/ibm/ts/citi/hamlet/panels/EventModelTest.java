package com.ibm.ts.citi.hamlet.panels;

import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.dump;
import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.testutil.DumpBuilder.be;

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
	void eventsOfOneNameShareANodeAndTheNestedDumpMarkerIsAResource() throws Exception {
		byte[] dump = dump(TestDumps.LINK_LEVEL, dump("D3I0_INNER", null),
				entry(0x100, 1, "SECOND VPD      ", "SN0000000002", be(2)));
		LinkedList<EventModelData> model = new LinkedList<EventModelData>();
		EventModel.createEventModelData(TestDumps.open(dir, "a.dmp", dump), null, model);

		List<String> names = model.stream().map(EventModelData::getEventName).map(String::trim).toList();
		assertEquals(names.size(), names.stream().distinct().count(), names.toString());
		assertTrue(names.containsAll(List.of("ITDT Parsing Summary", "DUMP Header", "VPD")), names.toString());
		EventModelData vpd = model.get(names.indexOf("VPD"));
		assertEquals(1, vpd.children.size());
		assertTrue((vpd.getEventdata() + vpd.children.get(0).getEventdata()).matches("(?s).*Load ID +: 1234ABCDh.*"));
		assertInstanceOf(EventModelDataResource.class, model.get(names.indexOf("Nested Dump")));

		assertTrue(EventModel.containElement(model, "VPD"));
		assertFalse(EventModel.containElement(model, "SCSI "));
	}
}
