package town.dataserver.blobdecoder.descriptor;

import java.io.Serializable;

import town.dataserver.tools.DataFormat;

/**
**
** This class creates the fields to parse the descriptor file.
**
**/
public class DescriptorElementField implements Serializable
{
	/**
	 * The serial id for the class.
	 */
	private static final long serialVersionUID = -550963980777386828L;
	private String fieldName = null;//name of the field.
	private String fieldCategory = null;//field category.
	private byte fieldDataType = 0;//field data type.
	private int fieldLength = 0;//length of the field
	private int fieldACL = 0;//access control list.
	private byte fieldValidCrit = 0;//field valid crit
	private double fieldValidValue = 0;//field valid value
	private int fieldMatchListTag = 0;//used for staticlist
	private int formattingTag = 0; 
	private int breakConditionTag = 0;
	private int calculatorTag = 0;
	private int subDescriptorTag = 0;
	private int formatVersion = 0;
	private boolean partOfVarDataSubDescriptor;

	/**
	 * This class constructs a default DescriptorElementField class.
	 * @param version the version of the data format.
	 */
	public DescriptorElementField(int version)
	{
		formatVersion = version;
		partOfVarDataSubDescriptor = false;

		fieldName = "";//name of the field.
		fieldCategory = "";//field category.
		fieldDataType = 0;//field data type.
		fieldLength = 0;//length of the field
		fieldACL = 0;//access control list.
		fieldValidCrit = 0;//field valid crit
		fieldValidValue = 0.0d;//field valid value
		fieldMatchListTag = 0;//value of match list tag used for static list
		formattingTag = 0;
		breakConditionTag = 0;
		calculatorTag = 0;
		subDescriptorTag = 0;
	}//DescriptorElementField(int version)

	/**
	 * This constructor creates a DescrptorElementField based on the values passed in.
	 * @param version the format version.
	 * @param fieldName the name of the field.
	 * @param dataType the datatype of the field.
	 * @param length the length of the field.
	 */
	public DescriptorElementField(int version, String fieldName, int dataType, int length)
	{ 
		formatVersion = version;
		partOfVarDataSubDescriptor = false;

		this.fieldName = fieldName;//name of the field.
		this.fieldCategory = "DEFAULT_";//field category.
		this.fieldDataType = (byte)dataType;//field data type.
		this.fieldLength = length;//length of the field
		this.fieldACL = 40;//access control list.
		this.fieldValidCrit = 0;//field valid crit
		this.fieldValidValue = 0.0d;//field valid value
		this.fieldMatchListTag = 0;//value of match list tag used for static list
		this.formattingTag = 0;
		this.breakConditionTag = 0;
		this.calculatorTag = 0;
		this.subDescriptorTag = 0;
	}//public DescriptorElementField(int version, String fieldName, int dataType, int length)

	/**
	 * A field-by-field copy. Strings are immutable, so the new field shares nothing mutable with
	 * the source.
	 */
	public DescriptorElementField(DescriptorElementField field)
	{
		formatVersion = field.formatVersion;
		partOfVarDataSubDescriptor = field.partOfVarDataSubDescriptor;
		fieldName = field.fieldName;//name of the field.
		fieldCategory = field.fieldCategory;//field category.
		fieldDataType = field.fieldDataType;//field data type.
		fieldLength = field.fieldLength;//length of the field
		fieldACL = field.fieldACL;//access control list.
		fieldValidCrit = field.fieldValidCrit;//field valid crit
		fieldValidValue = field.fieldValidValue;//field valid value
		fieldMatchListTag = field.fieldMatchListTag;//value of match list tag used for static list
		formattingTag = field.formattingTag;
		breakConditionTag = field.breakConditionTag;
		calculatorTag = field.calculatorTag;
		subDescriptorTag = field.subDescriptorTag;
	}//public DescriptorElementField(DescriptorElementField field)

	/**
	 * Returns the field name.
	 * @return
	 */
	public String getFieldName()
	{
		return fieldName;
	}//getFieldName()

	/**
	 * Sets the field name with the string passed in.
	 */
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}//setFieldName()

	/**
	 * Returns the field category.
	 * @return
	 */
	public String getFieldCategory()
	{
		return fieldCategory;
	}//getFieldCategory()

	/**
	 * Sets the field category with the string passed in.
	 */
	public void setFieldCategory(String category)
	{
		fieldCategory = category;
	}//setFieldCategory()

	/**
	 * Returns the field datatype.
	 * @return
	 */
	public byte getFieldDataType()
	{
		return fieldDataType;
	}//getFieldDataType()

	/**
	 * Sets the field data type.
	 * @param dataType
	 */
	public void setFieldDataType(byte dataType)
	{
		fieldDataType = dataType;
	}//setFieldDataType()

	public int getFieldLength()
	{
		return fieldLength;
	}

	public void setFieldLength(int len)
	{
		fieldLength = len;
	}

	public boolean isPartOfVarDataSubDescriptor()
	{
		return partOfVarDataSubDescriptor;
	}//isPartOfVarDataSubDescriptor()

	public void setPartOfVarDataSubDescriptor(boolean set)
	{
		partOfVarDataSubDescriptor = set;
	}//setPartOfVarDataSubDescriptor()

	public int getFieldACL()
	{
		return fieldACL;
	}

	public void setFieldACL(int acl)
	{
		fieldACL = acl;
	}

	public byte getFieldValidCrit()
	{
		return fieldValidCrit;
	}

	public double getFieldValidValue()
	{
		return fieldValidValue;
	}

	public int getFieldMatchListTag()
	{
		return fieldMatchListTag;
	}

	public int getFormattingTag()
	{
		return formattingTag;
	}

	public int getBreakConditionTag()
	{
		return breakConditionTag;
	}

	public void setBreakConditionTag(int val)
	{
		breakConditionTag = val;
	}

	public int getCalculatorTag()
	{
		return calculatorTag;
	}

	public int getSubDescriptorTag()
	{
		return subDescriptorTag;
	}

	/**
	 * Reads one field starting at offset and returns the offset just after it, so callers can
	 * chain fields. Layout: name (24 bytes, or length-prefixed from version 5), an 8-byte
	 * category, 1-byte type, 4-byte length, 1-byte ACL, 1-byte criterion, 4-byte valid value and
	 * 4-byte match-list tag. Version 4 adds three 4-byte tags and version 5 adds a sub-descriptor
	 * tag. For example, a version 3 field takes 24+8+1+4+1+1+4+4 = 47 bytes.
	 */
	public int parse(byte[] buffer, int offset)
	{
		int fieldNameLength = 24;
		int index = offset;
		int fieldCategoryLength = 8;

		// from version 5 on, the field name length is stored in the blob
		if(formatVersion >= 5)
		{
			fieldNameLength = DataFormat.getValueAsInt(buffer, index);
			index = index + 4;
		}
		fieldName = new String(buffer, index, fieldNameLength);
		index = index + fieldNameLength;	
		fieldCategory = new String(buffer, index, fieldCategoryLength);
		index = index + fieldCategoryLength;
		// Kept as a signed byte, so type codes above 127 read as negative values.
		fieldDataType = buffer[index];
		index = index + 1;
		fieldLength = DataFormat.getValueAsInt(buffer, index);
		index = index + 4;

		fieldACL = DataFormat.getByteValueAsInt(buffer[index]);
		index = index + 1;

		fieldValidCrit = buffer[index];
		index = index + 1;
		// The valid value occupies only 4 bytes in the blob even though it is stored as a double.
		fieldValidValue = DataFormat.getValueAsDouble(buffer, index);
		index = index + 4;
		fieldMatchListTag = DataFormat.getValueAsInt(buffer, index);
		index += 4;
		if(formatVersion >= 4)
		{
			formattingTag = DataFormat.getValueAsInt(buffer, index);
			index += 4;

			breakConditionTag = DataFormat.getValueAsInt(buffer, index);
			index += 4;	

			calculatorTag = DataFormat.getValueAsInt(buffer, index);
			index += 4;		
		}
		if(formatVersion >= 5)
		{
			subDescriptorTag = DataFormat.getValueAsInt(buffer, index);
			index += 4;
		}

		return index;
	}//parse()

	public String[] getFields_v3()
	{
		String[] s = new String[8];

		s[0] = "field name          : " + fieldName;
		s[1] = "field category      : " + fieldCategory;
		s[2] = "field data type     : " + fieldDataType;
		s[3] = "field length        : " + fieldLength;
		s[4] = "field ACL           : " + fieldACL;
		s[5] = "field valid crit    : " + fieldValidCrit;
		s[6] = "field valid value   : " + fieldValidValue;
		s[7] = "field matchlist tag : " + fieldMatchListTag;
		return s;
	}//getFields_v3()

	/**
	 * Array sizes follow the version: 8 entries below 4, 11 at 4 and 12 at 5. Versions above 5
	 * fall to the default size of 8 and then fail when writing index 8.
	 */
	public String[] getFields()
	{
		String[] s = null;
		switch (formatVersion)
		{
		case 5:
			s = new String[12];
			break;
		case 4:
			s = new String[11];
			break;
		default:
			s = new String[8];
		}//switch (formatVersion)

		s[0] = "field name           : " + fieldName;
		s[1] = "field category       : " + fieldCategory;
		s[2] = "field data type      : " + fieldDataType;
		s[3] = "field length         : " + fieldLength;
		s[4] = "field ACL            : " + fieldACL;
		s[5] = "field valid crit     : " + fieldValidCrit;
		s[6] = "field valid value    : " + fieldValidValue;
		s[7] = "field matchlist tag  : " + fieldMatchListTag;
		if(formatVersion >= 4)
		{
			s[8] = "field formatting tag : " + formattingTag;
			s[9] = "break condition tag  : " + breakConditionTag;
			s[10] = "calculator tag       : " + calculatorTag;
		}
		if(formatVersion >= 5)
		{
			s[11] = "subdescriptor tag : " + subDescriptorTag;
		}

		return s;
	}//getFields()
}//public class DescriptorElementField
