/*
 * Calls BlobCommand through execute and its report methods, passing DataBeans in and reading
 * results back from the content bean. The tests cover readEvent's name matching and blob2report's
 * field order, values and result code.
 */
package com.ibm.ts.citi.plugin.hamlet.blobIO;

import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.dump;
import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.testutil.DumpBuilder.be;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.model.DataBean;

import town.dataserver.blobdecoder.Event;

class BlobCommandTest {
	@TempDir
	Path dir;

	/**
	 * _EVENT_NUMBER -1 with a name asks for the event by name. The result comes back in the same
	 * content bean as _EVENT_ORDER text and EVENT_RAW_DATA. ShippedDescriptorTest reuses this
	 * helper.
	 */
	static DataBean readEvent(BlobCommand bc, String name) {
		DataBean config = new DataBean();
		DataBean content = new DataBean();
		config.addValue("_ACTION", "readEvent");
		content.addValue("_EVENT_NUMBER", "-1");
		content.addValue("_EVENT_NAME", name);
		bc.execute(config, content);
		return content;
	}

	@Test
	void readEventMatchesTheWholeNameIgnoringCase() throws Exception {
		BlobCommand bc = TestDumps.open(dir, "a.dmp", dump(TestDumps.LINK_LEVEL, null));
		// Lower case "dump header" still finds "DUMP Header".
		DataBean header = readEvent(bc, "dump header");
		assertTrue(header.getStringValue("_EVENT_ORDER", 0).matches("(?s).*LINK Level +: D3I0_TEST\n.*"));
		assertEquals("DUMP Header", ((Event) header.getValue("EVENT_RAW_DATA", 0)).getEventName().trim());
		// a name that only starts an event's name finds nothing and sets nothing
		DataBean prefix = readEvent(bc, "DUMP");
		assertNull(prefix.getValue("_EVENT_ORDER", 0));
		assertNull(prefix.getValue("EVENT_RAW_DATA", 0));
	}

	@Test
	void reportValuesKeepTheConfigurationsOrder() throws Exception {
		// A second VPD with product "SECOND VPD", sequence SN0000000002 and load ID 2.
		Path dump = TestDumps.write(dir, "a.dmp",
				dump(TestDumps.LINK_LEVEL, null, entry(0x100, 1, "SECOND VPD      ", "SN0000000002", be(2))));
		// Each row is Event::Field, then a new label, then an entry index. Traced against the
		// assertions: Load ID without index gives 00000002h from the second VPD. NO EVENT gives
		// label Missing and an empty value. No Field keeps its name with an empty value. Index 1
		// of Product Id gives the file's first VPD, ULT3592-TEST. LINK Level gives D3I0_TEST.
		Path config = Files.writeString(dir.resolve("r.xml"), "<R>"
				+ row("VPD::Load ID", "", "") + row("NO EVENT::Load ID", "Missing", "") + row("VPD::No Field", "", "")
				+ row("VPD::Product Id", "Second", "1") + row("DUMP Header::LINK Level", "Link", "0") + "</R>");
		DataBean content = new DataBean();
		content.addValue("_FILENAME", dump.toString());
		content.addValue("_CONFIGURATION_FILE", config.toString());
		DataBean reportConfiguration = new DataBean();
		BlobCommand bc = BlobCommand.getInstance();
		// The same reportConfiguration bean is filled while loading and then read by blob2report.
		bc.blob2report(bc.blob2ReportLoadBlob(new DataBean(), content, reportConfiguration), reportConfiguration, content);
		assertEquals(List.of("VPD::Load ID", "Missing", "VPD::No Field", "Second", "Link"), content.getAllValues("FIELD"));
		// the decoder lists a dump's entries last first: index 1 is the first VPD of the file
		assertEquals(List.of("00000002h", "", "", "ULT3592-TEST", "D3I0_TEST"), content.getAllValues("VALUE"));
		// NO_ERROR holds even though two rows found nothing.
		assertEquals("NO_ERROR", content.getStringValue("_CMD_KEY_EC", 0));
	}

	/**
	 * Builds one BLOB_ELEMENT row with empty description and validation attributes.
	 */
	static String row(String name, String newName, String index) {
		return "<BLOB_ELEMENT name='" + name + "' description='' index='" + index + "' newName='" + newName
				+ "' validationRegEx='' validationMatchList=''/>";
	}
}
