package town.dataserver.blobdecoder;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.DescriptorElementField;
import town.dataserver.blobdecoder.descriptor.DescriptorElementFieldList;
import town.dataserver.blobdecoder.descriptor.EntryConditions;
import town.dataserver.blobdecoder.descriptor.EntryDescriptor;
import town.dataserver.blobdecoder.descriptor.FieldListDescriptor;
import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.FieldValueFormatter;
import town.dataserver.tools.StringMatcher;
import town.dataserver.tools.StringTrimmer;
import town.dataserver.tools.TextFormatter;
import town.dataserver.tools.ValueComparator;

/**
 *
 * This class represents the data from one blob Event. It also contains information to convert raw dataserver blob event data into formatted text.
 *
 */
public class Event implements Serializable {
  private static final long serialVersionUID = 8566477452675879441L;
  private final int maxShownEntries = 2000;

  /**
   * Tree node index of blob event in corresponding blob in Members tree.
   */
  private int eventTreeIndex;

  /** Event Name */
  private String eventName;

  /**
   * List elements are all EventElement objects, they are arranged in the order in they appear in dataserver raw format.
   */
  private LinkedList eventDataList;

  private LinkedList fieldList;

  /** Blob event data as read directly from the database. */
  private byte[] dataBytes;

  private byte[] binaryData;

  /** Descriptor for this event. */
  private DescriptorElement descElement;

  int[] aclValues;

  /** Formatting tag for the whole event, set by a match list valid for all columns. */
  public int fieldFormattingTag;

  /** Cleared by an ACL-enabled or string-ACL match list that does not permit this event. */
  boolean aclOk = true;

  /** Offset of the first data record byte. */
  private int dataOffset;

  /**
   * The repeat offset is the index of the first repeated field; the fields before it are not repeated.
   *
   * <br> A repeat offset of 0 means that everything is to repeat, a repeat offset of 255 means that no field repeats.
   */
  private int repeatOffset = 255;
  private int nameWidth = 36; //used to print events in text view

  Boolean startOfRepeat = true;
  int repeatLength = 0;

  /**
   * End position of the current variable data block.
   * Used by variable length field.
   */
  private int varDataEnd = 0;

  private LinkedList breakList;

  /** Reference to calling blob decoder instance. */
  public Decoder decoder = null;

  /** Helper variable holding the event time stamp in millis */
  private long timeStampValue;

  /**
   * Helper variable, set by field decoder as soon as a break condition is reached.
   * If the end of a sequence is reached and this is true, the decoding of this event is stopped, else decoding continues with the next field.
   */
  private boolean breakReached;

  /**
   * Used to stop decoding directly when a condition with break behaviour occurs. Has higher priority than the breakReached variable
   * because it stops directly without the end of sequence is reached.
   */
  private boolean stopDecoding;

  /**
   * Internal variable to indicate that the last field was not displayed due to non valid data.
   */
  private boolean noDataDisplayed;

  /**
   * Internal variable to indicate which field should continue when a condition with "continueWith" behaviour has reached the end of a sequence.
   */
  private int pendingIndex = -1;

  /**
   * Repeat counters of the repeat conditions.
   * Each counter is not used for a sequence but for the whole event.
   */
  private LinkedList repeatCounters = new LinkedList();

  /**
   * Event class constructor.
   *
   */
  public Event(Decoder decoder) {
    this.decoder = decoder;
  }

  /**
   * Event class constructor
   *
   * @param   hex  unused
   */
  public Event(Decoder decoder, boolean hex) {
    this.decoder = decoder;
  }

  /**
   * Copies decoder, name and raw data of another event.
   */
  public Event(Event e, boolean bCopy) {
    this.decoder = e.decoder;
    eventName = e.getEventName();
    dataBytes = e.getEventDataByteArray();
  }

  /**
   * Get event name.
   *
   * @return Event name.
   */
  public String getEventName() {
    return eventName;
  }

  /**
   * Set event name.
   *
   * @param name Event name.
   */
  public void setEventName(String name) {
    eventName = name;
  }

  /**
   * Get blob identifier.
   *
   * @return Blob identifier.
   */
  public int getBlobID() {
    return descElement.getBlobId();
  }

  /**
   * Get blob version.
   *
   * @return Blob version.
   */
  public int getBlobVersion() {
    return descElement.getBlobVersion();
  }

  /**
   * Get event data list.
   *
   * @return List of event entries.
   */
  public LinkedList getEventDataList() {
    return eventDataList;
  }

  /**
   * Reset event data list.
   *
   */
  public void resetEventDataList() {
    eventDataList = null;
  }

  /**
   * Get event element by name.
   * Event name is trimmed (leading spaces resulting from names ending with ; will also be
   * ignored). Comparison is case insensitive.
   * In contrast to event data list, field element objects for fields which are suppressed due
   * to ACL mismatch will not be returned.
   *
   * @param  name  Value of (trimmed) name property of desired event entry
   *
   * @return Event entry matching given name, null if not found.
   */
  public EventElement getEventElementByName(String name) {
    EventElement eventElementData;
    String entryName;

    if(eventDataList == null) {
      return null;
    }
    else {
      for(int i = 0; i < eventDataList.size(); i++) {
        eventElementData = (EventElement) eventDataList.get(i);
        entryName = eventElementData.getName();

        // Replace leading "-" in entry name
        if(entryName.indexOf("-") == 0) {
          entryName = entryName.replaceFirst("-", " ");
        }
        // A leading "-" and any ';' count as spaces, so "-NAME;" matches "name". Only elements the
        // ACL allows are returned.
        if((entryName.replace(';', ' ').trim()).equalsIgnoreCase(name.trim())) {
          if(eventElementData.getAclOk()) {
            return eventElementData;
          }
        }
      }
    }

    return null;
  }

  /**
   * Get all event element names as a list.
   * @return List of event entry names or null if event data list is empty.
   */
  public LinkedList getAllEventElementsByName() {
    if(eventDataList == null) {
      return null;
    }

    LinkedList elementNameList = new LinkedList();
    EventElement eventElementData;
    String entryName;

    for(int i = 0; i < eventDataList.size(); i++) {
      eventElementData = (EventElement) eventDataList.get(i);
      entryName = eventElementData.getName();
      if(entryName.indexOf("-") == 0) {
        entryName = entryName.replaceFirst("-", " ");
      }
      elementNameList.add((entryName.replace(';', ' ').trim()));
    }

    return elementNameList;
  }

  /**
   * Get event element index by name.
   * Event name is trimmed (leading spaces resulting from names ending with ; will also be
   * ignored). Comparison is case insensitive.
   * In contrast to event data list, field element objects for fields which are suppressed due
   * to ACL mismatch will not be regarded.
   *
   * @param  name  Value of (trimmed) name property of desired event entry
   *
   * @return Index in event data list of event entry matching given name, -1 if not found.
   */
  public int getEventElementIndex(String name) {
    EventElement eventElementData;
    String entryName;

    if(eventDataList == null) {
      return -1;
    }
    else {
      for(int i = 0; i < eventDataList.size(); i++) {
        eventElementData = (EventElement) eventDataList.get(i);
        entryName = eventElementData.getName();
        // Replace leading "-" in entry name
        if(entryName.indexOf("-") == 0) {
          entryName = entryName.replaceFirst("-", " ");
        }
        // Unlike getEventElementByName, the argument here is not trimmed.
        if(entryName.replace(';', ' ').trim().equalsIgnoreCase(name)) {
          if(eventElementData.getAclOk()) {
            return i;
          }
        }
      }
    }

    return -1;
  }

  /**
   * Get descriptor field by name.
   * Field name is trimmed (leading spaces resulting from names ending with ; will also be
   * ignored). Comparison is case insensitive.
   *
   * @param  name  Value of (trimmed) name property of desired field
   *
   * @return Descriptor field matching given name, null if not found.
   */
  public DescriptorElementField getEventElementDescriptor(String name) {
    DescriptorElementField descFieldElement = null;
    String entryName;

    if(getDescElement() == null) {
      return null;
    }
    else {
      for(int i = 0; i < getDescElement().getElementFieldList().getFieldList().size(); i++) {
        descFieldElement = (DescriptorElementField) getDescElement().getElementFieldList().getFieldList().get(i);
        entryName = descFieldElement.getFieldName();
        // Replace leading "-" in entry name
        if(entryName.indexOf("-") == 0) {
          entryName = entryName.replaceFirst("-", " ");
        }
        if((entryName.replace(';', ' ').trim()).equalsIgnoreCase(name)) {
          return descFieldElement;
        }
      }
    }

    return null;
  }

  /**
   * Set event data list.
   *
   * @param eventDataList List of event entries.
   */
  public void setEventDataList(LinkedList eventDataList) {
    this.eventDataList = eventDataList;
  }

  /**
   * Get input data byte array.
   *
   * @return Byte array of input data.
   */
  public byte[] getEventDataByteArray() {
    return dataBytes;
  }

  /**
   * Get binary data.
   *
   * @return Binary data.
   */
  public byte[] getEventBinaryData() {
    return binaryData;
  }

  /**
   * Get descriptor element
   *
   * @return DescriptorElement object for this event
   */
  public DescriptorElement getDescElement() {
    return descElement;
  }

  /**
   * Set descriptor element
   *
   * @param  descElemNew  DescriptorElement object for this event
   */
  public void setDescElement(DescriptorElement descElemNew) {
    descElement = descElemNew;
    eventName = new String(descElement.getBlobElementName());
  }

  /**
   * Update event repeat offset
   * from the descriptor element
   *
   */
  private void updateRepeatOffset() {
    if(descElement!=null) {
      repeatOffset = descElement.getRepeatOffset();
    }
  }

  /**
   * Store
   * Stores the event together with its descriptor.
   *
   * @param dataBytesIn               Byte array containing event data record received from DB
   * @param offsetIn                  Offset of first data record byte to expect
   * @param descElemNew               Descriptor element of the event
   */
  public void storeEvent(byte[] dataBytesIn, int offsetIn, DescriptorElement descElemNew) {
    dataBytes = dataBytesIn;
    descElement = descElemNew;
    dataOffset = offsetIn;
    eventName = new String(descElement.getBlobElementName());
    updateRepeatOffset();
  }

  /**
   * Store event
   * Stores the event.
   *
   * @param dataBytesIn               Byte array containing event data record received from DB
   * @param offsetIn                  Offset of first data record byte to expect
   */
  public void storeEvent(byte[] dataBytesIn, int offsetIn) {
    dataBytes = dataBytesIn;
    dataOffset = offsetIn;
  }

  /**
   * Create elements
   * Creates the elements for the event without decoding it.
   *
   * @param aclIn                     Vector of ACL values, chosen as decode parameter
   * @param eet                       Entry table reference.
   */
  protected void createElements(int[] aclIn, EntryTable eet) {
    int nStart = 0;
    EventElement eventElement;
    EntryDescriptor condition = null;
    DescriptorElementField fieldObject;
    if(descElement != null) {
      fieldList = descElement.getElementFieldList().getFieldList();
    }
    int fields = fieldList.size();
    int i;
    boolean aclOk;

    eventDataList = new LinkedList();
    for(i = 0; i < fields; i++) {
      fieldObject = (DescriptorElementField) fieldList.get(i);
      /* Fetch break condition */
      condition = null;
      if(fieldObject.getBreakConditionTag() != 0) {
        condition = eet.getEntryByTag(fieldObject.getBreakConditionTag());
      }
      aclOk = AclChecker.isAllowed(fieldObject.getFieldACL(), aclIn);

      eventElement = new EventElement(fieldObject.getFieldName(), aclOk);
      eventElement.setCategory(fieldObject.getFieldCategory());
      eventDataList.add(nStart++, eventElement);
      if(condition != null) {
        if(condition.getBody().getConditionType() == 0) {
          /* Stop and deliver all fields up to this one */
          break;
        }
      }
    }
  }

  /**
   * Store until
   * Creates the elements for the event without decoding it.
   *
   * @param untilIn                   Field name until which event data gets displayed
   * @param aclIn                     Vector of ACL values, chosen as decode parameter
   */
  public void storeFieldsUntil(String untilIn, int[] aclIn) {
    int nStart = 0;
    EventElement eventElement;
    DescriptorElementField fieldObject;
    if(descElement != null) {
      fieldList = descElement.getElementFieldList().getFieldList();
    }
    int fields = fieldList.size();
    int i;
    boolean aclOk;

    eventDataList = new LinkedList();
    for(i = 0; i < fields; i++) {
      fieldObject = (DescriptorElementField) fieldList.get(i);
      aclOk = AclChecker.isAllowed(fieldObject.getFieldACL(), aclIn);

      eventElement = new EventElement(fieldObject.getFieldName(), aclOk);
      eventElement.setCategory(fieldObject.getFieldCategory());
      eventDataList.add(nStart++, eventElement);
      if(fieldObject.getFieldName().trim().equalsIgnoreCase(untilIn.trim())) {
        break;
      }
    }
  }

  /**
   * Copy binary data.
   * Part of raw binblob data is transferred to the binary data structure
   * of the event.
   *
   * @param  descField   Descriptor field being decoded
   */
  private void copyBinaryData(DescriptorElementField descField) {
    /* Copy the binary part for binblobs and blobrecords */
    if((descField.getFieldCategory().trim().equalsIgnoreCase("BINBLOB")) ||
      (descField.getFieldCategory().trim().equalsIgnoreCase("DEFAULT_"))) {
      int i;
      // The 32-bit value at byte 12 is the offset where the binary part starts. Everything from
      // there to the end of the buffer is copied. getDataSize uses the same offset.
      int exeNr = DataFormat.getValueAsInt(dataBytes,12);
      int binaryLength = dataBytes.length - exeNr;
      byte[] binaryData;
      binaryData = new byte[binaryLength];
      for (i=0;i<binaryLength;i++) {
        binaryData[i] = dataBytes[exeNr];
        exeNr += 1;
      }
      this.binaryData = binaryData;
    }
  }

  /**
   * Build break list
   * Builds the break list from the entry table and the field definitions.
   *
   * @param fieldListIn               List containing field elements for this blob
   * @param eet                       Break condition table reference
   *
   */
  private void buildBreakList(LinkedList fieldListIn, EntryTable eet) {
    int size = fieldListIn.size();
    if (eventDataList.size() < fieldListIn.size()) {
      size = eventDataList.size();
    }

    EntryConditions condition;
    DecodeHandler handler;
    DecodeHandler last = null;

    breakList = new LinkedList();

    // The repeat offset splits the fields: before it into one plain handler, and from it into a
    // repeated handler. 255 means no repeat and 0 means everything repeats. For example, offset 3
    // with 10 fields gives the ranges 0..2 and 3..9.
    if((repeatOffset < 255) && (repeatOffset != 0)) {
      handler = new DecodeHandler(0, repeatOffset-1, false);
      breakList.add(breakList.size() , handler);
      // The repeated handler is added now with end size-1. Later break conditions shorten it in
      // place and append further handlers after it.
      last = new DecodeHandler(repeatOffset, size-1, true);
      breakList.add(breakList.size() , last);
    }
    else if (repeatOffset == 255) {
      handler = new DecodeHandler(0, size-1, false);
      breakList.add(breakList.size() , handler);
      return;
    }
    else if (repeatOffset == 0) {
      last = new DecodeHandler(0, size-1, true);
      breakList.add(breakList.size() , last);
    }
    else {
      System.err.println("Event - illegal repeatOffset "+repeatOffset);
      return;
    }

    if(eet != null) {
      for(int i = 0; i < size; i++) {
        EntryDescriptor entryDescriptor = eet.getEntryByTag(((DescriptorElementField) fieldListIn.get(i)).getBreakConditionTag());
        if(entryDescriptor != null) {
          condition = entryDescriptor.getBody();
          // Condition type 0 cuts the event at this field. The current handler, already in
          // breakList, ends here.
          if(condition.getConditionType() == 0) {
            /* Stop and deliver all fields up to this one */
            if(last != null) {
              last.setEnd(i);
            }
            return;
          }
          else if((condition.getConditionType() == 1)
            || (condition.getConditionType() == 2)
            || (condition.getConditionType() == 3)
            || (condition.getConditionType() == 5)
            || (condition.getConditionType() == 4)) {
            // Types 1 to 5 close the current repeated sequence at this field, and a new repeated
            // sequence starts after it. With type 1, the sequence stops repeating unless the
            // condition marks its start as repeated.
            last.setEnd(i);
            if((condition.getConditionType() == 1) &&
              !condition.isStartRepeated()) {
              last.clearRepeated();
            }
            last.setKind(condition.getConditionType());
            if(i < size-1) {
              last = new DecodeHandler(i+1, size-1, true);
              breakList.add(breakList.size() , last);
            }
          }
        }
      }
    }
  }

  /**
   * Current repeat counter is changed
   *
   * @param fieldIndex Index of field where repeat was detected
   * @param condition Condition causing counter to be changed
   * @param repeatValue Counter value for conditions with response field
   *
   * @return if repeat loop has to be stopped
   */
  private boolean checkRepeatCounter(int fieldIndex,EntryConditions condition, int repeatValue) {
    // first get counter
    RepeatCounter counter = null;
    for (int i = 0; i < repeatCounters.size(); i++) {
      counter = (RepeatCounter) repeatCounters.get(i);
      // Counters are kept per field index across the whole event. A counter that already exists is
      // only ticked. Ticking returns true when the loop must stop.
      if (counter.getTag() == fieldIndex) {
        return counter.tick();
      }
    }
    counter = null;

    // handle special case repeat that later can be conditioned by response field
    if (condition.getConditionType() == 2) {
      counter = new RepeatCounter(fieldIndex, condition.getRepetitionNumber(), condition.getFixedRepetitionType());
      // With fixed repetition type 2, the counter is first advanced once for every value already
      // stored in this field. A repeat that is re-entered resumes from the count it has already
      // produced.
      if (condition.getFixedRepetitionType() == 2) {
        EventElement responseElement = (EventElement) eventDataList.get(fieldIndex);
        int cycles = responseElement.getValuesListSize();
        for (int i = 0; i < cycles; i++) {
          if(counter.tick()) {
            return true;
          }
        }
      }
    }
    else if (condition.getConditionType() == 3) {
      counter = new RepeatCounter(fieldIndex, repeatValue, condition.getMultiplicator(), condition.getOffset());
    }

    // check counter
    if(counter.tick()) {
      return true;
    }
    repeatCounters.add(counter);
    return false;
  }

  /**
   * Apply Validity
   * Applies a validity condition on a formatted value.
   *
   * @param condID                    Condition code (ID) to apply
   * @param critValue                 Criteria value
   * @param fieldValue                The field value to be checked
   * @param input                     Input value as string
   *
   * @return The input value, or a marker if the data is not to be shown or decoding has to break.
   */
  private String applyValidity(byte condID, double critValue, double fieldValue, String input) {
    byte retval;

    retval = ValueComparator.compareValues(condID, critValue, fieldValue);
    noDataDisplayed = false;
    // The comparator returns 1 to hide the value and 2 to break. Criterion 0 hides the value
    // without setting noDataDisplayed.
    if(retval == 1) {
      input = " no_data_to_display";
      if(condID != 0) {
        noDataDisplayed = true;
      }
    }
    else if (retval == 2) {
      input = "break";
      breakReached = true;
    }
    return input;
  }

  /**
   * Decode field
   * Decodes a field and applies all specified operations without checking break conditions.
   *
   * @param element                   List containing field elements
   * @param mappingTable              Hashmap raw field value to text string to use for value translation
   * @param formatTable               Hashmap of format parameters for value formatting
   * @param nPos                      Data buffer position for field value retrieval
   * @param nElement                  Element index of field (as it appears in raw formatted table)
   *
   * @return New data buffer position (start of next field).
   */
  private int decodeField(LinkedList element, HashMap mappingTable, HashMap formatTable, int nPos, int nElement) {
    DescriptorElementField descField;
    byte bytType;
    int nLen;
    String txtTmp;
    int[] resultIn;
    String str;
    boolean[] addToExport;
    int[] format;
    EventElement eventElement;
    double value;

    eventElement = (EventElement) eventDataList.get(nElement);
    descField = (DescriptorElementField) element.get(nElement);
    bytType = descField.getFieldDataType();
    nLen = descField.getFieldLength();

    /* Limit the length to the end of the variable data block */
    if(descField.isPartOfVarDataSubDescriptor()) {
      // Fields inside a variable data block are clipped to that block's end. For example, with
      // varDataEnd 120, nPos 110 and a declared length 16, only 10 bytes are read.
      if(nPos + nLen > varDataEnd) {
        nLen = varDataEnd - nPos;
      }
    }
    else {
      // Any field outside a variable data block closes the block, so a later sub-descriptor field
      // cannot be clipped against a stale end position.
      varDataEnd = 0;
    }

    /* Read length field */
    if((bytType == 23) || (bytType == 25)) {
      // Types 23 and 25 carry their own length in a 4-byte prefix, which replaces the descriptor
      // length. The position then moves past the prefix.
      nLen = DataFormat.getValueAsInt(dataBytes, nPos);
      nPos += 4;
    }

    /* Buffer check - guard against attempting to get more data than there actually is */
    if(nPos + nLen > dataBytes.length) {
      nLen = dataBytes.length - nPos;
    }

    /* Read variable field description */
    if(bytType == 42) {
      // Type 42 only records where the variable data block ends: the 4-byte length read at nPos
      // plus the length word itself. Returning nPos unchanged lets the following sub-descriptor
      // fields start reading right at that length word.
      varDataEnd = DataFormat.getValueAsInt(dataBytes, nPos) + nPos + 4;
      return nPos;
    }

    resultIn = new int[3];
    resultIn[0] = nLen;
    // The third slot is passed as 12 to the formatter. decodeSubDescriptor passes its start
    // position in this slot instead.
    resultIn[2] = 12;
    /* Get the raw value */
    str = FieldValueFormatter.formatValueSafe(bytType, nPos, resultIn, dataBytes, descField.getFieldCategory(), this.decoder);

    // resultIn[1] holds the number of bytes the raw formatter consumed. It moves the position even
    // when the field is hidden by ACL, so later fields stay aligned.
    nPos += resultIn[1];

    /* Verify ACL masks for current field element */
    if(eventElement.getAclOk()) {
      /* Copy binary data if appropriate */
      if(bytType == 24) {
        copyBinaryData(descField);
      }

      /* Check for primary BE field, it gives the prefix of the event name */
      String prefix = null;
      if((descField.getFieldName().trim()).equalsIgnoreCase(descElement.getPrimaryBEField().trim())) {
        String eventNameLocal1 = descElement.getBlobElementName().trim();
        String eventNameLocal2 = descField.getFieldName().trim();
        prefix = new String(eventNameLocal1 + " " + eventNameLocal2);
      }

      /* Apply code conditions */
      value = DataFormat.convertToDouble(str);
      str = applyValidity(descField.getFieldValidCrit(), descField.getFieldValidValue(), value, str);

      /* Apply matchlist if defined */
      format = new int[1];
      addToExport = new boolean[1];
      format[0] = descField.getFormattingTag();
      addToExport[0] = true;
      txtTmp = applyMatchList(str, prefix, descField.getFieldMatchListTag(), mappingTable, format, addToExport);

      FormatterValues formatValues = FieldFormatter.findFormatterValue(format[0], str, formatTable);

      /* Elements in format array */
      resultIn[0] = nPos - resultIn[1];

      /* Apply formatter switch */
      txtTmp = FieldFormatter.applyFormatter(eventElement, mappingTable, format[0], bytType, txtTmp, dataBytes, resultIn, formatTable, addToExport, aclValues);

      nPos += resultIn[1];

      // The name column widens to the longest displayed non-comment field name. It starts at 36
      // and never shrinks, and getNonRepeated uses it for padding.
      if(eventElement.getName().length() > nameWidth) {
        if((eventElement.getCategory() != null) && !eventElement.getCategory().startsWith("COMMENT")) {
          nameWidth = eventElement.getName().length();
        }
      }

      // Values ending in CRLF keep their whitespace so multi-line output stays intact. Every other
      // value is trimmed.
      if(!txtTmp.endsWith("\r\n")) {
        txtTmp = txtTmp.trim();
      }

      // applyMatchList or the formatter can clear this flag, for example when not at the start of
      // a repeat. The value is then decoded but not stored.
      if(addToExport[0] == true) {
        eventElement.addToList(txtTmp, formatValues);
      }
    }

    return nPos;
  }

  /**
   * Decode field with breaks
   * Decodes a field and applies all specified operations. Decoding breaks are detected.
   *
   * These break conditions can be applied while formatting the message:
   *
   * <LI> Signature Check
   * <LI> Validity conditions
   * <LI> Repeat loops including breaks. This loops are decoded using the break indicators. Any number of
   * field entries may be contained in the sequence contained in this loop.
   * <LI> Conditional continuing Conditions (Event will not be stopped but continued with another field)
   *
   * @param element                   List containing field elements
   * @param mappingTable              Hashmap raw field value to text string to use for value translation
   * @param formatTable               Hashmap of format parameters for value formatting
   * @param eet                       Break condition table reference
   * @param nPos                      Data buffer position for field value retrieval
   * @param nElement                  Element index of field (as it appears in raw formatted table)
   *
   * @return New data buffer position (start of next field).
   */
  private int decodeFieldWithBreaks(LinkedList element, HashMap mappingTable, HashMap formatTable,
    EntryTable eet, int nPos, int nElement) {
    DescriptorElementField descField;
    byte bytType;
    int nLen;
    String txtTmp;
    int[] resultIn = null;
    String str = new String();
    boolean[] addToExport;
    int[] format = null;
    EventElement eventElement;
    double value = 0;

    eventElement = (EventElement) eventDataList.get(nElement);
    descField = (DescriptorElementField) element.get(nElement);
    bytType = descField.getFieldDataType();
    nLen = descField.getFieldLength();

    /* When using variable length fields, eventOffset has been adapted accordingly
     * If indicator field is used for delimiting data of this field it has to be corrected here
     */
    if(descField.isPartOfVarDataSubDescriptor()) {
      if(nPos + nLen > varDataEnd) {
        nLen = varDataEnd - nPos;
      }
    }
    else {
      varDataEnd = 0;
    }

    /* Read length field */
    if((bytType == 23) || (bytType == 25)) {
      nLen = DataFormat.getValueAsInt(dataBytes, nPos);
      nPos += 4;
    }

    /* Buffer check - guard against attempting to get more data than there actually is */
    if(nPos + nLen > dataBytes.length) {
      nLen = dataBytes.length - nPos;
    }

    /* Read variable field description */
    if(bytType == 42) {
      varDataEnd = DataFormat.getValueAsInt(dataBytes, nPos) + nPos + 4;
      return nPos;
    }

    /* Read sub-descriptor data
     * - do not try to process further as this type of field has no direct value 
     * */
    if(bytType == 53) {
      // Type 53 hands over the whole sub-descriptor block. The position returned is the rounded
      // end of the block, not a per-field advance.
      return decodeSubDescriptor(mappingTable, formatTable, eet, nPos, nElement);
    }

    // Unlike decodeField, only two slots are passed here, so the formatter gets no third value. If
    // formatting throws, str stays empty and resultIn[1] stays 0.
    resultIn = new int[2];
    /* Get the raw value */
    try {
      resultIn[0] = nLen;
      str = FieldValueFormatter.formatValueSafe(bytType, nPos, resultIn, dataBytes, descField.getFieldCategory(), this.decoder);
    } catch (Exception e) {
    }

    nPos += resultIn[1];

    /* Determining the raw value for condition checks */
    value = DataFormat.convertToDouble(str);

    if(eet != null) {
      EntryDescriptor entryDescriptor = eet.getEntryByTag(descField.getBreakConditionTag());
      if(entryDescriptor != null) {
        // Type 4 is a signature check. With signature mode 1 a match breaks the sequence; with any
        // other mode a mismatch breaks it. The comparison ignores case.
        if(entryDescriptor.getConditionType() == 4) {
          if(entryDescriptor.getBody().getSignatureField() == 0) {
            if(entryDescriptor.getBody().getSignatureMode() == 1) {
              if(StringMatcher.matches(str.toUpperCase(), entryDescriptor.getBody().getSignatureString().toUpperCase())) {
                breakReached = true;
              }
            }
            else {
              if(StringMatcher.matches(str.toUpperCase(), entryDescriptor.getBody().getSignatureString().toUpperCase()) == false) {
                breakReached = true;
              }
            }
          }
        }
        else if(entryDescriptor.getConditionType() == 5) {
          if(entryDescriptor.getBody().getValidityMode() == 1) {
            double checkValue = 0;
            String checkString = null;
            /* When no check field is defined, the condition is checked against the decoded value directly */
            if(entryDescriptor.getBody().getValidityField() == 0) {
              checkValue = value;
              checkString = str;
            }
            else {
              int getIndex = entryDescriptor.getBody().getValidityField();
              checkString = ((EventElement) eventDataList.get(getIndex)).getLast();
              checkValue = DataFormat.convertToDouble(checkString);
            }

            String resultString = applyValidity(descField.getFieldValidCrit(),
                                                descField.getFieldValidValue(),
                                                checkValue, checkString);

            // indexOf returns 1 for the " no_data_to_display" marker because of its leading space,
            // so the > 0 test matches it.
            if((resultString.indexOf("no_data_to_display") > 0) || (resultString.equalsIgnoreCase("break"))) {
              breakReached = true;
            }
          }
        }
        else if ((entryDescriptor.getConditionType() == 2) ||
                 (entryDescriptor.getConditionType() == 3)) {
          // first pre-process value for response fields
          int repeatValue = 0;
          int responseFieldIndex;
          if(entryDescriptor.getConditionType() == 3) {
            // Repeat field numbers start at 1. The response field must come before this field,
            // otherwise the counter cannot use it yet.
            responseFieldIndex = entryDescriptor.getBody().getRepeatFieldNumber() - 1;
            if ((responseFieldIndex < nElement) && responseFieldIndex < eventDataList.size()) {
              String stringValue = ((EventElement) eventDataList.get(responseFieldIndex)).getLast();
              double doubleValue = DataFormat.convertToDouble(stringValue);
              repeatValue = ((Double) doubleValue).intValue(); // from double rounded to int
            }
            else { // in case condition has not been prepared correctly (handle as always true)
              // MIN_VALUE marks a response field that cannot be used. The counter is then not
              // checked at all, so this condition never breaks the loop.
              repeatValue = Integer.MIN_VALUE;
            }
          }
          // update repeat condition for new values
          if(((repeatValue != Integer.MIN_VALUE) && checkRepeatCounter(nElement, entryDescriptor.getBody(), repeatValue))) {
            breakReached = true;
          }

        }
        if(breakReached == true) {
          // Behaviour 2 ends the whole event at once. Behaviour 1 records a 1-based continuing
          // field as pendingIndex, and decodeEntries jumps there at the next sequence.
          if(entryDescriptor.getBehaviour() == 2) { // stop the whole event
            stopDecoding = true;
          }
          else if(entryDescriptor.getBehaviour() == 1) { // continue with another field
            pendingIndex = entryDescriptor.getBody().getContinuingField() - 1;
            breakReached = true;
          }
        }
      }
    }

    /* Apply code conditions */
    value = DataFormat.convertToDouble(str);
    // Validity runs a second time on the field's own criteria. This resets noDataDisplayed after
    // any condition check above, and that flag ends kind-5 loops in decodeEntries.
    str = applyValidity(descField.getFieldValidCrit(), descField.getFieldValidValue(), value, str);

    /* Verify ACL masks for current field element */
    if(eventElement.getAclOk()) {
      /* Copy binary data if appropriate */
      if(bytType == 24) {
        copyBinaryData(descField);
      }

      /* Check for primary BE field, it gives the prefix of the event name */
      String prefix = null;
      if((descField.getFieldName().trim()).equalsIgnoreCase(descElement.getPrimaryBEField().trim())) {
        String eventNameLocal1 = descElement.getBlobElementName().trim();
        String eventNameLocal2 = descField.getFieldName().trim();
        prefix = new String(eventNameLocal1 + " " + eventNameLocal2);
      }
      /* Apply matchlist if defined */
      format = new int[1];
      addToExport = new boolean[1];
      format[0] = descField.getFormattingTag();
      addToExport[0] = true;
      txtTmp = applyMatchList(str, prefix, ((DescriptorElementField) element.get(nElement)).getFieldMatchListTag(), mappingTable, format, addToExport);

      FormatterValues formatValues = FieldFormatter.findFormatterValue(format[0], str, formatTable);

      /* Elements in format array */
      resultIn[0] = nPos - resultIn[1];

      /* Apply formatter switch */
      txtTmp = FieldFormatter.applyFormatter(eventElement, mappingTable, format[0], bytType, txtTmp, dataBytes, resultIn, formatTable, addToExport, aclValues);

      nPos += resultIn[1];

      if(!txtTmp.endsWith("\r\n")) {
        txtTmp = txtTmp.trim();
      }

      // An exported value equal to the plain no_data_to_display text, with no leading space, also
      // ends the repeat.
      if(addToExport[0] && txtTmp.equals("no_data_to_display")) {
        breakReached = true;
      }

      if(addToExport[0] == true) {
        eventElement.addToList(txtTmp, formatValues);
      }
      
    }

    return nPos;
  }

  /**
   * Decode entries with breaks
   * Decodes an event and applies all specified operations. Decoding breaks are detected.
   * These break conditions can be applied while formatting the message:
   *
   * <LI> Signature Check
   * <LI> Validity conditions
   * <LI> Repeat loops including breaks. This loops are decoded using the break indicators. Any number of
   * field entries may be contained in the sequence contained in this loop.
   * <LI> Conditional continuing Conditions (Event will not be stopped but continued with another field)
   *
   * @param mappingTable              Hashmap raw field value to text string to use for value translation
   * @param eet                       Break condition table reference
   * @param formatTable               Hashmap of format parameters for value formatting
   */
  protected void decodeEntries(HashMap mappingTable, EntryTable eet, HashMap formatTable) {
    int eventOffset = 0;

    if(fieldList == null) {
      if(descElement == null) {
        return;
      }
      fieldList = descElement.getElementFieldList().getFieldList();
    }

    buildBreakList(fieldList , eet );

    eventOffset = dataOffset;
    boolean different = false;
    DecodeHandler currentDecodeHandler;

    ListIterator breakIterator = breakList.listIterator();

    /* Run the break list (every block is a sequence) */
    while(breakIterator.hasNext() && !stopDecoding) {
      currentDecodeHandler = ((DecodeHandler) breakIterator.next());
      breakReached = false;
      int i;
      if(currentDecodeHandler == null) {
        break;
      }

      // The handlers are searched backwards and then forwards until one covers pendingIndex. If
      // none covers it, currentDecodeHandler becomes null, and the isRepeated call below fails
      // with NullPointerException. decodeEvent swallows that exception.
      if(different) {
        i = pendingIndex;
        while (i < currentDecodeHandler.getStart()) {
          if(breakIterator.hasPrevious()) {
            currentDecodeHandler = ((DecodeHandler) breakIterator.previous());
          }
          else {
            currentDecodeHandler = null;
            break;
          }
        }
        while (i > currentDecodeHandler.getEnd()) {
          if(breakIterator.hasNext()) {
            currentDecodeHandler = ((DecodeHandler) breakIterator.next());
          }
          else {
            currentDecodeHandler = null;
            break;
          }
        }
        different = false;
        pendingIndex = -1;
      }
      else {
        i = currentDecodeHandler.getStart();
      }

      /* Decode one full sequence of the event, if it is not a repeating field. Otherwise skip to the else statement.*/
      if(!currentDecodeHandler.isRepeated()) {
        while(i <= currentDecodeHandler.getEnd() && (eventOffset < dataBytes.length)) {
          /* Decodes the current field, the field index is start + fieldcounter */
          eventOffset = decodeField(fieldList, mappingTable, formatTable, eventOffset, i);
          i++;
        }
      }

      else if(currentDecodeHandler.isRepeated()) {
        startOfRepeat = true;
        repeatLength = 0;
        /* Decodes one full sequence of the Event (index from i to end), but till break reached is true, using decodeFieldWithBreaks */
        while((i <= currentDecodeHandler.getEnd()) && (eventOffset < dataBytes.length) && (breakReached == false)) {
          int oldEventOffset = eventOffset;
          /* Decodes the current field, the field index is start + fieldcounter */
          eventOffset = decodeFieldWithBreaks(fieldList, mappingTable, formatTable, eet, eventOffset, i);
          DescriptorElementField descField = (DescriptorElementField) fieldList.get(i);
          byte descFieldType = descField.getFieldDataType();
          // Types 48, and 22 with length 0, may legally take no bytes. Any other field that leaves
          // the offset unchanged would make the repeat loop spin forever, so decoding stops.
          if((eventOffset > oldEventOffset) || descFieldType == 48 || (descFieldType == 22 && descField.getFieldLength() == 0)) {
            // progress was made or the field may take no data
          }
          else {
            //no progress so we are trapped in an infinite loop
            stopDecoding=true;
          }
          if(stopDecoding == true) {
            break;
          }
          // A kind-5 sequence ends at the first field hidden by its validity check, not only when
          // breakReached is set.
          if(noDataDisplayed == true && currentDecodeHandler.getKind() == 5) {
            noDataDisplayed = false;
            break;
          }

          // A continueWith condition leaves the current sequence. The outer loop then finds the
          // handler that covers pendingIndex.
          if(pendingIndex >= 0) {//the current condition has a continueWith behavior
            different = true;
            break;
          }

          // After the last field of a repeated sequence, decoding wraps to its first field. It
          // continues until a break, the end of data or a stop.
          if(i == currentDecodeHandler.getEnd()) {
            i = currentDecodeHandler.getStart();
            startOfRepeat = true;
            repeatLength = 0;
          }
          else {
            i++;
          }
        }
      }
    }
  }

  /**
   * Apply match list
   * Apply match list of a blob element.
   *
   * @param in                        Input value to convert.
   * @param prefix                    A string prefix to use for the event name, null for none.
   * @param tag                       A Matchlisttag for reference.
   * @param mtable                    Pointer to a match list table, which is used for conversion.
   * @param format                    Pointer of formatting parameters
   * @param decodeOK                  This parameter is set false when not at the start of a repeat.
   *                                  Otherwise unchanged
   *
   * @return Output is the result string.
   */
  private String applyMatchList(String in, String prefix, int tag, HashMap mtable, int[] format, boolean[] decodeOK) {
    boolean postProcessed = (format != null) && (format.length > 0);

    // Inside a repeat, a field with no formatting tag takes repeatLength as its format.
    if(postProcessed && (repeatLength != 0) && (format[0] == 0)) {
      format[0] = repeatLength;
    }

    if(in.length() > 0) {
      String sep1 = new String();
      if(tag != 0) {
        // Tag 10000 selects the free text formatter instead of a match list lookup.
        if(tag == 10000) {
          TextFormatter txtFormatter = new TextFormatter();
          sep1 = txtFormatter.formatText(in);
        }
        else {
          sep1 = MatchList.getMatchListEntry(tag, in, mtable, aclValues, this,format);
        }
      }
      if((sep1 != null) && (sep1.length() > 0)) {
        in = sep1;
        // If this is the primary BE field and control field mode is not 2, the event name becomes
        // "<blob name> <field>: <value>". The mapped text is used when there is one.
        if((prefix != null) && (descElement != null) && (descElement.getControlFieldActive() != 2)) {
          eventName = new String(prefix + ": " + sep1);
        }
      }
      else {
        if((prefix != null) && (descElement != null) && (descElement.getControlFieldActive() != 2)) {
          eventName = new String(prefix + ": " + in);
        }
      }
    }

    /* Clear the export flag unless at the start of a repeat */
    if((decodeOK != null) && (decodeOK.length > 0) && (startOfRepeat == false)) {
      decodeOK[0] = false;
    }

    return in;
  }

  /**
   * Finishes an event built element by element; without a descriptor element nothing is left to decode.
   */
  void completeEvent(HashMap mappingTable, EntryTable eet, HashMap formatTable) {
    decodeEntries(mappingTable, eet, formatTable);
  }

  /**
   * Decode Event until
   * Decode event until a specified Entity Name.
   * The event argument decodes each entity in turn and stores it into current blob event.
   *
   * @param untilIn                   String specifying where to decoding will end
   * @param aclIn                     Vector of ACL values, chosen as decode parameter
   */
  public void decodeEventUntil(String untilIn, int[] aclIn) {
    try {
      if(descElement == null) {
        return;
      }

      aclValues = aclIn;
      storeFieldsUntil(untilIn, aclIn);
      decodeEntries( null, null, null);

      // The descriptor is dropped after a partial decode. Later calls such as getBlobID then see
      // null.
      descElement = null;
    }
    catch(Exception e) {
    }
  }

  /**
   * Decode event
   * Decode event.
   * The event argument decodes each entity in turn and stores it into the blob event.
   * Objects from class HashMap are used to receive the mapping and formatting info.
   *
   * @param  c                        Not used
   * @param eet                       Break condition table reference
   * @param mt                        Hashmap of mapping tables
   * @param ft                        Hashmap of format tables
   * @param aclIn                     Vector of ACL values, chosen as decode parameter
   */
  protected void decodeEvent(int[] c, EntryTable eet, HashMap mt, HashMap ft, int[] aclIn) {
    aclValues = aclIn;

    try {
      if(descElement == null) {
        return;
      }

      updateRepeatOffset();
      createElements(aclIn, eet);
      decodeEntries(mt, eet, ft);
    }
    catch(Exception e) {
    }
  }

  /**
   * Add the repeated parts of the event to the given trace.
   *
   * @param eventTrace Trace to be filled
   */

  public void processEventData(EventTrace eventTrace) {
    int indentSpace = 0;
    if(breakList == null) {
      // Without a break list, the trace starts at repeatOffset. With the default 255, no field
      // repeats and nothing is added.
      if(repeatOffset != 255) {
        processTraceList(repeatOffset, (eventDataList.size() - 1), indentSpace, eventTrace);
      }
      return;
    }

    DecodeHandler currentDecodeHandler;
    if(breakList.isEmpty()) {
      return;
    }

    ListIterator breakIterator = breakList.listIterator();

    /* Run the break list (every block is a sequence) */
    while(breakIterator.hasNext()) {
      currentDecodeHandler = ((DecodeHandler) breakIterator.next());
      if(currentDecodeHandler.isRepeated()) {
        processTraceList( currentDecodeHandler.getStart(), currentDecodeHandler.getEnd(), indentSpace, eventTrace);
      }
    }
  }
  
  /**
   * Get event data
   * This is the main method to access the event data in processed form.
   * The non-repeated and repeated parts of the event are put together, one part per line block.
   *
   * @param lgFormattingData          LinkedList for list of formatting information (FieldFormattingData objects) (null no formatting).
   *
   * @return String containing all event data.
   */
  public String getEventData(LinkedList lgFormattingData) {
    String tmpString;
    int length = 0;

    if(lgFormattingData != null) {
      lgFormattingData.clear();
    }

    LinkedList tabs = new LinkedList();

    if(breakList == null) {
      return buildEventText(lgFormattingData);
    }

    if(breakList.isEmpty()) {
      return "empty";
    }

    DecodeHandler currentDecodeHandler;

    ListIterator breakIterator = breakList.listIterator();
    /* Run the break list (every block is a sequence) */
    while(breakIterator.hasNext()) {
      currentDecodeHandler = ((DecodeHandler) breakIterator.next());
      if(currentDecodeHandler.isRepeated() == false) {
        tmpString = getNonRepeated(currentDecodeHandler.getStart(), currentDecodeHandler.getEnd(), length, lgFormattingData);
        if((tmpString != null) && (tmpString.trim().length() > 0)) {
          tabs.add(tabs.size(), tmpString);
          length += tmpString.length() + 1;
        }
      }
      else {
        tmpString = getRepeated(currentDecodeHandler.getStart(), currentDecodeHandler.getEnd(), length, lgFormattingData);
        if((tmpString != null) && (tmpString.trim().length() > 0)) {
          tabs.add(tabs.size(), tmpString);
          length += tmpString.length() + 1;
        }
      }
    }
    StringBuffer toReturn = new StringBuffer();

    for(String s : (LinkedList<String>) tabs) {
      toReturn.append(s + "\n");
    }
    return toReturn.toString();
  }

  /**
   * Get non-repeated event data.
   *
   * @param      start   Field index of the first field to process.
   * @param      decode  Field index of the last field to process.
   * @param      length  Offset within the whole event (for data formatting info).
   * @param      lgFormattingData LinkedList for list of formatting information (FieldFormattingData objects) (null no formatting).
   *
   * @return Returns the result.
   */
  public String getNonRepeated(int start, int decode, int length, LinkedList lgFormattingData) {
    EventElement element;
    StringBuffer returnString = new StringBuffer(" ");
    String str = null;
    int i = start;

    if(eventDataList != null) {
      while((i < eventDataList.size()) && (i <= decode)) {
        element = (EventElement) eventDataList.get(i++);

        /* Verify ACL masks for current field element */
        if(element.getAclOk() && (element.getFirst() != null)) {
          if ((element.getCategory() != null) && element.getCategory().startsWith("COMMENT")) { //print comment blocks different
            returnString.append(element.getName()); 
          }
          else {
            str = StringTrimmer.trimToLength(element.getName(), nameWidth);
            returnString.append(str + ": ");
          }
          String entry;
          if ((element.getCategory() != null) && element.getCategory().startsWith("BINHEX")) {
            // show BINHEX fields in hex view
            entry = DataFormat.formatHexDataForHexView(dataBytes,element.getFirst()); 
          } else {
            entry = element.getFirst();
          }
          if(entry.length() == 0) {
            returnString.append("\n ");
          }
          else {
            // Values can hold several lines separated by the section sign. Each continuation line
            // is indented by nameWidth plus 2 so it lines up after "name: ".
            StringTokenizer tokens = new StringTokenizer(entry, "\u00A7");
            int tokenCount = tokens.countTokens();
            int strLength = returnString.length();
            if(tokenCount == 1) {
              returnString.append(entry + "\n ");
            }
            else {
              for(int j = 0; j < tokenCount; j++) {
                String valTmp = tokens.nextToken();
                returnString.append(valTmp + "\n ");
                if((j + 1) < tokenCount) {
                  for(int k = 0; k < (nameWidth + 2); k++) {
                    returnString.append(" ");
                  }
                }
              }
            }
            /* For fields which are not only plain, the start and length of the formatted part are saved */
            if(!((EventElementData) element.getValuesList().getFirst()).isPlainFormatting()) {
              if(lgFormattingData != null) {
                lgFormattingData.add(new FieldFormattingData(length + strLength, (returnString.length() - strLength - 2), (EventElementData) element.getValuesList().getFirst()));
              }
            }
          }
        }
      }
    }
    else {
      return null;
    }

    return returnString.toString();
  }

  /**
   * Make number column
   * Construct the column containing line numbers for sequence between begin and end index.
   *
   * @param begin                     Start index.
   * @param end                       End index.
   * @param maxvalue                  Number of line numbers to create.
   *
   * @return Element holding the succeeding line numbers, null if no displayed field is found.
   */
  private EventElement makeNumberColumn(int begin, int end, int maxvalue) {
    EventElement tabhead;
    EventElement element = null;
    int index = 0;
    int c;

    if(eventDataList == null) {
      return null;
    }

    index = begin;
    do {
      if(index < 0  || index >= eventDataList.size()) {
        break;
      }

      element = (EventElement) eventDataList.get(index++);
      if(element.getAclOk()) {
        break;
      }
      // The search stops after the first displayed field, or returns null once past end without
      // finding one.
      if((index - 1) > end) {
        return null;
      }
    }
    while(true);

    if(element == null) {
      return null;
    }

    c = element.getValuesListSize();
    /* Create a filler based on header length. The item #NO should not be transferred */
    String str = StringTrimmer.getSpaceString(0, (new String(c + "")).length() - 2);

    tabhead = new EventElement("#NO  " + str, true);
    for(int i = 0; i < maxvalue; i++) {
      tabhead.addToList(i + 1 + "");
    }
    return tabhead;
  }

  /**
   * Count ACLs
   * Computes the number of fields which are actually displayed within the specified sequence.
   *
   * @param begin                     Start index.
   * @param end                       End index.
   *
   * @return Number of displayed fields in the sequence between begin and end index.
   */
  private int countAcl(int begin, int end) {
    int nRetVal = 0;
    EventElement element;

    for(int i = begin; i <= end; i++) {
      element = (EventElement) eventDataList.get(i);
      if(element.getAclOk()) {
        nRetVal++;
      }
    }

    return nRetVal;
  }

  /**
   * Build name list
   * Builds a list of names of the names of the message elements.
   *
   * @param begin                     Start index.
   * @param end                       End index.
   *
   * @return LinkedList build from index positions begin to end of the event element list.
   */
  private LinkedList buildNameList(int begin, int end) {
    LinkedList nameList = new LinkedList();
    EventElement element;
    String temp;
    int width;

    for(int i = begin; i <= end; i++) {
      element = (EventElement) eventDataList.get(i);
      if(element.getAclOk()) {
        width = element.getName().length();
        if(element.getName().indexOf(';') > 0) {
          /* Cut off unwanted information in column name */
          width = element.getName().indexOf(';');
        }
        else if (width < element.getEntryLength()) {
          width = element.getEntryLength();
        }
        temp = StringTrimmer.trimToLength(element.getName(), width);
        if(temp != null) {
          nameList.add(nameList.size(), temp + " ");
        }
      }
    }

    return nameList;
  }

  /**
   * Get truncation warning.
   *
   * @return Warning string.
   */
  private String getTruncationWarning() {
    return "Only " + maxShownEntries + " entries are shown:\n\n";
  }

  /**
   * Maximum value count
   * Determines the highest of event element ordinal numbers in the sequence, that is the
   * maximum number which indicates the number of table entries.
   *
   * @param begin                     Start index.
   * @param end                       End index.
   *
   * @return Integer denoting index number.
   */
  private int maxValueCount(int begin, int end) {
    EventElement element = null;
    int nRetVal = 0;

    for(int i = begin; i <= end; i++) {
      element = (EventElement) eventDataList.get(i);
      if(element.getAclOk()) {
        if(element.getValuesListSize() > nRetVal) {
          nRetVal = element.getValuesListSize();
        }
      }
    }
    return nRetVal;
  }

  /**
   * Format columns
   * Formats the splitted column values
   *
   * @param tokenizerList             LinkedList list of StringTokenizer objects
   * @param columnOffsets             Column offsets for display
   * @param columnNumbers             Column indices for fields which are split
   *
   * @return table of column values
   *
   */
  private String formatColumns(LinkedList tokenizerList, int[] columnOffsets, int[] columnNumbers) {
    StringBuffer newHeader = new StringBuffer();
    StringTokenizer[] tokenizerArray;

    if(tokenizerList.isEmpty()) {
      return null;
    }

    tokenizerArray = new StringTokenizer[tokenizerList.size()];

    for(int j = 0; j < tokenizerList.size(); j++) {
      tokenizerArray[j] = (StringTokenizer) tokenizerList.get(j);
    }
    boolean cont = true;

    while(cont) {
      cont = false;
      StringBuffer line = new StringBuffer();
      for(int k = 0; k < tokenizerArray.length; k++) {
        if(line.length() < (columnOffsets[columnNumbers[k]])) {
          line.append(StringTrimmer.getSpaceString(0, (columnOffsets[columnNumbers[k]]) - line.length()));
        }
        if(tokenizerArray[k].hasMoreTokens()) {
          cont = true;
          String tk = tokenizerArray[k].nextToken();
          line.append(tk);
        }
      }
      newHeader.append(line);
      newHeader.append("\n");
    }
    return newHeader.toString();
  }

  /**
   * Get repeated event data as a table.
   *
   * @param begin             Field index of the first field to process.
   * @param end               Field index of the last field to process.
   * @param evtPos            Offset within the whole event (for data formatting info).
   * @param lgFormattingData  LinkedList for list of formatting information (FieldFormattingData objects) (null no formatting).
   *
   * @return Returns the result.
   */
  public String getRepeated(int begin, int end, int evtPos, LinkedList lgFormattingData) {
    if(eventDataList == null) {
      return null;
    }

    StringBuffer tabString = new StringBuffer(" ");
    EventElement tabhead;
    int temp;
    String str;
    EventElement lastelement = null;
    String entry = null;

    /* Added to workaround invalid parameters */
    if(end < begin) {
      temp = begin;
      begin = end;
      end = temp;
    }

    int maxval = maxValueCount(begin, end);

    // A warning is only prefixed when the count exceeds 2000. The rows themselves are not limited.
    if(maxval > maxShownEntries) {
      tabString.insert(0, getTruncationWarning());
    }

    tabhead = this.makeNumberColumn(begin, end, maxval);

    /* Determine the number of columns to be formatted. Fields specified ACL will not be included. */
    temp = countAcl(begin, end);
    LinkedList nameList = buildNameList(begin, end);

    if((nameList == null) || (tabhead == null) || (nameList.size() == 0)) {
      return null;
    }

    nameList.add(0, tabhead.getName());

    String lh = null;
    /* Array containing the offsets of columns  */
    int[] spaces = new int[temp + 1];
    int c = 0;

    for(int i = 0; i < nameList.size(); i++, c++) {
      int width = 0;
      spaces[c] = tabString.length();
      lh = (String) nameList.get(i);
      /* Element name will be ignored when finding field length */
      if(i > 0) {
        // c is reused to find the i-th displayed element in the range. The loop increment then
        // moves c to the next slot of spaces.
        c = 0;
        int j = 0;
        do {
          lastelement = (EventElement) eventDataList.get(begin + j++);
          if(lastelement.getAclOk()) {
            c++;
          }
          if(j >= eventDataList.size()) {
            break;
          }
        }
        while(c < i);

        width = 0;
        /* Determine the columns width */
        for(int k = 0; k < maxval; k++) {
          if((lastelement.getCategory() != null) && lastelement.getCategory().startsWith("BINHEX")) {
            entry = DataFormat.formatHexDataForHexView(dataBytes,lastelement.getFirst()); 
          } else {
            entry = lastelement.getValue(k);
          }
          if(entry != null) {
            if(!entry.endsWith("\r\n")) {
              entry = entry.trim();
            }
            if (entry.contains("\u00A7")) {
              StringTokenizer tokens = new StringTokenizer(entry, "\u00A7");
              int tokenCount = tokens.countTokens();
              while (tokenCount > 0) {
                entry = tokens.nextToken();
                if (entry.length() > width)
                  width = entry.length();
                tokenCount--;
              }
            }
            else {
              if(entry.length() > width) {
                width = entry.length();
              }
            }
          }
        }
      }

      /* Expand length of identifier if necessary */
      if(lh.length() < width) {
        lh = lh + StringTrimmer.getSpaceString(lh.length(), width + 1);
      }

      tabString.append(lh);
    }

    tabString.append("\n ");
    int j = 0;

    LinkedList tokenizerList = new LinkedList();
    int linetabs[] = new int[temp];
    int splits = 0;
    int ix = 0;

    // Rows are built field by field. After the end field, i wraps to begin and j moves to the next
    // row, so row j holds value j of every displayed field.
    for(int i = begin; (i <= end) && (j < maxval); i++) {
      if(i == begin) {
        /* Print index element as the first column. */
        entry = String.format("%3s  ", tabhead.getValue(j));
        tabString.append(entry);
        if(ix < ((spaces.length) - 1)) {
          tabString.append(StringTrimmer.getSpaceString(spaces[ix] + entry.length(), spaces[ix + 1]));
        }
        ix++;
      }

      /* Now append all the event items. */
      lastelement = (EventElement) eventDataList.get(i);

      /* Verify ACL masks for current field element */
      if(lastelement.getAclOk()) {
        /* Append all associated values to the table string */
        entry = lastelement.getValue(j);
        // A missing value ends the table at this row.
        if(entry == null) {
          tabString.append("  ");
          return tabString.toString();
        }
        int  strang = tabString.length();
        StringTokenizer tokens = new StringTokenizer(entry, "\u00A7");
        int t = tokens.countTokens();
        /* Decoding has to be stopped in the "break" case */
        if(entry.equalsIgnoreCase("break")) {
          tabString.append("\n\n" + "Break conditioned reached!");
          break;
        }
        if((lastelement.getCategory() != null) && lastelement.getCategory().startsWith("BINHEX")) {
          entry = DataFormat.formatHexDataForHexView(dataBytes,entry);
          tabString.append(entry);
        } else
          if(t > 1) {
            // Inside the t > 1 branch, t == 1 cannot hold, so only the split path runs. Its first
            // token goes in place and the rest are printed by formatColumns under the column.
            if(t == 1) {
              String trimmedString = entry.substring(0, lastelement.getEntryLength());
              tabString.append(trimmedString + "xxx");
            }
            else {
              entry = tokens.nextToken();
              if(!entry.endsWith("\r\n")) {
                entry = entry.trim();
              }
              tabString.append(entry);
              tokenizerList.add(tokenizerList.size(), tokens);
              linetabs[splits++] = ix;
            }
          }
          else {
            if(!(entry.endsWith("\r\n"))) {
              entry = entry.trim();
            }
            tabString.append(entry);
          }

        if(!((EventElementData) lastelement.getValuesList().get(j)).isPlainFormatting()) {
          if((lgFormattingData != null) && ((tabString.length() - strang) > 0)) {
            lgFormattingData.add(new FieldFormattingData(evtPos + strang, (tabString.length() - strang), (EventElementData) lastelement.getValuesList().get(j)));
          }
        }
        if(ix < ((spaces.length) - 1)) {
          tabString.append(StringTrimmer.getSpaceString(spaces[ix] + entry.trim().length(), spaces[ix + 1]));
        }
        ix++;
      }
      if(i == end) {
        j++;
        i = begin - 1;
        ix = 0;
        splits = 0;
        tabString.append("\n");
        str = formatColumns(tokenizerList, spaces, linetabs);
        if((str != null) && (str.length() > 0)) {
          tabString.append(str);
        }
        tabString.append(" ");

        linetabs = new int[temp];
        tokenizerList = new LinkedList();
      }
    }
    return tabString.toString();
  }

  /**
   * Add repeated trace event data.
   *
   * @param   begin               Field index of the first field to process.
   * @param   end                 Field index of the last field to process.
   * @param   evtPos              Not used.
   * @param   eventTrace          eventTrace object containing one trace line
   *
   * @return  Returns the result (same as repeated blob style).
   */
  public String processTraceList(int begin, int end, int evtPos, EventTrace eventTrace) {
    if(eventDataList == null) {
      return null;
    }

    StringBuffer tabString = new StringBuffer("\n ");
    String str;
    LinkedList lgFormattingData = new LinkedList();
    EventElement lastelement = null;
    String entry = null;

    /* Added to workaround invalid parameters */
    if(end < begin) {
      int temp = begin;
      begin = end;
      end = temp;
    }

    int maxval = maxValueCount(begin, end);

    if(maxval > maxShownEntries) {
      tabString.insert(0, getTruncationWarning());
    }

    EventElement tabhead = this.makeNumberColumn(begin, end, maxval);

    /* Determine the number of columns to be formatted. Fields specified ACL will not be included. */
    int temp = countAcl(begin, end);
    LinkedList nameList = buildNameList(begin, end);
    nameList.add(0, tabhead.getName());

    String lh = null;
    // Array containing the offsets of columns
    int[] spaces = new int[temp + 1];
    int c = 0;

    for(int i = 0; i < nameList.size(); i++, c++) {
      int width = 0;
      spaces[c] = tabString.length();
      lh = (String) nameList.get(i);

      /* Element name will be ignored when finding field length */
      if(i > 0) {
        c = 0;
        int j = 0;
        do {
          lastelement = (EventElement) eventDataList.get(begin + j++);
          if(lastelement.getAclOk()) {
            c++;
          }
          if(j >= eventDataList.size()) {
            break;
          }
        }
        while(c < i);

        // The column's width is determined, but the head line is not padded to it
        width = 0;
        for(int k = 0; k < maxval; k++) {
          if((lastelement.getCategory() != null) && lastelement.getCategory().startsWith("BINHEX")) {
            entry = DataFormat.formatHexDataForHexView(dataBytes,lastelement.getFirst()); 
          } else {
            entry = lastelement.getValue(k);
          }
          if(entry != null) {
            if(!entry.endsWith("\r\n")) {
              entry = entry.trim();
            }
            int length = entry.length();
            if(length > width) {
              width = length;
            }
          }
        }
      }
      tabString.append(lh);
    }

    eventTrace.setHeadLine(tabString.toString());

    tabString.append("\n ");
    int j = 0;

    LinkedList tokenizerList = new LinkedList();
    int linetabs[] = new int[temp];
    int splits = 0;
    // One line of the trace
    StringBuffer lineString = new StringBuffer();
    int ix = 0;

    // Now append all the event items
    for(int i = begin; (i <= end) && (j < maxval); i++) {
      if(i == begin) {
        // Print index element as the first column
        if((entry = tabhead.getValue(j)) != null) {
          lineString.append(entry);
          if(ix < ((spaces.length) - 1)) {
            lineString.append(StringTrimmer.getSpaceString(spaces[ix] + entry.trim().length(), spaces[ix + 1]));
          }
        }
        ix++;
      }
      // Now append all the event items.
      lastelement = (EventElement) eventDataList.get(i);

      // Verify ACL masks for current field element
      if(lastelement.getAclOk()) {
        // Append all associated values to the line string
        entry = lastelement.getValue(j);
        if(entry == null) {
          // Trace lines end at the first missing value, and the partial line is kept in tabString
          // only.
          lineString.append("  ");
          tabString.append(lineString);
          return tabString.toString();
        }
        StringTokenizer tokens = new StringTokenizer(entry, "\u00A7");
        int t = tokens.countTokens();
        /* Decoding has to be stopped in the "break" and "no_data_to_display" cases */
        if(entry.equalsIgnoreCase("break")) {
          tabString.append("\n\n" + "Break conditioned reached!");
          break;
        }
        if(entry.equalsIgnoreCase("no_data_to_display")) {
          break;
        }
        if((lastelement.getCategory() != null) && lastelement.getCategory().startsWith("BINHEX")) {
          entry = DataFormat.formatHexDataForHexView(dataBytes,entry);
          lineString.append(entry);
        } else
          if(t > 1) {
            if(t == 1) {
              String trimmedString = entry.substring(0, lastelement.getEntryLength());
              tabString.append(trimmedString + " ");
            }
            else {
              entry = tokens.nextToken();
              if(!entry.endsWith("\r\n")) {
                entry = entry.trim();
              }
              lineString.append(entry);
              tokenizerList.add(tokenizerList.size(), tokens);
              linetabs[splits++] = ix;
            }
          }
          else {
            if(!(entry.endsWith("\r\n"))) {
              entry = entry.trim();
            }
            lineString.append(entry);
          }
        //add time stamp value to trace object
        if(this.getDescElement() == null) {
          // without a descriptor the time stamp is recognized from the value pattern
          if(entry.matches("[0-9]*-[0-9]*-[0-9]* +[0-9]*:[0-9]*:[0-9]*[ .]+[0-9]*")) {
            eventTrace.getTimeStamp().add(entry);
          }
          else if(entry.matches("[0-9]*\\.[0-9]* *\\([0-9]* *days [0-9]*:[0-9]*:[0-9]*\\.[0-9]*\\)")) {
            eventTrace.getTimeStamp().add(entry);
          }
          else if(entry.matches("[0-9]*d [0-9]*h:[0-9]*m:[0-9]*s *[0-9]*")) {
            eventTrace.getTimeStamp().add(entry);

          }
          else if(entry.matches("[0-9]*d [0-9]*h:[0-9]*m:[0-9]*s")) {
            // the fraction of the seconds is taken from the next field
            String timeStr = ((EventElement) eventDataList.get(i + 1)).getValue(j);
            eventTrace.getTimeStamp().add(entry + "." + timeStr);

          }
          else if(entry.matches("[0-9]*-[0-9]*-[0-9]* +[0-9]*:[0-9]*:[0-9]*")) {
            // the fraction of the seconds is taken from the next field
            String addTimeStr = ((EventElement) eventDataList.get(i + 1)).getValue(j);
            eventTrace.getTimeStamp().add(entry + "." + addTimeStr);
          }
        }
        else {// if there is a description
          DescriptorElementFieldList element = this.getDescElement().getElementFieldList();
          Object object = element.getFieldList().get(i);
          byte Type = -1;
          if(object != null && object instanceof DescriptorElementField) {
            Type = ((DescriptorElementField) object).getFieldDataType();
            // Type 38 followed by a type 32 field gives "seconds.fraction". Types 44 and 51 are
            // complete time stamps in themselves.
            if(Type == 38 && i <= end) {
              // a time field followed by a seconds field gives a complete time stamp
              if(((DescriptorElementField) element.getFieldList().get(i + 1)).getFieldDataType() == 32) {
                String seconds = lastelement.getValue(j);
                String fraction = ((EventElement) eventDataList.get(i + 1)).getValue(j);
                eventTrace.getTimeStamp().add(seconds + "." + fraction);
              }
            }
            else if(Type == 44) {
              eventTrace.getTimeStamp().add(lastelement.getValue(j).trim());
            } else if(Type == 51) {
              eventTrace.getTimeStamp().add(lastelement.getValue(j).trim());
            }
          }
        }
        if(!((EventElementData) lastelement.getValuesList().get(j)).isPlainFormatting()) {
          lgFormattingData.add(new FieldFormattingData(lineString.length() - entry.length(), entry.length(), (EventElementData) lastelement.getValuesList().get(j)));
        }
        if(ix < ((spaces.length) - 1)) {
          lineString.append(StringTrimmer.getSpaceString(spaces[ix] + entry.trim().length(), spaces[ix + 1]));
        }
        ix++;
      }
      if(i == end) {
        j++;
        i = begin - 1;
        ix = 0;
        splits = 0;

        str = formatColumns(tokenizerList, spaces, linetabs);
        if((str != null) && (str.length() > 0)) {
          if(str.endsWith("\n") && str.length() > 1) {
            String trimmedString = str.substring(0, str.lastIndexOf("\n"));
            lineString.append("\n" + trimmedString);
          }
          else {
            lineString.append("\n" + str);
          }
        }
        // Each row becomes one trace line with its own formatting list. A fresh list is only
        // started when more rows follow.
        eventTrace.getEventData().add(lineString.toString());
        eventTrace.getFormattingData().add(lgFormattingData);
        lineString.append("\n");
        tabString.append(lineString);
      
        if((str != null) && (str.length() > 0)) {
          tabString.append(str);
        }
        tabString.append(" ");

        linetabs = new int[temp];
        tokenizerList = new LinkedList();
        if(j == maxval) {
          break;
        }
        lineString.delete(0, lineString.length());
        lgFormattingData = new LinkedList();
      }
    }

    return tabString.toString();
  }

  /**
   * Set event tree index.
   *
   * @param index The index of the blob event in the members blob tree node.
   */
  public void setEventTreeIndex(int index) {
    eventTreeIndex = index;
  }

  /**
   * Get event tree index.
   *
   * @return Event tree index.
   */
  public int getEventTreeIndex() {
    return eventTreeIndex;
  }

  /**
   * Get data size.
   *
   * @return Small event data size.
   */
  public int getDataSize() {
    return dataBytes.length - DataFormat.getValueAsInt(dataBytes, 12);
  }

  /**
   * Sort based on ordered list of entry names.
   * Sort is performed if columns corresponding to the names contain the same number of entries.
   * Sort criteria is first entry in the names list.
   * @param elementNames ordered list of event names
   * @return false if not all array element names exists, or the corresponding columns do not contain the
   * same number of entries. True otherwise.
   */
  public boolean sort(LinkedList elementNames) {

    if(elementNames == null) {
      return false;
    }
    for(int i = 0; i < elementNames.size(); i++) {
      if(this.getEventElementByName((String) elementNames.get(i)) == null) {
        return false;
      }
    }

    int i = this.getEventElementByName((String) elementNames.get(0)).getValuesListSize();
    
    int count1;
    if(i > 0) { //there are entries in the main column
      // A trailing no_data_to_display marker in the key column is not counted, so a repeat ended
      // by validity still sorts.
      if(this.getEventElementByName((String) elementNames.get(0)).getLast().compareTo("no_data_to_display") == 0) {
        i--; //don't count it if last is "no_data_to_display"
      }
    }
    for(int k = 1; k < elementNames.size(); k++) {
      count1 = this.getEventElementByName((String) elementNames.get(k)).getValuesListSize();
      if(count1 != i) {
        return false;
      }
    }
    int start = this.getEventElementIndex((String) elementNames.get(0));
    int stop = start;
    int href = start;
    EventElement element;
    // extend the sorted range backwards over columns with the same number of entries
    while(href > 0) {
      element = (EventElement) this.getEventDataList().get(href - 1);
      if(!element.getAclOk()) {
        href--;
        continue;
      }
      if(element.getValuesListSize() != i) {
        break;
      }
      href--;
      start = href;
    }
    // extend the sorted range forwards over columns with the same number of entries
    href = this.getEventElementIndex((String) elementNames.get(0));
    while(href < (this.getEventDataList().size() - 1)) {
      element = (EventElement) this.getEventDataList().get(href + 1);
      if(!element.getAclOk()) {
        href++;
        continue;
      }
      if(element.getValuesListSize() != i) {
        break;
      }
      href++;
      stop = href;
    }
    int k;
    String temp1;
    String temp2;
    int result;
    int h;
    // This is an exchange sort over rows. Key columns are compared in order, and the first
    // difference decides whether rows k and h are swapped.
    for(k = 0; k < (i - 1); k++) {
      for(h = k + 1; h < i; h++) {
        temp1 = "";
        temp2 = "";
        for(int j = 0; j < elementNames.size(); j++) {
          EventElement eventElement = this.getEventElementByName((String) elementNames.get(j));
          // only columns within the acl are compared
          if(eventElement.getAclOk() == true) {
          temp1 = eventElement.getValue(k).trim();
          temp2 = eventElement.getValue(h).trim();
          // pad the shorter value so both are compared right aligned
          while(temp1.length() < temp2.length()) {
            temp1 = " " + temp1;
          }
          while(temp2.length() < temp1.length()) {
            temp2 = " " + temp2;
          }
          result = temp1.compareTo(temp2);
          // A comparison involving no_data_to_display never swaps, so the marker row stays where
          // it is.
          if((temp1.indexOf("no_data_to_display") != -1) ||
            (temp2.indexOf("no_data_to_display") != -1)) {
            result = -1;
          }
          if(result > 0) {
            EventElementData swap;

            for(int g = start; g <= stop; g++) {
              swap = null;
              EventElement e = (EventElement) this.getEventDataList().get(g);

              // only columns within the acl are swapped
              if(e.getAclOk() == true) {
                swap = ((EventElementData) e.getValuesList().get(k));
                e.setElementData(k, (EventElementData) e.getValuesList().get(h));
                e.setElementData(h, swap);
              }
            }
            break;
          }
          else {
            if(result < 0) {
              break;
            }
          }
        }
      }
    }
    }
    return true;
  }

  /**
   * Extracts the time stamp, if this event element(s) exist in a blob.
   * The time stamp is put together by concatenating the "TIME STAMP" with "DATE STAMP"
   * @return absolute time stamp in milliseconds since January 1, 1970, 00:00:00 GMT.
   */
  public long getTimeStamp() {
    EventElement stampElement = this.getEventElementByName("TIME STAMP");

    if(stampElement == null) {
      return 0;
    }
    String time = stampElement.getFirst();
    stampElement = this.getEventElementByName("DATE STAMP");
    if(stampElement == null) {
      return 0;
    }
    String date = stampElement.getFirst();
    StringTokenizer tt = new StringTokenizer(time, ":");
    try {
      int h = Integer.parseInt(tt.nextToken());
      int min = Integer.parseInt(tt.nextToken());
      int sec = Integer.parseInt(tt.nextToken());
      tt = new StringTokenizer(date, ".");
      int dd = Integer.parseInt(tt.nextToken());
      int mm = Integer.parseInt(tt.nextToken());
      // GregorianCalendar months start at 0, so the parsed month is reduced by 1.
      mm -= 1;
      int yy = Integer.parseInt(tt.nextToken());
      // Two-digit years below 90 are taken as 20xx and the rest as 19xx. For example, 05 gives
      // 2005 and 95 gives 1995.
      if(yy < 90) {
        yy = 2000 + yy;
      }
      else {
        yy = 1900 + yy;
      }
      GregorianCalendar date1 = new GregorianCalendar(yy, mm, dd, h, min, sec);

      timeStampValue = date1.getTimeInMillis();

      return timeStampValue;
    }
    catch(NumberFormatException nfe) {
      return 0;
    }
  }

  /**
   * Add an event element to the blob event, the element is always displayed.
   *
   * @param element The element to add.
   */
  public void addEventElement(EventElement element) {
    if(eventDataList == null) {
      eventDataList = new LinkedList();
    }

    // Elements added directly bypass ACL filtering and are always shown.
    element.setAclOk(true);
    eventDataList.add(element);
  }

  /**
   * Set repeat offset.
   *
   * @param repeatOffset The repeat offset to set.
   */
  public void setRepeatOffset(int repeatOffset) {
    this.repeatOffset = repeatOffset;
  }

  /**
   * Build event text
   * Builds event text from event element, for this the repeat offset is used.
   *
   * @param lgFormattingData          LinkedList of FieldFormattingData objects for information about formatting of the output string
   *
   * @return String containing the decoded event data, which has the repeat offset as dividing point.
   */
  private String buildEventText(LinkedList lgFormattingData) {
    String s1 = "";
    String text = "";

    // Without a break list, the text is split at the repeat offset in the same way as
    // buildBreakList: 255 means all plain, 0 means all repeated, and any other value gives a plain
    // head followed by a repeated table.
    if(repeatOffset == 255) {
      s1 = getNonRepeated(0, (eventDataList.size() - 1), 0, lgFormattingData);
    }
    else if(repeatOffset != 0) {
      s1 = getNonRepeated(0, repeatOffset - 1, 0, lgFormattingData);
      text = getRepeated(repeatOffset, eventDataList.size() - 1, s1.length(), lgFormattingData);
    }
    else {
      text = getRepeated(0, eventDataList.size() - 1, s1.length(), lgFormattingData);
    }
    return new StringBuilder().append(s1).append(text).toString();
  }

  /**
   * Decode sub descriptor
   * Decodes a sub-descriptor field.
   * The field value will be set to all formatted strings contained in the subdescriptor
   *
   * @param mappingTable              Hashmap raw field value to text string to use for value translation
   * @param formatTable               Hashmap of format parameters for value formatting
   * @param eet                       Break condition table reference (not used).
   * @param nPos                      Data buffer position for field value retrieval
   * @param index                     Element index of field (as it appears in raw formatted table)
   *
   * @return New data buffer position (start of next field).
   */
  private int decodeSubDescriptor(HashMap mappingTable, HashMap formatTable, EntryTable eet, int nPos, int index) {
    EventElement eventElement = (EventElement) eventDataList.get(index);
    DescriptorElementField descField = (DescriptorElementField) fieldList.get(index);
    byte bytType = descField.getFieldDataType();
    int headerLen = 0;
    
    /* Read block size */
    int blockSize = DataFormat.getValueAsIntMoto(dataBytes,28);
      
    /* Read flags, they may indicate an extra header */
    int flags = DataFormat.getValueAsIntMoto(dataBytes,36);
    // When the top two flag bits are 01 and bit 27 is set, an extra 8-byte header is present and
    // is subtracted from the field end.
    if((flags & 0xc0000000) == 0x40000000 && (flags & 0x8000000) != 0) {
        headerLen = 8;
    }
    
    /* Read and skip data field length */
    int lengthOfOctets = DataFormat.getValueAsIntMoto(dataBytes, nPos);
    nPos = nPos + 4;
    
    /* Code value selecting the sub descriptor */
    int codeValue = DataFormat.getValueAsIntMoto(dataBytes,nPos);
    /* End of field => [(lengthOfOctets + blockSize - 1) / blockSize] * blockSize + position - headerLen - 16 */
    int endOfField = ((lengthOfOctets + blockSize - 1) / blockSize) *blockSize + nPos - headerLen - 16;

    String containerId = "";
    
    boolean[] toExport = new boolean[1];
    
    containerId = MatchList.getMatchListEntry(descField.getFieldMatchListTag(),Integer.toString(codeValue),mappingTable,aclValues,this,null);
    // With no match list entry or no sub-descriptor, the whole block is skipped and nothing is
    // added to the element.
    if(containerId==null) {
      return endOfField;
    }
    
    FieldListDescriptor subDescriptor = decoder.descriptor.getSubDescriptorByName(containerId);
    if (subDescriptor==null) {
      return endOfField;
    }
   
    int strangInitial = nPos;
    
    StringBuffer text = new StringBuffer();
    String seperator = "\u00a7";
    LinkedList valuesList = subDescriptor.getValuesList();
    
    int formattedFieldNameIndent = 24;
    DescriptorElementField descFieldTemp;
    for (int i=0;i<subDescriptor.getValuesList().size();i++) {
      descFieldTemp = (DescriptorElementField) valuesList.get(i);
      if(descFieldTemp.getFieldName().length() > formattedFieldNameIndent) {
        formattedFieldNameIndent = descFieldTemp.getFieldName().length();
      }
    }
    
    /* filling result string with sub descriptor fields content */
    for (int i=0;i<valuesList.size();i++) {
      
      /* exit if field position is out of event */
      if(nPos >= endOfField) {
          break;
      }
     
      descFieldTemp = (DescriptorElementField) valuesList.get(i);
      
      int[] resultIn = new int[3];
      resultIn[2] = strangInitial;
      
      /* Get raw value */
      try {
        resultIn[0] = descFieldTemp.getFieldLength();
        containerId = FieldValueFormatter.formatValueSafe(descFieldTemp.getFieldDataType(), nPos, resultIn, dataBytes,descFieldTemp.getFieldCategory(),this.decoder);
      } catch (Exception e) {
      }
      
      nPos += resultIn[1];
      
      /* Apply validity condition */
      double value = DataFormat.convertToDouble(containerId);
      containerId = applyValidity(descFieldTemp.getFieldValidCrit(), descFieldTemp.getFieldValidValue(), value, containerId);

      /* Prevent further processing if field is not displayed due to ACL settings */
      if((eventElement.getAclOk()) && (AclChecker.isAllowed(descFieldTemp.getFieldACL(), aclValues))) {
        /* Copy binary data if appropriate */
        if(descFieldTemp.getFieldDataType() == 24) {
          copyBinaryData(descFieldTemp);
        }
        
        /* Apply matchlist if defined */
        int[] format = new int[1];
        format[0] = descFieldTemp.getFormattingTag();
        toExport[0] = true;
        containerId = applyMatchList(containerId, null, descFieldTemp.getFieldMatchListTag(), mappingTable, format, toExport);
        
        /* Elements in format array */
        resultIn[0] = nPos - resultIn[1];
        
        /* Apply formatting rule if defined */
        containerId = FieldFormatter.applyFormatter(eventElement, mappingTable, format[0], descFieldTemp.getFieldDataType(), containerId, dataBytes, resultIn, formatTable, toExport, aclValues);
        
        nPos += resultIn[1];
        
        /* Return string, composed of name -> value */
        
        /* pad the label to a common length */
        String label = descFieldTemp.getFieldName();
        while(label.length() < formattedFieldNameIndent) {
          label = label + " ";
        }
        
        // Multi-line values are indented by the label width plus 4, so continuation lines line up
        // after "label : ".
        if (containerId.indexOf(seperator)!=-1) {
          String seperatorToComplete = seperator;
          while(seperatorToComplete.length() < formattedFieldNameIndent + 4) {
            seperatorToComplete = seperatorToComplete + " ";
          }
          containerId = containerId.replaceAll("\\" + seperator, seperatorToComplete);
        }
        
        containerId = label + " : " + containerId;
        
        if(!containerId.endsWith("\r\n")) {
          containerId = containerId.trim();
        }
          
        // Sub-fields are joined with the section sign, and getNonRepeated and getRepeated split on
        // it for display.
        if(toExport[0] && (!containerId.isEmpty())) {
          text.append(containerId);
          text.append(seperator);
        }
      }
    }
    
    /* add sub descriptor content to event data */
    eventElement.addToList(text.toString());
    
    return endOfField;
  }
}
