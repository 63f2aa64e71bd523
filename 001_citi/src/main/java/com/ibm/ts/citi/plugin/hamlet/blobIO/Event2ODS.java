package com.ibm.ts.citi.plugin.hamlet.blobIO;

/**
 * The ODS (spreadsheet) summary writer selected by the ODS argument. Blob2Report only creates
 * it; the summary is still written as semicolon-separated text.
 */
public class Event2ODS {
	/**
	 * Holds no state; creating it changes nothing.
	 */
	public Event2ODS() {
	}
}
