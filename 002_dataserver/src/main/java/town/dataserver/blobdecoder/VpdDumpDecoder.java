/*
 * Decodes the entries of a drive dump into Event objects with named columns, then sums them up in
 * a dump header. decodeEntries sends each entry, by type, subtype and the AclChecker results, to
 * builders for the system level, UPIF counters, VPD fields and FID logs, sense logs, hardware
 * SARS, FSC errors, and SCSI command and status tables. Most builders walk a RecordTable over the
 * entry and turn codes into text with the DumpDecoderSymbols table made in prepareBuffer. Each
 * builder puts its event at the head of the shared list. Raw timestamps go through handle, after
 * which secondsOffset and nanosOffset are read and added to timeSince1970. createDumpHeader reads
 * events already in the list by name into a BlobStringTable, which replaces or adds the DUMP
 * Header entry.
 */
package town.dataserver.blobdecoder;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElementField;
import town.dataserver.blobdecoder.records.Duration;
import town.dataserver.blobdecoder.records.NameDecoder;
import town.dataserver.blobdecoder.records.RecordHeader;
import town.dataserver.blobdecoder.records.RecordTable;
import town.dataserver.blobdecoder.records.TimeHandler;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

public abstract  class VpdDumpDecoder extends DumpDecoder implements TimeHandler
{
	/**
	 * Symbol tables for field layouts, key lists and FSC text. prepareBuffer is the only place
	 * that creates it, so every builder here needs prepareBuffer to have run first.
	 */
	DumpDecoderSymbols symbols = null;



	//SCSI LOG ENTRY TYPES
	final static int SCSI_CMD_LOG_TYPE_A         = 5;
	final static int SCSI_CMD_LOG_TYPE_B         = 6;
	final static int SCSI_STATUS_LOG_TYPE_A      = 5;
	final static int SCSI_STATUS_LOG_TYPE_B      = 6;
	
	/**
	 * addFscEntries turns records of this type into rows and skips records of every other type.
	 */
	final static int FSC_ERROR_ENTRY_TYPE        = 0x0B;

	final static int SENSE_LOG_ENTRY_TYPE        = 0x22;
	
	final static int HARDWARE_SARS_ENTRY_TYPE    = 0x2A;
	
	/**
	 * addScsiCommands keeps records of this type for both the normal and the transient subtype.
	 */
	final static int SCSI_COMMAND_RECORD_TYPE    = 0x33;
	final static int SCSI_COMMAND_TRANSIENT_TYPE = 0x34;

	/**
	 * addScsiStatus keeps records of this type.
	 */
	final static int SCSI_STATUS_RECORD_TYPE     = 0x35;
	
	/**
	 * addFilteredRecords keeps records of this type, and only those that also pass its byte test.
	 */
	final static int SENSE_RECORD_TYPE = 0x37;

	/**
	 * Same value as the literal record type that addUpifCounters compares against.
	 */
	final static int UPIF_COUNTER_RECORD_TYPE  = 0xA2; 
	
	/**
	 * Primary VPD entry type and subtype, -1 until assigned. decodeEntries compares them directly,
	 * so with the defaults only entries whose codes equal -1 would reach addVpdEvent.
	 */
	int vpdTypeCode    = -1;
	int vpdSubtypeCode = -1;
	/**
	 * Second pair that decodeEntries accepts for VPD. addVpdEvent names entries that do not match
	 * the primary pair as backup and adds no FID logs for them.
	 */
	int vpdBackupTypeCode    = -1;
	int vpdBackupSubtypeCode = -1;
    
	/**
	 * The code reads these right after each handle call, adding secondsOffset to timeSince1970 and
	 * using nanosOffset as the sub-second part, before any other call can change them.
	 */
	protected long secondsOffset= 0;  // for handling nanosecond timestamp values
	protected long nanosOffset  = 0;
	protected long lastOffset   = 0;
	
	/**
	 * Last fallback for the product id in header slot 10. Its last letter also chooses the
	 * interface text in slot 16.
	 */
	String defaultProductId;
	    
    
    VpdDumpDecoder(Blob inputBlob)
    {
    	super(inputBlob);
    }

	/**
	 * Builds the symbol table for this decoder, then reads four bytes at position 252 into
	 * timeSince1970, the base that later stamps are added to.
	 */
	@Override
	void prepareBuffer(byte[] buffer) 
	{
		symbols = new DumpDecoderSymbols();
		symbols.initialize(this);
		
		timeSince1970 = DataFormat.getMOTOVARLONG( buffer, 252, 4 );
		
		// The limit is (current year − 1965) years of 365 days in seconds, so a difference of 60
		// gives 60 × 31,536,000 = 1,892,160,000. A larger base only adds a warning to the summary,
		// and decoding goes on with it.
		if ( timeSince1970 > ((Calendar.getInstance().get(Calendar.YEAR)-1965) * 365 * 24 * 60 * 60 ) )
			this.addSummary(DumpCheckEntry.CHECKING_DUMP_STRUCTURE,
					        DumpCheckEntry.STATUS_WARNING, "Dump Init Time not valid");
	}
	
    /**
     * Turns an eight-byte stamp at offset, four bytes of seconds then four of nanoseconds, into
     * local date-time text in the zone from DataFormat. It returns an empty string when the stamp
     * counts as unset.
     */
    @Override
    public String calculateDumpTime(byte[] buffer, int offset)
	{
		
		long timeSecond      = DataFormat.getValueAsIntMoto(buffer, offset);
		long timeNanoseconds = DataFormat.getMOTOVARLONG(buffer, offset+4, 4);
		
		// Stays empty unless the seconds are neither 0 nor 0xFFFFFFFF, or the nanoseconds are
		// nonzero. Seconds 0 with nanoseconds 0 is unset, but seconds 0 with nanoseconds 5 is
		// formatted.
		String result = "";
		
		// if time is valid..
		if (      (timeSecond != 0 && timeSecond != 0xFFFFFFFFL)
			   || timeNanoseconds != 0 )
		{
			// The lines below depend on handle leaving this pair's result in secondsOffset and
			// nanosOffset. The seconds count from timeSince1970.
			handle(timeSecond, timeNanoseconds, 0);

			long timeSinceEpoch = timeSince1970 + this.secondsOffset;
			long nanoSinceEpoch = this.nanosOffset;
			
			ZoneId timeZoneId    = DataFormat.getTimeZoneId();
			LocalDateTime ldt    = Instant.ofEpochSecond(timeSinceEpoch, nanoSinceEpoch).atZone(timeZoneId).toLocalDateTime();
			// SSSSSS prints the first six fraction digits, that is microseconds, so nanosOffset
			// 123456789 shows as 123456.
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSSSSS");
			result               = ldt.format(dtf);			
		}

		return result;
	}

	/**
	 * Prints every key string under testString to standard output, asking for indices 0, 1, 2 and
	 * so on until getKeyString returns null. Because index is incremented in the loop test, each
	 * printed number is one higher than the index fetched.
	 */
	void printKeys(String testString)
	{
		String myString;
		
		int index = 0;
		
		while ((myString = symbols.getKeyString(testString, index++)) != null)
		{
			StringBuffer sb = new StringBuffer();
			
			// Each key string must contain a space. The part before the first space is the name
			// and the rest is the comment; with no space, substring(0, -1) throws.
			String variableName = myString.substring(0, myString.indexOf(' '));
			String fieldComment = myString.substring(myString.indexOf(' ')+1);
			sb.append(String.format("%4d: %s ", index,variableName));
			
			System.out.println(String.format("%d:  %-45s   ==>%s",index,variableName,fieldComment));
		}
	}
	
	/**
	 * Prints each key string under testString as a FIELD XML element. The part before the first
	 * space must be hexadecimal.
	 */
	void printXmlFields(String testString)
	{
		String myString;
		
		int index = 0;
		
		while ((myString = symbols.getKeyString(testString, index++)) != null)
		{
			StringBuffer sb = new StringBuffer();
			
			String variableName = myString.substring(0, myString.indexOf(' '));
			String fieldComment = myString.substring(myString.indexOf(' ')+1);
			// Ampersands are escaped first, so the & in the entities added by the next three
			// replacements is not escaped a second time.
			fieldComment = fieldComment.replaceAll("&", "&amp;");
			fieldComment = fieldComment.replaceAll("\"", "&quot;");
			fieldComment = fieldComment.replaceAll("<", "&lt;");
			fieldComment = fieldComment.replaceAll(">", "&gt;");

			// The name is read as hex, so key 1A gives FIELD_VALUE 26 and an explanation that
			// starts "0000001A - ". A name that is not hex throws NumberFormatException and ends
			// the listing.
			long fieldValue = Long.parseLong(variableName, 16);
			
			String hexString = String.format("%08X", fieldValue);
			
			
			sb.append(new StringBuilder(150)
					.append("<FIELD FIELD_VALUE=\"").append(fieldValue)
					.append("\" FIELD_VALUE_SIGN=\"0\" FIELD_EXPLANATION=\"")
					.append(hexString)
					.append(" - ")
					.append(fieldComment)
					.append("\" VALUE_MASK=\"0\" ENTRY_TYPE=\"0\"/>")
					.toString()
					);
			
			System.out.println(sb.toString());
		}		
	}

	/**
	 * Routes one dump entry to the matching builders, and several builders can run for the same
	 * entry. Nothing is added unless the check with 0 passes. The check with 40 further guards the
	 * UPIF counters, VPD and hardware SARS.
	 */
	@Override
	void decodeEntries(LinkedList listElements, byte[] buffer, 
			                                    int offset, int length, int entryType, int entrySubtype)
	{
		if (AclChecker.hasAccess(0, blob.ACLKeyList))
		{
			if (entryType == 0xd0d00000 && entrySubtype == 0)
				addSysLevel(listElements,buffer,offset, length, entryType, entrySubtype);						
			
			if (AclChecker.hasAccess(40, blob.ACLKeyList))
			{
				if (entryType == 0xd0d0000e && entrySubtype == 0 )
					this.addUpifCounters(listElements, buffer, offset, length, entryType, entrySubtype);

			    // Both the primary and the backup VPD pair go to addVpdEvent. It tells them apart
			    // again to choose the event name and whether FID logs follow.
			    if ((entryType == vpdTypeCode && entrySubtype == vpdSubtypeCode) 
				      ||(entryType == vpdBackupTypeCode && entrySubtype == vpdBackupSubtypeCode))
					this.addVpdEvent(listElements, buffer, offset, length, entryType, entrySubtype);
			}
			
			// This entry yields two views. The sense log needs only the outer check; the hardware
			// SARS copy also needs the check with 40.
			if (entryType == 0xd0d00011 && entrySubtype == 0) {
				
				if (AclChecker.hasAccess(40, blob.ACLKeyList))
					addHardwareSars(listElements,buffer,offset, length, entryType, entrySubtype);

				this.addSenseLog(listElements, buffer, offset, length, entryType, entrySubtype);
			}
					
			if (entryType == 0xd0d00001 && entrySubtype == 0x07) 
				this.addFscEntries(listElements, buffer, offset, length, entryType, entrySubtype);

			
			// Subtypes 8 and 9 both give command and status tables, named normal or transient from
			// the subtype. Only subtype 8 also gets the filtered sense records.
			if (entryType == 0xd0d00001 && (entrySubtype == 0x08 || entrySubtype == 0x09)) 
			{
				this.addScsiCommands(listElements, buffer, offset, length, entryType, entrySubtype);
				this.addScsiStatus(listElements, buffer, offset, length, entryType, entrySubtype);
				if (entrySubtype == 0x08)
					this.addFilteredRecords(listElements, buffer, offset, length);
			}
				
			
			// Each entry that passed the outer check is also added as a raw blob entry, after any
			// decoded events for it.
			addBlobEntry(listElements, buffer, offset, length, entryType, entrySubtype);
		}
	}
	
	//************************************************************************
	// used to summarize what is in the UPIF counters
	//************************************************************************
	protected void addUpifCounters(LinkedList list, byte[] buffer, 
			int offset, int length, int entryType, int entrySubtype)
	{
		// Each record's begin position is added to offset to reach that record's bytes in buffer.
		RecordTable cntrTable = new RecordTable(buffer, 12);
		
		StringBuffer sb = new StringBuffer( "\n" );
		sb.append( "    Total_Count           Mount             Value        Limit     PgGpLk    Counter_Num\n");
		
		// The event goes to the head of the list before its text is built. Its tree index is the
		// list size after that insert.
		Event counterEvent = new Event( this );
		counterEvent.setEventName("UPIF Counters");
		list.addFirst( counterEvent );
		counterEvent.setEventTreeIndex(list.size());
		
		EventElement eventElement = new EventElement( "Decoded Data" );
		counterEvent.addEventElement( eventElement );
		
		RecordHeader record;
		// Counters are read from the last record down to index 0, so rows appear in reverse
		// table order.
		for (int i = cntrTable.getRecordCount()-1; i >= 0; --i)
		{
			record = cntrTable.getRecord(i);

			// Only records of type 0xa2 with subtype 0x30 are counters. Each holds fields of 8, 8,
			// 8, 4, 4 and 4 bytes that fill the six columns of the header line.
			if (((record.getRecordType()    == 0xa2) && (record.getRecordSubtype() == 0x30)) )
			{
				String temp = DataFormat.getMOTOVARHEX(buffer, record.getRecordBegin()+offset, 8);
				sb.append( new StringBuilder(18).append( "  " ).append(temp).toString() );

				temp = DataFormat.getMOTOVARHEX(buffer, (record.getRecordBegin()+offset+8), 8);
				sb.append( new StringBuilder(18).append( "  " ).append(temp).toString() );
				
				temp = DataFormat.getMOTOVARHEX(buffer, (record.getRecordBegin()+offset+16), 8);
				sb.append( new StringBuilder(18).append( "  " ).append(temp).toString() );
				
				temp = DataFormat.getMOTOVARHEX(buffer, (record.getRecordBegin()+offset+24), 4);
				sb.append( new StringBuilder(18).append( "  " ).append(temp).toString() );

				temp = DataFormat.getMOTOVARHEX(buffer, (record.getRecordBegin()+offset+28), 4);
				sb.append( new StringBuilder(18).append( "  " ).append(temp).toString() );

				temp = DataFormat.getMOTOVARHEX(buffer, (record.getRecordBegin()+offset+32), 4);
				sb.append( new StringBuilder(18).append( "  " ).append(temp).toString() );

				// The four-byte field at +32 is printed as hex and also looked up in the
				// UPIFCT_CNTR_ENUM list, using hex text without leading zeros, to add the counter
				// name after "=".
				temp = symbols.getKeyStringByStartString("KEY1=UPIFCT_CNTR_ENUM", Integer.toHexString(DataFormat.getValueAsIntMoto(buffer,(record.getRecordBegin()+offset+32))));
				sb.append( new StringBuilder(17).append( "=" ).append(temp).toString() );
				
				sb.append( "\n" );
			}
		}
		
		// All rows are joined into one string, so the Decoded Data element holds a single value.
		eventElement.addToList( sb.toString() );
	}	
	
	/**
	 * Decodes a VPD entry field by field from the _VPD symbol list, which gives each field a name,
	 * a byte length and a format code. Fields are read back to back, starting 16 bytes past
	 * offset, until the next field would end past offset + length.
	 */
	void addVpdEvent(LinkedList listElements, byte[] buffer, 
                        int offset, int length, int entryType, int entrySubtype)
    {
		Event  vpdEvent        = null;
		int    currentOffset   = offset + 16;
		int    count           = 0;		
		
		
	    vpdEvent = new Event(this);
	    // the backup entries start further into the symbol list
	    if ( entryType == 0xd0d0001e && entrySubtype == 1)
	    	count = 21;
			
			
		while (currentOffset < offset+length)
	    {
			// Key strings are split on spaces: [0] is the name, [1] the length in bytes, [5] the
			// format code. Backup entries start at symbol index 21 instead of 0. Because count
			// rises once per field, the symbol list needs an entry for every field that fits.
			String vpdNames[] = symbols.getKeyString("KEY1=_VPD", count++).split(" ");
			int slen = Integer.valueOf(vpdNames[1]);
			// A field that would run past the end of the entry stops the loop, and the remaining
			// bytes are not decoded.
			if ( currentOffset + slen > offset+length )
				break;
			
			String fieldValue = "";
			
			// An s1 field is text that ends at the first zero byte or after slen bytes, whichever
			// comes first. It is decoded with the platform default charset.
			if (vpdNames[5].compareTo("s1") == 0)
			{
				int ii = 0;
				while(ii < slen && buffer[currentOffset + ii] != 0)ii++;
				fieldValue = new String(buffer, currentOffset, ii);
			}
			if (vpdNames[5].compareTo("x8") == 0)
			{
				fieldValue = DataFormat.getUCHAR(buffer, currentOffset);
			}
			if (vpdNames[5].compareTo("x16") == 0)
			{
				fieldValue = DataFormat.getSHORTMoto(buffer, currentOffset);
			}
			if (vpdNames[5].compareTo("x32") == 0)
			{
				fieldValue = DataFormat.getLONGMoto(buffer, currentOffset);
			}
			// An n1 field shows at most its first 20 bytes as two-digit lowercase hex separated by
			// spaces, so bytes 0A FF give "0a ff" after the trim. A format code that matches none
			// of the five cases leaves the value empty.
			if (vpdNames[5].compareTo("n1") == 0)
			{
				fieldValue = "";
			
				int strLength = Math.min(slen, 20);
			
				for(int ii = 0; ii < strLength; ii++)
				{
					String hexString = Integer.toHexString(buffer[currentOffset+ii] & 0xff);
				
					if (hexString.length() < 2)
					{
						hexString = new StringBuilder(17)
						                .append("0")
						                .append(hexString)
						                .toString();
					}
				
					fieldValue = new StringBuilder(33)
					                .append(fieldValue)
					                .append(hexString)
					                .append(" ")
					                .toString();
				}
			}
			
			// The element takes the symbol name. createDumpHeader later finds fields such as
			// VPD_TYPE_NUMBER and VPD_SEQUENCE_NUMBER by these names.
			vpdEvent.addEventElement(new EventElement(vpdNames[0], fieldValue.trim(), null));			
			
			// The position moves on by the symbol length even when an s1 field ended early at a
			// zero byte, so each field stays at its fixed place.
			currentOffset += slen;	
	    }
		
	    // The tree index is taken before addFirst here, so it equals the list size before this
	    // event is inserted.
	    vpdEvent.setEventTreeIndex(listElements.size());
	    
	    vpdEvent.completeEvent( null, null, null );
	    
	    listElements.addFirst(vpdEvent);
	   
	    // Only the primary pair gets the name VPD 3592 and the FID logs. createDumpHeader looks
	    // for this name when it builds the product id and serial.
	    if (entryType == vpdTypeCode && entrySubtype == vpdSubtypeCode)
	    {
	    	vpdEvent.setEventName("VPD 3592");	    	
		    addFidLogs(listElements, buffer, offset);
	    }
	    else 
	    	vpdEvent.setEventName("VPD 3592 (Backup)");

		
    }
	
	/**
	 * Adds a FID TIME event and four FID log tables. The glob values come from getDataBuffer().
	 * The FID tables are read from buffer, each starting 28 bytes past the offset of its VPD
	 * symbol.
	 */
	protected void addFidLogs(LinkedList listElements, byte[] buffer, 
            				   int offset)
    {
		// When no glob entry is found (-1), the FID TIME event is skipped, but the FID tables
		// below are still decoded.
		int globFound = findGlobIndex(getDataBuffer(), 0, 0);
		int fidCount  = -1;
		int poCount   = -1;
		
		if (globFound != -1) 
		{
			globFound = getDumpEntryOffset(getDataBuffer(), globFound);
			
			// The 32-bit words at +0xdc and +0xe0 of the glob entry go to handle as a seconds and
			// nanoseconds pair. Only the resulting secondsOffset is used below.
			poCount  = DataFormat.getValueAsIntMoto(getDataBuffer(), globFound + 0xdc);

			fidCount = DataFormat.getValueAsIntMoto(getDataBuffer(), globFound + 0xe0);

			handle(poCount, fidCount, 0);
			
			int temp = symbols.getVpdOffset("VPD_ACF_POWER_ON_HOURS");

			if (temp != -1) 
			{
				long hoursCount = DataFormat.getValueAsIntMoto(buffer,temp+28); 

				// Only the part under one hour comes from secondsOffset; whole hours come from the
				// VPD counter. For example, hours 100 and secondsOffset 7265 give 65 + 360000 =
				// 360065 seconds.
				long fidTime    = secondsOffset % 3600;
				long totalTime  = fidTime + hoursCount * 3600;

				String totalTimeString = Duration.formatDuration(totalTime).trim();
				
				Event vpdEvent = new Event(this);
			    vpdEvent.addEventElement(new EventElement("Current Power On Time",totalTimeString,null));
			    vpdEvent.setEventName("FID TIME");
			    vpdEvent.setEventTreeIndex(listElements.size());
			    listElements.addFirst(vpdEvent);			     
			}				
		}
		
	    int temp = symbols.getVpdOffset("VPD_FidLog_Fid_Decode");
	    
	    // The FID tables are decoded only when the symbol offset is positive, so an offset of -1
	    // skips this table and the three logs after it.
	    if (symbols.getVpdOffset("VPD_FidLog_Fid_Decode") > 0) 
	    {
			// The entry count is a 16-bit value at temp+28. Entries follow from temp+32, 24 bytes
			// each, which is why idx steps by 24.
			int me2 = DataFormat.getValueAsShortMoto(buffer,temp+28); //number FID entries
			int idx = 0;
			
			Event errorRollbackEvent = new Event( this );
			
			EventElement msgEvent     = new EventElement( "FID Msg" );
			EventElement codeLvlEvent = new EventElement( "Code_lvl" );
			EventElement fscEvent     = new EventElement( "FSC");
			EventElement timeEvent    = new EventElement( "YYYY-MM-DD HH:MM:SS" );
			EventElement volSerEvent  = new EventElement( "Volser" );
			
			errorRollbackEvent.setEventName ("FID FORMATTED ERROR LOG");
			
			for (int k = 0; k < me2; k++)
		    {
			    // Within an entry: +0 is a 32-bit time shown as a duration, +4 the index byte, +5
			    // the error byte, +6 the FSC, +7 the attention number, +10 the FID code and +12
			    // the volser.
			    int triplets      = DataFormat.getValueAsIntMoto(buffer,temp+28 + 4 + idx);
			    int indexNumber  = (buffer[temp+28 + 8 + idx]) & 0xff;
		    
			    String fidErrors  = Integer.toHexString((buffer[temp+28 + 9 + idx]) & 0xff).toUpperCase();
		    
			    String fidNbr    = Integer.toHexString(DataFormat.getValueAsShortMoto(buffer,temp+28 + 14 + idx)).toUpperCase();

			    
			    // A FID code of four or more hex digits is split after its first digit, so 0x1234
			    // becomes D3I1_234. Shorter codes stay plain uppercase hex.
			    if (fidNbr.length() > 3)
			    {
			    	String val1 = fidNbr.substring(0, 1);
			    	String val2 = fidNbr.substring(1);
			    	fidNbr = new StringBuilder(36).append("D3I").
			    			append(val1).append("_").append(val2).toString();
			    }
			    
			    
			    String errorString;
			    
			    // Index 5 and 6 entries are attention messages (DRV and ACF) with the number from
			    // +7 and empty FSC and volser. All other indices show "FID", the index and the
			    // error byte in hex, plus the FSC text with a link. Every branch adds one value to
			    // each of the five columns, so rows stay aligned.
			    switch (indexNumber)
			    {
				    case 5:
				    	errorString = Integer.toString(buffer[temp+28 + 11 + idx] & 0xff); 

				    	errorString = StringTrimmer.trimLeftToLength(errorString, 3, "0" );
	
				    	msgEvent.addToList(new StringBuilder(26)
				    			                .append("ATTN DRV  ")
				    			                .append(errorString)
				    			                .toString());
					    codeLvlEvent.addToList(fidNbr);
					    timeEvent.addToList(Duration.formatDuration(triplets).trim());
					    volSerEvent.addToList("");
					    fscEvent.addToList( "" );
					    break;
					    
				    case 6:
				    	errorString = Integer.toString(buffer[temp+28 + 11 + idx] & 0xff); 

				    	errorString = StringTrimmer.trimLeftToLength(errorString, 3, "0" );
	
				    	msgEvent.addToList(new StringBuilder(26)
				    			                .append("ATTN ACF  ")
				    			                .append(errorString)
				    			                .toString());
					    codeLvlEvent.addToList(fidNbr);
					    timeEvent.addToList(Duration.formatDuration(triplets).trim());
					    volSerEvent.addToList("");
					    fscEvent.addToList( "" );
					    break;
				    
				    default:
					    int fsc = DataFormat.getValueAsShortMoto(buffer,temp+28 + 10 + idx);

					    msgEvent.addToList(new StringBuilder(31)
					    		                .append("FID")
					    		                .append(indexNumber)
					    		                .append(" ")
					    		                .append(fidErrors)
					    		                .toString());
	
					    codeLvlEvent.addToList(fidNbr);
					    String fscString = String.format("%04X: %s", fsc, symbols.getFscKeyString( fsc ) );
					    fscEvent.addToList( fscString, 
					    		FieldFormatter.findFormatterValueByName( "FFD_LINK", fscString, descriptor.getFormatterMap()));
					    timeEvent.addToList(Duration.formatDuration(triplets).trim());
					    volSerEvent.addToList(NameDecoder.decodeName(buffer,temp+28  + 16 + idx));
				    	break;
			    }
			    
			    idx += 24;
		    }
			
			errorRollbackEvent.addEventElement( msgEvent );
			errorRollbackEvent.addEventElement( codeLvlEvent );
			errorRollbackEvent.addEventElement( fscEvent );
			errorRollbackEvent.addEventElement( timeEvent );
			errorRollbackEvent.addEventElement( volSerEvent );
			// The tree index is taken before addFirst, as in addVpdEvent.
			errorRollbackEvent.setEventTreeIndex(listElements.size());
			errorRollbackEvent.setRepeatOffset(0);
			listElements.addFirst( errorRollbackEvent );			
			
			// The three logs share one layout. stringNames and rollbackTitles are matched by index
			// and must stay aligned.
			String stringNames[] = new String[] {"VPD_FE_LOG","VPD_FF_LOG","VPD_TEMP_LOG"};
			String rollbackTitles[] = new String[] {"FID FE FORMATTED ERROR LOG","FID FF FORMATTED ERROR LOG","FID TEMP FORMATTED ERROR LOG"};
			
			for (int m = 0; m < 3; m++)
			{
				// Each log starts 28 bytes past its symbol offset with a one-byte entry count (0
				// to 255). Entries of 20 bytes follow from +4.
				int startPos = symbols.getVpdOffset(stringNames[m]) + 28;
				int numElems = buffer[startPos] & 0x0ff; 
			    int currentPos = 0;
			    
				Event rollbackEvent = new Event( this );
				
				EventElement esEvent      = new EventElement( "ES" );
				EventElement fse1Event    = new EventElement( "FSC1" );
				EventElement fsc2Event    = new EventElement( "FSC2" );
				EventElement fid1Event    = new EventElement( "FID1" );
				EventElement fid2Event    = new EventElement( "FID2" );
				EventElement rollbackTimeEvent = new EventElement( "YYYY-MM-DD HH:MM:SS" );
				EventElement volserEvent  = new EventElement( "Volser" );
				EventElement fidListEvent = new EventElement( "FID/FirstFSC, LastFSC (or FirstFLAG)" );
				
				rollbackEvent.setEventName (rollbackTitles[m]);
				
				for (int i = 0; i < numElems; i++)
				{
					// Relative to startPos+4+currentPos: +0 is the time, +4 FSC1, +6 FSC2, +8 the
					// ES sums and +10 the volser.
					int value1 = DataFormat.getValueAsIntMoto( buffer, startPos + 4 + currentPos );
					int fsc1   = DataFormat.getValueAsShortMoto( buffer, startPos + 8 + currentPos );
					
					int fsc2   = DataFormat.getValueAsShortMoto( buffer, startPos + 10 + currentPos );
					
					int eSums  = DataFormat.getValueAsShortMoto( buffer, startPos + 12 + currentPos );

					rollbackTimeEvent.addToList(Duration.formatDuration(value1).trim());

					// The FID name comes from FSC1 and shows as "unknown" when not found. The FSC
					// texts are added with " / " only when found, giving e.g. "name / fsc1 text /
					// fsc2 text".
					String fidNumberString   = symbols.getKeyStringByStartString("KEY1=_FID", symbols.getFscFid(fsc1));
					if (fidNumberString == null)
						fidNumberString = "unknown";

					String fsc1String = symbols.getFscKeyString( fsc1 );
					
					String fsc2String = symbols.getFscKeyString( fsc2 );
					
					String fscString         = fidNumberString;
					if (fsc1String != null)
						fscString = new StringBuilder(35)
						                .append(fscString)
						                .append(" / ")
						                .append(fsc1String)
						                .toString();

					if (fsc2String != null)
						fscString = new StringBuilder(35)
						                .append(fscString)
						                .append(" / ")
						                .append(fsc2String)
						                .toString();
					
					fidListEvent.addToList( fscString );
					volserEvent.addToList(NameDecoder.decodeName(buffer,startPos+14 + currentPos));
					esEvent.addToList( Integer.toHexString( eSums ) );
					
					// Both FSC columns show the code as hex, passed through trimLeftToLength with
					// length 4 and filler "0".
					fse1Event.addToList(StringTrimmer.trimLeftToLength(Integer.toHexString(fsc1), 4, "0" ));
					
					fsc2Event.addToList(StringTrimmer.trimLeftToLength(Integer.toHexString(fsc2), 4, "0" ));
					
					fid1Event.addToList(symbols.getFscFid(fsc1));
					
					fid2Event.addToList(symbols.getFscFid(fsc2));
					
					currentPos += 20;
				}
				
				// Columns are attached in this order, not the order in which they were created.
				rollbackEvent.addEventElement(esEvent);
				rollbackEvent.addEventElement(fse1Event);
				rollbackEvent.addEventElement(fid1Event);
				rollbackEvent.addEventElement(fsc2Event);
				rollbackEvent.addEventElement(fid2Event);
				rollbackEvent.addEventElement(rollbackTimeEvent);
				rollbackEvent.addEventElement(volserEvent);
				rollbackEvent.addEventElement(fidListEvent);				
					
				rollbackEvent.setEventTreeIndex(listElements.size());
				rollbackEvent.setRepeatOffset( 0 );
				listElements.addFirst(rollbackEvent);			
			}
		}
		
    }

    
	/**
	 * Builds one SCSI Command event (subtype 8) or SCSI Command Transient event with seven
	 * columns, one row per SCSI_COMMAND_RECORD_TYPE record, then sorts the rows by SysTime. The
	 * event is listed before any row is filled, so it appears even when no record matches.
	 */
	public void addScsiCommands( LinkedList listElements, byte[] buffer, 
                                                          int offset, 
                                                          int length, 
                                                          int entryType, 
                                                          int entrySubtype)
	{
		RecordTable recordTable = new RecordTable(buffer, 12);
		
		Event scsiCmdEvent = null;
		
		RecordHeader record = null;
		
		scsiCmdEvent = new Event(this);
			
		if (entrySubtype == 8)
			scsiCmdEvent.setEventName("SCSI Command");
		else
			scsiCmdEvent.setEventName("SCSI Command Transient");
			
		//set up the headers
		EventElement scsiCmdEventElement = new EventElement("Command");
		EventElement scsiCmdCDBElement   = new EventElement("CDB");
		EventElement scsiCmdTimeElement  = new EventElement("SysTime");
		EventElement scsiCmdSeqElement  = new EventElement("blk:seq");
		EventElement scsiCmdIPLElement   = new EventElement("I.P.L");
		EventElement scsiCmdHostIdElement = new EventElement("Host ID");
		EventElement scsiCmdNexusRateElement = new EventElement("Nexus Rate");
	    
		// The tree index is taken after addFirst, so it counts this event too.
		listElements.addFirst(scsiCmdEvent);
		scsiCmdEvent.setRepeatOffset( 0 );
		scsiCmdEvent.setEventTreeIndex(listElements.size());
		
		scsiCmdEvent.addEventElement (scsiCmdTimeElement);
		scsiCmdEvent.addEventElement (scsiCmdEventElement);
		scsiCmdEvent.addEventElement (scsiCmdCDBElement);
		scsiCmdEvent.addEventElement (scsiCmdSeqElement);
		scsiCmdEvent.addEventElement (scsiCmdIPLElement);
		scsiCmdEvent.addEventElement (scsiCmdHostIdElement);
		scsiCmdEvent.addEventElement (scsiCmdNexusRateElement);

		for (int i = 0; i < recordTable.getRecordCount(); i++)
		{
			record = recordTable.getRecord(i);
			
			// A null record ends the scan, and records after it are not examined.
			if (record == null)
				break;			
			
			if ((record.getRecordType() == SCSI_COMMAND_RECORD_TYPE))
			{
				// Bytes +0 and +4 of the record hold the seconds and nanoseconds that go through
				// handle below.
				long secsSince1970 = DataFormat.getMOTOVARLONG(buffer,record.getRecordBegin()+offset,4);
				
				long nanoSeconds = DataFormat.getMOTOVARLONG(buffer,record.getRecordBegin()+4+offset,4);
									

				short hostId = (short) (buffer[record.getRecordBegin()+offset+11] & 0xff);
				short bus = (short) (buffer[record.getRecordBegin()+offset+9] & 0xff);
				short lun = (short) (buffer[record.getRecordBegin()+offset+9] & 0xff);
				short id = (short) (buffer[record.getRecordBegin()+offset+35] & 0xff);
				
				// The raw byte is sign-extended before the shift, so bit 7 of the result copies
				// bit 7 of the raw byte, and the low nibble holds raw bits 6 to 3. Raw 0x90 gives
				// 0xF2: table KEY2=1, index 2. Raw 0x48 gives 0x09: table KEY2=0, index 9.
				byte nexusRate = (byte)((buffer[offset+record.getRecordBegin()+8]>>3) & 0xff);
				String string2;
				
				if (( nexusRate & 0x80) != 0)
					string2 = symbols.getKeyString("KEY1=_NEXUS_RATE:KEY2=1", nexusRate & 0x0f);  
				else
					string2 = symbols.getKeyString("KEY1=_NEXUS_RATE:KEY2=0", nexusRate & 0x0f);
				
				if (string2 == null)
					string2 = "unknown";
				
				scsiCmdNexusRateElement.addToList(string2);
				
				scsiCmdIPLElement.addToList(new StringBuilder(35).
						append(bus).append(".").
						append(hostId).append(".").
						append(lun).toString()
						);

				scsiCmdHostIdElement.addToList(Integer.toHexString(id).toUpperCase());
				handle(secsSince1970, nanoSeconds, 0);
				
				// SysTime is the formatted absolute second, timeSince1970 plus secondsOffset,
				// followed by the first six of nine zero-padded nanosecond digits. For example,
				// nanosOffset 5000 becomes 000005.
				String date = Duration.formatDuration(timeSince1970+secondsOffset);
				
				String secondsString = (StringTrimmer.trimLeftToLength(Long.toString(nanosOffset), 9, "0" )).substring(0, 6);
				scsiCmdTimeElement.addToList(new StringBuilder(33)
				                                        .append(date)
				                                        .append(" ")
				                                        .append(secondsString)
				                                        .toString());
								
				// The CDB is the 12 bytes at +12. Its first byte is looked up in _SCSICMD by its
				// hex text without leading zeros, and "Unknown cmd <hex>" is used when no entry
				// exists.
				String string = DataFormat.getBINARY(buffer, record.getRecordBegin() + offset + 12,   12);
				
				int value = buffer[record.getRecordBegin() + offset + 12] & 0xff;

				String string1 = symbols.getKeyStringByStartString("KEY1=_SCSICMD", Integer.toHexString(value));
				
				if (string1 == null)
				{
					String value4 = Integer.toHexString(value);
					string1 = new StringBuilder(28)
					                .append("Unknown cmd ")
					                .append(value4)
					                .toString();
				}
				
				scsiCmdEventElement.addToList(string1);

				// blk:seq is the 8 bytes at +24 of the record.
				String blksequence = DataFormat.getBINARY(buffer, record.getRecordBegin() + offset + 24,8);
				scsiCmdSeqElement.addToList(blksequence);						
								
				scsiCmdCDBElement.addToList(string);													
			}
		}
		
		// Rows are sorted on the SysTime column, which holds the formatted time text built above.
		LinkedList allSortParms = new LinkedList();
		allSortParms.add(new String("SysTime"));
		scsiCmdEvent.sort( allSortParms );
	}
	
	/**
	 * Follows the pattern of addScsiCommands for SCSI_STATUS_RECORD_TYPE records. It builds a
	 * three-column event (time, status, blk:seq), listed before filling and sorted by SysTime at
	 * the end.
	 */
	public void addScsiStatus( LinkedList listElements, byte[] buffer, 
                            int offset, 
                            int length, 
                            int entryType, 
                            int entrySubtype)
	{
		RecordTable recordTable = new RecordTable(buffer, 12);
		Event scsiStatusEvent = null;
				
		RecordHeader record = null;
		
		scsiStatusEvent = new Event(this);
		if (entrySubtype == 8)
			scsiStatusEvent.setEventName("SCSI Status");
		else
			scsiStatusEvent.setEventName("SCSI Status Transient");

		listElements.addFirst(scsiStatusEvent);
		scsiStatusEvent.setRepeatOffset( 0 );
		scsiStatusEvent.setEventTreeIndex(listElements.size());

		
		//set up the headers
		EventElement scsiStatusEventElement = new EventElement("Status");
		EventElement scsiStatusTimeElement  = new EventElement("SysTime");
		EventElement scsiStatusSeqElement  = new EventElement("blk:seq");
        
		scsiStatusEvent.addEventElement (scsiStatusTimeElement);
		scsiStatusEvent.addEventElement (scsiStatusEventElement);
		scsiStatusEvent.addEventElement (scsiStatusSeqElement);
						
		for (int i = 0; i < recordTable.getRecordCount(); i++)
		{
			record = recordTable.getRecord(i);
			
			if (record == null)
				break;			
			
			if ((record.getRecordType() == SCSI_STATUS_RECORD_TYPE))
			{
				int secsSince1970 = DataFormat.getValueAsIntMoto(buffer,record.getRecordBegin()+offset);
				
				int nanoSeconds = DataFormat.getValueAsIntMoto(buffer,record.getRecordBegin()+4+offset);
				
							
				// The status byte at +11 is shown as two hex digits followed by its _SCSISTATUS
				// name. When no name is found, only the digits and a trailing space remain.
				int value = (buffer[record.getRecordBegin() + offset + 11] & 0xff);

				String string1 = symbols.getKeyStringByStartString("KEY1=_SCSISTATUS", Integer.toHexString(value));
				if (string1 == null)
					string1 = "";
				
				String value4 = StringTrimmer.trimLeftToLength(Integer.toHexString(value), 2, "0");
				scsiStatusEventElement.addToList(new StringBuilder(33)
				                                        .append(value4)
				                                        .append(" ")
				                                        .append(string1)
				                                        .toString());

				handle(secsSince1970, nanoSeconds, 0);
				
				String date = Duration.formatDuration(timeSince1970+secondsOffset);
				
				String secondsString = (StringTrimmer.trimLeftToLength(Long.toString(nanosOffset), 9, "0" )).substring(0, 6);
				scsiStatusTimeElement.addToList(new StringBuilder(33)
                                                .append(date)
                                                .append(" ")
                                                .append(secondsString)
                                                .toString());

				
				// In status records, blk:seq is the 8 bytes at +12, not +24 as in command records.
				String blksequence = DataFormat.getBINARY(buffer, record.getRecordBegin() + offset + 12,8);
				scsiStatusSeqElement.addToList(blksequence);
			}
		}
		LinkedList allSortParms = new LinkedList();
		allSortParms.add(new String("SysTime"));
		scsiStatusEvent.sort( allSortParms );
		
	}
	
	/**
	 * Builds the Sys Level event from fixed positions counted from the start of buffer, not from
	 * offset: EC at 28 (12 bytes), build date at 60 (32, trimmed), link at 92 (12), drive serial
	 * at 108 (12) and die step at 124 (8). Only the build date is trimmed. createDumpHeader falls
	 * back to the Link value for the microcode level.
	 */
	public void addSysLevel( LinkedList listElements, byte[] buffer, 
							int offset, 
							int length, 
							int entryType, 
							int entrySubtype)
	{

		Event    sysLevelEvent    = new Event( this );
        
		sysLevelEvent.setEventName ("Sys Level");

		listElements.addFirst( sysLevelEvent );
		sysLevelEvent.setEventTreeIndex(listElements.size());
		
		// set up the elements
		EventElement linkLevelEvent     = new EventElement( "Link" );
        EventElement ecLevelEvent       = new EventElement( "EC" ); 
        EventElement buildDateEvent     = new EventElement( "Build Date" );
        EventElement driveSerEvent      = new EventElement( "Drv Serial" );
        EventElement dieStepEvent       = new EventElement( "DieStep" );

		String     versionString;
		
		// set all the values
        versionString = new String(buffer, 28, 12);
        ecLevelEvent.addToList(versionString);

        versionString = new String(buffer, 60, 32).trim();
        buildDateEvent.addToList(versionString);

        versionString = new String(buffer, 92, 12);
        linkLevelEvent.addToList(versionString);

        versionString = new String(buffer, 108, 12);
        driveSerEvent.addToList(versionString);

        versionString = new String(buffer, 124, 8);
        dieStepEvent.addToList(versionString);
        
		// set up the event structure
        sysLevelEvent.addEventElement( linkLevelEvent );
        sysLevelEvent.addEventElement( ecLevelEvent );
        sysLevelEvent.addEventElement( buildDateEvent );
        sysLevelEvent.addEventElement( driveSerEvent );
        sysLevelEvent.addEventElement( dieStepEvent );
		
	}
	
	/**
	 * Fills numbered slots of a BlobStringTable, mostly by finding events already in list by name,
	 * then writes the table as the DUMP Header. Any exception stops the remaining lookups and the
	 * header write, and is only printed to standard error.
	 */
	@Override
	protected void createDumpHeader(LinkedList list, byte[] buffer)
	{
		BlobStringTable resultTable = new BlobStringTable();
		Event           tempEvent  = null;
		EventElement    tempElem   = null;
		
		
		String returnValue = "";
		
		try {
			// Slots 0, 1 and 6 are raw text at fixed places from the dump start: 12 bytes at +0,
			// 12 bytes at +64 and 28 bytes at +32.
			int offsetSflParms = getDumpStartOffset(buffer);
			resultTable.setEntry(0, new String(buffer, offsetSflParms, 12));
			resultTable.setEntry(1, new String(buffer, offsetSflParms+64, 12));
			
			resultTable.setEntry(6, new String(buffer, offsetSflParms+32, 28));
			
			// Slots 4 and 5 hold the dump time from the eight bytes at 0xe0: the formatted
			// absolute second and the raw nanoseconds. Slot 2 is an LTO time at 0xfc, and slot 3
			// is fixed at "0".
			handle(DataFormat.getMOTOVARLONG(buffer, 0x00e0, 4), DataFormat.getMOTOVARLONG(buffer, 0x00e4, 4), 0);

			returnValue = Duration.formatDuration(timeSince1970+secondsOffset);
			
			resultTable.setEntry(4, returnValue);
			
			returnValue = Long.toString(nanosOffset);
			resultTable.setEntry(5, returnValue);
			
			returnValue = DataFormat.getValueAsLtoTime(buffer, 0x00fc, 0);
			resultTable.setEntry(2, returnValue);
			resultTable.setEntry(3, "0");
		
			// Slot 8 is byte 165 as uppercase hex with an "h" suffix.
			returnValue = DataFormat.getHEXCHAR(buffer[165]).toUpperCase();
			resultTable.setEntry(8, new StringBuilder(17).append(returnValue).append("h").toString());
		
			// get the VPD 3592 Info
			tempEvent = Blob.getEventByEndOfName(list,"VPD 3592");
					
			// The product id for slot 10 is tried in order: VPD_TYPE_NUMBER joined with
			// VPD_MODEL_NUMBER from VPD 3592, then product_id from the VPD event, then its
			// product_id parameter, then defaultProductId.
			returnValue = "";
			if (tempEvent != null)
			{
				EventElement teVPD     = tempEvent.getEventElementByName("VPD_TYPE_NUMBER");
				EventElement teVPDModel = tempEvent.getEventElementByName("VPD_MODEL_NUMBER");
		
				if ((teVPD != null) && (teVPDModel != null))
				{
					String temp2        = teVPD.getFirst();
					String backupString = teVPDModel.getFirst();

					returnValue = new StringBuilder(32)
					                    .append(temp2)
					                    .append(backupString)
					                    .toString();
				}
			}
			
			if (returnValue.length() == 0)
			{	
				tempEvent = Blob.getEventByEndOfName(list,"VPD");
		
				if (tempEvent != null)
				{
					tempElem = tempEvent.getEventElementByName("product_id");
			
					if (tempElem != null)
					{
						returnValue = tempElem.getFirst();
					}
					else
					{
						tempElem = tempEvent.getEventElementByName("PARAM CODE");
						EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");
					
						if (tempElem != null && tempElem2 != null)
						{
						
							int count = tempElem.getValuesListSize();
						
							// PARAM CODE and PARAM VALUE are parallel lists: the value at index j
							// belongs to the code at j, and the first code that starts with the
							// key wins. The same search is repeated below for other keys.
							for (int j=0; j < count; j++)
							{
								if (tempElem.getValue(j).startsWith("product_id"))
								{
									returnValue = tempElem2.getValue(j).toString();
									break;
								}
							}
						}
					}
				}
			}

			// This lookup stores load_id in slot 12.
			tempEvent = Blob.getEventByEndOfName(list,"VPD");
			
			// load_id is taken from a direct element first, then from the parameter pair; slot 12
			// stays unset when neither has it.
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("load_id");
				
				if (tempElem != null)
				{
					resultTable.setEntry(12, tempElem.getFirst());
				}
				else
				{
					tempElem = tempEvent.getEventElementByName("PARAM CODE");
					EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");
					
					if (tempElem != null && tempElem2 != null)
					{
						
						int count = tempElem.getValuesListSize();
						
						for (int j=0; j < count; j++)
						{
							if (tempElem.getValue(j).startsWith("load_id"))
							{
								resultTable.setEntry(12, tempElem2.getValue(j).toString());
								break;
							}
						}
					}
				}
			}
			
			// get the FSC Collection
			tempEvent = Blob.getEventByEndOfName(list,"FSC Error Collection");
			
			if (tempEvent != null)
			{
 				tempElem = tempEvent.getEventElementByName("FSC");
 				
 				if (tempElem != null)
 				{ 
 					int count = tempElem.getValuesListSize();
					
 					// Slots 31 and 32 get the last and second-to-last FSC values, but only when
 					// there are at least three. With two or fewer, both slots stay unset.
 					if (count > 2)
 					{
 						resultTable.setEntry(31, tempElem.getValue(count-1));
	 					resultTable.setEntry(32, tempElem.getValue(count-2));
 					}
 				}
			}
			
			if (returnValue.length() == 0)
				returnValue = this.defaultProductId;
			
			resultTable.setEntry(10, returnValue);
			// The chosen product id is kept so that slot 16 can use its last letter after
			// returnValue is reused.
			String modelNumber = returnValue;
			
			// The serial and microcode lookups use the VPD 3592 event, or the VPD event when that
			// is absent.
			tempEvent = Blob.getEventByEndOfName(list,"VPD 3592");
			if (tempEvent == null)
				tempEvent = Blob.getEventByEndOfName(list,"VPD");
			if (tempEvent != null)
			{
				returnValue = "";

			
				// The serial for slot 11 is tried in order: VPD_SEQUENCE_NUMBER, then drive_sn,
				// then the drive_sn parameter. Whenever an event was found, slot 11 is set,
				// possibly to an empty string.
				tempElem = tempEvent.getEventElementByName("VPD_SEQUENCE_NUMBER");
			
				if (tempElem != null)
				{
					returnValue = tempElem.getFirst();
				}
			
				if (returnValue.length() == 0)
				{
					tempElem = tempEvent.getEventElementByName("drive_sn");
				
					if (tempElem != null)
						returnValue = tempElem.getFirst();
				}
			
				if (returnValue.length() == 0)
				{
					tempElem = tempEvent.getEventElementByName("PARAM CODE");
					EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");

					if (tempElem != null && tempElem2 != null)
					{
						int count = tempElem.getValuesListSize();
						
						for (int j=0; j < count; j++)
						{
							if (tempElem.getValue(j).startsWith("drive_sn"))
							{
								returnValue = tempElem2.getValue(j).toString();
								break;
							}
						}
					}
				}

				resultTable.setEntry(11, returnValue);
			}
			
			
			returnValue = "";
					
			// The microcode level for slot 13 uses the same event as the serial:
			// VPD_D_MICROCODE_CODE_LEVEL, then the Link value of Sys Level, then the link level
			// bytes from buffer when neither gives text. With no VPD event at all, it goes
			// straight to the buffer.
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("VPD_D_MICROCODE_CODE_LEVEL");
			
				if (tempElem != null)
				{
					returnValue = tempElem.getFirst();
				}
				
				if (returnValue == null || returnValue.length() == 0)
				{
					tempEvent = Blob.getEventByEndOfName(list,"Sys Level");
					
					if (tempEvent != null)
					{
						tempElem = tempEvent.getEventElementByName("Link");
			
						if (tempElem != null)
						{
							returnValue = tempElem.getFirst();
						}
					}
				}
			}
			
			if (returnValue == null || returnValue.length() == 0)
			{
				byte[] levelBytes = BlobDecoderBase.getLinkLevel(buffer);
				
				returnValue = new String( levelBytes );
			}
			resultTable.setEntry(13, returnValue);
			
			
			tempEvent = Blob.getEventByEndOfName(list,"CM Cartridge MFG");
			
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("Cartridge S/N");
			
				if (tempElem != null)
				{
					resultTable.setEntry(14, tempElem.getFirst());
				}
				
				tempElem = tempEvent.getEventElementByName("Cartridge MFG");
				if (tempElem != null)
				{
					resultTable.setEntry(15, tempElem.getFirst());
				}
			}

			// Slot 16 comes from the last letter of the product id: N gives Ethernet, S gives SAS
			// and anything else gives Fibre.
			if (modelNumber.endsWith("N"))
				resultTable.setEntry(16, "Ethernet");
			else if (modelNumber.endsWith("S"))
				resultTable.setEntry(16, "SAS");
			else
				resultTable.setEntry(16, "Fibre");
			
			// Slot 17 comes from the VPD Control event when one exists. Otherwise it comes from
			// the time_stamp_life parameter of a VPD event.
			tempEvent = Blob.getEventByEndOfName(list,"VPD Control");

			if (tempEvent != null)
			{
				resultTable.setEntry(17, tempEvent.getEventElementByName("Time Stamp Life").getFirst());		
			}
			else 
			{
				tempEvent = Blob.getEventByEndOfName(list,"VPD");
				if (tempEvent != null)
				{
					tempElem = tempEvent.getEventElementByName("PARAM CODE");
					EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");
				
					if (tempElem != null && tempElem2 != null)
					{
						int count = tempElem.getValuesListSize();
					
						for (int j=0; j < count; j++)
						{
							if (tempElem.getValue(j).startsWith("time_stamp_life"))
							{
								resultTable.setEntry(17, tempElem2.getValue(j).toString());
								break;
							}
						}
					}
				}
			}

			tempEvent = Blob.getEventByEndOfName(list,"CM Mechanism Related");
			if (tempEvent != null)
			{
				
				tempElem = tempEvent.getEventElementByName("Volser");
				
				if (tempElem != null)
					resultTable.setEntry(18, tempElem.getFirst());
			}

			// Slot 19 takes the library input serial from a direct element, else from the
			// lib_input_sn parameter.
			tempEvent = Blob.getEventByEndOfName(list,"VPD");
			
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("Lib. Inp. Serial Number");
				if (tempElem != null)
				{			
					resultTable.setEntry(19, tempElem.getFirst());
				}
				else
				{
					tempElem = tempEvent.getEventElementByName("PARAM CODE");
					EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");
				
					if (tempElem != null && tempElem2 != null)
					{
						int count = tempElem.getValuesListSize();
					
						for (int j=0; j < count; j++)
						{
							if (tempElem.getValue(j).startsWith("lib_input_sn"))
							{
								resultTable.setEntry(19, tempElem2.getValue(j).toString());
								break;
							}
						  }
					  }
				  }
			  }
			
			// Slot 20 searches the same VPD event found for slot 19, looking for a can_sn
			// parameter.
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("PARAM CODE");
				EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");
			
				if (tempElem != null && tempElem2 != null)
				{
					int count = tempElem.getValuesListSize();
				
					for (int j=0; j < count; j++)
					{
						if (tempElem.getValue(j).startsWith("can_sn"))
						{
							resultTable.setEntry(20, tempElem2.getValue(j).toString());
							break;
						}
					}
				}
			}
			
			// The power-on count (slot 22) comes from VPD Control, else from the power_on_count
			// parameter. It is kept for the engineering log test below.
			String powerOnCnt = "";
		
			//Power On Count
			tempEvent = Blob.getEventByEndOfName(list,"VPD Control");
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("Power On Count");
				if (tempElem != null)
				{
					powerOnCnt = tempElem.getFirst();
					resultTable.setEntry(22, powerOnCnt);
				}
			}
			else
			{
				tempEvent = Blob.getEventByEndOfName(list,"VPD");
				if (tempEvent != null)
				{
					tempElem = tempEvent.getEventElementByName("PARAM CODE");
					EventElement tempElem2 = tempEvent.getEventElementByName("PARAM VALUE");
				
					if (tempElem != null && tempElem2 != null)
					{
						int count = tempElem.getValuesListSize();
					
						for (int j=0; j < count; j++)
						{
							if (tempElem.getValue(j).startsWith("power_on_count"))
							{
								powerOnCnt = tempElem2.getValue(j).toString();
								resultTable.setEntry(22, powerOnCnt);
								break;
							}
						}
					}
				}				
			}
			
			// Slot 23 is set only when a power-on count was found: "1" if any PO(count) in the
			// engineering log is higher than it, else "0". For example, count 12 with log values
			// 10 and 13 gives "1". A value that is not a number throws into the catch.
			if (powerOnCnt != "")
			{
			
				tempEvent = Blob.getEventByEndOfName(list,VPD_ENGINEERING_LOG_NAME);
				int engLogCnt = 0;
			
				if (tempEvent != null)
				{
					tempElem = tempEvent.getEventElementByName("PO(count)");
				
					if (tempElem != null)
					{
						int count = tempElem.getValuesListSize();
					
						for (int j=0; j < count; j++)
						  {
							  int temp = Integer.valueOf(tempElem.getValue(j)).intValue();
							  if (temp > Integer.valueOf(powerOnCnt).intValue())
								  engLogCnt = 1;
						  }
					  }
				}
			
				if (engLogCnt != 0)
					resultTable.setEntry(23, "1");
				else
					resultTable.setEntry(23, "0");
			}
		
			// Slot 21 is the number of additional partitions from mode sense page 11, when that
			// page was decoded.
			tempEvent = Blob.getEventByEndOfName(list,"Mode Sense Page: 11: Medium Partition Page");
			if (tempEvent != null)
		    {
				tempElem = tempEvent.getEventElementByName("ADDITIONAL PARTITIONS DEFINED");
								
				if (tempElem != null)
				{
					resultTable.setEntry(21, tempElem.getFirst());
				}
			}
		
			
	        // vsars
			tempEvent = Blob.getEventByEndOfName(list,"VSARS");
			// Slots 29 and 30 take the first FFP value of the VSARS and HSARS events.
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("FFP (from HSUM Bytes Proc)");
				if (tempElem != null)
				{
			        resultTable.setEntry(29, tempElem.getValue(0));
				}
			}
			
			// hsars
			tempEvent = Blob.getEventByEndOfName(list,"HSARS");
			if (tempEvent != null)
			{
				tempElem = tempEvent.getEventElementByName("FFP (from HSUM Bytes Proc)");
                if (tempElem != null)
				{
			        resultTable.setEntry(30, tempElem.getValue(0));
				}
			}
			
			byte[] blobBytes = resultTable.toBytes();
			
			// if there is a Dump header, overwrite it
			tempEvent = Blob.getEventByEndOfName(list,"DUMP Header");
			// An existing DUMP Header event has its content replaced with the new bytes and is
			// decoded again. Otherwise a new blob entry of the header type is added from these
			// bytes.
			if (tempEvent != null)
			{
				tempEvent.storeEvent(blobBytes, 0);
				decodeEvent( tempEvent );
			}
			else
			{
				addBlobEntry(list, blobBytes, 0, blobBytes.length, 0x504D5544, 1);
			}
		}
		catch(Exception e)
		{
			System.err.println(new StringBuilder(43)
			                           .append("Error during create header:")
			                           .append(e.toString())
			                           .toString());
		}
		
	}
	
	/**
	 * Adds the VPD_HARDWARE_SARS part of the entry as its own blob entry with subtype 0x100. It
	 * starts 16 bytes past the symbol offset within the entry and runs for the symbol size.
	 */
	public void addHardwareSars(LinkedList listElements, byte[] buffer, 
			int offset, 
			int length, 
			int entryType, 
			int entrySubtype)
	{    		
		int eventStart  = offset      + symbols.getVpdOffset("VPD_HARDWARE_SARS");
		int startOffset = eventStart  + 16;
		int eventLength = symbols.getVpdSize("VPD_HARDWARE_SARS");
		
		addBlobEntry(listElements, 
				     buffer,
				     startOffset,
				     eventLength,
				     entryType,
				     0x100);  
	}
	
	

	/**
	 * Builds the SCSI Sense Log event from 128-byte records that start 16 bytes past the
	 * VPD_SENSE_LOG symbol offset.
	 */
	public void addSenseLog( LinkedList listElements, byte[] buffer, 
							int offset, 
							int length, 
							int entryType, 
							int entrySubtype)
	{ 
		
		int eventStart  = offset      + symbols.getVpdOffset("VPD_SENSE_LOG");
		int startOffset = eventStart  + 16;
		int eventLength = symbols.getVpdSize("VPD_SENSE_LOG");
		
		
        // Any remainder of the size is dropped, so a size of 1000 gives 7 records and 104 bytes
        // are not decoded.
        int numberElements = eventLength/128;
        
		Event    sensePollEvent    = new Event( this );

		sensePollEvent.setEventName ("SCSI Sense Log");

		// The tree index is taken after addFirst, so it counts this event.
		listElements.addFirst( sensePollEvent );
		sensePollEvent.setEventTreeIndex(listElements.size());

        // set up the basic event structure
        EventElement fscEvent         = new EventElement( "FSC" );
        EventElement skascEvent       = new EventElement( "SK/ASC/ASCQ" );
        EventElement cmdEvent         = new EventElement( "CDB" );
        EventElement cmdEvent2        = new EventElement( "CDB" );
        EventElement timeEvent        = new EventElement( "Sys Time" );
		EventElement senseRawDataEvent= new EventElement( "Sense Raw Data" );
                		        		
		// Start adding the values to the elements
		for (int i = 0; i < numberElements; i++)
        {
			int seconds;

			// Record layout: +8 seconds, shown as a plain duration without timeSince1970; +12 a
			// 12-byte CDB whose first byte gives the command name; +28 90 raw sense bytes; +30
			// sense key; +40 ASC; +41 ASCQ; +44 FSC.
			seconds  = DataFormat.getValueAsIntMoto( buffer, 8 + startOffset + (i * 128));
            
			// FSC Value
		    int fsc  = DataFormat.getValueAsShortMoto( buffer, 44  + startOffset + (i * 128)); 
            
			long valueToAdd = seconds;
          
			String timeString = Duration.formatDuration(valueToAdd).trim();
			
			timeEvent.addToList( timeString );
            
			String rawDataString = DataFormat.getBINARY( buffer, 12 + startOffset + (i * 128), 12 );
			rawDataString = rawDataString.toUpperCase();
			cmdEvent.addToList(rawDataString);
			
			rawDataString = DataFormat.getBINARY( buffer, 28 + startOffset + (i * 128), 90 );
			rawDataString = rawDataString.toUpperCase();
			senseRawDataEvent.addToList(rawDataString);
			
			// Attach the FSC values
			String fscString = String.format("%04X: %s", fsc, symbols.getFscKeyString( fsc ) );
			fscEvent.addToList( fscString, 
			    		FieldFormatter.findFormatterValueByName( "FFD_LINK", fscString, descriptor.getFormatterMap()));
			
				
			
            // Attach the skascq values
            int sensekey = buffer[30 + startOffset + (i * 128)] & 0xff;
            String sensekeyString = StringTrimmer.trimLeftToLength(Integer.toHexString(sensekey), 2, "0" );
            
            int asc = buffer[40 + startOffset + (i * 128)] & 0xff;
            String ascString = StringTrimmer.trimLeftToLength(Integer.toHexString(asc), 2, "0" );
            
            int ascq = buffer[41 + startOffset + (i * 128)] & 0xff;
            String ascqString = StringTrimmer.trimLeftToLength(Integer.toHexString(ascq), 2, "0" );
            
            // The three bytes become two-digit hex values joined by slashes and uppercased, e.g.
            // 03/11/00.
            skascEvent.addToList( new StringBuilder(50)
            		                  .append(sensekeyString)
            		                  .append("/")
            		                  .append(ascString)
            		                  .append("/")
            		                  .append(ascqString)
            		                  .toString().toUpperCase());
            int cmd = buffer[12 + startOffset + (i*128)] & 0xff;
			String string1 = symbols.getKeyStringByStartString("KEY1=_SCSICMD", Integer.toHexString(cmd));
			
			if (string1 == null)
			{
				String value = Integer.toHexString(cmd);
				string1 = new StringBuilder(28)
				                .append("Unknown cmd ")
				                .append(value)
				                .toString();
			}
			
			cmdEvent2.addToList(string1);            
        }
		
        // Elements are attached after the loop in this order. Both columns are titled CDB: the
        // first holds the command name, the second the raw bytes.
        sensePollEvent.addEventElement( timeEvent );
		sensePollEvent.addEventElement( skascEvent );
		sensePollEvent.addEventElement( fscEvent );
		sensePollEvent.addEventElement( cmdEvent2 );
        sensePollEvent.addEventElement( cmdEvent );
		sensePollEvent.addEventElement( senseRawDataEvent );
		sensePollEvent.setRepeatOffset( 0 );	    
	}
		
	
	/**
	 * Builds an FSC event whose name and five column titles come from descriptor element
	 * 0xd0640000/1. It returns without adding anything when that element is missing or has fewer
	 * than five fields.
	 */
	private void addFscEntries(LinkedList listElements, byte[] buffer, 
			                                  int realOffset, 
			                                  int realLength, 
			                                  int entryType, 
			                                  int entrySubtype)
	{
		Event fscEvent = new Event(this);
		
		DescriptorElement element = descriptor.getDescriptorElementByID(0xd0640000,1);
		
		if (element == null)
			return;
		
		LinkedList fieldElements  = element.getElementFieldList().getFieldList();
		if ((fieldElements == null) || (fieldElements.size() < 5))
			return;
		
		fscEvent.setEventName(element.getBlobElementName());
		
		EventElement typeEvent        = new EventElement(((DescriptorElementField)(fieldElements.get(0))).getFieldName());
		EventElement fscEvent2        = new EventElement(((DescriptorElementField)(fieldElements.get(1))).getFieldName());
		EventElement timeEvent        = new EventElement(((DescriptorElementField)(fieldElements.get(2))).getFieldName());
		EventElement timeEvent2       = new EventElement(((DescriptorElementField)(fieldElements.get(3))).getFieldName());
		EventElement seqEvent         = new EventElement(((DescriptorElementField)(fieldElements.get(4))).getFieldName());
		
		long timeStamp1;
		long timeStamp2;
		RecordTable recordTable = new RecordTable(buffer, 12);
		RecordHeader   fscBlockHeader;
		
		int fsc;
		for (int i = 0; i < recordTable.getRecordCount(); i++)
	    {
			fscBlockHeader = recordTable.getRecord(i);
			
			if (fscBlockHeader == null)
				break;			
			
			// Each FSC_ERROR_ENTRY_TYPE record holds two time pairs, at +0/+4 and +8/+12, each
			// passed through handle and formatted like the SCSI times. The FSC is at +18 and a
			// sequence value at +20, padded toward four hex digits.
			if (fscBlockHeader.getRecordType() == FSC_ERROR_ENTRY_TYPE)
			{
				timeStamp1 = DataFormat.getMOTOVARLONG(buffer, fscBlockHeader.getRecordBegin()+realOffset,   4 );
				timeStamp2 = DataFormat.getMOTOVARLONG(buffer, fscBlockHeader.getRecordBegin()+realOffset+4, 4 );
				
				handle(timeStamp1, timeStamp2, 0);
		
				String secondsString = Duration.formatDuration(timeSince1970+secondsOffset);
				String nanoString    = (StringTrimmer.trimLeftToLength(Long.toString(nanosOffset), 9, "0" )).substring(0, 6);
				
				timeEvent.addToList(new StringBuilder(33)
				                            .append(secondsString)
				                            .append(" ")
				                            .append(nanoString)
				                            .toString());
				
				timeStamp1 = DataFormat.getMOTOVARLONG(buffer, fscBlockHeader.getRecordBegin()+realOffset+8,  4 );
				timeStamp2 = DataFormat.getMOTOVARLONG(buffer, fscBlockHeader.getRecordBegin()+realOffset+12, 4 );
				
				handle(timeStamp1, timeStamp2, 0);
		
				secondsString = Duration.formatDuration(timeSince1970+secondsOffset);
				nanoString    = (StringTrimmer.trimLeftToLength(Long.toString(nanosOffset), 9, "0" )).substring(0, 6);
							    
				timeEvent2.addToList(new StringBuilder(33)
				                             .append(secondsString)
				                             .append(" ")
				                             .append(nanoString)
				                             .toString());
				

				fsc = DataFormat.getValueAsShortMoto(buffer, fscBlockHeader.getRecordBegin()+realOffset+18);
				String fscKeyString = String.format("%04X: %s", fsc, symbols.getFscKeyString( fsc ) );
			    fscEvent2.addToList( fscKeyString, 
			    		               FieldFormatter.findFormatterValueByName( "FFD_LINK", fscKeyString, descriptor.getFormatterMap()));
			    
			    
				seqEvent.addToList(StringTrimmer.trimLeftToLength(Integer.toHexString(DataFormat.getValueAsShortMoto(buffer, fscBlockHeader.getRecordBegin()+realOffset+20 )), 4, "0" ));
			    
			    // The FSC_TYPE key list is indexed by record subtype plus one, so subtype 0 uses
			    // key index 1.
			    String type = symbols.getKeyString("KEY1=FSC_TYPE", fscBlockHeader.getRecordSubtype()+1);
			    
			    
			    typeEvent.addToList(type);
				
			}
	    }
		    
		fscEvent.addEventElement(typeEvent);
		fscEvent.addEventElement(fscEvent2);
		fscEvent.addEventElement(timeEvent);
		fscEvent.addEventElement(timeEvent2);
		fscEvent.addEventElement(seqEvent);
		fscEvent.setRepeatOffset(0);	    
		// The tree index is taken before addFirst, as in addVpdEvent.
		fscEvent.setEventTreeIndex(listElements.size());
		listElements.addFirst(fscEvent);
	}
	
	/**
	 * Copies the sense records that pass a byte test into a new zeroed buffer the size of the
	 * input, converting their timestamps. The result is added as one blob entry of type
	 * 0xd0d00100, subtype 256.
	 */
	private void addFilteredRecords( LinkedList listElements, byte[] buffer,
            								   int offset, 
            								   int length )
	{
	    RecordTable recordTable = new RecordTable(buffer, 12);
	    RecordHeader record = null;
	    byte[] outputBuffer = new byte[ buffer.length ];
	    
	    Arrays.fill( outputBuffer, (byte)0 );
	    
	    int outOffset = 0;
	    // The table is walked from the last record down to index 0, so output comes out in
	    // reverse table order.
	    for (int i = recordTable.getRecordCount()-1; i >= 0; --i)
	    {
	    	record = recordTable.getRecord(i);
	    	
		    if (record == null)
		    	  break;			
		    
		    switch( record.getRecordType() )
		    {
		    	case SENSE_RECORD_TYPE:
		    		int timeStamp1 = DataFormat.getValueAsIntMoto(buffer, record.getRecordBegin()+offset);
		    		int timeStamp2 = DataFormat.getValueAsIntMoto(buffer, record.getRecordBegin()+offset+4);
		    		
		    		// A record is kept only when all three bits of 0x70 are set in byte +24. 0x70
		    		// and 0xF1 pass; 0x60 does not.
		    		if ((0x70 != (buffer[ record.getRecordBegin() + offset + 24 ] & 0x70)))
		    			break;
		    		handle(timeStamp1, timeStamp2, 0);
		    		
		    		DataFormat.setUnsignedLONGMoto( timeSince1970+secondsOffset, outputBuffer, outOffset );
		    		// 114 bytes of the record are copied. The two writes after the copy then
		    		// replace its first eight bytes with the absolute second and the nanoseconds
		    		// from handle.
		    		System.arraycopy(buffer, record.getRecordBegin() + offset, outputBuffer, outOffset, 114);
		    		DataFormat.setUnsignedLONGMoto(timeSince1970+secondsOffset, outputBuffer, outOffset);	    	
		    	    DataFormat.setUnsignedLONGMoto(nanosOffset, outputBuffer, outOffset + 4);
		    	    // Each kept record takes 120 bytes of output, so 6 zero bytes follow the 114
		    	    // copied.
		    	    outOffset += 90 + 24 + 6; 
		    	default:
		    		break;
		    } 	    	
	    }
	    
	    // Only the filled part is passed on. When no record passes, the entry is added with length
	    // 0.
	    addBlobEntry( listElements, outputBuffer, 0, outOffset, 0xd0d00100, 256 );
	}
}
