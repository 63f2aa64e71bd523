package town.dataserver.blobdecoder;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class BasicLogDecoder extends BlobDecoderBase
{
  BasicLogDecoder(Blob theBlob) {
    super(theBlob);
    headerOffset = 76;
    dataSetsPerFullFilePass = 251683L;
    applyDensityCode(68);
  }
  
  BasicLogDecoder(Blob theBlob, DumpDecoderSymbols theSymbolsTable) {
    super(theBlob);
    headerOffset = 76;
    symbolsTable = theSymbolsTable;
    dataSetsPerFullFilePass = 251683L;
    applyDensityCode(68);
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
      int nextPageIncr = DataFormat.getValueAsShortMoto(dumpData, pageOffset
          + 12);
      if (page == 0x201) {
        // Found log sense page
        addBlobEntry(blobList, dumpData, pageOffset, pageSize,
            -1073544703, page);
        break;
      }
      pageOffset += nextPageIncr ;
      // A zero size or zero increment would loop on the same offset forever, so both stop the
      // walk.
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
	 * Add blob entries for basic dump file.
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
				// Clamping keeps addBlobEntry within the array when the last page is cut short.
				pageSize = dumpData.length - pageOffset;
			}

			addBlobEntry(blobList, dumpData, pageOffset, pageSize, -1073544959, page);
			// pull out file chunk info (if present)
			if(page == 0x10d)
			{
				// File chunk info starts 0xa6 bytes into page 0x10d and runs to the end of that
				// page.
				addBlobEntry(blobList, dumpData, pageOffset + 0xa6, pageSize - 0xa6, -1073610495, 4);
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
	 * Iterates through the log sense part of the dump and adds the pages
	 * listed in the supported log pages page to the list as unique blobs.
	 *
	 * @param blobList	The blob list that the entries are added to.
	 * @param dump		The source dump data that is being parsed
	 */
	@Override
	public void buildSubListFromLogSense(LinkedList blobList, byte[] dump)
	{
	  try {
			int offset = 40;
			int pageType = 0;
			HashSet<Integer> needList = new HashSet<>();
			if (dump[offset] != 0) {
				return;
			}
			// Log Sense Page is 4 bytes of header + <length> Bytes of Data
			int lsPageLen = DataFormat.getValueAsShortMoto(dump, offset + 2) + 4;
			// The supported pages page itself is stored with page type 0, the first entry of the
			// sorted need list, so the search below starts at index 1.
			addBlobEntry(blobList, dump, offset, lsPageLen, -805043967, pageType);
			for(int i = 4; i < lsPageLen; i++)
			{
				// Bytes are signed, so a page code of 0x80 or above enters the need list as a
				// negative number and sorts before 0.
				needList.add((int)dump[offset + i]);
			}
      int pageOffset = offset + lsPageLen;
      // look for a second supported pages list within the next 10 bytes
      for (int pageIndex = 0; pageIndex < 10; pageIndex++) {

        // A second supported pages list is recognised by page code 0, a length byte of 1 to 5, and
        // 0x11 two bytes into its data; such a list is stored as type 0x100.
        if (dump[pageOffset + pageIndex] == 0
            && dump[pageOffset + pageIndex + 3] <= 5
            && dump[pageOffset + pageIndex + 3] > 0
            && dump[pageOffset + pageIndex + 5] == 0x11) {
          int pageStart = pageOffset + pageIndex;
          int pageLength = dump[pageStart + 3] + 4;
          addBlobEntry(blobList, dump, pageStart, pageLength, -805043967, 0x100);
          for (int i = 4; i < pageLength; i++) {
            needList.add((int) dump[pageStart + i]);
          }
          pageOffset = pageStart + pageLength;
          break;
        }
      }

			// Page 62 is always needed even when the supported pages list omits it.
			needList.add(62);
			Vector<Integer> bcNeedList = new Vector<>(needList);
			Collections.sort(bcNeedList);
			int bcNeedIndex = 1;
			while(bcNeedIndex < bcNeedList.size())
			{
				int neededPage = bcNeedList.get(bcNeedIndex);
				// search forward for the next needed page
				do {
					int pageSize = DataFormat.getValueAsShortMoto(dump, pageOffset + 2);
					// Pages 18 and 2 only match when their reported length is at most 255, so a
					// larger value at the same offset is skipped as a false hit.
					if ((dump[pageOffset] & 0x3f) == neededPage
							&& (neededPage != 18 && neededPage != 2 || pageSize <= 255)) {
						bcNeedIndex++;
						break;
					}
					// these pages may follow themselves
					if ((pageType == 46 || pageType == 55 || pageType == 6 || pageType == 23 || pageType == 51 || pageType == 52)
							&& (pageSize < 512 || pageType == 55) && (dump[pageOffset] & 0x3f) == pageType) {
						break;
					}
					pageOffset++;
				} while (pageOffset < dump.length);
				pageType = dump[pageOffset] & 0x3f;
				int pageSize = DataFormat.getValueAsShortMoto(dump, pageOffset + 2);
				// A page 60 length above 255 keeps only its low byte, e.g. 0x0123 becomes 0x23,
				// then 4 header bytes are added.
				if (pageType == 60 && pageSize > 255) {
					pageSize &= 0xff;
				}
				pageSize += 4;
				if (pageOffset + pageSize < dump.length) {
					// Only the low 6 bits of the first byte are the page code; the upper 2 bits
					// are cleared in the dump array itself.
					dump[pageOffset] &= 0x3f;
					byte subPageCode = (byte) (dump[pageOffset + 1] & 0xff);
					// Page 23 with sub page code 0xff is skipped.
					if (pageType != 23 || subPageCode != -1) {
						addBlobEntry(blobList, dump, pageOffset, pageSize, -805043967, pageType);
					}
				}
				pageOffset += pageSize;
				// Parsing ends at the last needed page, the end of the dump, page code 63, or once
				// every needed page was found.
				if (pageType == bcNeedList.lastElement().intValue() || pageOffset >= dump.length
						|| (pageType & 0x3f) >= 63 || bcNeedIndex >= bcNeedList.size()) {
					return;
				}
			}
		} catch (Exception e) {
			// do nothing.  buffer must have ended in middle of fields.
		}
	}

}
