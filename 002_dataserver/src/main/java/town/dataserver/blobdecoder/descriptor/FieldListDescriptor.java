package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * Contains a Field List subdescriptor.
 * A Field List descriptor is composed of a header and a list of values,
 * read by a {@link DescriptorElementFieldList}.
 */
public class FieldListDescriptor {

	private TypedHeader header;
	private LinkedList values;

	public FieldListDescriptor(byte[] externalFormatterDescriptorRecord)
    {
        this.values = new LinkedList();
        parse(externalFormatterDescriptorRecord);
    }

    /**
     * Returns the header.
     * @return {@link TypedHeader}
     */
    public TypedHeader getHeader()
    {
        return header;
    }

    /**
     * Returns the list of fields.
     * @return LinkedList with the fields read by {@link DescriptorElementFieldList}.
     */
    public LinkedList getValuesList()
    {
        return values;
    }

    /**
     * The header supplies the name and type. The fields themselves come from
     * DescriptorElementFieldList, which is handed the whole record, header bytes included.
     */
    private void parse(byte[] externalParseContent)
    {
        header = new TypedHeader(externalParseContent);

        DescriptorElementFieldList value = new DescriptorElementFieldList();
        value.parseSUBD(externalParseContent);
        // The values keep the order of the list that DescriptorElementFieldList returns.
        this.values.addAll(value.getFieldList());
    }
}
