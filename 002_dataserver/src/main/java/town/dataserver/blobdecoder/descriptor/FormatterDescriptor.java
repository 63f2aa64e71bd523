/*
 * Decodes a formatter descriptor record: a FormatterHeader is read first, then version-dependent
 * settings, then a run of FormatterValues entries until the header's entry size is reached. The
 * constructor sets defaults before calling parse once, so the getters return those defaults for
 * settings an older version does not carry. The values list is filled in record order and handed
 * out directly by getValuesList.
 */
package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

/**
 * Contains a Formatter descriptor.
 * A Formatter descriptor is composed of a header and a list of values,
 * using a list of {@link FormatterValues}.
 * The list is dynamic, the length is defined by the header attribute.
 */
public class FormatterDescriptor {

    private FormatterHeader header;
    private String name;
    private String pattern;
    private String extra;
    private int width;
    private boolean flagSet;
    private int count;
    private LinkedList values;

    public FormatterDescriptor(byte[] externalFormatterDescriptorRecord) {
	    this.values = new LinkedList();
        this.name = "";
        this.pattern = "";
	    this.extra = "";
        // These defaults remain when entryVersion is below 5: width 5, empty strings, flag off and
        // count 0.
        this.width = 5;
        this.flagSet = false;
        this.count = 0;
        parse(externalFormatterDescriptorRecord);
    }

    public String getName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }

	public String getExtra() { return extra;}


	public int getWidth() {
        return width;
    }

    public boolean isFlagSet() {
        return flagSet;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns a Formatter Header.
     * @return {@link FormatterHeader}
     */
    public FormatterHeader getHeader() {
        return header;
    }

    /**
     * Returns the list of Formatter values.
     * @return LinkedList with {@link FormatterValues}.
     */
    public LinkedList getValuesList() {
        return values;
    }

    private void parse(byte[] externalParseContent) {
        int fSubdPos = 0;
        header = new FormatterHeader(externalParseContent);
        // The settings start right after the header, whose size depends on the length of its name.
        fSubdPos = header.getSize();
        // Version 5 adds the width, two length-prefixed strings (name, then pattern), a 4-byte
        // flag and a count, in that order.
        if (header.entryVersion >= 5) {
            width = DataFormat.getValueAsInt(externalParseContent, fSubdPos);
            fSubdPos += DescriptorConstants.INT_SIZE;

            int nameLength = DataFormat.getValueAsInt(externalParseContent, fSubdPos);
            fSubdPos += DescriptorConstants.INT_SIZE;
            name = new String(externalParseContent, fSubdPos, nameLength );
            fSubdPos += nameLength;


            int patternLength = DataFormat.getValueAsInt(externalParseContent, fSubdPos);
            fSubdPos += DescriptorConstants.INT_SIZE;
            pattern = new String(externalParseContent, fSubdPos, patternLength );
            fSubdPos += patternLength ;

            // Any positive value sets the flag; zero or a negative value leaves it false.
            if (DataFormat.getValueAsInt(externalParseContent, fSubdPos) > 0) {
                flagSet = true;
            }
            fSubdPos += DescriptorConstants.INT_SIZE;
            count = DataFormat.getValueAsInt(externalParseContent, fSubdPos);
            fSubdPos += DescriptorConstants.INT_SIZE;
        }

	    // This check is separate from the version 5 block, so a version 6 record is read through
	    // both, and the extra string follows the count.
	    if (header.entryVersion >= 6) {
		    int extraLength = DataFormat.getValueAsInt(externalParseContent, fSubdPos);
		    fSubdPos += DescriptorConstants.INT_SIZE;
		    extra = new String(externalParseContent, fSubdPos, extraLength );
		    fSubdPos += extraLength;

	    }

	    // The entry size includes the header, so it bounds absolute offsets in the array. Each
	    // parsed value is added even if it did not advance the position; the loop then stops, so a
	    // zero-length entry ends reading instead of looping forever. With entry size 100 and
	    // position 80, a value returning 90 continues the loop, while one returning 80 is kept and
	    // ends it.
	    while(fSubdPos < header.getEntrySize()) {
            FormatterValues value = new FormatterValues();
            int nextPos = value.parse(externalParseContent, fSubdPos);
            this.values.add(this.values.size(), value);
            if (nextPos <= fSubdPos) {
                break;
            }
            fSubdPos = nextPos;
        }
    }
}
