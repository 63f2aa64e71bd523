package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/**
 * Header with an entry type.
 *
 */
public class TypedHeader extends DescriptorElementHeader {

    private static final long serialVersionUID = -1173275939238498134L;

    /** Typed Header contains the following:
     * bytes 1-4 - Entry Size (includes header and all elements belonging to the header)
     * bytes 5-8 - Element Type (4 bytes identifying the entry)
     * bytes 9-12 - Version
     * bytes 13-16 - Entry Tag
     * bytes 17-20 - Length of the entry name
     * followed by the entry name and the 4 byte entry type
     */

    private short size = 0;
    /**
     * The initializer runs before the constructor body, so the empty name survives when decoding
     * below throws.
     */
    private String entryName = "";

    public TypedHeader(byte[] externalFormatterHeader)
    {
        parseHeader(externalFormatterHeader);
    }

    /**
     * Returns the header size.
     * @return - the header size.
     */
    @Override
    public short getSize() {
        return size;
    }

    /**
     * Returns the entry name.
     * @return the entry name.
     */
    public String getEntryName()
    {
        return entryName;
    }

    /**
     * Same layout as the formatter header, plus a 4 byte type after the name, so the size is 24
     * plus the name length. A 6 byte name gives 20+6+4 = 30.
     */
    private void parseHeader(byte[] externalFormatterHeader)
    {
        size = 0;
        entrySize = DataFormat.getValueAsInt(externalFormatterHeader, size);
        size += DescriptorConstants.INT_SIZE;
        elementType = new String(externalFormatterHeader, size, 4);
        size += DescriptorConstants.INT_SIZE;
        entryVersion = DataFormat.getValueAsInt(externalFormatterHeader, size);
        size += DescriptorConstants.INT_SIZE;
        entryTag = DataFormat.getValueAsInt(externalFormatterHeader, size);
        size += DescriptorConstants.INT_SIZE;
        int lenName = DataFormat.getValueAsInt(externalFormatterHeader, size);
        size += DescriptorConstants.INT_SIZE;
        // A negative length, a length past the end of the buffer, or one that would overflow the
        // short size is treated as 0, leaving the name empty.
        if (lenName < 0 || lenName > externalFormatterHeader.length - size
                || lenName > Short.MAX_VALUE - size) {
            // an invalid name length leaves the name empty
            lenName = 0;
        }
        try {
            entryName = StringTrimmer.trim(new String(externalFormatterHeader, size, lenName));
        } catch(Exception ex) {
            // an invalid name length leaves the name empty
        }
        size += lenName;
        // The type directly follows the name. When the length was treated as 0, the type is read
        // right after the length field.
        type = DataFormat.getValueAsInt(externalFormatterHeader, size);
        size += DescriptorConstants.INT_SIZE;
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "entry Size           : " + entrySize,
                "entry Id             : " + elementType,
                "entry Version        : " + entryVersion,
                "entry Fixed Length   : " + entryFixedLength,
                "entry Tag            : " + entryTag,
                "entry Name           : " + entryName,
                "entry type           : " + type
        };
    }
    /**
     * Type codes compared against getType.
     */
    public static int TYPE_PRIMARY = 1;
    public static int TYPE_SECONDARY = 2;
    /**
     * Field initializers run before the constructor body, so parseHeader replaces this default
     * with the value read from the record.
     */
    private int type = TypedHeader.TYPE_PRIMARY;

    public int getType() {
        return type;
    }
}
