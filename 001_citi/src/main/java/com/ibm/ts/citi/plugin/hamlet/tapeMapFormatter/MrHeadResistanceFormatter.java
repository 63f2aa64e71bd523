/*
 * Reads three VPD MR resistance events and the CHN Scoreboard event from a blob through
 * BlobCommand in the constructor. From these it derives per-head integer arrays, differences,
 * rounded axis limits and fixed-width text tables. Values are parsed from EventElement strings in
 * the record layout set by eventEntries: forward channel values, then backward channel values,
 * then left, right and center servo values. Unless the record count is 36, a per-head layout with
 * one entry per head merges each forward/backward pair, and head counts, labels and direction
 * tests follow that layout. Each getter recomputes from the stored events on every call, except
 * the open/short data that getChnScoreboardOpenShortageData caches in osd.
 */
package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.OpenShortageData;

/**
 * Holds the decoded events for one blob; the methods below read only dataMap and chnScoreboard,
 * filled once by the constructor.
 */
public class MrHeadResistanceFormatter {


	
    /**
     * Holds only the VPD events the constructor could read, keyed by event name; getValues and the
     * head counts treat an absent key as no data.
     */
    Map<String , Event> dataMap = new HashMap<String , Event> ();
    /**
     * Raw CHN Scoreboard event, or null when the read returned none; the scoreboard methods read
     * it directly.
     */
    public Event chnScoreboard = null;
	
    public static String VPD_MR_RESISTANCE = "VPD MR Resistance";
    public static String VPD_MR_RESISTANCE_CAL_BLOCK = "VPD MR Resistance Cal. Block";
    public static String VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK = "VPD REPLICA MR Resistance Cal. Block";
    public static String CHN_SCOREBOARD = "CHN Scoreboard";
    /**
     * The VPD event names read into dataMap by the constructor, in this order.
     */
    static String[] events = { 
    	MrHeadResistanceFormatter.VPD_MR_RESISTANCE ,
    	MrHeadResistanceFormatter.VPD_MR_RESISTANCE_CAL_BLOCK,
    	MrHeadResistanceFormatter.VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK
	};

    
    static String CHANNEL_FWD = "Channel FWD";
    static String CHANNEL_BWD = "Channel BWD";
    static String SERVO_LEFT = "Servo Left";
    static String SERVO_RIGHT = "Servo Right";
    static String SERVO_CENTER = "Servo Center"; 
    /**
     * Element names in the order that defines the data record layout. getValues, the head counts
     * and the label methods all depend on this order.
     */
    static String[] eventEntries = { 
    	MrHeadResistanceFormatter.CHANNEL_FWD, 
    	MrHeadResistanceFormatter.CHANNEL_BWD,
    	MrHeadResistanceFormatter.SERVO_LEFT, 
    	MrHeadResistanceFormatter.SERVO_RIGHT, 
    	MrHeadResistanceFormatter.SERVO_CENTER 
	}; 
    
    static String DELTA_FWD = "Delta FWD";
    static String DELTA_BWD = "Delta BWD";
    static String DELTA_SERVO_LEFT = "Delta Servo Left";
    static String DELTA_SERVO_RIGHT = "Delta Servo Right";
    static String DELTA_SERVO_CENTER = "Delta Servo Center";
    static String AMPLITUDE_FWD = "Amplitude FWD";
    static String AMPLITUDE_BWD = "Amplitude BWD";
    static String SNR_FWD = "SNR Channel FWD";
    static String SNR_BWD = "SNR Channel BWD";
    /**
     * Scoreboard delta element names, parallel to eventEntries position by position, so each delta
     * is applied to the value at the same offset.
     */
    static String[] chnScoreboadDelta = { 
    	MrHeadResistanceFormatter.DELTA_FWD, 
    	MrHeadResistanceFormatter.DELTA_BWD,
    	MrHeadResistanceFormatter.DELTA_SERVO_LEFT, 
    	MrHeadResistanceFormatter.DELTA_SERVO_RIGHT, 
    	MrHeadResistanceFormatter.DELTA_SERVO_CENTER 
	}; 
    static String[] chnScoreboadAmplitude = { 
    	MrHeadResistanceFormatter.AMPLITUDE_FWD, 
    	MrHeadResistanceFormatter.AMPLITUDE_BWD
	}; 
    static String[] chnScoreboadSnr = { 
    	MrHeadResistanceFormatter.SNR_FWD, 
    	MrHeadResistanceFormatter.SNR_BWD
	}; 
    
    
    /**
     * Row labels printed by toStringChnScoreBoardResistance.
     */
    public static final String CHN_SCOREBOARD_INITIAL_VALUES = "CHN Scoreboard Initial Values";
    public static final String CHN_SCOREBOARD_MOST_RECENT_VALUES = "CHN Scoreboard Most Recent Values";

	/**
	 * Substring that marks the element starting a new per-generation block in the scoreboard
	 * event.
	 */
	static String PER_GEN_BLOCK = "Per-Gen Block";
    
    /**
     * Filled on the first call of getChnScoreboardOpenShortageData.
     */
    OpenShortageData osd = null;


    
	/**
	 * Index order in which servo problem entries are printed by toStringChnScoreBoardOpenShortage;
	 * with six servo heads, entries 4 and 5 are printed before entries 2 and 3.
	 */
	static final int servoHeadOrder4[] = {0,1,2,3};
	static final int servoHeadOrder6[] = {0,1,4,5,2,3};

    

	/**
	 * Each read passes event number -1 together with the event name and takes the decoded Event
	 * from EVENT_RAW_DATA at index 0. The same DataBean pair is cleared before every read, so
	 * nothing from an earlier request is carried into the next one.
	 */
	public MrHeadResistanceFormatter(BlobCommand blobio) {
		 DataBean content = new DataBean();
		 DataBean config = new DataBean();
		for(int i=0; i  < events.length; i++ ) {
	    	   config.clear();
 	           content.clear();
	           content.addValue("_EVENT_NUMBER", String.valueOf(-1));
	           content.addValue("_EVENT_NAME", events[i]);
	            
	        	config.addValue("_ACTION","readEvent");
	        	config.addValue("_ACTION","readEvent");
	        	blobio.execute(config, content);
	        	// A null event is left out of dataMap, so containsKey tests elsewhere mean the
	        	// event was actually read.
	        	Event e = (Event) content.getValue("EVENT_RAW_DATA", 0);
	        	if(e != null)
	        		dataMap.put(events[i], e);
		}
		
    	   config.clear();
           content.clear();
           content.addValue("_EVENT_NUMBER", String.valueOf(-1));
           content.addValue("_EVENT_NAME", CHN_SCOREBOARD);
            
        	config.addValue("_ACTION","readEvent");
        	config.addValue("_ACTION","readEvent");
        	blobio.execute(config, content);
        	// Stored even when null; isChnScoreboardValid and getChnScoreboardHeadCount check for
        	// that.
        	chnScoreboard = (Event) content.getValue("EVENT_RAW_DATA", 0);
	}

	public void clear() {
		if(dataMap != null)
			dataMap.clear();
		// From here on dataMap is null, so getMaxValue, getHeadCount, getValues and every method
		// built on them throw NullPointerException if called afterwards.
		dataMap = null;
	}

    /**
     * A non-null result is computed once and reused; a null result is recomputed on the next call.
     */
    public OpenShortageData getChnScoreboardOpenShortageData() {	
    	if(osd == null)
    		osd = OpenShortageData.getChnScoreboardOpenShortageData(chnScoreboard);
    	
    	return osd;
    }


	/**
	 * Scans every value of every layout element in every stored VPD event.
	 */
	public int getMaxValue() {
		int retValue = -1;
		for(Iterator<Map.Entry<String, Event>> it = dataMap.entrySet().iterator();it.hasNext(); ) {
			Event e = it.next().getValue();
			for(int i=0; i  < eventEntries.length; i++ ) {
				EventElement ee = e.getEventElementByName(eventEntries[i]);
			   if (ee != null) {
				  for(int j=0; j<ee.getValuesListSize();j++) {
					  // Integer.valueOf throws NumberFormatException on a non-numeric value
					  // string.
					  int v = Integer.valueOf(ee.getValue(j));
					  if(v > retValue) {  
						  retValue = v;
				  	  }
				   }
				}
			}
		}
		// Rounds up to the next multiple of 50 strictly above the maximum: 437 gives 8, 9, 450,
		// and an exact 450 gives 500. With no values the starting -1 yields 50.
		retValue = retValue / 50;
		retValue++;
		retValue = retValue * 50;
		return retValue;
	}

	public int getMinValue() {
		int retValue=0;
		for(Iterator<Map.Entry<String, Event>> it = dataMap.entrySet().iterator();it.hasNext(); ) {
			Event e = it.next().getValue();
			for(int i=0; i  < eventEntries.length; i++ ) {
				EventElement ee = e.getEventElementByName(eventEntries[i]);
			   if (ee != null) {
				  for(int j=0; j<ee.getValuesListSize();j++) {
					  int v = Integer.valueOf(ee.getValue(j));
					  // Zero doubles as "no value yet", so the first value seen is taken even if
					  // larger, and a stored 0 is replaced by the next value seen.
					  if((v < retValue) || (retValue == 0)) {  
						  retValue = v;
			    	  }
				  }
				}
			}
		}
		// Minima of 200 or more step down to one multiple of 50 below the truncated value: 437
		// gives 8, 7, 350. Smaller minima are returned unchanged.
		if(retValue >= 200) {
			retValue = retValue / 50;
			retValue--;
			retValue = retValue * 50;
		}
		
		return retValue;		
	}

	
	/**
	 * Lower axis limit over both per-head difference arrays.
	 */
	public int getMinDiffValue() {
		int retValue = Integer.MAX_VALUE;
		int[] tmp1 = this.getVpdMrResistanceDiff2VpdCalBlockValues();
		int[] tmp2 = this.getVpdMrResistanceDiff2VpdReplicaCalBlockValues();

		for(int i=0; i<tmp1.length;i++) {
		  if(tmp1[i] <retValue)
			  	retValue = tmp1[i];
		}
		for(int i=0; i<tmp2.length;i++) {
		  if(tmp2[i] <retValue)
			  	retValue = tmp2[i];
		}
		// Integer division truncates toward zero, so -23 gives -2, then -3, then -30; a minimum of
		// 17 gives 0, which the cap below turns into -10. The result is never above -10.
		retValue = (retValue / 10) - 1  ;
		retValue = retValue *10;
		if(retValue > -10)
			retValue = -10;
		

		return retValue;
	}
	
	public int getMaxDiffValue() {
		int retValue = Integer.MIN_VALUE;
		int[] tmp1 = this.getVpdMrResistanceDiff2VpdCalBlockValues();
		int[] tmp2 = this.getVpdMrResistanceDiff2VpdReplicaCalBlockValues();

		for(int i=0; i<tmp1.length;i++) {
		  if(tmp1[i] > retValue)
			  	retValue = tmp1[i];
		}
		for(int i=0; i<tmp2.length;i++) {
		  if(tmp2[i] > retValue)
			  	retValue = tmp2[i];
		}
		// With the floor of 5 and the rounding below, 23 gives 2+1=3 and then 30, and any maximum
		// of 9 or less ends at 10.
		if(retValue < 5)
			retValue = 5;
		
		retValue = (retValue / 10) + 1  ;
		retValue = retValue *10;
		if(retValue < 10)
			retValue = 10;
		

		return retValue;
	}
	
	
	
	/**
	 * Counts per-head entries of the MR resistance event. A Channel FWD element with more than 16
	 * values counts as one head; every other element adds its full value count. Example: 32
	 * forward, 32 backward and 6 servo values give 1+32+6=39; 16, 16 and 4 give 36.
	 */
	public int getHeadCount() {
		int retValue = 0;
		if (dataMap.containsKey(VPD_MR_RESISTANCE)) {
		  for(int i=0; i  < eventEntries.length; i++ ) {
			EventElement ee = dataMap.get(VPD_MR_RESISTANCE).getEventElementByName(eventEntries[i]);
			   if (ee != null) {				   
		         if((eventEntries[i].indexOf(CHANNEL_FWD)!= -1) && (ee.getValuesListSize()>16)) {
		        	retValue++;
		           }
		           else {
		        	   retValue = retValue + ee.getValuesListSize();
		           }
		       }
		   }
		}
		return retValue;
	}

	/**
	 * Raw value count over all layout elements of the MR resistance event; it sizes every
	 * getValues array and is the count is16HeadDrive tests.
	 */
	public int getHeadCountbyDataRecordCount() {
		int retValue = 0;
		if (dataMap.containsKey(VPD_MR_RESISTANCE)) {
		  for(int i=0; i  < eventEntries.length; i++ ) {
			EventElement ee = dataMap.get(VPD_MR_RESISTANCE).getEventElementByName(eventEntries[i]);
			   if (ee != null) {				   
  	          	   retValue = retValue + ee.getValuesListSize();
		       }
		   }
		}
		return retValue;
	}
	
	/**
	 * Servo elements are picked by the substring "Servo" in the layout name.
	 */
	public int getServoHeadCount() {
		int retValue = 0;
		if (dataMap.containsKey(VPD_MR_RESISTANCE)) {
		  for(int i=0; i  < eventEntries.length; i++ ) {
			 if(eventEntries[i].indexOf("Servo" ) != -1) {
				EventElement ee = dataMap.get(VPD_MR_RESISTANCE).getEventElementByName(eventEntries[i]);
				   if (ee != null)
		        	retValue = retValue+ ee.getValuesListSize();
			 }
		   }
		}
		return retValue;
	}

	/**
	 * Includes the merged forward/backward heads: 39-6=33 in the example above.
	 */
	public int getReaderHeadCount() {
		return this.getHeadCount() - this.getServoHeadCount();
	}
	

	/**
	 * A record count of exactly 36 selects the unmerged layout in every per-head method; any other
	 * count takes the merged one.
	 */
	public boolean is16HeadDrive() {
		if(this.getHeadCountbyDataRecordCount() == 36)
			return true;
		else
			return false;
	}

	
	/**
	 * Concatenates the named event's values in eventEntries order into an array sized by the MR
	 * resistance record count, so each event is expected to share that layout. A missing event
	 * yields all zeros, and an event with more values than the MR resistance event overruns the
	 * array.
	 */
	protected int[] getValues(String event) {
		int[] retValue = new int[this.getHeadCountbyDataRecordCount()];
		Arrays.fill(retValue, 0);
		
		int offset = 0;
		
		if (dataMap.containsKey(event)) {
		  for(int i=0; i  < eventEntries.length; i++ ) {
			EventElement ee = dataMap.get(event).getEventElementByName(eventEntries[i]);
			   if (ee != null) {				   
  				   for(int j=0; j<ee.getValuesListSize();j++) {
					  int v = Integer.valueOf(ee.getValue(j));
			          retValue[offset++]= v;
				   }
			   }
		   }
		}
		return retValue;
	}

	/**
	 * Returns the record values unchanged for 36 records, otherwise one value per head.
	 */
	public int[] getVpdMrResistanceValues() {		
		int[] tmp = getValues(VPD_MR_RESISTANCE);
		
		if(is16HeadDrive()) {
			return tmp;
		}
		
		int[] result = new int[getHeadCount()];
		// With 32 forward, 32 backward and 6 servo values, readers is 32: entry 0 keeps the first
		// forward value, entries 1-32 take the backward values from offset 32, and entries 33-38
		// the servo values from offset 64; the other forward values are dropped. Forward and
		// backward counts must both equal readers.
		int readers =  getReaderHeadCount() -1;
		
		// reduce the data record layout to one entry per head
		result[0] = tmp[0];
		System.arraycopy(tmp, readers, result,1, readers);
		System.arraycopy(tmp, readers*2, result, readers+1,  result.length - readers -1);
		return result;
	}

	
	/**
	 * Averages the calibration block minus replica differences over heads startHead to
	 * startHead+numberOfHeads-1; the range must lie inside the array, and numberOfHeads 0 gives
	 * NaN. An empty array returns 0.
	 */
	public float getVpdMrResistanceDiffAverageValue(int startHead, int numberOfHeads) {
		float retValue = 0;
		int[] values = getVpdMrResistanceDiff2VpdCalBlockValues();
		if((values == null) || (values.length == 0) )
			return retValue;
		
		for(int i=startHead; i < (startHead + numberOfHeads); i++) {
			retValue = retValue +  values[i];
		}		
		return retValue/numberOfHeads;
	}
	
	/**
	 * Same reduction as getVpdMrResistanceValues, applied to the calibration block event.
	 */
	public int[] getVpdMrResistanceCalBlockValues() {		
		int[] tmp = getValues(VPD_MR_RESISTANCE_CAL_BLOCK);
		if(is16HeadDrive()) {
			return tmp;
		}

		int[] result = new int[getHeadCount()];
		int readers =  getReaderHeadCount() -1;
		
		// reduce the data record layout to one entry per head
		result[0] = tmp[0];
		System.arraycopy(tmp, readers, result,1, readers);
		System.arraycopy(tmp, readers*2, result, readers+1,  result.length - readers -1);
		return result;
	}

	
	
	/**
	 * Averages MR resistance minus replica differences over the given head range, with the same
	 * range rules as above.
	 */
	public float getVpdMrResistanceCalBlockDiffAverageValue(int startHead, int numberOfHeads) {
		float retValue = 0;
		int[] values = getVpdMrResistanceDiff2VpdReplicaCalBlockValues();
		int readerHeadCount = this.getHeadCount() - this.getServoHeadCount();
		int servoHeadCount = this.getServoHeadCount();
		
		if((values == null) || (values.length == 0) )
			return retValue;
		
		for(int i=startHead; i < (startHead + numberOfHeads); i++) {
			retValue = retValue +  values[i];
		}		
		return retValue/numberOfHeads;
	}
	
	/**
	 * Same reduction as getVpdMrResistanceValues, applied to the replica calibration block event.
	 */
	public int[] getVpdReplicaMrResistanceCalBlockValues() {		
		int[] tmp = getValues(VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK);
		
		if(is16HeadDrive()) {
			return tmp;
		}
		
		int[] result = new int[getHeadCount()];
		int readers =  getReaderHeadCount() -1;
		
		// reduce the data record layout to one entry per head
		result[0] = tmp[0];
		System.arraycopy(tmp, readers, result,1, readers);
		System.arraycopy(tmp, readers*2, result, readers+1,  result.length - readers -1);
		return result;
	}

	/**
	 * Calibration block minus replica per record; getValues builds a new array each call, so
	 * overwriting vpdCalBlock in place touches no stored data.
	 */
	public int[] getVpdMrResistanceDiff2VpdCalBlockValues() {
		int[] vpdReplicaCalBlock = getValues(VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK);
		int[] vpdCalBlock = getValues(VPD_MR_RESISTANCE_CAL_BLOCK);;

		for(int i=0; i<vpdReplicaCalBlock.length; i++) {
				vpdCalBlock[i] = vpdCalBlock[i]  - vpdReplicaCalBlock[i];
		}
		
		if(is16HeadDrive()) {
			return vpdCalBlock;
		}
		
		int readerHeadCount = this.getHeadCount() - this.getServoHeadCount();
		int servoHeadCount = this.getServoHeadCount();
		int readers =  readerHeadCount -1;
		
		int[] result = new int[getHeadCount()];
		result[0] = vpdCalBlock[0];
		// For each shared head, keeps whichever of its forward value (offset i) and backward value
		// (offset readers+i-1) is larger in magnitude, ties going to the backward one. With
		// readers 32, head 1 compares offset 1 (FWD 2) with offset 32 (BWD 1).
		for(int i=1; i<readers;i++) {
			if(Math.abs(vpdCalBlock[i]) > Math.abs(vpdCalBlock[i-1+readers])) {
				result[i] = vpdCalBlock[i];
			}
			else {
				result[i] = vpdCalBlock[i-1+readers];
			}
		}
		
		// The last reader head has only a backward value, at offset 2*readers-1 (63 when readers
		// is 32); servo values follow unchanged.
		result[readers] = vpdCalBlock[2*readers -1]; // last BWD
		System.arraycopy(vpdCalBlock, readers*2, result, readerHeadCount,  servoHeadCount);		
		
		return result;
	}
	
	
	
	/**
	 * MR resistance minus replica per record, merged per head by the same larger-magnitude rule.
	 */
	public int[] getVpdMrResistanceDiff2VpdReplicaCalBlockValues() {
		int[] vpdReplicaCalBlock = getValues(VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK);
		int[] vpdMrResistance= getValues(VPD_MR_RESISTANCE);

		for(int i=0; i<vpdReplicaCalBlock.length; i++) {
			vpdMrResistance[i] = vpdMrResistance[i]  - vpdReplicaCalBlock[i];
		}
		
		if(is16HeadDrive()) {
			return vpdMrResistance;
		}
		
		int readerHeadCount = this.getHeadCount() - this.getServoHeadCount();
		int servoHeadCount = this.getServoHeadCount();
		int readers =  readerHeadCount -1;
		
		int[] result = new int[getHeadCount()];
		result[0] = vpdMrResistance[0];  // first FWD
		for(int i=1; i<readers;i++) {
			if(Math.abs(vpdMrResistance[i]) > Math.abs(vpdMrResistance[i-1+readers]))
				result[i] = vpdMrResistance[i];
			else
				result[i] = vpdMrResistance[i-1+readers];

		}
		
		result[readers] = vpdMrResistance[2*readers -1]; // last BWD
		System.arraycopy(vpdMrResistance, readers*2, result, readerHeadCount,  servoHeadCount);

		return result;
	}
	
	
	/**
	 * Prints the unmerged record layout: record-head labels, the replica, calibration block and MR
	 * resistance rows, then MR minus replica and calibration block minus replica, in 15-character
	 * columns after a 38-character label.
	 */
	@Override
	public String toString() {
		StringBuffer workingBuffer = new StringBuffer();
		workingBuffer.append(String.format("%-38s","[All Values in Ohm*10] "));

		for (int i = 0; i < this.getHeadCountbyDataRecordCount() ; i++)  {
			workingBuffer.append(String.format("%15s",xlateDataRecordHead(i)));
		}

		
		workingBuffer.append(String.format("     \n%-38s", VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK));
		int[] vpdReplicaCalBlock = getValues(VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK);
		
		for(int i = 0; i < this.getHeadCountbyDataRecordCount() ; i++) {
			workingBuffer.append(String.format("%15d",vpdReplicaCalBlock[i]));
		}

		workingBuffer.append(String.format("\n%-38s", VPD_MR_RESISTANCE_CAL_BLOCK));
		int[] vpdCalBlock = getValues(VPD_MR_RESISTANCE_CAL_BLOCK);

		for(int i = 0; i < this.getHeadCountbyDataRecordCount() ; i++) {
			workingBuffer.append(String.format("%15d",vpdCalBlock[i]));
		}


		workingBuffer.append(String.format("\n%-38s", VPD_MR_RESISTANCE));
		int[] vpdMrResistance = getValues(VPD_MR_RESISTANCE);

		for(int i = 0; i < this.getHeadCountbyDataRecordCount() ; i++) {
			workingBuffer.append(String.format("%15d",vpdMrResistance[i]));
		}
		
		workingBuffer.append(String.format("\n%-38s","Diff to VPD Replica"));
		for(int i = 0; i < this.getHeadCountbyDataRecordCount() ; i++) {
			workingBuffer.append(String.format("%15d",vpdMrResistance[i] - vpdReplicaCalBlock[i]));
		}		
		
		
		workingBuffer.append(String.format("\n%-38s","Diff to VPD"));
		for(int i = 0; i < this.getHeadCountbyDataRecordCount() ; i++) {
			workingBuffer.append(String.format("%15d",vpdCalBlock[i] - vpdReplicaCalBlock[i]));
		}		

		
		return workingBuffer.toString();
	}
	

	/**
	 * Labels an index of the per-head layout; with 36 records the first half of the readers is
	 * forward and the second half backward.
	 */
	public String xlateHead(int number) {
		StringBuffer workingBuffer = new StringBuffer();
		
		int rwHeads = this.getHeadCount() - this.getServoHeadCount();

		if (number < rwHeads ) {
			if(is16HeadDrive()) {
				if (number < rwHeads / 2)
					workingBuffer.append(String.format("FWD %d", number + 1));
				else
					workingBuffer.append(String.format("BWD %d", number +1 -  rwHeads / 2));
				
			} else {
				// Index 0 is forward only, the last reader index backward only, the rest shared:
				// with 33 reader heads, 5 gives "FWD 6/BWD 5" and 32 gives "BWD 32".
				if(number < 1)
					workingBuffer.append(String.format("FWD %d", number + 1));
				else if (number == rwHeads-1)
					workingBuffer.append(String.format("BWD %d",  number)) ;
				else
					workingBuffer.append(String.format("FWD %d/BWD %d", number + 1, number)) ;
			}
		}
		else {
			// Servo offsets go in pairs: 0-1 left, 2-3 right, 4 and up center, numbered 1 or 2 by
			// parity.
			int tmp = number - rwHeads;
			if (tmp < 2)
				workingBuffer.append(String.format("Srv L %d", 1 + (tmp % 2)));
			else if (tmp < 4)
				workingBuffer.append(String.format("Srv R %d", 1 + (tmp % 2)));
			else
				workingBuffer.append(String.format("Srv C %d", 1 + (tmp % 2)));
		}
		
		return workingBuffer.toString();
	}


	
	/**
	 * With 36 records and 4 servo values rwHeads is 32: records 0-15 are FWD 1-16, 16-31 BWD 1-16,
	 * and 32-35 Srv L 1, Srv L 2, Srv R 1, Srv R 2.
	 */
	public String xlateDataRecordHead(int number) {
		StringBuffer workingBuffer = new StringBuffer();
		
		int rwHeads =  this.getHeadCountbyDataRecordCount() - this.getServoHeadCount();

		if (number < rwHeads ) {
			if (number < rwHeads / 2)
				workingBuffer.append(String.format("FWD %d", number + 1));
			else
				workingBuffer.append(String.format("BWD %d", number +1 -  rwHeads / 2));
		}
		else {
			int tmp = number - rwHeads;
			if (tmp < 2)
				workingBuffer.append(String.format("Srv L %d", 1 + (tmp % 2)));
			else if (tmp < 4)
				workingBuffer.append(String.format("Srv R %d", 1 + (tmp % 2)));
			else
				workingBuffer.append(String.format("Srv C %d", 1 + (tmp % 2)));
		}		
		return workingBuffer.toString();		
	}
		
	/**
	 * In the merged layout every reader index but the last has a forward value, and servo indices
	 * do not; with 36 records the first half of the readers and even servo offsets count as
	 * forward.
	 */
	public boolean isForwardHead(int number) {
		if(is16HeadDrive() == false) {
			if(number < getHeadCount() - this.getServoHeadCount() -1)  {
				return true;
			} else return false;	
		}
		else  {
			int rwHeads = getHeadCount() - this.getServoHeadCount();
			if(number < rwHeads) {
				if (number < rwHeads / 2)
					return true;
				else
					return false;
			}
			else {
				int tmp = number - rwHeads;
				if (tmp %2 == 0) {
					return true;
				}
				else
					return false;
			}
		}
	}
	
	/**
	 * In the merged layout reader indices from 1 through the last have a backward value; with 36
	 * records the second half of the readers does; servo heads never do.
	 */
	public boolean isBackwardHead(int number) {
		if(is16HeadDrive() == false) {
			if((number > 0 ) && (number < getHeadCount() - this.getServoHeadCount()) )  {
				return true;
			} else return false;	
		}
		else  {
			int rwHeads = getHeadCount() - getServoHeadCount();
			if(number < rwHeads) {
				if (number >= rwHeads / 2)
					return true;
				else
					return false;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Any zero in the per-head replica values makes this false, including the zeros getValues
	 * returns when the replica event is missing.
	 */
	public boolean isVpdReplicaValid() {
		int[] values = getVpdReplicaMrResistanceCalBlockValues();
		for(int i=0; i<values.length; i++)
			if(values[i] == 0)
				return false;
		
		return true;
	}
	
	/**
	 * Builds the open/short data on each call without touching the osd cache.
	 */
	public boolean isChnScoreboardValid() {
		if(chnScoreboard == null)
			return false;
		else {
	    	if(OpenShortageData.getChnScoreboardOpenShortageData(chnScoreboard) != null) {
				return true;
	    	}
	    	else
	    		return false;
			
		}
	}
	
	/**
	 * Initial values are the most recent values minus the deltas at the same offsets; only the
	 * first Delta FWD value is used, so the delta array lines up with the one forward value read
	 * per head. Null when the scoreboard is invalid.
	 */
	public int[] getChnScoreboardInitialValues() {
		if(isChnScoreboardValid() == false)
			return null;
		
		int[] retValue = getChnScoreboardMostRecentValues();
		int offset = 0;
		
		if(retValue != null) {
			for(int i=0; i  < chnScoreboadDelta.length; i++ ) {
				EventElement ee = chnScoreboard.getEventElementByName(chnScoreboadDelta[i]);
				if (ee != null) {				   
					for(int j=0; j<ee.getValuesListSize();j++) {
						int v = Integer.valueOf(ee.getValue(j));
						// Subtracts in place from the array just built by
						// getChnScoreboardMostRecentValues.
						retValue[offset++] -= v;
						if(ee.getName().indexOf(DELTA_FWD) != -1)
							break;
					}
				}
			}
			return retValue;
		}
		else {						
			return retValue;
		}
	}
	
	/**
	 * Sized by getChnScoreboardHeadCount: the first Channel FWD value, then all backward and servo
	 * values.
	 */
	public int[] getChnScoreboardMostRecentValues() {
		if(isChnScoreboardValid() == false)
			return null;
	
		int[] retValue = new int[getChnScoreboardHeadCount()];
		int offset = 0;
		for(int i=0; i  < eventEntries.length; i++ ) {
			EventElement ee = chnScoreboard.getEventElementByName(eventEntries[i]);
				if (ee != null) {				   
					for(int j=0; j<ee.getValuesListSize();j++) {
						int v = Integer.valueOf(ee.getValue(j));
						retValue[offset++]= v;
					    if(ee.getName().indexOf(CHANNEL_FWD) != -1)
					    	break;
				    }
				}
		}
		return retValue;
	}
	
	/**
	 * Unlike getHeadCount, Channel FWD counts as one head whatever its size, matching the single
	 * forward value read by the scoreboard methods.
	 */
	public int getChnScoreboardHeadCount() {
		if(chnScoreboard == null)
			return 0;
		int retValue = 0;
		for(int i=0; i  < eventEntries.length; i++ ) {
			EventElement ee = chnScoreboard.getEventElementByName(eventEntries[i]);
				if (ee != null) {				   
			         if(eventEntries[i].indexOf(CHANNEL_FWD)!= -1) {
			        	retValue++;
			           }
			           else {
			        	   retValue = retValue + ee.getValuesListSize();
			           }						
			       }
			   }
		return retValue;
	}

	public int getChnScoreboardServoHeadCount() {
		int retValue = 0;
		if(chnScoreboard == null)
			return 0;
		
		for(int i=0; i  < eventEntries.length; i++ ) {
			 if(eventEntries[i].indexOf("Servo" ) != -1) {
				EventElement ee = chnScoreboard.getEventElementByName(eventEntries[i]);
				   if (ee != null)
		        	retValue = retValue+ ee.getValuesListSize();
			 }
		   }
		
		return retValue;
	}

	/**
	 * Averages the scoreboard deltas over the given head range; numberOfHeads 0 gives NaN and the
	 * range must lie inside the array.
	 */
	public float getChnScoreboardDiffAverageValue(int startHead, int numberOfHeads) {
		float retValue = 0;
		int[] values = getChnScoreboardDiffValues();
		if((values == null) || (values.length == 0) )
			return retValue;
		
		for(int i=startHead; i < (startHead + numberOfHeads); i++) {
			retValue = retValue +  values[i];
		}		
		return retValue/numberOfHeads;
	}

	
	/**
	 * Both arrays are indexed, so this needs a valid scoreboard.
	 */
	public int getChnScoreboardMaxValue() {
		int retValue = Integer.MIN_VALUE;
		
		int tmp[] = this.getChnScoreboardInitialValues();
		for(int j=0; j<tmp.length;j++) {
		  if(tmp[j] > retValue)
			  	retValue = tmp[j];			
		}
		tmp = this.getChnScoreboardMostRecentValues();
		for(int j=0; j<tmp.length;j++) {
		  if(tmp[j] > retValue)
			  	retValue = tmp[j];			
		}
		// Rounds the magnitude up to a multiple of 50 and keeps the sign: 437 gives 450, -437
		// gives -450.
		int sign = (int)Math.signum(retValue);
		retValue = (int)Math.ceil(Math.abs(retValue)/50.0f);
		retValue = retValue * sign * 50 ;
		return retValue;
	}
	
	/**
	 * Needs a valid scoreboard, as the max variant does.
	 */
	public int getChnScoreboardMinValue() {
		int retValue = Integer.MAX_VALUE;
		
		int tmp[] = this.getChnScoreboardInitialValues();
		for(int j=0; j<tmp.length;j++) {
		  if(tmp[j] <retValue)
			  	retValue = tmp[j];			
		}
		tmp = this.getChnScoreboardMostRecentValues();
		for(int j=0; j<tmp.length;j++) {
		  if(tmp[j] < retValue)
			  	retValue = tmp[j];			
		}
		int sign = (int)Math.signum(retValue);
		// Rounds down to a multiple of 50 on both sides of zero: 437 gives 400, -437 gives -450, 0
		// stays 0.
		retValue = (int)(sign < 0 ? Math.ceil(Math.abs(retValue)/50.0f) : Math.floor(Math.abs(retValue)/50.0f));
		retValue = retValue * sign * 50 ;

		
		return retValue;
	}

	
	/**
	 * Magnitude rounded up to a multiple of 50 with the sign kept: -437 gives -450, 437 gives 450.
	 */
	public int getChnScoreboardMinDiffValue() {
		int retValue = Integer.MAX_VALUE;
		
		int tmp[] = this.getChnScoreboardDiffValues();
		for(int j=0; j<tmp.length;j++) {
		  if(tmp[j] <retValue)
			  	retValue = tmp[j];			
		}

		int sign = (int)Math.signum(retValue);
		retValue = (int)Math.ceil(Math.abs(retValue)/50.0f);
		retValue = retValue * sign * 50 ;

		
		return retValue;
	}

	/**
	 * Same rounding as the min variant, applied to the largest delta.
	 */
	public int getChnScoreboardMaxDiffValue() {
		int retValue = Integer.MIN_VALUE;

		int tmp[] = this.getChnScoreboardDiffValues();
		for( int j=0; j<tmp.length;j++) {
		  if(tmp[j] > retValue)
			  	retValue = tmp[j];			
		}		
	
		int sign = (int)Math.signum(retValue);
		retValue = (int)Math.ceil(Math.abs(retValue)/50.0f);
		retValue = retValue * sign * 50 ;

		return retValue;
	}

	/**
	 * Reads chnScoreboard without a null check, so the scoreboard must be present; the layout
	 * matches getChnScoreboardMostRecentValues, with only the first Delta FWD value.
	 */
	public int[] getChnScoreboardDiffValues() {
		int[] retValue = new int[getChnScoreboardHeadCount()];
		int offset = 0;

		for(int i=0; i  < chnScoreboadDelta.length; i++ ) {
			EventElement ee = chnScoreboard.getEventElementByName(chnScoreboadDelta[i]);
			if (ee != null) {				   
				for(int j=0; j<ee.getValuesListSize();j++) {
					int v = Integer.valueOf(ee.getValue(j));
					retValue[offset++] = v;
					if(ee.getName().indexOf(DELTA_FWD) != -1)
						break;
				}				
			}
		}
		return retValue;
	}
	
	/**
	 * Same rule as the merged-layout isForwardHead, using the scoreboard head counts.
	 */
	public boolean isChnScoreboardForwardHead(int number) {
			if(number < (getChnScoreboardHeadCount() - getChnScoreboardServoHeadCount()) -1)  {
				return true;
			} else return false;	
	}
	
	/**
	 * Same rule as the merged-layout isBackwardHead, using the scoreboard head counts.
	 */
	public boolean isChnScoreboardBackwardHead(int number) {
			if((number > 0 ) && (number < (getChnScoreboardHeadCount() - getChnScoreboardServoHeadCount())) )  {
				return true;
			} else return false;	
	}

	
	/**
	 * Takes the scoreboard head count with the VPD servo count; reader labels are zero-based, as
	 * "Read Head 0".
	 */
	public String _xlateChnSCoreboardHead(int number) {
		StringBuffer workingBuffer = new StringBuffer();
		
		if (number <   getChnScoreboardHeadCount() -  getServoHeadCount() ) {
				workingBuffer.append(String.format("Read Head %d", number ));
		}
		else {
			int tmp = number - ((getChnScoreboardHeadCount() -  getServoHeadCount()));
			if (tmp < 2)
				workingBuffer.append(String.format("Srv L %d", 1 + (tmp % 2)));
			else if (tmp < 4)
				workingBuffer.append(String.format("Srv R %d", 1 + (tmp % 2)));
			else
				workingBuffer.append(String.format("Srv C %d", 1 + (tmp % 2)));
		}
		
		return workingBuffer.toString();
	}

	
	/**
	 * Column labels come from xlateHead and so from the VPD head counts; the rows index the
	 * initial and recent arrays, which needs a valid scoreboard.
	 */
	public String toStringChnScoreBoardResistance() {
		StringBuffer workingBuffer = new StringBuffer();
		workingBuffer.append(String.format("%-38s","[All Values in Ohm*10]"));

		for (int i = 0; i < getChnScoreboardHeadCount() ; i++)  {
			workingBuffer.append(String.format("%15s",xlateHead(i)));
		}
		
		workingBuffer.append(String.format("\n%-38s", CHN_SCOREBOARD_INITIAL_VALUES));
		int[] tmp = this.getChnScoreboardInitialValues();
		for(int i = 0; i < getChnScoreboardHeadCount(); i++) {
			workingBuffer.append(String.format("%15d",tmp[i]));
		}
		
		workingBuffer.append(String.format("\n%-38s", CHN_SCOREBOARD_MOST_RECENT_VALUES));
		tmp = this.getChnScoreboardMostRecentValues();
		for(int i = 0; i < getChnScoreboardHeadCount(); i++) {
			workingBuffer.append(String.format("%15d",tmp[i]));
		}
		
		workingBuffer.append(String.format("\n%-38s","Diff to CHN Scoreboard Initial Values"));
		tmp = this.getChnScoreboardDiffValues();
		for(int i = 0; i < getChnScoreboardHeadCount(); i++) {
			workingBuffer.append(String.format("%15d",tmp[i]));
		}
		
		return workingBuffer.toString();
	}

	/**
	 * Builds its own open/short data in a local that hides the osd field; reader problem entries
	 * are printed one per column, followed by the servo entries.
	 */
	public String toStringChnScoreBoardOpenShortage() {
		OpenShortageData osd = OpenShortageData.getChnScoreboardOpenShortageData(chnScoreboard);
		int[] index;

		StringBuffer workingBuffer = new StringBuffer();
		
		workingBuffer.append(String.format("%-32s","[Open/Short Readers Problems]") );
				
		for (int i = 0; i < this.getChnScoreboardHeadCount() ; i++)  {
			workingBuffer.append(String.format("%-18s",xlateHead(i)));
		}
		
		workingBuffer.append(String.format("\n%-32s","Readers Data Problems"));
		for(int i=0; i <osd.getConsoludatedReaderData().size(); i++) {
			workingBuffer.append(String.format("%-18s",osd.getConsoludatedReaderData().get(i)));
		}
		
		// The servo print order is chosen from the VPD servo head count.
		if(getServoHeadCount() > 4)
			index = servoHeadOrder6;
		else
			index = servoHeadOrder4;
				
		for(int i=0; i<index.length; i++) {
			workingBuffer.append(String.format("%-18s",osd.getServoDataProblemes().get(index[i])));
		}
				
		// The open writer section is labelled with record-head labels, one per open writer entry.
		workingBuffer.append(String.format("\n\n%-32s","[Open/Short Open Writers] "));	
	
		for (int i = 0; i < osd.getOpenWriters().size() ; i++)  {
			workingBuffer.append(String.format("%-18s",xlateDataRecordHead(i)));
		}
		workingBuffer.append(String.format("\n%-32s","Open Writers"));	
		
		for(int i=0; i<osd.getOpenWriters().size(); i++) {
			workingBuffer.append(String.format("%-18s",osd.getOpenWriters().get(i)));
		}		
		
		return workingBuffer.toString();
	}


	
	/**
	 * Walks the scoreboard elements in stored order: a Per-Gen Block element opens a block,
	 * amplitude and SNR elements append to it, and the SNR BWD element closes it. An invalid
	 * scoreboard yields an empty array.
	 */
	public PerGenBlockData[] getChnScoreboardPerGenBlockData() {
		ArrayList<PerGenBlockData> returnData = new ArrayList<>();
		if(isChnScoreboardValid() == false) {
			return returnData.toArray(new PerGenBlockData[0]);
		}
		
			PerGenBlockData pgbd = new PerGenBlockData();
			int offsetSNR = 0;
			int offsetAmplitude = 0; 
			for(int i=0; i<chnScoreboard.getEventDataList().size(); i++) {
				EventElement ee = (EventElement) chnScoreboard.getEventDataList().get(i);
			
				// The generation is the marker element's first value; both write offsets restart
				// at zero.
				if(ee.getName().contains(PER_GEN_BLOCK)) {
					pgbd = new PerGenBlockData();
					pgbd.generation = ee.getValue(0);
					offsetSNR = 0;
					offsetAmplitude = 0; 
				}
				
				if(ee.getName().contains(AMPLITUDE_FWD)) {
					for(int j=0; j<ee.getValuesListSize(); j++) {
						pgbd.amplitude[offsetAmplitude++] = Integer.valueOf(ee.getValue(j));
					}
				}
				
				if(ee.getName().contains(AMPLITUDE_BWD)) {
					for(int j=0; j<ee.getValuesListSize(); j++) {
						pgbd.amplitude[offsetAmplitude++] = Integer.valueOf(ee.getValue(j));
					}
				}
				
				if(ee.getName().contains(SNR_FWD)) {
					for(int j=0; j<ee.getValuesListSize(); j++) {
						pgbd.snr[offsetSNR++] = Integer.valueOf(ee.getValue(j));
					}
				}
				if(ee.getName().contains(SNR_BWD)) {
					for(int j=0; j<ee.getValuesListSize(); j++) {
						pgbd.snr[offsetSNR++] = Integer.valueOf(ee.getValue(j));
					}
					// A block is returned only if isValid accepts it; offsets restart, but the
					// same object stays current until the next Per-Gen Block element.
					if(pgbd.isValid())
						returnData.add(pgbd);
					offsetSNR = 0;
					offsetAmplitude=0;
				}			
			}
			
		return returnData.toArray(new PerGenBlockData[0]);
	}
	
	
	/**
	 * Starting at 0 ignores negative SNR values and makes 0 the result when there are no blocks.
	 */
	public int getChnScoreboardMaxSNR() {
		int maxValue = 0;
		for(PerGenBlockData entry : getChnScoreboardPerGenBlockData()) {
			for(int value : entry.snr) {
				if(value > maxValue)
					maxValue = value;
			}
		}

		// Rounds up to a multiple of 50: 437 gives 450.
		int sign = (int)Math.signum(maxValue);
		maxValue = (int)Math.ceil(Math.abs(maxValue)/50.0f);
		maxValue = maxValue * sign * 50 ;

		return maxValue;
	}

	
	public int getChnScoreboardMaxAmplitude() {
		int maxValue = 0;
		for(PerGenBlockData entry : getChnScoreboardPerGenBlockData()) {
			for(int value : entry.amplitude) {
				if(value > maxValue)
					maxValue = value;
			}
		}

		int sign = (int)Math.signum(maxValue);
		// Amplitude uses steps of 100 instead: 437 gives 500.
		maxValue = (int)Math.ceil(Math.abs(maxValue)/100.0f);
		maxValue = maxValue * sign * 100 ;

		return maxValue;
	}

	
	
	
	/**
	 * Indexes the first block, so at least one valid block must exist; its head count sets the
	 * column count for every row.
	 */
	public String toStringChnScoreBoardPerGenBlock() {
		int heads = getChnScoreboardPerGenBlockData()[0].getHeadCount();
		
		StringBuffer workingBuffer = new StringBuffer();
		workingBuffer.append(String.format("%-25s","[Per Gen Block] "));
		for (int i = 0; i < heads ; i++)  {
			// The first half of the columns is labelled forward, the rest backward: with 32 heads,
			// FWD 1-16 then BWD 1-16.
			if(i < getChnScoreboardPerGenBlockData()[0].getHeadCount()/2)
				workingBuffer.append(String.format("%13s","FWD " + (i+1)));
			else
				workingBuffer.append(String.format("%13s","BWD " + (i - getChnScoreboardPerGenBlockData()[0].getHeadCount()/2 + 1)));
		}

		// One SNR row per block, then one amplitude row per block, each call to
		// getChnScoreboardPerGenBlockData parsing the scoreboard again.
		for(PerGenBlockData pgbd : getChnScoreboardPerGenBlockData()) {
			workingBuffer.append(String.format("     \n%-25s","Signal Noise Ratio " + pgbd.generation));
			int[] tmp =  pgbd.getSNRData();
			for(int i = 0; i < heads ; i++) {
				workingBuffer.append(String.format("%13d",tmp[i]));
			}			
		}

		for(PerGenBlockData pgbd : getChnScoreboardPerGenBlockData()) {
			workingBuffer.append(String.format("     \n%-25s","Ampltitude         " + pgbd.generation));
			int[] tmp =  pgbd.getAmplitudeData();
			for(int i = 0; i < heads ; i++) {
				workingBuffer.append(String.format("%13d",tmp[i]));
			}			
		}

		return workingBuffer.toString();		
	}


}
