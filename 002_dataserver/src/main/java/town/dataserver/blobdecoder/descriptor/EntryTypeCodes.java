/*
 * Defines six byte constants named for the values zero through five, with no behaviour of their
 * own.
 */
package town.dataserver.blobdecoder.descriptor;

/** Container class holding entry type codes.
 */
public class EntryTypeCodes{
	public static final byte VALUE_0  = 0;
    public static final byte VALUE_1  = 1;
    public static final byte VALUE_2  = 2;
    public static final byte VALUE_3  = 3;
    public static final byte VALUE_4  = 4;
    public static final byte VALUE_5  = 5;
}
