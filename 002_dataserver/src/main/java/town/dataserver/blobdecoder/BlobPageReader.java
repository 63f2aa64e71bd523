package town.dataserver.blobdecoder;

import java.util.Vector;

/**
 * Page decoder for LTO-2 and Gen 3 dumps, also used by the 3592 decoders for their page and log
 * sense entries.
 */
public class BlobPageReader extends BlobDecoderBase
{
  /**
   * Both constructors only hand their arguments to BlobDecoderBase; this class adds no decoding of
   * its own.
   */
  BlobPageReader(Blob theBlob) {
    super(theBlob);
  }

  BlobPageReader(Blob theBlob, Vector theSummary) {
    super(theBlob, theSummary);
  }
}
