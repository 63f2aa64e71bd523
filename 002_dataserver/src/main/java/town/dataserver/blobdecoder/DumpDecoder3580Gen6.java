/*
 * Decodes a Gen6 tape-drive dump buffer into typed blob entries and a summary header table.
 * prepareBuffer reads the tick rate at offset 0x110 into timeTracker and sets the calibration
 * window. calculateDumpTime divides by that rate, so prepareBuffer must run first. decodeEntry and
 * decodeSubEntries walk the same length-prefixed record layout and add a blob entry for each
 * record name they recognise, and buildSubListFromModeSense splits mode pages into entries.
 * createDumpHeader gathers fields from fixed buffer offsets, two timestamps and already decoded
 * events into a BlobStringTable, then writes it into the existing DUMP Header event or adds a new
 * entry.
 */
package town.dataserver.blobdecoder;

import java.util.Calendar;
import java.util.LinkedList;

import town.dataserver.blobdecoder.records.Duration;
import town.dataserver.blobdecoder.records.FixedDivider;
import town.dataserver.blobdecoder.records.IntPair;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/**
 * Dump decoder for 3580 Gen6 drives (ULT3580-TD6).
 */

public class DumpDecoder3580Gen6 extends DriveLogBlobDecoder
{
  public IntPair symbolTable;

  // ************************************************************
  // * Several internal variables
  // ************************************************************
  long defaultDataSetsLimit = 50000000;

  /**
   * Start of the chn_cal_data blob, counted from the record start plus its name length. It stays
   * zero until prepareBuffer assigns it, and the Gen7 subclass assigns its own values there.
   */
  protected int chnCalDataOffset = 0;
  /**
   * Number of bytes copied for chn_cal_data. For a record at 1000 with a 20-byte name, Gen6 copies
   * 98 bytes starting at 1000 + 20 + 54 = 1074.
   */
  protected int chnCalDataLength = 0;

  // ************************************************************
  // * Handler for correcting dump timestamps
  // ************************************************************
  FixedDivider timeTracker = new FixedDivider(3, blob.frequency);


  /**
   * Builds a decoder without preloaded symbols, so decodeEntry fetches them through getSymbols. It
   * also installs the Gen6 code list, the data sets per full pass and the density code.
   */
  DumpDecoder3580Gen6(Blob blob)
  {
    // Java runs the instance field initializers, including the timeTracker construction from
    // blob.frequency, after this call returns and before the next statement.
    super(blob);

    // Replaces the inherited code list with these eight Gen6 values.
    driveReplacementFscs = new int[] 
        {
      0x112E,
      0x2E1B,
      0x3806,
      0x5338,
      0x53A0,
      0x53A1,
      0x6010,
      0x7830
        };

    // Divisor for the pass counts in createDumpHeader. For example, 2,500,000 data sets read and
    // written give 2,500,000 / 1,011,327 = 2 passes, and integer division drops the remainder.
    dataSetsPerFullFilePass = 1011327L;
    applyDensityCode(0x5A);
  }

  /**
   * Takes symbols supplied by the caller, so decodeEntry skips its getSymbols lookup. Unlike the
   * one-argument constructor, it neither replaces driveReplacementFscs nor calls applyDensityCode.
   */
  DumpDecoder3580Gen6(Blob blob, DumpDecoderSymbols _symbols)
  {
    super(blob);

    symbols = _symbols;

    dataSetsPerFullFilePass = 1011327L;
  }

  /**
   * Fixes the tick rate used by every later timestamp conversion, along with the chn_cal_data
   * window, for the dump being decoded.
   */
  @Override
  void prepareBuffer(byte ioLevelBuffer[])
  {
    // The base preparation runs first, so the assignments below overwrite anything it stored in
    // the same fields.
    super.prepareBuffer(ioLevelBuffer);

    // *******************************************************************
    // * Use always the MSB time stamp at offset 0110h
    // *******************************************************************
    int m32TimeStamp = DataFormat.getValueAsIntMoto(ioLevelBuffer, 272);

    // ***************************************************************
    // * Fall back to a default time stamp if the value is out of range
    // ***************************************************************
    if (m32TimeStamp < 299000000 || m32TimeStamp > 310000000)
      m32TimeStamp = 300006007;

    // The value is the clock in ticks per second: it becomes the tracker's divisor, by which every
    // later calculateDumpTime call divides its tick count.
    timeTracker.computeReciprocal(timeTracker.state, m32TimeStamp);

    chnCalDataOffset = 0x36;
    chnCalDataLength = 0x62;

    // Product id for this generation; the Gen7 subclass calls this method and then reassigns it.
    defaultProductId = "ULT3580-TD6";
  }

  // ****************************************************************
  // * This routine creates a special dump header
  // ****************************************************************
  @SuppressWarnings("rawtypes")
  @Override
  protected void createDumpHeader(LinkedList aList, byte ioLevelBuffer[])
  {
    // Entries are keyed by number and collected in memory. Nothing reaches the blob list until the
    // end of the try block, so an exception anywhere abandons the whole header after the error
    // message is printed.
    BlobStringTable xmlTable = new BlobStringTable();

    try
    {
      // Both levels become text through the platform default charset and keep their padding until
      // trimmed below.
      byte linkArray[] = BlobDecoderBase.getLinkLevel(ioLevelBuffer);
      String linkLevel = new String(linkArray);
      byte ecArray[] = BlobDecoderBase.getEcLevel(ioLevelBuffer);
      String ecLevel = new String(ecArray);

      // A link level starting with "z" is replaced by the first EC level character, a mask, and
      // the original in parentheses: EC "A1B2" and link "z123 " give "AXXXXXXX (z123)". The EC
      // level must be non-empty here, otherwise substring throws and the header is abandoned.
      if (linkLevel.startsWith("z"))
      {
        String ecPrefix = ecLevel.substring(0, 1);
        linkLevel = linkLevel.trim();
        linkLevel = ecPrefix + "XXXXXXX (" + linkLevel + ")";
      }

      xmlTable.setEntry(0, ecLevel.trim());
      xmlTable.setEntry(1, linkLevel.trim());

      // Takes 28 bytes from 0x34 to 0x4F, untrimmed.
      xmlTable.setEntry(6, new String(ioLevelBuffer, 0x34, 0x001C));
      // Java bytes are signed, so values from 0x80 up are written as negative numbers; for
      // example, 0x90 becomes "-112".
      xmlTable.setEntry(7, Integer.toString((int) ioLevelBuffer[0x3B]));

      // Counts the events already in aList, which the lookups below also search.
      xmlTable.setEntry(9, Integer.toString(aList.size()));

      // Byte 0xA5 as upper-case hex with an "h" suffix, such as "2Fh".
      String hexValue = DataFormat.getHEXCHAR(ioLevelBuffer[0xA5]).toUpperCase();
      hexValue = hexValue + "h";
      xmlTable.setEntry(8, hexValue);

      // Entry 12 is left unset, not blank, when load_id is missing or empty.
      String entryValue = DumpDecoder.getVPDEntry(getDataBuffer(), "load_id", 0x0040);
      if (entryValue != null && entryValue.length() > 0)
        xmlTable.setEntry(12, entryValue);

      // Only the side effect is used: calculateDumpTime leaves whole seconds in
      // timeTracker.quotient and the fraction in timeTracker.remainder. Those seconds exclude
      // timeSince1970, which is why it is added here. A zero value at 0xD0 makes calculateDumpTime
      // return early, leaving the tracker with the previous division's results.
      calculateDumpTime(ioLevelBuffer, 0xD0);
      xmlTable.setEntry(2, Duration.formatDuration(timeSince1970 + timeTracker.quotient));
      xmlTable.setEntry(3, Long.toString(timeTracker.remainder));

      // The five big-endian 4-byte fields at 0x118 to 0x12B fill entries 24 to 28 in order, but
      // only when the 16-bit value at 0x0A reaches 0x118.
      if (DataFormat.getValueAsShortMoto(ioLevelBuffer, 0x00A) >= 0x0118)
      {
        int startPos = 0x0118;

        xmlTable.setEntry(24, DataFormat.getMOTOVARINT(ioLevelBuffer, startPos, 4));
        startPos += 4;
        xmlTable.setEntry(25, DataFormat.getMOTOVARINT(ioLevelBuffer, startPos, 4));
        startPos += 4;
        xmlTable.setEntry(26, DataFormat.getMOTOVARINT(ioLevelBuffer, startPos, 4));
        startPos += 4;
        xmlTable.setEntry(27, DataFormat.getMOTOVARINT(ioLevelBuffer, startPos, 4));
        startPos += 4;
        xmlTable.setEntry(28, DataFormat.getMOTOVARINT(ioLevelBuffer, startPos, 4));
      }

      // Second timestamp, read from 0xE0, fills entries 4 and 5 the same way entries 2 and 3 were
      // filled.
      calculateDumpTime(ioLevelBuffer, 0x00E0);
      xmlTable.setEntry(4, Duration.formatDuration(timeSince1970 + timeTracker.quotient));
      xmlTable.setEntry(5, Long.toString(timeTracker.remainder));

      xmlTable.setEntry(10, DumpDecoder.getVPDEntry(getDataBuffer(), "product_id", 0x0050));
      xmlTable.setEntry(11, DumpDecoder.getVPDEntry(getDataBuffer(), "drive_sn", 0x0050));

      // Copies the 12 bytes at 0x54 to 0x5F for the firmware text in entry 13.
      byte linkLevelTemp[] = new byte[12];
      for (int cnt = 0; cnt < linkLevelTemp.length; cnt++)
        linkLevelTemp[cnt] = ioLevelBuffer[0x0054 + cnt];

      xmlTable.setEntry(13, DataFormat.getFirmwareFromLinkLevel(linkLevelTemp, false));

      // **********************************************************
      // * Cartridge serial number and manufacturer
      // **********************************************************
      Event translateEvent = null;

      // Entries 14 and 15 take the first value of the Cartridge S/N and Cartridge MFG elements. A
      // missing event or element leaves the entry unset.
      translateEvent = Blob.getEventByEndOfName(aList, "CM Cartridge MFG");
      if (translateEvent != null)
      {
        EventElement tempElem = null;

        tempElem = translateEvent.getEventElementByName("Cartridge S/N");

        if (tempElem != null)
          xmlTable.setEntry(14, tempElem.getFirst());

        tempElem = translateEvent.getEventElementByName("Cartridge MFG");

        if (tempElem != null)
          xmlTable.setEntry(15, tempElem.getFirst());
      }

      translateEvent = Blob.getEventByEndOfName(aList, "HW CONFIG");
      if (translateEvent != null)
      {
        EventElement tempElem = null;

        tempElem = translateEvent.getEventElementByName("HOST TYPE");
        if (tempElem != null)
          xmlTable.setEntry(16, tempElem.getFirst());
      }

      translateEvent = Blob.getEventByEndOfName(aList, "VPD");
      if (translateEvent != null)
      {
        // PARAM CODE and PARAM VALUE are read as parallel lists, with the value for the code at
        // position cnt at the same position. Only the first code starting with time_stamp_life is
        // used.
        EventElement paramCodeElement = translateEvent.getEventElementByName("PARAM CODE");
        EventElement paramValueElement = translateEvent.getEventElementByName("PARAM VALUE");

        if (paramCodeElement != null && paramValueElement != null)
          for (int cnt = 0; cnt < paramCodeElement.getValuesListSize(); cnt++)
          {
            String paramCode = paramCodeElement.getValue(cnt);

            if (paramCode.startsWith("time_stamp_life"))
            {
              String paramValue = paramValueElement.getValue(cnt).toString();
              xmlTable.setEntry(17, paramValue);
              break;
            }
          }
      }

      // ***********************************************************************
      // * Tape volser
      // ***********************************************************************
      translateEvent = Blob.getEventByEndOfName(aList, "CM Mechanism Related");
      if (translateEvent != null)
      {
        // Entry 18 is the first Volser value of the CM Mechanism Related event.
        EventElement paramValueElement = translateEvent.getEventElementByName("Volser");

        if (paramValueElement != null)
        {
          String paramValue = paramValueElement.getFirst();
          xmlTable.setEntry(18, paramValue);
        }
      }

      // ***********************************************************************
      // * Library input serial number
      // ***********************************************************************
      translateEvent = Blob.getEventByEndOfName(aList, "VPD");
      if (translateEvent != null)
      {
        // Same parallel-list search as for time_stamp_life, taking lib_input_sn into entry 19.
        EventElement paramCodeElement = translateEvent.getEventElementByName("PARAM CODE");
        EventElement paramValueElement = translateEvent.getEventElementByName("PARAM VALUE");

        String paramValue = "";

        if (paramCodeElement != null && paramValueElement != null)
          for (int cnt = 0; cnt < paramCodeElement.getValuesListSize(); cnt++)
          {
            String paramCode = paramCodeElement.getValue(cnt);

            if (paramCode.startsWith("lib_input_sn"))
            {
              paramValue = paramValueElement.getValue(cnt).toString();
              xmlTable.setEntry(19, paramValue);
              break;
            }

          }
      }
      // *********************************
      // * set replacementString for 20
      // *********************************

      if (translateEvent != null)
      {
        // No new lookup happens here: translateEvent still holds the VPD event used for
        // lib_input_sn, so can_sn comes from the same parameter lists.
        EventElement paramCodeElement = translateEvent.getEventElementByName("PARAM CODE");
        EventElement paramValueElement = translateEvent.getEventElementByName("PARAM VALUE");

        if (paramCodeElement != null && paramValueElement != null)
          for (int cnt = 0; cnt < paramCodeElement.getValuesListSize(); cnt++)
          {
            String paramCode = paramCodeElement.getValue(cnt);

            if (paramCode.startsWith("can_sn"))
            {
              String paramValue = paramValueElement.getValue(cnt).toString();
              xmlTable.setEntry(20, paramValue);
              break;
            }
          }

      }

      // ***********************************************************************
      // * Global power on count
      // ***********************************************************************
      String poValue = "";

      // poValue keeps the "" literal when no power_on_count code exists. The identity test below
      // relies on that, since equal string literals are the same interned object.
      translateEvent = Blob.getEventByEndOfName(aList, "VPD");
      if (translateEvent != null)
      {
        EventElement paramCodeElement = translateEvent.getEventElementByName("PARAM CODE");
        EventElement paramValueElement = translateEvent.getEventElementByName("PARAM VALUE");

        if (paramCodeElement != null && paramValueElement != null)
          for (int cnt = 0; cnt < paramCodeElement.getValuesListSize(); cnt++)
          {
            String paramCode = paramCodeElement.getValue(cnt);

            if (paramCode.startsWith("power_on_count"))
            {
              poValue = paramValueElement.getValue(cnt).toString();
              xmlTable.setEntry(22, poValue);
              break;
            }
          }
      }

      // ********************************************************
      // * LOOK FOR PO(count) entries, which are higher than
      // * the global power on count (poValue)
      // ********************************************************
      if (poValue != "")
      {
        // Entry 23 becomes "1" when any PO(count) value in the engineering log exceeds the global
        // count read as decimal or read as hex. With poValue "100" those limits are 100 and 256,
        // so a value of 150 sets the flag through the decimal test alone. Values that fail to
        // parse are skipped by the empty catch blocks.
        String FSC_40210_found = "0";

        translateEvent = Blob.getEventByEndOfName(aList, VPD_ENGINEERING_LOG_NAME);

        if (translateEvent != null)
        {
          EventElement paramCodeElement = translateEvent.getEventElementByName("PO(count)");

          if (paramCodeElement != null)
            for (int cnt = 0; cnt < paramCodeElement.getValuesListSize(); cnt++)
            {
              String paramCode = paramCodeElement.getValue(cnt);

              try
              {
                if (Integer.valueOf(paramCode) > Integer.valueOf(poValue))
                  FSC_40210_found = "1";
              }
              catch (Exception e)
              {

              }

              try
              {
                if (Integer.valueOf(paramCode) > Integer.valueOf(poValue, 16))
                  FSC_40210_found = "1";
              }
              catch (Exception e)
              {

              }
            }
        }

        // Both sides are string literals, so this identity comparison holds exactly when the flag
        // was set above.
        if (FSC_40210_found == "1")
        {
          String paramValue = "1";
          xmlTable.setEntry(23, paramValue);
        }
        else
        {
          String paramValue = "0";
          xmlTable.setEntry(23, paramValue);
        }

      }

      // ***********************************************************************
      // * Additional partitions from mode page 11h
      // ***********************************************************************
      translateEvent = Blob.getEventByEndOfName(aList, "Mode Sense Page: 11: Medium Partition Page");
      // Entry 21 is also gated on a positive pass size, although the value copied does not use it.
      if (translateEvent != null && dataSetsPerFullFilePass > 0)
      {
        EventElement additionalPartsElem = translateEvent.getEventElementByName("ADDITIONAL PARTITIONS DEFINED");

        if (additionalPartsElem != null)
          xmlTable.setEntry(21, additionalPartsElem.getFirst());
      }

      // ***********************************************************************
      // * Create TrackRunDistance based on VPD data
      // ***********************************************************************
      translateEvent = Blob.getEventByEndOfName(aList, "VPD Summary Data");

      // Sums the first values of Data Sets written and Data Sets read, counting a missing or
      // unparsable one as zero, and divides by dataSetsPerFullFilePass for entry 30. For example,
      // 3,000,000 plus 1,000,000 gives 4,000,000 / 1,011,327 = 3.
      if (translateEvent != null && dataSetsPerFullFilePass > 0)
      {
        long totalPasses = 0;
        EventElement dataSetsWrittenElem = translateEvent.getEventElementByName("Data Sets written");

        if (dataSetsWrittenElem != null)
          try
          {
            totalPasses += Long.parseLong(dataSetsWrittenElem.getValue(0));
          }
          catch (NumberFormatException nfe)
          {
          }

        EventElement dataSetsReadElem = translateEvent.getEventElementByName("Data Sets read");
        if (dataSetsReadElem != null)
          try
          {
            totalPasses += Long.parseLong(dataSetsReadElem.getValue(0));
          }
          catch (NumberFormatException nfe)
          {
          }

        // Calculate media pass with datasets per pass parameter
        totalPasses = totalPasses / dataSetsPerFullFilePass;

        xmlTable.setEntry(30, Long.toString(totalPasses));
      }

      // ***********************************************************************
      // * Create TrackRunDistance based on log sense data
      // ***********************************************************************
      translateEvent = Blob.getEventByNameAndValue(aList, "Log Sense PAGE: 17: Volume Statistics", "SUB PAGE", "00H");
      // Same pass calculation for entry 29, but from Log Sense page 17 sub page 00H. It sums every
      // parameter whose code starts with Total Data Sets Written or Total Data Sets Read.
      if (translateEvent != null && dataSetsPerFullFilePass > 0)
      {
        long totalPasses = 0;
        EventElement paramCodeElement = translateEvent.getEventElementByName("PARAM CODE");
        EventElement paramValueElement = translateEvent.getEventElementByName("PARAM VALUE");

        if (paramCodeElement != null && paramValueElement != null)
          for (int cnt = 0; cnt < paramCodeElement.getValuesListSize(); cnt++)
          {
            if (paramCodeElement.getValue(cnt).startsWith("Total Data Sets Written") ||
                paramCodeElement.getValue(cnt).startsWith("Total Data Sets Read"))
              try
              {
                totalPasses += Long.parseLong(paramValueElement.getValue(cnt));
              }
              catch (NumberFormatException nfe)
              {
              }
          }

        // Calculate media pass with datasets per pass parameter
        totalPasses = totalPasses / dataSetsPerFullFilePass;

        xmlTable.setEntry(29, Long.toString(totalPasses));
      }

      // ***********************************************************************
      // * replacements 31 and 32
      // ***********************************************************************

      translateEvent = Blob.getEventByEndOfName(aList, VPD_ENGINEERING_LOG_NAME);
      if (translateEvent != null)
      {
        EventElement paramValueElement = translateEvent.getEventElementByName("FSC");

        // Needs at least three FSC values. Entry 31 takes the last one and entry 32 the one before
        // it, so a list A, B, C gives C and B.
        if (paramValueElement != null && paramValueElement.getValuesListSize() > 2)
        {
          String paramValue = paramValueElement.getValue(paramValueElement.getValuesListSize() - 1);
          xmlTable.setEntry(31, paramValue);

          paramValue = paramValueElement.getValue(paramValueElement.getValuesListSize() - 2);
          xmlTable.setEntry(32, paramValue);
        }
      }

      // The table is serialized once. If a decoded DUMP Header event exists, its data is
      // overwritten from offset 0 and decoded again so its elements reflect the new bytes;
      // otherwise the bytes are added as a new entry through addBlobEntry.
      translateEvent = Blob.getEventByEndOfName(aList, "DUMP Header");
      byte newValue[] = xmlTable.toBytes();

      // ***********************************************************************
      // * Create a standard dump header if no DUMP Header could be found
      // * within decoded blob-data
      // ***********************************************************************
      if (translateEvent != null)
      {
        translateEvent.storeEvent(newValue, 0);
        decodeEvent(translateEvent);
      }
      else
        addBlobEntry(aList, newValue, 0, newValue.length, 0x504D5544, 1);
    }
    catch (Exception e)
    {
      System.err.println("DumpDecoder3580Gen6:: Error during create header:" + e.toString());
    }

  }

  // *****************************************************************
  // * This routine decodes the TLVH entries of this dump and adds
  // * the known ones to the list.
  // *****************************************************************

  @Override
  void decodeEntry(LinkedList aList, byte ioLevelBuffer[], int startOffset)
  {
    // Try to get the symbol data if available

    if (symbols == null)
      try
      {
        // Fetched once and cached in the field. A failure leaves symbols null, and sars_param then
        // falls back to 20 mount entries.
        symbols = getSymbols();
      }
      catch (Exception e)
      {

      }

    LinkedList<String> vpdElements = new LinkedList<String>();

    String vpdKeys[] = new String[0];

    if (symbols != null)
    {
      vpdKeys = symbols.getValuesForKey("KEY1=_KEYS_VPD_Decode");

      if (vpdKeys != null && vpdKeys.length > 0)
      {
        for (int i = 0; i < vpdKeys.length; i++)
        {
          if (vpdKeys[i].indexOf("VPD_") != -1)
            vpdElements.add(vpdKeys[i].substring(vpdKeys[i].indexOf("VPD_")));
        }
      }
    }

    // Each record holds a big-endian name length at +12 and the name at +16, then the value length
    // at +nameLength+20, the element size at +28, the element count at +32 and the data at
    // +nameLength+36.
    int nameLength = 0;
    int actValueLength = 0;

    String name = null;

    // Start offset of the last inb_dac_ofset_sta record; zero means none has been seen, and a
    // later srv_wrt_ofs_head_sn then adds nothing. Example: a saved start of 0x200 and a srv
    // record at 0x300 with a 20-byte name, 4-byte elements and 2 values end at 0x300 + 20 + 36 + 8
    // = 0x340, so 0x140 bytes from 0x200 are added.
    int worksArrayHexValues_start = 0;

    // *******************************************************************
    // * Loop over the dump context, check TLH fields to retrieve name
    // * and value lengths
    // *******************************************************************
    for (int startPosition = startOffset; startPosition < ioLevelBuffer.length;)
    {
      // At least 16 bytes must remain to read the name length at +12.
      if (startPosition < 0 || startPosition > ioLevelBuffer.length - 16)
        break;

      // **********************************************************************
      // * Get the name length and the trimmed name
      // **********************************************************************
      nameLength = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + 12);

      // The name must fit in what remains after the 16-byte lead; a negative or oversized length
      // ends the walk.
      if (nameLength < 0 || nameLength > ioLevelBuffer.length - startPosition - 16)
        break;

      name = new String(ioLevelBuffer, startPosition + 16, nameLength);

      name = name.trim();

      // **********************************************************************
      // * Get the value length right from the tlh
      // **********************************************************************
      actValueLength = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + nameLength + 20);

      // Most blobs below span valueSize * numberOfValues bytes from the data start. For a record
      // at 0x100 with a 12-byte name and ten 4-byte elements, that is 40 bytes from 0x100 + 12 +
      // 36 = 0x130.
      int numberOfValues = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + nameLength + 32);
      int valueSize = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + nameLength + 28);

      // ****************************************************************
      // * Decide the type of the decoded value depending on the nametag
      // ****************************************************************

      if (name.compareTo("eng_log_data") == 0)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 36, valueSize * numberOfValues, 0xC0030101,
            0x010A);

      else if (name.compareTo("scsi_log_data") == 0)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 36, valueSize * numberOfValues, 0xC0030101,
            0x010B);

      else if (name.compareTo("media_usage_log_data") == 0)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 36, valueSize * numberOfValues, 0xC0030101,
            0x010C);

      else if (name.compareTo("update_history_data") == 0)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 36, valueSize * numberOfValues, 0xC0030101,
            0x0109);

      else if (name.compareTo("hac_hat") == 0)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 36, valueSize * numberOfValues, 0xC0030101,
            0x0108);
      else if (name.compareTo("inb_dac_ofset_sta") == 0)
        worksArrayHexValues_start = startPosition;

      else if (name.compareTo("srv_wrt_ofs_head_sn") == 0)
      {
        // *****************************************************************
        // * Add everything from the saved start entry up to the end of
        // * this entry.
        // *****************************************************************

        if (worksArrayHexValues_start > 0)
          addBlobEntry(aList, ioLevelBuffer, worksArrayHexValues_start, startPosition + nameLength + 36 +
              valueSize * numberOfValues - worksArrayHexValues_start, 0xC0030101, 0x010F);
      }

      else if (name.compareTo("hter_data") == 0)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 36, valueSize * numberOfValues, 0xC0030101,
            0x0111);

      else if (name.indexOf("mr_res_dat_fwd") != -1)
      {
        byte array_fwd[] = null;

        // Every record whose name contains mr_res_dat_fwd triggers this branch. All five arrays
        // are looked up by name from startOffset, not from the current record.
        array_fwd = findEntryData(ioLevelBuffer, "mr_res_dat_fwd", startOffset);

        byte array_rev[] = null;

        array_rev = findEntryData(ioLevelBuffer, "mr_res_dat_rev", startOffset);

        byte array_LeftDat[] = null;

        array_LeftDat = findEntryData(ioLevelBuffer, "mr_res_srv_l", startOffset);

        byte array_RightDat[] = null;

        array_RightDat = findEntryData(ioLevelBuffer, "mr_res_srv_r", startOffset);

        byte array_CacheDat[] = null;

        array_CacheDat = findEntryData(ioLevelBuffer, "mr_res_srv_c", startOffset);

        int array_CacheDatLength = 0;

        if (array_CacheDat != null)
          array_CacheDatLength = array_CacheDat.length;

        // The forward, reverse, left and right arrays are all required. The cache array is
        // optional and only adds its length when found.
        if (!(array_fwd == null || array_rev == null || array_LeftDat == null || array_RightDat == null))
        {
          // 46 bytes header space followed by all MR resistance data
          int final_16bit_length = array_fwd.length +
              array_rev.length +
              array_LeftDat.length +
              array_RightDat.length +
              array_CacheDatLength +
              46;

          int startPoint16bit = 0;

          startPoint16bit += 46;

          // New Java arrays are zero-filled, so the first 46 bytes stay zero. The data follows in
          // the fixed order forward, reverse, left, right, cache; with four 100-byte arrays and no
          // cache, the result is 446 bytes.
          byte final_16bit_values[] = new byte[final_16bit_length];

          System.arraycopy(array_fwd, 0, final_16bit_values, startPoint16bit, array_fwd.length);
          startPoint16bit += array_fwd.length;

          System.arraycopy(array_rev, 0, final_16bit_values, startPoint16bit, array_rev.length);
          startPoint16bit += array_rev.length;

          System.arraycopy(array_LeftDat, 0, final_16bit_values, startPoint16bit, array_LeftDat.length);
          startPoint16bit += array_LeftDat.length;

          System.arraycopy(array_RightDat, 0, final_16bit_values, startPoint16bit, array_RightDat.length);
          startPoint16bit += array_RightDat.length;

          if (array_CacheDatLength > 0)
          {
            System.arraycopy(array_CacheDat, 0, final_16bit_values, startPoint16bit, array_CacheDat.length);
            startPoint16bit += array_CacheDat.length;
          }

          addBlobEntry(aList, final_16bit_values, 0, final_16bit_values.length, 0xC0030101,
              0x0201);

        }

      }

      else if (name.indexOf("chn_cal_data") != -1)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + chnCalDataOffset, chnCalDataLength, 0xC0030101,
            0x0103);

      // ************************************************************
      // * Split the SARS parameters into their parts
      // ************************************************************
      else if (name.compareTo("sars_param") == 0)
      {
        // Number of mount-history entries. It is 20 unless the symbols list sars blocks, in which
        // case it is the count of blocks naming _VPD_Decode_MountHist_Entry, which can be zero.
        int count = 20;

        // With the default of 20, P1 starts at +nameLength+0x26 and holds 38 + 1120 = 1158 bytes.
        // P2 begins right where P1 ends, at +nameLength+0x4C+1120, and holds 1440 bytes. The rest
        // spans valueSize - nameLength - 2636 bytes.
        if (symbols != null)
        {
          String sarsBlocks[] = symbols.getValuesForKey("KEY1=_VPD_Decode_Sars_Param");

          if (sarsBlocks != null && sarsBlocks.length > 0)
          {
            count = 0;

            for (int mountEntryCount = 0; mountEntryCount < sarsBlocks.length; mountEntryCount++)
              if (sarsBlocks[mountEntryCount].contains("_VPD_Decode_MountHist_Entry"))
                count++;
          }
        }

        // **************************************************************************
        // * P1: 38 bytes plus 56 bytes per mount entry
        // **************************************************************************
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 0x26, 0x26 + (count * 0x38), 0xC0020101, 0x04);

        // **************************************************************************
        // * P2: 72 bytes per mount entry
        // **************************************************************************
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 0x4C + (count * 0x38), (0x48 * count),
            0xC0020101, 0x07);

        // **************************************************************************
        // * Everything not within p1 or p2
        // **************************************************************************
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 0x4C + (count * 0x38) + (0x48 * count),
            valueSize - nameLength - 0x004C - (count * 0x38) - (0x48 * count), 0xC0030101, 0x010D);
      }

      // Computed in long so that large lengths cannot wrap an int. The next record begins 28 bytes
      // plus the name and value lengths later; for example, 0x100 + 28 + 12 + 40 = 0x150.
      long nextPosition = (long) startPosition +
          28 +
          nameLength +
          actValueLength;

      // The walk continues only while the position strictly grows and stays inside the buffer, so
      // it ends even when a corrupt length would move it backwards or leave it in place.
      if (nextPosition <= startPosition || nextPosition > ioLevelBuffer.length)
        break;

      startPosition = (int) nextPosition;
    }

  }

  // *****************************************************************
  // * This routine decodes the sub entries within the TLVH entries
  // * of this dump.
  // *****************************************************************

  @Override
  void decodeSubEntries(LinkedList aList, byte ioLevelBuffer[], int startOffset)
  {

    // Uses the same record layout and advance rule as decodeEntry, but the walk always starts at
    // 0x28 and does not consult startOffset.
    int nameLength = 0;
    int actValueLength = 0;

    String name = null;

    int worksArrayHexValues_start = 0;

    // ************************************************************
    // * Loop over the dump context, check TLH fields to retrieve
    // * name and value lengths
    // ************************************************************

    int startPosition = 0;
    for (startPosition = 0x28; startPosition < ioLevelBuffer.length;)
    {
      if (startPosition > ioLevelBuffer.length - 16)
        break;

      // *******************************************************************
      // * Get the name length and the trimmed name
      // *******************************************************************
      nameLength = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + 12);

      if (nameLength < 0 || nameLength > ioLevelBuffer.length - startPosition - 16)
        break;

      name = new String(ioLevelBuffer, startPosition + 16, nameLength);
      name = name.trim();

      // *******************************************************************
      // * Get the value length right from the tlh
      // *******************************************************************
      actValueLength = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + nameLength + 20);

      int numberOfValues = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + nameLength + 32);
      int valueSize = DataFormat.getValueAsIntMoto(ioLevelBuffer, startPosition + nameLength + 28);

      // *******************************************************************
      // * Decide the type of the decoded value depending on the nametag
      // *******************************************************************

      if (name.indexOf("chn_cal_data") != -1)
        addBlobEntry(aList, ioLevelBuffer, startPosition + nameLength + 0x1A, 288, 0xC0030201, 0x0201);

      // This chain is separate from the chn_cal_data test above, so that test runs for every
      // record; here chn_cal_data copies a fixed 288 bytes from +nameLength+0x1A.
      if (name.compareTo("inb_dac_ofset_sta") == 0)
        worksArrayHexValues_start = startPosition;

      else if (name.compareTo("srv_wrt_ofs_head_sn") == 0)
      {
        // *********************************************************
        // * Add everything from the saved start entry up to the end
        // * of this entry.
        // *********************************************************
        if (worksArrayHexValues_start > 0)
          addBlobEntry(aList, ioLevelBuffer, worksArrayHexValues_start, startPosition + nameLength + 36 +
              valueSize * numberOfValues - worksArrayHexValues_start, 0xC0030201, 0x010F);
      }

      long nextPosition = (long) startPosition +
          28 +
          nameLength +
          actValueLength;

      if (nextPosition <= startPosition || nextPosition > ioLevelBuffer.length)
        break;

      startPosition = (int) nextPosition;
    }
  }

  // ****************************************************************
  // * This routine returns the date for a 3580 dump
  // ****************************************************************

  @Override
  public String calculateDumpTime(byte[] dumpData, int dataOffset)
  {
    // Reads the 64-bit big-endian tick count at dataOffset. A zero count returns "0" at once,
    // without touching timeTracker, secondsOffset or nanosOffset.
    long diff = DataFormat.getValueAsLongMoto(dumpData, dataOffset);
    if (diff == 0)
      return "0";

    // Divides by the rate set in prepareBuffer. The quotient is whole seconds, and the remainder
    // is treated as nanoseconds: it is printed with nine digits and divided by 1,000,000 for
    // milliseconds.
    timeTracker.divide(0, diff);

    nanosOffset = timeTracker.remainder;

    secondsOffset = timeTracker.quotient;

    String timeLine = "";

    // Starts with the raw seconds and the first six of nine fraction digits, so 500000000 prints
    // as .500000.
    timeLine += secondsOffset + "." + String.format("%09d", nanosOffset).substring(0, 6) + " ";

    // From here the secondsOffset field holds the absolute value including timeSince1970, unlike
    // timeTracker.quotient.
    secondsOffset += timeSince1970;

    long sec = secondsOffset % 60;
    long min = (secondsOffset / 60) % 60;
    long hour = (secondsOffset / 60 / 60) % 24;
    long day = secondsOffset / 60 / 60 / 24;

    // ************************************************************
    // * If the date seems to be wrong we simply calculate the date
    // * out of the diff in seconds .
    // ************************************************************
    if (day < 20 * 365 || day >= (calendar.get(Calendar.YEAR) - 1965) * 365)
    {
      // Days below 7300 (20 years), or at least (current year - 1965) * 365, are shown as an
      // elapsed span. With timeSince1970 zero, 90061 seconds and 500000000 nanoseconds give
      // "90061.500000  (1 days 01:01:01.500000)".
      timeLine += " (" + Long.toString(day) + " days ";
      timeLine += StringTrimmer.trimLeftToLength(Long.toString(hour), 2, "0") + ":";
      timeLine += StringTrimmer.trimLeftToLength(Long.toString(min), 2, "0") + ":";
      timeLine += StringTrimmer.trimLeftToLength(Long.toString(sec), 2, "0") + ".";
      timeLine += String.format("%09d", nanosOffset).substring(0, 6);

      timeLine += ")";
    }
    else
    {
      // Otherwise the absolute time is passed in whole milliseconds to calcTimeForMilliSeconds,
      // and the six fraction digits are appended again after it.
      long msNanos = (nanosOffset / 1000000);
      timeLine += "(" + DataFormat.calcTimeForMilliSeconds(secondsOffset * 1000 + msNanos);

      timeLine += "." + String.format("%09d", nanosOffset).substring(0, 6) + ")";
    }

    return timeLine;
  }

  /**
   * Does nothing; the divisor and the calibration fields are reassigned on every prepareBuffer
   * call instead.
   */
  @Override
  protected void reset()
  {
  }

  // ***********************************************************************
  // * Split the mode sense pages into blob entries.
  // ***********************************************************************

  @Override
  public void buildSubListFromModeSense(LinkedList fullBlobList, byte dataBuffer[])
  {
    // Any exception, such as reading past the buffer end, ends the split silently, and pages
    // already added stay in fullBlobList.
    try
    {
      // **************************************************************
      // * Start Offset of mode sensed pages
      // **************************************************************
      final int mmodeSenseOffset = 0x003C;

      // Pages start at the fixed offset 0x3C, and each gets one blob entry whose sub id is its
      // page code.
      int offset = mmodeSenseOffset;
      int pageCode = 0;

      int pageLength = 0;
      int headerLength = 0;

      do
      {
        // ************************************************************
        // * Remove flags and get the established first page code
        // ************************************************************
        pageCode = dataBuffer[offset] & 0x3F;

        // ************************************************************
        // * Empty page: skip zero bytes up to the next page.
        // ************************************************************
        if (pageCode == 0)
        {
          // Skips zero padding but stops 3 bytes before the buffer end.
          while (dataBuffer[offset] == 0 &&
              offset < dataBuffer.length - 3)
            offset++;

          pageCode = dataBuffer[offset] & 0x3F;
        }

        // ****************************************************************************
        // * Check flag 0x40 if this is a sub page. Use proper length offsets if this is
        // * so.
        // ****************************************************************************
        if ((DataFormat.getByteValueAsInt(dataBuffer[offset]) & 0x40) != 0)
        {
          // In the sub page form, the code becomes page * 256 + sub page. For example, bytes 51h
          // 01h 00h 1Ch give code 0x1101 and length 0x1C + 4 = 32.
          pageCode = pageCode * 256 + DataFormat.getByteValueAsInt(dataBuffer[offset + 1]);

          headerLength = 4;

          pageLength = DataFormat.getValueAsShortMoto(dataBuffer, offset + 2) + headerLength;
        }

        // ************************************************************
        // * If this is no sub page, add only header of 2 byte header
        // ************************************************************
        else
        {
          headerLength = 2;

          // A plain page with bytes 01h 0Ah is page 1 with 10 + 2 = 12 bytes, so the next page
          // starts 12 bytes later.
          pageLength = DataFormat.getByteValueAsInt(dataBuffer[offset + 1]) + headerLength;
        }

        if (pageLength == 0 && pageCode == 0)
          break;

        // A non-positive length would leave offset in place or move it back, so the loop stops
        // here instead.
        if (pageLength <= 0)
          break;

        // ************************************************************
        // * Add page if current offset plus length is within buffer.
        // ************************************************************
        if (offset + pageLength < dataBuffer.length &&
            pageCode != 0)
        {
          // Because the test is strict, a page ending exactly at the buffer end is not added,
          // though offset still moves past it. The loop stops after a page whose combined code is
          // exactly 0x3D, so a 3Dh sub page does not stop it.
          final int flagNames = 0xD0040401;

          addBlobEntry(fullBlobList, dataBuffer, offset, pageLength, flagNames, pageCode);
        }

        // ************************************************************
        // * Establish next offset
        // ************************************************************
        offset += pageLength;

      }
      // ************************************************************
      // * Stop at page 3Dh
      // ************************************************************
      while (offset < dataBuffer.length && pageCode != 0x3D);
    }
    catch (Exception e)
    {
    }
  }
}
