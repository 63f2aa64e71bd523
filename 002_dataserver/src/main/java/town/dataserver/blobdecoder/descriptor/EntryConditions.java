package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/** An EntryConditions container holds all the control information of
 * an element. 
 */
public class EntryConditions {
	private byte conditionType;			// Break Condition Type
	private byte behaviour;				// Break behaviour
	private int continuingField;		// Break continuing field
	private byte repeatType;			// Repeat type
	private byte startRepeated;			// Start repeated 0 No 1 Yes
	private int repetitionNumber;		// repetition number
	private byte fixedRepetitionType;	// fixed repetition type
	private int repeatFieldNumber;		// Field number to repeat
	private int multiplicator;			// multiplicator
	private int offset;					// adjust value
	private String signatureString;		// signature string
	private byte signatureLength;		// 1 byte
	private byte signatureMode;			// 1 byte
	private int signatureField;			// 2 bytes
	private byte validityMode;			// 1 byte
	private int validityField;			// 2 bytes, validity field number

	/** Give access to the information stored on the body of the entry,
	 * all fields available to guide the processing and formatting of the
	 * entry.
	 * 
	 * @param buffer containing the section data
	 * @param index to start the parsing
	 * @param entryVersion helps to adjust the parsing positions 
	 */
	public void parse(byte[] buffer, int index,int entryVersion) {
		// Offsets are relative to the start index: condition type 0, behaviour 1, continuing field
		// 2-3, repeat type 4, start repeated 5, repetition number 6-9, fixed repetition type 10,
		// repeat field 11-12, multiplicator 13-14, offset 15-16. The signature string starts at
		// 17.
		conditionType = buffer[index];     	
		index +=1;
		behaviour = buffer[index];  
		index +=1;
		continuingField = DataFormat.getShortValueAsInt(buffer, index);					
		index +=2;
		// Break Repeat Type
		repeatType = buffer[index];
		index +=1;
		// Start Repeated
		startRepeated = buffer[index];
		index +=1;
		// Repetitions number
		repetitionNumber = DataFormat.getValueAsInt(buffer, index);						
		index +=4;
		// Fixed Repetition Type
		fixedRepetitionType = buffer[index];
		index +=1;
		// Repeat Field Number
		repeatFieldNumber = DataFormat.getShortValueAsInt(buffer, index);
		index +=2;
		// multiplicator
		multiplicator = DataFormat.getShortValueAsInt(buffer, index);							
		index +=2;
		// offset
		offset = DataFormat.getShortValueAsInt(buffer, index);
		index +=2;
		
		// Only version 5 prefixes the signature with a 4 byte length. Every other version,
		// including later ones, reads 24 fixed bytes. The full block is then 17 + 24 + 7 = 48
		// bytes.
		int bytesToRead=24;
		if (entryVersion==5){
			bytesToRead= DataFormat.getValueAsInt(buffer, index);	
			index +=4;
		}		
		// signatureString
		signatureString =StringTrimmer.trim(new String(buffer, index, bytesToRead));				
		index +=bytesToRead;
		// signature Length
		signatureLength =buffer[index];
		index +=1;
		// signature Mode
		signatureMode = buffer[index];
		index +=1;
		// signature Field
		signatureField=DataFormat.getShortValueAsInt(buffer, index);								
		index +=2;
		// Validity Mode
		validityMode = buffer[index];
		index +=1;
		// Validity Field
		validityField=DataFormat.getShortValueAsInt(buffer, index);
	}

	public byte getConditionType() {
		return conditionType;
	}
	public byte getBehaviour() {
		return behaviour;
	}
	public int getContinuingField() {
		return continuingField;
	}
	public byte getRepeatType() {
		return repeatType;
	}
	public boolean isStartRepeated() {
		// Only the byte value 1 counts as true; any other value, such as 2 or -1, yields false.
		if (startRepeated==1){
			return true;
		}else {
			return false;
		}
	}
	public int getRepetitionNumber() {
		return repetitionNumber;
	}
	public byte getFixedRepetitionType() {
		return fixedRepetitionType;
	}
	public int getRepeatFieldNumber() {
		return repeatFieldNumber;
	}
	public int getMultiplicator() {
		return multiplicator;
	}
	public int getOffset() {
		return offset;
	}
	public String getSignatureString() {
		return signatureString;
	}
	public byte getSignatureLength() {
		return signatureLength;
	}
	public byte getSignatureMode() {
		return signatureMode;
	}
	public int getSignatureField() {
		return signatureField;
	}
	public byte getValidityMode() {
		return validityMode;
	}
	public int getValidityField() {
		return validityField;
	}

	/** Returns the fields of the entry conditions in a String array. */
	public String[] getFields(){
		// The array length must stay in step with the sixteen assignments below.
		String[] fields=new String[16];
		
		// Break Condition Type
		fields[0]="break condition type      : "+conditionType;
		// Break behaviour
		fields[1]="break behaviour           : "+behaviour;
		// Next Break Field
		fields[2]="break continuing field    : "+continuingField;	
		// Break Repeat Type
		fields[3]="0-NEW never repeat type   : "+repeatType;
		// Start Repeated
		fields[4]="1-ALW start repeated      : "+startRepeated;
		// Repetitions number
		fields[5]="2-FIX repetition number   : "+repetitionNumber;
		// Fixed Repetition Type
		fields[6]="2-FIX repetition type     : "+fixedRepetitionType;
		// Repeat Field Number
		fields[7]="3-VAR repeat field number : "+repeatFieldNumber;
		// multiplier
		fields[8]="3-VAR multiplicator       : "+multiplicator;
		// offset
		fields[9]="3-VAR offset              : "+offset;
		// signatureString
		fields[10]="4-SIG signature string    : "+signatureString;
		// signature Length
		fields[11]="4-SIG signature length    : "+signatureLength;
		// signature Mode
		fields[12]="4-SIG signature mode      : "+signatureMode;
		// signature Field
		fields[13]="4-SIG signature field     : "+signatureField;
		// Validity Mode
		fields[14]="5-VAL validity mode       : "+validityMode;
		// Validity Field
		fields[15]="5-VAL validity field      : "+validityField;
		
		return fields;
	}
	
}
