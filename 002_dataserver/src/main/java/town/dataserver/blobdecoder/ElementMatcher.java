/*
 * Chooses the descriptor element (report layout) for one event. resolveElement checks each
 * descriptor group's conditions against the events list and records each result with its link
 * operator. A group whose linked results hold adds every element whose model tag equals the
 * group's entry tag. Among those, the first element without an active control field wins;
 * otherwise the first whose control-field value matches the event wins. If neither gives a result,
 * the default element is used, then the first control-field match among all elements. matchEntries
 * and matchedElements are instance state that every call overwrites.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.BlobDescriptor;
import town.dataserver.blobdecoder.descriptor.BlobElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.tools.StringMatcher;

/**
 ----------------------------------------------------------------------------------------------------------------
 Diese Klasse kalkuliert bei gegebenem Event anhand der angegebenen Deskriptor-Elemente
 das passende report/Element für das Event.
 ----------------------------------------------------------------------------------------------------------------
 */

public class ElementMatcher {
	/**
	 * Conditions of the group being evaluated; replaced by a new list after each group, so results
	 * never carry over between groups.
	 */
	private LinkedList matchEntries=new LinkedList();
	
	private LinkedList groups;
	private LinkedList events;
	LinkedList elements;
	/**
	 * Rebuilt on each resolveElement call and holds the elements of every group whose conditions
	 * held; an element appears twice if two groups share an entry tag.
	 */
	LinkedList matchedElements;
	/**
	 * Only passed on to decodeEventUntil when the event must be decoded to read a control field.
	 */
	int [] ACLKeyList;
	public ElementMatcher(LinkedList events, LinkedList groups, LinkedList elements,int [] aclKeyList) {
		this.elements=elements;
		this.events=events;
		this.groups=groups;
		this.ACLKeyList=aclKeyList;
	}
	/**
	 * Returns the first element with no active control field and model tag 0, or null when the
	 * list is null or no element qualifies.
	 */
	public DescriptorElement getDefaultElement(){
		if(elements==null)return null;

		for(int i=0;i<elements.size();i++){
			DescriptorElement de=(DescriptorElement)elements.get(i); 
			if(de.getControlFieldActive()==0 && de.getModelTag()==0)
			return de;
		}
		return null;
		
	}
	public DescriptorElement resolveElement(Event e) {
		// Without groups nothing is resolved, even if elements exist.
		if(groups==null)return null;
		
		// Shortcut: a single element with model tag 0 is returned without evaluating any
		// condition.
		if(elements.size()==1){
			DescriptorElement de=(DescriptorElement)elements.getFirst();
			if(de.getModelTag()==0)
				return de;
		}
		
		DescriptorElement de=null;
		
		matchedElements=new LinkedList();
		
		for (int i=0;i<groups.size();i++) {
			/*
			 ----------------------------------------------------------------------------------------------------------------
			 Alle BlobElemente, egal ob Single- oder Multevalues ermitteln, und jeweil pre MatchEntry einen Eintrag mit
			 der Information, ob das Kriterium zutrifft ermitteln.
			 Ist hasMultiValueMatch() true, haben wi ein MatchReport
			 ----------------------------------------------------------------------------------------------------------------
			 */
			BlobDescriptor bd=(BlobDescriptor)groups.get(i);
			LinkedList matchList=bd.getValuesList();
			for (int j=0;j<matchList.size();j++) {
				BlobElement be=(BlobElement)matchList.get(j);
				Event e1=findEvent(be);
				boolean ok=false;
				if (e1!=null) {
					if (matchesCondition(e1,be)) {
						ok=true;
					}
				}
				// A condition whose event is not found still records its operator, counted as not
				// matched, so the linking stays aligned with the descriptor.
				matchEntries.add(new ElementMatchEntry(this,ok,be.getLink()));
			}
			if (hasMultiValueMatch()) {
				for(int j=0;j<elements.size();j++){
					DescriptorElement de1=(DescriptorElement)elements.get(j);
					if(de1.getModelTag()==bd.getHeader().getEntryTag()){
						matchedElements.add(de1);
					}
				}					
			}
			matchEntries=new LinkedList();
		}
		
		DescriptorElement de1=null;
		if(!matchedElements.isEmpty()){
			// The control-field match is kept only if the loop below finds no element with an
			// inactive control field; a plain element takes precedence.
			de=matchFirstElement(matchedElements,e);	
			for(int j=0;j<matchedElements.size();j++){
				de1=(DescriptorElement)matchedElements.get(j);	

				if(de1.getControlFieldActive()==0){
					de=de1;// wir nehmen den ersten normalen fall
					break;
				}
			
			}
		}
		// Fallback order: default element first, then the first control-field match over all
		// elements; null if both fail.
		if(de==null)de=getDefaultElement();
		if(de==null)de=matchFirstElement(elements,e);
		return de;
	}
	/**
	 * A non-empty element name takes precedence over id and version. With neither a name nor an
	 * id, no event is sought. Unlike EntryTagCollector, the found event is not decoded here.
	 */
	private  Event findEvent(BlobElement be) {
		Event e;
		if (be.getBlobElementName().length()!=0)
			e=findEventByName(be.getBlobElementName().trim(),be.getElementNumber());
		else {
			if (be.getElementId()==0)
				return null;
			else
				e=getEventByIdAndVersion(be.getElementId(),be.getElementVersion(),be.getElementNumber());
		}
		if (e==null)
			return e;
		
		return e;
	}
	/**
	 * Sets the event's descriptor element to the list's first entry before matching; this side
	 * effect stays even when null is returned. While the event has no data list, it is decoded up
	 * to the control field the current element names, so that field's value can be read.
	 */
	private DescriptorElement matchFirstElement(LinkedList elements,Event e){
		ControlFieldMatcher cfm=new ControlFieldMatcher();
		e.setDescElement((DescriptorElement)elements.getFirst());
		for(int i=0;i<elements.size();i++){
			DescriptorElement de=(DescriptorElement)elements.get(i);
			if(e.getEventDataList()==null 	&& de.getControlFieldName().trim().length()!=0)
				e.decodeEventUntil(de.getControlFieldName(), ACLKeyList); 
				
			if(cfm.matches(de, e)){
				return de;	
			}
			
		}
	  return null;
		
	}
	/**
	 * The field number is 1-based, so field 1 reads value index 0. Comparisons 1, 2, 4 and 5 are
	 * lexicographic and ignore case. For example, value "9" against pattern "10" with code 1 is
	 * true, because "9" sorts after "10". Code 6 uses case-sensitive substring search. A missing
	 * field, a null value or an unknown code gives false.
	 */
	private boolean matchesCondition(Event e,BlobElement be) {
		EventElement ee=e.getEventElementByName(be.getFieldName());	
	if (ee!=null) {
			String value=ee.getValue(be.getFieldNumber()-1);
			if (value!=null) {
				// Vergleichsart: 0 Muster, 1 >, 2 <, 4 >=, 5 <=, 6 enthält einen der ';'-getrennten Werte
				switch (be.getExtraLink()) {
				case 0:
					return StringMatcher.matches(be.getComparePattern(),value);
				case 1:
					if (value.compareToIgnoreCase(be.getComparePattern())>0)return true;
					break;
				case 2:
					if (value.compareToIgnoreCase(be.getComparePattern())<0)return true;
					break;
				case 4:
					if (value.compareToIgnoreCase(be.getComparePattern())>=0)return true;
					break;
				case 5:
					if (value.compareToIgnoreCase(be.getComparePattern())<=0)return true;
					break;
				case 6:
					String vp[]=be.getComparePattern().split(";");
					for (int i=0;i<vp.length;i++) {
						if (value.contains(vp[i]))return true;
					}
					break;
				default:
					break;
				}
			}
		}
		return false;
	}
	/**
	 * No recorded conditions means the group does not match.
	 */
	private boolean hasMultiValueMatch() {
		if (matchEntries.isEmpty())
			return false;
		return evaluateFlags(countOperators());
		
	}
	// Verknüpfungen: 5 = UND NICHT, 2 = UND, 3 = ODER (beginnt eine neue Gruppe)
	private boolean evaluateFlags(int operators) {
		boolean[] flags=new boolean[operators+1];
		boolean matched=((ElementMatchEntry)matchEntries.get(0)).isMatched();
		int flagCount=0;
		if (matchEntries.size()==1)	{
			// eine Flag, FILTER
			flags[0]=matched;
		}
		byte lastLink=((ElementMatchEntry)matchEntries.get(0)).getOperator();
		for (int i=1;i<matchEntries.size();i++) {
			ElementMatchEntry em=(ElementMatchEntry)matchEntries.get(i);
			if (lastLink==5) {
				matched&=!em.isMatched();
			}
			if (lastLink==2) {
				matched&=em.isMatched();
			}
			if (lastLink==3) {
				flags[flagCount++]=matched;
				if (i<matchEntries.size())matched=((ElementMatchEntry)matchEntries.get(i)).isMatched();
			}
			lastLink=em.getOperator();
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
	 * Counts OR links; evaluateFlags sizes its array as this count plus one, one slot per group.
	 */
	private int countOperators() {
		int o=0;
		for (int i=0;i<matchEntries.size();i++) {
			if (((ElementMatchEntry)matchEntries.get(i)).getOperator()==3) {
				o++;
			}
		}
		return o;
	}
	/**
	 * The offset is a 1-based occurrence count among events whose trimmed name equals the search,
	 * ignoring case. Offset 2 returns the second such event; an offset of 0 or less never matches.
	 */
	private  Event findEventByName(String search,int offset) {
		if (events==null)	return null;
		int treeCount=0;
		for (int i=0;i<events.size();i++) {
			Event e=(Event)events.get(i);
			if (e.getEventName().trim().equalsIgnoreCase(search.trim())) {
				treeCount++;
				if (treeCount==offset) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first event with this id and version whose tree index equals offset minus 1, so
	 * offset 1 selects tree index 0.
	 */
	private  Event getEventByIdAndVersion(int elementId,int elementVersion,int offset) {
		for (int i=0;i<events.size();i++) {
			Event e=(Event)events.get(i);

			if (e.getBlobID()==elementId) {
				if (e.getBlobVersion()==elementVersion) {
					if(e.getEventTreeIndex()==offset-1){
						return e;
					}
				
				}
			}
		}

		return null;
	}
}
