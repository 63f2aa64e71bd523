package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/**
 * Formatter header.
 *
 */
public class FormatterHeader extends DescriptorElementHeader {

	private static final long serialVersionUID = -1173275939238498134L;

	/** Formatter Descriptor Record Header contains the following:
	 * bytes 1-4 - Entry Size (includes header and all elements belonging to the header)
	 * bytes 5-8 - Entry type (4 bytes identifying the entry)
	 * bytes 9-12 - Version
	 * bytes 13-16 - Entry Tag
	 * bytes 17-20 - Length of the formatting data name
	 * bytes 21 for Length - Formatting Data Name identifying the formatting used.
	 */

	private short size = 0;
	/**
	 * The initializer runs before the constructor body, so the empty name survives when decoding
	 * below throws.
	 */
	private String formattingDataName = "";

	public FormatterHeader(byte[] externalFormatterHeader)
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
	 * Returns the formatting data name used to identify the formatting descriptor.
	 * @return the formatting data name.
	 */
	public String getFormattingDataName() {
		return formattingDataName;
	}

	/**
	 * The size field serves both as read position and as final header length. This layout has no
	 * fixed length field, so entryFixedLength is not read here. A 10 byte name gives a size of
	 * 20+10 = 30.
	 */
	private void parseHeader(byte[] externalFormatterHeader)
	{
		size = 0;
		entrySize = DataFormat.getValueAsInt(externalFormatterHeader,size);
		size += DescriptorConstants.INT_SIZE;
		elementType = new String(externalFormatterHeader, size, 4);
		size += DescriptorConstants.INT_SIZE;
		entryVersion = DataFormat.getValueAsInt(externalFormatterHeader,size);
		size += DescriptorConstants.INT_SIZE;
		entryTag = DataFormat.getValueAsInt(externalFormatterHeader,size);
		size += DescriptorConstants.INT_SIZE;
		int lenName = DataFormat.getValueAsInt(externalFormatterHeader,size);
		size += DescriptorConstants.INT_SIZE;
		// A negative length, a length past the end of the buffer, or one that would overflow the
		// short size is treated as 0. The name then stays empty and the size covers only the 20
		// fixed bytes.
		if (lenName < 0 || lenName > externalFormatterHeader.length - size
				|| lenName > Short.MAX_VALUE - size) {
			// an invalid name length leaves the name empty
			lenName = 0;
		}
		try{
			formattingDataName = StringTrimmer.trim(new String(externalFormatterHeader, size, lenName));
		} catch(Exception ex){
			// an invalid name length leaves the name empty
		}
		size += lenName;
	}

	@Override
	public String[] getFields() {
		return new String[]{
				"entry Size           : " + entrySize,
				"entry Id             : " + elementType,
				"entry Version        : " + entryVersion,
				"entry Fixed Length   : " + entryFixedLength,
				"entry Tag            : " + entryTag,
				"formatting Data Name : " + formattingDataName
		};
	}
}
