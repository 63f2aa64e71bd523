package town.dataserver.blobdecoder;

/**
 * Product variant decoder for frequency blobs; the constructor sets the variant code, field 6 and
 * the variant type.
 */
public class FrequencyDecoder extends ProductVariantBlobDecoder
{
    FrequencyDecoder(Blob blob)
    {
        super(blob);
        variantCode ="0359270F" ;
        variantFields.set(6,BlobConstants.frequency );
        setVariantType(89);
    }

}
