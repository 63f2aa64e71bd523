package town.dataserver.blobdecoder;

import java.util.Enumeration;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * Use this class to store relevant strings and retrieve them later.
 * Because the strings are indexed the order of the entries is important.
 */
public class BlobStringTable 
{
    // Define the indices of the table. The index is the position
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;
    public static final int SLOT_8 = 8;
    public static final int SLOT_9 = 9;
    public static final int SLOT_10= 10;
    public static final int SLOT_11= 11;
    public static final int SLOT_12= 12;
    public static final int SLOT_13= 13;
    public static final int SLOT_14= 14;
    public static final int SLOT_15= 15;
    public static final int SLOT_16= 16;
    public static final int SLOT_17= 17;
    public static final int SLOT_18= 18;
    public static final int SLOT_19= 19;
    public static final int SLOT_20= 20;
    public static final int SLOT_21= 21;
    public static final int SLOT_22= 22;
    public static final int SLOT_23= 23;
    public static final int SLOT_24= 24;
    public static final int SLOT_25= 25;
    public static final int SLOT_26= 26;
    public static final int SLOT_27= 27;
    public static final int SLOT_28= 28;
    public static final int SLOT_29= 29;
    public static final int SLOT_30= 30;
    public static final int SLOT_31= 31;
    public static final int SLOT_32= 32;
       

    private static final int SLOT_COUNT = SLOT_32+1;

    static final int LENGTH_FIELD_SIZE = 4;
    

    /**
     * Slot positions are fixed; setSize in clear keeps every slot present even while it holds
     * null.
     */
    Vector entries;
    
    BlobStringTable()
    {
        clear();
    }
    
    /**
     * Converts the string table to a binary representation,
     * each entry prefixed by its length.
     * @return the binary representation of the table
     */    
    byte[] toBytes()
    {
        String entry;
        int size = 0;
        
        // Size uses String.length, so it equals the byte count only when every entry holds
        // single-byte characters.
        for( Enumeration e = entries.elements(); e.hasMoreElements(); )
        {
            entry = (String)e.nextElement();
            
            if( entry != null )
            {
                size += entry.length();
            }
            
            // room for the length field in front of the entry
            size += LENGTH_FIELD_SIZE;
        }
        
        byte[] bytes = new byte[ size ];
        int offset = 0;
        
        for( Enumeration e = entries.elements(); e.hasMoreElements(); )
        {
            entry = (String)e.nextElement();

            // Null slots are still written as a zero-length entry so later slots keep their
            // positions.
            if( entry == null )
            {
                entry = "";
            }

            DataFormat.setVarString( entry, bytes, offset );
            offset += entry.length();
            offset += LENGTH_FIELD_SIZE;
        }
        
        return bytes;
    }
    
    /**
     * Removes all entries from the table and initializes it again.
     */
    void clear()
    {
        entries = new Vector();
        entries.setSize( SLOT_COUNT );
    }
    
    /**
     * Stores an entry in the table.
     */
    void setEntry( int index, String value )
    {
        // The index must lie within SLOT_0 to SLOT_32, or the Vector throws.
        entries.setElementAt( value, index );
    }
}
