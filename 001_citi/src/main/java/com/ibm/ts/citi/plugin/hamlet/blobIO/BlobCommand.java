package com.ibm.ts.citi.plugin.hamlet.blobIO;

import com.ibm.ts.citi.common.CitiCommandCodes;
import com.ibm.ts.citi.model.DataBean;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.w3c.dom.Element;

import town.dataserver.blobdecoder.DumpCompressedFileDecoder;
import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.StringTrimmer;

/**
 * Command interface to the decoded events of one dump file. The GUI keeps one instance per
 * file path; Blob2Report uses one shared instance and, for its summaries, one
 * BlobElementReader per file.
 *
 * A report configuration entry names an event and one of its fields as
 * "event name::field name" (exact names, case ignored); its index picks the occurrence of the
 * event in the decoder's event list (0 = first).
 */
public class BlobCommand {
	/**
	 * Keyed by the exact path string, so two spellings of one file get two separate decodes.
	 */
	private static final HashMap<String, BlobCommand> instanceTable = new HashMap<String, BlobCommand>();
	private static BlobCommand sharedInstance = new BlobCommand();

	// the file loaded by READ_LIST_ACTION; null when it could not be decoded
	private BlobElementReader ber;

	/**
	 * The instance of the given file, decoded when first asked for.
	 */
	public static synchronized BlobCommand getInstance(String fullPath) {
		// Lookup and decode run under the class lock. A path is decoded once, but other callers
		// wait while any file decodes.
		BlobCommand bc = instanceTable.get(fullPath);
		if (bc == null) {
			bc = new BlobCommand();
			DataBean config = new DataBean();
			DataBean content = new DataBean();
			config.setValue("_ACTION", 0, "READ_LIST_ACTION");
			content.setValue("_FILENAME", 0, fullPath);
			// A failed decode is cached too, with ber null, until removeInstance or clearTable.
			bc.execute(config, content);
			instanceTable.put(fullPath, bc);
		}
		return bc;
	}

	public static synchronized BlobCommand getInstance() {
		return sharedInstance;
	}

	public static synchronized void removeInstance(String fullPath) {
		instanceTable.remove(fullPath);
	}

	/**
	 * Drops every decoded file: the per-path instances and the shared instance's file.
	 */
	public static synchronized void clearTable() {
		instanceTable.clear();
		// The shared instance is replaced, not emptied; holders of the old one keep its file.
		sharedInstance = new BlobCommand();
	}

	/**
	 * Runs the action named by config _ACTION on the content bean.
	 */
	public void execute(DataBean config, DataBean content) {
		String action = config.getStringValue("_ACTION", 0);
		if ("readEvent".equals(action)) {
			readEvent(content);
		} else if ("READ_LIST_ACTION".equals(action)) {
			// Content values win over config values. A failed load sets ber to null and drops any
			// file loaded before.
			ber = loadBlob(valueOf("_FILENAME", content, config), valueOf("_LICENSE", content, config), content);
			if (ber != null) {
				content.setValue("_DESCRIPTOR", 0, ber.descFileName);
				if (ber.licenseLevel != null) {
					content.setValue("_LICENSE_LEVEL", 0, ber.licenseLevel);
				}
			}
		} else if ("detachNestedDumps".equals(action)) {
			detachNestedDumps(content);
		}
	}

	/**
	 * One bean per event of the loaded file, the decoded Event under EVENT_RAW_DATA.
	 */
	public Vector<DataBean> getEvents() {
		Vector<DataBean> events = new Vector<DataBean>();
		// Without a loaded file the result is an empty Vector, never null.
		if (ber != null && ber.getEventList() != null) {
			for (Object event : ber.getEventList()) {
				DataBean bean = new DataBean();
				bean.addValue("EVENT_RAW_DATA", event);
				events.add(bean);
			}
		}
		return events;
	}

	/**
	 * Loads the report configuration into reportConfiguration and decodes content _FILENAME.
	 * Returns the reader of the file, or null with _CMD_KEY_EC and _EXCEPTIONS telling why.
	 * Keeps nothing in this instance, so worker threads may share it.
	 */
	public BlobElementReader blob2ReportLoadBlob(DataBean config, DataBean content, DataBean reportConfiguration) {
		String configurationFile = content.getStringValue("_CONFIGURATION_FILE", 0);
		// A missing configuration stops the call before the dump is opened.
		if (configurationFile == null || !new File(configurationFile).isFile()) {
			setResult(content, "FILE_NOT_FOUND", "The report configuration file " + configurationFile + " was not found");
			return null;
		}
		reportConfiguration.merge(new Blob2Report().getConfigurationBean(configurationFile));
		return loadBlob(content.getStringValue("_FILENAME", 0), content.getStringValue("_LICENSE", 0), content);
	}

	/**
	 * Adds one FIELD (newName, else name) and one VALUE per configuration entry, in the order of
	 * the configuration, so that index i of both lists is entry i.
	 */
	public void blob2report(BlobElementReader ber, DataBean reportConfiguration, DataBean content) {
		Vector names = reportConfiguration.getAllValues(Blob2Report.FIELD_NAME);
		// NEW_NAME and INDEX are read at the FIELD_NAME index i, so the three lists must line up
		// entry by entry.
		for (int i = 0; names != null && i < names.size(); i++) {
			String name = (String) names.get(i);
			String newName = reportConfiguration.getStringValue(Blob2Report.FIELD_NEW_NAME, i);
			// An empty newName counts as none.
			content.addValue("FIELD", (newName == null || newName.isEmpty()) ? name : newName);
			content.addValue("VALUE", fieldValue(ber, name, reportConfiguration.getStringValue(Blob2Report.FIELD_INDEX, i)));
		}
	}

	public void blob2ReportXML(BlobElementReader ber, DataBean reportConfiguration, DataBean content, Event2XML event2XML, Element record) {
		blob2report(ber, reportConfiguration, content);
		// Every VALUE in content is written, so content must be fresh per file. Values left from
		// an earlier file would land in this record too.
		for (int i = 0; i < content.size("VALUE"); i++) {
			event2XML.addField(record, content.getStringValue("FIELD", i), content.getStringValue("VALUE", i));
		}
	}

	public void blob2ReportJSON(BlobElementReader ber, DataBean reportConfiguration, DataBean content, Event2JSON event2JSON) {
		blob2report(ber, reportConfiguration, content);
		event2JSON.addReportDataBeantToJson(content);
	}

	/**
	 * Exact-name lookup: sets _EVENT_ORDER (the event's text) and EVENT_RAW_DATA (the decoded
	 * Event); sets neither when the file has no event of that name.
	 */
	private void readEvent(DataBean content) {
		if (ber == null) {
			return;
		}
		Event event = ber.decodeEventByFullName(content.getStringValue("_EVENT_NAME", 0));
		// An unknown name leaves both keys as they were, so a reused bean keeps the previous
		// event.
		if (event != null) {
			content.setValue("_EVENT_ORDER", 0, event.getEventData(null));
			content.setValue("EVENT_RAW_DATA", 0, event);
		}
	}

	/**
	 * Writes the dumps embedded in _FILENAME to TARGET_DIRECTORY_4_DETACH (default: the file's
	 * folder) and lists the written file's name in DETACHED_FILES.
	 */
	private void detachNestedDumps(DataBean content) {
		String fileName = content.getStringValue("_FILENAME", 0);
		String target = content.getStringValue("TARGET_DIRECTORY_4_DETACH", 0);
		// Only a missing target falls back to the file's folder; an empty string is passed on as
		// is.
		if (target == null) {
			target = new File(fileName).getAbsoluteFile().getParent();
		}
		try {
			String detached = new DumpCompressedFileDecoder().detachEmbeddedDump(fileName, target);
			// A null result adds nothing to DETACHED_FILES and reports nothing.
			if (detached != null) {
				content.addValue("DETACHED_FILES", new File(detached).getName());
			}
		} catch (Exception e) {
			// A failure is only printed; content gets no error code.
			System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Detach failed ", 40, ".") + " " + fileName + " " + e);
		}
	}

	private static BlobElementReader loadBlob(String fileName, String license, DataBean content) {
		// A missing file is reported before any descriptor is set up.
		if (fileName == null || !new File(fileName).isFile()) {
			setResult(content, "FILE_NOT_FOUND", "File " + fileName + " was not found");
			return null;
		}
		// The descriptor comes from the license alone, before the dump is read.
		BlobElementReader reader = new BlobElementReader(license);
		// The checks run in this order, and the first failure sets the extended code.
		if (reader.getDescriptor() == null) {
			setResult(content, "FILE_NOT_FOUND", "The descriptor file " + reader.descFileName + " was not found");
		} else if (!reader.getDescriptor().isLoaded()) {
			setResult(content, "FILE_READ_ERROR", reader.descFileName + " is not a valid descriptor");
		} else if (!reader.loadSingleBlob(fileName)) {
			setResult(content, "BLB_INVALID_BLOB", fileName + " is no valid dump");
		} else {
			setResult(content, "NO_ERROR", null);
			return reader;
		}
		return null;
	}

	private static void setResult(DataBean content, String extendedCode, String exception) {
		// A null exception means success; anything else sets ERROR.
		CitiCommandCodes.getInstance().setReturnCode(content, exception == null ? "NO_ERROR" : "ERROR");
		CitiCommandCodes.getInstance().setExtendedCode(content, extendedCode);
		if (exception != null) {
			content.setValue("_EXCEPTIONS", 0, exception);
		}
	}

	/**
	 * The first value of field "event::field" in the index-th event of that name, or "".
	 */
	private static String fieldValue(BlobElementReader ber, String name, String index) {
		// Without "::" the entry names no field and yields "". For example, "A::B" means field B
		// of event A.
		int separator = name.indexOf("::");
		if (separator < 0) {
			return "";
		}
		LinkedList events = ber.getEvents(name.substring(0, separator));
		// A blank index means the first occurrence. For example, index "2" picks the third event
		// of that name.
		int occurrence = (index == null || index.trim().isEmpty()) ? 0 : Integer.parseInt(index.trim());
		if (events == null || occurrence >= events.size()) {
			return "";
		}
		// Only the picked occurrence is decoded.
		Event event = ber.decodeEvent((Event) events.get(occurrence));
		EventElement element = event == null ? null : event.getEventElementByName(name.substring(separator + 2));
		if (element == null || element.getValue(0) == null) {
			return "";
		}
		return element.getValue(0).trim();
	}

	private static String valueOf(String key, DataBean content, DataBean config) {
		String value = content.getStringValue(key, 0);
		return value != null ? value : config.getStringValue(key, 0);
	}
}
