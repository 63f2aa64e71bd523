package town.dataserver.blobdecoder;

import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * Base of the LTO dump decoders: a dump entry is split into its chained pages, the page 0x201
 * side file and the log sense pages. The subclasses change how each part is found.
 */
public abstract class BlobDecoderBase extends DumpDecoder
{
  DumpDecoderSymbols symbolsTable = null;
  Vector summary;

  BlobDecoderBase(Blob theBlob) {
    super(theBlob);
    // Without a given list, the entries go to this decoder's own summaries.
    summary = summaries;
  }

  /**
   * The summary entries go to the given list, e.g. the one of the decoder this one helps.
   */
  BlobDecoderBase(Blob theBlob, Vector theSummary) {
    super(theBlob);
    summary = theSummary;
  }

  @Override
  Vector getSummaries() {
    return summary;
  }

  protected void addSummaryEntry(String name, String status, String detail) {
    summary.add(new DumpCheckEntry(name, status, detail));
  }

  @Override
  void prepareBuffer(byte[] dump) {
    checkDumpTime(dump);
  }

  /**
   * Only some dump types carry a valid init time; their decoders read it here.
   */
  void checkDumpTime(byte[] dump) {
  }

  @Override
  void decodeEntries(LinkedList blobList, byte[] dump, int start, int length, int type, int subtype) {
    addBlobEntry(blobList, dump, start, length, type, subtype);
  }

  @Override
  void decodeEntry(LinkedList blobList, byte[] dump, int start) {
    // The pages of an entry start 40 bytes after it.
    decodePages(blobList, dump, start + 40);
  }

  @Override
  void decodeSubEntries(LinkedList blobList, byte[] dump, int start) {
    scanForPage(blobList, dump, start + 40);
  }

  @Override
  void decodeList(LinkedList blobList, byte[] dump) {
    buildSubListFromLogSense(blobList, dump);
  }

  /*
   * Parser to find Side File
   * checks for page = 0x201 and adds this as stalog to the blob list
   */
  void scanForPage(LinkedList blobList, byte[] dumpData, int dumpDataIndex) {
    try {
      // The walk ends on a zero length or step, at the end of the dump, or when a read runs past
      // the end.
      for (int pageOffset = dumpDataIndex; pageOffset < dumpData.length; ) {
        int pageSize = DataFormat.getValueAsShortMoto(dumpData, pageOffset);
        int nextPageIncr = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 12);
        // Only the first 0x201 page is added; the search stops there.
        if (DataFormat.getValueAsShortMoto(dumpData, pageOffset + 4) == 0x201) {
          addBlobEntry(blobList, dumpData, pageOffset, pageSize, 0xC0030201, 0x201);
          break;
        }
        // A zero length or step would revisit the same offset forever.
        if (pageSize == 0 || nextPageIncr == 0) {
          break;
        }
        pageOffset += nextPageIncr;
      }
    }
    catch (Exception e) {
      // do nothing.  buffer must have ended in middle of fields.
    }
  }

  /**
   * Adds every chained page (length at +0, page at +4, step to the next page at +12), and the
   * file chunk info of page 0x10d.
   */
  public void decodePages(LinkedList blobList, byte[] dumpData, int dumpDataIndex) {
    try {
      for (int pageOffset = dumpDataIndex; pageOffset < dumpData.length; ) {
        // The page length is clipped to the bytes left in the dump. For example, a length of 0x200
        // with 0x100 bytes left becomes 0x100.
        int pageSize = Math.min(DataFormat.getValueAsShortMoto(dumpData, pageOffset), dumpData.length - pageOffset);
        int page = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 4);
        int nextPageIncr = DataFormat.getValueAsShortMoto(dumpData, pageOffset + 12);
        addBlobEntry(blobList, dumpData, pageOffset, pageSize, 0xC0030101, page);
        // Page 0x10d is added a second time, with another type and subtype 4.
        if (page == 0x10d) {
          addBlobEntry(blobList, dumpData, pageOffset, pageSize, 0xC0020101, 4);
        }
        // A zero length or step would otherwise repeat this page forever.
        if (pageSize == 0 || nextPageIncr == 0) {
          break;
        }
        pageOffset += nextPageIncr;
      }
    }
    catch (Exception e) {
      // do nothing.  buffer must have ended in middle of fields.
    }
  }

  /**
   * Adds the log sense pages that follow each other from offset 40, starting with the supported
   * pages page (code 0); each has 4 header bytes and its length at +2.
   */
  void buildSubListFromLogSense(LinkedList blobList, byte[] dump) {
    try {
      // At least the 4 header bytes must be in the dump before a page is read.
      for (int offset = 40; offset + 4 <= dump.length; ) {
        // The low six bits hold the page code; the two high bits are masked off.
        int pageType = dump[offset] & 0x3f;
        int pageSize = DataFormat.getValueAsShortMoto(dump, offset + 2) + 4;
        // A second page code 0 starts another list, so the walk stops there. A page that would run
        // past the end stops it too, without being added.
        if ((pageType == 0 && offset > 40) || offset + pageSize > dump.length) {
          break;
        }
        addBlobEntry(blobList, dump, offset, pageSize, 0xD0040101, pageType);
        // For example, a length field of 0x0C moves the offset on by 16.
        offset += pageSize;
      }
    }
    catch (Exception e) {
      // do nothing.  buffer must have ended in middle of fields.
    }
  }
}
