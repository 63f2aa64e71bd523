package town.dataserver.blobdecoder;

/**
 * Decoder for LTO-1 dumps and for dumps no other decoder claims.
 */
public class DefaultDecoder extends BlobDecoderBase
{
  /**
   * Adds nothing to BlobDecoderBase; all decoding comes from the base class.
   */
  DefaultDecoder(Blob theBlob) {
    super(theBlob);
  }
}
