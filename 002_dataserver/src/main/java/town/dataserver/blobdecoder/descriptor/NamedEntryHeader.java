package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/** The NamedEntry header is used to store the entry names in their descriptors'
 *  elements.
 */
public class NamedEntryHeader extends DescriptorElementHeader{

	private static final long serialVersionUID = -8758314256390720233L;
	/** Header size including the entry name, computed while parsing. */
	short size = 32;			
	/** Name of the object */
	private String name;	

	public NamedEntryHeader(byte[] buffer) { 
		parseHeader(buffer);
	}
	
	@Override
	public short getSize(){
		return size;
	}
	
	public String getName(){
		return name;
	}
	
	private void parseHeader(byte[] buffer) {
		int index=0;    										// current data position
		int bytesToRead=12;	
		entrySize = DataFormat.getValueAsInt(buffer, index);   // 4 byte
		index +=4;
		elementType=new String(buffer,index,4);				// 4 byte string
		index +=4;
		entryVersion = DataFormat.getValueAsInt(buffer, index);// 4 byte
		index +=4;
		entryFixedLength = DataFormat.getValueAsInt(buffer, index); 	// 4 byte				
		index +=4;
		entryTag = DataFormat.getValueAsInt(buffer, index);	// 4 byte				
		index +=4;
		// Only version 5 carries a 4 byte name length; every other version reads 12 bytes.
		if (entryVersion==5){
			bytesToRead= DataFormat.getValueAsInt(buffer, index);	
			index +=4;
		}		
		name = new String(buffer,index,bytesToRead);
		index +=bytesToRead;
		// For version 5 with an 8 byte name this gives 20+4+8 = 32.
		size = (short)index;
	}

	/** Returns the fields of the entry in a String array. */
	@Override
	public String[] getFields(){
		String[] fields=new String[6];
		fields[0]="entry Size         : "+entrySize;
		fields[1]="entry Id           : "+elementType;
		fields[2]="entry Version      : "+entryVersion;
		fields[3]="entry Fixed Length : "+entryFixedLength;
		fields[4]="entry Tag          : "+entryTag;
		fields[5]="entry Name         : "+name;
		return fields;
	}
	
}
