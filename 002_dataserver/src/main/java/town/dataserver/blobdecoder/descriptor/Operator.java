/*
 * Byte codes for calculator operators and link operators, with toSymbol mapping each code to its
 * printable form.
 */
package town.dataserver.blobdecoder.descriptor;

public class Operator{

    public static final byte FALSE    = 0;
    public static final byte TRUE     = 1;
    public static final byte AND      = 2;
    public static final byte OR       = 3;
    public static final byte NOT      = 5;
    public static final byte EQUALS   = 10;
    public static final byte PLUS     = 11;
    public static final byte MINUS    = 12;
    public static final byte MULTIPLY = 13;
    public static final byte DIVIDE   = 14;
    public static final byte AVERAGE   = 20;

    /**
     * Compares the byte against each constant in turn; a code with no constant, such as 4, returns
     * null rather than throwing, so callers must handle null.
     */
    public static String toSymbol(byte operator){
        if(operator == FALSE){
            return "FALSE";
        }
        if(operator == TRUE){
            return "TRUE";
        }
        if(operator == AND){
            return "AND";
        }
        if(operator == OR){
            return "OR";
        }
        if(operator == NOT){
            return "NOT";
        }
        if(operator == EQUALS){
            return "=";
        }
        if(operator == PLUS){
            return "+";
        }
        if(operator == MINUS){
            return "-";
        }
        if(operator == MULTIPLY){
            return "*";
        }
        if(operator == DIVIDE){
            return "/";
        }
        if(operator == AVERAGE){
            return "AVERAGE";
        }
        return null;
    }
}
