package com.ibm.ts.citi.plugin.hamlet.gumex;

/**
 * A product category, such as "LTO6-3580" with the prefix "E3I4", holding its FSC entries.
 */
public class GumexFSCModelCategory extends GumexFSCModel {

	public String categoryName;
	public String catPrefix;

	public GumexFSCModelCategory(String categoryName, String catPrefix) {
		this.categoryName = categoryName;
		this.catPrefix = catPrefix;
	}

	@Override
	public String getObjectInfo() {
		// For example "E3I4-LTO6-3580: 12 FSCs"; the count is taken at the time of the call.
		return catPrefix + "-" + categoryName + ": " + children.size() + " FSCs";
	}
}
