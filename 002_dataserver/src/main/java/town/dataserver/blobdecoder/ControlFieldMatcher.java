/*
 * Decides whether an event fits a descriptor element. It fits only when the element's control
 * field is active (nonzero) and the event element with that trimmed name has a first value equal
 * to the element's trimmed compare string, ignoring case.
 */
package town.dataserver.blobdecoder;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;

/**
 ----------------------------------------------------------------------------------------------------------------
 Diese Klasse prüft, ob das Event einem DescriptorElement mit aktivem Control Field entspricht.
 ----------------------------------------------------------------------------------------------------------------
 */

public class ControlFieldMatcher {

	public boolean matches(DescriptorElement de,Event e) {

		if(de.getControlFieldActive()==0)return false;

		EventElement ee=e.getEventElementByName(de.getControlFieldName().trim());

		if (ee!=null) {
			if(ee.getFirst().trim().equalsIgnoreCase(de.getControlFieldCompare().trim())){
				return true;
			}	
		}
		return false;
	}

}
