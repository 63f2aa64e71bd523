package com.ibm.ts.citi.hamlet.panels;

/**
 * A group node of the SCSI trace tree; it holds the events of one group as children.
 */
public class EventModelDataGroup extends EventModelData
{
	public EventModelDataGroup(String eventName, String eventdata)
	{
		// Group nodes have no formatting info and are never hidden.
		super(eventName, eventdata);
	}
}
