package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/** A calculator element: its header followed by its operations. */
public class ListEntry {

	private CalculatorHeader header; 			
	private LinkedList valuesList; 

	public ListEntry(byte[] buffer) {
		valuesList=new LinkedList();
		parseEntries(buffer);
	}	
	
	/** @return Returns the Header.*/
	public CalculatorHeader getHeader(){
		return header;
	}

	/** @return Returns list of values.*/
	public LinkedList getValuesList(){
		return valuesList;
	}
	
	/** Parses the buffers into "domain objects" for further handling.
	 * 
	 * @param buffer containing the entry versions
	 */
	private void parseEntries(byte[] buffer){
		int index=0;  												// current position in buffer
		header = new CalculatorHeader(buffer);
		index +=header.getSize();
		/* read operations until the end of the entry */
		while (index<header.getEntrySize()){
			CalculatorOperation calculatorValues = new CalculatorOperation();
			index = calculatorValues.parse(buffer, index);
			// Adding at size() keeps operations in buffer order.
			valuesList.add(valuesList.size(), calculatorValues);
		}
	}
	
}
