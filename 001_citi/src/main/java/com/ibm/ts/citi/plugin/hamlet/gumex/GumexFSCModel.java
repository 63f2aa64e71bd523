package com.ibm.ts.citi.plugin.hamlet.gumex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Node of the fault symptom code (FSC) model: a product category holding its FSC entries.
 */
public abstract class GumexFSCModel {

	/**
	 * Kept in insertion order until sort() is called; both getElements() and sort() work on this
	 * list.
	 */
	protected List<GumexFSCModel> children = new ArrayList<GumexFSCModel>();

	public Object[] getElements() {
		// Returns a new array, so changing it leaves the children unchanged.
		return children.toArray();
	}

	public void addElement(GumexFSCModel element) {
		children.add(element);
	}

	/**
	 * Sorts the children by their object info, which is the FSC for an entry.
	 */
	public void sort() {
		Collections.sort(children, new Comparator<GumexFSCModel>() {
			public int compare(GumexFSCModel a, GumexFSCModel b) {
				// The order follows getObjectInfo(), so changing that text also changes the order.
				return a.getObjectInfo().compareTo(b.getObjectInfo());
			}
		});
	}

	/**
	 * Short text naming this node, for debug output.
	 */
	public abstract String getObjectInfo();
}
