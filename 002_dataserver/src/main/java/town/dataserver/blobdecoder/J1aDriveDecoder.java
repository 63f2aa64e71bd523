/*
 * Decodes 03592-J1A VPD dumps using the same header offset and type codes as the E05 and E06
 * decoders. Both page lists and single entries go to a fresh BlobPageReader over the blob and this
 * decoder's summaries, and sub-entries yield nothing. handle does the same shift-and-subtract
 * division as E05DriveDecoder, giving whole multiples of 264,000,000 and a nanosecond remainder.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

public class J1aDriveDecoder extends VpdDumpDecoder {
    J1aDriveDecoder(Blob blob) {
       super(blob);

       defaultProductId = "03592-J1A";
       headerOffset = 76;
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
    void decodeSubEntries(LinkedList list, byte[] buffer, int offset) {
    }

    @Override
    void decodeEntry(LinkedList list, byte[] buffer, int offset) {
        // A new reader is built on each call, so no reader instance is kept between entries.
        BlobPageReader reader = new BlobPageReader(blob, this.getSummaries());
        reader.decodeEntry(list, buffer, offset);
    }

    @Override
    public void handle(long dividend, long dividendLow, long lastOffset) {
        lastOffset=this.lastOffset = lastOffset;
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
        // Each left shift of the divisor adds one quotient step, and the shift is undone on the
        // remainder by >> shiftSum.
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
                dividend = ( ( ( dividend & fourGBits ) << 1L ) & fourGBits ) | ( ( dividendLow >> 31L ) & 1L );
                dividendLow = ( dividendLow << 1L ) & fourGBits;
            }
        }

        secondsOffset = _dest;
        // A remainder of 33,000 after unshifting gives 1,000 × 125 = 125,000 ns.
        nanosOffset = ((dividend >> shiftSum) / 33L * 125L);
    }
}
