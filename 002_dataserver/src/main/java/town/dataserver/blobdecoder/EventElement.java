/*
 * Holds one named, serializable display field that collects value strings, each paired with the
 * formatting copied from a FormatterValues, and tracks the widest entry length seen. The
 * constructors seed entryLength from the name, or from the first value if it is longer. Each
 * addToList call raises the width when a value exceeds it. Values are read back by position, and
 * roundValue rewrites a stored value in place through DataFormat.round.
 */
package town.dataserver.blobdecoder;

import java.io.Serializable;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.DataFormat;

public class EventElement implements Serializable {
	
	private static final long serialVersionUID = 3047619637695821748L;
	
	private String name;
	private String category;
	private int dataSize;
	/**
	 * Created by the first addToList call, which also fills it at once, so the list is either null
	 * or non-empty; every getter checks for null.
	 */
	private LinkedList valuesList;

	private boolean aclOk;
	/**
	 * Display width: the larger of the seeded name or value length and every value length added
	 * afterwards.
	 */
	private int entryLength;
	
	public EventElement() {
		super();
	}
	public EventElement(String name) {
		super();
		this.name = name;
		setEntryLength(name);
	}
	
	public EventElement(String name, boolean aclOk) {
		super();
		this.name = name;
		this.aclOk = aclOk;
		setEntryLength(name);
	}

	public EventElement(String name, String value, FormatterValues values) {
		super();
		this.name = name;
		
		if (values == null) values = new FormatterValues(); // use default formatting
		addToList(value, values);
		
		// Overrides the width that addToList just set. For example, name "Id" with value "100;"
		// picks the value (4 > 2), and setEntryLength drops the trailing ';', giving 3.
		if (value.length() > name.length())
			setEntryLength(value);
		else				
			setEntryLength(name);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	/**
	 * A trailing ';' after trimming is not counted. Otherwise the untrimmed length is used, so
	 * surrounding spaces count: "ab; " gives 2, "ab " gives 3.
	 */
	public void setEntryLength(String value) {
		if (value.trim().endsWith(";"))
			entryLength = value.trim().length()-1;
		else
			entryLength = value.length();
	}
	public void setEntryLength(int entryLength) {
		this.entryLength = entryLength;
	}
	public String getName() {
		return name;
	}
	public String getCategory() {
		return category;
	}
	public int getDataSize() {
		return dataSize;
	}
	public int getEntryLength() {
		return entryLength;
	}	
	public boolean getAclOk() {
		return aclOk;
	}
	public void setAclOk(boolean aclOk) {
		this.aclOk = aclOk;
	}
	/**
	 * The width only grows here. Adding at index size() appends to the end.
	 */
	public void addToList(String value, FormatterValues values) {
		if (valuesList == null)
			valuesList = new LinkedList();
		if (entryLength < value.length())
			entryLength = value.length();
		valuesList.add(valuesList.size(),new EventElementData(value, values));
	}
	
	public void addToList(String value) {
		if (valuesList == null)
			valuesList = new LinkedList();
		if (entryLength < value.length())
			entryLength = value.length();
		valuesList.add(valuesList.size(),new EventElementData(value, new FormatterValues()));
	}

	public LinkedList getValuesList() {
		return valuesList;
	}
	
	/**
	 * Needs no empty check: the list is never empty once it exists.
	 */
	public String getFirst() {
		String value = null;
		if (valuesList != null)
			value = ((EventElementData)valuesList.get(0)).getValue();
		return value;
	}	

	public String getLast() {
		String value = null;
		if ((valuesList != null) && (!valuesList.isEmpty()))
			value = ((EventElementData)valuesList.getLast()).getValue();
		return value;
	}
	/**
	 * Get value string at specified index position.
	 * 
	 * @param index
	 */
	public String getValue(int index) {
		// Returns null when no list exists or when the index is at or past the end.
		String value = null;
		if ((valuesList != null) && (valuesList.size() > index))
			value = ((EventElementData)valuesList.get(index)).getValue();
		return value;
	}
	
	public int getValuesListSize() {
		int size = 0;
		if (valuesList != null)
			size = valuesList.size();
		return size;
	}
	
	/**
	 * Replaces an existing entry rather than inserting one. A missing list or an out-of-range
	 * index leaves everything unchanged.
	 */
	protected void setElementData(int index, EventElementData data) {
		if (valuesList != null)
			try {
				valuesList.set(index,data);
			} catch (IndexOutOfBoundsException ex) {
			}
	}

	/**
	 * get(index) is evaluated before the rounding, so an out-of-range index throws there, is
	 * caught, and nothing changes.
	 */
	public void roundValue(int index, int digits) {
		if (valuesList != null)
			try {
				((EventElementData)valuesList.get(index)).setValue(DataFormat.round(getValue(index), digits));
			} catch (IndexOutOfBoundsException ex) {
			}
	}
}
