/*
 * Holds the decoding descriptor for one blob type, read from an element blob whose layout depends
 * on the header's entry version. After the DescriptorElementHeader come blob id and version, name,
 * repeat offset, ACL key and control field name. Version 4 adds the compare string, active flag,
 * model tag and formatting tag, version 5 puts a 4-byte length before each string, and version 6
 * adds the hide flag. The field list is not parsed here but attached through
 * storeInElementFieldList. getFields renders the stored values as labelled text lines.
 */
package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;

import town.dataserver.tools.DataFormat;

/**
**
** Stores Descriptor for individual Blob type.
**
**/
public class DescriptorElement implements Serializable
{
	private static final long serialVersionUID = -70391171134226145L;
	private DescriptorElementHeader elementHeader;
	private int blobId;
	private int blobVersion;
	private String blobElementName;
	private int repeatOffset;
	private int aclKey;
	private String controlFieldName;
	private String controlFieldCompare;
	private int controlFieldActive;
	/**
	 * Values for controlFieldActive; parse stores the raw byte without checking it against these.
	 */
	public static final int  CONTROLFIELD_INACTIVE = 0;
	public static final int  CONTROLFIELD_ACTIVE = 1;
	public static final int  CONTROLFIELD_ACTIVE_AND_HIDE = 2;
	private int modelTag;
	private int formattingTag;
	private boolean decodeAndHide;
	private DescriptorElementFieldList elementFieldList;

	/**
	 * Copies the header and field list into new objects while sharing the strings; decodeAndHide
	 * is not copied and always starts false.
	 */
	public DescriptorElement(DescriptorElement element)
	{
		elementHeader = new DescriptorElementHeader(element.getElementHeader());
		blobId = element.blobId;
		blobVersion = element.blobVersion;
		blobElementName = element.blobElementName;
		repeatOffset = element.repeatOffset;
		aclKey = element.aclKey;
		controlFieldName = element.controlFieldName;
		controlFieldCompare = element.controlFieldCompare;
		controlFieldActive = element.controlFieldActive;
		modelTag = element.modelTag;
		formattingTag = element.formattingTag;
		decodeAndHide = false;
		elementFieldList = new DescriptorElementFieldList(element.getElementFieldList());
	}

	/**
	 * The end offset returned by parse is not kept, so a longer buffer is accepted and its extra
	 * bytes are ignored.
	 */
	public DescriptorElement(byte[] buffer)
	{
		parse(buffer);
	}

	/**
	 * <DL>
	 * Returns the blobId associated with this element that the element is
	 * assigned equal to.
	 * </DL>
	 * @return
	 */
	public int getBlobId()
	{
		return blobId;
	}

	/**
	 * <DL>
	 * Returns the blobVersion associated with the element..
	 * </DL>
	 * @return
	 */
	public int getBlobVersion()
	{
		return blobVersion;
	}

	/**
	 * <DL>
	 * Returns the blobElementName associated with this element.
	 * </DL>
	 * @return
	 */
	public String getBlobElementName()
	{
		return blobElementName;
	}

	/**
	 * <DL>
	 * Returns the repeatOffset associated with this element.
	 * </DL>
	 * @return
	 */
	public int getRepeatOffset()
	{
		return repeatOffset;
	}

	/**
	 * Returns the value just stored; Descriptor.includeSubDescriptors uses this to shift the
	 * offset after splicing sub-descriptor fields.
	 */
	public int setRepeatOffset(int val)
	{
		repeatOffset = val;
		return repeatOffset;
	}

	/**
	 * <DL>
	 * Returns the aclKey associated with this element.
	 * </DL>
	 * @return
	 */
	public int getACLKey()
	{
		return aclKey;
	}

	/**
	 * Same value as getControlFieldName.
	 */
	public String getPrimaryBEField()
	{
		return controlFieldName;
	}

	public String getControlFieldName()
	{
		return controlFieldName;
	}
	
	public String getControlFieldCompare()
	{
		return controlFieldCompare;
	}

	public int getControlFieldActive()
	{
		return controlFieldActive;
	}

	public int getModelTag()
	{
		return modelTag;
	}

	public int getFormattingTag()
	{
		return formattingTag;
	}	


	public DescriptorElementHeader getElementHeader()
	{
		return elementHeader;
	}	


	public boolean getDecodeAndHide()
	{
		return decodeAndHide;
	}

	/**
	 * <DL>
	 * Returns the fieldList.
	 * </DL>
	 * @return
	 */
	public DescriptorElementFieldList getElementFieldList()
	{
		return elementFieldList;
	}

	/**
	 * <DL>
	 * Sets the value of the fieldList and stores the field received in to the field list.
	 * </DL>
	 * @param field
	 */
	public void storeInElementFieldList(DescriptorElementFieldList field)
	{
		// The method ends with elementFieldList set to the argument, replacing any earlier list,
		// including with null.
		if (elementFieldList == null)
		{
			elementFieldList = new DescriptorElementFieldList();
		}
		elementFieldList = field;
	}

	private int parse(byte[] buffer)
	{
		// Fixed widths that apply below version 5, where no length prefix precedes the strings.
		int index = 0;
		int blobElementNameLength = 24;
		int primaryBETagIDLength = 24;

		elementHeader = new DescriptorElementHeader(buffer);
		// The payload starts right after the header, so every later offset depends on getSize.
		index = index + elementHeader.getSize();	

		blobId = DataFormat.getValueAsInt(buffer, index);
		index = index + 4;

		blobVersion = DataFormat.getValueAsInt(buffer, index);
		index = index + 4;

		// from version 5 on, string lengths are stored in the blob
		if(elementHeader.entryVersion >= 5)
		{
			blobElementNameLength = (DataFormat.getValueAsInt(buffer, index));
			index = index + 4;
		}
		// Below version 5 the name always takes 24 bytes, any padding included, so callers trim it
		// before comparing.
		blobElementName = new String(buffer, index, blobElementNameLength);
		index = index + blobElementNameLength;

		// Read from a single byte; Descriptor skips adjusting an offset of 255 when splicing
		// fields in.
		repeatOffset = DataFormat.getByteValueAsInt(buffer[index]);
		index = index + 1;

		aclKey = DataFormat.getByteValueAsInt(buffer[index]);
		index = index + 1;

		if(elementHeader.entryVersion >= 5)
		{
			primaryBETagIDLength = DataFormat.getValueAsInt(buffer, index);
			index = index + 4;
		}
		controlFieldName = new String(buffer, index, primaryBETagIDLength);
		index = index + primaryBETagIDLength;

		// Elements below version 4 keep null compare text and zero for the active flag and both
		// tags.
		if(elementHeader.entryVersion >= 4)
		{
			// For version 4 the fixed fields total header size plus 79 bytes:
			// 4+4+24+1+1+24+12+1+4+4.
			int controlFieldCompareLength = 12;
			if(elementHeader.entryVersion >= 5)
			{
				controlFieldCompareLength = DataFormat.getValueAsInt(buffer, index);
				index = index + 4;
			}
			controlFieldCompare = new String(buffer, index, controlFieldCompareLength);
			index = index + controlFieldCompareLength;

			controlFieldActive = DataFormat.getByteValueAsInt(buffer[index]);
			index = index + 1;

			modelTag = DataFormat.getValueAsInt(buffer, index);
			index = index + 4;		

			formattingTag = DataFormat.getValueAsInt(buffer, index);
			index = index + 4;	
		}

		// Any nonzero byte sets decodeAndHide; below version 6 it keeps its default false.
		if(elementHeader.entryVersion >= 6)
		{
			byte tmp = buffer[index];
			if(DataFormat.getByteValueAsInt(tmp) != 0)
				decodeAndHide = true;
			else
				decodeAndHide = false;
			index = index + 1;
		}

		// Offset just past the last byte consumed, for example header size plus 79 for a version-4
		// element.
		return index;
	}//private int parse(byte[] buffer)

	public String[] getFields()
	{
		int i = 0;
		String[] s;
		// Sizes 10 and 6 match the number of lines written below; decodeAndHide is never listed.
		if(elementHeader.entryVersion >= 4)
			s = new String[10];
		else
			s = new String[6];

		s[i++] = "Blob Id               : " + blobId;
		s[i++] = "Blob Version          : " + blobVersion;
		s[i++] = "Blob Element Name     : " + blobElementName ;
		s[i++] = "RepeatOffset          : " + repeatOffset;
		s[i++] = "ACL Key               : " + aclKey;
		s[i++] = "Control Field Name    : " + controlFieldName;
		if(elementHeader.entryVersion >= 4)
		{
			s[i++] = "Control Field Compare : " + controlFieldCompare;
			s[i++] = "Control Field Active  : " + controlFieldActive;
			s[i++] = "Model Tag             : " + modelTag;
			s[i++] = "Formatting Tag        : " + formattingTag;
		}


		return s;
	}//getFields()
}//public class DescriptorElement
