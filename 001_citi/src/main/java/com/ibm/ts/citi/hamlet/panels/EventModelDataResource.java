package com.ibm.ts.citi.hamlet.panels;

import java.util.LinkedList;

import town.dataserver.blobdecoder.FieldFormattingData;

/**
 * The node of the marker event a dump gets when it holds a nested (embedded) dump; the Event
 * List offers to detach the nested dumps from it.
 */
public class EventModelDataResource extends EventModelData
{
	public EventModelDataResource(String eventName, String eventdata, LinkedList<FieldFormattingData> formattingInfo, boolean hidden)
	{
		// Adds no state; only its type sets it apart from EventModelData.
		super(eventName, eventdata, formattingInfo, hidden);
	}
}
