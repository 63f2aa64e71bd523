/*
 * Holds one line of a dump check report, made of a step name, a status value and a detail text
 * printed as aligned columns; the static strings supply the status and step texts.
 */
package town.dataserver.blobdecoder;

public class DumpCheckEntry  
{

    static String  STATUS_PASSED= "PASSED";
    static String  STATUS_WARNING="WARNING";
    static String  STATUS_FAILED = "FAILED";

    static String  CHECKING_DUMP_STRUCTURE = "Checking Dump structure";
    static String  ADDING_TO_EVENTLIST = "Adding to Eventlist";
    static String  DECODING_BINARY_DATA = "Decoding Binary Data";
    static String  DUMP_TIME="Dump Time";
    static String  SKIP_EMPTY_ENTRY = "Skip empty entry";

    String name;
    String value;
    String detail;
    

    /**
     * All three arguments are trimmed, so a null one throws NullPointerException.
     */
    public DumpCheckEntry(String name,String value, String detail)
    {
        this.name=name.trim();
        this.value=value.trim();
        this.detail=detail.trim();
    }

    String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayValue() {
        return value;
    }

    @Override
    public String toString()
    {
        // Name is left-aligned in 30 columns and value in 10; longer text is not cut but pushes
        // the later columns right.
        return String.format("%-30s %-10s %s ",name,value,detail);
    }
   
    
}
