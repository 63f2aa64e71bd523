package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/** A match list element: its header followed by its values. */
public class MatchListEntry {

	private MatchListHeader matchListHeader;
	private LinkedList valuesList;

	public MatchListEntry(byte[] buffer) {
		valuesList=new LinkedList();
		parseEntries(buffer);
	}	
	
	/** @return Returns the Header.*/
	public MatchListHeader getMatchListHeader(){
		return matchListHeader;
	}

	/** @return Returns list of values.*/
	public LinkedList getValuesList(){
		return valuesList;
	}
	
	/** Parses the buffers into "domain objects" for further handling
	 * by the Matchlist formatter.
	 * 
	 * @param buffer containing the entry versions
	 */
	private void parseEntries(byte[] buffer){
		int index=0;  												// current position in buffer
		matchListHeader = new MatchListHeader(buffer);
		index +=matchListHeader.getSize();
		/* read values until the end of the entry */
		while (index<matchListHeader.getEntrySize()){
			MatchListValues matchListValues = new MatchListValues();
			index = matchListValues.parse(buffer, index,matchListHeader.entryVersion);
			// A single value of entry type 6 marks the whole list, and the flag is never cleared.
			if (matchListValues.getEntryType() == 6){
				matchListHeader.isStringACLMatchList = true;
			}
			valuesList.add(valuesList.size(), matchListValues);
		}
	}
	
}
