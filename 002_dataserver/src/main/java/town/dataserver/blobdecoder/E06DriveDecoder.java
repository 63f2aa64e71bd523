/*
 * Decodes 03592E06 VPD dumps using the same header offset and type codes as the E05 decoder, and
 * page lists go to BlobPageReader. Entries and sub-entries are read here by walking a chain of
 * records that starts 40 bytes past the given offset. Each record holds a 16-bit length at +0, a
 * code at +4 and a step to the next record at +12. handle passes time splitting to a FixedDivider
 * built from blob.frequency.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.records.FixedDivider;
import town.dataserver.tools.DataFormat;

public class E06DriveDecoder extends VpdDumpDecoder {
    private FixedDivider frequencyTracker;

    E06DriveDecoder(Blob blob) {
        super(blob);

        headerOffset = 76;
        defaultProductId = "03592E06";
        vpdTypeCode = -791674863;
        vpdSubtypeCode = 0;
        vpdBackupTypeCode = -791674850;
        vpdBackupSubtypeCode = 1;

        frequencyTracker = new FixedDivider(3, blob.frequency);
    }

    @Override
    void decodeList(LinkedList list, byte[] buffer) {
        BlobPageReader reader = new BlobPageReader(blob, this.getSummaries());
        reader.decodeList(list, buffer);
    }

    @Override
    public void decodeEntry(LinkedList list, byte[] buffer, int headerOffset) {
        try {
            // The walk stops at the buffer end or at a zero length or step; without the zero-step
            // check the same record would be revisited forever.
            headerOffset += 40;
            int eLength =0;
            int eOffset;
            do {
                eLength = DataFormat.getValueAsShortMoto(buffer, headerOffset);
                int eCode = DataFormat.getValueAsShortMoto(buffer, headerOffset+4);
                eOffset = DataFormat.getValueAsShortMoto(buffer, headerOffset+12);
                // Clamps a length that runs past the buffer: a 600-byte record at 3,800 in a
                // 4,096-byte buffer keeps 296 bytes.
                if(headerOffset+eLength > buffer.length) eLength = buffer.length - headerOffset;
                addBlobEntry(list, buffer, headerOffset, eLength, 0xC0030101, eCode);
                if(eCode == 0x10D) {
                    addBlobEntry(list, buffer, headerOffset, eLength, 0xC0020101, 4);
                    // Records with code 0x10D are also added as type 0xC0020101 code 4. When such
                    // a record is longer than 552 bytes, its bytes from 552 onward are added again
                    // as code 7.
                    if (eLength > 552) {
                        addBlobEntry(list, buffer, headerOffset + 504 + 48, eLength - 504 - 48, 0xC0020101, 7);
                    }
                }
                headerOffset += eOffset;
            }while(headerOffset < buffer.length && eLength != 0 && eOffset != 0 );
        }catch(Exception ex) {}
    }

    @Override
    void decodeSubEntries(LinkedList list, byte[] buffer, int offset) {
        try {
            offset += 40;
            int eLength;
            int eOffset;
            do {
                eLength = DataFormat.getValueAsShortMoto(buffer, offset);
                int eCode = DataFormat.getValueAsShortMoto(buffer, offset + 4);
                eOffset = DataFormat.getValueAsShortMoto(buffer, offset + 12);
                // This walk follows the same chain but adds only the first record with code 0x201,
                // then stops.
                if (eCode == 0x201) {
                    addBlobEntry(list, buffer, offset, eLength, 0xC0030201, eCode);
                    break;
                }
                offset += eOffset;
            } while (offset < buffer.length && eLength != 0 && eOffset != 0);
        }catch (Exception ex) {}
    }

    @Override
    public void handle(long dividend, long dividendLow, long lastOffset) {
        // Both values are cast to int, which keeps their low 32 bits. divide fills quotient and
        // remainder, so they are read only after it returns.
        this.frequencyTracker.divide((int)dividend, (int)dividendLow);
        secondsOffset = frequencyTracker.quotient;
        nanosOffset = frequencyTracker.remainder;
    }
}
