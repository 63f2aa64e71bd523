/*
 * Decodes binary blob entries into Event objects and collects parse status for a closing summary.
 * Each entry passed to addBlobEntry gets a rebuilt 12-byte header and is matched against
 * descriptor elements by blob ID, version and ACL key. A resolved entry is decoded and handed to a
 * background sort task. Entries that resolve to no element become placeholder events, but only
 * when ACL key 111 is held. Separate helpers walk VPD records (name, value, data lookup) and
 * format values by mask number. The summaries vector is filled as entries are handled and is
 * folded into one summary event by addSummaryEvent.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/**
 * Subclasses supply buildEventListFromFile. The shared thread counters and the summaries vector
 * are instance state, so one decoder's counts cover every sort task started through it.
 */
public abstract class Decoder
{
   /**
    * Set by getVPDEntryName and read by getVPDEntryValue to find the value mask, so a record's
    * name must be decoded before its value.
    */
   protected String vpdEntryName;
   protected Blob   blob;
   /**
    * Holds DumpCheckEntry objects in the order they were added; addSummaryEvent reads it to build
    * the summary event.
    */
   protected Vector summaries;

   /**
    * Static, so it is shared by all decoders; each constructor overwrites it with its blob's flag,
    * and the last one constructed wins.
    */
   public static boolean DEBUG = false;

   /**
    * activeThreads counts sort tasks still running, maxActiveThreads is its high-water mark, and
    * threadsStarted is the running total; all three are changed only inside the synchronized
    * methods below.
    */
   int                 activeThreads    = 0;
   int                 maxActiveThreads = 0;
   int                 threadsStarted   = 0;
   public Descriptor         descriptor;
   private int               elementKeys[];
   /**
    * Built once from the descriptor's break-condition list and passed to every Event.decodeEvent
    * call.
    */
   private EntryTable        breakConditions;

   /**
    * Three 4-byte fields, written in this order: total length (payload plus header), blob ID and
    * firmware level.
    */
   public final static int BLOB_ENTRY_HEADER_SIZE = 12; 

   /**
    * Implemented by subclasses to turn raw file bytes into an event list.
    */
   abstract LinkedList buildEventListFromFile( byte[] fileData );

   /**
    * Needs blob.descriptor to be set, because the break-condition table is built from it right
    * away.
    */
   Decoder( Blob blob )
   {
      this.blob = blob;

      DEBUG = blob.DEBUG;

      descriptor = blob.descriptor;

      breakConditions = new EntryTable( descriptor.getBreakConditionList() );

      summaries =  new Vector();
   }


   /**
    * Does nothing by default, so subclasses that keep parsing state can override it.
    */
   void reset(){}

   Vector getSummaries(){ return summaries; };

   @SuppressWarnings( "unchecked" )
   public void addBlobEntry( LinkedList eventList, byte inBuff[],
                             int offset, int len,
                             int blobID, int fwLevel )
   {
      int lp, lp2;

      // The header and payload sit in one buffer, so Event.storeEvent can be given the header size
      // as its start offset.
      byte buff[] = new byte[BLOB_ENTRY_HEADER_SIZE + len];

      boolean skipElement     = false;
      boolean goodElementFlag = false;
      boolean emptyEntryFlag  = false;

      DescriptorElement foundElement = null;

      Event event = null;

      int p = 0;

      // construct the first 12 bytes into a blob entry header structure
      DataFormat.setUnsignedLONG( (long)(len+12), buff, p );

      p+=4;

      DataFormat.setUnsignedLONG( (long)blobID, buff, p );

      p+=4;

      DataFormat.setUnsignedLONG( (long)fwLevel, buff, p );

      // lp indexes the new buffer from 12 and inBuff is read from offset upward. The copy stops
      // early if inBuff runs out, and the remaining payload bytes stay zero, so buff.length is
      // always 12 + len.
      for( lp = 12, lp2 = 0; lp2 < len && (lp+offset-12) < inBuff.length; lp++, lp2++ )
      {
         buff[lp] = inBuff[lp+offset-12];
      }

      // An empty result means no descriptor element matches this ID, version and key set, and the
      // entry can then only appear as an unknown event.
      LinkedList matchList = findAllDescriptors( blobID, fwLevel );

      // unknown entries are only listed when ACL key 111 is present
      skipElement = AclChecker.hasKey( 111, blob.ACLKeyList ) ?  false : true;

      if( !matchList.isEmpty() )
      {
         try
         {
            // Any exception while storing or resolving is swallowed, which leaves foundElement
            // null. The entry then falls through to the unknown-event path below.
            event = new Event( this, blob.storeRawValues );
            event.storeEvent( buff, BLOB_ENTRY_HEADER_SIZE );

            if( matchList.size() > 0 )
            {
               // The matcher also receives the events already in the list and the model
               // descriptors, so the element it picks can depend on earlier entries.
               ElementMatcher em = new ElementMatcher( eventList,
                                                       descriptor.getModelDescriptorList(),
                                                       matchList,
                                                       blob.ACLKeyList );

               foundElement = em.resolveElement( event );
            }

            // The index is the list size before insertion, so the first event added gets 0, the
            // next gets 1, and so on, even though each one is added at the head.
            event.setEventTreeIndex( eventList.size() );
         }
         catch( Exception e )
         {
         }

         if( ( event != null ) && ( foundElement != null ) )
         {
            event.setDescElement( foundElement );

            // Decoding, and the start of the background sort, happen before the empty-entry test,
            // so an entry that is later skipped has still been decoded and sorted.
            decodeEvent( event );

            // an empty VPD entry is not added to the event list

            if( ((blobID & 0xFFFF0000) == 0xD0000000)
                &&
                (buff.length > BLOB_ENTRY_HEADER_SIZE + 24)
                &&
                (DataFormat.getValueAsIntMoto( buff, BLOB_ENTRY_HEADER_SIZE + 20) == 0xFFFFFFFF)
              )

            {
               // The test needs three things: the blob ID's upper 16 bits are 0xD000 (for example
               // 0xD0001234), the payload is longer than 24 bytes, and the 4-byte value at payload
               // offset 20 (buffer offset 32) has every bit set.
               addSummary( DumpCheckEntry.SKIP_EMPTY_ENTRY, DumpCheckEntry.STATUS_PASSED, " " + event.getEventName() );
               emptyEntryFlag = true;
            }
            else
            {
               eventList.addFirst( event );
               addSummary( DumpCheckEntry.ADDING_TO_EVENTLIST, DumpCheckEntry.STATUS_PASSED, event.getEventName() );
               goodElementFlag = true;
            }
         }
      }

      // Reached when nothing matched, when resolution failed or threw, or when the matched element
      // resolved to null. It is not reached when the entry was added or skipped as empty.
      if( !skipElement && !goodElementFlag && !emptyEntryFlag )
      {
         event = new Event( this, blob.storeRawValues );

         String hexID         = Integer.toHexString( blobID );
         String hexLevel      = Integer.toHexString( fwLevel );
         // The size shown is the full buffer length in decimal, and the length in parentheses is
         // the payload alone in hex.
         String hexEntryLen   = Integer.toHexString( buff.length - BLOB_ENTRY_HEADER_SIZE );

         StringBuilder sb = new StringBuilder( 107 );
         // For example, blobID 0x1A2B, fwLevel 3 and len 40 give ">>> unknown event <<< ID : 1a2b
         // ver. : 3  size : 52 (x28)".
         sb.append( ">>> unknown event <<< ID : ").append( hexID ).append(" ver. : ") .append(  hexLevel ) .append(  "  size : ").append(  buff.length) .append(  " (x") .append(  hexEntryLen ) .append(  ")");
         String name = sb.toString();
         event.setEventName( name );

         event.setEventTreeIndex( eventList.size() );

         eventList.addFirst( event );
      }
   }

   /**
    * Walks every descriptor element and keeps those whose blob ID and version both equal the
    * arguments and whose ACL key is in the blob's key list. The list keeps descriptor order, and
    * it is empty when none qualify.
    */
   public LinkedList findAllDescriptors( int blobID, int fwLevel )
   {
      LinkedList matchList = new LinkedList();


      for( int lp = 0; lp < descriptor.getElementList().size(); lp++ )
      {
         DescriptorElement de = (DescriptorElement) descriptor.getElementList().get( lp );

         int deblobID       = de.getBlobId();
         int defwLevel    = de.getBlobVersion();
         int deACLKey      = de.getACLKey();

         if( deblobID != blobID )
         {
            continue;
         }

         if( defwLevel != fwLevel )
         {
            continue;
         }

         if( true != AclChecker.hasKey( deACLKey, blob.ACLKeyList ) )
         {
            continue;
         }

         matchList.add( de );
      }

      return( matchList );
   }

   /**
    * The counter is raised before the thread starts, so waitForThreads cannot see zero while this
    * task is still pending. Lowering it again depends on threadFinished being called once for each
    * task.
    */
   public void decodeEvent( Event event )
   {
      event.decodeEvent( elementKeys,
              breakConditions,
              descriptor.getMatchList(),
              descriptor.getFormatterMap(),
              blob.ACLKeyList );
              
      threadStarted();

      new Thread( new SortTask( this, event ) ).start();
   }
     
   /**
    * Left-pads each "Time(nsec)" value with zeros to nine characters, so nanosecond fields line up
    * and compare correctly as text. For example, "4500" becomes "000004500". Values of nine or
    * more characters are left as they are, and a null list is ignored.
    */
   public static void adjustStringLength( LinkedList eventList )
   {
      if( eventList == null )
      {
         return;
      }

      for( int index = 0; index < eventList.size(); index++ )
      {
         Event event = (Event) eventList.get( index );

         EventElement ee = event.getEventElementByName( "Time(nsec)" );

         if( ee != null )
         {
            for( int lp = 0; lp < ee.getValuesListSize(); lp++ )
            {
               String stringValue;

               stringValue = ee.getValue( lp );

               stringValue.trim();

               if( stringValue.length() < 9 )
               {
                  while( stringValue.length() < 9 )
                  {
                     StringBuilder sb = new StringBuilder( 17 );

                     sb.append( "0" ).append( stringValue );
                     stringValue = sb.toString();
                  }

                  // The new string is written back into the element's data object only when
                  // padding was needed.
                  EventElementData eed = (EventElementData) ee.getValuesList().get( lp );

                  eed.setValue( stringValue );
               }
            }
         }
      }
   }

   /**
    * Synchronized so polling threads see the counter as it is after the sort threads update it.
    */
   synchronized int getActiveThreads()
   {
      return( activeThreads );
   }

   /**
    * Increments both the live count and the total, and raises the high-water mark when the live
    * count goes past it. Returns the new live count.
    */
   synchronized int threadStarted()
   {
      activeThreads++;

      threadsStarted++;

      if( activeThreads > maxActiveThreads )
      {
         maxActiveThreads = activeThreads;
      }
      
      return( activeThreads );
   }
    
   /**
    * Never lets the count drop below zero, so extra calls cannot make it negative.
    */
   synchronized int threadFinished()
   {
      if( activeThreads > 0 )
      {
         activeThreads--;
      }
      
      return( activeThreads );
   }
    
   /**
    * Polls every 10 ms until all sort tasks have signalled completion. An interrupt prints a stack
    * trace and polling continues, so the only way out is the count reaching zero.
    */
   void waitForThreads()
   {

      if( (getActiveThreads() > 0) && DEBUG )
      {
         System.out.println( StringTrimmer.trimRightToLength( "ITDT_DECODE==>SortCounter ", 40, "." ) + " " + getActiveThreads() );
      }

      if( DEBUG )
      {
         System.out.println( StringTrimmer.trimRightToLength( "ITDT_DECODE==>Max Parallel Threads ", 40, "." ) + " " + maxActiveThreads );
         System.out.println( StringTrimmer.trimRightToLength( "ITDT_DECODE==>Threads started ", 40, "." ) + " " + threadsStarted );
      }

      while( getActiveThreads() > 0 )
      {
         try
         {
            Thread.sleep( 10 );
         }
         catch( InterruptedException e )
         {
            e.printStackTrace();
         }
      }
   }

   @SuppressWarnings( "unchecked" )
   public void sortEvent( Event event )
   {
      
      LinkedList fieldList = new LinkedList();

      ////////////////////////////////////
      // check for PO count + time stamp //
      ////////////////////////////////////

      fieldList = new LinkedList();

      fieldList.add( new String( "PO(count)" ) );
      fieldList.add( new String( "Time(sec)" ) );
      fieldList.add( new String( "Time(nsec)" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

      fieldList = new LinkedList();

      fieldList.add( new String( "Lifetime Power on Seconds" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

      fieldList = new LinkedList();

      fieldList.add( new String( "Time(sec)" ) );
      fieldList.add( new String( "Time(nsec)" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

      /////////////////////////
      // check for just time //
      /////////////////////////

      fieldList = new LinkedList();

      fieldList.add( new String( "Time(sec)" ) );


      if( event.sort( fieldList ) )
      {
         return;
      }

      ///////////////////////////
      // check for PO count only //
      //////////////////////////

      fieldList = new LinkedList();

      fieldList.add( new String( "PO(count)" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

      /////////////////////////
      // check for just time //
      /////////////////////////

      fieldList = new LinkedList();

      fieldList.add( new String( "Time" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

      /////////////////////////////////
      // check for just thread count //
      /////////////////////////////////

      fieldList = new LinkedList();

      fieldList.add( new String( "Thread Count" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

      /////////////////////////
      // check for timestamp //
      /////////////////////////

      fieldList = new LinkedList();

      fieldList.add( new String( "Time Stamp" ) );

      if( event.sort( fieldList ) )
      {
         return;
      }

   }

   /**
    * The name length is read at offset+4 and the name follows at offset+8. The return value of 8 +
    * len is the number of bytes consumed. vpdEntryName is set to the whole buffer content, so sb
    * should be empty on entry. If an exception occurs, the stack trace is printed and the length
    * read so far is still returned.
    */
   public int getVPDEntryName( byte[] entryData, int offset, StringBuffer sb )
   {
      int len = 0;

      try
      {
         len = DataFormat.getValueAsIntMoto( entryData, offset+4 );

         sb.append( DataFormat.getFixedString( entryData, offset+8, len ) );

         vpdEntryName = sb.toString();
      }
      catch( Exception e )
      {
         e.printStackTrace(); 
      }

      return( 8 + len );
   }

    /**
     * Scans records from offset for the first whose trimmed name contains vpdEntryName as a
     * substring. It returns a copy of that record's data block, or null when no record matches or
     * the block would fall outside the array.
     */
    byte[] findEntryData( byte data[], String vpdEntryName, int offset  )
    {
       byte returnData[] = null;

       int p  = offset;
       int len, dataCount, stride;
       int nameLenPoint;
       int stringLength;
       
       String foundName;

       int targetOffset = offset;

       while( p < data.length )
       {
          // Each record starts with three 4-byte fields (ID, next entry, VPD type), followed by
          // the 4-byte name length at nameLenPoint and then the name bytes.
          nameLenPoint = p + 4 /* ID */ +  4/* next entry */ + 4 /* VPD type */;

          stringLength = DataFormat.getValueAsIntMoto(  data, nameLenPoint );

          foundName = new String( data, nameLenPoint + 4, stringLength ).trim(); // Remove garbage from entry name

          // All three fields are read relative to the end of the name: len at +8, dataCount at +16
          // and stride at +20. For a record at p=0 with an 8-byte name, len is at 28, dataCount at
          // 32 and stride at 36.
          len               =  DataFormat.getValueAsIntMoto(  data, nameLenPoint + stringLength + 8 );
          stride            =  DataFormat.getValueAsIntMoto(  data, nameLenPoint + stringLength + 4 + 8 + 4 + 4 );
          dataCount         =  DataFormat.getValueAsIntMoto(  data, nameLenPoint + stringLength + 4 + 8 + 4 );

          if( foundName.indexOf( vpdEntryName ) != -1 )
          {
             targetOffset = p;

             // The product and start are computed as long so that a large stride or count cannot
             // overflow int before the bounds check. The data begins 36 + stringLength bytes into
             // the record, so in the 8-byte-name example it starts at 44.
             long dataSize   = (long) stride * dataCount;
             long dataStart  = (long) targetOffset + 28 + stringLength + 8;

             if( stride < 0 || dataCount < 0 || dataStart < 0 || dataSize > data.length - dataStart )
             {
                return( returnData );
             }

             returnData = new byte[ (int) dataSize ];

             System.arraycopy( data, (int) dataStart, returnData, 0, (int) dataSize );
             return( returnData );
          }

          // Moves to the next record: 16 header bytes, the name, 8 more bytes, and then len bytes
          // of body.
          p += 4 /* ID */ +  4/* next entry */ + 4 /* VPD type */ + 4 /* string length */ + stringLength + 8 + len;
       }
        
       return( returnData );
    }

   /**
    * Reads len at offset+4, the element size (dataType) at offset+12 and the element count at
    * offset+16, with the value bytes from offset+20. It returns 20 + len as the number of bytes
    * consumed, whether or not anything was appended.
    */
   public int getVPDEntryValue( byte data[], int offset, StringBuffer sb )
   {
      int len = 0;

      try
      {
         len = DataFormat.getValueAsIntMoto( data, offset + 4 );

         int dataCount    = DataFormat.getValueAsIntMoto( data, offset + 16 );
         int dataType     = DataFormat.getValueAsIntMoto( data, offset + 12 );


         // For example, 4 elements of 2 bytes each give 8 data bytes, which becomes the length
         // passed to the mask decoder.
         int dataSize = dataCount * dataType;

         // The mask is looked up by the name stored by getVPDEntryName. A negative result means no
         // mask is defined, and the raw bytes are then shown in binary only when there are fewer
         // than 200 of them; otherwise nothing is appended.
         int maskNumber = VpdHelper.findValueMask( this.descriptor, vpdEntryName );

         if( maskNumber >= 0 )
         {
            decodeVPDData( this, maskNumber, data, offset, dataSize, sb );  
         }
         else if( dataCount < 200 )
         {
            sb.append( DataFormat.getBINARY( data, offset + 20, dataCount ) );
         }
      }
      catch( Exception e )
      {
         e.printStackTrace(); 
      }

      return( 20 + len );
   }

   /**
    * Formats the value bytes at offset+20 according to the mask number. The bit-field cases append
    * a raw hex dump first, and each labelled field after it begins with a § character as a
    * separator. Unknown mask numbers fall back to a binary dump of len bytes.
    */
   public static void decodeVPDData( Decoder decoder, int type, byte data[], int offset, int len, StringBuffer sb )
   {
      String tempString = null;

      switch( type )
      {
         case 16 :
         {
            sb.append( DataFormat.getMOTOVARINT( data, offset + 20, len ) );
            break;
         }

         case 48 :
         {
            // The short is cast before formatting, so values above 0x7FFF print as negative
            // numbers.
            sb.append( Short.toString( (short)DataFormat.getValueAsShortMoto( data, offset + 20 ) ) );
            break;
         }

         case 49 :
         {
            int value = DataFormat.getValueAsIntMoto( data, offset + 20  );

            tempString = DataFormat.getHexDump( data, offset + 20, len );

            sb.append( Integer.toString( value ) );

            // an 8 byte value holds a second number

            if( len == 8 )
            {
               // The second word is printed after a slash, so words 5 and 7 give "5/7".
               int hiBlock = DataFormat.getValueAsIntMoto( data, offset + 20 + 4 );

               String hiBlockString = Integer.toString( hiBlock );

               StringBuilder sb2 = new StringBuilder( 17 );

               sb2.append( "/" ).append( hiBlockString );

               sb.append( sb2.toString() );
            }

            break;
         }

         case 50 :
         {
            long value = DataFormat.getValueAsLongMoto( data, offset + 20 );
            sb.append( Long.toString( value ) );
            break;
         }

         case 80 :
         {
            sb.append( DataFormat.getFixedString( data, offset + 20, len ) );
            break;
         }

         case 64 :
         {
            // Values of eight bytes or less are shown as one hex number; longer ones get a hex
            // dump.
            if( len <= 8 )
            {
               sb.append( DataFormat.getHEX( data, offset + 20, len ) );
            }
            else
            {
               sb.append( DataFormat.getHexDump( data, offset + 20, len ) );
            }
            
            break;
         }

         case 65 :
         {
            sb.append( DataFormat.getHexDump( data, offset + 20, len ) );
            break;
         }

         case 66 :
         {
            sb.append( DataFormat.getMOTOVARHEX( data, offset + 20, len ) );
            break;
         }

         case 144 :
         {
            sb.append( DataFormat.getValueAsLtoTime( data, offset + 20, 0L ) );
            break;
         }

         case 256 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data                    : " + tempString );

            // Only the first value byte is examined, and bits 7 down to 2 are printed from highest
            // to lowest.
            int apar = DataFormat.getByteValueAsInt( data[offset + 20] );

            tempString = (apar & 128) != 0 ? "1" : "0";
            sb.append( "\u00A7lun1_enable                : " + tempString );

            tempString = (apar & 64) != 0 ? "1" : "0";
            sb.append( "\u00A7multi_path_capable         : " + tempString );

            tempString = (apar & 32) != 0 ? "1" : "0";
            sb.append( "\u00A7as400_capable              : " + tempString );

            tempString = (apar & 16) != 0 ? "1" : "0";
            sb.append( "\u00A7no_automation              : " + tempString );

            tempString = (apar & 8) != 0 ? "1" : "0";
            sb.append( "\u00A7disable_auto_online port 0 : " + tempString );

            tempString = (apar & 4) != 0 ? "1" : "0";
            sb.append( "\u00A7disable_auto_online port 1 : " + tempString );

            tempString = (apar & 2) != 0 ? "1" : "0";



            break;
         }

         case 257 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data                  : " + tempString );

            // Reads a 16-bit value and prints all sixteen bits, from 0x8000 down to 0x1.
            int flags = DataFormat.getValueAsShortMoto( data, offset + 20 );

            tempString = (flags & 32768) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_v_sars_reporting      : " + tempString );

            tempString = (flags & 16384) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_h_sars_reporting      : " + tempString );

            tempString = (flags & 8192) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_forced_error_logging  : " + tempString );

            tempString = (flags & 4096) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_media_test_mode       : " + tempString );

            tempString = (flags & 2048) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_slow_scsi             : " + tempString );

            tempString = (flags & 1024) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_narrow_scsi           : " + tempString );

            tempString = (flags & 512) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_lib_cntrl_path        : " + tempString );

            tempString = (flags & 256) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_adi_cntrl_path        : " + tempString );

            tempString = (flags & 128) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_lib_auto_eject        : " + tempString );

            tempString = (flags & 64) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_lib_scsi_eject        : " + tempString );

            tempString = (flags & 32) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_scsi_autoshare        : " + tempString );

            tempString = (flags & 16) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_lib_softload          : " + tempString );

            tempString = (flags & 8) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_lib_cntrl_poll        : " + tempString );

            tempString = (flags & 4) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_single_lun_support    : " + tempString );

            tempString = (flags & 2) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_enable_auto_clean     : " + tempString );

            tempString = (flags & 1) != 0 ? "1" : "0";
            sb.append( "\u00A7vpd_r8_                   : " + tempString );

            break;
         }

         case 258 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data          : " + tempString );

            // Each of the four value bytes is read as unsigned, and the fields below are taken
            // from them by shifting and masking.
            int b0 = DataFormat.getByteValueAsInt( data[offset + 20] );
            int b1 = DataFormat.getByteValueAsInt( data[offset + 21] );
            int b2 = DataFormat.getByteValueAsInt( data[offset + 22] );
            int b3 = DataFormat.getByteValueAsInt( data[offset + 23] );

            tempString = ( b0 & 2 ) != 0 ? "1" : "0";
            sb.append( "\u00A7smc_cache         : " + tempString );

            tempString = ( b0 & 1 ) != 0 ? "1" : "0";
            sb.append( "\u00A7smc_enable        : " + tempString );

            // Bits 7 and 6 of the second byte form a two-bit number from 0 to 3.
            sb.append( "\u00A7rmc_mlud          : " + ((b1 >> 6) & 3) );

            sb.append( "\u00A7rmc_offline       : " + ((b1 >> 1) & 1) );

            sb.append( "\u00A7rmc_enable        : " + ((b1 >> 0) & 1) );

            sb.append( "\u00A7rmc_auth          : " + ((b2 >> 5) & 1) );

            sb.append( "\u00A7rmc_suho          : " + ((b2 >> 4) & 1) );

            sb.append( "\u00A7rmc_amo           : " + ((b2 >> 3) & 1) );

            sb.append( "\u00A7rmc_autoload_mode : " + (b2 & 0x06) );

            sb.append( "\u00A7rmc_mue           : " + ((b3 >> 7) & 1) );

            sb.append( "\u00A7rmc_mup           : " + ((b3 >> 6) & 1) );

            sb.append( "\u00A7rmc_mandroff      : " + ((b3 >> 4) & 1) );

            sb.append( "\u00A7rmc_cp            : " + ((b3 >> 3) & 1) );

            sb.append( "\u00A7rmc_drmode        : " + ((b3 >> 2) & 1) );

            sb.append( "\u00A7rmc_wp            : " + (b3 & 1) );

            break;
         }

         case 259 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data         : " + tempString );

            int hha = DataFormat.getByteValueAsInt( data[offset + 20] );

            sb.append( "\u00A7Full/Half height : " + ( hha & 1 ) );     

            sb.append( "\u00A7eServer bit      : " + ((hha>>1) & 1) );

            sb.append( "\u00A7NEC_CAS bit      : " + ((hha>>2) & 1) );

            break;
         }

         case 260 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data                    : " + tempString );

            // Bits 7 down to 1 of the first value byte are printed; bit 0 is not shown.
            int dnf = DataFormat.getByteValueAsInt( data[offset + 20] );

            sb.append( "\u00A7Panic Capture               : "  + ((dnf>>7) & 1) );
            sb.append( "\u00A7Cut Tape Fence              : "  + ((dnf>>6) & 1) );
            sb.append( "\u00A7Inhibit Down Level          : "  + ((dnf>>5) & 1) );
            sb.append( "\u00A7Clean Check Condition       : "  + ((dnf>>4) & 1) );
            sb.append( "\u00A7Drive Service Bit           : "  + ((dnf>>3) & 1) );
            sb.append( "\u00A7No Deffered Sense On Rewind : "  + ((dnf>>2) & 1) );
            sb.append( "\u00A7Check Condition Dead Media  : "  + ((dnf>>1) & 1) );

            break;
         }

         case 261 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data             : " + tempString );

            int ddf = DataFormat.getByteValueAsInt( data[offset + 20] );

            sb.append( "\u00A7Extra Fan Disable    : "  + ((ddf>>7) & 1) );
            sb.append( "\u00A7TA10h Assert         : "  + ((ddf>>6) & 1) );
            sb.append( "\u00A7SkipSync             : "  + ((ddf>>5) & 1) );
            sb.append( "\u00A7Obsolete (Data Safe) : "  + ((ddf>>4) & 1) );
            sb.append( "\u00A7VCELBRE              : "  + ((ddf>>3) & 1) );
            sb.append( "\u00A7Data Safe            : "  + ((ddf>>2) & 1) );
            sb.append( "\u00A7OIR                  : "  + ((ddf>>1) & 1) );
            sb.append( "\u00A7WRE                  : "  + (ddf & 1) );

            break;
         }

         case 262 :
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data             : " + tempString );

            // Only the top bit of the first value byte is shown, as 0 or 1.
            int tf = (DataFormat.getByteValueAsInt( data[offset + 20] ) >> 7) & 1;

            sb.append( "\u00A7Temperature Exceed : "  + tf );

            break;
         }

         case 263 : 
         {
            tempString = DataFormat.getMOTOVARHEX( data, offset + 20, len );

            sb.append( "raw data              : " + tempString );

            // The four bytes are printed as unsigned numbers: maximum temperature, maximum
            // humidity, minimum temperature and minimum humidity, in that order.
            tempString = DataFormat.getUCHAR( data, offset + 20 );

            sb.append( "\u00A7max temperature       : " + tempString );

            tempString = DataFormat.getUCHAR( data, offset + 20 + 1 );

            sb.append( "\u00A7max relative humidity : " + tempString );

            tempString = DataFormat.getUCHAR( data, offset + 20 + 2 );

            sb.append( "\u00A7min temperature       : " + tempString );

            tempString = DataFormat.getUCHAR( data, offset + 20 + 3 );

            sb.append( "\u00A7min relative humidity : " + tempString );

            break;
         }

         default :
         {
            tempString = DataFormat.getBINARY( data, offset + 20, len );
            
            sb.append( tempString );

            break;
         }

      }
   }




    /**
     * An entry with any null argument is dropped without notice, so only complete entries reach
     * the summary event.
     */
    protected void addSummary( String name, String value, String detail )
    {
       if( ( detail == null ) || ( name == null ) || ( value == null ) )
       {
          return;
       }

       DumpCheckEntry dce = new DumpCheckEntry( name, value, detail );

       summaries.add( dce );

       if( this instanceof DumpDecoder )
       {
       }
    }

    /**
     * Builds one summary event with three parallel lists (type, result, description) taken from
     * summaries and adds it at the head of the list. The overall result ranks FAILED above WARNING
     * above PASSED. For example, [PASSED, WARNING, PASSED] yields WARNING. With no summaries, or
     * none of these three statuses, the result stays empty.
     */
    protected void addSummaryEvent( LinkedList eventList  )
    {
       String parsingResult;

       parsingResult = "";

       Event entry = new Event( this );


       EventElement ee = new EventElement( "Event Type" );

       EventElement eeResult = new EventElement( "Parsing Result" );

       EventElement eeDescription = new EventElement( "Description" );

       entry.setEventName( "ITDT Parsing Summary" );

       EventElement ee2 = new EventElement( "Dump Parsing Result" );

       ee2.setCategory( "DEFAULT_" );

       // A repeat offset of 1 lets the three lists be read as rows, one per summary entry.
       entry.setRepeatOffset( 1 );

       for( int lp = 0; lp < summaries.size(); lp++ )
       {
          ee.addToList( ( (DumpCheckEntry) summaries.get( lp ) ).name );

          eeResult.addToList( ( (DumpCheckEntry) summaries.get( lp ) ).value );

          eeDescription.addToList( ( (DumpCheckEntry) summaries.get( lp ) ).detail );

          if( ( (DumpCheckEntry) summaries.get( lp ) ).value.contentEquals( DumpCheckEntry.STATUS_FAILED ) )
          {
             parsingResult = DumpCheckEntry.STATUS_FAILED;
          }

          if( ( (DumpCheckEntry) summaries.get( lp ) ).value.contentEquals( DumpCheckEntry.STATUS_WARNING ) )
          {
             if( !(parsingResult.contentEquals( DumpCheckEntry.STATUS_WARNING ) )
                 && !(parsingResult.contentEquals( DumpCheckEntry.STATUS_FAILED) ) )
             {
                parsingResult = DumpCheckEntry.STATUS_WARNING;
             }
          }

          if( ( (DumpCheckEntry) summaries.get( lp ) ).value.contentEquals( DumpCheckEntry.STATUS_PASSED ) )
          {
             // PASSED is taken only while no result has been set, so it never overrides an earlier
             // WARNING or FAILED.
             if( parsingResult.isEmpty() )
             {
                parsingResult = DumpCheckEntry.STATUS_PASSED;
             }
          }
       }

       ee2.addToList( parsingResult );

       entry.addEventElement( ee2 );


       entry.addEventElement( ee );

       entry.addEventElement( eeResult );

       entry.addEventElement( eeDescription );

       // Added at the head of the list, so the summary comes before every event already in the
       // list.
       eventList.addFirst( entry );
    }

}
