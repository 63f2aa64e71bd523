/*
 * Splits a blob into size-prefixed events, decodes each one against its descriptors and returns
 * them as a list, last event first. For each event it looks up descriptors by ID and version, lets
 * ElementMatcher pick the element and decodes the event. The first decoded header event sets up a
 * DumpDecoder, which later dump and memory events use to add more entries to the same list, so the
 * header must come earlier in the blob. Events that are not decoded get a placeholder only when
 * ACL key 111 is present; otherwise they are left out.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.tools.AclChecker;
import town.dataserver.tools.DataFormat;

public class EventListDecoder extends Decoder {


    private Event headerEvent = null;
    private DumpDecoder dumpDecoder = null;

    EventListDecoder(Blob blob)
    {
        super(blob);
    }

    //============================================================================================================================
    /**
     Builds event list
     @return - list of events built  ( all events found)
     **/
    @Override
    LinkedList buildEventListFromFile(byte[] blobData)
    {
        // Read position in the blob; it moves forward only while an event's bytes are copied.
        int offset=0;
        LinkedList eventList= new LinkedList();
        while (offset < blobData.length)
        {
            byte[] buffer;

            // The size field counts itself: an event is 4 bytes of size, 4 of ID, 4 of version,
            // then data from byte 12 of the buffer.
            int eventSize=DataFormat.getValueAsInt(blobData,offset);
            // A zero or negative size ends parsing, as does a size larger than the whole blob.
            if(eventSize<=0) {break;} // no more events
            if(eventSize>blobData.length)
            {
                break;
            }

            buffer=new byte[eventSize];
            // If the event runs past the blob end, the copy stops with an exception, the rest of
            // the buffer stays zero, and since offset is then at the end this is the last event.
            try{
                for(int i=0; i<eventSize; i++)
                {
                    buffer[i]=blobData[offset];
                    offset++;
                }// for end
            }// try end
            catch(Exception e)
            {
                // truncated blob: keep the bytes copied so far
            } // catch end
            int offsetEvent=4;

            int eventId=DataFormat.getValueAsInt(buffer,offsetEvent);
            offsetEvent+=4;

            int eventVersion=DataFormat.getValueAsInt(buffer,offsetEvent);
            offsetEvent+=4;


            DescriptorElement element=null;
            // match starts true, so without key 111 an undecoded event is dropped; with the key it
            // stays false until decoding succeeds.
            boolean match=true;
            // with ACL key 111 events that cannot be decoded are listed as unknown events
            if(AclChecker.hasKey(111,blob.ACLKeyList))
            {
                match=false;
            }
            EventElement er =null;


            // find event descriptor
            LinkedList eventDescriptorList= findAllDescriptors(eventId,eventVersion);

            if(eventDescriptorList.isEmpty() == false)
            {
                // Any exception here is dropped; if it came before match was set true, the
                // placeholder below is still added.
                try
                {
                    Event event = new Event(this,blob.storeRawValues);

                    event.storeEvent(buffer,offsetEvent);
                    // The index is the number of events already listed, so the first event gets 0.
                    event.setEventTreeIndex(eventList.size());  // give it his place in the event list
                    if(eventDescriptorList.size()>0)
                    {
                        ElementMatcher elementMatcher= new ElementMatcher(eventList, descriptor.getModelDescriptorList(),eventDescriptorList,blob.ACLKeyList);
                        element =  elementMatcher.resolveElement  (event);
                    }

                    if(element!=null && event != null)
                    {
                        event.setDescElement(element);
                        decodeEvent(event);
                        // Only the first header event sets the dump decoder; later dump events
                        // need it.
                        if(headerEvent == null && element.getBlobElementName().contains("METRO BLOB HEADER"))
                        {
                            headerEvent= event;
                            dumpDecoder=DumpDecoder.getDumpDecoderViaBlobHeader(blob,headerEvent);
                        }

                        // addFirst makes the list run from the last event in the blob to the
                        // first.
                        eventList.addFirst(event);
                        match=true;

                        //-----------------------------------------------------------------------------------------------------------
                        // event 0x03001300 carries dump data, decode it for entry types 3 and 7
                        //
                        if(eventId==0x03001300 && eventVersion==1 && dumpDecoder != null)
                        {
                            // process dump data
                            int index= offsetEvent+DataFormat.getValueAsInt(buffer,offsetEvent)+16;
                            // Example: offsetEvent 12 and a value of 8 stored there give index
                            // 12+8+16 = 36.
                            byte entryId=buffer[index];

                            if(entryId==0x03 || entryId==0x07)
                            {
                                dumpDecoder.decodeEntry(eventList, buffer,61);

                            }

                        }

                        if(eventId==0x03000029 && eventVersion==1 &&  dumpDecoder != null)
                        {
                            dumpDecoder.buildSubListFromCartrigdeMemory(eventList, buffer,57);
                        }
                    }// if element end

                }catch(Exception e)
                {
                }
            }// if descriptors end

            if(match==false)
            {
                Event event = new Event(this,blob.storeRawValues);
                // toHexString drops leading zeros, so ID 0x03001300 prints as 3001300.
                String eventIdString=Integer.toHexString(eventId);
                String eventVersionString=Integer.toHexString(eventVersion);

                event.setEventName(">>> unknown event <<< ID : "+eventIdString+" ver. : "+eventVersionString+" size:"+eventSize);
                event.setEventTreeIndex(eventList.size());

                eventList.addFirst(event);
            }

        } // while end
        return eventList;
    } // buildEventListFromFile end
}
