package com.ibm.ts.citi.hamlet.panels;

import java.util.LinkedList;
import java.util.Vector;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;

import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.FieldFormattingData;

/**
 * Builds the event model shared by the Event List, Report and SCSI Trace tabs and by the
 * command-line report.
 */
public class EventModel
{
	// the marker event the dump decoder adds when a dump holds a nested dump
	static final int NESTED_DUMP_BLOB_ID = 0xD0000000;
	static final int NESTED_DUMP_BLOB_VERSION = 237;

	/**
	 * Adds one top-level node per event of the loaded file, in the decoder's order.
	 */
	public static void createEventModelData(BlobCommand blobio, DataBean contentbean, LinkedList<EventModelData> dataModel)
	{
		Vector<DataBean> events = blobio.getEvents();
		for (DataBean bean : events)
		{
			// Beans without a decoded Event are skipped, so the model can hold fewer nodes than
			// the decoder has events.
			Event event = (Event) bean.getValue("EVENT_RAW_DATA", 0);
			if (event == null)
			{
				continue;
			}
			// A fresh list per event is handed to getEventData and then kept by the node, so no
			// two nodes share one.
			LinkedList<FieldFormattingData> formattingInfo = new LinkedList<FieldFormattingData>();
			String text = event.getEventData(formattingInfo);
			// events the decoder builds itself (e.g. its parsing summary) have no descriptor element
			boolean described = event.getDescElement() != null;
			boolean hidden = described && event.getDescElement().getDecodeAndHide();
			EventModelData emd;
			// The marker only counts when the event has a descriptor. Decoder-built events never
			// become resource nodes.
			if (described && event.getBlobID() == NESTED_DUMP_BLOB_ID && event.getBlobVersion() == NESTED_DUMP_BLOB_VERSION)
			{
				emd = new EventModelDataResource(event.getEventName(), text, formattingInfo, hidden);
			}
			else
			{
				emd = new EventModelData(event.getEventName(), text, formattingInfo, hidden);
			}
			dataModel.add(emd);
		}
	}

	/**
	 * True if a top-level node's name starts with the given text (e.g. "SCSI ").
	 */
	public static boolean containElement(LinkedList<EventModelData> dataModel, String name)
	{
		// Only top-level names are checked, not children. The prefix match is case sensitive.
		for (EventModelData emd : dataModel)
		{
			if (emd.getEventName().startsWith(name))
			{
				return true;
			}
		}
		return false;
	}
}
