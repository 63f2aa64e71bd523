/*
 * Mutable holder for one trace: a headline plus lists of time stamps, event data and formatting
 * data. The constructor starts all three lists empty and the headline as an empty string, so
 * callers can append without null checks. The setters replace a list or headline wholesale.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

/**
 * Contains a trace element.
 * Holds the head line, time stamps, event data and formatting data of a trace.
 *
 */
public class EventTrace {
	
	private String headLine;
	private LinkedList timeStamp;
	private LinkedList eventData;
	private LinkedList formattingData;
	/**
	 * Public and never written inside this class, so it stays 0 until a caller sets it.
	 */
	public int entryCount;
	
	public EventTrace() {
		setTimeStamp(new LinkedList());
		setEventData(new LinkedList());
		setFormattingData(new LinkedList());
		setHeadLine(new String());		
	}

	public LinkedList getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(LinkedList timeStamp) {
		this.timeStamp = timeStamp;
	}

	public LinkedList getEventData() {
		return eventData;
	}

	public void setEventData(LinkedList eventData) {
		this.eventData = eventData;
	}

	public LinkedList getFormattingData() {
		return formattingData;
	}

	public void setFormattingData(LinkedList formattingData) {
		this.formattingData = formattingData;
	}
	public String getHeadLine() {
		return headLine;
	}
	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}
}
