/*
 * Decodes a drive log dump into events, as a VpdDumpDecoder subclass whose constructor fixes the
 * header offset, VPD type codes, replacement FSC list, density code and clock divider before any
 * decoding. decodeList hands the whole blob to a FallbackLogDecoder. decodeEntry and
 * decodeSubEntries walk the same record layout and queue blob entries for recognised record names,
 * with different type codes. handle turns raw clock counts into seconds and nanoseconds through
 * the shared divider. addFidFormattedErrorLog and addUpifCounters each build one tabular event and
 * push it onto the front of the event deque.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.records.Duration;
import town.dataserver.blobdecoder.records.FixedDivider;
import town.dataserver.blobdecoder.records.NameDecoder;
import town.dataserver.blobdecoder.records.RecordHeader;
import town.dataserver.blobdecoder.records.RecordTable;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

public class DriveLogBlobDecoder extends VpdDumpDecoder {
    /**
     * Built once in the constructor from blob.frequency and reused by every handle call, so its
     * quotient and remainder change on each call.
     */
    protected FixedDivider frequencyModel;
    /**
     * Every value set here replaces an inherited field that the base decoder reads later, so all
     * of them must be in place before decoding starts.
     */
    DriveLogBlobDecoder(Blob blob) {
        super(blob);
        headerOffset = 76;
        defaultProductId = "03592E07";
        vpdTypeCode = 0xD0D0001F;
        vpdSubtypeCode = 2;
        vpdBackupTypeCode = 0xD0D0001F;
        vpdBackupSubtypeCode = 3;
        driveReplacementFscs = new int[] {0x2E1B, 0x3806, 0x4010, 0x5338, 0x53A0, 0x53A1, 0x5830, 0xD133, 0x6027};
        applyDensityCode(0x54);
        // Created after super(blob) because it needs the blob stored by the superclass.
        this.frequencyModel = new FixedDivider(4, this.blob.frequency);
    }
    @Override
    void decodeList(LinkedList eventDeque, byte[] sourceBlob) {
        // The symbols and summaries come from the base decoder and are passed with the blob, so
        // the fallback decoder fills eventDeque with the same symbol tables.
        DumpDecoderSymbols decoderSymbols = getSymbols();
        FallbackLogDecoder fallbackLogDecoder = new FallbackLogDecoder(blob, decoderSymbols, getSummaries());
        fallbackLogDecoder.decodeWithFallback(eventDeque, sourceBlob);
    }
    /*
     *   Walks the TLV list and creates events for the known entries.
     *   Each record is 28 bytes of header plus its name and its data.
     */
    @Override
    @SuppressWarnings({ "rawtypes" })
    void decodeEntry(LinkedList eventDeque, byte[] sourceBlob, int entryDataOffset) {
        int snpOffset = 0;
        int recordPosition = entryDataOffset;
        int tagLength;
        int tlvNameLength;
        // Each step moves past the fixed part, the name and the data, for example 28 + 16 + 100 =
        // 144 bytes when tagLength is 16 and tlvNameLength is 100.
        for (recordPosition = entryDataOffset; recordPosition < sourceBlob.length; recordPosition += 28 + tagLength + tlvNameLength) {
            String tlvName;

            tagLength = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition + 12);
            // The name is tagLength raw bytes from offset 16, decoded with the platform charset
            // and trimmed so that padding does not spoil the comparisons below.
            tlvName = (new String(sourceBlob,recordPosition + 16, tagLength)).trim();
            tlvNameLength = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition+tagLength+20);
            // A negative or oversized length stops the walk rather than moving the position
            // backward or far past the buffer.
            if ((tlvNameLength < 0) || (tlvNameLength > sourceBlob.length)) {
                break;
            }

            {
                // Data starts at recordPosition + tagLength + 36 and spans lblock * llength bytes,
                // for example 4 blocks of 512 give 2048 bytes.
                int llength = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition+tagLength+32);
                int lblock = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition+tagLength+28);

                // Exact names use compareTo == 0, while indexOf tests accept any name containing
                // the text; the tests are not chained, so one name can match more than one branch.
                if (tlvName.compareTo("eng_log_data") == 0) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36, lblock*llength, 0xC0030101, 0x010A);
                }
                if (tlvName.compareTo("scsi_error_log_data") == 0) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36, lblock*llength, 0xC0030101, 0x010B);
                }

                if (tlvName.compareTo("update_history_data") == 0) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36, lblock*llength, 0xC0030101, 0x0109);
                }
                if (tlvName.compareTo("hac_hat") == 0) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36, lblock*llength, 0xC0030101, 0x0108);
                }
                if (tlvName.indexOf("mr_res_dat_fwd") != -1) {
                    // Each lookup scans from the start of the entry, so the five parts are found
                    // wherever they sit, not only after the current record.
                    byte[] blob0 = this.findEntryData(sourceBlob, "mr_res_dat_fwd", entryDataOffset);
                    byte[] blob1 = this.findEntryData(sourceBlob, "mr_res_dat_rev", entryDataOffset);
                    byte[] blob2 = this.findEntryData(sourceBlob, "mr_res_srv_l", entryDataOffset);
                    byte[] blob3 = this.findEntryData(sourceBlob, "mr_res_srv_r", entryDataOffset);
                    byte[] blob4 = this.findEntryData(sourceBlob, "mr_res_srv_c", entryDataOffset);
                    // All five lookups must be present before they are read for their length and
                    // copied.
                    if ((blob0 != null) && (blob1 != null) && (blob2 != null) && (blob3 != null) && (blob4 != null)) {
                        // For example, parts of 100, 100, 50, 50 and 50 bytes give a 350-byte
                        // combined entry, laid out in the order fwd, rev, srv_l, srv_r, srv_c.
                        int blobTotalLength = blob0.length + blob1.length + blob2.length + blob3.length + blob4.length;
                        byte[] combinedBlob = new byte[blobTotalLength];
                        int destOffset = 0;
                        System.arraycopy(blob0, 0, combinedBlob, destOffset, blob0.length);
                        destOffset += blob0.length;
                        System.arraycopy(blob1, 0, combinedBlob, destOffset, blob1.length);
                        destOffset += blob1.length;
                        System.arraycopy(blob2, 0, combinedBlob, destOffset, blob2.length);
                        destOffset += blob2.length;
                        System.arraycopy(blob3, 0, combinedBlob, destOffset, blob3.length);
                        destOffset += blob3.length;
                        System.arraycopy(blob4, 0, combinedBlob, destOffset, blob4.length);
                        addBlobEntry(eventDeque, combinedBlob, 0, combinedBlob.length, 0xC0030101, 0x0103);
                    }
                }
                if (tlvName.indexOf("chn_cal_data") != -1) {
                    // This entry ignores the block header: it is always 288 bytes, starting ten
                    // bytes earlier than the usual data offset.
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+26, 288, 0xC0030101, 0x0201);
                }
                if (tlvName.indexOf("fid_log_data") != -1) {
                    // Starting four bytes earlier (at +32) puts the llength field at the head of
                    // the entry, ahead of the data.
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36-4, lblock*llength, 0xC0030101, 0x010E);
                }
                if (tlvName.indexOf("fe_log_data") != -1) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36-4, lblock*llength, 0xC0030101, 0x0110);
                }
                if (tlvName.compareTo("hter_data") == 0) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36, lblock*llength, 0xC0030101, 0x0111);
                }
                if (tlvName.compareTo("sars_param") == 0) {
                    // Three entries come from one record: 8 bytes beyond the data size, then the
                    // part after a further 542 bytes, then the plain data size. For example, with
                    // 1000 data bytes they are 1008 bytes, 458 bytes from +580, and 1000 bytes.
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+38, lblock*llength+8, 0xC0020101, 0x0004);
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+38+504+38, lblock*llength-504-38, 0xC0020101, 0x0007);
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+38, lblock*llength, 0xC0030101, 0x010D);
                }
                if (tlvName.indexOf("hardware_sars") != -1) {
                    // The size here is llength alone, not lblock * llength, and the type code
                    // differs from every other branch.
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+36, llength, 0xD0D00011, 0x0100);
                }
                if (tlvName.compareTo("inb_dac_ofset_sta") == 0) {
                    // The start of this record's header is kept so the later snapshot entry can
                    // begin there.
                    snpOffset = recordPosition;
                }
                // The offset snapshot runs from "inb_dac_ofset_sta" to the end of "srv_wrt_ofs_head_sn"
                if ((tlvName.compareTo("srv_wrt_ofs_head_sn") == 0)&&(snpOffset > 0)) {
                    // Length reaches the end of the closing record's data: with snpOffset 1000,
                    // recordPosition 1500, tagLength 20 and 64 data bytes it is 1500 + 20 + 36 +
                    // 64 − 1000 = 620. A start recorded at position 0 counts as not seen.
                    addBlobEntry(eventDeque, sourceBlob, snpOffset, recordPosition + tagLength + 36 + lblock*llength - snpOffset, 0xC0030101, 0x010F);
                }
            }
        }
    }
    /*
     *   Walks the TLV list and creates the sub-list events.
     */
    @Override
    @SuppressWarnings({ "rawtypes" })
    void decodeSubEntries(LinkedList eventDeque, byte[] sourceBlob, int entryDataOffset) {
        int snpOffset = 0;
        int recordPosition = entryDataOffset;
        int tagLength;
        int tlvNameLength;
        for (recordPosition = entryDataOffset; recordPosition < sourceBlob.length; recordPosition += 28 + tagLength + tlvNameLength) {
            String tlvName;

            tagLength = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition + 12);
            tlvName = (new String(sourceBlob,recordPosition + 16, tagLength)).trim();
            tlvNameLength = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition+tagLength+20);
            if ((tlvNameLength < 0) || (tlvNameLength > sourceBlob.length)) {
                break;
            }

            {
                int llength = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition+tagLength+32);
                int lblock = DataFormat.getValueAsIntMoto(sourceBlob,recordPosition+tagLength+28);

                // Same walk as decodeEntry, but the else-if chain lets a record match at most one
                // branch, and the entries use type 0xC0030201.
                if (tlvName.indexOf("chn_cal_data") != -1) {
                    addBlobEntry(eventDeque, sourceBlob, recordPosition+tagLength+26, 288, 0xC0030201, 0x0201);
                } else if (tlvName.compareTo("inb_dac_ofset_sta") == 0) {
                    snpOffset = recordPosition;
                } else if ((tlvName.compareTo("srv_wrt_ofs_head_sn") == 0)&&(snpOffset > 0)) {
                    addBlobEntry(eventDeque, sourceBlob, snpOffset, recordPosition + tagLength + 36 + lblock*llength - snpOffset, 0xC0030201, 0x010F);
                }
            }
        }
    }
    @Override
    public void addHardwareSars(LinkedList eventDeque, byte[] sourceBlob, int offset, int size, int tag, int sub) {
    }
    @Override
    public void buildSubListFromModeSense(LinkedList subList, byte[] dsLog) {
        // Mode sense data is turned into a sub-list by the DDS-based builder of the base decoder.
        this.buildSubListFromModeSenseByUsingDDS(subList, dsLog);
    }
    @Override
    void addVpdEvent(LinkedList eventDeque, byte[] sourceBlob, int start, int size, int subtype, int tag) {
    }
    /**
     * Splits the raw clock count with the divider built from blob.frequency in the constructor;
     * the results are kept in secondsOffset and nanosOffset.
     */
    @Override
    public void handle(long highCarry, long subSecond, long reserved) {
        // divide must run first, because it sets the quotient and remainder read on the next two
        // lines; the third argument is not used.
        frequencyModel.divide(highCarry, subSecond);
        secondsOffset = frequencyModel.quotient;
        nanosOffset = frequencyModel.remainder;
    }
    protected void addFidFormattedErrorLog(LinkedList eventDeque, byte[] sourceBlob, int start, int size, int recordLength) {
        int bytesIn;
        int recordPosition = 0;
        String fscKeyString;
        Event fidLogEvent = new Event(this);
        EventElement keyString = new EventElement("FID Msg");
        EventElement keyString2 = new EventElement("Code_lvl");
        EventElement fidLogFieldThree = new EventElement("FSC");
        EventElement fidLogTimeHMS = new EventElement("YYYY-MM-DD HH:MM:SS");
        EventElement fidLogFieldFive = new EventElement("Volser");
        fidLogEvent.setEventName("FID FORMATTED ERROR LOG");
        // The loop runs size times and moves recordLength bytes each time, so it reads size
        // records, not size bytes.
        for (bytesIn = 0; bytesIn < size; ++bytesIn) {
            // Within each record the duration is at +4, the error type at +8 and the message code
            // at +9; the short at +14 feeds the code level column.
            int duration = DataFormat.getValueAsIntMoto(sourceBlob,start + 4 + recordPosition);
            int errorType = sourceBlob[start + 8 + recordPosition] & 0xFF;
            int msgCode = sourceBlob[start + 9 + recordPosition] & 0xFF;
            String fscHexString = Integer.toHexString(DataFormat.getValueAsShortMoto(sourceBlob,start + 14 + recordPosition)).toUpperCase();
            // Codes of four or more hex digits split after their first digit, so 0x1234 becomes
            // "D3I1_234"; shorter codes such as "ABC" stay unchanged.
            if (fscHexString.length() > 3) {
                String levelPrefix = fscHexString.substring(0,1);
                String levelRest = fscHexString.substring(1);
                fscHexString = "D3I" + levelPrefix + "_" + levelRest;
            }
            switch (errorType) {
                // Type 0 adds nothing to any column, so no row is shown for that record and the
                // five columns stay the same length.
                case 0:
                    break;
                case 0x05: { /* ATTNDRV */
                    int serial = sourceBlob[start + 10 + recordPosition] & 0xFF;
                    String msgCodeFormatted;
                    // The serial byte at +10 is formatted to three places by StringTrimmer with
                    // "0" and appended to the fixed label.
                    msgCodeFormatted =  "ATTN DRV  "+StringTrimmer.trimLeftToLength(Integer.toString(serial), 3, "0");
                    keyString.addToList(msgCodeFormatted);
                    keyString2.addToList(fscHexString);
                    fidLogTimeHMS.addToList(Duration.formatDuration(duration).trim());
                    // The Volser and FSC columns get empty strings so each row still fills all
                    // five columns.
                    fidLogFieldFive.addToList("");
                    fidLogFieldThree.addToList("");
                    break;
                }
                case 0x06: { /* ATTNACF */
                    int serial = sourceBlob[start + 10 + recordPosition] & 0xFF;
                    String msgCodeFormatted;
                    msgCodeFormatted = "ATTN ACF  "+StringTrimmer.trimLeftToLength(Integer.toString(serial), 3, "0");
                    keyString.addToList(msgCodeFormatted);
                    keyString2.addToList(fscHexString);
                    fidLogTimeHMS.addToList(Duration.formatDuration(duration).trim());
                    fidLogFieldFive.addToList("");
                    fidLogFieldThree.addToList("");
                    break;
                }
                default: {
                    int fidNumber;
                    // For example, type 1 gives FID4 and type 4 gives FID1, so message code 0x2A
                    // with type 1 reads "FID4 2A".
                    fidNumber = 5 - errorType;
                    int fsc = DataFormat.getValueAsShortMoto(sourceBlob,start + 10 + recordPosition);
                    String procCodeHexString = Integer.toHexString(msgCode);
                    String fidNumberFormatted;
                    fidNumberFormatted =  "FID" + fidNumber + " " + procCodeHexString.toUpperCase();
                    keyString.addToList(fidNumberFormatted);
                    keyString2.addToList(fscHexString);
                    // For example, an FSC of 0x1A is shown as "001A: " followed by its symbol
                    // text.
                    fscKeyString = String.format("%04X: %s", Integer.valueOf(fsc), this.symbols.getFscKeyString(fsc));
                    // The FFD_LINK formatter adds a link value for the same string, looked up in
                    // the descriptor's formatter map.
                    fidLogFieldThree.addToList(fscKeyString, FieldFormatter.findFormatterValueByName("FFD_LINK", fscKeyString, this.descriptor.getFormatterMap()));
                    fidLogTimeHMS.addToList(Duration.formatDuration(duration).trim());
                    // The Volser column is decoded by NameDecoder from the bytes at +16 of the
                    // record.
                    fidLogFieldFive.addToList(NameDecoder.decodeName(sourceBlob,start + 16 + (recordPosition)));
                    break;
                }
            }
            recordPosition += recordLength;
        }
        // Elements are added in column order, and the event goes to the front of the deque with
        // the deque size before insertion as its tree index.
        fidLogEvent.addEventElement(keyString);
        fidLogEvent.addEventElement(keyString2);
        fidLogEvent.addEventElement(fidLogFieldThree);
        fidLogEvent.addEventElement(fidLogTimeHMS);
        fidLogEvent.addEventElement(fidLogFieldFive);
        fidLogEvent.setEventTreeIndex(eventDeque.size());
        fidLogEvent.setRepeatOffset( 0 );
        eventDeque.addFirst( fidLogEvent );
    }
    @Override
    protected void addUpifCounters(LinkedList eventDeque, byte[] sourceBlob, int start, int size, int tag, int sub) {
        long addStatType;
        // The record table is read from offset 12 of the whole source blob, not from start.
        RecordTable recordTable = new RecordTable(sourceBlob,12);
        int recordPosition;
        EventElement upif_counter_key = new EventElement("PARAM CODE"),
                     upif_counter_msg = new EventElement("PARAM VALUE"),
                     upif_counter_desc = new EventElement("PARAM_TYPE");
        Event upif_event = new Event(this);
        int counter;
        // The counter count is the number of key strings under KEY1=_SHAREDMEM; each counter takes
        // four bytes of record data.
        int counterList = this.symbols.getNumElementsKeyString("KEY1=_SHAREDMEM");
        this.symbols.getKeyString("KEY1=_SHAREDMEM",0);
        upif_event.setEventName("UPIF SHAREDMEMORY");
        upif_event.addEventElement(upif_counter_key);
        upif_event.addEventElement(upif_counter_msg);
        upif_event.addEventElement(upif_counter_desc);
        upif_event.setEventTreeIndex( eventDeque.size() );
        upif_event.setRepeatOffset( 0 );
        // The event is queued before any values are read, so if no record qualifies it stays
        // queued with no rows.
        eventDeque.addFirst(upif_event);
        // Use the last type 55 record that is large enough to hold all counters
        for (counter = recordTable.getRecordCount()-1; counter >= 0; --counter) {
            RecordHeader upifRecordHeader = recordTable.getRecord(counter);
            // A record qualifies only as type 55 with room for every counter, for example at least
            // 40 bytes for 10 counters.
            if ((upifRecordHeader.getRecordType() != 55 ) || (upifRecordHeader.getRecordLength() < 4*counterList)) {
                continue;
            }
            // Counter values start 28 bytes past the record's start.
            recordPosition = 28+upifRecordHeader.getRecordBegin();
            for (addStatType = 0; addStatType < counterList; addStatType++) {
                String[] keyParts;
                String value,op1;
                // Each key string is split on spaces: the second word becomes the parameter code
                // and the first word labels the decimal value in the type column.
                keyParts = this.symbols.getKeyString("KEY1=_SHAREDMEM",(int)(addStatType)).split(" ");
                upif_counter_key.addToList(keyParts[1]);
                // The same four bytes appear as hex in the value column and as a decimal value in
                // the type column.
                upif_counter_msg.addToList(DataFormat.getLONGMotoHEX(sourceBlob,recordPosition));
                op1 = keyParts[0];
                value = DataFormat.getLONGMoto(sourceBlob,recordPosition);
                upif_counter_desc.addToList(op1 + " (" + value + ")");
                recordPosition += 4;
            }
            // Only the qualifying record with the highest index is used, because the scan runs
            // from the end and stops after the first match.
            break;
        }
    }
}
