package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/** Container for a MatchList value. Populated by the class MatchListEntry
 *  from the contents in the corresponding buffer.
 */
public class MatchListValues {
	
	private int value;					// the value to select this list entry
	private byte valueSign; 			// positive or negative value
	private String valueDescription;	// a comment to understand
	private int valueMask;
	private byte entryType;
	private int acl = 0;
	private int fieldFormattingTag = 0;
	
	public int getFieldFormattingTag() {
		return fieldFormattingTag;
	}
	
	public int getValue(){
		return value;
	}
	public byte getValueSign(){
		return valueSign;
	}
	public String getValueDescription(){
		return valueDescription;
	}
	/** Return the valueMask of the value.*/
	public int getValueMask(){
		return valueMask;
	}
	/** Returns the value of the entry type. */
	public byte getEntryType(){
		return entryType;
	}		

	/** For version bigger or equal than 6 the entry is followed by a 4 byte acl tag
	 * For version bigger or equal than 7 the entry is followed by a 4 byte field formatting tag 
	 * */
	public int getAcl(){
		return acl;
	}
	
	/** Parses the bytes received from the corresponding buffer and
	 * populates the object values.
	 * @param buffer contents of the buffer
	 * @param index index in the buffer to start reading from
	 * @param version of the matchlist header
	 * @return position in the buffer after the ending of this object data
	 */
	public int parse(byte[] buffer, int index, int version){
		value= DataFormat.getValueAsInt(buffer, index);	// 4 byte one value
		index +=4;
		valueSign= buffer[index];				// 1 byte
		index +=1;
		// Before version 5 the description is a fixed 36 bytes; from version 5 on it has a 4 byte
		// length prefix.
		int bytesToRead=36;
		if (version>=5){
			bytesToRead = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}
		valueDescription = new String(buffer,index, bytesToRead);			
		// trim null characters 
		try{
			// The text is cut at the first NUL. Without a NUL, indexOf gives -1, substring throws,
			// and the full text is kept. A leading NUL leaves a single space instead of an empty
			// string.
			valueDescription = valueDescription.substring(0,valueDescription.indexOf(0));
			if (valueDescription.length()==0){
				valueDescription=" ";
			}	
		}catch(Exception ex){
		}

		// The index advances by the bytes read, not by the trimmed length.
		index +=bytesToRead;						
		valueMask=DataFormat.getValueAsInt(buffer, index);
		index +=4;
		entryType = buffer[index];				// 1 byte
		index +=1;
		// Record sizes: below version 5, 4+1+36+4+1 = 46 bytes; version 7 with a 10 byte
		// description, 4+1+4+10+4+1+4+4 = 32 bytes.
		if (version>=6){
			acl = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}
		if (version>=7){
			fieldFormattingTag = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}
		return index;
	}
	
	/** Returns the fields of the object in a String array. */
	public String[] getFields(){
		String[] fields=new String[5];

		fields[0]="value             : "+value;
		fields[1]="value Sign        : "+valueSign;
		fields[2]="value Description : "+valueDescription;
		fields[3]="valueMask         : "+valueMask;
		fields[4]="entry Type        : "+entryType;
		return fields;
	}
	
	public void setValue(int value){
		this.value=value;
	}

	@Override
	public boolean equals(Object o){
		if ( o instanceof MatchListValues){
			if (((MatchListValues)o).getValue()==this.getValue())
				return true;
		}
		return false;
	}
	
}
