package com.ibm.ts.citi.plugin.hamlet.gumex;

/**
 * One fault symptom code and its data lines, such as "DESC: ..." or "FLAG: ...".
 */
public class GumexFSCModelFSCEntry extends GumexFSCModel {

	public String fsc;
	public String fscData;

	public GumexFSCModelFSCEntry(String fsc, String data) {
		this.fsc = fsc;
		this.fscData = data;
	}

	/**
	 * Returns the first data line starting with key, including the key and a line end, or null.
	 * The empty key gives the first line.
	 */
	public String getStringValue(String key) {
		// Lines are split on "\n" only; a key that matches no line gives null.
		for (String line : fscData.split("\n")) {
			if (line.startsWith(key))
				return line + "\n";
		}
		return null;
	}

	// Entries are equal by their FSC, so a category inherits only the codes it does not have.
	@Override
	public boolean equals(Object obj) {
		return obj instanceof GumexFSCModelFSCEntry && fsc.equals(((GumexFSCModelFSCEntry) obj).fsc);
	}

	@Override
	public int hashCode() {
		// Hashes only the FSC, matching equals, so entries with the same code fall together in
		// hash sets.
		return fsc.hashCode();
	}

	@Override
	public String getObjectInfo() {
		return fsc;
	}
}
