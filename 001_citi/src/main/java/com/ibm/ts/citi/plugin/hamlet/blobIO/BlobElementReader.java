package com.ibm.ts.citi.plugin.hamlet.blobIO;

import com.ibm.ts.citi.util.CitiProperties;
import com.ibm.ts.citi.util.PluginInformation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

import org.eclipse.core.runtime.Platform;

import town.dataserver.blobdecoder.Blob;
import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;

/**
 * This class allows to decode a BLOB
 */
public class BlobElementReader {
	private LinkedList eventList;
	private int[] aclKeyList;
	private Descriptor desc;
	private Blob blob;
	private String fileName;
	public String descFileName;
	public String licenseLevel;
	public boolean DEBUG = false;
	

	/**
	 * Picks the ACL key list by engine name, matched case-insensitively. A null or unrecognised
	 * name gets the same level as null (-1). The classpath fallback below can still replace this
	 * list.
	 */
	public BlobElementReader(String engineName) {

		ACL acl = new ACL();
		String value = System.getProperty("DEBUG");
		if (value != null && value.toLowerCase().contains("true"))
			DEBUG = true;
		
		if (engineName == null) {
			aclKeyList = acl.getACL((byte) -1);
		} else if (engineName.equalsIgnoreCase("OEM OPEN")) {
			aclKeyList = acl.getACL((byte) 0);
		} else if (engineName.equalsIgnoreCase("OEM_HP")) {
			aclKeyList = acl.getACL((byte) 1);
		} else if (engineName.equalsIgnoreCase("DFT4LTO CV")) {
			aclKeyList = acl.getACL((byte) 3);
		} else if (engineName.equalsIgnoreCase("DFT4LTO OEM")) {
			aclKeyList = acl.getACL((byte) 2);
		} else if (engineName.equalsIgnoreCase("DEVELOPER_LIC")) {
			aclKeyList = acl.getACL((byte) 111);
		} else {
			aclKeyList = acl.getACL((byte) -1);
		}

		
		// First look for the descriptor files below the plugin root
		String descFiles[] = {	"lib/xeubv.blz",
								"lib/xeoemubv.blz",
								"lib/geubv.blz"};
		
		// Stays "" when the Eclipse Platform class or the bundle is unavailable. The descriptor
		// paths are then resolved relative to the working directory.
		String pluginRoot  = "";
		try {		
			// Any failure here, including ClassNotFoundException outside Eclipse, is swallowed so
			// the reader also works without the OSGi runtime.
			Class platformClass = Class.forName("org.eclipse.core.runtime.Platform");
			if (platformClass != null)
				pluginRoot = PluginInformation.getAbsolutePath( Platform.getBundle("com.ibm.ts.citi.hamlet"));
		
		} catch (Exception e) {
		}
		
		// The order of descFiles is the search priority: the first readable file wins and ends the
		// loop.
		for(String fName : descFiles) {
			descFileName = pluginRoot + fName;

			try {
				if ( Files.isReadable(Paths.get(descFileName)) ) { 
					// A parse failure is swallowed, so the loop goes on to the next candidate
					// file.
					desc = new Descriptor(new File(descFileName));
					try {
						Class platformClass = Class.forName("org.eclipse.core.runtime.Platform");
						if (platformClass != null) { // Eclipse
							if (CitiProperties.isEclipseIDE() || CitiProperties.isRAP())
								System.out.println("Descriptor is:" + descFileName);
						}
					} catch (Exception e) {}	
					break;
				}
			} catch (Exception e) {
			}
		}
		
		// If we could not load the descriptor try to load it from the classpath
		if(desc == null) {
			// Only reached when no file below the plugin root could be parsed. The same names are
			// then tried as classpath resources.
			for(String fName : descFiles) {
				InputStream is = this.getClass().getClassLoader().getResourceAsStream(fName);
				try {
					desc = new Descriptor(is);
					// descFileName keeps the last attempted path when nothing loads. Check desc,
					// not this field, to know whether a descriptor was found.
					descFileName = fName; // Good desc file found, remember name
					break;
				} catch(Exception e2) {
				}
			}
			
			// If we have a descriptor, use it to get the correct aclKeyList
			if (desc != null) {
				// read the license level from the descriptor
				licenseLevel = desc.getFileHeader().getLicenseLevel();
				if (DEBUG) System.out.println("Descriptor: " + descFileName + "  LicenseLevel: "+licenseLevel);
				// Byte.decode accepts decimal, "0x"/"#" hex and leading-zero octal. A value
				// outside -128..127 or a non-numeric value throws NumberFormatException out of the
				// constructor. Only descriptors loaded from the classpath override the
				// engine-based ACL list this way.
				Byte lic = (Byte) Byte.decode(licenseLevel);
				aclKeyList = acl.getACL(lic);
			}
		}
		
	}


	public Descriptor getDescriptor() {
		return desc;
	}

	public String getFileName() {
		return fileName;
	}

	public int[] getAclKeyList() {
		return aclKeyList;
	}
	
	/**
	 * @param fileName
	 * @return boolean
	 */

	public boolean loadSingleBlob(String fileName) {
		// Returns true only when open() reports 0 and the event list is non-null and non-empty.
		// Every exception maps to false.
		this.fileName = fileName;
		// read data from the blob
		blob = new Blob(fileName, desc, aclKeyList, false);
		blob.DEBUG = DEBUG;
		try {
			int state = blob.open();
			if (state != 0)
				return false;
			eventList = blob.getEventList();
			if (eventList == null) {
				return false;
			} else {
				if (eventList.isEmpty())
					return false;
				else
					return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Compares trimmed names case-insensitively and decodes only the first match. Returns null
	 * when nothing matches or no blob is loaded.
	 */
	public Event decodeEventByFullName(String eventName) {
		Event evt = null;
		boolean found = false;		
		if (eventList == null)
			return null;
		for (int i = 0; i < eventList.size(); i++) {
			evt = (Event) eventList.get(i);
			if (evt != null && evt.getEventName().trim().toLowerCase().equals(eventName.trim().toLowerCase())) {
				blob.decodeEvent(evt);
				found = true;
				break;
			}
		}
		if (found)
			return evt;
		else
			return null;
	}

	public Event decodeEvent(Event evt) {
		try {
			blob.decodeEvent(evt);
			return evt;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Same as decodeEventByFullName but matches on the name suffix, e.g. "INFORMATION" matches "FA
	 * Information".
	 */
	public Event decodeEventByEndingName(String eventName) {
		Event evt = null;
		boolean found = false;
		if (eventList == null)
			return null;
		for (int i = 0; i < eventList.size(); i++) {
			evt = (Event) eventList.get(i);
			if (evt != null && evt.getEventName().trim().toLowerCase().endsWith(eventName.trim().toLowerCase())) {
				blob.decodeEvent(evt);
				found = true;
				break;
			}
		}
		if (found)
			return evt;
		else
			return null;
	}

	/**
	 * elementNumber is zero-based: 0 picks the first event whose name starts with eventName, 1 the
	 * second. If fewer matches exist, the first match is decoded and returned instead. null is
	 * returned only when nothing matches.
	 */
	public Event decodeEventByStartingName(String eventName, int elementNumber) {
		Event evt = null;
		boolean found = false;
		int numbersFound = 0;
		if (eventList == null)
			return null;
		for (int i = 0; i < eventList.size(); i++) {
			evt = (Event) eventList.get(i);
			if (evt != null && evt.getEventName().trim().toLowerCase().startsWith(eventName.trim().toLowerCase())) {
				numbersFound++;
				if (numbersFound == elementNumber + 1) {
					blob.decodeEvent(evt);
					found = true;
					break;
				}
			}
		}

		// return the first found element if desired number not found
		if (found)
			return evt;
		else if (numbersFound <= 0)
			return null;
		else
			for (int i = 0; i < eventList.size(); i++) {
				evt = (Event) eventList.get(i);
				if (evt.getEventName().trim().toLowerCase().startsWith(eventName.trim().toLowerCase())) {
					blob.decodeEvent(evt);
					return evt;
				} // if

			}

		return null;
	}

	/*
	 * Events called by EventID
	 */
	
	public Event decodeEventByID(int beID1, int beID2, int beID3, int beID4, int version) {
		Event evt = null;
		if (eventList == null)
			return null;
		// Packs the four parts one byte each, high to low. For example 1,2,3,4 gives 1*16^6 +
		// 2*16^4 + 3*16^2 + 4 = 16909060 (0x01020304). Parts above 255 overlap their neighbour.
		int beID = beID1*(16*16*16*16*16*16) + beID2*(16*16*16*16) + beID3*(16*16) + beID4;
		
		for (int i = 0; i < eventList.size(); i++) {
			evt = (Event) eventList.get(i);
			// Both ID and version must match. Only the first such event is decoded.
			if (evt.getBlobID() == beID && evt.getBlobVersion() == version) {
			blob.decodeEvent(evt);
				return evt;
			}
		}
		
		return null;
	}

	
	/**
	 * Return a list of the first value of a field from all blob events whose name starts with eventName.
	 * 
	 * @param eventName		blob name e.g. 'Communication Event'
	 * @param eventElementName	the key name identifying a field inside the blob to extract.
	 * 						If you want to extract the field 'Serial_No.' inside the event 'FA Information'
	 * 						this parameter should be 'Serial_No.'.
	 * @return	a list of field values of the events or an empty list if no values are available.
	 */
	public LinkedList getMultiBeSingleField(String eventName, String eventElementName) {
		LinkedList ll = new LinkedList();
		// Requires a prior successful loadSingleBlob. A decode or lookup failure only skips that
		// one event.
		for (int i = 0; i < eventList.size(); i++) {
			Event evt = (Event) eventList.get(i);
			if (evt.getEventName().trim().toLowerCase().startsWith(eventName.trim().toLowerCase())) {
				try {
					blob.decodeEvent(evt);
					EventElement eventElement = evt.getEventElementByName(eventElementName);
					if (eventElement != null) {
						// Only the first value of the element is collected, even when it holds
						// several.
						String value = eventElement.getValue(0);
						ll.add(value);
					} // if
				} catch (Exception e) {
				}
			} // if
		}
		return ll;
	}

	/**
	 * Give all objects of type name i.e. : "Communication Event"
	 */
	public LinkedList getEvents(String eventName) {
		return blob.getAllEventsOfName(eventName);
	}

	/**
	 * Return events that match a certain type.
	 */

	public LinkedList getEventsOfType(String eventName) {
		return blob.getAllEventsOfType(eventName);
	}


	public static void main(String[] args) {
		
		BlobElementReader bBlob = new BlobElementReader("WIN-DDD-CV");
		bBlob.loadSingleBlob("C:\\tmp\\SV0T1585.BLB.GZ");
		Event event = bBlob.decodeEventByFullName("FA INFORMATION");
		EventElement eventElement = event.getEventElementByName("Serial_No");
		String cust_name = eventElement.getValue(0);
		System.out.println("\n The desired information: \n\n");
		System.out.println(event.getEventName() + "\n");
		System.out.println(eventElement.getName() + ": " + cust_name); // get value by key

	}
	
	public LinkedList getEventList() {
		return eventList;
	}

	public void setEventList(LinkedList eventList) {
		this.eventList = eventList;
	}
	
	/**
	 * Looks the event up without decoding it. Unlike the decode methods, it reads the list from
	 * the blob rather than the cached eventList.
	 */
	public Event getEventByName(String eventName) {
		// check if event exists at all
		
		if (eventList == null)
			return null;
		
		for(int i=0; i < blob.getEventList().size(); i++) {
			Event e = (Event) blob.getEventList().get(i);
			if (e.getEventName().trim().equalsIgnoreCase(eventName.trim())) {
				return e;
			}
		}
		return null;
	}
}
