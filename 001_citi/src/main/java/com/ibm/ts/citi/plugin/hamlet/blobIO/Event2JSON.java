package com.ibm.ts.citi.plugin.hamlet.blobIO;

import com.ibm.ts.citi.model.DataBean;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;
import javax.json.stream.JsonGenerator;

import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;
import town.dataserver.tools.DataFormat;

public class Event2JSON {
  /**
   * One instance accumulates a single JSON document. Header fields and the "reports" array are
   * added to jsonObject, and writeJson serialises it.
   */
  private Map<String, ?> config = Collections.emptyMap();
  JsonBuilderFactory factory =  Json.createBuilderFactory(config);
  JsonObjectBuilder jsonObject = factory.createObjectBuilder();
  JsonArrayBuilder reportGroup = factory.createArrayBuilder();
  String fileOriginDate;

  public void setHeaderData( String fileName, String version) {
    //get iso format of current timestamp
    String isoDatePattern = "yyyy-MM-dd HH:mm:ss";
    // Uses the local time zone and a space between date and time, not a strict ISO 8601 "T" form.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(isoDatePattern);
    String dateString = simpleDateFormat.format(new Date());
    jsonObject.add("timeStamp", dateString);
    jsonObject.add("configuration", fileName);
    jsonObject.add("version", version);
  }

  public void setDescriptorToHeader(String d2j) {
    jsonObject.add("descriptor", d2j);
  }

  public void setOrigineTime(String cTime) {
    fileOriginDate = cTime;
  }

  public void addReportDataBeantToJson(DataBean content ) {
    JsonObjectBuilder group = Json.createObjectBuilder();

    //fileName
    group.add("fileName", content.getStringValue("_FILENAME",0));

    //returnCode
    group.add("returnCode", content.getStringValue("_CMD_KEY_RC",0));

    //extendedCode
    group.add("extendedCode", content.getStringValue("_CMD_KEY_EC",0));

    // array off all members
    Vector<String> fields = content.getAllValues("FIELD");
    Vector<String> values = content.getAllValues("VALUE");
    // Fields and values are paired by index. Without both lists of equal length, the group is
    // silently dropped and not added to the report.
    if((values == null) || (fields == null) || (fields.size() != values.size())) {
      return;
    }


    JsonArrayBuilder membersArray = Json.createArrayBuilder();
    for (int i = 0; i < fields.size(); i++) {

      JsonObjectBuilder newField = Json.createObjectBuilder();
      newField.add("field",fields.get(i));
      newField.add("value",values.get(i));
      membersArray.add(newField);
    }
    group.add("reportData",membersArray.build());

    //append the group to the Tree
    JsonArray report = this.reportGroup.add(group.build()).build();
    this.reportGroup = Json.createArrayBuilder(report);
    jsonObject.add("reports",report);
  }

  /**
   * Create the root element of a report item
   * which contains the file name, the serial number and the file origin date
   * @param content includes the databean with the report data
   * @return JsonObjectBuilder with a fresh jsonTree to add Eventelements
   */
  public JsonObjectBuilder addReportRootItem(DataBean content) {
    JsonObjectBuilder reportItem = Json.createObjectBuilder();

    //fileName
    String fileName = content.getStringValue("FILENAME",0);
    reportItem.add("fileName", fileName);

    //serial number
    String serialNumber = content.getStringValue("serialNumber",0);
    if (serialNumber != null) {
      reportItem.add("serialNumber", serialNumber);
    }

    //filecreation date
    reportItem.add("fileOriginDate", fileOriginDate);
    return reportItem;
  }

  /**
   * The methode is a addition to the method addReportRootItem so the JsonObjectBuilder of this methode
   * is the return of the addReportRootItem methode
   * The JsonObjectBuilder is appended to the reports of the tree
   * @param reportItem
   */
   public void addReportItemToTree(JsonObjectBuilder reportItem) {
     //append the group to the Tree
     JsonArray report = this.reportGroup.add(reportItem.build()).build();
     // Re-seeds the array builder after build() so later items append to the full list. Re-adding
     // "reports" replaces the previous array under that key.
     this.reportGroup = Json.createArrayBuilder(report);
     jsonObject.add("reports",report);
   }

   /**
  * add a standard element with it's name format {"name":<elementname>,"index":<number>,"value":<value>}
  * @param elementName a string with a name (will be replaced in some cases)
  * @param value a string value which will be parsed (§ will be replaced by | and the string will be trimmed)
  * @param index index number only for indexing in Javascript
  * @param newName new name instead of the normal elementName
  * @return The created JsonObjectBuilder Item
  */
  public JsonObjectBuilder addEventElement(String elementName, String value, int index, String newName) {
    JsonObjectBuilder eeRecord = Json.createObjectBuilder();

    if(newName == null || newName.length() <= 0) {
      eeRecord.add("name", elementName);
    }
    else {
      eeRecord.add("name", newName);
    }

    eeRecord.add("index", index);
    // Values use '§' as a line separator. It is turned into '|' so the multi-line parsing splits
    // on one character.
    value = value.replace('§','|');
    eeRecord.add("value", value.trim());

    return eeRecord;
  }


  /**
   * add a standard element with it's name format {"event":<eventname>,"index":<number>}
   * @param eventName a string with a name
   * @param value an optional value; if present it replaces "event" by {"index":<number>,"value":<value>}
   * @param index index number only for indexing in Javascript
   * @return The created JsonObjectBuilder Item
   */
  public JsonObjectBuilder addEvent(String eventName, String value,int index) {
    JsonObjectBuilder record = Json.createObjectBuilder();
    record.add("event", eventName);
    record.add("index", index);


    //if it's a value => store it under "event"
    if(value != null && value.length() > 0) {
      JsonObjectBuilder eValue = Json.createObjectBuilder();
      eValue.add("index", index);
      eValue.add("value", value);
      // Adding "event" a second time replaces the plain name with {"index","value"}. With a value,
      // the event name no longer appears in the record.
      record.add("event", eValue.build());
    }
    return record;
  }

  /**
   * Gets the event parses it's contents depending on the parameter condition and append it to the given builder
   * @param parent the builder which gets extended with the event values
   * @param event a event wich will be parsed as it's instruct in condition
   * @param eventIndex a number which increments every event
   * @param condition a condition which is normaly notAction, rawData excludeRawData
   * @param newEventName optional name replacing the event name
   */
  public void addEntireEvent(JsonArrayBuilder parent,Event event, int eventIndex, String condition, String newEventName) {

    String eventName = event.getEventName().trim();
    if (newEventName != null && newEventName.length() > 0) 
      eventName = newEventName;

    // Raw mode applies when the condition contains "RAW" but not "EXCLUDE", so "excludeRawData"
    // takes the decoded path.
    if (condition.toUpperCase().contains("RAW") && !condition.toUpperCase().contains("EXCLUDE")) {
      // skip the first and the last 12 bytes and store the rest as hex dump
      int ds = event.getEventDataByteArray().length - 12;
      StringBuffer sb = new StringBuffer();
      for(int offset = 12;offset < ds; offset += 16)
      {
        int length = 16;
        if(offset + length > ds)
        {
          length = ds - offset;
        }
        sb.append(DataFormat.getBINARY(event.getEventDataByteArray(),offset,length) + '\n');
      }
      JsonObjectBuilder blobEvent =  this.addEvent(eventName,sb.toString(),eventIndex);
      parent.add(blobEvent.build());
      return;
    }
    else {
      JsonObjectBuilder blobEvent = this.addEvent(eventName.trim(),"",eventIndex);
      JsonObjectBuilder currentJsonObject = Json.createObjectBuilder();
      String currentJsonObjectName = "";
      int repeatCount = 0;

      if(event != null && event.getEventDataList() != null) {

        for(int i = 0; i < event.getEventDataList().size();i++) {

          //get the current element
          EventElement ee = (EventElement)event.getEventDataList().get(i);

          // get / fix the key name
          String key = ee.getName().trim();
          // Cut at ; ==> we have no ";" in JSON or JS
          key = key.replace(";", "");

          //check if there's multiple values in this element
          if(ee.getValuesListSize() > 1 ) {
              // create a Object with old content and name and create a new one
              //if there's no current key don't store the empty stuff
              if (currentJsonObjectName == "") {
                  // An unnamed group has its fields merged straight into the event object rather
                  // than nested under a key.
                  blobEvent.addAll(currentJsonObject);
              } else {
                  blobEvent.add(currentJsonObjectName, currentJsonObject.build());
              }

              // first we get the count of repeated values

              //walk through all seet elements till the size == 1
              int entryCount = ee.getValuesListSize();
              int startIndex = i;

              // Check if there are more repeated entries
              while( i+1 < event.getEventDataList().size() )
              {
                EventElement eeNext = (EventElement)event.getEventDataList().get( i+1 );
                // Elements without a value list are stepped over and stay inside the table range.
                // processRepeated then emits nothing for them.
                if( eeNext.getValuesList() == null )
                {
                  i++;
                  continue;
                }
                int nextSize = eeNext.getValuesListSize();

                // no more repeated values
                if( nextSize <= 1 )
                    break;

                // yes next one is also repeated ==> skipp
                entryCount = nextSize;  // assume that this size is correct for all
                i++;
              }


              // i now points at the last element of the run, so the outer loop resumes after the
              // table.
              JsonArray repeated = processRepeated(event,startIndex,i - startIndex + 1, entryCount);

              // A table is named after a directly preceding COMMENT element. Otherwise it is named
              // "data", "data1", "data2", and so on. The counter advances only for the default
              // names.
              String keyRepeatedData = "data";
              if(repeatCount > 0) {
                keyRepeatedData += repeatCount;
              }

              if( startIndex > 0) {
                EventElement eePrevious = (EventElement) event.getEventDataList().get(startIndex - 1);
                if (eePrevious.getCategory() != null && eePrevious.getCategory().trim().equalsIgnoreCase("COMMENT")) {
                  String tmp = eePrevious.getName().trim().replace(";","");
                  if (!tmp.isEmpty()) {
                    keyRepeatedData=tmp;
                  }
                } else {
                  repeatCount++;
                }
              } else {
                repeatCount++;
              }

              blobEvent.add(keyRepeatedData,repeated);
              currentJsonObject = Json.createObjectBuilder();
              currentJsonObjectName = "";

          } else {
            //ee has only one value so get it
            String value = ee.getValue(0);

            //is this a comment
            if(ee.getCategory() != null && ee.getCategory().trim().compareTo("COMMENT") != 0 ) {
              if(value != null) {

                  // multiline text? => create key:value
                  value = value.replace('§', '|');

                  if (value.contains("|")) {
                      // '|' marks a multi-line value, which becomes a nested object or array
                      // instead of a string.
                      parseMultiLineValueField(currentJsonObject, value, ee.getName());
                  } else {
                      currentJsonObject.add(key, value);
                  }

              }

            }
            else {
              // now we've found a comment create a Object with old content and name
              // =>start a new Object

              // create the object but make sure that for empty key we don't add an additional level
              // only add items
                  if (currentJsonObjectName == "") {
                      blobEvent.addAll(currentJsonObject);
                  } else {
                      blobEvent.add(currentJsonObjectName, currentJsonObject.build());
                  }

              //create new Instance of a ObjectBuilder and update the name
              currentJsonObject = Json.createObjectBuilder();
              // Fields that follow are collected under this comment's name until the next comment
              // or table.
              currentJsonObjectName = key;

            }

          }
        }

        // add in case the last name was a comment and there wasn't any element
        // push also the Object

          if (currentJsonObjectName == "") {
              blobEvent.addAll(currentJsonObject);
          } else {
              blobEvent.add(currentJsonObjectName, currentJsonObject.build());
          }
      }
      parent.add(blobEvent.build());
    }
  }

  /**
   * Builds entryCount row objects over the elements startIndex..startIndex+numbers-1. Row i takes
   * value i of each element that passes the ACL and has more than i values.
   */
  private JsonArray processRepeated(Event event, int startIndex, int numbers,int entryCount ) {
    //create group for these values
    JsonArrayBuilder repeated = Json.createArrayBuilder();

      //walk through values
      for(int i = 0; i < entryCount; i++)
      {
        // create a builder for the single Jsonobject
        JsonObjectBuilder record = Json.createObjectBuilder();

        //walk throug the celements from da start element to the first element == ! 1
        for(int j = 0; j < numbers;j++)
        {
          // get the current element
          EventElement ee = (EventElement)event.getEventDataList().get(j + startIndex);

          // only elements permitted by the ACL
          if (ee.getAclOk())
          {
            // JS and JSON don't like ';' so remove it
            String key = ee.getName();
            key = key.replace(";", "").trim();

            // check if this event has a expceted size > actual index when NO create No entry
            if(ee.getValuesListSize() > i)
            {
              // add the key value
              String value = ee.getValue(i);
              if(value != null) {
                value = value.replaceAll("§","|");
                if (value.contains("|")) {
                  parseMultiLineValueField(record, value, ee.getName());
                } else {
                  record.add(key, value);
                }
              }
            }
          }

        }
        // add the object to list of objects
        repeated.add(record.build());
      }
      return repeated.build();

  }

  public StringWriter writeJson(boolean prettify ) {
    Map<String, Boolean> config = new HashMap<>();
    // build() empties the builder, so it is re-seeded from the result. This lets writeJson be
    // called repeatedly and more data be added afterwards.
    JsonObject json = this.jsonObject.build();
    this.jsonObject = this.factory.createObjectBuilder(json);

    //now it may not be a builder so start writing it in a String
    if(prettify) {
      config.put(JsonGenerator.PRETTY_PRINTING, true);
    }
    JsonWriterFactory jwf = Json.createWriterFactory(config);

    StringWriter sw = new StringWriter();
    try(JsonWriter jsonWriter = jwf.createWriter(sw)){
      jsonWriter.writeObject(json);
    }
    return sw;
  }

  /**
   * test if this might be a hexdump
   * some heuristics to avoid false positives
   * @param string2check - lines separated with '|' characters
   * @return true if it might be a hex memory dump else false;
   */
  boolean isHexDump(String string2check) {
     // split and check every line
     for(String lines: string2check.split("\\|")) {
          // Each line needs 1–16 two-digit hex groups, then 8–50 spaces, a colon, spaces, and 1–16
          // characters of text. Any non-matching line, including an empty string, makes the whole
          // value not a dump.
          if(!lines.matches("^ *([0-9|a-f|A-F][0-9|a-f|A-F] +){1,16}( ){8,50}(: +).{1,16}")) {
            return false;
          }
     }

     // since every line of this object matches the expression assume we can check a string with this.
     return true;
  }



    /**
     * parses a field which contains multiple lines of values
     * @param parent - the JSON object which will be extended
     * @param value - the value to parse in format of "lines separated with '|' characters"
     * @param eventName - the name of the event that needs to be created it will be the same of a single line is found
     */
    void parseMultiLineValueField(JsonObjectBuilder parent, String value, String eventName) {

        // Trailing spaces and semicolons are removed so the key matches the element name without
        // its " ;" ending.
        eventName = eventName.replaceAll("[ ;]+$",""); // some fields end with ' ;'
        if (isHexDump(value)) {
          String[] lines = value.split("\\|");
          JsonArrayBuilder multiLine = Json.createArrayBuilder();
          for (int j = 0; j < lines.length; j++) {
            multiLine.add(lines[j]);
          }

          parent.add(eventName, multiLine);
        }
        else {
          JsonObjectBuilder newRecord = Json.createObjectBuilder();
          JsonObjectBuilder currentRecord = newRecord;

          JsonArrayBuilder repeated = null;

          String currentRecordName = eventName;

          // "key: value" lines go into the current object. A line without a colon opens a new
          // sub-object named by that line. For example, "A: 1|Sec|B: 2" gives
          // {"A":"1","Sec":{"B":"2"}}.
          String[] lines = value.split("\\|");
          String key2 = "";
          String value2 = "";

          for (int j = 0; j < lines.length; j++) {
            String line = lines[j];

            // found a line with a key => split key & value
            int colon = line.indexOf(':');

            if (colon != -1) {
              // Splits at the first colon only, so values may themselves contain colons.
              key2 = line.substring(0, colon).trim().replaceAll("^\\s+","");
              value2 = line.substring(colon + 1).trim().replaceAll("^\\s+","");

              // now check if there is a hexdump starting at the next line
              // and if this would be the case then create a array
              // of the value and all following hexdump lines

              if( (j + 1 < lines.length)  && isHexDump(lines[j+1])) {

                JsonArrayBuilder multiLine = Json.createArrayBuilder();

                //first line contains hexdump add value;
                multiLine.add(value2);

                // add additional
                j++;
                while ((j < lines.length) && isHexDump(lines[j])) {
                    multiLine.add(lines[j].trim().replaceAll("^\\s+",""));
                    j++;
                }
                // the last line we didn't check a additioal time
                //so set back to real last hexdump line
                j--;

                currentRecord.add(key2, multiLine);

              }
              else {
                currentRecord.add(key2, value2);
              }
              continue;
            }
            else {

              // a previous subobject exists => push it to the 'data' array
              if (currentRecordName != eventName) {
                JsonObjectBuilder enclosingObject = Json.createObjectBuilder();
                enclosingObject.add(currentRecordName, currentRecord);

                if (repeated == null) {
                  repeated = Json.createArrayBuilder();
                }

                repeated.add(enclosingObject.build());
              }
            }

            // there was no colan ':' -> create new subobject
            currentRecordName = line;
            currentRecord = Json.createObjectBuilder();
          }

          // create 'data' only if repeated has been created
          if (repeated != null) {

            JsonObjectBuilder enclosingObject = Json.createObjectBuilder();

            enclosingObject.add(currentRecordName, currentRecord);

            repeated.add(enclosingObject.build());

            // With two or more sub-objects, all of them go into "data", and the last one is also
            // added under its own name below. For example, "S: 1|T|X: 2|U|Y: 3" gives
            // {"S":"1","data":[{"T":{"X":"2"}},{"U":{"Y":"3"}}],"U":{"Y":"3"}}.
            newRecord.add("data", repeated);
          }

          //create the last one object
          //if there was something more than the event name
          if (currentRecord != newRecord) {
            newRecord.add(currentRecordName, currentRecord.build());
          }

          parent.add(eventName, newRecord.build());
        }
    }
}
