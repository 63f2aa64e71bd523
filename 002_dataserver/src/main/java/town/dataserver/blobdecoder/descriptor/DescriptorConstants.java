/*
 * Byte widths shared by the descriptor parsers: FLAG_n and the *_SIZE values advance read pointers
 * past numeric fields, the others are fixed text widths.
 */
package town.dataserver.blobdecoder.descriptor;

/**
 * Constants for descriptors object.
 *
 */
public class DescriptorConstants
{
	public static final short FLAG_1 = 1;
	public static final short FLAG_2 = 2;
	public static final short FLAG_4 = 4;
	public static final short FLAG_8 = 8;
	public static final short INT_SIZE = 4;
	public static final short LONG_SIZE = 8;
	public static final short DOUBLE_SIZE = 8;

	public static final short RECORD_SIZE_24 = 24;
	public static final short RECORD_SIZE_36 = 36;
	public static final short FIELD_SIZE_12 = 12;




}
