/*
 * Renders six bytes at an offset as a short name, choosing the form from the first byte. Zero
 * gives "Unknown". A set high bit sends all six bytes through CHAR_TABLE and appends '+'.
 * Otherwise each letter or digit is kept and any other byte is shown as '.'.
 */
package town.dataserver.blobdecoder.records;

public class NameDecoder {

    static final byte[] CHAR_TABLE = {46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
            46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
            46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 32, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
            60, 40, 43, 46, 38, 46, 46, 46, 46, 46, 46, 46, 46, 46, 33, 36, 42, 41, 59, 46, 45, 47, 46, 46, 46, 46, 46,
            46, 46, 46, 46, 44, 37, 95, 62, 63, 46, 46, 46, 46, 46, 46, 46, 46, 46, 96, 58, 35, 64, 39, 61, 34, 46, 97,
            98, 99, 100, 101, 102, 103, 104, 105, 46, 46, 46, 46, 46, 46, 46, 106, 107, 108, 109, 110, 111, 112, 113,
            114, 46, 46, 46, 46, 46, 46, 46, 46, 115, 116, 117, 118, 119, 120, 121, 122, 46, 46, 46, 91, 46, 62, 61, 40,
            46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 123, 65, 66, 67, 68, 69, 70, 71, 72, 73, 46, 46, 46,
            46, 46, 46, 125, 74, 75, 76, 77, 78, 79, 80, 81, 82, 46, 46, 46, 46, 46, 46, 92, 46, 83, 84, 85, 86, 87, 88,
            89, 90, 46, 46, 46, 46, 46, 46, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 46, 46, 46, 46, 46, 46};

    // translates the name bytes through the character table
    static String decodeInto(byte[] data, int fieldoffs, String outp) {
        // The output length follows outp, so the six-dot string from decodeName reads
        // data[fieldoffs] to data[fieldoffs+5]. Masking with 0xff turns negative bytes into
        // indexes 128–255.
        int i;
        byte[] result = outp.getBytes();

        for (i = 0; i < outp.length(); i++) {
            result[i] = CHAR_TABLE[data[i + fieldoffs] & 0xff];
        }
        return new String(result);
    }

    public static String decodeName(byte[] data, int fieldoffs) {
        String result;
        int i;
        String temp;
        temp = "......";

        result = "";
        if (data[0 + fieldoffs] == 0) {
            result = "Unknown";
        } else if ((data[0 + fieldoffs] & 0x80) != 0) {
            temp = decodeInto(data, fieldoffs, temp);

            result = temp + '+';
        } else {
            result = "";

            temp = "";

            for (i = 0; i < 6; i++) {
                // Only the first byte was tested, so later bytes may still have the high bit set.
                // Each byte is cast to char and tested alone: bytes A, B, 1, space, -, x give
                // "AB1..x".
                if (Character.isLetterOrDigit((char) data[i + fieldoffs])) {
                    temp += (char) data[i + fieldoffs];
                } else {
                    temp += ".";
                }
            }
            result = temp;
        }
        return result;
    }

}
