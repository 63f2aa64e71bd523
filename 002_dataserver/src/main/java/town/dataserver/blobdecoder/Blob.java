/*
 * Loads a dump file through BlobFile, picks one decoder for it and holds the event list that
 * decoder builds, for later lookups. open must run first. It reads the link level, EC level and
 * frequency from the raw bytes, expands the dump with DumpCompressedFileDecoder, and chooses a
 * decoder from those values and the VPD product id. It then stores both the decoder and its list.
 * The lookup methods scan that list in order and return the first match or all matches, and
 * decodeEvent hands single events back to the same decoder. Until open has run, eventList is null
 * and most lookups return null.
 */
package town.dataserver.blobdecoder;

import java.io.Serializable;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.Stopwatch;
import town.dataserver.tools.StringTrimmer;

/**
 * Klasse fuer das Handling der Daten eines Dumps. Laedt das File, waehlt anhand von Link Level, EC Level
 * und Produkt ID einen passenden Decoder und haelt die dekodierte Eventliste.
 */
public class Blob implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Chosen by open and reused by decodeEvent; null until open runs.
     */
    Decoder decoder = null;
    public String blobFileName;
    public int[] ACLKeyList;
    public boolean DEBUG = false;
    public Descriptor descriptor;
    /**
     * Set by open from the 4 bytes at offset 272 of the raw file, and only when the file is longer
     * than 276 bytes; otherwise it keeps its previous value, 0 on a new instance.
     */
    public long frequency;
    private String requestIdent;
    public boolean storeRawValues = false;


    /**
     * Built by the chosen decoder in open; null before that, and the source for every instance
     * lookup below.
     */
    private LinkedList eventList;
    private boolean loaded = false;

    /**
     * Leaves blobFileName null, so the name must be set through the public field before open can
     * load anything.
     */
    public Blob(Descriptor descriptor, int[] ACLKeyList, boolean storeRawValues) {
      this.descriptor = descriptor;
      this.ACLKeyList = ACLKeyList;
      this.storeRawValues = storeRawValues;
    }

    public void finish() {
      try
          {
          this.finalize();
          }
      catch(Throwable e) {}
    }

    /**
     * Only stores the file name and decoding options; nothing is read until open is called.
     */
    public Blob(String blobFileName, Descriptor descriptor, int[] ACLKeyList, boolean storeRawValues) {
      if (this.blobFileName == null) {    // Nur einmal initialisieren
        this.blobFileName = blobFileName;
        this.descriptor   = descriptor;
        this.ACLKeyList  = ACLKeyList;
        this.storeRawValues = storeRawValues;
      }
    }

    public void setRequestIdent(String reqIdent) {
      this.requestIdent = reqIdent;
    }

    public String getRequestIdent() { return(this.requestIdent); }
    /**
     * File laden
     *
     * @return Status
     * 0: Infile found and loaded into eventList
     * 1: eventList empty or not loaded
     */
    public int open() {
      int result;

      byte[] encodedDump;

      // BlobFile unpacks an outer gzip layer if present and shifts off a server header, but the
      // dump's own compressed blocks are still packed at this point.
      encodedDump = new BlobFile(blobFileName).loadFile();

      String ecLevel = "";

      Stopwatch watch = new Stopwatch();

      try
      {
        // Any exception from here to the end of decoder selection is swallowed and leaves decoder
        // as it was, which on a fresh instance means the EventListDecoder fallback below; an empty
        // link level, for example, fails on the first byte test.
        byte[] linkLevelBytes = BlobDecoderBase.getLinkLevel(encodedDump);
        String linkLevelStr = new String(linkLevelBytes);

        byte[] ecLevelBytes = BlobDecoderBase.getEcLevel(encodedDump);
        // ecLevel stays empty when no EC level is found, so none of the EC-level tests can match
        // and DefaultDecoder takes such dumps.
        if (ecLevelBytes!=null)
          ecLevel = new String(ecLevelBytes);


        // The frequency is read only when offset 272 plus 4 bytes lies inside the buffer.
        if (encodedDump!=null && encodedDump.length > 276)
        {
          frequency = DataFormat.getMOTOVARLONG(encodedDump, 272, 4);
        }

        boolean hasOfflineDump =  ecLevel.contains("");

        // "NO DUMPFILE" skips expansion and decoder choice, so the unexpanded bytes go to
        // EventListDecoder.
        if (linkLevelStr.startsWith("NO DUMPFILE"))
        {
          decoder = null;
        }
        else {

          // Original Dump dekodieren
          DumpCompressedFileDecoder dumpDecoder = new DumpCompressedFileDecoder();

          // From here on encodedDump holds the expanded dump, so the VPD lookup and the chosen
          // decoder see decompressed data; decode hands back the input array when there is nothing
          // to expand and null when its buffer cannot be allocated.
          encodedDump = dumpDecoder.decode(encodedDump);

          if (DEBUG)
          {
            System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Uncompress ", 40, ".") + " " + watch.elapsedTime());
          }

          String prodID = DumpDecoder.getVPDEntry(encodedDump, "product_id", 80);

          // The order of tests sets the priority: D3I prefixes first, then product id substrings,
          // then the first one or two link-level bytes, then EC level substrings, and
          // DefaultDecoder for the rest. Example: link level "tj..." with a product id containing
          // "TD9" selects Td9DriveDecoder, not DumpDecoder3580Gen7, because the product id is
          // tested first.
          if (linkLevelStr.startsWith("D3I0")) {
            decoder = new J1aDriveDecoder(this);
          } else if (linkLevelStr.startsWith("D3I1")) {
            decoder = new E05DriveDecoder(this);
          } else if (linkLevelStr.startsWith("D3I2")) {
            decoder = new E06DriveDecoder(this);
          } else if (linkLevelStr.startsWith("D3I3")) {
            decoder = new DriveLogBlobDecoder(this);
          } else if (linkLevelStr.startsWith("D3I4")) {
            decoder = new MotoBlobDecoder(this);
          } else if (linkLevelStr.startsWith("D3I5")) {
            decoder = new ProductVariantBlobDecoder(this);
          } else if (linkLevelStr.startsWith("D3I6")) {
            decoder = new FrequencyDecoder(this);
          } else if (prodID.contains("TDA") || prodID.contains("HHA") || prodID.contains("GENA") || prodID.contains("Ultrium A")
                  || prodID.contains("Ultrium 10")) {
            decoder = new UltriumADecoder(this);
          } else if (prodID.contains("TD9") || prodID.contains("HH9") || prodID.contains("GEN9") || prodID.contains("Ultrium 9")) {
            decoder = new Td9DriveDecoder(this);
          } else if (prodID.contains("TD8") || prodID.contains("HH8") || prodID.contains("GEN8") || prodID.contains("Ultrium 8")) {
            decoder = new Td8DriveDecoder(this);
          } else if ((linkLevelBytes[0] == 't' && linkLevelBytes[1] == 'j') ||
                  (linkLevelBytes[0] == 'm' && (linkLevelBytes[1] == 'h' ||
                          linkLevelBytes[1] == 'f' ||
                          linkLevelBytes[1] == 'c')) || prodID.contains("Ultrium 7")) {
            decoder = new DumpDecoder3580Gen7(this);
          } else if (linkLevelBytes[0] == 't') {
            decoder = new DumpDecoder3580Gen6(this);
          } else if (linkLevelBytes[0] == 'p') {
            decoder = new FallbackLogDecoder(this);
          } else if (linkLevelBytes[0] == 'd' || linkLevelBytes[0] == 'c' || linkLevelBytes[0] == 'p') {
            decoder = new SymbolLogDecoder(this);
          } else if (linkLevelBytes[0] == 'r') {
            decoder = new BasicLogDecoder(this);
          } else if (linkLevelBytes[0] == 'e')  {
            // For link levels starting with 'e' the second byte decides: "ee" and "em" get
            // BasicLogDecoder, any other one BlobPageReader.
            if (linkLevelBytes[1] == 'e' || linkLevelBytes[1] == 'm') {
              decoder = new BasicLogDecoder(this);
            }
            else {
              decoder = new BlobPageReader(this);
            }
          } else if (ecLevel.contains("mc09")) {
            decoder = new Td9DriveDecoder(this);
          } else if (ecLevel.contains("mc08")) {
            decoder = new Td8DriveDecoder(this);
          } else if (ecLevel.contains("mc07")) {
            decoder = new DumpDecoder3580Gen7(this);
          } else if (ecLevel.contains("turmc") || ecLevel.contains("mc06")) {
            decoder = new DumpDecoder3580Gen6(this);
          } else if (ecLevel.contains("peamc")) {
            decoder = new FallbackLogDecoder(this);
          } else if (ecLevel.contains("diamc")) {
            decoder = new SymbolLogDecoder(this);
          } else if (ecLevel.contains("rubmc")) {
            decoder = new BasicLogDecoder(this);
          }  else if (ecLevel.contains("ememc")) {
            decoder = new BlobPageReader(this);
          } else {
            decoder = new DefaultDecoder(this);
          }
        }
      }
      catch( Exception e)
          {
          }

      // Covers both the "NO DUMPFILE" case and an exception thrown before any decoder was
      // assigned.
      if (decoder == null)
        decoder = new EventListDecoder(this);

      if (decoder != null) {

        // Only DumpDecoder subclasses receive the DEBUG flag.
        if (decoder instanceof DumpDecoder)
          ((DumpDecoder) decoder).DEBUG = DEBUG;

        // If decode returned null for lack of memory, null is what the decoder receives here.
        eventList = decoder.buildEventListFromFile(encodedDump);
      }

      if (DEBUG)
        System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Total Dump decode Time ", 40, ".") + " " + watch.elapsedTimeSinceStart());

      // An empty list gives 1, the same as a null list; only a non-empty list gives 0.
      if (eventList == null || eventList.isEmpty())
        result = 1;
      else
        result = 0;

      return result;
    }


    /**
     * Delegates to the static variant with this blob's own list.
     */
    public Event getEventByEndOfName(String EventName) {
        return (getEventByEndOfName(eventList,EventName));
    }

    /**
     * Returns the first event, in list order, whose trimmed name ends with the trimmed EventName
     * ignoring case; "log" matches "ErrorLog" as well as "LOG". Null for a null list or no match.
     */
    public static Event getEventByEndOfName(LinkedList _eventList, String EventName) {
      // Hole das erste Event, dessen Name auf 'EventName' endet
      Event event = null;

      if (_eventList == null) return (null);

      for (int i = 0; i < _eventList.size(); i++) {
        event = (Event) _eventList.get(i);

        if (event.getEventName().trim().toLowerCase().endsWith(EventName.trim().toLowerCase())) return (event);
      }

      return (null);
    }

    /**
     * Same suffix match as getEventByEndOfName, but an event only counts when it has an element
     * named elementName whose first value equals elementValue ignoring case; events that fail the
     * value test are passed over and the scan continues.
     */
    public static Event getEventByNameAndValue(LinkedList _eventList, String EventName, String elementName,String elementValue) {
        // Hole das erste Event mit dem Namen 'EventName' und dem Wert 'elementValue'
        Event event = null;
        EventElement element = null;

        if (_eventList == null) return (null);

        for (int i = 0; i < _eventList.size(); i++) {
            event = (Event) _eventList.get(i);

            if (event.getEventName().trim().toLowerCase().endsWith(EventName.trim().toLowerCase()))
                {
                element = event.getEventElementByName(elementName);
                if (element!=null)
                    {
                    if (element.getValue(0).compareToIgnoreCase(elementValue)==0)
                        return(event);
                    }

                }
        }

        return (null);
    }


    /**
     * The array is as long as the list and keeps its order, or is null for a null list; entries
     * that are not Event objects leave their slot null.
     */
    public String[] getEventNames(LinkedList _eventList) {
      // return event name list
      int i = 0;
      Event event = null;
      String eventNameList[] = null;

      if (_eventList != null) {
        eventNameList = new String[_eventList.size()];

        for (i = 0; i < _eventList.size(); i++) {
          if (_eventList.get(i) instanceof Event) {
            event = (Event) _eventList.get(i);
            eventNameList[i] = event.getEventName();
          }
        }
      }

      return eventNameList;
    }

  /**
   * Suche das Event mit einem gegebenen Namen und Index
   *
   * @param EventName:
   * @param treeIndex:
   *
   * @return Event mit gewuenschtem Namen und Index
   */
  private Event findEventByNameAndTreeIndex(String EventName, int treeIndex) {
    // Needs an exact name match, trimmed and ignoring case, plus an equal tree index; null when
    // nothing is loaded or nothing matches.
    Event event = null;
    int i = 0;

    //If no EventList found return null
    if (eventList == null)
      return (null);

    for (i = 0; i < eventList.size(); i++) {
      event = (Event) eventList.get(i);
      if (event.getEventName().trim().equalsIgnoreCase(EventName.trim()) &&
          event.getEventTreeIndex() == treeIndex) {
        return (event);
      }
    }

    return (null);
  }

  /**
   * Event nach Blob ID und Blob Version suchen
   *
   * @param LID:
   * @param Version:
   * @param treeIndex:
   *
   * @return Event mit gewunschter Blob ID und Version
   */
  public Event getEventByIdAndVersion(int LID, int Version, int treeIndex) {
    // The stored tree index is compared with treeIndex - 1, so callers pass a one-based index:
    // treeIndex 1 finds an event whose tree index is 0. open must have filled eventList first.
    Event event = null;
    int i = 0;

    for (i = 0; i < eventList.size(); i++) {
      event = (Event) eventList.get(i);

      if (event.getBlobID() == LID && event.getBlobVersion() == Version &&
          event.getEventTreeIndex() == treeIndex - 1) {
        return (event);
      }
    }

    return (null);
  }

  /**
   * Suche gewuenschten Event
   *
   * @param eventName: Name des zu suchenden Events
   * @param eventType: nur "event" wird unterstuetzt
   * @param elmName:   wird nicht ausgewertet
   *
   * @return Das Event mit dem gewuenschten Namen
   */
  public Event getEventByNameAndIndex(String eventName, int eventIndex, String eventType, int elmIndex, String elmName) {
    // Any eventType other than "event", ignoring case, yields null.
    if (eventType.equalsIgnoreCase("event")) {
      return (findEventByNameAndTreeIndex(eventName, eventIndex));
    }
    return null;
  }

  /**
   * Suche alle Events eines gewunschten Typs
   *
   * @param event : Event Name
   */
  public LinkedList getAllEventsOfType(String event) {
    // A name matches when it equals event ignoring case or starts with it case-sensitively:
    // "Trace" matches "trace" and "Trace2" but not "trace2". With no list loaded it prints to
    // stderr and returns null; with no match it returns an empty list.
    int i = 0, j = 0;
    Event e = null;
    LinkedList allEp = new LinkedList();

    if (this.eventList == null) {
      System.err.println("EventList is not loaded so far!");
      return (null);
    }

    for (i = 0; i < this.eventList.size(); i++) {
      e = (Event) this.eventList.get(i);

      if (e.getEventName().trim().equalsIgnoreCase(event.trim()) || e.getEventName().trim().startsWith(event.trim())) {
        // Inserting at j, the number of matches so far, appends, so results keep eventList order.
        allEp.add(j, e);
        j++;
      }
    }

    return (allEp);
  }

  /**
   * Alle Events des Namens suchen
   *
   * @param event: Name des Events
   */
  public LinkedList getAllEventsOfName(String event) {
    // Like getAllEventsOfType without the prefix rule: only names equal to event ignoring case are
    // collected.
    int i = 0, j = 0;
    Event e = null;
    LinkedList allEp = new LinkedList();

    if (this.eventList == null) {
      System.err.println("EventList is not loaded so far!");
      return (null);
    }

    for (i = 0; i < this.eventList.size(); i++) {
      e = (Event) this.eventList.get(i);

      if (e.getEventName().trim().equalsIgnoreCase(event.trim())) {
        allEp.add(j, e);
        j++;
      }
    }

    return (allEp);
  }

  /**
   * Abfrage, ob ein Blob geladen ist
   *
   * @param FileName Name des Files
   */
  public boolean isLoaded(String FileName) {
    // False when no file name is set or FileName differs ignoring case; otherwise the loaded flag
    // is returned.
    if (this.blobFileName != null && FileName.equalsIgnoreCase(this.blobFileName))
      return (loaded);

    return false;
  }

  /**
   * Get Eventliste
   */
  public LinkedList getEventList() {
      return eventList;
  }

  /**
   * Decode an existing Event
   */
  public void decodeEvent(Event e)
  {
    // Does nothing before open has chosen a decoder; afterwards the event goes to the decoder that
    // built the list.
    if (decoder != null)
      decoder.decodeEvent(e);
  }

}
