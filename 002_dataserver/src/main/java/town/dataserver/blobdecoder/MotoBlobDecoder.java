/*
 * Splits a drive log blob into named records and turns them into decoded entries and a dump
 * header. decodeEntry walks a chain of named records, and for each recognised name passes a byte
 * range with a type code and key to addBlobEntry. decodeSubEntries does the same for a smaller set
 * of names, starting at byte 40. addFidFormattedErrorLog and addUpifCounters build events made of
 * parallel columns. createDumpHeader reads fixed header offsets and events already in the list
 * (VPD, cartridge, mode sense, SARS), so it must run after those events exist. It also overwrites
 * defaultProductId from VPD and fills secondsOffset and nanosOffset through setTimeOffsets.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.records.Duration;
import town.dataserver.blobdecoder.records.NameDecoder;
import town.dataserver.blobdecoder.records.RecordHeader;
import town.dataserver.blobdecoder.records.RecordTable;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/**
 * Drive log decoder whose constructor sets the header offset, the default product id, the VPD type
 * and subtype codes and the density for this format; a subclass can change these after calling it.
 */
public class MotoBlobDecoder extends DriveLogBlobDecoder
{
  static final Integer INT_ONE   = Integer.valueOf(1);
  static final Integer INT_TWO   = Integer.valueOf(2);
  static final Integer INT_THREE = Integer.valueOf(3);
  static final int  INT_FOUR  = 4;
  
	/**
	 * These assignments run after the super constructor, so they replace whatever
	 * DriveLogBlobDecoder set. The frequency model gets setting 5 and the blob's frequency;
	 * ProductVariantBlobDecoder then configures it again with 6.
	 */
	MotoBlobDecoder(Blob theBlob)
	{
	  super(theBlob);
	  headerOffset            = 76;
	  defaultProductId        = "03592E08";
	  // The primary and backup VPD records share one type code and differ only by subtype, 2
	  // versus 3.
	  vpdTypeCode             = -791674849;
	  vpdSubtypeCode          = 2;
	  vpdBackupTypeCode       = -791674849;
	  vpdBackupSubtypeCode    = 3;
	  
	  byte densityCode        = (byte) 'U' ;   
	  applyDensityCode(densityCode);
	  frequencyModel.configure(5,blob.frequency);
	}
	
	@Override
	void decodeList(LinkedList adapterBuffer,byte[] theBuffer)
	{
	  DumpDecoderSymbols theSymbols = getSymbols();
	  FallbackLogDecoder theVersion = new FallbackLogDecoder(blob,theSymbols,getSummaries());
	  theVersion.decodeWithFallback(adapterBuffer,theBuffer);
	}
	
	@Override
	void decodeEntry(LinkedList list,byte[] buffer,int offset)
	{
	  byte[] entryBuffer;
	  // Holds where the inb_dac_ofset_sta record starts, so that a later srv_wrt_ofs_head_sn
	  // record can emit one entry spanning both; 0 means not seen yet.
	  int dacOffset = 0;
	  
	  for(int index = offset;(index < buffer.length);) 
	  {
      int nameLength  = DataFormat.getValueAsIntMoto(buffer,index+12);
	    // String.trim drops leading and trailing characters up to space, including NUL padding,
	    // before the name comparisons.
	    String entryName  = new String(buffer,index+16,nameLength).trim();
	    int entryIndex = DataFormat.getValueAsIntMoto(buffer,index+nameLength+20);
	    int entryCount  = DataFormat.getValueAsIntMoto(buffer,index+nameLength+32);
	    int entrySize = DataFormat.getValueAsIntMoto(buffer,index+nameLength+28);
	    
	    if (entryName.compareTo("eng_log_data") == 0)
	    {
	      // Data length is count times size; for example, 50 entries of 32 bytes give 1600 bytes,
	      // taken from the data start.
	      addBlobEntry(list,buffer,index+nameLength+36,entryCount*entrySize,-1073544959, 0x10A);
	    } else
	    if (entryName.compareTo("scsi_error_log_data") == 0)
	    {
  	    addBlobEntry(list,buffer,index+nameLength+36,entryCount*entrySize,-1073544959, 0x10B);
  	  } else
  	  if (entryName.compareTo("update_history_data") == 0)
    	{
    	  addBlobEntry(list,buffer,index+nameLength+36,entryCount*entrySize,-1073544959, 0x109);
    	}
      // Exact names are matched with compareTo, while the later checks use indexOf, so any name
      // containing that text matches.
      if (entryName.compareTo("hter_data") == 0)
      {
        addBlobEntry(list,buffer,index+nameLength+36,entryCount*entrySize,-1073544959, 0x111);
      } else  
      if (entryName.indexOf("mr_res_dat_fwd") != -1)
      {
        // When the forward record is reached, all five related records are looked up from offset
        // onward and joined in the order fwd, rev, l, r, c into one 0x103 entry. If any one is
        // missing, nothing is added.
        entryBuffer = findEntryData(buffer,"mr_res_dat_fwd",offset);
        byte[] reverseBuffer = findEntryData(buffer,"mr_res_dat_rev",offset);
        byte[] leftBuffer = findEntryData(buffer,"mr_res_srv_l",offset);
        byte[] rightBuffer   = findEntryData(buffer,"mr_res_srv_r",offset);
        byte[] centerBuffer   = findEntryData(buffer,"mr_res_srv_c",offset);
        
        if ((entryBuffer != null) && (reverseBuffer != null) && (leftBuffer != null) && (rightBuffer != null) && (centerBuffer != null))
        {
          // The combined length is the sum of the five parts; five parts of 200 bytes give 1000.
          byte[] combinedBuffer = new
          byte[entryBuffer.length+reverseBuffer.length+leftBuffer.length+rightBuffer.length+centerBuffer.length];
          
          int combineIndex = 0;
          System.arraycopy(entryBuffer,0,combinedBuffer,combineIndex,entryBuffer.length);
          combineIndex += entryBuffer.length;
          System.arraycopy(reverseBuffer,0,combinedBuffer,combineIndex,reverseBuffer.length);
          combineIndex += reverseBuffer.length;
          System.arraycopy(leftBuffer,0,combinedBuffer,combineIndex,leftBuffer.length);
          combineIndex += leftBuffer.length;
          System.arraycopy(rightBuffer,0,combinedBuffer,combineIndex,rightBuffer.length);
          combineIndex += rightBuffer.length;
          System.arraycopy(centerBuffer,0,combinedBuffer,combineIndex,centerBuffer.length);
          addBlobEntry(list,combinedBuffer,0,combinedBuffer.length,-1073544959, 0x103);
          
        }
      } else
      if (entryName.indexOf("chn_cal_data") != -1)
      {
        
        // Takes a fixed 0x120 (288) bytes starting 10 bytes before the usual data start (+26
        // instead of +36), ignoring count and size.
        addBlobEntry(list,buffer,index+nameLength+26,0x120,-1073544959, 0x201); 
      } else
      if (entryName.indexOf("fid_log_data") != -1)
      {
        // FID and FE log data start 4 bytes before the usual data start.
        addBlobEntry(list,buffer,index+nameLength+36-4,entryCount*entrySize,-1073544959, 0x10E);
      } else  
      if (entryName.indexOf("fe_log_data") != -1)
      {
        addBlobEntry(list,buffer,index+nameLength+36-4,entryCount*entrySize,-1073544959, 0x110);
      } else
      if (entryName.compareTo("sars_param") == 0)
      {
        // Splits the record into three entries. The first starts 2 bytes into the data and is
        // count times size plus 8 bytes long. The second starts 12*96+8 = 1160 bytes into the data
        // and is count times size minus 542 bytes long. The third runs from 2562 bytes into the
        // data to the end of the buffer.
        addBlobEntry(list,buffer,index+nameLength+36+2,((entryCount*entrySize)+8),-1073610495, 0x4);
        addBlobEntry(list,buffer,index+nameLength+36+(12*96)+8,entryCount*entrySize-(42*12)-38,-1073610495, 0x7);
        addBlobEntry(list,buffer,index+nameLength+36+2600-38,
        (buffer.length-(index+nameLength+36+2600-38)),-1073544959, 0x10D);
      } else  
      if (entryName.indexOf("hardware_sars") != -1)
      {
        // The length here is the entry count alone, not count times size, and a different type
        // code and key are used.
        addBlobEntry(list,buffer,index+nameLength+36,entryCount,-791674863,256);
      } else
      if (entryName.compareTo("inb_dac_ofset_sta") == 0)
      {
        dacOffset = index;
      } else
      if ((entryName.compareTo("srv_wrt_ofs_head_sn") == 0)&& (dacOffset > 0))
      {
        // The span runs from the remembered record to the end of this record's data. For example,
        // dacOffset 1000, index 1200, nameLength 20, size 4 and count 10 give 1200+20+36+40-1000 =
        // 296 bytes.
        int entryLen = ((index+nameLength+36+(entrySize*entryCount))-dacOffset);
        addBlobEntry(list,buffer,dacOffset,entryLen,-1073544959,0x10F);

      }
	    // The step is checked only after the record is handled. A zero or negative step, or one
	    // that passes the buffer end, ends the walk instead of looping forever or reading out of
	    // range.
	    int entryStep = 28+nameLength+entryIndex;
	    if ((entryStep <= 0) || (entryStep > buffer.length - index))
	    {
	      break;
	    }
	    index += entryStep;
	  }
	}

	@Override
	void decodeSubEntries(LinkedList events,byte[] buffer,int offset)
	{
	  int dacOffset = 0;
	  for (int index= 40; index < buffer.length; )
	  {
	    int nameLength  = DataFormat.getValueAsIntMoto(buffer,index+12);
	    String entryName  =  new String(buffer,index+16,nameLength).trim();
	    int nextEntry = DataFormat.getValueAsIntMoto(buffer,index+nameLength+20);
	    int numEntries  = DataFormat.getValueAsIntMoto(buffer,index+nameLength+32);
	    int entrySize = DataFormat.getValueAsIntMoto(buffer,index+nameLength+28);
	    if (entryName.indexOf("chn_cal_data") != -1)
	    {
	     
	      addBlobEntry(events,buffer,index+nameLength+26,0x120,-1073544703, 0x201);
	    }else
	    if (entryName.compareTo("inb_dac_ofset_sta") == 0)
	    {
	      dacOffset = index;
	    } else
	    if ((entryName.compareTo("srv_wrt_ofs_head_sn") == 0)&& (dacOffset > 0))
	    {
	      int entryLen = ((index+nameLength+36+(entrySize*numEntries))-dacOffset);
	      addBlobEntry(events,buffer,dacOffset,entryLen,-1073544703,0x10F);

	    }
	    int entryStep = 28+nameLength+nextEntry;
	    if ((entryStep <= 0) || (entryStep > buffer.length - index))
	    {
	      break;
	    }
	    index += entryStep;
	  }
	
	}
	
	// This drive type has no extended entries.
	public void decodeExtendedEntries(LinkedList list,byte[] buffer,int offset,int length,int subType,int subKey)
	{
	}
	
	/**
	 * Divides offset by Frequency through the frequency model; the whole quotient becomes
	 * secondsOffset and the remainder becomes nanosOffset, which createDumpHeader then uses.
	 */
	public void setTimeOffsets(long Frequency,long offset,int llsb)
  {
    frequencyModel.divide(Frequency,offset);
    secondsOffset      = frequencyModel.quotient;
    nanosOffset        = frequencyModel.remainder;
   
  }
	
	@Override
  protected void addFidFormattedErrorLog(LinkedList list,byte[] theBuffer,int loffset,int numEntries,int entrySize )
  {
    int offset = loffset;
    int recordOffset = 0;
    String fidLevel;
    int fscValue;
    String fscString;
    Event theEvent  = new Event(this);
    EventElement bigMsgElement = new EventElement("Big Msg");
    EventElement codeElement = new EventElement("Code_lvl");
    EventElement fscElement = new EventElement("FSC");
    EventElement dateTimeElement = new EventElement("YYYY-MM-DD HH:MM:SS");
    EventElement volserElement = new EventElement("Volser");
    theEvent.setEventName("FID FORMATTED ERROR LOG");
    
    for(int index = 0;index < numEntries;index++) 
  	{
  	  int theTime    = DataFormat.getValueAsIntMoto(theBuffer,offset+4+recordOffset);
  	  int severity    = theBuffer[offset+8+recordOffset] & 0x000000FF;
  	  System.out.println("Index:"+index+" Severity:"+severity+" OfffidLog:"+offset+" OffsetEntry:"+recordOffset+"time: "+DataFormat.getBINARY(theBuffer,offset+4+recordOffset,4));
  	  int theLevel     = theBuffer[offset+9+recordOffset] & 0x000000FF;
  	  String theCode = Integer.toHexString(DataFormat.getValueAsShortMoto(theBuffer,offset+14+recordOffset)).toUpperCase();
  	  // Codes longer than three hex digits are reshaped; for example, 0x1A2B gives "1A2B" and then
  	  // "D3I1_A2B". Shorter codes are kept as they are.
  	  if (theCode.length() > 3)
  	  {
  	    theCode = "D3I"+theCode.substring(0,1)+"_"+theCode.substring(1);
  	  }
  	  switch(severity)
  	  {
  	    case 0:
  	     
  	      break;
  	    case 5:
  	      // The byte at +10 is written in decimal and fitted to three characters with "0" fill,
  	      // for example 7 as "007". Volser and FSC are empty for attention rows.
  	      String attLevel = StringTrimmer.trimLeftToLength(Integer.toString(theBuffer[offset+10+recordOffset] & 0x000000FF),3,"0");
          bigMsgElement.addToList("ATTN DRV  "+attLevel);
  	      codeElement.addToList(theCode);
  	      dateTimeElement.addToList(Duration.formatDuration(theTime).trim());
  	      volserElement.addToList("");
  	      fscElement.addToList("");
  	      break;
  	    case 6:
  	     attLevel = StringTrimmer.trimLeftToLength(Integer.toString(theBuffer[offset+10+recordOffset] & 0x000000FF),3,"0");
          bigMsgElement.addToList("ATTN ACF  "+attLevel);
  	      codeElement.addToList(theCode);
  	      dateTimeElement.addToList(Duration.formatDuration(theTime).trim());
  	      volserElement.addToList("");
  	      fscElement.addToList("");
  	      break;
  	    default: 
  	      // For example, severity 4 gives FID1 and severity 1 gives FID4. The level is shown in
  	      // hex, and the FSC is shown as four hex digits followed by its symbol text.
  	      int fidNum = 5 - severity;
  	      fscValue = DataFormat.getValueAsShortMoto(theBuffer,offset+10+recordOffset);
  	      codeElement.addToList(theCode);
  	      fidLevel = Integer.toHexString(theLevel).toUpperCase();
          bigMsgElement.addToList("FID"+fidNum+" "+fidLevel);
          fscString = String.format("%04X: %s", fscValue, symbols.getFscKeyString(fscValue));
          fscElement.addToList(fscString,FieldFormatter.findFormatterValueByName("FFD_LINK",fscString,descriptor.getFormatterMap()));
          dateTimeElement.addToList(Duration.formatDuration(theTime).trim());
          volserElement.addToList(NameDecoder.decodeName(theBuffer,offset+16+recordOffset));
  	  } 
  	 
  	  
      recordOffset += entrySize;  
    
    
  	}
    // Columns are attached after the loop. The event goes to the front of the list, with its tree
    // index set to the list size before the insert.
    theEvent.addEventElement(bigMsgElement);
    theEvent.addEventElement(codeElement);
    theEvent.addEventElement(fscElement);
    theEvent.addEventElement(dateTimeElement);
    theEvent.addEventElement(volserElement);
  
    theEvent.setEventTreeIndex(list.size());
    theEvent.setRepeatOffset(0);
    list.addFirst(theEvent);
    return;
  }
	
	@Override
	protected void addUpifCounters(LinkedList list,byte[] theBuffer,int locationNum,int offsetInterval,int subType,int subKey )
	{
	  // The record table is read from byte 12. The event is added to the list before its columns
	  // are filled; the columns are filled later through the same element references.
	  RecordTable optionLookup = new RecordTable(theBuffer,12);
	  Event theEvent  = new Event(this);
	  int sharedMemorySize = symbols.getNumElementsKeyString("KEY1=_SHAREDMEM");
	  symbols.getKeyString("KEY1=_SHAREDMEM",0);
	  theEvent.setEventName("UPIF SHAREDMEMORY");
    EventElement namesElement = new EventElement("PARAM CODE");
    EventElement descElement = new EventElement("PARAM VALUE");
    EventElement valuesElement = new EventElement("PARAM_TYPE");
    theEvent.addEventElement(namesElement);
    theEvent.addEventElement(descElement);
    theEvent.addEventElement(valuesElement);
    theEvent.setEventTreeIndex(list.size());
    theEvent.setRepeatOffset(0);
    list.addFirst(theEvent);
    // Use the last shared memory record that is large enough
    for (int index = optionLookup.getRecordCount()-1;index >= 0; index--) {
      RecordHeader theRec = optionLookup.getRecord(index);
      int recordType = theRec.getRecordType();
      if (recordType == 0x37)
      {
    	  int recordLength = theRec.getRecordLength();
    	  if (recordLength >= sharedMemorySize*4 )
    	  {
    	    
    	    int recordBegin = theRec.getRecordBegin();
    	    int typeLocation = recordBegin + 28;
	 	    
    	 	  for (int i=0;i<sharedMemorySize;i++ ,typeLocation+=4) 
    	     {
    	   		// Each symbol string is split on spaces: token 0 is the type and token 1 is the
    	   		// parameter name.
    	   		String[] optionTokens = symbols.getKeyString("KEY1=_SHAREDMEM",i).split(" ");
    	   	
      	 		namesElement.addToList(optionTokens[1]);
    	   		descElement.addToList(DataFormat.getLONGMotoHEX(theBuffer,typeLocation));
      	 		valuesElement.addToList(optionTokens[0] + " "+ "("+ DataFormat.getLONGMoto(theBuffer,typeLocation)+")");
    	   	}
    	    break;
    	  }
      }
    }
	}
	
	@Override
	protected void createDumpHeader(LinkedList eventList,byte[] logBuffer)
	{
	  BlobStringTable theTable = new BlobStringTable();
	  try {
	    byte[] vpdValue;
	    
  		int dumpStartOffset = getDumpStartOffset(logBuffer);
  		
   		// Slots 0 and 1 take 12-byte strings at the dump start and 64 bytes after it; slot 6 takes
   		// the 32 bytes at offset 52.
   		theTable.setEntry(0, new String(logBuffer,dumpStartOffset,12));
  		theTable.setEntry(1,new String(logBuffer,dumpStartOffset+64,12));
  		theTable.setEntry(6,new String(logBuffer,52,32));
  		
    
    	theTable.setEntry(2,DataFormat.getValueAsLtoTime(logBuffer,252,0L));
    	theTable.setEntry(3,"0");
    	// Slot 8 is byte 165 in hex with an "h" suffix; for example, 0x2A gives "2Ah".
    	String hexByte = DataFormat.getHEXCHAR(logBuffer[165]).toUpperCase();
    	theTable.setEntry(8,hexByte+"h");
 
   		String loadIdEntry = DumpDecoder.getVPDEntry(getDataBuffer(),"load_id",64);
  		if ((loadIdEntry != null) && (loadIdEntry.length() > 0))
  		{
  		  theTable.setEntry(12,loadIdEntry);
  	  }
      // A product_id found in VPD replaces defaultProductId, which later chooses slot 16. Without
      // a VPD event, the default is used. If VPD exists but has no product_id, slot 10 stays
      // unset.
      Event vpdEvent = Blob.getEventByEndOfName(eventList,"VPD");
     
      if (vpdEvent != null)
      {
  		  EventElement names = vpdEvent.getEventElementByName("PARAM CODE");
        EventElement descriptions = vpdEvent.getEventElementByName("PARAM VALUE");
        if ((names != null) && (descriptions != null))
        {
        	for (int i=0;i<names.getValuesListSize();i++)
        	{
     			  String record = names.getValue(i);
        		if (record.startsWith("product_id"))
        		{
        		  theTable.setEntry(10,descriptions.getValue(i));
        		  defaultProductId = descriptions.getValue(i);
        		  break;
        		}
          }  
        }
  	  } else  // fall back to the default product id
  			theTable.setEntry(10,defaultProductId);
      if (vpdEvent != null)
      {
  		  EventElement names = vpdEvent.getEventElementByName("PARAM CODE");
        EventElement descriptions = vpdEvent.getEventElementByName("PARAM VALUE");
        if ((names != null) && (descriptions != null))
        {
        	for (int i=0;i<names.getValuesListSize();i++)
        	{
     			  String record = names.getValue(i);
        		if (record.startsWith("drive_sn"))
        		{
        		  theTable.setEntry(11,descriptions.getValue(i));
        		  break;
        		}
          }  
        }
  	  } 
  	  vpdValue = new byte[12];
   		for(int i = 0;i<vpdValue.length;i++)
      {
    	  vpdValue[i] = logBuffer[i + 84];
      }
      // Slot 13 takes the 8 bytes at offset 84.
      String cartridgeSerialNum = new String(logBuffer,84,8); 
 		  theTable.setEntry(13,cartridgeSerialNum);
  		Event mfgEvent = Blob.getEventByEndOfName(eventList,"CM Cartridge MFG");
      if (mfgEvent != null)
      {
        EventElement cartridgeSnElement = mfgEvent.getEventElementByName("Cartridge S/N");
       
       if (cartridgeSnElement != null)
       {
         theTable.setEntry(14,cartridgeSnElement.getFirst());
       }
       EventElement cartridgeMfgElement = mfgEvent.getEventElementByName("Cartridge MFG");
       if (cartridgeMfgElement != null)
       {
         theTable.setEntry(15,cartridgeMfgElement.getFirst());
       }
      }   
  		// The interface is chosen by the last character of the product id: N gives Ethernet, S
  		// gives SAS, anything else gives Fibre. The default "03592E08" gives Fibre.
  		if (defaultProductId.endsWith("N"))
      	theTable.setEntry(16,"Ethernet");
      else
      if (defaultProductId.endsWith("S"))
      	theTable.setEntry(16,"SAS");
      else
  		  theTable.setEntry(16,"Fibre");

  		Event vpdEvent1 = Blob.getEventByEndOfName(eventList,"VPD");
      if (vpdEvent1 != null)
      {
  		  EventElement paramCodes1 = vpdEvent1.getEventElementByName("PARAM CODE");
        EventElement paramValues1 = vpdEvent1.getEventElementByName("PARAM VALUE");

        if ((paramCodes1 != null) && (paramValues1 != null))
        {
        	for (int i=0;i<paramCodes1.getValuesListSize();i++)
        	{
     			  String record = paramCodes1.getValue(i);
        		if (record.startsWith("time_stamp_life"))
        		{
        		  theTable.setEntry(17,paramValues1.getValue(i).toString());
        		  break;
        		}
          }  
        }
  	  } 
  	  Event mechEvent = Blob.getEventByEndOfName(eventList,"CM Mechanism Related");
      if (mechEvent != null)
      {
        EventElement volserElement = mechEvent.getEventElementByName("Volser");
       
       if (volserElement != null)
       {
         theTable.setEntry(18,volserElement.getFirst());
       }
      }   
     
      Event vpdEvent2 = Blob.getEventByEndOfName(eventList,"VPD");
   
      if (vpdEvent2 != null)
      {
  		  EventElement paramCodes2 = vpdEvent2.getEventElementByName("PARAM CODE");
        EventElement paramValues2 = vpdEvent2.getEventElementByName("PARAM VALUE");

        if ((paramCodes2 != null) && (paramValues2 != null))
        {
        	for (int i=0;i<paramCodes2.getValuesListSize();i++)
        	{
     			  String record = paramCodes2.getValue(i);
        		if (record.startsWith("lib_input_sn"))
        		{
        		  theTable.setEntry(19,paramValues2.getValue(i).toString());
        		  break;
        		}
          }  
        }
  	  } 
      if (vpdEvent2 != null)
      {
        EventElement paramCodes2 = vpdEvent2.getEventElementByName("PARAM CODE");
        EventElement paramValues2 = vpdEvent2.getEventElementByName("PARAM VALUE");
        
          for (int i=0;i<paramCodes2.getValuesListSize();i++)
          {
            String record = paramCodes2.getValue(i);
            if (record.startsWith("can_sn"))
            {
              theTable.setEntry(20,paramValues2.getValue(i).toString());
              break;
            }
          }  
        
      } 
      
      String power_count = "";
      Event vpdEvent3 = Blob.getEventByEndOfName(eventList,"VPD");
      if (vpdEvent3 != null)
      {
        EventElement paramCodes3 = vpdEvent3.getEventElementByName("PARAM CODE");
        EventElement paramValues3 = vpdEvent3.getEventElementByName("PARAM VALUE");
       
        if ((paramCodes3 != null) && (paramValues3 != null))
        {
        for (int i=0;i<paramCodes3.getValuesListSize();i++)
        {
          String record = paramCodes3.getValue(i);
          if (record.startsWith("power_on_count"))
          {
            power_count = paramValues3.getValue(i).toString();
            theTable.setEntry(22,power_count);
            break;
          }
        }  
        }
        }
       
      
      // When power_on_count was found, slot 23 becomes "1" if any PO(count) value in the
      // engineering log is larger than it, otherwise "0". Values that are not numbers are skipped
      // by the empty catch.
      if (power_count != "")
      {
        boolean pwroffcount = false;
        
        Event vpdEvent6 = Blob.getEventByEndOfName(eventList,VPD_ENGINEERING_LOG_NAME);
        
        if (vpdEvent6 != null)
        {
    	  EventElement poCountElement = vpdEvent6.getEventElementByName("PO(count)");
        
          if (poCountElement != null)
          {
        	for (int i=0;i<poCountElement.getValuesListSize();i++)
        	{
     			String record = poCountElement.getValue(i);
        		try	{
        			if (Integer.valueOf(record).intValue() > Integer.valueOf(power_count).intValue())
        			{
        				pwroffcount = true;
        			}
       			} catch(Exception e1){};  
        	}
          }
        } 
        if (pwroffcount == true)
        {
  	      theTable.setEntry(23,"1");
        }  
        else
        {
  	      theTable.setEntry(23,"0");
  	      } 
  	     }
  	     
  	     Event vpdEvent7 = Blob.getEventByEndOfName(eventList,VPD_ENGINEERING_LOG_NAME);
      if (vpdEvent7 != null)
      {
        EventElement fscElement = vpdEvent7.getEventElementByName("FSC");
        
        // Slots 31 and 32 take the first two FSC values, but only when there are more than two
        // values.
        if ((fscElement != null) && (fscElement.getValuesListSize() > 2))
        {
        	theTable.setEntry(31,fscElement.getValue(0));
        	theTable.setEntry(32,fscElement.getValue(1));
  	    }
      }	      
      // The frequency is the 4 bytes at 224 and the offset is the 4 bytes at 228. For example,
      // frequency 1000 and offset 2500 give 2 seconds added to timeSince1970 for slot 4, and
      // remainder 500 in slot 5.
      setTimeOffsets(DataFormat.getMOTOVARLONG(logBuffer,224,4),DataFormat.getMOTOVARLONG(logBuffer,228,4),0);  
  	    theTable.setEntry(4,Duration.formatDuration(timeSince1970+secondsOffset));
      theTable.setEntry(5,Long.toString(nanosOffset));
  	    
          Event partitionPageEvent = Blob.getEventByEndOfName(eventList,"Mode Sense Page: 11: Medium Partition Page");
      if (partitionPageEvent != null)
      {
        EventElement partitionsElement = partitionPageEvent.getEventElementByName("ADDITIONAL PARTITIONS DEFINED");
       
       if (partitionsElement != null)
       {
         theTable.setEntry(21,partitionsElement.getFirst());
       }
      }   

     // Slots 29 and 30 take the first FFP value from the VSARS and HSARS events, when they are
     // present.
     Event vsarsEvent = Blob.getEventByEndOfName(eventList,"VSARS");
      if (vsarsEvent != null)
      {
        EventElement vsarsFfpElement = vsarsEvent.getEventElementByName("FFP (from HSUM Bytes Proc)");
       
       if (vsarsFfpElement != null)
       {
         theTable.setEntry(29,vsarsFfpElement.getValue(0));
       }
      } 
     Event hsarsEvent = Blob.getEventByEndOfName(eventList,"HSARS");
      if (hsarsEvent != null)
      {
        EventElement hsarsFfpElement = hsarsEvent.getEventElementByName("FFP (from HSUM Bytes Proc)");
       
       if (hsarsFfpElement != null)
       {
         theTable.setEntry(30,hsarsFfpElement.getValue(0));
       }
      } 

      Event summaryEvent = Blob.getEventByEndOfName(eventList,"DUMP Header");
      byte[] theHeader = theTable.toBytes();
      if (summaryEvent != null)
      {
        summaryEvent.storeEvent(theHeader,0);
        decodeEvent(summaryEvent);
      } else
      {
        addBlobEntry(eventList,theHeader,0,theHeader.length,1347245380,0x1);
      }
    } catch(Exception e)
    {
      System.err.println("Error during create header:"+e.toString());
    }  
  } 
  
  
  /** 
   *  Splits the mode sense data into its pages and adds one entry per page.
   */
	@Override
	public void buildSubListFromModeSense(LinkedList theList,byte[] theBuffer)
	{
	  // Mode sense pages start at byte 60 of the buffer.
	  int pageLocation     = 60;
	  int value;
	  int index;
	  int pageLength;
      try {
  	      do {
   	      		// The page code is the low 6 bits of the byte. Runs of zero bytes are skipped as
   	      		// padding, with the scan stopping 3 bytes before the end.
   	      		value      = (theBuffer[pageLocation]) & 0x3F;
   	      		if (value == 0)
   	      		{
         				for (index =pageLocation;(theBuffer[index]) == 0 && (index < (theBuffer.length-3));index++) {
    				}
    				value = (theBuffer[index]) & 0x3F;
  			pageLocation = index;
				}
     			// With bit 0x40 set, the page has a subpage. For example, 0x4A 0x01 0x00 0x10
     			// gives code (0x0A<<8)+1 = 0x0A01 and length 0x10+4 = 20. Otherwise the length is
     			// byte +1 plus 2.
     			if(((DataFormat.getByteValueAsInt(theBuffer[pageLocation])) & 0x40) != 0)
     			{
     				value     = (value << 8) + DataFormat.getByteValueAsInt(theBuffer[pageLocation+1]);
     				pageLength = DataFormat.getValueAsShortMoto(theBuffer,pageLocation+2) + 4;
     			}
     			else
     			{
     				pageLength = (theBuffer[pageLocation + 1]) + 2;
     			}
  	      		if ((pageLength <= 0) || (value == 0))
  	      		{
     				return;
     			}
     			// A page is added only if it ends strictly before the buffer end. The walk ends
     			// after page 0x3D or at the buffer end, and index errors are swallowed by the
     			// catch.
     			if ((pageLocation + pageLength) < theBuffer.length)
     			{
     				addBlobEntry(theList,theBuffer,pageLocation,pageLength,-805043199,value);
     			}
   				pageLocation += pageLength;
      	    	} while((pageLocation < theBuffer.length) && (value != 0x3D));
   		} catch(Exception exception1){ };
	}


}
