/*
 * Collects open and shorted head data from a channel scoreboard event and answers questions about
 * it. getChnScoreboardOpenShortageData checks the event's element names, fills the writer list
 * with YES/NO values and the reader and servo lists with four-character flag rows, taken from
 * formatted elements or built from raw open/shorted pairs. The other methods then validate those
 * lists, test them for open or shorted flags, merge forward and backward reader rows and map
 * physical positions to read/write head numbers, caching that mapping in headNumbers.
 */
package town.dataserver.blobdecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class OpenShortageData
{
   /**
    * Lower bounds that isValid needs on the writer count and reader row count.
    */
   static final int MIN_OPEN_WRITERS    = 64;
   static final int MIN_READER_ROWS     = 70;
   /**
    * Writer values in event order, forward writers before backward ones.
    */
   ArrayList openWriters                = new ArrayList();
   /**
    * Four-character flag rows, forward half first and backward half second;
    * getConsoludatedReaderData and getReaderFWDHeads rely on that split.
    */
   ArrayList readerProblems             = new ArrayList();
   ArrayList servoProblems              = new ArrayList();
   /**
    * Cache of physical positions of read/write heads, filled on first lookup; the index plus one
    * is the head number.
    */
   ArrayList headNumbers                = new ArrayList();

   static final String OPEN_WRITERS_FWD        = "Open Writers FWD";
   static final String OPEN_WRITERS_BWD        = "Open Writers BWD";
   static final String OPEN_WRITERS_LABELS[]   = { OPEN_WRITERS_FWD,OPEN_WRITERS_BWD };
   static final String READER_PROBLEMS_FWD     = "Reader Problems FWD";
   static final String READER_PROBLEMS_BWD     = "Reader Problems BWD";
   static final String SERVO_PROBLEMS_LEFT     = "Servo Problems Left";
   static final String SERVO_PROBLEMS_RIGHT    = "Servo Problems Right";
   static final String SERVO_PROBLEMS_CENTER   = "Servo Problems Center";
   static final String READER_PROBLEM_LABELS[] = { READER_PROBLEMS_FWD,READER_PROBLEMS_BWD };
   static final String SERVO_PROBLEM_LABELS[]  = { SERVO_PROBLEMS_LEFT,SERVO_PROBLEMS_CENTER,SERVO_PROBLEMS_RIGHT };
   static final String OPEN_READERS_FWD        = "Open Readers FWD";
   static final String OPEN_READERS_BWD        = "Open Readers BWD";
   static final String OPEN_READERS_SRV_LEFT   = "Open Readers SRV Left";
   static final String OPEN_READERS_SRV_RIGHT  = "Open Readers SRV Right";
   static final String OPEN_READERS_SRV_CENTER = "Open Readers SRV Center";
   static final String SHORTED_READERS_FWD     = "Shorted Readers FWD";
   static final String SHORTED_READERS_BWD     = "Shorted Readers BWD";
   static final String SHORTED_READERS_SRV_LEFT  = "Shorted Readers SRV Left";
   static final String SHORTED_READERS_SRV_RIGHT = "Shorted Readers SRV Right";
   static final String SHORTED_READERS_SRV_CENTER= "Shorted Readers SRV Center";
   static final String OPEN_READER_FWD_BWD_LABELS[]= { OPEN_READERS_FWD,OPEN_READERS_BWD };
   static final String SHORTED_READER_FWD_BWD_LABELS[]= { SHORTED_READERS_FWD,SHORTED_READERS_BWD };
   static final String OPEN_READER_SRV_LABELS[]    = { OPEN_READERS_SRV_LEFT,
                                                       OPEN_READERS_SRV_CENTER,
                                                       OPEN_READERS_SRV_RIGHT };

   static final String SHORTED_READER_SRV_LABELS[] = { SHORTED_READERS_SRV_LEFT,
                                                       SHORTED_READERS_SRV_CENTER,
                                                       SHORTED_READERS_SRV_RIGHT };


   public OpenShortageData(){ clear(); };

   /**
    * Empties only the writer and reader lists; servo rows and the cached headNumbers keep their
    * contents.
    */
   public void clear()
   {
      if ( openWriters != null )
         openWriters.clear();
      if (  readerProblems != null )
         readerProblems.clear();
   }

   /**
    * Needs at least 64 writers, each YES or NO in any case, and at least 70 reader rows, each
    * exactly four characters where every position is '.', '*' or a letter from its own set; servo
    * rows are not checked.
    */
   public boolean isValid()
   {
      if ( openWriters == null || openWriters == null )
         return false;
      // check enough writers and reader data exist in the event
      if ( openWriters.size() < MIN_OPEN_WRITERS )
         return false;
      if ( readerProblems.size() < MIN_READER_ROWS )
         return false;

      // check strings in open writer array
      Iterator it = openWriters.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( !str.toUpperCase().equals("YES") && !str.toUpperCase().equals("NO") )
            return false;
      }

      // check strings in reader data array
      it = readerProblems.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( str.matches("[\\.\\*Nn][\\.\\*Aa][\\.\\*osb][\\.\\*OS]") == false )
            return false;
      }

      return true;
   }

   /**
    * True on the first writer equal to YES, or longer than three characters with O, c or C, or on
    * the first reader or servo row longer than three characters containing O, S or D; "...O" gives
    * true, "...." false.
    */
   public boolean isOpenShortage(){
      Iterator it = openWriters.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( str.compareToIgnoreCase("YES") == 0 )
            return true;
         if ( str.length() > 3 && (str.contains("O") || str.contains("c") || str.contains("C") || str.equalsIgnoreCase("YES")))
            return true;
      }

      // check strings in reader data array
      it = readerProblems.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( str.length() > 3 && (str.contains("O") || str.contains("S") || str.contains("D") ))
            return true;
      }

      // check strings in servo data array
      it = servoProblems.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( str.length() > 3 && (str.contains("O") || str.contains("S") || str.contains("D") ))
            return true;
      }

      return false;
   }

   /**
    * Only the first three bytes of each reader and servo row are examined, so the open/short flag
    * in the fourth place is ignored; any byte other than '.' counts, and each row must have at
    * least three bytes.
    */
   public boolean isAdditionalInfoSet()
   {
      // check for additional info in reader data array
      Iterator it = readerProblems.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( str.getBytes()[0] != 0x2E || str.getBytes()[1] != 0x2E || str.getBytes()[2] != 0x2E )
            return true;
      }

      // check for additional info in servo data array
      it = servoProblems.iterator();
      while ( it.hasNext() )
      {
         String str = (String) it.next();
         if ( str.getBytes()[0] != 0x2E || str.getBytes()[1] != 0x2E || str.getBytes()[2] != 0x2E )
            return true;
      }
      return false;
   }


   public ArrayList getOpenWriters(){ return openWriters; }
   public ArrayList getReaderDataProblemes(){ return readerProblems; }

   /**
    * Builds one row per forward reader plus the last reader row, then overlays backward flags onto
    * the forward rows.
    */
   public ArrayList getConsoludatedReaderData(){
      // return an ArayList with consoluated data
      ArrayList consoluatedReaderData = new ArrayList();

      // add the first half of the reader rows and the last row
      for (int i=0; i<readerProblems.size()/2; i++)
         consoluatedReaderData.add((String)readerProblems.get(i));
      // An empty reader list throws here, since the last index is then -1.
      consoluatedReaderData.add((String)readerProblems.get(readerProblems.size()-1));

      // now consoluate the rows
      int startPositionBwd = readerProblems.size()/2;
      // With 70 rows the list has 36 entries and i runs 1 to 33, pairing with rows 35 to 67;
      // entries 0, 34 and the appended last row stay unmerged.
      for ( int i=1; i<consoluatedReaderData.size()-2; i++ ){
         // Fixed at four flags, so rows longer than four characters overrun this array.
         char fourProblemeFlg[] = { 0x2E, 0x2E, 0x2E, 0x2E };
         String forwardRow = (String)consoluatedReaderData.get(i);
         String backwardRow = (String)readerProblems.get( startPositionBwd-1+i );

         // merge the two strings, every flag that is not '.' is taken over
         for ( int j=0; j<forwardRow.length(); j++ ){
            if ( forwardRow.getBytes()[j] != 0x2E ){
               fourProblemeFlg[j] = (char)forwardRow.getBytes()[j];
            }
            // Backward flags are written after forward ones, so they win where both are set.
            if ( backwardRow.getBytes()[j] != 0x2E ) {
               fourProblemeFlg[j] = (char)backwardRow.getBytes()[j];
            }
            // put the new string into the data row
            consoluatedReaderData.set(i, String.valueOf(fourProblemeFlg) );
         }
      }

      return consoluatedReaderData;
   }

   public ArrayList getServoDataProblemes(){ return servoProblems; }

   public int getNumberOfPhysicalHeadsRows(){
      // Forward reader count plus three; 70 reader rows give 38.
      int res = (readerProblems.size()/2) +1 + 2;
      return res;
   }

   /**
    * The list is built once from the writer count: 64 writers give 32 per part, positions 1 to 16
    * then 18 to 33, so position 18 maps to head 17 and position 17 maps to -1.
    */
   public int getReadWriteHeadNumber4PhysPos( int physPos )
   {
      // An empty writer list leaves the cache empty, so it is rebuilt on the next call.
      if ( headNumbers.size() == 0 ){
         // initialalize the headNumbers
         int numOfWriters = getOpenWritersHeadCount();
         int numOfWritersPerPart = numOfWriters/2;
         // Add the forward part
         for (int i=0; i<numOfWritersPerPart/2; i++) {
            headNumbers.add(new Integer( i+1 ));
         }
         // Skip servo head and add the second part of forward read heads
         for (int i=numOfWritersPerPart/2; i<numOfWritersPerPart; i++) {
            headNumbers.add(new Integer( i+2 ));
         }
      }
      // physPos is boxed to Integer, so contains and indexOf compare by value.
      if ( headNumbers.contains( physPos )){
         return headNumbers.indexOf(physPos)+1;
      }
      return -1;
   }

   /**
    * Positions past the forward reader count are shifted back by it; with 35 forward readers and
    * 64 writers, head 52 becomes 17, has no read/write number, and counts as servo.
    */
   public boolean isServoHead( int head ){
      if ( head > getReaderFWDHeads() ){
         head -= getReaderFWDHeads();
      }
      if ( getReadWriteHeadNumber4PhysPos( head  ) == -1 )
         return true;
      return false;
   }
   
   public int getOpenWritersHeadCount(){ return openWriters.size(); }
   public int getReadsHeadCount(){ return readerProblems.size(); }
   public int getReaderFWDHeads(){ return readerProblems.size()/2; }

   /**
    * Returns null when required elements are missing; otherwise fills a new instance from the
    * event's element values.
    */
   public static OpenShortageData getChnScoreboardOpenShortageData( Event event ){
 
      LinkedList el = event.getAllEventElementsByName();

      // check the event
      // first make sure that the open writers are available
      if ( ! el.containsAll(Arrays.asList(OPEN_WRITERS_LABELS))){
          return null;
      }

      // now make sure that one of the reader problem sources are availaible. Raw data or already formatted data
      // support both sources
      if ( ! ( el.containsAll(Arrays.asList(OPEN_READER_FWD_BWD_LABELS)) &&
            el.containsAll(Arrays.asList(SHORTED_READER_FWD_BWD_LABELS)) ) ){
         // Without both raw open and shorted pairs, null comes here only when reader and servo
         // labels are both missing; an event with just one of them reaches the raw branch and
         // returns null there on a missing element.
         if ( ! el.containsAll(Arrays.asList(READER_PROBLEM_LABELS)) &&
            ! el.containsAll(Arrays.asList(SERVO_PROBLEM_LABELS)))
         return null;
      }

      // data seems OK, now build up the OpenShortageData
      OpenShortageData osd = new OpenShortageData();
      String olabels[] = OPEN_WRITERS_LABELS;
      EventElement eventElement;

      // Add the open writers
      for ( int i=0; i<olabels.length; i++ ){
         // Non-null here because both writer labels passed the check above.
         eventElement = event.getEventElementByName( olabels[i] );
         for ( int j=0; j<eventElement.getValuesListSize(); j++ ){
            osd.getOpenWriters().add( eventElement.getValue(j) );
         }
      }

      // already formatted or raw data ?
      if ( el.containsAll(Arrays.asList(READER_PROBLEM_LABELS)) &&
            el.containsAll(Arrays.asList(SERVO_PROBLEM_LABELS))) // formatted
      {
         // add all readers
         String rlabels[] = READER_PROBLEM_LABELS;
         // Formatted rows are copied unchanged, forward label before backward and servos in left,
         // center, right order.
         for ( int i=0; i<rlabels.length; i++ ){
            eventElement = event.getEventElementByName( rlabels[i] );
            for ( int j=0; j<eventElement.getValuesListSize(); j++ )
               osd.getReaderDataProblemes().add( eventElement.getValue(j) );
         }

         // add all servos
         String slabels[] = SERVO_PROBLEM_LABELS;
         for ( int i=0; i<slabels.length; i++ ){
            eventElement = event.getEventElementByName( slabels[i] );
            for ( int j=0; j<eventElement.getValuesListSize(); j++ )
               osd.getServoDataProblemes().add( eventElement.getValue(j) );
         }
      } else {  // we have raw data, now consoluate the data
         // first consoluate the reader data
         for ( int k=0; k<OPEN_READER_FWD_BWD_LABELS.length; k++ ){
            EventElement openEventElement = event.getEventElementByName( OPEN_READER_FWD_BWD_LABELS[k] );
            EventElement shortedEventElement = event.getEventElementByName( SHORTED_READER_FWD_BWD_LABELS[k] );
            // Any missing raw element abandons the whole result.
            if ( openEventElement == null || shortedEventElement == null )
               return null;
            // for all stack make up the open and shorted data strings
            for ( int j=0; j< openEventElement.getValuesListSize() && j<shortedEventElement.getValuesListSize(); j++ ){
               // Each open/shorted pair becomes "...O" or "...S"; if both are YES the S wins
               // because it is written last, and extra values on the longer list are dropped.
               char oc[] = { 0x2E, 0x2E, 0x2E, 0x2E };
               if ( openEventElement.getValue(j).compareToIgnoreCase("YES") == 0 )
                  oc[3] = 'O';
               if ( shortedEventElement.getValue(j).compareToIgnoreCase("YES") == 0 )
                  oc[3] = 'S';

               osd.getReaderDataProblemes().add(String.valueOf(oc));
            }
         }

         // now consoluate the servo problems
         for ( int k=0;k < OPEN_READER_SRV_LABELS.length; k++ ){
            // Servo rows are built the same way, in left, center, right order.
            EventElement openEventElement = event.getEventElementByName( OPEN_READER_SRV_LABELS[k] );
            EventElement shortedEventElement = event.getEventElementByName( SHORTED_READER_SRV_LABELS[k] );
            if ( openEventElement == null || shortedEventElement == null )
               return null;
            // for all stack make up the open and shorted data strings
            for ( int j=0; j< openEventElement.getValuesListSize() && j<shortedEventElement.getValuesListSize(); j++ ){
               char oc[] = { 0x2E, 0x2E, 0x2E, 0x2E };
               if ( openEventElement.getValue(j).compareToIgnoreCase("YES") == 0 )
                  oc[3] = 'O';
               if ( shortedEventElement.getValue(j).compareToIgnoreCase("YES") == 0 )
                  oc[3] = 'S';

               osd.getServoDataProblemes().add(String.valueOf(oc));
            }
         }
      }
      return osd;
   }
}// end of class
