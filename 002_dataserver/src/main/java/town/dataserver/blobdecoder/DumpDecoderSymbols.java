package town.dataserver.blobdecoder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * This class reads data from the KEY block inside the dump file. and provides access
 */
public class DumpDecoderSymbols {
	private Hashtable keyIndex=null;
	private DumpDecoder dumpDecoder;
	private byte[] rawData=null;

	/** Initializes KEY access from a dump decoder
	 *
	 * @param dumpDecoder
	 */
	public boolean initialize(DumpDecoder dumpDecoder) {
		this.dumpDecoder=dumpDecoder;
		return parseKeys();
	}

	/**
	 * initializes from a raw data buffer, then parses the KEY block
	 * @param rawdata
	 */
	public boolean initialize(byte[] rawdata) {
		rawData=rawdata;
		return parseKeys();
	}

	/**
	 * parses the KEY block
	 */
	private boolean parseKeys() {
		// The buffer comes from the dump decoder when one was given, otherwise from the raw array,
		// so parsing and every lookup must use the same source.
		int pos=findKeyBlock(getDataBuffer());
		// Layout of the key block
		// byte 8-11 : length block data
		// byte 68 : start of first key (null delimited)
		if (pos==-1)
			return false;
		keyIndex=new Hashtable();
		// The block length is read big-endian at pos+8 and counted from the first key at pos+68,
		// not from the block header.
		int length = DataFormat.getValueAsIntMoto(getDataBuffer(), pos+8);
        pos+=68;
        int blockStart=pos;
        int endLastOffset=pos;
        String lastKey="";
        String key1="";
        // Entries are zero-terminated; a zero byte closes the entry running from endLastOffset up
        // to it.
        while (pos < blockStart+length) {
            if ((getDataBuffer()[pos]==0))
            {
            	// end of entry
            	String entry=new String(getDataBuffer(),endLastOffset,pos-endLastOffset);
             	// Only entries starting with "[KEY" open a new key, and every other entry is a
             	// value of the last key seen.
             	if (entry.startsWith("[KEY"))
            	{
             		// record the end pos of the last entry
             		recordOffset(lastKey,endLastOffset);
             		if (entry.startsWith("["))
             			entry=entry.substring(1);
             		if (entry.endsWith("]"))
                 		entry=entry.substring(0,entry.length()-1);
             		// if name starts with KEY1 its a different name space!
             		if (entry.startsWith("KEY1="))
             		{
             			key1=entry;
             		}
             		else
             		{
             			entry=key1+":"+entry;
             		}
             		lastKey=entry;
             		// start a new offset list for this key
             		keyIndex.put(entry,new Vector());
             	}
             	else
             	{
             		// record the start of this value
             		recordOffset(lastKey,endLastOffset);
             	}
            	// end of last entry
            	endLastOffset=pos+1;
            }
            pos++;
        }
        // Returns false even after a successful parse; callers see the result through keyIndex and
        // not through this value.
        return false;
	}

	/**
	 * Offsets for keys without a Vector are ignored, so stray values before the first key are
	 * dropped.
	 */
	private void recordOffset(String key,int offset)
	{
		if (keyIndex==null)
			return;
		Vector vec=(Vector) keyIndex.get(key);

		if (vec != null)
		{
			vec.add(Integer.valueOf(offset));
		}
	}

    /** gets the string associated with a key string maximum length is until the next 00 Byte
     *
     * @param key key name (format ie KEY1=_BLOCKS)
     * @param index index of the value for that key
     * @return The string associated to the key
     */
    public String getKeyString(String key,int index)
    {
    	if (keyIndex==null)
    		return null;
    	String ret;
    	Vector vec=(Vector) keyIndex.get(key);
    	if (vec ==null)
    		return null;
    	// With N values the Vector holds N+2 offsets; index 0 reads the second and third offsets,
    	// so index+3 entries are needed.
    	if (vec.size() < index+3)
    		return null;
    	int start=((Integer)vec.get(index+1)).intValue();
    	int end=((Integer)vec.get(index+2)).intValue();
    	// The length ends one byte early to leave out the zero terminator.
    	ret=new String(getDataBuffer(),start,end-start-1);
    	return ret;
    }

    /**
     * gets the number of entries behind a KEY string
     * @param key
     */
    public int getNumElementsKeyString(String key)
    {
    	if(keyIndex==null)
    		return 0;
    	Vector vec=(Vector) keyIndex.get(key);
    	if (vec==null)
    		return 0;
    	// Counts the offsets minus one; this includes the key name itself, so it is one more than
    	// the number of values.
    	return vec.size()-1;
    }

    /** gets an array of Strings associated with a key string
     *
     * @param key key name (format ie KEY1=_BLOCKS)
     * @return array of Strings associated to the key
     */
    public String[] getValuesForKey(String key)
    {
    	if (keyIndex==null)
    		return null;
    	String[] ret;
    	Vector vec=(Vector) keyIndex.get(key);
    	if (vec ==null)
    		return null;
    	// The first string returned is the key name text, and the values follow it.
    	ret= new String[vec.size()-1];
    	for (int i=0;i<vec.size()-1;i++)
    	{
        	int start=((Integer)vec.get(i)).intValue();
        	int end=((Integer)vec.get(i+1)).intValue();
        	ret[i]=new String(getDataBuffer(),start,end-start-1);
    	}
    	return ret;
    }

    /**
     * returns a array of all defined KEY names
     */
    public String[] getAllKeys()
    {
    	if (keyIndex==null)
    		return null;
    	String ret[]= new String[keyIndex.size()];
    	Enumeration keys=keyIndex.keys();
    	int i=0;
    	while (keys.hasMoreElements()) {
    		ret[i++]=(String)keys.nextElement();
    	}
    	return ret;
    }

    /** gets the first String associated to the key that starts with startString
     * This is case sensitive !
     * @param key key name (format ie KEY1=_BLOCKS)
     * @param startString
     * @return String of the one key that starts with startString
     */
    public String getKeyStringByStartString(String key, String startString)
    {
    	if (keyIndex==null)
    		return null;
    	String ret;
    	Vector vec=(Vector) keyIndex.get(key);
    	if (vec ==null)
    		return null;

    	// Starts at 1 to skip the key name; values are compared to the upper-cased hex of the
    	// start string, so stored values must be upper case.
    	for (int i=1;i<vec.size()-1;i++)
    	{
        	int start=((Integer)vec.get(i)).intValue();
        	int end=((Integer)vec.get(i+1)).intValue();
        	ret=new String(getDataBuffer(),start,end-start-1);
        	if (ret.startsWith(startString.toUpperCase()))
        	{
        		// Cuts the prefix off by the length of the start string and trims the rest.
        		ret = ret.substring(startString.length()).trim();
        		return ret;
        	}
    	}
    	return null;
    }

    /** gets a function name for a address which is in a given range of a stated start function
     *
     * In case of Symbols the key contains entry with the format : Address FunctionName
     *
     * @param key key name (format ie KEY1=_BLOCKS)
     * @param inRangeOf e.g. "b8000000"
     * @return String the function the closest function before the given address
     */
    public String getKeyStringByStartAddress(String key, String inRangeOf)
    {
    	if (keyIndex==null)
    		return null;

    	String entry,ret=new String();
    	Vector vec=(Vector) keyIndex.get(key);
    	if (vec ==null)
    		return null;

    	// check for valid hex address passed
    	int searchVal;
    	try
    	{
    		searchVal=Integer.parseInt(inRangeOf, 16);
    	}
    	catch (NumberFormatException e)
    	{
    		return "Invalid address";
    	}

    	int functionAddr=0,lastBlockStartAddr=0,addr=0;
    	// Entries are taken as sorted by rising address; the scan keeps the last address not above
    	// the search value and stops at the first one past it.
    	for (int i=1;i<vec.size()-1;i++)
    	{
        	int start=((Integer)vec.get(i)).intValue();
        	int end=((Integer)vec.get(i+1)).intValue();
        	entry=new String(getDataBuffer(),start,end-start-1);
        	String[] adrName=entry.split(" ",2);
        	if (adrName.length < 2)
        		continue; // ignore this string - invalid format
         	// Values over 7fffffff fail Integer.parseInt and are skipped, so search values at or
         	// above 0x80000000 give "Invalid address".
         	try
        	{
        		addr=Integer.parseInt(adrName[0], 16);
        	}
        	catch (NumberFormatException e)
        	{
        		continue; // ignore this string - invalid address
        	}
         	if (searchVal >= addr)
         	{
		    	ret=adrName[1];
		    	functionAddr=addr;
			    lastBlockStartAddr=i;
         	}
        	else
        	{
        		// found block start
        		break;
        	}
    	}
    	if (lastBlockStartAddr > 0)
    	{
    		if (ret.startsWith("_"))
    		{
    			// delete _ in front of function names
    			ret = ret.substring(1);
    		}

    		// Example: "b8000010" against an entry "b8000000 _main" gives "main (+ 0x10)".
    		ret+= " (+ 0x"+Integer.toHexString(searchVal-functionAddr)+")";
    		return ret;
    	}

    	// This message has no closing bracket.
    	return "FUNCTION NOT FOUND (@0x"+Integer.toHexString(searchVal);
    }

    /**
     * resolves a fsc code from FSC name to the corresponding textual description
     * @param fsc_code
     */
    public String getFscKeyString(int fsc_code)
    {
    	if (keyIndex==null)
    		return null;
    	String ret=null;
    	try {
        	ret=getKeyStringByStartString("KEY1=_FSC_CODES", Integer.toHexString(fsc_code));
        	if (ret ==null)
        		return null;
        	String[] items =ret.split(" ");
        	// The first field of the FSC_CODES value is a decimal index into the _FSC values; any
        	// parse or index failure gives back what has been found so far.
        	ret=getKeyString("KEY1=_FSC",Integer.valueOf(items[0]));
    	} catch (Exception e) {
    		// in case of errors this is still ok !
    	}
    	return ret;

    }

    /**
     * returns the FID as Integer in string format
     * @param fsc_code
     */
    public String getFscFid(int fsc_code)
    {
    	String ret;
    	ret=getKeyStringByStartString("KEY1=_FSC_CODES", Integer.toHexString(fsc_code));
    	if (ret !=null)
    	{
    		String[] items =ret.split(" ");
    		// The second field of the FSC_CODES value is looked up as a start string in the
    		// _FID_CODES values.
    		ret=getKeyStringByStartString("KEY1=_FID_CODES", items[1]);
    		if (ret != null)
    		{
    			items=ret.split(" ");
    			if (items != null && items.length >1)
    				return items[1];
    		}
    	}
    	return "--";
    }

    /**
     * Seeks in a memory block for the KEY block and returns the offset of it
     * @param data data to search in
     * @return -1 for no block or the offset for block start
     */
    private int findKeyBlock(byte[] data) {
		int offset=0;
    	// Each record has a 20-byte header plus its data size, with the type as a big-endian short
    	// at +4 and the size at +8; type 0xfd is the key block and 0x0b ends the scan.
    	while (offset < data.length-28)
		{
			int size = DataFormat.getValueAsIntMoto(data,offset+8);
			long dataType=DataFormat.getValueAsShortMoto(data,offset+4);
			if (dataType==0xfdL)
				// key block found
				return offset;
			if (dataType==0x0bL)
				// end of dictionary
				break;
			// A record size of -20 would keep offset still and loop forever.
			offset+=size+20;
		}
		return -1;
	}

    /**
     * Returns the offset for the given vpd section, i.e. the sum of the sizes of the sections before it
     * @param vpdSectionName as in [VPD_XXXX] where the XXXX is given
     */
    public int getVpdOffset(String vpdSectionName)
    {
        int i=0;
        int pos=0;
        String entry;
        // Sections are taken in stored order; each section's offset is the sum of the sizes of the
        // sections before it.
        while ((entry=getKeyString("KEY1=_VPD",i))!=null)
        {
            //check parameter name
            String[] splitEntry=entry.split(" ");
            if (splitEntry[0].compareTo(vpdSectionName)==0)
            	return pos;
            // second field is the section size
            pos+=Integer.valueOf(splitEntry[1]).intValue();
            i++;
        }
    	return -1;
    }
    /**
     * Returns the size for the given vpd section -
     * @param vpdSectionName as in [VPD_XXXX] where the XXXX is given
     */
    public int getVpdSize(String vpdSectionName)
    {
        int i=0;
        String entry;
        while ((entry=getKeyString("KEY1=_VPD",i))!=null)
        {
            //check parameter name
            String[] splitEntry=entry.split(" ");
            if (splitEntry[0].compareTo(vpdSectionName)==0)
            	return Integer.valueOf(splitEntry[1]).intValue();
            i++;
        }
    	return 0;
    }

    /**
     * Gets the referenced data buffer
     */
    byte[] getDataBuffer()
    {
    	if (dumpDecoder!=null)
    		return dumpDecoder.getDataBuffer();
    	return rawData;
    }

    /**
     * searches the keys values to match the given patterns
     * @param patterns
     * @return search results
     */
    public String search(String[] patterns)
    {
    	StringBuffer ret=new StringBuffer();
    	String[] keys=getAllKeys();
    	boolean matches;
    	for (String key:keys)
    	{
    		String[] values=getValuesForKey(key);
    		// match the patterns on all value entries
    		matches=true;
    		// A key matches only if every pattern matches some value of that key.
    		for (String pattern:patterns)
    		{
    			// we need trimmed pattern without f.e. white space
    			if (!valuesMatch(values,pattern.trim()))
        			matches=false;
    		}
    		if (matches)
    		{
    			// add entry to search result
    			ret.append("******** Key: "+key+"\n");
    			if (values !=null)
       				for (String str:values)
       				{
    					ret.append(str+"\n");
       				}
    		}
    	}
    	return ret.toString();
    }

    private boolean valuesMatch(String[] values, String pattern) {
    	// the pattern has to follow two numbers separated by white space
    	pattern=".*\\d{1,}\\s{1,}\\d{1,}.*"+pattern+".*";
    	boolean matches=false;
		// Throws NullPointerException if values is null.
		for (String str:values)
		{
			if (str.matches(pattern))
			{
				matches=true;
				break;
			}
		}
    	return matches;
	}
}
