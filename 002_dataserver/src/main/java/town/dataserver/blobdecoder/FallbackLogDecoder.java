package town.dataserver.blobdecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class FallbackLogDecoder extends BlobDecoderBase
{
	static final int PAD_BYTES_NORMAL = 10;
	static final int PAD_BYTES_RETRY = 400;
	
	FallbackLogDecoder(Blob theBlob) {
		super(theBlob);
		headerOffset = 112;
		dataSetsPerFullFilePass = 606796L;
	}

	FallbackLogDecoder(Blob theBlob, DumpDecoderSymbols theSymbolsTable, Vector theSummary) {
		super(theBlob);
		headerOffset = 112;
		symbolsTable = theSymbolsTable;
    summary = theSummary;
		dataSetsPerFullFilePass = 606796L;
		applyDensityCode(88);
  }
	
  @Override
  void checkDumpTime(byte[] dump)
  {
    // get the dump init time
    timeSince1970 = DataFormat.getMOTOVARLONG(dump, 252, 4);
    if (timeSince1970 > (Calendar.getInstance().get(Calendar.YEAR)-1965)*365*3600*24) {
      timeSince1970=0;
      addSummaryEntry(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, 
      		DumpCheckEntry.STATUS_WARNING, "Dump Init Time not valid");
    }
    super.checkDumpTime(dump);
  }

  /*
   * Parser to find Side File
   * checks for page = 0x201 and adds this as stalog to the blob list
   */
  @Override
  void scanForPage(LinkedList blobList, byte [] dumpData,
      int dumpDataIndex) {
    try {
      // Fallback dumps have 66 more bytes before the first page than the dumpDataIndex passed in.
      dumpDataIndex += 66;
      for(int pageOffset = dumpDataIndex; ;) {
        int pageSize = DataFormat.getValueAsShortMoto(dumpData, pageOffset);
        int page = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 4);
        int nextPageIncr = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 12);

        if (page == 0x201) {
          // Found log sense page
          addBlobEntry(blobList, dumpData, pageOffset, pageSize,
              -1073544703, page);
          //no break here because it could be captured more then one time 
        }

        pageOffset += nextPageIncr;

        if (pageOffset >= dumpData.length  || pageSize == 0 || nextPageIncr == 0) {
          break;
        }
      }
    }
    catch (Exception e) {
      // do nothing.  buffer must have ended in middle of fields.
    }
  }

  /**
   * Add blob entries for fallback dump file.
   *
   * @param blobList  The blob list that the entries are added to - via addBlobEntry.
   * @param dumpData  The source data to break into blob entries.
   * @param dumpDataIndex Where to start parsing.
   */
  @Override
  public void decodePages(LinkedList blobList, byte[] dumpData, int dumpDataIndex)
  {
    try {
      dumpDataIndex += 66;
      for(int pageOffset = dumpDataIndex; ;)
      {
        int pageSize = DataFormat.getValueAsShortMoto(dumpData, pageOffset);
        int page = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 4);
        int nextPageIncr = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 12);

        // limit the page size to the contents found in the dump file
        if (pageOffset + pageSize > dumpData.length)
        {
          pageSize = dumpData.length - pageOffset;
        }

        addBlobEntry(blobList, dumpData, pageOffset, pageSize, -1073544959, page);
        // pull out file chunk info (if present)

        if(page == 0x10d) {
          addBlobEntry(blobList, dumpData, pageOffset, pageSize, -1073610495, 4);
          //There are information in the fallback log with type of STALOG (0x7)
          // marking them here for later diagnostic export
          addBlobEntry(blobList, dumpData, pageOffset + 0x21e, pageSize, -1073610495, 7); 
        }
        pageOffset += nextPageIncr;
        if (pageOffset >= dumpData.length  || pageSize == 0 || nextPageIncr == 0) {
          break;
        }
      }
    }
    catch (Exception e10) {
      // do nothing.  buffer must have ended in middle of fields.
    }
  }
  
  /**
   * Log sense decode for the drive decoders that use this decoder as their helper.
   */
  public void decodeWithFallback(LinkedList blobList, byte[] dump)
  {
    buildSubListFromLogSense(blobList, dump);
  }

  /*
   * Decodes the log sense part with the symbol table decoder and with the
   * pad byte search and keeps the result with more entries.
   */
  @Override
  void buildSubListFromLogSense(LinkedList blobList, byte[] dump)
  {
  	// The two strategies work on copies of blobList, so the caller's list is changed only once a
  	// result is chosen.
  	LinkedList newList1, newList2;
  	DumpDecoderSymbols symbolTemp = getSymbols();
  	Vector summaryTemp = getSummaries();
  	// summary is replaced so entries from the pad byte runs can be kept or dropped with their
  	// list.
  	summary = new Vector<>();
  	SymbolLogDecoder staDecoder = new SymbolLogDecoder(blob, symbolTemp, new Vector());
  	newList1 = new LinkedList<>(blobList); 
  	// first test using staDecoder
  	staDecoder.buildSubListFromLogSense(newList1, dump);
  	newList2 = new LinkedList<>(blobList); 
  	if(decodeWithPadBytes(newList2, dump, PAD_BYTES_NORMAL) == false)
  	{
  		LinkedList newList3 = new LinkedList<>(blobList); 
  		// The retry starts with a fresh summary, discarding messages from the first pad byte pass.
  		summary = new Vector<>();
  		addSummaryEntry(DumpCheckEntry.DECODING_BINARY_DATA, 
      		DumpCheckEntry.STATUS_WARNING, "  Log Sense decoding with Pad Bytes "+PAD_BYTES_NORMAL+"failed");
  		if(decodeWithPadBytes(newList3, dump, PAD_BYTES_RETRY))
  		{
  			addSummaryEntry(DumpCheckEntry.DECODING_BINARY_DATA, 
      		DumpCheckEntry.STATUS_PASSED, "  Log Sense decoding retry with 400 Pad Bytes passes");
      	newList2.clear();
  			newList2.addAll(newList3);
  		}
  		else
  		{
  			addSummaryEntry(DumpCheckEntry.DECODING_BINARY_DATA, 
  			DumpCheckEntry.STATUS_FAILED, "  Log Sense decoding retry with 400 Pad Bytes failed");
  		}
  	}
  	if((newList1 == null) || newList1.size() == 0){
  		// Only use of new list without comparing
  		blobList.clear();
			blobList.addAll(newList2);
			summaryTemp.addAll(summary);
  	}
  	else if((newList2 == null) || newList2.size() == 0) { 		
    	// only decoder with symbol table use 
  		blobList.clear();
  		blobList.addAll(newList1);
  		summaryTemp.addAll(staDecoder.getSummaries());
  		addSummaryEntry(DumpCheckEntry.DECODING_BINARY_DATA, 
      		DumpCheckEntry.STATUS_WARNING, " Log Sense using alternate decoder "+newList1.size()+" vs. 0");
  	}
  	else if(newList1.size() >= newList2.size())
  	{
  		// Check what blob list is bigger.
  		blobList.clear();
  		blobList.addAll(newList1);
  		addSummaryEntry(DumpCheckEntry.DECODING_BINARY_DATA, 
      		DumpCheckEntry.STATUS_WARNING, " Log Sense using alternate decoder "+newList1.size()+" vs. "+newList2.size());
    	summaryTemp.addAll(staDecoder.getSummaries());
  	}
  	else { 
  		blobList.clear();
  		blobList.addAll(newList2);
    	summaryTemp.addAll(summary);
    }
    // The saved summary, with the chosen decoder's entries appended, becomes the summary again.
    summary = summaryTemp;
  }
  
  /**
   * Returns true only when every needed page was found; blobs found before a failure stay in
   * blobList either way.
   */
  boolean decodeWithPadBytes(LinkedList blobList, byte[] dump, int padBytes )
  {
  	int bcNeedIndex = 1; // starting at second, as first header already written
  	Vector<Integer> bcNeedList = null;
  	
  	//Init of type set required for algorithm 
  	HashSet<Integer> secondPageWriter=new HashSet<Integer>();
  	// These page types may be written twice, so a match leaves bcNeedIndex on them for a second
  	// copy.
  	secondPageWriter.add(0x06);
  	secondPageWriter.add(0x17);
  	secondPageWriter.add(0x2e);
  	secondPageWriter.add(0x33);
  	secondPageWriter.add(0x34);
  	secondPageWriter.add(0x37);
  	secondPageWriter.add(0x38);
  	secondPageWriter.add(0x39);
  	secondPageWriter.add(0x3b);
  	secondPageWriter.add(0x3c);
  	
  	HashSet<Integer> secondSectionNeeded=new HashSet<Integer>();
  	// These page types may appear out of order, so the search may skip over them to a later needed
  	// page.
  	secondSectionNeeded.add(0x0d);
  	secondSectionNeeded.add(0x12);
  	secondSectionNeeded.add(0x13);
  	secondSectionNeeded.add(0x14);
  	secondSectionNeeded.add(0x17);
  	secondSectionNeeded.add(0x2e);
  	secondSectionNeeded.add(0x37);
  	secondSectionNeeded.add(0x3a);
  	
  	try {
  		int offset = 0x28;
  		int pageTemp = 0;
  		HashSet<Integer> needList = new HashSet<>();
  		if(dump[offset] != 0) {
  			return false;
  		}
  		// current size + additional bytes of byte length field
  		int lsPageLen = DataFormat.getValueAsShortMoto(dump, offset+0x2) + 4;
  	
  		addBlobEntry(blobList, dump, offset, lsPageLen, -805043967, pageTemp);
  		for(int i=4; i<(lsPageLen); i++)
  		{
  			needList.add((int)dump[offset+i]);
  		}
  	
  		offset += lsPageLen;
  	
  		//check for more need entries in log sense
  		for (int noOfPads=0; noOfPads<10; noOfPads++)
  		{
  			if((dump[offset + noOfPads] == 0) && (dump[offset + noOfPads+3] <= 5) &&
  					(dump[offset +noOfPads +3] > 0) && (dump[offset+noOfPads+5] == 0x11))
  			{
  				int pageStart = offset + noOfPads; // now at start of Page 2
  				lsPageLen = dump[pageStart+3]+4;
  				addBlobEntry(blobList, dump, pageStart, lsPageLen, -805043967, 0x100);
  				for(int n=4; n<lsPageLen; ++n)
  				{
  					needList.add((int)dump[pageStart+n]);
  				}
  				offset = pageStart + lsPageLen;
  				break;
  			}
  		}
  		// These pages are always searched for even if the supported pages list does not name them.
  		if(needList.contains(58) == false) needList.add(58);
  		if(needList.contains(13) == false) needList.add(13);
  		if(needList.contains(18) == false) needList.add(18);
  		if(needList.contains(19) == false) needList.add(19);
  		if(needList.contains(20) == false) needList.add(20);
  		needList.add(62);
  		bcNeedList = new Vector<Integer>(needList);
  		Collections.sort(bcNeedList);
  		int calcLsPageLen;
  		for (; offset < dump.length && bcNeedIndex < bcNeedList.size(); offset += calcLsPageLen)
  		{
  			boolean nextPage = false;
  			int pageType = bcNeedList.get(bcNeedIndex);
  	
  			boolean needSecondNumber = secondPageWriter.contains(pageType);
  			boolean entryPossible = secondSectionNeeded.contains(pageType);
  	
  			// search the page within the allowed number of pad bytes
  			for (int i=0; i < padBytes && offset < dump.length; i++, offset++)
  			{
  				pageTemp = dump[offset] & 0x3f;
  				if((pageTemp != 0) && bcNeedList.contains(pageTemp))
  				{
  					// Page 0x3e is accepted where 0x3c is expected.
  					if (pageType == pageTemp || (pageType == 0x3c && pageTemp == 0x3e)) {
  						// Nominal case
  						nextPage = true;
  						if (!needSecondNumber) {
  							bcNeedIndex++;
  						}
  						break;
  					}
  					if(entryPossible || needSecondNumber) {
  						// if log sense items are interleaved we
  						// need to look at next log sense page
  						for( int needListPos =bcNeedIndex+1 ; 
  						needListPos < bcNeedList.size() && nextPage == false ; needListPos++)
  						{
  							int currentPage = bcNeedList.get(needListPos);
  							if (pageTemp == currentPage || (pageTemp == 0x3e && currentPage == 0x3C)){
  								nextPage = true;
  								// pages that may be written twice keep their position in the need list
  								if(secondPageWriter.contains(currentPage))
  								{
  									bcNeedIndex = needListPos;
  								}
  								else
  								{
  									bcNeedIndex = needListPos +1;
  								}
  								break;
  							}
  							// only continue over pages that may be interleaved
  							if (!secondSectionNeeded.contains(currentPage))
  								break;
  						}
  					}
  				}
  				if(nextPage) 
  				{
  					break;
  				}
  			}
  			if (nextPage == false)
  			{
  				addSummaryEntry(DumpCheckEntry.ADDING_TO_EVENTLIST, DumpCheckEntry.STATUS_WARNING,
  						"corrupted Log Sense Data missing data for Page: 0x" + Integer.toHexString(pageType));
  				break;
  			}
  	
  			// some special handling to identify sub page code
  			dump[offset] &= 0x3f;
  			int subPageCode = dump[offset+1]& 0x3f;
  	
  			calcLsPageLen = DataFormat.getValueAsShortMoto(dump, offset+2);
  			calcLsPageLen += 4;  // add four to account for the four bytes in the log header.
  			// Page 0x3e with sub page 0x3c is stored as 0x3e3c, and only if it has data past the
  			// header.
  			if (pageTemp == 0x3E && subPageCode == 0x3C   ) {
  				int mergedPageType = pageTemp*256 + subPageCode;
  				if(calcLsPageLen > 4)
  				{
  					addBlobEntry(blobList, dump, offset, calcLsPageLen, -805043967, mergedPageType);
  				}
  			}
  			else addBlobEntry(blobList, dump, offset, calcLsPageLen, -805043967, pageTemp);
  		} 
  	}
  	catch (Exception e) {
  		// stop copy of Log sense until that point
  	}
  	// bcNeedList stays null if the dump ends before the need list is built, which counts as
  	// failure.
  	if (bcNeedList != null && bcNeedIndex == bcNeedList.size()) {
  		return true;
  	}
  	return false;
  }


  //----------------------------------------------------------------------------
	@Override
	public void buildSubListFromModeSense(LinkedList blobList, byte[] dump)
	{
		buildSubListFromModeSenseByUsingDDS(blobList, dump);
	}
}
