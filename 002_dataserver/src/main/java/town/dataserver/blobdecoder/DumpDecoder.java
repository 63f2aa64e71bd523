/*
 * Decodes a binary drive dump into a linked list of events. buildEventListFromFile walks the
 * dump's chain of globs entry by entry. It copies each entry into a new buffer with a 12-byte
 * length/id/revision prefix, then routes it either to the subclass hooks or to the built-in
 * decoders for trace tables, library logs, cartridge memory and mode sense pages. The static
 * walkers getNumberOfEntries, getDumpEntryOffset, getDumpEntrySize and getGlobTypeForEntry each
 * rescan the chain from offset 0, and they must agree on how entries are counted. After the
 * entries are decoded, quality metrics are derived from density-dependent thresholds, and the dump
 * header event is rebuilt from the decoded events. An auto-analysis event and a summary are then
 * added. The input buffer and the symbol table are held only for the length of one decode call.
 */
package town.dataserver.blobdecoder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.Stopwatch;
import town.dataserver.tools.StringTrimmer;

public abstract class DumpDecoder extends Decoder {
    /**
     * Base added to raw time values by calculateDumpTime and calculateDumpTimeVar. While it is 0,
     * calculateDumpTime falls back to getValueAsLtoTime with a zero base.
     */
    public long timeSince1970 = 0;      //Base time in seconds since 1970
    /**
     * Divisor for the full-pass counts in createDumpHeader. While it is 0 or negative, header
     * slots 29 and 30 are never set.
     */
    public long dataSetsPerFullFilePass = 0;    //A full pass length

    /**
     * Multiplier in the median speed formula, set by applyDensityCode. For a density code with no
     * case it stays 0, so any finite speed computes to 0.
     */
    protected long cartridgeCapacityScale = 0;
    /**
     * Scale used for the written-feet-per-retry ratio; set together with readRateFactor by
     * applyDensityCode.
     */
    protected double writeRateFactor = 0;
    protected double readRateFactor = 0;

    /**
     * Starts at 0 while the other thresholds start as NaN. Comparisons with NaN are always false,
     * so with an unmatched density only this threshold can mark a value as Degraded.
     */
    protected double errorDegradedThreshold = 0;
    /**
     * NaN until applyDensityCode sets it, so an error rate can only be marked Poor after a known
     * density code.
     */
    protected double errorPoorThreshold = Double.NaN;

    /**
     * Speed thresholds are lower bounds: a speed at or below them is flagged, unlike the error
     * thresholds, which flag values at or above.
     */
    protected double speedDegradedThreshold = Double.NaN;
    protected double speedPoorThreshold = Double.NaN;

    /**
     * Compared with feetWrittenPerRetry; a value at or below it counts as Degraded.
     */
    protected double ratioDegradedThreshold = Double.NaN;
    protected double ratioPoorThreshold = Double.NaN;

    /**
     * Limits for readFeetPerReadError, kept separate from the ratio thresholds because several
     * density codes give them different values.
     */
    protected double ratioDegradedLimit = Double.NaN;
    protected double ratioPoorLimit = Double.NaN;


    // set to null if drive does not check FSCs
    protected int[] driveReplacementFscs = null;


    static final int MODE_64 = 64;

    static final int MODE_20 = 20;

    /**
     * Added to an entry offset when createDumpHeader reads the 16-character product id directly
     * from the dump.
     */
    int headerOffset = 0;
    /**
     * Built lazily by getSymbols and cleared at the end of each buildEventListFromFile call.
     */
    protected DumpDecoderSymbols symbols = null;

    /**
     * Holds the input only during buildEventListFromFile, so getDataBuffer returns null before and
     * after a decode.
     */
    private byte[] dataBuffer;

    Calendar calendar = Calendar.getInstance();

    static final int GLOB_64 = 64;
    static final int GLOB_66 = 66;
    static final int GLOB_68 = 68;
    static final int GLOB_70 = 70;
    static final int GLOB_88 = 88;
    static final int GLOB_90 = 90;
    static final int GLOB_92 = 92;
    static final int GLOB_93 = 93;
    static final int GLOB_94 = 94;
    static final int GLOB_96 = 96;
    static final int GLOB_98 = 98;
    static final int GLOB_81 = 81;
    static final int GLOB_82 = 82;
    static final int GLOB_83 = 83;
    static final int GLOB_84 = 84;
    static final int GLOB_85 = 85;
    static final int GLOB_86 = 86;
    static final int GLOB_87 = 87;
    static final int GLOB_89 = 89;

    /**
     * Caps the entry totals in getNumberOfEntries and checkGlobs. The check happens after a glob's
     * count is added, so the total can pass 500 by up to one glob's entries.
     */
    static final int MAX_ENTRY_COUNT = 500;

    /**
     * Matched against event names with getEventByEndOfName, so it also matches longer names ending
     * in this text.
     */
    static final String ERP_ERROR_TABLE_NAME = "ERP Error Count Table";
    static final String VPD_ENGINEERING_LOG_NAME = "VPD Engineering Log";
    static final String CHN_SCOREBOARD_NAME = "CHN Scoreboard";

    /**
     * Result texts that addAutoAnalysis writes into the Result and Auto Analysis Result columns.
     */
    static final String PASSED_RESULT = "Passed";
    static final String FAILED_RESULT = "Failed";
    static final String NOT_SUPPORTED_RESULT = "Not Supported";

    /**
     * Called for each entry not handled by a special branch. buf carries the 12-byte prefix, start
     * is 12, length is the payload length, type is the derived id and subtype is the revision.
     */
    abstract void decodeEntries(LinkedList eventList, byte[] buf, int start, int length, int type, int subtype);

    /**
     * Called in addition to the main handling for id -805306112 revision 259, at offset 40 of the
     * prefixed entry buffer.
     */
    abstract void decodeEntry(LinkedList eventList, byte[] buf, int start);

    /**
     * Called in addition to the main handling for id -805306096 revision 259, at offset 40 of the
     * prefixed buffer.
     */
    abstract void decodeSubEntries(LinkedList eventList, byte[] buf, int startOfSub);

    /**
     * Receives the whole prefixed buffer for entries with id -805306107, after the main branch has
     * handled them.
     */
    abstract void decodeList(LinkedList eventList, byte[] buf);

    /**
     * Runs once per decode, after dataBuffer is set and before any glob walk, so it sees the same
     * array the walkers later read.
     */
    abstract void prepareBuffer(byte[] buf);

    /**
     * Default does nothing; subclasses may override it.
     */
    void onSizeHint(int size) {}

    DumpDecoder(Blob myBlob) {
        super(myBlob);
    }

    /**
     * Builds the event list.
     */
    @Override
    public LinkedList buildEventListFromFile(byte[] buf) {
        // The loop starts its counter at -1, so the first pass builds a first dump header before
        // any entry is decoded. The header is built again after all entries, once the VPD,
        // cartridge and log events exist. Every exception from one entry's decoding is swallowed,
        // so a bad entry skips only itself.
        LinkedList eventList = new LinkedList();

        // The buffer is kept as a member because several methods read it through getDataBuffer()
        dataBuffer = buf;
        // dataBuffer must be assigned first because prepareBuffer and the walkers read it through
        // getDataBuffer.
        prepareBuffer(getDataBuffer());

        long currentOffset = 0; // at this offset the current identified
        // dump element can be found.
        int currentLength = 0;
        int elementCount = -1;

        // Only adds summary rows; decoding goes on even when the structure check reports a
        // failure.
        this.checkGlobs(getDataBuffer());

        // Counts entries across all globs; a glob with id 28 contributes its internal table count,
        // every other glob contributes one.
        elementCount = getNumberOfEntries(getDataBuffer());

        Stopwatch sw = new Stopwatch();

        // At most elementCount entries plus the header pass. The loop also stops once
        // currentOffset, which the copy loop leaves at the end of the last entry, reaches the
        // buffer end.
        for (int counter = -1;
             (currentOffset < getDataBuffer().length)
                    && (counter < elementCount);
             counter++) {
            int globFilter = 0;

            if (counter == -1) {
                createDumpHeader(eventList, getDataBuffer());
            } else {
                // Each of these three calls rescans the glob chain from the start, so total work
                // grows with the square of the entry count.
                currentOffset = getDumpEntryOffset(getDataBuffer(), counter);
                currentLength = getDumpEntrySize(getDataBuffer(), counter);
                globFilter = getGlobTypeForEntry(getDataBuffer(), counter);

                // A negative or overrunning entry aborts the whole loop, not just this entry. All
                // later entries are dropped and a failure summary is recorded.
                if (((currentOffset + currentLength) > getDataBuffer().length)
                        || (currentLength < 0)
                        || (currentOffset < 0)) {
                    addSummary(DumpCheckEntry.DECODING_BINARY_DATA, DumpCheckEntry.STATUS_FAILED, "Invalid element size ("
                            + currentLength + ") detected at offset "
                            + Integer.toHexString((int) currentOffset));

                    break;
                }
                // room for length, id and revision
                currentLength += 12;

                byte[] buffer;
                // Running out of memory for one entry silently ends decoding of the remaining
                // entries.
                try {
                    buffer = new byte[currentLength];
                } catch (OutOfMemoryError err) {
                    break;
                }


                int id;
                int revision = 0;

                // Entries inside a glob of type 28 carry their own 2-byte id at their offset.
                // Other globs get an id derived from the glob type. Example: glob type 5 gives
                // 13631488 + 5 - 805306368 = -791674875.
                if (globFilter == 28) {
                    id = DataFormat.getValueAsShortMoto(getDataBuffer(),
                            (int) currentOffset);
                } else {
                    id = 13631488 + globFilter;
                }
                id -= 805306368;
                // For both kinds of entry the revision is the 2-byte value right after the id
                // position.
                revision = DataFormat.getValueAsShortMoto(getDataBuffer(),
                        (int) (currentOffset + 2));

                int offset = 0;

                // Prefix layout: bytes 0-3 hold the total length including the prefix, bytes 4-7
                // the derived id and bytes 8-11 the revision.
                DataFormat.setUnsignedLONG(currentLength, buffer, offset);
                offset += 4;

                DataFormat.setUnsignedLONG(id, buffer, offset);

                offset += 4;

                DataFormat.setUnsignedLONG(revision, buffer, offset);

                int offsetdst = 12;

                // Copies the payload after the prefix. If the dump ends early, the rest of the
                // buffer stays zero.
                for (int i = 0; (i < (currentLength - 12)) &&
                        currentOffset < getDataBuffer().length; i++) {
                    buffer[offsetdst] = getDataBuffer()[(int) currentOffset];
                    offsetdst++;
                    currentOffset++;
                }
                try { // Protect complete area from any decoding issues
                    // An empty library log gets id and revision set to Integer.MAX_VALUE, so no id
                    // test below matches and it falls to the generic branch. A non-empty one is
                    // replaced by the converted layout and its new length.
                    if (id == -805306351 && revision == 17) {
                        if (currentLength == 12) {
                            // workaround for a library log with 0 length
                            id = Integer.MAX_VALUE;
                            revision = Integer.MAX_VALUE;
                        } else {
                            buffer = convertLibraryLog2(buffer);
                            currentLength = buffer.length;
                        }
                    }

                    // This id is added as a raw entry only by DefaultDecoder and only when there
                    // is payload; other decoders drop it.
                    if (id == -805306362) {
                        if (this instanceof DefaultDecoder) {
                            if (currentLength > 12) { // only if the buffer holds data
                                addBlobEntry(eventList, buffer, 12, currentLength - 12, id, revision);
                            }
                        }
                    } else if (id == -805306109 &&
                            revision == 256 && AclChecker.isGranted(50, blob.ACLKeyList)) {
                        decodeKerPrintf("KER PRINTF", eventList, buffer, 28);
                    } else if (id == -805306036 &&
                            AclChecker.isGranted(20, blob.ACLKeyList)) {
                        decodeKerPrintf("LOG EVENTF", eventList, buffer, 28);
                    } else if (id == -805306348 &&
                            revision == 0 && AclChecker.isGranted(20, blob.ACLKeyList)) {
                        decodeLibTrace2(eventList, buffer, 28);
                    } else {
                        // Type-28 globs are added as raw entries; all other globs go to the
                        // subclass hook.
                        if (globFilter != 28) {
                            decodeEntries(eventList, buffer, 12, currentLength - 12, id, revision);
                        } else {
                            addBlobEntry(eventList, buffer, 12, currentLength - 12, id, revision);
                        }
                    }
                    // sub-structures are decoded directly here to build the correct hierarchy
                    if (id == -805306111 && revision == 259) {
                        buildSubListFromCartrigdeMemory(eventList, buffer, 40);
                    }

                    if (id == -805306112 && revision == 259) {
                        decodeEntry(eventList, buffer, 40);
                    }

                    if (id == -805306096 && revision == 259) {
                        decodeSubEntries(eventList, buffer, 40);
                    }

                    if (id == -805306107) {
                        decodeList(eventList, buffer);
                    }
                    if (id == -805306105) {
                        buildSubListFromModeSense(eventList, buffer);
                    }
                } catch (Exception ignoreMe) {
                }
            }
        }

        if (DEBUG) {
            sw.elapsedTime();
            System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Decoding Time ", 40, ".") + " " + sw.elapsedTimeSinceStart());
        }

        // Must run after the entry loop because it reads the decoded Log Sense page 3E and Mode
        // Sense header events.
        computePerformanceEvents(eventList);

        if (DEBUG) {
            System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>createQualityEvent Time ", 40, ".") + " " + sw.elapsedTime());
        }

        waitForThreads();

        if (DEBUG) {
            System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Waiting for sort ", 40, ".") + " " + sw.elapsedTime());
        }

        // The second pass overwrites the header event created in the first pass, using values from
        // events decoded since then.
        createDumpHeader(eventList, getDataBuffer());

        if (DEBUG) {
            System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>createDumpHeader Time ", 40, ".") + " " + sw.elapsedTime());
        }

        adjustStringLength(eventList);

        // search nested entries
        LinkedList descrList = findAllDescriptors(-805306368, 237);
        if (descrList != null && descrList.size() > 0 && DumpCompressedFileDecoder.hasEmbeddedDump(getDataBuffer())) {
            String msg = "Dump has a nested Entry";
            byte[] buffer = new byte[msg.length() + 4];
            DataFormat.setUnsignedLONG(msg.length(), buffer, 0);
            for (long i = 0; i < msg.length(); i++) {
                buffer[(int) i + 4] = (byte) msg.charAt((int) i);
            }
            addBlobEntry(eventList, buffer, 0, buffer.length, -805306368, 237);
        }

        // From here on getDataBuffer returns null, so nothing after this point may read the input
        // through it. A later getSymbols call would build a fresh table.
        dataBuffer = null;
        symbols = null;

        // activate auto analyse
        addAutoAnalysis(eventList);

        // The count includes every event added so far, including the header, quality and
        // auto-analysis events.
        addSummary(DumpCheckEntry.DECODING_BINARY_DATA, DumpCheckEntry.STATUS_PASSED,
                "Passing complete " + eventList.size()
                        + " eventlist elements");
        addSummaryEvent(eventList);
        if (DEBUG) {
            System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Total Decoder Time ", 40, ".") + " " + sw.elapsedTimeSinceStart());
        }
        return eventList;
    }

    /**
     * Lazily builds and caches the symbol table. Because buildEventListFromFile clears it at the
     * end, each decode builds a new one.
     */
    protected DumpDecoderSymbols getSymbols() {
        if (symbols == null) {
            symbols = new DumpDecoderSymbols();
            symbols.initialize(this);
        }
        return symbols;
    }

    /**
     * Takes the first Density Code value of the Mode Sense Header event, drops a trailing 'h' and
     * parses the rest as hex. Example: "58h" becomes 0x58. No matching event or element leaves the
     * thresholds unchanged.
     */
    private void setDensityFromModeSense(LinkedList theList) {
        Event modeSenseEvent = Blob.getEventByEndOfName(theList, "Mode Sense Header");
        if (modeSenseEvent != null) {
            EventElement densityCodeElement = modeSenseEvent.getEventElementByName("Density Code");
            if (densityCodeElement != null) {
                String tempValue = densityCodeElement.getFirst();
                if (tempValue.endsWith("h")) {
                    tempValue = tempValue.substring(0, tempValue.length() - 1);
                }
                applyDensityCode(Integer.valueOf(tempValue, 16));
            }
        }
    }

    protected void applyDensityCode(int density) {
        // Each case sets all ten scale and threshold fields. An unmatched code leaves every field
        // at its current value, which is the initial default unless a previous call changed it.
        switch (density) {
            case 0x58:
                cartridgeCapacityScale = 2494120;
                writeRateFactor = 0.002474;
                readRateFactor = 0.002474;
                errorDegradedThreshold = 4.5;
                errorPoorThreshold = 6.5;
                speedDegradedThreshold = 1000.0;
                speedPoorThreshold = 500.0;
                ratioDegradedThreshold = 2.0;
                ratioPoorThreshold = 0.5;
                ratioDegradedLimit = 1.6;
                ratioPoorLimit = 0.8;
                break;

            case 0x5a:
                cartridgeCapacityScale = 2494120;
                writeRateFactor = 0.002474;
                readRateFactor = 0.002474;
                errorDegradedThreshold = 9.0;
                errorPoorThreshold = 10.0;
                speedDegradedThreshold = 500;
                speedPoorThreshold = 100;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 1.6;
                ratioPoorLimit = 0.8;
                break;

            case 0x44:
            case 0x46:
                cartridgeCapacityScale = 1966080;
                writeRateFactor = 0.001600;
                readRateFactor = 0.001600;
                // 0x44 and 0x46 share the capacity scale and rate factors but differ in the error
                // thresholds (8.0/10.0 against 6.0/8.6).
                if (density == 0x44) {
                    errorDegradedThreshold = 8.0;
                    errorPoorThreshold = 10.0;
                    speedDegradedThreshold = 5000;
                    speedPoorThreshold = 1000;
                    ratioDegradedThreshold = 2.0;
                    ratioPoorThreshold = 0.5;
                    ratioDegradedLimit = 1.6;
                    ratioPoorLimit = 0.8;
                } else {
                    errorDegradedThreshold = 6.0;
                    errorPoorThreshold = 8.6;
                    speedDegradedThreshold = 5000;
                    speedPoorThreshold = 1000;
                    ratioDegradedThreshold = 2.0;
                    ratioPoorThreshold = 0.5;
                    ratioDegradedLimit = 1.6;
                    ratioPoorLimit = 0.8;
                }
                break;

            case 0x57:
                cartridgeCapacityScale = 11943936;
                writeRateFactor = 0.009804;
                readRateFactor = 0.009804;
                errorDegradedThreshold = 15.0;
                errorPoorThreshold = 17.0;
                speedDegradedThreshold = 2000.0;
                speedPoorThreshold = 1000.0;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 10.0;
                ratioPoorLimit = 1.0;
                break;

            case 0x55:
            case 0x56:
                cartridgeCapacityScale = 6119424;
                writeRateFactor = 0.005031;
                readRateFactor = 0.005031;
                errorDegradedThreshold = 7.0;
                errorPoorThreshold = 8.0;
                speedDegradedThreshold = 5000;
                speedPoorThreshold = 1000;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 0.8;
                ratioPoorLimit = 0.4;
                break;

            case 0x5c:
            case 0x5d:
                cartridgeCapacityScale = 6119424;
                writeRateFactor = 0.005031;
                readRateFactor = 0.005031;
                errorDegradedThreshold = 5.0;
                errorPoorThreshold = 6.0;
                speedDegradedThreshold = 5000;
                speedPoorThreshold = 1000;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 0.8;
                ratioPoorLimit = 0.4;
                break;

            case 0x54:
                cartridgeCapacityScale = 6119424;
                writeRateFactor = 0.005031;
                readRateFactor = 0.005031;
                errorDegradedThreshold = 7.0;
                errorPoorThreshold = 8.0;
                speedDegradedThreshold = 5000;
                speedPoorThreshold = 1000;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 0.8;
                ratioPoorLimit = 0.4;
                break;

            case 0x5e:
                cartridgeCapacityScale = 6119424;
                writeRateFactor = 0.005031;
                readRateFactor = 0.005031;
                errorDegradedThreshold = 6.0;
                errorPoorThreshold = 8.0;
                speedDegradedThreshold = 5000;
                speedPoorThreshold = 1000;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 0.8;
                ratioPoorLimit = 0.4;
                break;

            case 0x59:
                cartridgeCapacityScale = 11943936;
                writeRateFactor = 0.009804;
                readRateFactor = 0.009804;
                errorDegradedThreshold = 15.0;
                errorPoorThreshold = 17.0;
                speedDegradedThreshold = 2000.0;
                speedPoorThreshold = 1000.0;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 10.0;
                ratioPoorLimit = 1.0;
                break;

            case 0x60:
            case 0x62:
                cartridgeCapacityScale = 11943936;
                writeRateFactor = 0.009804;
                readRateFactor = 0.009804;
                errorDegradedThreshold = 15.0;
                errorPoorThreshold = 17.0;
                speedDegradedThreshold = 1000.0;
                speedPoorThreshold = 500.0;
                ratioDegradedThreshold = 0.01;
                ratioPoorThreshold = 0.001;
                ratioDegradedLimit = 10.0;
                ratioPoorLimit = 1.0;
                break;

            default:
                break;
        }
    }

    private void computePerformanceEvents(LinkedList eventList) {
        // Produces one quality event from the engineering log sense page. It sets the density
        // thresholds first, then computes four ratios plus one unrated ratio. Exactly nine strings
        // go into the event: a value and a rating for four metrics and a value alone for
        // writtenFeetPerReadRetry. The event is only added when the page event and both its PARAM
        // ID and PARAM VALUE columns exist.
        Event erpEvent = Blob.getEventByEndOfName(eventList, "Log Sense PAGE: 3E: Engineering Use");

        if (erpEvent != null) {
            Vector valuesVector = new Vector();
            EventElement paramIDElement = erpEvent.getEventElementByName("PARAM ID");
            EventElement paramValueElement = erpEvent.getEventElementByName("PARAM VALUE");

            if (paramIDElement != null && paramValueElement != null) {
                DecimalFormat df = new DecimalFormat("#.0");
                setDensityFromModeSense(eventList);

                // A missing parameter yields "", which makes Integer.valueOf throw. The catch then
                // leaves the rate at NaN, and the NaN is reported as "N/A".
                String totalNonMediumErrors = getEventElementValue(erpEvent, "010Fh");
                String recoveredDriveErrors = getEventElementValue(erpEvent, "010Eh");
                String totalMediumWriteErrors = getEventElementValue(erpEvent, "0160h");
                String relocatedMediumWriteErrors = getEventElementValue(erpEvent, "0161h");
                double aggregatedErrorRate = Double.NaN;
                try {
                    // Example: 10 + 5 non-medium errors over 2 + 1 medium write errors gives 15 /
                    // 3 = 5.0. With density 0x58 (thresholds 4.5/6.5) the rating is "Degraded/N
                    // (4.5/6.5)". Adding 0.0 forces double division, so a zero divisor yields
                    // Infinity or NaN instead of an exception.
                    aggregatedErrorRate = (Integer.valueOf(totalNonMediumErrors).intValue() + Integer.valueOf(recoveredDriveErrors).intValue() + 0.0) / (Integer.valueOf(totalMediumWriteErrors).intValue() + Integer.valueOf(relocatedMediumWriteErrors).intValue() + 0.0);
                } catch (Exception ignoreMe) {
                }
                // Each metric adds exactly two strings, or two "N/A" values, so the positions in
                // the packed buffer stay fixed.
                if (Double.isNaN(aggregatedErrorRate) || Double.isInfinite(aggregatedErrorRate)) {
                    valuesVector.add("N/A");
                    valuesVector.add("N/A");
                } else {
                    valuesVector.add(df.format(aggregatedErrorRate));

                    String degradedMsg = "N";
                    String poorMsg = "N";
                    if (aggregatedErrorRate >= errorDegradedThreshold) {
                        degradedMsg = "Degraded";
                    }
                    if (aggregatedErrorRate >= errorPoorThreshold) {
                        poorMsg = "Poor";
                    }
                    valuesVector.add(degradedMsg + "/" + poorMsg + " (" + errorDegradedThreshold + "/" + errorPoorThreshold + ")");
                }


                String feetOfTapeWrittenToTrack0H = getEventElementValue(erpEvent, "0150h");
                String feetOfTapeWrittenToTrack32H = getEventElementValue(erpEvent, "0151h");
                String feetOfTapeReadFromTrack0H = getEventElementValue(erpEvent, "0134h");
                String feetOfTapeReadFromTrack32H = getEventElementValue(erpEvent, "0135h");
                double medianSpeed = Double.NaN;
                try {
                    // Feet written on both tracks times the capacity scale, divided by feet read
                    // on both tracks. Lower values are worse, so the comparisons below use <=
                    // against the thresholds.
                    medianSpeed = ((Integer.valueOf(feetOfTapeWrittenToTrack0H).intValue() + Integer.valueOf(feetOfTapeWrittenToTrack32H).intValue() + 0.0) * cartridgeCapacityScale) / (Integer.valueOf(feetOfTapeReadFromTrack0H).intValue() + Integer.valueOf(feetOfTapeReadFromTrack32H).intValue() + 0.0);
                } catch (Exception ignoreMe) {
                }
                if (Double.isNaN(medianSpeed) || Double.isInfinite(medianSpeed)) {
                    valuesVector.add("N/A");
                    valuesVector.add("N/A");
                } else {
                    valuesVector.add(df.format(medianSpeed));

                    String degradedMsg = "N";
                    String poorMsg = "N";
                    if (medianSpeed <= speedDegradedThreshold) {
                        degradedMsg = "Degraded";
                    }
                    if (medianSpeed <= speedPoorThreshold) {
                        poorMsg = "Poor";
                    }
                    valuesVector.add(degradedMsg + "/" + poorMsg + " (" + speedDegradedThreshold + "/" + speedPoorThreshold + ")");
                }


                String writeRetries = getEventElementValue(erpEvent, "0100h");
                String writeRetriesWFormatters = getEventElementValue(erpEvent, "0101h");
                double feetWrittenPerRetry = Double.NaN;

                try {
                    // Unlike the other metrics, this value is added with String.valueOf at full
                    // precision, not through the "#.0" format.
                    feetWrittenPerRetry = ((Integer.valueOf(totalMediumWriteErrors).intValue() + Integer.valueOf(relocatedMediumWriteErrors).intValue() + 0.0) * writeRateFactor) / (Integer.valueOf(writeRetries).intValue() + Integer.valueOf(writeRetriesWFormatters).intValue() + 0.0);
                } catch (Exception ignoreMe) {
                }

                if (Double.isNaN(feetWrittenPerRetry) || Double.isInfinite(feetWrittenPerRetry)) {
                    valuesVector.add("N/A");
                    valuesVector.add("N/A");
                } else {
                    valuesVector.add(String.valueOf(feetWrittenPerRetry));

                    String degradedMsg = "N";
                    String poorMsg = "N";
                    if (feetWrittenPerRetry <= ratioDegradedThreshold) {
                        degradedMsg = "Degraded";
                    }
                    if (feetWrittenPerRetry <= ratioPoorThreshold) {
                        poorMsg = "Poor";
                    }
                    valuesVector.add(degradedMsg + "/" + poorMsg + " (" + ratioDegradedThreshold + "/" + ratioPoorThreshold + ")");
                }


                String readRetries = getEventElementValue(erpEvent, "0228h");
                String readRetriesWFormatters = getEventElementValue(erpEvent, "0229h");
                String totalMediumReadErrors = getEventElementValue(erpEvent, "0220h");
                String relocatedMediumReadErrors = getEventElementValue(erpEvent, "0221h");


                double writtenFeetPerReadRetry = Double.NaN;
                double readFeetPerReadError = Double.NaN;

                try {
                    // Only the value is reported for this ratio; no degraded or poor rating is
                    // computed.
                    writtenFeetPerReadRetry = ((Integer.valueOf(feetOfTapeWrittenToTrack0H).intValue() + Integer.valueOf(feetOfTapeWrittenToTrack32H).intValue() + 0.0) * readRateFactor) / (Integer.valueOf(readRetries).intValue() + Integer.valueOf(readRetriesWFormatters).intValue() + 0.0);

                } catch (Exception ignoreMe) {
                }
                try {
                    // Rated against ratioDegradedLimit and ratioPoorLimit, not the ratio
                    // thresholds.
                    readFeetPerReadError = ((Integer.valueOf(totalMediumWriteErrors).intValue() + Integer.valueOf(relocatedMediumWriteErrors).intValue() + 0.0) * readRateFactor) / (Integer.valueOf(totalMediumReadErrors).intValue() + Integer.valueOf(relocatedMediumReadErrors).intValue() + 0.0);
                } catch (Exception ignoreMe) {
                }

                if (Double.isNaN(writtenFeetPerReadRetry) || Double.isInfinite(writtenFeetPerReadRetry)) {
                    valuesVector.add("N/A");
                } else {
                    valuesVector.add(df.format(writtenFeetPerReadRetry));
                }

                if (Double.isNaN(readFeetPerReadError) || Double.isInfinite(readFeetPerReadError)) {
                    valuesVector.add("N/A");
                    valuesVector.add("N/A");
                } else {
                    valuesVector.add(df.format(readFeetPerReadError));

                    String degradedMsg = "N";
                    String poorMsg = "N";
                    if (readFeetPerReadError <= ratioDegradedLimit) {
                        degradedMsg = "Degraded";
                    }
                    if (readFeetPerReadError <= ratioPoorLimit) {
                        poorMsg = "Poor";
                    }
                    valuesVector.add(degradedMsg + "/" + poorMsg + " (" + ratioDegradedLimit + "/" + ratioPoorLimit + ")");
                }

                // The size is reserved as 4 bytes plus the character count per string; a null
                // string counts as zero characters.
                int stringLen = 0;

                for (Iterator eventIterator = valuesVector.iterator(); eventIterator.hasNext(); ) {
                    String next = (String) eventIterator.next();
                    if (next != null) {
                        stringLen += next.length();
                    }
                    stringLen += 4;
                }

                byte[] qualityBuffer = new byte[stringLen];
                int vectorOffset = 0;

                // Offsets advance by length + 4 per string, matching the size computed above, so
                // the buffer is filled exactly.
                for (Iterator vectorIterator = valuesVector.iterator(); vectorIterator.hasNext(); ) {
                    String next = (String) vectorIterator.next();
                    if (next == null) {
                        next = "";
                    }
                    DataFormat.setVarString(next, qualityBuffer, vectorOffset);
                    vectorOffset += next.length();
                    vectorOffset += 4;
                }

                // The packed strings go into a single event with id -798752511, revision 1.
                addBlobEntry(eventList, qualityBuffer, 0, qualityBuffer.length, -798752511, 1);
            }
        }
    }

    private String getEventElementValue(Event event, String elementName) {
        // Finds the row whose trimmed PARAM ID equals elementName, ignoring case (so "010fh"
        // matches "010Fh"), and returns PARAM VALUE at the same index. It returns "" when no row
        // matches. Both columns are assumed to exist, which computePerformanceEvents checks before
        // calling.
        EventElement idElementToCheck = event.getEventElementByName("PARAM ID");
        EventElement valueElementToCheck = event.getEventElementByName("PARAM VALUE");

        String value = "";
        for (int i = 0; i < idElementToCheck.getValuesListSize(); i++) {
            if (idElementToCheck.getValue(i).trim().equalsIgnoreCase(elementName)) {
                value = valueElementToCheck.getValue(i);
                break;
            }
        }
        return value;
    }

    protected String formatDumpTime(int timeLow, int timeHigh) {
        // Adds timeLow seconds to a fixed base time parsed in the configured time zone. timeHigh
        // is appended after a dot without padding. Example: timeLow 3600 and timeHigh 5 give the
        // base time plus one hour followed by ".5". A parse failure returns "".
        String ret = "";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone(DataFormat.getTimeZoneId()));
        long long_date = 0;

        Date date;

        try {
            date = df.parse("2001-01-01 02:00:00");
            long_date = date.getTime();
        } catch (ParseException pe) {
            return ret;
        }
        long long_date_new = long_date + (timeLow * 1000L);
        date.setTime(long_date_new);

        ret = df.format(date) + "." + String.valueOf(timeHigh);

        return ret;

    }

    /**
     * LibTrace decoding
     *
     * @param eventList
     * @param buf
     * @param startOfSub
     */

    private void decodeLibTrace2(LinkedList eventList, byte[] buf, int startOfSub) {

        // Decodes a ring of fixed-length trace records into one multi-line text value. Header
        // words at offsets 24, 28 and 32 give the record count, record length and last written
        // index. Each record's tag is looked up in the symbol table, and the matching field layout
        // drives how its bytes are printed. The event is put at the list head before validation,
        // so an invalid header leaves it there with an empty element.
        StringBuffer b = new StringBuffer("\n");

        Event e = new Event(this);
        e.setEventName("LDI Trace");

        eventList.addFirst(e);
        e.setEventTreeIndex(eventList.size());
        EventElement trace = new EventElement("Decoded Data"); //$NON-NLS-1$
        e.addEventElement(trace);
        addSummary(DumpCheckEntry.ADDING_TO_EVENTLIST, DumpCheckEntry.STATUS_PASSED, e.getEventName());

        int files = DataFormat.getValueAsIntMoto(buf, 24);
        int fileLength = DataFormat.getValueAsIntMoto(buf, 28);
        int lastFileIndex = DataFormat.getValueAsIntMoto(buf, 32);

        // A last index above the record count means the header is corrupt; decoding stops after a
        // failure summary.
        if (files < lastFileIndex) {
            addSummary(DumpCheckEntry.DECODING_BINARY_DATA, DumpCheckEntry.STATUS_FAILED, "LibTrace structure invalid");
            System.out.println("decodeLibTrace() LibTrace structure invalid");
            return;
        }

        String timeStamp = "";
        if (this instanceof DumpDecoder) {
            timeStamp = calculateDumpTime(buf, 16);
        } else {
            timeStamp = formatDumpTime(DataFormat.getValueAsIntMoto(buf, 16), //$NON-NLS-1$
                    DataFormat.getValueAsIntMoto(buf, 20));
        }
        b.append(padLabelLine("Time", timeStamp, 20));
        b.append(padLabelLine("RecCount", Integer.toString(files), 20));
        b.append(padLabelLine("RecLength", Integer.toString(fileLength), 20));
        b.append(padLabelLine("LastRecord", Integer.toString(lastFileIndex), 20));
        b.append("\n");

        // Start with the record after the last written one,
        // or with the first record if the last index equals the record count.
        int lastWanted;
        // Walks the ring oldest first. Example: 10 records with last index 3 visit records 4 to 9,
        // then 0 to 3. A last index equal to the count starts at record 0.
        if (lastFileIndex == files) {
            lastWanted = 0;
        } else {
            lastWanted = lastFileIndex + 1;
        }

        // For these two decoder types each record starts its time and tag fields 8 bytes later.
        int tOffset = 0;
        if ((this instanceof DumpDecoder3580Gen6) || (this instanceof DriveLogBlobDecoder)) {
            tOffset = 8;
        }
        for (int i = 0; i < files; i++) {
            // Record address: index times record length, plus the 12-byte prefix and the
            // sub-header start. Example: index 4, length 64, start 28 gives 256 + 40 = 296.
            int ix = (lastWanted * fileLength) + 12 + startOfSub;
            String temp = "";
            if (this instanceof DumpDecoder) {
                temp = calculateDumpTime(buf, ix + tOffset);
            } else {
                temp = formatDumpTime(DataFormat.getValueAsIntMoto(buf, ix), //$NON-NLS-1$
                        DataFormat.getValueAsIntMoto(buf, ix + 4));
            }
            b.append(padLabelLine("**** LDI Trace", temp, 30));

            // A single leading '0' is stripped from the 4-byte hex tag before the lookup, e.g.
            // "0A1B" becomes "A1B".
            temp = DataFormat.getMOTOVARHEX(buf, ix + 8 + tOffset, 4);
            b.append(padLabelLine("", "tag=" + temp, 30));
            if (temp.startsWith("0")) {
                temp = temp.substring(1, temp.length());
            }
            // look up the tag in the symbol key list
            String traceKey = getSymbols().getKeyStringByStartString("KEY1=_KEYS_LIBTRACE", temp);
            if (traceKey != null) {
                String[] values = getSymbols().getValuesForKey("KEY1=" + traceKey); //$NON-NLS-1$
                // A tag without a field layout is printed as raw hex of the record minus its 8
                // header bytes, or of the whole record when that would be zero or less.
                if (values == null) {
                    int usefulLength = fileLength - 8;
                    if (usefulLength <= 0) {
                        usefulLength = fileLength;
                    }
                    b.append("  UNKNOWN TRACE").append("\n");
                    String key = "" + usefulLength + " (" + traceKey + ")";
                    b.append(padLabelLine("size", key, 30));
                    temp = DataFormat.getBINARY(buf, ix + 8 + tOffset, usefulLength);
                    b.append(padLabelLine("0x00000000", temp, 30));
                } else {
                    // values[0] is skipped. Each later line holds an offset, a length and a format
                    // text. The length is clipped so the field ends within the record's payload:
                    // with record length 64, offset 50 and length 10, the length becomes 6.
                    int start = 1;
                    for (int j = start; j < values.length; j++) {
                        String value = values[j];
                        StringTokenizer stringTokenizer2 = new StringTokenizer(value);
                        if (stringTokenizer2.countTokens() >= 3) {
                            String offsetTag = stringTokenizer2.nextToken("   ");
                            int offset = Integer.parseInt(offsetTag);
                            String lengthTag = stringTokenizer2.nextToken(" ");
                            int length = Integer.parseInt(lengthTag);
                            if ((offset + length) > (fileLength - 8)) {
                                length = fileLength - 8 - offset;
                            }
                            temp = stringTokenizer2.nextToken("\n").trim();

                            // The first character of the format text picks the output: "T" prints
                            // literal text, "s" a quoted string, "h" and "u" hex bytes, and lines
                            // starting with a quote are skipped.
                            if (temp.startsWith("T ") || (temp.startsWith("T") && temp.length() == 1)) {  //$NON-NLS-1$ //$NON-NLS-2$
                                temp = temp.substring(1, temp.length());
                                b.append(temp + "\n");
                                continue;
                            }
                            if (temp.startsWith("s ")) {    //$NON-NLS-1$
                                temp = temp.substring(1, temp.length()).trim();
                                String data = DataFormat.getFixedString(buf, ix + 8 + tOffset + offset, length);
                                b.append(padLabelLine(temp, "'" + data + "'", 30));
                                continue;
                            }
                            if (temp.startsWith("' ")) {    //$NON-NLS-1$
                                temp.replaceAll("'", "");
                                continue;
                            }
                            if (temp.startsWith("h ")) {    //$NON-NLS-1$
                                temp = temp.substring(1, temp.length()).trim();
                                String data = DataFormat.getBINARY(buf, ix + 8 + tOffset + offset, length);
                                b.append(padLabelLine(temp, data, 30));
                                continue;
                            }
                            if (temp.startsWith("u ")) {    //$NON-NLS-1$
                                temp = temp.substring(1, temp.length()).trim();
                                String data = DataFormat.getBINARY(buf, ix + 8 + tOffset + offset, length);
                                b.append(padLabelLine(temp, data, 30));
                                continue;
                            }
                            // Any other format is "type key". An '@' in the type names a symbol
                            // table to look the value up in. A '>' selects one data byte: the
                            // digit after '>' is the shift count and the digit before it is the
                            // AND mask. Example: byte 180 shifted by 2 is 45, and 45 & 3 = 1.
                            StringTokenizer stringTokenizer3 = new StringTokenizer(temp);
                            if (stringTokenizer3.countTokens() >= 2) {
                                String dataType = stringTokenizer3.nextToken(" ").trim();
                                String key = stringTokenizer3.nextToken("\n").trim();
                                String data;
                                if (dataType.indexOf("@") != -1) {
                                    String keyKey = dataType.substring(dataType.indexOf("@") + 1);
                                    keyKey = "KEY1=" + keyKey;

                                    if (dataType.indexOf(">") != -1) {
                                        String mask = dataType.substring(dataType.indexOf(">") + 1, dataType.indexOf(">") + 2);
                                        String tempData = dataType.substring(dataType.indexOf(">") - 1, dataType.indexOf(">"));

                                        int tempInt1 = Integer.parseInt(DataFormat.getUCHAR(buf, ix + 8 + tOffset + offset));
                                        int tempInt1_1 = Integer.parseInt(mask);
                                        int tempInt2 = Integer.parseInt(tempData);
                                        int tempResult = (tempInt1 >> tempInt1_1) & tempInt2 & 0xff;
                                        data = String.valueOf(tempResult);
                                    } else {
                                        // Without '>', the field is read as an integer of the
                                        // given length and its decimal text is turned into
                                        // lowercase hex for the lookup, e.g. "26" becomes "1a".
                                        data = DataFormat.getMOTOVARINT(buf, ix + 8 + tOffset + offset, length);
                                        data = Integer.toHexString(Integer.parseInt(data));
                                    }
                                    b.append(padLabelLine(key, getSymbols().getKeyStringByStartString(keyKey, data), 30));
                                } else if (dataType.endsWith("u") && dataType.indexOf(">") != -1) { //$NON-NLS-1$
                                    String mask = dataType.substring(dataType.indexOf(">") + 1, dataType.indexOf(">") + 2);
                                    String tempData = dataType.substring(dataType.indexOf(">") - 1, dataType.indexOf(">"));
                                    int tempInt1 = Integer.parseInt(DataFormat.getUCHAR(buf, ix + 8 + tOffset + offset));
                                    int tempInt1_1 = Integer.parseInt(mask);
                                    int tempInt2 = Integer.parseInt(tempData);
                                    int tempResult = (tempInt1 >> tempInt1_1) & tempInt2;
                                    data = String.valueOf(tempResult);
                                    b.append(padLabelLine(key, data, 30));
                                }
                            }
                        }

                    }
                }
            }
            b.append("\n");
            // Wraps back to record 0 after the last slot, so exactly `files` records are printed.
            if (lastWanted != (files - 1)) {
                lastWanted++;
            } else {
                lastWanted = 0; // restart with first entry
            }
        }
        // The whole trace is stored as one value, not one value per record.
        trace.addToList(b.toString());

    }

    /**
     * Formats a line: the label padded to labelMaxLen, then ": " and the text.
     *
     * @param label
     * @param text
     * @param labelMaxLen
     * @return
     */
    private String padLabelLine(String label, String text, int labelMaxLen) {
        // Example: label "Time" with width 20 gives "Time", 16 spaces, ": ", the text and a
        // newline. Labels longer than the width are not cut.
        String ret = new String();
        ret = label;
        for (int i = label.length(); i < labelMaxLen; i++) {
            ret = ret + " ";
        }
        ret = ret + ": ";
        ret = ret + text;
        ret = ret + "\n";
        return ret;
    }

    /**
     * Put the content of the KERPrintf table into a single event element
     *
     * @param eventList
     * @param buf
     */
    private void decodeKerPrintf(String theEventName, LinkedList eventList, byte[] buf, int startOfSub) {

        // Two layouts are supported. With a record length of 80 the records form a ring read
        // oldest first into a single Traces column. Otherwise 96-byte records are scanned in
        // order, each with a time at +2 and 80 text bytes at +15, filling parallel Time and Traces
        // columns. The event goes to the list head only after the header passes validation.
        Event e = new Event(this);
        e.setEventName(theEventName);
        EventElement trace = new EventElement("Traces"); //$NON-NLS-1$

        EventElement timeElement = new EventElement("Time (sec)          ;");
        int entries = DataFormat.getValueAsIntMoto(buf, 24);
        int fileLength = DataFormat.getValueAsIntMoto(buf, 28);
        int lastFileIndex = DataFormat.getValueAsIntMoto(buf, 32);

        if (entries < lastFileIndex) {
            addSummary(DumpCheckEntry.DECODING_BINARY_DATA, DumpCheckEntry.STATUS_FAILED, "KERPrintf structure invalid");
            System.out.println("decodeKERPrintf() KERPrintf structure invalid");
            return;
        }

        // Start with the record after the last written one,
        // or with the first record if the last index equals the record count.
        int lastWanted;
        // Same oldest-first ring start as in decodeLibTrace2.
        if (lastFileIndex == entries) {
            lastWanted = 0;
        } else {
            lastWanted = lastFileIndex + 1;
        }

        if (fileLength == 80) {
            for (int i = 0; i < entries; i++) {
                int ix = (lastWanted * fileLength) + 12 + startOfSub;

                // Each 80-byte record becomes one value with its line breaks removed.
                trace.addToList(DataFormat.getFixedString(buf, ix, fileLength).replaceAll("\n", "").replaceAll("\r", ""));

                if (lastWanted != (entries - 1)) {
                    lastWanted++;
                } else {
                    lastWanted = 0; // restart with first entry
                }
            }
        } else {
            String temp = "";

            // Example: with startOfSub 28, records start at 40, 136, 232 and so on. The loop stops
            // when a record's 80-character text would pass the buffer end.
            int offset = 12 + startOfSub;
            int step = 96;
            while (offset < buf.length && offset + 15 + 80 <= buf.length) {
                try {
                    temp = DataFormat.getFixedString(buf, offset + 15, 80);
                    temp = temp.replaceAll("\n", "").replace("\\", " ").trim();
                    String time = calculateDumpTime(buf, offset + 2);
                    // A record is kept only when its text is non-empty and its time text is longer
                    // than 4 characters. Both columns are filled together, so they stay the same
                    // length.
                    if (temp.length() > 0 && time.length() > 4) {
                        trace.addToList(temp);
                        timeElement.addToList(time);
                    }
                } catch (Exception e1) {// in case of an exception: skip this entry
                }
                offset += step;
            }
            e.addEventElement(timeElement);
        }

        e.addEventElement(trace);
        e.setRepeatOffset(0);
        // The tree index is the list size before this event is added.
        e.setEventTreeIndex(eventList.size());
        eventList.addFirst(e);
        addSummary(DumpCheckEntry.ADDING_TO_EVENTLIST, DumpCheckEntry.STATUS_PASSED, e.getEventName());
    }

    private byte[] convertLibraryLog2(byte[] buf) {
        // Rebuilds a library log into a compact list of variable-length entries. The raw table is
        // an 8-byte-slot ring whose entries can start mid-slot and wrap. The table is doubled so
        // wrapped entries read contiguously, a start offset is searched that begins a run of
        // plausible entry lengths, and entries are copied out with a length byte inserted after
        // their first 8 bytes. An out-of-range read throws into the caller's catch, which then
        // skips this entry.
        byte[] ret = null;
        byte[] comp = null;
        int off = 0;

        int files = DataFormat.getValueAsIntMoto(buf, 24);   // entry counter
        int fileLength = DataFormat.getValueAsIntMoto(buf, 28); // length, must be 8 here
        int startOfSub = 24;
        int lastFileIndex = DataFormat.getValueAsIntMoto(buf, 32);

        // The slot length must be 8 and the count must fit the bytes after the 36-byte head.
        // Example: an 836-byte buffer allows at most (836 - 36) / 8 = 100 slots. Failing input is
        // returned unchanged, so the caller decodes the raw buffer.
        if (fileLength != 8 || files < 0 || files < lastFileIndex
                || files > (buf.length - 12 - startOfSub) / fileLength) {
            addSummary(DumpCheckEntry.DECODING_BINARY_DATA, DumpCheckEntry.STATUS_FAILED, "Library structure invalid");
            System.out.println("convertLibraryLog() Library structure invalid");
            return buf;
        }
        ret = new byte[files * (fileLength + 10)];
        comp = new byte[files * 3 * fileLength];  // temp array holding the entry table twice

        // copy whole array two times
        for (int i = 0; i < files * fileLength; i++) {
            comp[i] = buf[12 + startOfSub + i];
            comp[files * fileLength + i] = comp[i];
        }
        int len = 0; // entry length, result
        // Each entry keeps its length at byte 12. The first guess for the oldest entry is the slot
        // after the last written index.
        int pos1 = lastFileIndex * fileLength;  // most likely start to try for first valid entry in old entries
        int nrChecks = 0;
        int len0 = 0;
        len = getAlignedEntryLength(comp, pos1 + 12);   // one first entry test...
        int pos2 = pos1 + len;
        int getPos = 0;   // start at 0 if no start point is found
        // Tries shifts of 0, 4, up to 252 bytes behind the first guessed entry. The first shift
        // whose entry is followed by at least 9 more entries with lengths from 1 to 255 is taken.
        // If none qualifies, copying starts at offset 0.
        for (int tstSta = 0; tstSta < 255; tstSta += 4) {
            // try all starting points, see if first entry is followed by 10 more and stop at the first catch
            len = getAlignedEntryLength(comp, pos2 + 12 + tstSta);
            if (len > 0 && len < 255) {
                nrChecks = 0;
                int i1 = pos2 + len + tstSta;
                while (nrChecks < 10) {   // search for 10 consecutive entries
                    len0 = getAlignedEntryLength(comp, i1 + 12);
                    if (len0 > 0 && len0 <= 255) {
                        i1 = i1 + len0;
                        nrChecks++;
                    } else {
                        break;
                    }
                }
                if (nrChecks >= 9) // enough consecutive entries, take this as the start pos
                {
                    getPos = pos2 + tstSta;
                    break;
                }
            }
        }
        // copy the entries into the output buffer
        pos1 = getPos;
        len = getAlignedEntryLength(comp, pos1 + 12);
        off = 0;
        // Each copied entry becomes its first 8 bytes, a byte holding (length - 8), three zero
        // bytes, then bytes 8 onwards. Example: a raw length of 13 is read as 16 for the step but
        // emits 8 + 4 + 5 = 17 bytes. Copying stops at an implausible length or after twice the
        // table size.
        while (len > 0 && len < 255 && off < files * 2 * fileLength) {
            for (int i = 0; i < 8; i++) {
                ret[off] = comp[pos1 + i];
                off++;
            } // copy front part to output
            len0 = DataFormat.getValueAsIntMoto(comp, pos1 + 12);
            ret[off] = (byte) (len0 - 8);
            off++;
            ret[off] = (byte) 0;
            off++;
            ret[off] = (byte) 0;
            off++;
            ret[off] = (byte) 0;
            off++;
            for (int i = 8; i < len0; i++) {
                ret[off] = comp[pos1 + i];
                off++;
            }
            pos1 += len; // next entry
            len = getAlignedEntryLength(comp, pos1 + 12);
        }

        // Now copy the entries behind the sub header
        byte[] retOut = new byte[12 + startOfSub + off];
        //copy sub header from src
        for (int i = 0; i < startOfSub; i++) {
            retOut[12 + i] = buf[12 + i];
        }
        //copy entries from ret
        for (int i = 0; i < off; i++) {
            retOut[12 + startOfSub + i] = ret[i];
        }
        return retOut;
    }

    /**
     * Walks globs linked by size: the size is at +8, the id at +4, the version at +6, and the next
     * glob starts 20 bytes past the size. A non-28 glob is one entry located at i + 4. A type-28
     * glob holds a count and then 8-byte records whose first word is the entry's offset relative
     * to the glob. Example: pos 5, a plain glob, then a type-28 glob with 10 entries: the counter
     * reaches 11, and the index within the glob is 5 - (11 - 10) = 4.
     */
    public static int getDumpEntryOffset(byte[] buf, int pos) {
        int size = 0;
        int versionOffset = 0;
        long id = 0;
        int dumpVersion = 0;
        int entriesInGlob = 0;
        int i = 0;
        int counter = 0;
        int offsetEntryCount = getOffsetEntryCount(buf);
        int offsetGlob = getOffsetGlob(buf);

        while (i < buf.length - 28) {
            size = DataFormat.getValueAsIntMoto(buf, i + 8);
            id = DataFormat.getValueAsShortMoto(buf, i + 4);
            versionOffset = 0;
            dumpVersion = DataFormat.getValueAsShortMoto(buf, i + 6);

            if (id == 28) {
                // Version-1 type-28 globs have their count and table 4 bytes further in; this only
                // applies to the current glob.
                if (dumpVersion == 1) {
                    versionOffset = 4;
                }
                counter += DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + versionOffset);
            } else if (++counter > pos) {
                return i + 4;
            }
            if (counter > pos) {
                break;
            }
            i += size + 20;
        }
        entriesInGlob = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + versionOffset);
        int value = DataFormat.getValueAsIntMoto(buf,
                i + offsetEntryCount + 4 + (pos - (counter - entriesInGlob)) * 8 + versionOffset);
        // The table value is relative, so the glob start, the glob header size and the version
        // shift are added back.
        return value + versionOffset + offsetGlob + i;
    }

    /**
     * Same walk as getDumpEntryOffset. For a plain glob it returns the glob's size field. For a
     * type-28 glob it returns the second word of the entry's 8-byte record. Here only positive
     * table counts are added.
     */
    public static int getDumpEntrySize(byte[] buf, int pos) {
        int size = 0;
        int counter = 0;
        long id = 0;
        long dumpVersion = 0;
        int i = 0;
        int versionOffset = 0;
        int entriesInGlob = 0;
        int offsetEntryCount = getOffsetEntryCount(buf);

        while (i < buf.length - 28) {
            size = DataFormat.getValueAsIntMoto(buf, i + 8);
            id = DataFormat.getValueAsShortMoto(buf, i + 4);
            dumpVersion = DataFormat.getValueAsShortMoto(buf, i + 6);
            versionOffset = 0;
            if (id == 28) {
                if (dumpVersion == 1) {
                    versionOffset = 4;
                }
                entriesInGlob = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + versionOffset);
                if (entriesInGlob > 0) {
                    counter += entriesInGlob;
                }
            } else if (++counter > pos) {
                return size;
            }
            if (counter > pos) {
                break;
            }
            i += size + 20;
        }
        entriesInGlob = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + versionOffset);
        return DataFormat.getValueAsIntMoto(buf,
                i + offsetEntryCount + 8 + (pos - (counter - entriesInGlob)) * 8 + versionOffset);
    }

    /**
     * Finds where the dump's own header starts. It is 0 when the buffer begins with "EC Level" or
     * "em", and 20 when a fixed three-character marker sits at offset 84 and the glob id is 0. For
     * the first type-28 glob it is 44 or 40 bytes past that glob, depending on the text at 84. A
     * glob with id 11 ends the search with 0.
     */
    public static int getDumpStartOffset(byte[] buf) {
        int ret = 0;
        int i = 0;
        long id = 0;

        while (ret == 0) {
            String temp = "";
            int size = DataFormat.getValueAsIntMoto(buf, i + 8);
            id = DataFormat.getValueAsShortMoto(buf, i + 4);
            try {
                temp = new String(buf, 0, 8);//$NON-NLS-1$
            } catch (Exception ignoreMe) {
            }
            if (temp.compareTo("EC Level") == 0
                    || temp.startsWith("em")) { // $NON-NLS-1$
                return 0;
            } else {
                temp = new String(buf, 84, 3);//$NON-NLS-1$
                // The text at offset 84 is read once per glob but always from the same position;
                // only the id changes between iterations.
                if (temp.startsWith("D3I") && id == 0) { // $NON-NLS-1$
                    ret = 20;
                    break;
                }
                if (id == 28) {
                    if (temp.startsWith("tc") || temp.startsWith("tf")  // $NON-NLS-1$ //$NON-NLS-2$
                            || temp.startsWith("th")) {
                        ret = i + 44;
                    } else {
                        ret = i + 40;
                    }
                    break;
                } else {
                    if (id == 11) {
                        break;
                    }
                }
                i += size + 20;
            }
        }
        return ret;
    }

    /**
     * Returns the DumpDecoder which matches the Data
     *
     * @param myBlob
     * @param data
     * @return
     */
    public static DumpDecoder getDumpDecoderVersionFromVpdData(Blob myBlob, byte[] data) {
        // Scans for a fixed 4-character marker followed by a digit from '1' to '6' and returns the
        // decoder for that digit. Other digits keep the scan going. The pre-increment means
        // scanning starts at offset 1, and the result is null if nothing matches.
        String model = "";
        int offset = 0;
        while (offset++ < data.length - 10) {
            try {
                model = new String(data, offset, 4);
                if (model.compareTo("LTO-") == 0) {
                    switch (data[offset + 4]) {
                        case 0x31: // 1
                            return new DefaultDecoder(myBlob);
                        case 0x32: // 2
                            return new BlobPageReader(myBlob);
                        case 0x33: // 3
                            return new BasicLogDecoder(myBlob);
                        case 0x34: // 4
                            return new SymbolLogDecoder(myBlob);
                        case 0x35: // 5
                            return new FallbackLogDecoder(myBlob);
                        case 0x36: // 6
                            return new DumpDecoder3580Gen6(myBlob);
                    }
                }
            } catch (Exception ignoreMe) {
                // INTENTIONALLY DO NOTHING
            }

        }

        return null;
    }

    /**
     * Returns the DumpDecoder which matches the Data
     *
     * @param myBlob
     * @param event
     * @return
     */
    public static DumpDecoder getDumpDecoderViaBlobHeader(Blob myBlob, Event event) {
        // The first matching substring wins, so the order of these tests decides between model
        // texts that could contain several patterns. The result is null when the first MODEL_NAME
        // value is null or nothing matches.
        EventElement elem = event.getEventElementByName("MODEL_NAME");
        String model = elem.getValue(0);
        if (model == null) {
            return null;
        }
        if ((model.contains("HHA")) || (model.contains("TDA"))        //top level
                || model.contains("Gen A") || model.contains("Ultrium 10")) {         //display value
            return new UltriumADecoder(myBlob);
        } else if ((model.contains("HH9")) || (model.contains("TD9"))        //top level
                || model.contains("Gen 9") || model.contains("Ultrium 9")) {        //display value
            return new Td9DriveDecoder(myBlob);
        } else if ((model.contains("HH8")) || (model.contains("TD8"))        //top level
                || model.contains("Gen 8") || model.contains("Ultrium 8")) {
            return new Td8DriveDecoder(myBlob);
        } else if ((model.contains("HH7")) || (model.contains("TD7"))        //top level
                || model.contains("Gen 7") || model.contains("Ultrium 7"))
        {
            return new DumpDecoder3580Gen7(myBlob);
        } else if ((model.contains("HH6")) || (model.contains("TD6"))        //top level
                || model.contains("Gen 6"))    //display value
        {
            return new DumpDecoder3580Gen6(myBlob);
        } else if ((model.contains("HH5")) || (model.contains("TD5"))        //top level
                || model.contains("Gen 5")) {   //display value
            return new FallbackLogDecoder(myBlob);
        } else if ((model.contains("HH4")) || (model.contains("TD4"))        //top level
                || model.contains("Gen 4"))    //display value
        {
            return new SymbolLogDecoder(myBlob);
        } else if ((model.contains("HH3")) || (model.contains("TD3"))        //top level
                || model.contains("Gen 3"))    //display value
        {
            return new BlobPageReader(myBlob);
        } else if (model.contains("0359270")) {
            return new FrequencyDecoder(myBlob);
        } else if (model.contains("E09") || model.contains("TS1160") || model.contains("0359255") || model.contains("0359260")) {
            return new ProductVariantBlobDecoder(myBlob);
        } else if (model.contains("E08") || model.contains("TS1150")) {
            return new MotoBlobDecoder(myBlob);
        } else if (model.contains("E07") || model.contains("TS1140"))
        {
            return new DriveLogBlobDecoder(myBlob);
        } else if (model.contains("E06") || model.contains("TS1130")) {
            return new E06DriveDecoder(myBlob);
        } else if (model.contains("E05") || model.contains("TS1120"))
        {
            return new E05DriveDecoder(myBlob);
        } else {
            return null;
        }
    }

    /**
     * Returns the entry length stored at offset, rounded up to a multiple of 8.
     *
     * @param buf
     * @param offset
     * @return
     */
    private int getAlignedEntryLength(byte[] buf, int offset) {
        // Rounds up to a multiple of 8: 13 gives 16, 16 stays 16 and 0 stays 0.
        int len = DataFormat.getValueAsIntMoto(buf, offset);
        return ((len + 7) / 8) * 8;

    }

    public static byte[] getLinkLevel(byte[] buf) {
        // Returns 12 bytes of link-level text. It comes from offset 12 when the buffer starts with
        // "EC" or "em", and from offset 84 when bytes 20-21 are "EC", bytes 36 on start with
        // "PART", or bytes 84-86 hold the fixed marker. Otherwise it returns the bytes of "NO
        // DUMPFILE!", also 12 bytes.
        byte[] ret = new byte[12];
        int i = 0;

        if ((buf[i] == 69 && buf[i + 1] == 67) || (buf[i] == 101 && buf[i + 1] == 109)) {
            i = 12;
        } else {
            if (buf[20] == 69 && buf[21] == 67)        // is "ECxxxxxx:"
            {
                i = 84;
            } else {
                String temp = "";
                try {
                    temp = new String(buf, 36, 8);
                } catch (Exception ignoreMe) {
                }
                if (temp.indexOf("PART") == 0) {
                    i = 84;
                }
            }
        }

        if (i == 0 && buf[84] == 68 && buf[85] == 51 && buf[86] == 73) //D3I
        {
            i = 84;
        }
        if (i != 0) {
            for (int j = 0; j < 12; j++) {
                ret[j] = buf[i + j];
            }
        } else {
            ret = "NO DUMPFILE!".getBytes();
        }
        return ret;
    }

    public static byte[] getEcLevel(byte[] buf) {
        String temp = "";

        // Only positions holding a lowercase ASCII letter start a candidate. Seven bytes are taken
        // there, trimmed, and returned on the first known substring; the result is null if none of
        // the first 128 positions match.
        for (int i = 0; i < 128; i++) {
            // ignore all non lower case characters
            if ((buf[i] < 97) || (buf[i] > 122)) {
                continue;
            }

            temp = new String(buf, i, 7);
            if (temp != null && temp.length() >= 5) {
                temp = temp.trim();
            }

            if (temp.contains("peamc") || temp.contains("diamc")
                    || temp.contains("drvmc") || temp.contains("ltomc")
                    || temp.contains("emmmc") || temp.contains("rubbmc")
                    || temp.contains("turmc")) {
                return temp.getBytes();
            }

        }
        return null;
    }

    public static int getOffsetEntryCount(byte[] buf) {
        //short version for newer dump formats
        byte[] test = BlobDecoderBase.getLinkLevel(buf);
        String lla = new String(test);

        test = BlobDecoderBase.getEcLevel(buf);
        String ecLevel = "";

        if (test != null) {
            ecLevel = new String(test);
        }

        if (lla != null && (lla.contains("D3I") || lla.startsWith("t") || lla.contains("mh")
                || lla.contains("mf") || lla.contains("mc"))
                || ecLevel.contains("mc07") || ecLevel.contains("mc08")
                || ecLevel.contains("mc09") || ecLevel.contains("turmc")) {
            return 104;
        } else {
            return 100;
        }
    }

    public static int getOffsetGlob(byte[] buf) {
        //short version for newer dump formats
        byte[] test = BlobDecoderBase.getLinkLevel(buf);
        String lla = new String(test);

        test = BlobDecoderBase.getEcLevel(buf);
        String ecLevel = "";

        if (test != null) {
            ecLevel = new String(test);
        }

        if (lla != null && (lla.contains("D3I") || lla.startsWith("t") || lla.contains("mh")
                || lla.contains("mf") || lla.contains("mc"))
                || ecLevel.contains("mc07") || ecLevel.contains("mc08")
                || ecLevel.contains("mc09") || ecLevel.contains("turmc")) {
            return 44;
        } else {
            return 40;
        }
    }

    public static int getNumberOfEntries(byte[] buf) {
        // Sums the entries over all globs. A type-28 glob adds its table count only when that
        // count is from 1 to 1278, otherwise the walk stops. The walk also stops at id 11, a
        // negative size, more than 500 entries or a next offset outside the buffer. Example: 499
        // entries plus a glob of 10 returns 509.
        int ret = 0;
        int size = 0;
        long id = 0;
        long dumpVersion = 0;
        long localVar = 0;
        int i = 0;

        int offsetEntryCount = getOffsetEntryCount(buf);

        while (i < buf.length - 28) {
            localVar = DataFormat.getValueAsIntMoto(buf, i + 8);
            size = (int) localVar;
            localVar = DataFormat.getValueAsShortMoto(buf, i + 4);
            id = localVar;
            localVar = DataFormat.getValueAsShortMoto(buf, i + 6);
            dumpVersion = localVar;
            localVar = 0;

            if (id == 28) {
                if (dumpVersion == 1) {
                    localVar = 4;
                }
                localVar = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + (int) localVar);
                int value = (int) localVar;
                if (value > 0 && value < 1279) {
                    ret += value;
                } else {
                    break;
                }
            } else {
                ret++;
            }
            if (id == 11 || size < 0 || ret > MAX_ENTRY_COUNT) {
                break;
            }
            i += size + 20;

            if (i >= buf.length || i < 0) {
                break;
            }
        }
        return ret;
    }

    public static int getGlobTypeForEntry(byte[] buf, int pos) {
        // Returns the id of the glob that holds entry pos, or 0 when the walk ends first. Example:
        // a plain glob with id 3 followed by a type-28 glob of 5 entries maps pos 0 to 3 and pos 1
        // to 5 to 28. An id-11 glob counts as holding its entry before the walk stops.
        int size = 0;
        int counter = 0;
        long id = 0;
        long dumpVersion = 0;
        int versionOffset = 0; // once set, kept for the following globs
        int i = 0;
        int offsetEntryCount = getOffsetEntryCount(buf);

        while (i < buf.length - 28) {
            size = DataFormat.getValueAsIntMoto(buf, i + 8);
            id = DataFormat.getValueAsShortMoto(buf, i + 4);
            dumpVersion = DataFormat.getValueAsShortMoto(buf, i + 6);

            if (id == 28) {
                if (dumpVersion == 1) {
                    versionOffset = 4;
                }
                int value = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + versionOffset);
                if (value > 0 && value < 1279) {
                    counter += value;
                }
            } else {
                counter++;
            }

            if (counter > pos) {
                return (int) id;
            }
            if (id == 11) {
                break;
            }
            i += size + 20;

        }

        return 0;
    }

    protected void checkGlobs(byte[] buf) {
        // Counts entries like getNumberOfEntries and only reports through summaries. It stops at
        // id 11, a non-positive size, more than 500 entries or an out-of-range next offset. The
        // final "Glob count" row is added even after a failure row.
        if (this instanceof DefaultDecoder || this instanceof BlobPageReader) {
            return;
        }

        int size = 0;
        int i = 0;
        long id = 0;
        long dumpVersion = 0;
        int entries = 0;
        int entriesInGlob = 0;

        int offsetEntryCount = getOffsetEntryCount(buf);

        while (i < buf.length - 28) {
            size = DataFormat.getValueAsIntMoto(buf, i + 8);
            id = DataFormat.getValueAsShortMoto(buf, i + 4);
            dumpVersion = DataFormat.getValueAsShortMoto(buf, i + 6);
            entriesInGlob = 0;

            // entriesInGlob first holds the 0-or-4 version shift, then is overwritten with the
            // count read at that shifted position.
            if (id == 28) {
                if (dumpVersion == 1) {
                    entriesInGlob = 4;
                }
                entriesInGlob = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + entriesInGlob);
                if (entriesInGlob > 0 && entriesInGlob < 1279) {
                    entries += entriesInGlob;
                }
            } else {
                entries++;
            }

            if (id == 11) {
                addSummary(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, DumpCheckEntry.STATUS_PASSED, "Final Dump Element detected");
                break;
            }
            if (size <= 0) {
                addSummary(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, DumpCheckEntry.STATUS_FAILED, "Invalid Length field at Offset 0x" + Integer.toHexString(i));
                break;
            }
            if (entries > MAX_ENTRY_COUNT) {
                addSummary(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, DumpCheckEntry.STATUS_FAILED, "Entry count exceeds threshold at Offset 0x" + Integer.toHexString(i));
                break;
            }
            i += size + 20;

            if (i >= buf.length || i < 0) {
                addSummary(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, DumpCheckEntry.STATUS_FAILED, "Invalid element size (" + size + ") detected at offset " + Integer.toHexString(i));
                break;
            }
        }

        addSummary(DumpCheckEntry.CHECKING_DUMP_STRUCTURE, DumpCheckEntry.STATUS_PASSED, "Glob count:" + entries);
    }

    protected int findGlobIndex(byte[] buf, int searchId, int searchDump) {
        // Returns the index of the first entry of the first glob whose id and version both match,
        // counting entries the same way as checkGlobs. Example: after a plain glob and a type-28
        // glob of 4 entries, a match returns 5. It returns -1 when no glob matches before or at
        // the id-11 glob.
        int size = 0;
        int i = 0;
        long id = 0;
        long dumpVersion = 0;
        int ret = 0;
        int entriesInGlob = 0;

        int offsetEntryCount = getOffsetEntryCount(buf);

        while (i < buf.length - 28) {
            entriesInGlob = 0;
            size = DataFormat.getValueAsIntMoto(buf, i + 8);
            id = DataFormat.getValueAsShortMoto(buf, i + 4);
            dumpVersion = DataFormat.getValueAsShortMoto(buf, i + 6);

            if (searchId == id && searchDump == dumpVersion) {
                return ret;
            }

            if (id == 28) {
                if (dumpVersion == 1) {
                    entriesInGlob = 4;
                }
                entriesInGlob = DataFormat.getValueAsIntMoto(buf, i + offsetEntryCount + entriesInGlob);
                if (entriesInGlob > 0 && entriesInGlob < 1279) {
                    ret += entriesInGlob;
                }
            } else {
                ret++;
            }

            if (id == 11) {
                break;
            }

            i += size + 20;
        }
        return -1;
    }

    protected void createDumpHeader(LinkedList eventList, byte[] buf) {
        // Fills numbered slots of a string table from fixed offsets after the dump start and from
        // events already in the list, then stores it as the DUMP Header event. Any exception
        // prints a message and abandons the remaining slots. On the first call few events exist
        // yet, so the second call in buildEventListFromFile fills more slots.
        BlobStringTable aceFrame = new BlobStringTable();
        Event event;

        try {
            int startOfDump = DumpDecoder.getDumpStartOffset(buf);
            String link = new String(buf, startOfDump, 12);
            String ecLevel = new String(buf, startOfDump + 12, 12);
            // An EC level starting with 'z' is replaced by the link's first character, seven X
            // characters and the trimmed original in parentheses, e.g. "AXXXXXXX (zabc)".
            if (ecLevel.startsWith("z")) {
                String linkSubString = link.substring(0, 1);
                String ecLevelSubString = ecLevel.trim();
                ecLevel = linkSubString + "XXXXXXX" + " (" + ecLevelSubString + ")";
            }
            aceFrame.setEntry(0, link);
            aceFrame.setEntry(1, ecLevel);
            aceFrame.setEntry(6, new String(buf, startOfDump + 40, 18));
            aceFrame.setEntry(7, Integer.toString(buf[startOfDump + 59]));
            aceFrame.setEntry(9, DataFormat.getLONGMoto(buf, startOfDump + 60));

            aceFrame.setEntry(2, DataFormat.getValueAsLtoTime(buf, 252, 0));
            aceFrame.setEntry(3, "0");
            aceFrame.setEntry(4, DataFormat.getValueAsLtoTime(buf, startOfDump + 32, timeSince1970));
            aceFrame.setEntry(5, Integer.toString(DataFormat.getValueAsIntMoto(buf, startOfDump + 36)));

            event = Blob.getEventByEndOfName(eventList, "VPD");
            // Without a VPD event, the first entry whose 2-byte id is 0x100 supplies 16 characters
            // of product id from the raw dump.
            if (event == null) {
                int entryCount = getNumberOfEntries(buf);
                for (int i = 0; i < entryCount; i++) {
                    int ix = getDumpEntryOffset(buf, i);
                    if (ix >= buf.length) {
                        break;
                    }
                    if (DataFormat.getValueAsShortMoto(buf, ix) == 0x100) {
                        aceFrame.setEntry(10, new String(buf, ix + headerOffset, 16));
                        break;
                    }
                }
            } else {
                EventElement element = event.getEventElementByName("Product Id");
                if (element != null) {
                    aceFrame.setEntry(10, element.getFirst());
                }
            }

            if (event != null) {
                EventElement element = event.getEventElementByName("Sequence Number");
                if (element != null) {
                    aceFrame.setEntry(11, element.getFirst());
                }
            }

            aceFrame.setEntry(13, DataFormat.getFirmwareFromLinkLevel(getLinkLevel(buf), false));
            event = Blob.getEventByEndOfName(eventList, "CM Cartridge MFG");
            if (event != null) {
                EventElement element = event.getEventElementByName("Cartridge S/N");
                if (element != null) {
                    aceFrame.setEntry(14, element.getFirst());
                }
                element = event.getEventElementByName("Cartridge MFG");
                if (element != null) {
                    aceFrame.setEntry(15, element.getFirst());
                }
            }
            event = Blob.getEventByEndOfName(eventList, "HW CONFIG");
            if (event != null) {
                aceFrame.setEntry(16, event.getEventElementByName("Host Type").getValue(0));
            }
            event = Blob.getEventByEndOfName(eventList, "VPD Control");
            if (event != null) {
                EventElement element = event.getEventElementByName("Time Stamp Life");
                if (element != null) {
                    aceFrame.setEntry(17, element.getFirst());
                }
            }
            event = Blob.getEventByEndOfName(eventList, "CM Mechanism Related");
            if (event != null) {
                EventElement element = event.getEventElementByName("Volser");
                if (element != null) {
                    aceFrame.setEntry(18, element.getFirst());
                }
            }
            event = Blob.getEventByEndOfName(eventList, "VPD");
            if (event != null) {
                EventElement element = event.getEventElementByName("Lib. Inp. Serial Number");
                if (element != null) {
                    aceFrame.setEntry(19, element.getFirst());
                }
            }
            event = Blob.getEventByEndOfName(eventList, "VPD");
            if (event != null) {
                EventElement element = event.getEventElementByName("can_sn");
                if (element != null) {
                    aceFrame.setEntry(20, element.getFirst());
                }
            }
            // Flag "1" when any PO(count) value in the engineering log is above the current Power
            // On Count. Example: count 120 with log values 100 and 125 gives "1". Non-numeric
            // values are skipped.
            String power_on_counters_suspicious = "0";
            event = Blob.getEventByEndOfName(eventList, "VPD Control");
            if (event != null) {
                EventElement element = event.getEventElementByName("Power On Count");
                if (element != null) {
                    String poCount = element.getFirst();
                    aceFrame.setEntry(22, poCount);
                    event = Blob.getEventByEndOfName(eventList, VPD_ENGINEERING_LOG_NAME);
                    if (event != null) {
                        EventElement poCountList = event.getEventElementByName("PO(count)");
                        if (poCountList != null) {
                            for (int i = 0; i < poCountList.getValuesListSize(); i++) {
                                String value = poCountList.getValue(i);
                                try {
                                    if (Integer.valueOf(value) > Integer.valueOf(poCount)) {
                                        power_on_counters_suspicious = "1";
                                    }
                                } catch (Exception ignoreMe) {
                                }
                            }
                        }
                    }
                }
            }
            aceFrame.setEntry(23, power_on_counters_suspicious);
            event = Blob.getEventByEndOfName(eventList, "Mode Sense Page: 11: Medium Partition Page");
            if (event != null) {
                EventElement element = event.getEventElementByName("ADDITIONAL PARTITIONS DEFINED");
                if (element != null) {
                    aceFrame.setEntry(21, element.getFirst());
                }
            }

            // calculate full write/reads
            event = Blob.getEventByEndOfName(eventList, "VPD Summary Data");
            // Full passes are (data sets written + read) / dataSetsPerFullFilePass with integer
            // division. Example: 1000 + 500 over 300 gives 5. An unparseable count adds 0.
            if (event != null && dataSetsPerFullFilePass > 0) {
                long fullPass = 0;
                EventElement basicPass = event.getEventElementByName("Data Sets written");
                if (basicPass != null) {
                    try {
                        fullPass += Long.parseLong(basicPass.getValue(0));
                    } catch (NumberFormatException nfe) {
                    }
                }
                basicPass = event.getEventElementByName("Data Sets read");
                if (basicPass != null) {
                    try {
                        fullPass += Long.parseLong(basicPass.getValue(0));
                    } catch (NumberFormatException nfe) {
                    }
                }
                fullPass = fullPass / dataSetsPerFullFilePass;
                aceFrame.setEntry(30, Long.toString(fullPass));
            }

            // Same computation from the Volume Statistics page 00H rows whose PARAM CODE starts
            // with either total label, stored in slot 29 instead of 30.
            event = Blob.getEventByNameAndValue(eventList, "Log Sense PAGE: 17: Volume Statistics", "SUB PAGE", "00H");
            if (event != null && dataSetsPerFullFilePass > 0) {
                long fullPass = 0;
                EventElement paramList = event.getEventElementByName("PARAM CODE");
                EventElement paramValue = event.getEventElementByName("PARAM VALUE");
                if (paramList != null && paramValue != null) {
                    for (int i = 0; i < paramList.getValuesListSize(); i++) {
                        if (paramList.getValue(i).startsWith("Total Data Sets Written") || paramList.getValue(i).startsWith("Total Data Sets Read")) {
                            try {
                                paramValue.getValue(i).toString();
                                fullPass += Long.parseLong(paramValue.getValue(i));
                            } catch (NumberFormatException nfe) {
                            }
                        }
                    }
                }
                fullPass = fullPass / dataSetsPerFullFilePass;
                aceFrame.setEntry(29, Long.toString(fullPass));
            }

            // Add Dump Header
            byte[] tmpArr = aceFrame.toBytes();
            event = Blob.getEventByEndOfName(eventList, "DUMP Header");
            // An existing header event is refilled and decoded again in place, so repeated calls
            // do not add a second header.
            if (event != null) {
                event.storeEvent(tmpArr, 0);
                decodeEvent(event);
            } else {
                addBlobEntry(eventList, tmpArr, 0, tmpArr.length, 1347245380, 1);
            }
        } catch (Exception ex) {
            System.err.println("Error during create header:" + ex.toString());
        }
    }

    /**
     * Splits mode sense data, starting at offset 60, into one event per page. Pages whose code has
     * low six bits equal to 14 use a 2-byte code: 0xCE01 and 0xCE02 are 20 bytes, and others take
     * their 2-byte length at +2 plus 4. All other pages are 2 bytes plus the length byte at +1.
     * Example: bytes 0x01 0x0A give a 12-byte page.
     */
    public void buildSubListFromModeSense(LinkedList eventList, byte[] buf) {
        int pageNr = 0;
        int add = 0;

        try {
            int offset = 60;

            do {
                pageNr = buf[offset];
                if ((pageNr & 0x3F) == 14) {
                    pageNr = DataFormat.getValueAsShortMoto(buf, offset);
                    switch (pageNr) {
                        case 0xCE01:
                        case 0xCE02:
                            add = 16 + 4;
                            break;
                        default:
                            add = DataFormat.getValueAsShortMoto(buf, offset + 2);
                            add += 4;
                            break;
                    }
                } else {
                    add = 2;
                    add += buf[offset + 1];
                }

                // A zero length or page code ends the walk; page 0x3D also ends it after being
                // added.
                if (add == 0 || pageNr == 0) {
                    break;
                }

                // A page reaching the buffer end is not added, but the offset still advances past
                // it.
                if (offset + add < buf.length) {
                    addBlobEntry(eventList, buf, offset, add, -805043199, pageNr);
                }

                offset += add;
            } while (offset < buf.length && pageNr != 0x3D);

        } catch (Exception ignoreMe) {
        }

    }

    /**
     * Uses the "_kSTAMODEPG" symbol list as the page layout instead of the page headers. The
     * second whitespace token of each line is a page length, and offsets start at 40 and advance
     * by it. The first three lines and lines starting "-1" and ending "-T" only move the offset
     * forward without adding a page.
     */
    public void buildSubListFromModeSenseByUsingDDS(LinkedList eventList, byte[] buf) {
        int pageNr = 0;
        int pageLen = 0;

        try {
            String[] values = getSymbols().getValuesForKey("KEY1=_kSTAMODEPG");
            if (values == null) {
                return;
            } else {
                int start = 1;
                for (int offset = 40; offset < buf.length && start < values.length; offset += pageLen, start++) {
                    String str = values[start];
                    if (str == null) {
                        return;
                    }
                    String[] pages = Pattern.compile("[\\s]+").split(str);
                    pageLen = Integer.valueOf(pages[1]);

                    if (str.endsWith("-T") && str.startsWith("-1")) {
                        continue;
                    }
                    if (start > 3) {
                        // With bit 0x40 set the page code takes the next byte as well. Example:
                        // 0x58 followed by 0x01 gives 24 * 256 + 1 = 6145.
                        pageNr = DataFormat.getByteValueAsInt(buf[offset]) & 0x3F;

                        if ((DataFormat.getByteValueAsInt(buf[offset]) & 0x40) != 0) {
                            pageNr = (pageNr * 256) + DataFormat.getByteValueAsInt(buf[offset + 1]);
                        }

                        if (pageLen == 0 || pageNr == 0) {
                            return;
                        }
                        if (offset + pageLen < buf.length) {
                            addBlobEntry(eventList, buf, offset, pageLen, -805043199, pageNr);
                        }
                    }
                }
            }
        } catch (Exception ignoreMe) {
        }

    }

    protected int copyModeSenseEntries(byte[] srcDbuf, byte[] dstBuf, int startPoint, int entries) {
        // Copies selected mode sense records into compact 10-byte records: a 2-byte page code and
        // an 8-byte value, written after a leading byte 55. A record is kept when ACL level 40 is
        // granted or the match list has an entry for its hex code plus "h". Returns the number of
        // records written, or 0 without writing when the descriptor is missing.
        int offset = 0;   // write offset in dstBuf
        int matchListId = 10162;
        int filter = 0;

        if (descriptor.getDescriptorElementByID(-805043967, 55) == null) {
            return filter;
        }

        int begin = startPoint;

        // Write the glob number
        dstBuf[offset++] = 55;
        startPoint += 4;

        // Source records are a 2-byte code, a length byte at +3 and the value after 4 bytes. The
        // loop runs until the bytes consumed since the start, header included, reach `entries`,
        // and always reads at least one record.
        do {
            int pageNr = DataFormat.getValueAsShortMoto(srcDbuf, startPoint);
            byte pageLen = srcDbuf[startPoint + 3];

            String temp = Integer.toHexString(pageNr) + "h";

            boolean needToAddDescriptor = false;
            if (AclChecker.isGranted(40, blob.ACLKeyList)) {
                needToAddDescriptor = true;
            } else {
                String matchListEntry = MatchList.getMatchListEntry(matchListId, temp, descriptor.getMatchList(), blob.ACLKeyList, null, null);
                if (matchListEntry != null && matchListEntry.length() > 0) {
                    needToAddDescriptor = true;
                }
            }

            if (needToAddDescriptor) {
                filter++;
                DataFormat.setUSHORT(pageNr, dstBuf, offset);
                offset += 2;
                startPoint += 4;  // go to value
                DataFormat.setULONGLONG(DataFormat.getBigIntegerMoto(srcDbuf, startPoint, pageLen).longValue(), dstBuf, offset);
                offset += 8;
            } else {
                startPoint += 4;  // go to value
            }
            startPoint += pageLen; // go to next entry
        } while (startPoint - begin < entries);
        return filter;
    }

    public void buildSubListFromCartrigdeMemory(LinkedList eventList, byte[] buf, int startOfSub) {
        // Decodes a cartridge memory image into events. Two page headers within the first 800
        // bytes fix the image start, 64 bytes before the second one, and all directory pointers
        // are relative to it. Two directories and an optional table tagged 0x8400 list the pages.
        // Counter log pages in certain id ranges are collected, sorted by counter and emitted as
        // one combined event with per-step differences.
        int endOfSubList = 0xFFFF;
        int startOfSubList = 0;
        int entryCount = eventList.size();
        int generation = 4;
        LinkedList sort = new LinkedList();

        try {
            // find the first page header
            for (int offset = startOfSub; offset < 800 && offset < buf.length - 5 * 4; offset++) {
                // A page header is one of five 2-byte codes followed by the value 0x40.
                if ((DataFormat.getValueAsShortMoto(buf, offset) == 0x2001 || DataFormat.getValueAsShortMoto(buf, offset) == 0x1001
                        || DataFormat.getValueAsShortMoto(buf, offset) == 0x1
                        || DataFormat.getValueAsShortMoto(buf, offset) == 0x3001
                        || DataFormat.getValueAsShortMoto(buf, offset) == 0x8001)
                        && DataFormat.getValueAsShortMoto(buf, offset + 2) == 0x40) {
                    startOfSubList = offset;
                    break;
                }
            }
            // the next page header determines the start of the cartridge memory image
            for (int offset = startOfSubList + 4; offset < 800 && offset < buf.length - 5 * 4; offset++) {
                if ((DataFormat.getValueAsShortMoto(buf, offset) == 0x2001 || DataFormat.getValueAsShortMoto(buf, offset) == 0x1001
                        || DataFormat.getValueAsShortMoto(buf, offset) == 0x1
                        || DataFormat.getValueAsShortMoto(buf, offset) == 0x3001
                        || DataFormat.getValueAsShortMoto(buf, offset) == 0x8001)
                        && DataFormat.getValueAsShortMoto(buf, offset + 2) == 0x40) {
                    startOfSub = offset - 64;
                    break;
                }
            }
            // With no first header the method returns early, so the closing summary row is not
            // added.
            if (startOfSubList == 0) {
                addSummary(DumpCheckEntry.SKIP_EMPTY_ENTRY, DumpCheckEntry.STATUS_WARNING, " Cartridge Memory is empty");
                return;
            }
            // The whole image is added as one event first, before individual pages.
            addBlobEntry(eventList, buf, startOfSub, buf.length - startOfSub, -1073676031, 0x2000);

            // first directory, up to the end marker
            for (int offset = startOfSubList; offset < buf.length; offset += 4) {
                int entryId = DataFormat.getValueAsShortMoto(buf, offset);
                if (entryId == 0xfff) {
                    endOfSubList = DataFormat.getValueAsShortMoto(buf, offset + 2) + startOfSub;
                    break;
                }
                if (entryId != 0xffe) {
                    int add = DataFormat.getValueAsShortMoto(buf, offset + 2) + startOfSub;
                    int pageLen = DataFormat.getValueAsShortMoto(buf, add + 2);
                    endOfSubList = add + pageLen;
                    // Counter log pages in these ranges are copied for sorting and not added as
                    // events here.
                    if (entryId >= 0x0108 && entryId <= 0x010b
                            || entryId >= 0x2108 && entryId <= 0x210b
                            || entryId >= 0x3108 && entryId <= 0x310b) {
                        byte[] page = new byte[pageLen];
                        for (int i = 0; i < pageLen; i++) {
                            page[i] = buf[add + i];
                        }
                        sort.add(page);
                    } else {
                        addBlobEntry(eventList, buf, add, pageLen, -1073676031, entryId);
                    }
                }
            }

            // second directory, behind the first one
            int entryId0 = -1;
            int directoryOffset = -1;
            for (int offset = endOfSubList; offset < buf.length; offset += 4) {
                int entryId = DataFormat.getValueAsShortMoto(buf, offset);
                if (entryId == 0xfff || entryId == 0xffe) {
                    directoryOffset = startOfSub + DataFormat.getValueAsShortMoto(buf, offset + 2);
                    break;
                }
                // Ids 0xff0 to 0xfff and an id equal to the previous record's are skipped. The
                // generation, 4 by default, is taken from the id range of counter pages and picks
                // the counter offset and subtype below.
                if ((entryId < 0xff0 || entryId > 0xfff) && entryId != entryId0) {
                    int add = DataFormat.getValueAsShortMoto(buf, offset + 2) + startOfSub;
                    int pageLen = DataFormat.getValueAsShortMoto(buf, add + 2);
                    if (entryId >= 0x0108 && entryId <= 0x010b
                            || entryId >= 0x1108 && entryId <= 0x110b
                            || entryId >= 0x2108 && entryId <= 0x210b
                            || entryId >= 0x3108 && entryId <= 0x310b) {
                        byte[] page = new byte[pageLen];
                        for (int i = 0; i < pageLen; i++) {
                            page[i] = buf[add + i];
                        }
                        sort.add(page);
                        if (entryId >= 0x1108 && entryId <= 0x110b) {
                            generation = 5;
                        }
                        if (entryId >= 0x2108 && entryId <= 0x210b) {
                            generation = 6;
                        }
                        if (entryId >= 0x3108 && entryId <= 0x310b) {
                            generation = 9;
                        }
                    }
                    int pageId = DataFormat.getValueAsShortMoto(buf, add);
                    // These pages have 8 rows of 192 bytes, each followed by a 4-byte gap after a
                    // 16-byte page header. Rows 1 to 7 are moved left inside buf to close the
                    // gaps, e.g. row 1 moves from header + 196 to header + 192.
                    if (pageId == 0x9103 || pageId == 0xa700) {
                        // remove the 4 byte gaps between the rows
                        int rowLength = 8 * 24;
                        int src = 16 + add + rowLength + 4;
                        int dst = 16 + add + rowLength;
                        for (int row = 1; row < 8; row++) {
                            System.arraycopy(buf, src, buf, dst, rowLength);
                            src = src + rowLength + 4;
                            dst += rowLength;
                        }
                    }
                    if (pageId == 0xb700) {
                        // remove the 4 byte gaps between the rows
                        int rowLength = 16 * 16;
                        int src = 16 + add + rowLength + 4;
                        int dst = 16 + add + rowLength;
                        // Here the row count comes from the page length: 256-byte rows, so a
                        // 2048-byte page has 8 rows.
                        int rows = pageLen / 256;
                        for (int row = 1; row < rows; row++) {
                            System.arraycopy(buf, src, buf, dst, rowLength);
                            src = src + rowLength + 4;
                            dst += rowLength;
                        }
                    }
                    addBlobEntry(eventList, buf, add, pageLen, -1073676031, pageId);
                }
                entryId0 = entryId;
            }

            // search the table tagged 0x8400 behind the second directory
            int scan = 0;
            // The 0x8400 tag is searched within 200 bytes after the second directory's pointer.
            // Its table starts at the tag plus the value stored after the tag and ends at id 0xffe
            // or 0xfff.
            while (directoryOffset + scan < buf.length - 2) {
                if (DataFormat.getValueAsShortMoto(buf, directoryOffset + scan) == 0x8400) {
                    int tagStart = directoryOffset + scan;
                    int tableStart = tagStart + DataFormat.getValueAsShortMoto(buf, tagStart + 2);
                    if (tableStart < buf.length) {
                        int index = 0;
                        while (true) {
                            int entryId = DataFormat.getValueAsShortMoto(buf, tableStart + index * 4);
                            int pointer = DataFormat.getValueAsShortMoto(buf, tableStart + index * 4 + 2);
                            if (entryId == 0xffe || entryId == 0xfff || tableStart + index * 2 + startOfSub >= buf.length) {
                                break;
                            }
                            int add = pointer + startOfSub;
                            int pageLen = DataFormat.getValueAsShortMoto(buf, add + 2);
                            if (entryId == 0xa700) {
                                // remove the 4 byte gaps between the rows
                                int rowLength = 8 * 24;
                                int src = 16 + add + rowLength + 4;
                                int dst = 16 + add + rowLength;
                                for (int row = 1; row < 8; row++) {
                                    System.arraycopy(buf, src, buf, dst, rowLength);
                                    src = src + rowLength + 4;
                                    dst += rowLength;
                                }
                            }
                            addBlobEntry(eventList, buf, add, pageLen, -1073676031, entryId);
                            index++;
                        }
                    }
                    break;
                }
                if (++scan > 200) {
                    break;
                }
            }

            if (sort.size() > 0) {
                int counterOffset = 24;
                if (generation == 5 || generation == 6) {
                    counterOffset = 32;
                }
                // order the log pages by their counter
                for (int i = 0; i < sort.size() - 1; i++) {
                    for (int j = i + 1; j < sort.size(); j++) {
                        byte[] first = (byte[]) sort.get(i);
                        byte[] second = (byte[]) sort.get(j);
                        int firstValue = DataFormat.getValueAsIntMoto(first, counterOffset);
                        if (DataFormat.getValueAsIntMoto(second, counterOffset) < firstValue) {
                            sort.set(i, second);
                            sort.set(j, first);
                        }
                    }
                }
                // Each slot holds one page plus 48 bytes. The slot size uses the first page's
                // length for every page.
                byte[] newBuf = new byte[(((byte[]) sort.get(0)).length + 48) * sort.size()];
                for (int i = 0; i < sort.size(); i++) {
                    byte[] page = (byte[]) sort.get(i);
                    for (int j = 0; j < page.length; j++) {
                        newBuf[i * (page.length + 48) + j] = page[j];
                    }
                }
                // store the differences to the previous page behind each page
                for (int i = 0; i < sort.size() - 1; i++) {
                    byte[] page = (byte[]) sort.get(i);
                    byte[] nextPage = (byte[]) sort.get(i + 1);
                    long value = DataFormat.getValueAsLongMoto(page, counterOffset + 4);
                    long nextValue = DataFormat.getValueAsLongMoto(nextPage, counterOffset + 4);
                    int pos = (i + 1) * (page.length + 48) + page.length;
                    DataFormat.setUnsignedLONG(getAbs(nextValue, value), newBuf, pos);
                    long value2 = DataFormat.getValueAsLongMoto(page, counterOffset + 12);
                    DataFormat.setUnsignedLONG(getAbs(DataFormat.getValueAsLongMoto(nextPage, counterOffset + 12), value2), newBuf,
                            pos + 8);
                    long value3 = DataFormat.getValueAsIntMoto(page, counterOffset + 20);
                    DataFormat.setUnsignedLONG(getAbs(DataFormat.getValueAsIntMoto(nextPage, counterOffset + 20), value3), newBuf, pos + 16);
                    long value4 = DataFormat.getValueAsIntMoto(page, counterOffset + 24);
                    DataFormat.setUnsignedLONG(getAbs(DataFormat.getValueAsIntMoto(nextPage, counterOffset + 24), value4), newBuf, pos + 24);
                    long value5 = DataFormat.getValueAsShortMoto(page, counterOffset + 28);
                    DataFormat.setUnsignedLONG(getAbs(DataFormat.getValueAsShortMoto(nextPage, counterOffset + 28), value5), newBuf, pos + 32);
                    long value6 = DataFormat.getValueAsShortMoto(page, counterOffset + 30);
                    DataFormat.setUnsignedLONG(getAbs(DataFormat.getValueAsShortMoto(nextPage, counterOffset + 30), value6), newBuf, pos + 40);
                }
                int subType = 0x300;
                if (generation == 5 || generation == 6) {
                    subType = 0x310;
                }
                addBlobEntry(eventList, newBuf, 0, newBuf.length, -1073676031, subType);
            }
        } catch (Exception ignoreMe) {
        }
        // Counts every event added during this call, including the whole-image event and the
        // combined counter event.
        addSummary(DumpCheckEntry.DECODING_BINARY_DATA, DumpCheckEntry.STATUS_PASSED, " Cartridge Memory added " + (eventList.size() - entryCount)
                + " pages");
    }

    protected long getAbs(long a, long b) {
        // Example: getAbs(3, 10) and getAbs(10, 3) both return 7.
        if (a >= b) {
            return a - b;
        } else {
            return b - a;
        }
    }

    /*
     * Convenience methods
     */

    public String calculateDumpTime(byte[] buf, int ix) {
        // Uses the base-time conversion when timeSince1970 is set, otherwise the other conversion
        // with a zero base.
        String ret = null;

        if (timeSince1970 != 0) {
            ret = DataFormat.getValueAsTimeSince1970(buf, ix, timeSince1970);
        } else {
            ret = DataFormat.getValueAsLtoTime(buf, ix, 0);
        }
        return ret;
    }

    public String calculateDumpTimeVar(byte[] buf, int pos, int fieldLength) {
        // Adds timeSince1970 to a variable-length value of fieldLength bytes and returns "" when
        // the total is 0. Totals whose day count lies between 3650 and (current year - 1965) * 365
        // are shown as a date, after a fixed millisecond offset is added to those under 30 * 365
        // days. Others print as a duration: 93784 seconds gives "1d 02h:03m:04s".
        String temp = "";
        long seconds = 0, min = 0, d = 0, dg = 0;

        seconds = DataFormat.getMOTOVARLONG(buf, pos, fieldLength);
        seconds += timeSince1970;

        if (seconds == 0) {
            return "";
        }

        dg = seconds / 86400;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // values in a plausible date range are shown as date
        if (dg >= 3650 && dg < (year - 1965) * 365) {
            long timestamp = seconds * 1000;
            if (dg < 30 * 365) {
                timestamp += 978307200000L;
            }
            temp = DataFormat.calcTimeForMilliSeconds(timestamp);
            return temp;
        }

        temp += Long.toString(dg) + "d ";
        d = seconds / 3600;

        d = d % 24;
        temp += StringTrimmer.trimLeftToLength(Long.toString(d), 2, "0") + "h:";
        min = seconds / 60;

        min = min % 60;
        temp += StringTrimmer.trimLeftToLength(Long.toString(min), 2, "0") + "m:";
        dg = seconds % 60;
        temp += StringTrimmer.trimLeftToLength(Long.toString(dg), 2, "0") + "s";
        return temp;
    }

    public byte[] getDataBuffer() {
        // Returns null outside buildEventListFromFile.
        return dataBuffer;
    }

    public static String getVPDEntry(byte[] dataBuf, String name, int mode) {
        // Finds a named value in the first matching VPD entry, using the same entry walk and id
        // derivation as the main decode loop. Records start at entry + 28, which is offset 40 in
        // the prefixed buffer used by decodeEntry. Mode 64 returns hex for values up to 8 bytes,
        // mode 80 returns a fixed string, and any other mode, a miss or an exception returns "".
        int entries = getNumberOfEntries(dataBuf);
        try {
            int i = 0;
            for (int counter = 0; i < dataBuf.length && counter < entries; counter++) {
                i = getDumpEntryOffset(dataBuf, counter);
                int size = getDumpEntrySize(dataBuf, counter);
                int globType = getGlobTypeForEntry(dataBuf, counter);

                int id;
                if (globType != 28) {
                    id = globType + 13631488;
                } else {
                    id = DataFormat.getValueAsShortMoto(dataBuf, i);
                }
                id -= 805306368;
                int dumpVersion = DataFormat.getValueAsShortMoto(dataBuf, i + 2);

                if (id == -805306112 && dumpVersion == 259) {
                    int nameLength;
                    int dataOffset;
                    // Record layout: the name length is at +12, the name at +16, a skip length at
                    // name end + 20 and the value length at name end + 32, with the value
                    // following 4 bytes later. The next record is 28 + name length + skip length
                    // further on.
                    for (int pos = i + 28; pos < i + size; pos += 28 + nameLength + dataOffset) {
                        nameLength = DataFormat.getValueAsIntMoto(dataBuf, pos + 12);
                        String temp = new String(dataBuf, pos + 16, nameLength).trim();
                        dataOffset = DataFormat.getValueAsIntMoto(dataBuf, pos + nameLength + 20);
                        int valueLength = DataFormat.getValueAsIntMoto(dataBuf, pos + nameLength + 32);

                        if (temp.compareTo(name) == 0) {
                            String ret = "";
                            switch (mode) {
                                case 64:
                                    if (valueLength <= 8) {
                                        ret = DataFormat.getMOTOVARHEX(dataBuf, pos + nameLength + 36, valueLength);
                                    }
                                    return ret;
                                case 80:
                                    return DataFormat.getFixedString(dataBuf, pos + nameLength + 36, valueLength);
                                default:
                                    return ret;
                            }
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    protected void addAutoAnalysis(LinkedList theList) {

        if (!AclChecker.isGranted(50, blob.ACLKeyList)) {
            return;
        }

        boolean passed = true;
        boolean passed1 = true;
        boolean passed2 = true;

        FormatterValues driveReplacementFormatterValues = FieldFormatter.findFormatterValueByName("FFD_RED_IF_NOT_ZERO_ELSE_GREEN", "0", descriptor.getFormatterMap());
        FormatterValues needsDriveReplacementFormatterValues = FieldFormatter.findFormatterValueByName("FFD_RED_IF_NOT_ZERO_ELSE_GREEN", "1", descriptor.getFormatterMap());
        Event autoEvent = new Event(this);

        EventElement eventNameElement = new EventElement("Analysis");
        EventElement detailsElement = new EventElement("Result");
        EventElement descriptionElement = new EventElement("Description");

        String eventName = "ITDT Auto Analysis";
        autoEvent.setEventName(eventName);

        EventElement detailsEventElement = new EventElement("Auto Analysis Result");
        detailsEventElement.setAclOk(true);
        detailsEventElement.setCategory("DEFAULT_");

        autoEvent.setRepeatOffset(1);
        theList.addFirst(autoEvent);

        eventNameElement.addToList(VPD_ENGINEERING_LOG_NAME);
        descriptionElement.addToList("Check FSCs");

        Event tempEvent = Blob.getEventByEndOfName(theList, VPD_ENGINEERING_LOG_NAME);

        if (driveReplacementFscs == null || tempEvent == null) {
            detailsElement.addToList(NOT_SUPPORTED_RESULT);
        } else {
            // binarySearch below needs the array sorted; the sort changes the field itself.
            Arrays.sort(driveReplacementFscs);

            EventElement fscEventElement = tempEvent.getEventElementByName("FSC");
            if (fscEventElement != null) {
                for (int i2 = 0; i2 < fscEventElement.getValuesListSize(); i2++) {
                    String[] tempArray = fscEventElement.getValue(i2).split(":");
                    if (tempArray != null && tempArray.length > 0) {
                        try {
                            // The FSC text before ':' is parsed as hex, e.g. "1A2B" gives 6699.
                            // Zero or negative values are ignored, and the first listed FSC found
                            // in the array ends the check with a failure row.
                            int value = Integer.parseInt(tempArray[0], 16);

                            if (value > 0) {
                                if (Arrays.binarySearch(driveReplacementFscs, value) >= 0) {
                                    String s = tempArray[0];
                                    detailsElement.addToList("Log has entry with Drive Replacement FSC " + s, needsDriveReplacementFormatterValues);
                                    passed = false;
                                    break;
                                }
                            }
                        } catch (NumberFormatException nfe) {
                            System.err.println("Invalid hex string: " + tempArray[0]); //$NON-NLS-1$
                        }
                    }
                }
            }
            if (passed) {
                detailsElement.addToList(PASSED_RESULT, driveReplacementFormatterValues);
            }
        }

        eventNameElement.addToList(ERP_ERROR_TABLE_NAME);
        descriptionElement.addToList("Check FSCs");

        tempEvent = Blob.getEventByEndOfName(theList, ERP_ERROR_TABLE_NAME);

        if (driveReplacementFscs == null || tempEvent == null) {
            detailsElement.addToList(NOT_SUPPORTED_RESULT);
        } else {
            EventElement fscEventElement = tempEvent.getEventElementByName("FSC");
            EventElement currentEventElement = tempEvent.getEventElementByName("Current");

            if (fscEventElement != null && currentEventElement != null) {
                for (int i2 = 0; i2 < fscEventElement.getValuesListSize(); i2++) {
                    String[] tempArray = fscEventElement.getValue(i2).split(":");
                    if (tempArray != null && tempArray.length > 0) {
                        try {
                            int value = Integer.parseInt(tempArray[0], 16);

                            if (value > 0) {
                                if (Arrays.binarySearch(driveReplacementFscs, value) >= 0) {
                                    // In the ERP table a listed FSC fails the check only when the
                                    // Current count on the same row is above 0. A non-numeric
                                    // count is reported as an invalid string and the scan
                                    // continues.
                                    int value2 = Integer.parseInt(currentEventElement.getValue(i2));
                                    if (value2 > 0) {
                                        String s = tempArray[0];
                                        detailsElement.addToList("Table has entry with Drive Replacement FSC " + s + " Current: " + value2, needsDriveReplacementFormatterValues);
                                        passed1 = false;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception nfe) {
                            System.err.println("Invalid hex string: " + tempArray[0]); //$NON-NLS-1$
                        }
                    }
                }
            }
            if (passed1) {
                detailsElement.addToList(PASSED_RESULT, driveReplacementFormatterValues);
            }
        }

        eventNameElement.addToList(CHN_SCOREBOARD_NAME);
        descriptionElement.addToList("Check Open/Shortage");

        tempEvent = Blob.getEventByEndOfName(theList, CHN_SCOREBOARD_NAME);

        if (tempEvent == null) {
            detailsElement.addToList(NOT_SUPPORTED_RESULT);
        } else {
            // The open/shortage decision is delegated to OpenShortageData for the scoreboard
            // event.
            OpenShortageData openShortageDataObject = OpenShortageData.getChnScoreboardOpenShortageData(tempEvent);
            if (openShortageDataObject.isOpenShortage()) {
                detailsElement.addToList("Openshortage detected", needsDriveReplacementFormatterValues);
                passed2 = false;
            }

            if (passed2) {
                detailsElement.addToList(PASSED_RESULT, driveReplacementFormatterValues);
            }
        }

        if (!passed || !passed1 || !passed2) {
            detailsEventElement.addToList(FAILED_RESULT, needsDriveReplacementFormatterValues);
        } else {
            detailsEventElement.addToList(PASSED_RESULT, driveReplacementFormatterValues);
        }

        // The overall result element is added first, ahead of the three aligned columns.
        autoEvent.addEventElement(detailsEventElement);
        autoEvent.addEventElement(eventNameElement);
        autoEvent.addEventElement(descriptionElement);
        autoEvent.addEventElement(detailsElement);
    }
}
