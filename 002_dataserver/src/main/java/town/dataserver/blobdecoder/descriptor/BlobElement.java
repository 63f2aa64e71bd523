package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/**
 * Each Blob element has the following (from version 5 on, each name is
 * preceded by its 4 byte length instead of having a fixed 24 byte width):
 * BLOB Element Name (24 bytes)
 * BLOB element ID identification number (4 bytes)
 * BLOB element version number (4 bytes)
 * Element # (signed short)
 * Field name (24 bytes)
 * Field number (signed short)
 * Compare pattern (24 bytes)
 * link (one byte)
 * extra link (one byte, from version 6 on)
 */
public class BlobElement
{
    /**
     * Parses a blob element.
     * @param blobElement byte array that holds the record content
     * @param blobElementPointer current position pointer
     * @param entryVersion version
     * @return  updated pointer position
     */
    public int parse(byte[] blobElement, int blobElementPointer, int entryVersion)
    {
        // Reset on every parse because versions below 6 never read the extra link, so a reused
        // element would otherwise keep an old value.
        extraLink = 0;
        // Before version 5 each name is a fixed 24 bytes; from version 5 on a 4 byte length comes
        // first. A version 4 element is always 24+4+4+2+24+2+24+1 = 85 bytes. A version 6 element
        // with names of 8, 5 and 3 bytes is (4+8)+4+4+2+(4+5)+2+(4+3)+1+1 = 42 bytes.
        int eleNameLength = DescriptorConstants.RECORD_SIZE_24;
        if (entryVersion >= 5)
        {
            eleNameLength = DataFormat.getValueAsInt(blobElement, blobElementPointer);
            blobElementPointer += DescriptorConstants.INT_SIZE;
        }
        // The bytes are decoded with the platform default charset, so non-ASCII names depend on
        // the running JVM.
        elementName = StringTrimmer.trim(new String(blobElement, blobElementPointer, eleNameLength));
        blobElementPointer += eleNameLength;

        elementId = DataFormat.getValueAsInt(blobElement, blobElementPointer);
        blobElementPointer += DescriptorConstants.INT_SIZE;
        elementVersion = DataFormat.getValueAsInt(blobElement, blobElementPointer);
        blobElementPointer += DescriptorConstants.INT_SIZE;
        // BLOB Element #: signed
        elementNumber = DataFormat.getShortValueAsInt(blobElement, blobElementPointer);
        blobElementPointer += DescriptorConstants.FLAG_2;
        int lengthFieldId = DescriptorConstants.RECORD_SIZE_24;
        if (entryVersion >= 5)
        {
            lengthFieldId = DataFormat.getValueAsInt(blobElement, blobElementPointer);
            blobElementPointer += DescriptorConstants.INT_SIZE;
        }
        fieldName = StringTrimmer.trim(new String(blobElement, blobElementPointer, lengthFieldId));
        blobElementPointer += lengthFieldId;

        fieldNumber = DataFormat.getShortValueAsInt(blobElement, blobElementPointer);
        blobElementPointer += DescriptorConstants.FLAG_2;
        int lengthCompare = DescriptorConstants.RECORD_SIZE_24;
        if (entryVersion >= 5)
        {
            lengthCompare = DataFormat.getValueAsInt(blobElement, blobElementPointer);
            blobElementPointer += DescriptorConstants.INT_SIZE;
        }
        comparePattern = StringTrimmer.trim(new String(blobElement, blobElementPointer, lengthCompare));
        blobElementPointer += lengthCompare;
        // The link is kept as a raw signed byte; values above 127 read as negative.
        link = blobElement[blobElementPointer];
        blobElementPointer += DescriptorConstants.FLAG_1;

        // From version 6 on, a second link byte follows. For older versions it stays 0 from the
        // reset above.
        if (entryVersion >= 6)
        {
            extraLink = blobElement[blobElementPointer];
            blobElementPointer += DescriptorConstants.FLAG_1;
        }
        // Points to the first byte after this element, which is where the caller parses the next
        // one.
        return blobElementPointer;
    }

    private String elementName;
    private int elementId;
    private int elementVersion;
    private int elementNumber;
    private String fieldName;
    private int fieldNumber;
    private String comparePattern;
	private byte link;
	private byte extraLink;


	public static final char CHAR_NUL = 0x00;
	public static final char CHAR_SOH = 0x01;
	public static final char CHAR_STX = 0x02;
	public static final char CHAR_ETX = 0x03;
	public static final char CHAR_EOT = 0x04;
	public static final char CHAR_ENQ = 0x05;
	public static final char CHAR_ACK = 0x06;


	/**
     * Returns the blob name.
     * @return the blob name.
     */
    public String getBlobElementName() {
        return elementName;
    }

    /**
     * Returns the blob Id.
     * @return the blob Id.
     */
    public int getElementId() {
        return elementId;
    }

    /**
     * Returns the blob element version.
     * @return the blob element version.
     */
    public int getElementVersion() {
        return elementVersion;
    }

    /**
     * Returns the blob element number.
     * @return the blob element number.
     */
    public int getElementNumber() {
        return elementNumber;
    }

    /**
     * Returns the field name.
     * @return the field name.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Returns the field number.
     * @return the field number.
     */
    public int getFieldNumber() {
        return fieldNumber;
    }

    /**
     * Returns the compare pattern.
     * @return the compare pattern.
     */
    public String getComparePattern() {
        return comparePattern;
    }

	public byte getLink() {
		return link;
	}

	public byte getExtraLink() {
		return extraLink;
	}

	/**
	 * Labels are padded to the same width so the values line up in one column.
	 */
	public String[] getFields() {
        return new String[]{
                "blob element name    : " + elementName,
                "blob element ID      : " + elementId,
                "blob element version : " + elementVersion,
                "blob element number  : " + elementNumber,
                "field name           : " + fieldName,
                "field number         : " + fieldNumber,
                "compare pattern      : " + comparePattern,
                "link                 : " + link
        };
    }
}
