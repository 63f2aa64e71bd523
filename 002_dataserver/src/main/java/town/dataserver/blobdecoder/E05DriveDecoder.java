/*
 * Sets up a VpdDumpDecoder for 03592E05 drives with a fixed header offset, product id and VPD type
 * codes. Page lists go to BlobPageReader, single entries go to BasicLogDecoder, and sub-entries
 * yield nothing. handle splits the count held in dividend and dividendLow by long division by
 * 264,000,000 (33 × 8,000,000), giving secondsOffset and nanosOffset.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

public class E05DriveDecoder extends VpdDumpDecoder {

    E05DriveDecoder(Blob blob) {
        super(blob);

        headerOffset = 76;
        defaultProductId = "03592E05";
        vpdTypeCode = -791674863;
        vpdSubtypeCode = 0;
        vpdBackupTypeCode = -791674850;
        vpdBackupSubtypeCode = 1;
    }

    @Override
    void decodeList(LinkedList list, byte[] buffer){
        BlobPageReader reader = new BlobPageReader(blob, this.getSummaries());
        reader.decodeList(list, buffer);
    }

    @Override
    void decodeEntry(LinkedList list, byte[] buffer, int offset) {
        BasicLogDecoder eDecoder = new BasicLogDecoder(blob);
        eDecoder.decodeEntry(list, buffer, offset);
    }

    @Override
    void decodeSubEntries(LinkedList list, byte[] buffer, int offset) {
    }

    @Override
    public void handle(long dividend, long dividendLow, long lastOffset) {
        lastOffset = this.lastOffset = lastOffset;

        final long fourGBits = ~0L;
        final long twoGBits = ( ( 1L << 31L ) - 1L );
        final long Base = 8000000L;
        final long divisor = 33L * Base;
        long _dest = 0;
        long count = 0;
        long divisorShift = -divisor;
        dividendLow &= fourGBits;
        dividend &= fourGBits;
        divisorShift &= fourGBits;

        int shiftSum = 0;
        count = 33;
        divisorShift = divisor;
        // Shifts the divisor left while it is below dividend and no higher than 2^31 − 1, adding
        // one loop step per shift. shiftSum keeps the shift so the remainder can be scaled back.
        while ( ( divisorShift < dividend ) && ( ( divisorShift & ~twoGBits ) == 0L ) ) {
            count++;
            shiftSum++;
            divisorShift = ( divisorShift << 1L ) & fourGBits;
        }
        while ( count != 0L ) {
            if ( dividend >= divisorShift ) {
                _dest = ( ( _dest << 1L ) + 1L ) & fourGBits;
                dividend = ( dividend - divisorShift ) & fourGBits;
            } else {
                _dest = ( _dest << 1L ) & fourGBits;
            }
            count--;
            if ( count != 0L ) {
                // Each step moves bit 31 of dividendLow into the low end of dividend, so
                // dividendLow's bits are used from the top down.
                dividend = ( ( ( dividend & fourGBits ) << 1L ) & fourGBits ) | ( ( dividendLow >> 31L ) & 1L );
                dividendLow = ( dividendLow << 1L ) & fourGBits;
            }
        }

        secondsOffset = _dest;
        // Dividing the unshifted remainder by 33 and multiplying by 125 turns units of
        // 1/264,000,000 into nanoseconds; a remainder of 66,000 gives 2,000 × 125 = 250,000.
        nanosOffset = ((dividend >> shiftSum) / 33L * 125L);

    }
}
