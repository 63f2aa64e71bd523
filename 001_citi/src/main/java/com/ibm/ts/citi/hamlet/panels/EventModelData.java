package com.ibm.ts.citi.hamlet.panels;

import java.util.LinkedList;

import town.dataserver.blobdecoder.FieldFormattingData;

/**
 * One node of the event trees: the event's name, its decoded text and the formatting of that
 * text. The group headings of the SCSI trace tree hold their events as children. Nodes compare by
 * identity.
 */
public class EventModelData
{
	public static final EventModelData[] EMPTY_ARRAY = new EventModelData[0];

	/**
	 * Public and mutable: children can be added here directly as well as through addElement.
	 */
	public LinkedList<EventModelData> children = new LinkedList<EventModelData>();

	private String eventName;
	private String eventdata;
	private LinkedList<FieldFormattingData> formattingInfo;
	private boolean hidden;

	public EventModelData(String eventName, String eventdata)
	{
		// Nodes built this way have null formatting info and are never hidden.
		this(eventName, eventdata, null, false);
	}

	public EventModelData(String eventName, String eventdata, LinkedList<FieldFormattingData> formattingInfo, boolean hidden)
	{
		this.eventName = eventName;
		this.eventdata = eventdata;
		this.formattingInfo = formattingInfo;
		this.hidden = hidden;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getEventdata()
	{
		return eventdata;
	}

	public LinkedList<FieldFormattingData> getFormattingInfo()
	{
		return formattingInfo;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void addElement(EventModelData child)
	{
		children.add(child);
	}
}
