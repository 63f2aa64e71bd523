package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/** The Matchlist Header contains information about the fields'
 * values and specifically about each value.
 */
public class MatchListHeader extends DescriptorElementHeader{

	private static final long serialVersionUID = -4484815546674042874L;
	/** header size, computed while parsing */
	private short size;		
	/** Name of the MatchList, not read for unknown versions */
	private String matchListName;	
	/** ACLs disabled or enable*/	
	boolean aclEnabled; 
	boolean fieldFormattingValidForAllColumns;
	
	/**
	 * Set by MatchListEntry while values are parsed, not by this header.
	 */
	public boolean isStringACLMatchList = false; 
	
	public boolean isFieldFormattingValidForAllColumns() {
		return fieldFormattingValidForAllColumns;
	}

	public MatchListHeader(byte[] buffer) { 
		parseHeader(buffer);
	}
	
	/** @see town.dataserver.blobdecoder.descriptor.DescriptorElementHeader#getSize()*/
	@Override
	public short getSize(){
		return size;
	}
	/** @return Returns name */
	public String getMatchListName(){
		return matchListName;
	}
	
	/** @return Returns acl */
	public boolean getAclEnabled(){
		return aclEnabled;
	}
	
	/** Parses descriptor data from buffer. Will store information in members
	 * 
	 * @param buffer containing relevant data
	 */
	private void parseHeader(byte[] buffer) {
		int index=0;    										
		int bytesToRead=0;
		entrySize = DataFormat.getValueAsInt(buffer, index);   	// 4 bytes
		index +=4;
		elementType=new String(buffer,index,4);					// 4 bytes
		index +=4;
		entryVersion = DataFormat.getValueAsInt(buffer, index); // 4 bytes;
		index +=4;
		entryFixedLength = DataFormat.getValueAsInt(buffer, index); 	// 4 bytes;				
		index +=4;
		entryTag = DataFormat.getValueAsInt(buffer, index);		// 4 bytes;				
		index +=4;
		// Name length depends on the version: 1 reads 8 bytes, 2 reads 24, and 5 to 7 read a 4
		// byte length. Any other version reads zero bytes and gets an empty name.
		switch(entryVersion){
			case 1:
				bytesToRead=8;
				break;
			case 2:	
				bytesToRead=24;	
				break;
			case 5: 
			case 6: 
			case 7:
				bytesToRead= DataFormat.getValueAsInt(buffer, index);	 
				index +=4;
				break;
		}
		matchListName=new String(buffer, index, bytesToRead);
		index=index+bytesToRead;
		
		aclEnabled=false;
		fieldFormattingValidForAllColumns = false;

		// Version 6 adds a 4 byte ACL flag and version 7 a formatting flag. Any nonzero value
		// counts as true.
		if (entryVersion>=6){
			// check if ACLs are enabled
			if( DataFormat.getValueAsInt(buffer, index) != 0){
				aclEnabled=true;
			}
			index +=4;			
		}
		
		if (entryVersion>=7){
			// check if field formatting is valid for all columns
			if( DataFormat.getValueAsInt(buffer, index) != 0){
				fieldFormattingValidForAllColumns=true;
			}
			index +=4;			
		}
		
		// The size is the number of bytes consumed. Version 7 with a 10 byte name gives
		// 20+4+10+4+4 = 42. Values above 32767 would wrap negative in the short cast.
		size = (short)index;
	}
	
	/** Returns the fields of the element in a String array. */
	@Override
	public String[] getFields(){
		String[] fields=new String[6];

		fields[0]="entry Size         : "+entrySize;
		fields[1]="entry Id           : "+elementType;
		fields[2]="entry Version      : "+entryVersion;
		fields[3]="entry Fixed Length : "+entryFixedLength;
		fields[4]="entry Tag          : "+entryTag;
		fields[5]="matchlist Name     : "+matchListName;
		return fields;
	}
}
