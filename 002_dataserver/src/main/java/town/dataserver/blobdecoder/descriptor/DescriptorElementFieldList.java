package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;
import java.util.LinkedList;

/**
**
** This class creates the fields to parse the descriptor files.
**
**/
public class DescriptorElementFieldList implements Serializable
{
	private static final long serialVersionUID = 7706796874675522497L;
	private DescriptorElementHeader header;
	private LinkedList fieldList; // to contain DescriptorElementField objects 

	public DescriptorElementFieldList()
	{
	}

	/**
	 * Deep copy; each field is copied, so edits to the copy do not reach the source fields.
	 */
	public DescriptorElementFieldList(DescriptorElementFieldList fieldList)
	{
		header = new DescriptorElementHeader(fieldList.header);
		this.fieldList = new LinkedList(); 
		int index = 0;
		for(int i = 0; i < fieldList.getFieldList().size(); i++)
		{
			DescriptorElementField field = new DescriptorElementField((DescriptorElementField) fieldList.getFieldList().get(i));
			this.fieldList.add(index, field);
			index++;
		}
	}

	public DescriptorElementFieldList(byte[] binaryData)
	{
		parseBDFL(binaryData);
	}

	public void parseBDFL(byte[] binaryData)
	{
		DescriptorElementField des = null; // to instantiate the individual descriptor elements in the blob
		int fieldListMemberCount = 0;   // tracking value for DescriptorElement listing
		int index = 0;

		header = new DescriptorElementHeader(binaryData);
		index = index + header.getSize();

		// The entry size from the header marks where field parsing stops, so a size that does not
		// fall on a field boundary overreads the last field.
		int stopIndex = header.getEntrySize();

		// Parses only once; a second call on a list that is already filled does nothing.
		if (fieldList == null)
		{
			fieldList = new LinkedList();
			while (index < stopIndex)
			{
				des = new DescriptorElementField(header.entryVersion);

				index = des.parse(binaryData, index);

				fieldList.add(fieldListMemberCount++, des);
			}//while (index < stopIndex)
		}//if (fieldList == null)
	}//parseBDFL()

	public void parseSUBD(byte[] binaryData)
	{
		DescriptorElementField des = null; // to instantiate the individual descriptor elements in the blob
		int fieldListMemberCount = 0;   // tracking value for DescriptorElement listing
		int index = 0;

		TypedHeader typeHead = new TypedHeader(binaryData);
		index = index + typeHead.getSize();

		int stopIndex = typeHead.getEntrySize();

		if (fieldList == null)
		{
			fieldList = new LinkedList();
			while (index < stopIndex)
			{
				des = new DescriptorElementField(typeHead.entryVersion);
				// Fields of a secondary sub-descriptor are flagged so the decoder can tell spliced
				// variable-data fields from native ones.
				if(typeHead.getType() == TypedHeader.TYPE_SECONDARY)
				{
					des.setPartOfVarDataSubDescriptor(true);
				}
				index = des.parse(binaryData, index);
				fieldList.add(fieldListMemberCount++, des);
			}//while (index < stopIndex)
		}//if (fieldList == null)
	}//parseSUBD()

	/**
	 * Returns the fieldList. 
	 * 
	 * @return
	 */
	public LinkedList getFieldList()
	{
		return fieldList;
	}//getFieldList()

	public DescriptorElementHeader getHeader()
	{
		return header;
	}
}//public class DescriptorElementFieldList
