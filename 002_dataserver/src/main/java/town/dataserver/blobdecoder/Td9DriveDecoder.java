/*
 * Configures the generation-6 3580 dump decoder for TD9 drives, checking the frequency read from
 * each buffer. It also turns cartridge memory into blob entries. A tag table is found by a 0x4001
 * or 0x3001 marker followed by 0x40, and two tables of 4-byte tags are walked, each tag pointing
 * at an entry relative to a base found from a second marker. Summary pages are collected, sorted,
 * interleaved with 48-byte slots of differences between neighbouring pages, and added as one
 * merged entry, then a summary reports how many entries were appended.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

public class Td9DriveDecoder extends DumpDecoder3580Gen6 {
    Td9DriveDecoder(Blob blob) {
        super(blob);
        dataSetsPerFullFilePass = 1904000L;
        driveReplacementFscs = new int[] { 0x112E, 0x2E1B, 0x3806, 0x5338, 0x53A0, 0x53A1, 0x5830, 0x6010, 0x7830, 0x6027 };
    }

     /**
      * Unlike the one-argument constructor, this one applies density code 96 but leaves
      * driveReplacementFscs unset.
      */
     Td9DriveDecoder(Blob blob, DumpDecoderSymbols symbols) {
       super(blob);
       this.symbols = symbols;
       dataSetsPerFullFilePass = 1904000L;
       applyDensityCode(96);
    }

    @Override
    void prepareBuffer(byte[] buffer) {
       super.prepareBuffer(buffer);

       int freq = DataFormat.getValueAsIntMoto(buffer, 272);
       // Values outside 440,000,000 to 460,000,000 fall back to 450,000,000 before the reciprocal
       // is computed.
       if(freq < 440000000 || freq > 460000000) freq = 450000000;
       timeTracker.computeReciprocal(timeTracker.state, freq);

       // These are assigned after super.prepareBuffer, so they replace any values the parent set
       // there.
       chnCalDataOffset = 0x48;
       chnCalDataLength = 0xA2;
       defaultProductId = "ULT3580-TD9";
    }

    @Override
    public void buildSubListFromCartrigdeMemory(LinkedList list, byte[] buffer, int startOffset) {
        int offset = 0;
        int lastTagOffset = 0xFFFF;
        int initialSize = list.size();
        int blobTypeCode = -1073676031;
        // pageVersion stays 4 unless a tag from the 0x1108, 0x2108 or 0x3108 groups is met. It
        // sets the counter offset inside each page and the code of the merged entry.
        int pageVersion = 4;
        LinkedList myList = new LinkedList();
        try {
            //find cartridge memory offset
            for(int ix = startOffset; ix < 800 && ix < buffer.length-20; ix++) {
                if((DataFormat.getValueAsShortMoto(buffer, ix) == 0x4001 || DataFormat.getValueAsShortMoto(buffer, ix) == 0x3001)
                        && 0x40 == DataFormat.getValueAsShortMoto(buffer, ix+2)) {
                    offset = ix;
                    break;
                }
            }
            for(int ix = offset+4; ix < 800 && ix < buffer.length-20; ix++) {
                if((DataFormat.getValueAsShortMoto(buffer, ix) == 0x4001 || DataFormat.getValueAsShortMoto(buffer, ix) == 0x3001)
                        && 0x40 == DataFormat.getValueAsShortMoto(buffer, ix+2)) {
                    // The second marker lies 0x40 bytes past the base that all tag offsets are
                    // relative to; if no second marker is found, startOffset keeps the caller's
                    // value.
                    startOffset = ix-0x40;
                    break;
                }
            }
            // With no marker found, offset stays 0, a warning is recorded, and the closing summary
            // below is not written.
            if(offset == 0) {
                this.addSummary(DumpCheckEntry.SKIP_EMPTY_ENTRY, DumpCheckEntry.STATUS_WARNING, " Cartridge Memory is empty");
                return;
            }
            // The whole region from the base to the buffer end is added first, under code 8192.
            this.addBlobEntry(list, buffer, startOffset, buffer.length-startOffset, blobTypeCode, 8192);

            for(; offset < buffer.length; offset += 4) {
                int type = DataFormat.getValueAsShortMoto(buffer, offset);
                // Tag 0xFFF ends the first table and points at the start of the second; tag 0xFFE
                // is passed over.
                if(type == 0xFFF) {
                    lastTagOffset = DataFormat.getValueAsShortMoto(buffer, offset+2)+startOffset;
                    break;
                }
                if(type != 0xFFE) {
                    int entryOffset = DataFormat.getValueAsShortMoto(buffer, offset+2) + startOffset;
                    // Each entry stores its own 16-bit length two bytes in, and lastTagOffset then
                    // points just past the entry.
                    int entryLength = DataFormat.getValueAsShortMoto(buffer, entryOffset + 2);
                    lastTagOffset = entryOffset + entryLength;
                    // Pages 0x108 to 0x10B are copied aside for the merged entry instead of being
                    // added one by one.
                    if (type >= 0x108 && type <= 0x10B) {
                        byte[] myBuffer = new byte[entryLength];
                        for (int ix = 0; ix < myBuffer.length; ix++) myBuffer[ix] = buffer[entryOffset + ix];
                        myList.add(myBuffer);
                    } else {
                        this.addBlobEntry(list, buffer, entryOffset, entryLength, blobTypeCode, type);
                    }
                }
            }
            int expectedType = -1;
            for(int tagOffset = lastTagOffset; tagOffset < buffer.length; tagOffset += 4) {
                int type = DataFormat.getValueAsShortMoto(buffer, tagOffset);
                // In this second table, both 0xFFF and 0xFFE end the walk.
                if(type == 0xFFF) break;
                if(type == 0xFFE) break;
                // Types 0xFF0 to 0xFFD are skipped, as is a type equal to the previous tag's type.
                // expectedType is updated for every tag, whether or not it is skipped.
                if((type < 0xFF0 || type > 0xFFF)
                        && ( type != expectedType ) ) {
                    int entryOffset = DataFormat.getValueAsShortMoto(buffer, tagOffset+2)+startOffset;
                    int entryLength = DataFormat.getValueAsShortMoto(buffer, entryOffset+2);
                     // Summary pages found here are copied aside and are also added below as
                     // ordinary entries. The group of the type sets pageVersion, so 0x2109 gives
                     // 6.
                     if(type >= 0x108 && type <= 0x10B
                             || type >= 0x1108 && type <= 0x110B
                             || type >= 0x2108 && type <= 0x210B
                             || type >= 0x3108 && type <= 0x310B
                     ) {
                            byte[] myBuffer = new byte[entryLength];
                            for (int ix = 0; ix < myBuffer.length; ix++) myBuffer[ix] = buffer[entryOffset+ix];
                            myList.add(myBuffer);
                            if(type >= 0x1108 && type <= 0x110B) pageVersion=5;
                            if(type >= 0x2108 && type <= 0x210B) pageVersion=6;
                            if(type >= 0x3108 && type <= 0x310B) pageVersion=9;
                        }

                    // Entries are added under the 16-bit value at their start, not under their tag
                    // type.
                    int jx = DataFormat.getValueAsShortMoto(buffer, entryOffset);
                    if(jx == 0x9103 || jx == 0xA700) {
                        // close the 4-byte gaps between the eight record blocks
                        int blockSize = 8*24;
                        // Eight 192-byte blocks start 16 bytes in, each followed by 4 bytes.
                        // Blocks 2 to 8 are moved left, so block 2 goes from +212 to +208 and
                        // block 3 from +408 to +400. This changes buffer in place after any
                        // summary copy was taken.
                        int dstOffset = entryOffset + 16 + blockSize;
                        int srcOffset = dstOffset + 4;
                        for(int x = 1; x < 8; x++) {
                            System.arraycopy(buffer, srcOffset, buffer, dstOffset, blockSize);
                            dstOffset += blockSize;
                            srcOffset += blockSize + 4;
                        }
                    }
                    this.addBlobEntry(list, buffer, entryOffset, entryLength, blobTypeCode, jx);
                }
                expectedType = type;
            }
           if(myList.size() > 0) {
               int summaryPageSize = 24;
               // Counters are read from summaryPageSize bytes into each page: 24 bytes, or 32 for
               // versions 5, 6 and 9.
               if(pageVersion == 5 || pageVersion == 6 || pageVersion == 9) summaryPageSize=32;
               // An exchange sort orders the pages by the 32-bit value at summaryPageSize,
               // smallest first.
               for (int ix1 = 0; ix1 < myList.size() - 1; ix1++) {
                   for (int ix2 = ix1 + 1; ix2 < myList.size(); ix2++) {
                       byte[] buffer1 = (byte[]) myList.get(ix1);
                       byte[] buffer2 = (byte[]) myList.get(ix2);
                       if (DataFormat.getValueAsIntMoto(buffer1, summaryPageSize ) > DataFormat.getValueAsIntMoto(buffer2, summaryPageSize)) {
                           myList.set(ix1, buffer2);
                           myList.set(ix2, buffer1);
                       }
                   }
               }
               // Each page gets a slot of its length plus 48 bytes, sized from the first page, so
               // all pages are expected to share that length. Page i starts at i × (length + 48),
               // so with 100-byte pages page 1 starts at 148.
               byte[] myBuffer = new byte[48 * myList.size() + ((byte[]) myList.get(0)).length * myList.size()];
               for (int ix1 = 0; ix1 < myList.size(); ix1++) {
                   byte[] buffer1 = (byte[]) myList.get(ix1);
                   for (int ix2 = 0; ix2 < buffer1.length; ix2++)
                       myBuffer[ix1 * (buffer1.length + 48) + ix2] = buffer1[ix2];
               }
               for (int ix1 = 0; ix1 < myList.size() - 1; ix1++) {
                   byte[] buffer1 = (byte[]) myList.get(ix1);
                   byte[] buffer2 = (byte[]) myList.get(ix1 + 1);
                   long readDatSets = DataFormat.getValueAsLongMoto(buffer1, summaryPageSize +4);
                   long datSets = DataFormat.getValueAsLongMoto(buffer2, summaryPageSize + 4);
                   readDatSets = getAbs(datSets, readDatSets);
                   // Six differences between neighbouring pages are written as 8-byte values into
                   // the 48 bytes after the later page. With 100-byte pages, pages 0 and 1 fill
                   // bytes 248 to 295, and the slot after page 0 stays zero.
                   int position = (ix1+1) * (48 + buffer1.length) + buffer1.length;
                   DataFormat.setUnsignedLONG(readDatSets, myBuffer, position);
                   position += 8;
                   readDatSets = DataFormat.getValueAsLongMoto(buffer1, summaryPageSize +12);
                   datSets = DataFormat.getValueAsLongMoto(buffer2,  summaryPageSize +12);
                   readDatSets = getAbs(datSets, readDatSets);
                   DataFormat.setUnsignedLONG(readDatSets, myBuffer, position);
                   position += 8;
                   readDatSets = DataFormat.getValueAsIntMoto(buffer1, summaryPageSize +20);
                   datSets = DataFormat.getValueAsIntMoto(buffer2, summaryPageSize +20);
                   readDatSets = getAbs(datSets, readDatSets);
                   DataFormat.setUnsignedLONG(readDatSets, myBuffer, position);
                   position += 8;
                   readDatSets = DataFormat.getValueAsIntMoto(buffer1, summaryPageSize +24);
                   datSets = DataFormat.getValueAsIntMoto(buffer2, summaryPageSize +24);
                   readDatSets = getAbs(datSets, readDatSets);
                   DataFormat.setUnsignedLONG(readDatSets, myBuffer, position);
                   position += 8;
                   readDatSets = DataFormat.getValueAsShortMoto(buffer1, summaryPageSize +28);
                   datSets = DataFormat.getValueAsShortMoto(buffer2, summaryPageSize +28);
                   readDatSets = getAbs(datSets, readDatSets);
                   DataFormat.setUnsignedLONG(readDatSets, myBuffer, position);
                   position += 8;
                   readDatSets = DataFormat.getValueAsShortMoto(buffer1, summaryPageSize +30);
                   datSets = DataFormat.getValueAsShortMoto(buffer2, summaryPageSize +30);
                   readDatSets = getAbs(datSets, readDatSets);
                   DataFormat.setUnsignedLONG(readDatSets, myBuffer, position);
               }

               // The merged entry's code depends on pageVersion: 0x300 for 4, 0x310 for 5 or 6,
               // and 0x320 for 9.
               lastTagOffset = 0x300;
               if (pageVersion == 5 || pageVersion == 6) lastTagOffset = 0x310;
               if (pageVersion == 9) lastTagOffset = 0x320;
               this.addBlobEntry(list, myBuffer, 0, myBuffer.length, -1073676031, lastTagOffset);
           }
        }catch(Exception ex) {

        }
        // Any exception above ends decoding silently and keeps the entries already added, and this
        // summary still runs. Its count includes the 8192 whole-region entry.
        String status = DumpCheckEntry.DECODING_BINARY_DATA;
        String descr = DumpCheckEntry.STATUS_PASSED;
        int addedPages = list.size()-initialSize;
        this.addSummary(status, descr, " Cartridge Memory added " + addedPages + " pages");
        return;
    }
}
