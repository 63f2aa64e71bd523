/*
 * Variant decoder that presets the default product ID, frequency model and density code.
 */
package town.dataserver.blobdecoder;

public class FrequencyDecoder extends ProductVariantBlobDecoder
{
    FrequencyDecoder(Blob blob)
    {
        super(blob);
        defaultProductId ="0359270F" ;
        frequencyModel.configure(6,blob.frequency );
        applyDensityCode(89);
    }

}
