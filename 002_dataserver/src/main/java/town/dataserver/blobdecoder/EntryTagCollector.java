/*
 * Computes, during construction, the entry tags whose conditions hold for a blob's events. For
 * each descriptor group, every condition is resolved to an event of the blob, which is decoded
 * first if it has no data list. The event's field value is then matched against the condition's
 * pattern, and the result is recorded with the link operator. When the linked results of a group
 * hold, the group header's entry tag is added. getEntryTags returns these tags in group order.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.BlobDescriptor;
import town.dataserver.blobdecoder.descriptor.BlobElement;
import town.dataserver.tools.StringMatcher;

/**
 ----------------------------------------------------------------------------------------------------------------
 Diese Klasse berechnet die verschiedenen Entry-Tags für einen spezifischen Event

 ----------------------------------------------------------------------------------------------------------------
 */

public class EntryTagCollector {
	
	/**
	 * One tag per matching group, in group order; two groups with the same tag give a duplicate.
	 */
	private LinkedList entryTags=new LinkedList();
	/**
	 * Reset after each group so every group is evaluated only on its own conditions.
	 */
	private LinkedList matchEntries=new LinkedList();
	private LinkedList groups;
	
	private Blob blob;
	
	public EntryTagCollector(Blob b,LinkedList groups) {
		this.blob=b;
		this.groups=groups;
		collectEntryTags();
	}
	private void collectEntryTags() {
		if(groups==null)return;
		for (int i=0;i<groups.size();i++) {
			BlobDescriptor bd=(BlobDescriptor)groups.get(i);
			LinkedList matchList=bd.getValuesList();
			for (int j=0;j<matchList.size();j++) {
				BlobElement be=(BlobElement)matchList.get(j);
				Event e=findEvent(be);
				if (e!=null) {
					// Every evaluated condition is recorded with its result and operator,
					// so hasMatch can link held and failed conditions.
					matchEntries.add(new EntryMatch(this,matchesCondition(e,be),be.getLink()));
				}
			}
			if (hasMatch()) {
				entryTags.add(Integer.valueOf(bd.getHeader().getEntryTag()));
			}
			matchEntries=new LinkedList();
		}
	}
	/**
	 * A non-empty name takes precedence. The 1-based element number becomes a 0-based index for
	 * the name lookup but is passed unchanged to the id and version lookup. Events not yet decoded
	 * are decoded here so matchesCondition can read their fields.
	 */
	private  Event findEvent(BlobElement be) {
		Event e;
		if (be.getBlobElementName().length()!=0) {
			e=blob.getEventByNameAndIndex(be.getBlobElementName().trim(),be.getElementNumber()-1, "event", 0, null);
		}
		else {
			if (be.getElementId()==0) {
				return null;
			}
			else {
				e=blob.getEventByIdAndVersion(be.getElementId(),be.getElementVersion(),be.getElementNumber());
			}
		}
		if (e==null) {
			return e;
			}
		if (e.getEventDataList()==null) {
			blob.decoder.decodeEvent(e);
		}
		return e;
	}
	/**
	 * The field number is 1-based; a missing field or null value counts as not matched.
	 */
	private boolean matchesCondition(Event e,BlobElement be) {
		EventElement ee=e.getEventElementByName(be.getFieldName());
		if (ee!=null) {
			String value=ee.getValue(be.getFieldNumber()-1);
			if (value!=null) {
				return StringMatcher.matches(be.getComparePattern(),value);
			}
		}
		return false;
	}
	private boolean hasMatch() {
		if (matchEntries.isEmpty())
			return false;
		// A single recorded condition decides alone, whatever its operator.
		if (matchEntries.size()<2)
			return ((EntryMatch)matchEntries.get(0)).isMatched();
		return evaluateFlags(countOperators());

	}
	// Verknüpfungen: 5 = UND NICHT, 3 = ODER (beginnt eine neue Gruppe), sonst UND
	private boolean evaluateFlags(int operators) {
		boolean[] flags=new boolean[operators+1];
		boolean matched=true;
		int flagCount=0;
		byte lastLink=0;
		for (int i=0;i<matchEntries.size();i++) {
			EntryMatch em=(EntryMatch)matchEntries.get(i);
			if (lastLink==5) {
				matched&=!em.isMatched();
			}
			else
				matched&=em.isMatched();
			lastLink=em.getOperator();
			if (em.getOperator()==3) {
				flags[flagCount++]=matched;
				matched=true;
			}
			if (i==matchEntries.size()-1) {
				flags[flagCount]=matched;
			}
		}
		if (flags.length>0)matched=flags[0];
		for (int i=1;i<flags.length;i++) {
			matched=matched|flags[i];
		}
		return matched;
	}
	/**
	 * The number of OR links, one less than the number of groups the flags array must hold.
	 */
	private int countOperators() {
		int o=0;
		for (int i=0;i<matchEntries.size();i++) {
			if (((EntryMatch)matchEntries.get(i)).getOperator()==3) {
				o++;
			}
		}
		return o;
	}
	/**
	 * Returns null rather than an empty array when no group matched.
	 */
	public int[] getEntryTags() {
		if (entryTags.isEmpty())
			return null;
		int[] tags=new int[entryTags.size()];
		for (int i=0;i<tags.length;i++)
			tags[i]=((Integer)entryTags.get(i)).intValue();
		return tags;
	}
}
