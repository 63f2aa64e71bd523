package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;

import town.dataserver.tools.DataFormat;

/** The Descriptor Element Header contains the global information needed to identify and handle
 *  the information contained into the code entry element itself.
 */
public class DescriptorElementHeader implements Serializable{

	private static final long serialVersionUID = 3793185397961942724L;
	/** Global size of the entry */
	protected int entrySize; 
	/** Entry Id field, read as a 4 byte string. */
	protected String elementType; 
	/** Version of the entry. Defines the contents' structure of the entry */
	protected int entryVersion; 
	/** Fixed length of the entry */
	protected int entryFixedLength; 
	/** Tag of the element, used to relate elements */
	protected int entryTag;
	
	public DescriptorElementHeader(){
	}

	/**
	 * Copy constructor
	 * @param deh
	 */
	public DescriptorElementHeader(DescriptorElementHeader deh){
		// The String reference is shared with the source header; Strings are immutable.
		entrySize=deh.entrySize;
		elementType=deh.elementType;
		entryVersion=deh.entryVersion;
		entryFixedLength=deh.entryFixedLength;
		entryTag=deh.entryTag;
	}
	
	/** Main call, it parses the buffer to get all 
	 * the information needed to parse the body of the element.
	 * @param buffer containing the element's header 
	 */
	public DescriptorElementHeader(byte[] buffer) { 
		// Parsing happens at construction, so the buffer must begin at the header's first byte.
		parseHeader(buffer);
	}
	
	/** @return Returns the elementType.*/
	public String getElementType(){
		return elementType;
	}

	/** @return Returns the entry tag.*/
	public int getEntryTag(){
		return entryTag;
	}

	/** @return Returns size. Fixed value*/
	public short getSize(){
		// The five 4 byte fields read by parseHeader take 5 x 4 = 20 bytes. Subclasses override
		// this with a size computed while parsing, because a name follows these 20 bytes.
		return 20;
	}
	
	/** @return Returns the entry size.*/
	public int getEntrySize(){
		return entrySize;
	}
	
	/** Reads the five 4 byte header fields from the start of the buffer.
	 *   
	 * @param buffer contents of the section
	 */
	private void parseHeader(byte[] buffer) {
		int index=0;    										// current data position
		entrySize = DataFormat.getValueAsInt(buffer, index);   	// 4 byte;   
		index +=4;
		// Bytes are decoded with the platform default charset. A buffer shorter than 8 bytes makes
		// this constructor throw IndexOutOfBoundsException.
		elementType=new String(buffer,index,4);					// 4 byte string
		index +=4;
		entryVersion = DataFormat.getValueAsInt(buffer, index); // 4 byte;
		index +=4;
		entryFixedLength = DataFormat.getValueAsInt(buffer, index); 	// 4 byte;				
		index +=4;
		entryTag = DataFormat.getValueAsInt(buffer, index);		// 4 byte;				
		index +=4;
	}

	/** Returns the fields of the element in a String array. */
	public String[] getFields(){
		String[] fields=new String[5];

		fields[0]="entry Size       : "+entrySize;
		fields[1]="entry Id         : "+elementType;
		fields[2]="entry Version    : "+entryVersion;
		fields[3]="entryFixedLength : "+entryFixedLength;
		fields[4]="entry Tag        : "+entryTag;
	
		return fields;
	}

}
