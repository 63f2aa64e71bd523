/*
 * Reuses the MotoBlobDecoder layout, overriding only the default product id, frequency model
 * setting and density code.
 */
package town.dataserver.blobdecoder;

public class ProductVariantBlobDecoder extends MotoBlobDecoder
{
  ProductVariantBlobDecoder(Blob theBlob)
	{
	  super(theBlob);
	  defaultProductId = "0359260F";   
	  
	  frequencyModel.configure(6,blob.frequency);
	  byte densityCode        = (byte) 'W' ;   
	  applyDensityCode(densityCode);
	}
  
  
}
