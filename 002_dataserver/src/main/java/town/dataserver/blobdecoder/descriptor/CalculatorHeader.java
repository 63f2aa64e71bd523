/*
 * Decodes the fixed-layout header of a calculator descriptor record from a byte array. The
 * constructor runs parseHeader once, which reads five 4-byte values from offset 0 and then a
 * 12-byte name into the inherited header fields and dataName. getSize reports the header length as
 * a constant, and getFields renders the decoded values as labelled text lines.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

public class CalculatorHeader extends DescriptorElementHeader {
    private static final long serialVersionUID = 7780565278495760391L;

    /** Calculator Header contains the following:
     * bytes 1-4 - Entry Size (includes header and all elements belonging to the header)
     * bytes 5-8  - Element Type (4 bytes identifying the entry)
     * bytes 9-12 - Version,
     * bytes 13-16 - Fixed Length,
     * bytes 17-20 - Entry Tag,
     * bytes 21-32 - Calculator data name
     */

    public CalculatorHeader(byte[] externalCalculatorHeader) {
        parseHeader(externalCalculatorHeader);
    }


    @Override
    public short getSize() {
        // The length is fixed at 32 bytes: five 4-byte values (20 bytes) plus the 12-byte name; no
        // value read from the record, including the version, changes it.
        return 32;
    }
    private String dataName;
    public String getDataName() {
        return dataName;
    }
    private void parseHeader(byte[] externalCalculatorHeader) {
        // The pointer advances by INT_SIZE after each value, so the reads land at offsets 0, 4, 8,
        // 12 and 16, and the name starts at 20.
        int wDataPointer = 0;
        entrySize = DataFormat.getValueAsInt(externalCalculatorHeader, wDataPointer);
        wDataPointer+=DescriptorConstants.INT_SIZE;
        // The element type is kept as its 4 raw bytes decoded to text with the platform default
        // charset, not as a number.
        elementType = new String(externalCalculatorHeader, wDataPointer, DescriptorConstants.INT_SIZE);
        wDataPointer+=DescriptorConstants.INT_SIZE;
        entryVersion = DataFormat.getValueAsInt(externalCalculatorHeader, wDataPointer);
        wDataPointer+=DescriptorConstants.INT_SIZE;
        entryFixedLength = DataFormat.getValueAsInt(externalCalculatorHeader, wDataPointer);
        wDataPointer+=DescriptorConstants.INT_SIZE;
        entryTag = DataFormat.getValueAsInt(externalCalculatorHeader, wDataPointer);
        wDataPointer+=DescriptorConstants.INT_SIZE;
        // The name always spans 12 bytes whatever the version, so the array must hold at least 32
        // bytes or the String constructor throws IndexOutOfBoundsException.
        dataName = StringTrimmer.trim(new String(externalCalculatorHeader, wDataPointer, DescriptorConstants.FIELD_SIZE_12));
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "entry Size           : " + entrySize,
                "entry Id             : " + elementType,
                "entry Version        : " + entryVersion,
                "entry Fixed Length   : " + entryFixedLength,
                "entry Tag            : " + entryTag,
                "calculator Data Name : " + dataName
        };
    }
}
