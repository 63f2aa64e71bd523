/*
 * Renders one field of a fixed-layout record, with the output chosen by the field's position in
 * its entry. Positions 40 and 108 both yield the same ten characters: two from position 108, then
 * eight from 40. Positions 56 and 110 yield eight characters from 56, then two from 110. Positions
 * 64 and 97 both yield one number whose high byte sits at 97 and low byte at 64.
 */
package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;

public class VpdEngLogCustom 
	implements FieldDataDecoder
{
    // Length of the longer fixed string part
    final static int fixedStringLength = 8; 

    /*
     * Decodes the field by its position within a 132-byte entry
     * that starts 12 bytes into the data.
     */
    @Override
    public String decodeData( EventElement _eventElement, HashMap _eventFields, String _printableValue, byte[] _data, int[] _offset, boolean[] _export, int[] _acl )
    {
        int ds = _offset[0];

        String result = "";

        int line = ds - 12;
         
        // An offset below 12 makes line negative, so Java's remainder is negative as well and the
        // switch falls to the default case.
        switch( line % 132 ) {
           case 40:
              {
                 String tmp = DataFormat.getFixedString( _data, ds, fixedStringLength );
                 tmp = DataFormat.getFixedString( _data, ds + 68, 2 ) + tmp;
                 result = new StringBuilder( 32 ).append( tmp ).toString();
                 break;
              }

           case 56:
              {
                 String tmp = DataFormat.getFixedString( _data, ds, fixedStringLength );
                 tmp += DataFormat.getFixedString( _data, ds + 54, 2 );
                 result = new StringBuilder( 32 ).append( tmp ).toString();
                 break;
              }

           case 108:
              {
                 // Position 108 minus 68 is position 40 of the same entry, so this case reproduces
                 // the output of case 40.
                 String tmp = DataFormat.getFixedString( _data, ds - 68, fixedStringLength );
                 tmp = DataFormat.getFixedString( _data, ds, 2 ) + tmp;
                 result = new StringBuilder( 32 ).append( tmp ).toString();
                 break;
              }

           case 110:
              {
                 String tmp = DataFormat.getFixedString( _data, ds - 54, fixedStringLength );
                 tmp += DataFormat.getFixedString( _data, ds, 2 );
                 result = new StringBuilder( 32 ).append( tmp ).toString();
                 break;
              }

           case 97:
              {
                 // The high byte is not masked and keeps its sign; for example, 0x01 here and 0x2C
                 // at position 64 give 256 + 44 = 300.
                 result = Integer.toString( ( _data[ds] << 8 ) 
                                            +
                                            ( _data[ds - 33] & 0xFF & 0xFF ) );
                 break;
              }

           case 64:
              {
                 result = Integer.toString( ( _data[ds + 33] << 8 ) 
                                            +
                                            ( _data[ds] & 0xFF & 0xFF ) );
                 break;
              }


           default:
              {
                 result = "unknown";
                 break;
              }
           }

        // Trimming drops leading and trailing whitespace, so blank-padded fixed strings come out
        // without their padding.
        return ( result.trim() );
    }
}
