package town.dataserver.blobdecoder;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

import town.dataserver.tools.DataFormat;

public class SymbolLogDecoder extends BlobDecoderBase
{
  SymbolLogDecoder(Blob theBlob) {
    super(theBlob);
    headerOffset = 76;
    dataSetsPerFullFilePass = 503366L;
  }

  SymbolLogDecoder(Blob theBlob, DumpDecoderSymbols theSymbolsTable, Vector theSummary) {
    super(theBlob);
    headerOffset = 76;
    symbolsTable = theSymbolsTable;
    summary = theSummary;
    dataSetsPerFullFilePass = 503366L;
    applyDensityCode(70);
  }

	@Override
	void checkDumpTime(byte[] dump)
	{
		// for Symbol Files it is possible to get the dump time
		timeSince1970 = DataFormat.getMOTOVARLONG(dump, 252, 4);
		// The bound is about (current year - 1965) years of seconds; anything later is treated as
		// an invalid init time and reset to 0.
		if (timeSince1970 > (Calendar.getInstance().get(Calendar.YEAR)-1965)*365*3600*24) {
			timeSince1970=0;
			addSummaryEntry(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, DumpCheckEntry.STATUS_WARNING,
					"Dump Init Time not valid");
		}
		// The base check runs after timeSince1970 has been set or reset.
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
			for(int pageOffset = dumpDataIndex; ;) {
				int pageSize = DataFormat.getValueAsShortMoto(dumpData, pageOffset);
				int page = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 4);
				int nextPageIncr = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 12);
				if (page == 0x201) {
					// Found log sense page
					addBlobEntry(blobList, dumpData, pageOffset, pageSize,
							-1073544703, page);
					break;
				}
				pageOffset += nextPageIncr ;
				if(pageOffset >= dumpData.length  || pageSize == 0 || nextPageIncr == 0) {
					break;
				}
			}
		}
		catch (Exception e) {
			// do nothing.  buffer must have ended in middle of fields.
		}
	}

	/**
	 * Add blob entries for symbol dump file.
	 *
	 * @param blobList	The blob list that the entries are added to - via addBlobEntry.
	 * @param dumpData  The source data to break into blob entries.
	 * @param dumpDataIndex Where to start parsing.
	 */
	@Override
	public void decodePages(LinkedList blobList, byte[] dumpData, int dumpDataIndex)
	{
		try {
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
					//Mark STALOG for later usage in dump diagnostic parser.
					addBlobEntry(blobList, dumpData, pageOffset + 0x228, pageSize, -1073610495, 7);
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

	/*
	 * Decodes the log sense part of the dump with the page lengths given by
	 * the _kSTALOG entries of the symbol table.
	 */
	@Override
	void buildSubListFromLogSense(LinkedList blobList, byte[] dump)
	{
		try {
			if (symbolsTable == null) {
				symbolsTable = getSymbols();
			}
			// Entry 0 is skipped; each later entry holds its page length as the second whitespace
			// separated field.
			String[] staLogEntries = symbolsTable.getValuesForKey("KEY1=_kSTALOG");
			if((staLogEntries != null) && (staLogEntries.length > 0)) {
				int offset = 40;

				if(dump[offset] != 0) {
					return;
				}
				for (int i = 1; i < staLogEntries.length && offset < dump.length; i++)
				{
					String logEntry = staLogEntries[i];
					if (logEntry == null)
					{
						break;
					}

					int calcLsPageLen = Integer.parseInt(Pattern.compile("[\\s]+").split(logEntry)[1]);
					// Entries starting with "-1" and ending with "-T" add no blob but still
					// advance the offset by their length.
					if (!logEntry.endsWith("-T") || !logEntry.startsWith("-1"))
					{
						int pageType = dump[offset] & 0x3f;
						int subPageCode = dump[offset + 1] & 0x3f;
						// page code 0 outside of the supported pages entry:
						// search for the page whose length matches the calculated one
						if (!logEntry.contains("LOG_SUPPORTED_LOG_PAGES") && pageType == 0) {
							do {
								offset += 1;
							}
							while (DataFormat.getValueAsShortMoto(dump, offset + 2) + 0x4 != calcLsPageLen
									&& offset + 2 < dump.length);
						}

						int lsPageLen = DataFormat.getValueAsShortMoto(dump, offset +2);
						// A reported length above the table length is trusted only if the table
						// length exceeds the 4 byte header; otherwise parsing stops.
						if (lsPageLen > calcLsPageLen) {
							String warnMessage = "Log Sense part of Dump corrupted of page:" + Integer.toHexString(pageType) + 
							" - reportedSize:"+lsPageLen+" Actual length:"+calcLsPageLen;
							if (calcLsPageLen <= 4) {
								addSummaryEntry(DumpCheckEntry.ADDING_TO_EVENTLIST,
										DumpCheckEntry.STATUS_FAILED, warnMessage + " parsing ended");
								break;
							}
							lsPageLen = calcLsPageLen - 0x4;
							addSummaryEntry(DumpCheckEntry.ADDING_TO_EVENTLIST,
									DumpCheckEntry.STATUS_WARNING, warnMessage + " data recovered with actual length");
						}
						dump[offset] &= 0x3f; // clear upper 2 bits

						if (logEntry.indexOf("LOG_VOLUME_STATISTICS_FF") != -1)
						{
							// no blob for volume statistics
						}
						else if (logEntry.indexOf("LOG_SUPPORTED_LOG_PAGES_ADI") != -1) {
							addBlobEntry(blobList, dump, offset, lsPageLen+0x4, -805043967, 0x100);
						}
						else if (pageType == 0x12 ||  //Exit Status
								pageType == 0x13 || //Last Exit Status
								(i > 1 && pageType == 0x0)) {
							;
						} else {
							if (pageType == 0x3E && subPageCode == 0x3C) {
								// merge page and sub page code to one
								addBlobEntry(blobList, dump, offset, lsPageLen + 0x4, -805043967, (pageType * 0x100 + subPageCode));
							}
							else {
								addBlobEntry(blobList, dump, offset, lsPageLen+0x4, -805043967, pageType);
							}
						}
					}
					// The offset always moves by the table length, not the length read from the
					// dump.
					offset += calcLsPageLen;
				}
			}
		}
		catch (Exception e) {
			// do nothing.  buffer must have ended in middle of fields.
		}
		// The table is dropped after each pass so the next call reloads it.
		symbolsTable = null;
	}
}
