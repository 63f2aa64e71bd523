package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/**
 * Blob header.
 *
 */
public class BlobHeader extends DescriptorElementHeader {
	private static final long serialVersionUID = -2688448257072242529L;

	/** Blob Header contains the following:
	 * bytes 1-4 - Entry Size (includes header and all elements belonging to the header)
	 * bytes 5-8 - Element Type (4 bytes identifying the entry)
	 * bytes 9-12 - Version
	 * bytes 13-16 - Fixed Length
	 * bytes 17-20 - Entry Tag
	 * bytes 21-32 - blob name (from version 5 on: name length followed by the name)
	 */

	short size = 32;
	private String entryName;

	/**
	 * Field initializers run before this body, so the default size of 32 is always replaced by the
	 * length that parseHeader computes.
	 */
	public BlobHeader(byte[] externalBlobDescriptorRecord)
	{
		parseHeader(externalBlobDescriptorRecord);
	}

	/**
	 * Returns the Blob descriptor header size.
	 * @return the Blob header size.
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
	 * Reads five 4 byte fields (20 bytes) and then the name. Before version 5 the name is a fixed
	 * 12 bytes, giving 32. From version 5 on a 4 byte length comes first, so a 7 byte name gives
	 * 20+4+7 = 31.
	 */
	private void parseHeader(byte[] externalBlobDescriptorRecord)
	{
		int subdPos = 0;
		entrySize = DataFormat.getValueAsInt(externalBlobDescriptorRecord,subdPos);
		subdPos += DescriptorConstants.INT_SIZE;
		elementType = new String(externalBlobDescriptorRecord, subdPos, DescriptorConstants.INT_SIZE);
		subdPos += DescriptorConstants.INT_SIZE;
		entryVersion = DataFormat.getValueAsInt(externalBlobDescriptorRecord,subdPos);
		subdPos += DescriptorConstants.INT_SIZE;
		entryFixedLength = DataFormat.getValueAsInt(externalBlobDescriptorRecord,subdPos);
		subdPos += DescriptorConstants.INT_SIZE;
		entryTag = DataFormat.getValueAsInt(externalBlobDescriptorRecord,subdPos);
		subdPos += DescriptorConstants.INT_SIZE;
		int lengthEntryName = DescriptorConstants.FIELD_SIZE_12;
		if (entryVersion >= 5)
		{
			lengthEntryName = DataFormat.getValueAsInt(externalBlobDescriptorRecord,subdPos);
			subdPos += DescriptorConstants.INT_SIZE;
		}
		entryName = new String(externalBlobDescriptorRecord, subdPos, lengthEntryName);
		subdPos+=lengthEntryName;
		// The position after the name becomes the header size, which is where BlobDescriptor
		// starts reading elements. The value is narrowed to a short.
		size = (short)subdPos;
	}

	@Override
	public String[] getFields() {
		return new String[]{
				"entry Size         : " + entrySize,
				"entry Id           : " + elementType,
				"entry Version      : " + entryVersion,
				"entry Fixed Length : " + entryFixedLength,
				"entry Tag          : " + entryTag,
				"entry Name         : " + entryName
		};
	}

}
