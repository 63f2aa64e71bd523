package town.dataserver.blobdecoder.descriptor;

/** An EntryDescriptor element is a container with a fixed header
 *  and a parsable body giving access to all its values.
 */
public class EntryDescriptor {
	
	private NamedEntryHeader header;
	private EntryConditions body;

	/*constants for the conditionType */
	public static final byte CONDITION_NONE = 0;
	public static final byte CONDITION_ONE = 1; 
	public static final byte CONDITION_TWO = 2;
	// break behaviours
	public static final byte BEHAVIOUR_ONE=1;
	public static final byte BEHAVIOUR_TWO=2;
	public static final byte BEHAVIOUR_THREE=3;
	// repeatType code
	public static final byte REPEAT_ONE = 1;
	public static final byte REPEAT_NONE = 0;
	// validity mode
	public static final byte VALIDITY_NONE = 0;
	public static final byte VALIDITY_ONE = 1;

	public EntryDescriptor(byte[] buffer) {
		parseEntry(buffer);
	}

	/** @return Returns the NamedEntryHeader object.*/
	public NamedEntryHeader getHeader(){
		return header;
	}

	/** @return Returns the entry tag.*/
	public int getEntryTag(){
		return header.getEntryTag();
	}	
	
	/** @return Returns the EntryConditions object.*/
	public EntryConditions getBody(){
		return body;
	}
	
	/** @return Returns the conditionType.*/
	public byte getConditionType(){
		return body.getConditionType();
	}
	
	/** Returns the behaviour of the entry regarding the caught breaks.
	 * 
	 * @return Returns behaviour.
	 */
	public byte getBehaviour(){
		return body.getBehaviour();
	}

	/** Here takes place the parsing of the section data 
	 * @param buffer containing the entry contents
	 */
	private void parseEntry(byte[] buffer) {
		int index=0;  					// current position in buffer
		header = new NamedEntryHeader(buffer);
		// The conditions start right after the named header. For a non version 5 entry that is 20
		// + 12 = 32 bytes.
		index +=header.getSize();
		body = new EntryConditions();
		// A buffer that ends early stops parsing quietly. Fields read before the end keep their
		// values, and the rest stay at zero or null.
		try{
			body.parse(buffer, index,header.entryVersion);
		}catch(IndexOutOfBoundsException ex){
			// Ignore					
		}
	}
}
