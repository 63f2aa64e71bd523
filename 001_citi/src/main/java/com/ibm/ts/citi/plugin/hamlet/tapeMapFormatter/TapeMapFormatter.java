/*
 * Decodes a tape map stored in an event's raw bytes and serves per-wrap, per-track and per-region
 * views of it. The map header is found by scanning a fixed byte window for the 16-bit marker
 * 0xBEEF with an accepted type word four bytes later. The header's half-wrap count plus the
 * product model choose a density code, and the type word chooses the record layout that initialize
 * stores in instance fields. Readers such as getWrapData, getTrackData and getStatisticalRecord
 * turn a physical wrap or track into a logical wrap through the static datband_order and
 * track_order tables, then address records as header start plus first-entry offset plus region
 * block plus wrap record. The instance readers use rawData, startOffset, model and the layout
 * fields that initialize sets, so initialize comes first, while the static checks work straight
 * from a DataBean.
 */
package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

import com.ibm.ts.citi.model.DataBean;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.Event;
import town.dataserver.tools.DataFormat;

/**
 * Holds the state of one decoded map: initialize fills in the raw bytes, header position, model
 * strings and layout offsets, and every instance reader derives its addresses from them, so a
 * later initialize call changes what all following reads see.
 */
public class TapeMapFormatter {
	/**
	 * Event bytes the map is read from; every map address is an absolute index into this array
	 * computed from startOffset.
	 */
	private byte[] rawData;

    static final int P2_MAP=0;

    /**
     * Index of the 0xBEEF marker; 0 means no map was found, which cannot clash with a real
     * position because the scans start at TMAP_DATA_OFFSET_START (0x10).
     */
    private int startOffset;

    static final int P1_CORRMAP = 1;
    static final int P1_UNCORRMAP = 2;
    static final int NO_CORR_UNCORR = 0;
    static final int P1_CORR_ONLY = 1;
    static final int P1_UNCORR_ONLY = 2;
    static final int BOTH_CORR_UNCORR = 3;
    static final int PASS_UNKNOWN = 0xFF;

    static final int PASS1_MAP = 1;
    static final int PASS2_MAP = 2;

    /**
     * Resolution codes returned by determineMapRes; a header byte of 0, 1 or 3 is kept as is and
     * any other value becomes TM_RES_UNKNOWN (2).
     */
    static final int TM_RES_HI = 0;
    static final int TM_RES_LO = TM_RES_HI + 1;
    static final int TM_RES_UNKNOWN = TM_RES_HI + 2;
    static final int TM_RES_GEN3 = TM_RES_HI + 3;


    /**
     * Density codes returned by determineMapDensity. For codes 1 to 19 the code minus one indexes
     * density_Heads, density_WrapsDataBand and track_order, each 19 entries long; 0 means the
     * half-wrap count was not recognised.
     */
    static final int TM_DENSITY_UNKNOWN = 0;
    public static final int TM_DENSITY_GEN1 = 1;
    public static final int TM_DENSITY_GEN2 = 2;
    public static final int TM_DENSITY_GEN3 = 3;
    public static final int TM_DENSITY_GEN4 = 4;
    public static final int TM_DENSITY_3592_GEN1 = 5;
    public static final int TM_DENSITY_3592_GEN2 = 6;
    public static final int TM_DENSITY_3592_GEN3 = 7;
    public static final int TM_DENSITY_GEN5 = 8;
    public static final int TM_DENSITY_3592_GEN4 =9;
    public static final int TM_DENSITY_GEN6 =10;
    public static final int TM_DENSITY_3592_GEN5 =11;
    public static final int TM_DENSITY_GEN7 =12;
    public static final int TM_DENSITY_359255 =13;
    public static final int TM_DENSITY_GEN8 =14;
    public static final int TM_DENSITY_GEN7_M8 =15;
    public static final int TM_DENSITY_359260 =16;
    public static final int TM_DENSITY_GEN9 =17;
    public static final int TM_DENSITY_359270 =18;
    public static final int TM_DENSITY_GENA =19;
    /**
     * Never produced by determineMapDensity; the static wrap helpers fold it into TM_DENSITY_GEN2
     * before indexing, since code 20 lies past the end of the 19-entry tables.
     */
    public static final int TM_DENSITY_GEN2_ROHS =20;

    // order in which the data bands are visited when numbering the wraps
    public static int[] datband_order = { 3, 1, 000, 2 };

    /**
     * Heads per density, indexed by density code minus one. For every density that
     * getNumberOfTracks lists, tracks equal wraps times this value, e.g. GEN2 has 64 wraps times 8
     * heads = 512 tracks.
     */
    static int[] density_Heads = {                   8, 8, 16,16, 8,16,16,16,32,16,32,32,32, 32, 32, 32, 32, 32, 32};

    /**
     * Wraps per data band, indexed by density code minus one. For every density getWrapCount
     * returns exactly four times this value (GEN1 12 x 4 = 48, GEN3 11 x 4 = 44), so wrap /
     * wrapsPerBand is always 0 to 3 and fits the four-entry datband_order.
     */
    public static int[] density_WrapsDataBand =  { 12, 16, 11, 14, 16, 14, 18, 20, 20, 34, 40, 28, 60, 52, 42,60,70, 148, 118};

    /**
     * One row per density mapping a position in a data band to a wrap offset in that band; built
     * once when the class loads, from the values density_WrapsDataBand holds at that moment.
     */
    static int[][]track_order = createTrackOrderArrays(density_WrapsDataBand);

    /**
     * Builds, for each wraps-per-band count n, a permutation of 0..n-1 listing the even offsets
     * ascending and then the odd offsets descending. For n = 5 the evens 0, 2, 4 are appended,
     * then 1 is inserted at index 3 and 3 is inserted at index 3 ahead of it, giving [0, 2, 4, 3,
     * 1]; for n = 12 the row is [0, 2, 4, 6, 8, 10, 11, 9, 7, 5, 3, 1].
     */
    public static int[][] createTrackOrderArrays(int [] density_WrapsDataBand_array) {
        LinkedList<Integer> a_list = new LinkedList<Integer>();
        int [][] retArray = new int[density_WrapsDataBand_array.length][];
        int line = 0;

        for (int wrapsPerBand : density_WrapsDataBand_array) {
            a_list.clear();
            // numberToEven becomes ceil(n / 2), which is both the count of even offsets and the
            // index where the odd part begins; for n = 11 it is 6 (the evens 0 to 10).
            int numberToEven = wrapsPerBand / 2;
            int remainder = wrapsPerBand % 2;
            numberToEven = numberToEven + remainder;

            int odd_value = 1;
            for (int i = 0; i < wrapsPerBand; i++){
                if (i < numberToEven) {
                    a_list.add(i*2);

                } else {
                    // Each odd value is inserted at the same index, pushing the odd values
                    // inserted before it to the right, which is what leaves the odd part in
                    // descending order.
                    a_list.add(numberToEven, odd_value);
                    odd_value += 2;
                }
            }

            // Now get it into the array in the correct format
            int[] singleRow = new int[a_list.size()];
            for (int i = 0; i < a_list.size(); i++) {
                singleRow[i] = (int) a_list.get(i);
            }
            retArray[line++] = singleRow;
        }

        return retArray;
    }

    /**
     * Tells from the bean alone whether a map can be decoded: the event must carry bytes, a marker
     * with one of the twelve accepted types must lie in the scan window, at least 1024 bytes must
     * follow it, and its half-wrap count must give a known density for the bean's model.
     */
    public static boolean isSupported(DataBean db) {
		Event e = (Event) db.getValue("EVENT_RAW_DATA",0);
		if (e == null) return false;

		byte[] rawData = e.getEventDataByteArray();
        if (rawData == null)
            return false;

		int mapStart = 0;
		// The model string decides between density codes that share a half-wrap count in
		// determineMapDensity.
		String productString = db.getStringValue(MODEL,0);

		// find starting point of MAP
		for (int i = TMAP_DATA_OFFSET_START; i < TMAP_DATA_OFFSET_END && i < rawData.length - 2; i++) {
			// The marker is the big-endian word 0xBEEF; the map type is the word four bytes after
			// it, at i + 4 and i + 5.
			if (GETTWOBYTES(rawData, i) == 0xBEEF) {
				// type of this MAP is 4 bytes from the starting point
				int type = (int)GETTWOBYTES(rawData, i + 4);
				// The first marker whose type is in this list wins; markers with any other type
				// are passed over and the scan goes on.
				if (type == 0x04 || type == 0x07 || type == 0x09 || type == 0x0A || type == 0x0B || type == 0x0C ||  type == 0x0F ||  type == 0x45 || type == 0x2C || type == 0x65 || type == 0x94 || type == 0x97) {
					mapStart = i;
					break;
				}
			}
		}

		// 0 can only mean nothing matched, because the loop starts at 0x10.
		if (mapStart == 0)
			return false;

		// Rejects maps with fewer than 1024 bytes between the marker and the end of the event
		// data.
		if (rawData.length - mapStart < 1024)
			return false;

		return determineMapDensity(rawData, mapStart, productString) != TM_DENSITY_UNKNOWN;
    }

    /**
     * Adds two conditions to isSupported: the marker must carry one of the seven types 0x0C, 0x0F,
     * 0x45, 0x2C, 0x65, 0x94 or 0x97, and the LPOS0 flag bits of that header must both be set.
     * Because the older types are left out of this scan, it can settle on a later marker than the
     * one isSupported accepted.
     */
    public static boolean isStatisticRecordSupported(DataBean db) {
		if (!isSupported(db))
			return false;

		Event e = (Event) db.getValue("EVENT_RAW_DATA",0);
		if (e == null) return false;

		byte[] rawData = e.getEventDataByteArray();
        if (rawData == null)
            return false;

		int mapStart = 0;

		// only map types that carry a statistical record
		for (int i = TMAP_DATA_OFFSET_START; i < TMAP_DATA_OFFSET_END && i < rawData.length - 2; i++) {
			if (GETTWOBYTES(rawData, i) == 0xBEEF) {
				int type = (int)GETTWOBYTES(rawData, i + 4);
				if (type == 0x0C ||  type == 0x0F ||  type == 0x45 || type == 0x2C || type == 0x65 || type == 0x94 || type == 0x97) {
					mapStart = i;
					break;
				}
			}
		}

		if (mapStart == 0)
			return false;

		if (rawData.length - mapStart < 1024)
			return false;

		// True only when bits 1 and 2 of the header word at offset 24 are both set.
		return tmfDetermineValidLpos0(rawData, mapStart);
    }

    /**
     * Loads a map for the instance readers and returns false when it cannot. It reads the event
     * bytes and the model, link level and load ID strings, resets the layout fields, locates the
     * header, sets the record layout for the map type, derives the region stride, inverts the wrap
     * translation into mapLogicaltoPhysical and finally walks every wrap to count accessed regions
     * and find the last accessed wrap and region.
     */
    public boolean initialize(DataBean db) {
		Event e = (Event) db.getValue("EVENT_RAW_DATA",0);
		if (e == null) return false;
		
		byte[] rawData = e.getEventDataByteArray();
        if (rawData == null)
            return false;

        c1c2DataLength = 1;
        supports14Speeds = false;
        this.rawData  = rawData; 
		model = db.getStringValue(MODEL,0);
		linkLevel = db.getStringValue(LINK_LEVEL,0) + " ";
		loadId = db.getStringValue(LOADID,0);
		if (loadId == null)
			return false;
		// A trailing h hex suffix is dropped, so A1700D80h is parsed as A1700D80.
		if (loadId.endsWith("h"))
			loadId = loadId.substring(0,loadId.length()-1);
		
		long loadIdValue = 0;
		
		// If the load ID is not hex the value stays 0 and only the map type can turn on 14-speed
		// decoding. A null load ID returns false earlier.
		try {
			loadIdValue = Long.parseLong(loadId, 16);
		} catch (Exception ex) {	
		}
		
		// Load IDs at or above 0xA1700D74 enable 4-bit (14-speed) speed decoding; A1700D80 passes
		// and A1700D00 does not, though several map types in the switch below turn it on anyway.
		if (loadIdValue >= 0xA1700D74L)
			supports14Speeds = true;
		
		// The firmware level taken from the link level is used only by the type 0x09 case below.
		String firmware = DataFormat.getFirmwareFromLinkLevel(linkLevel.getBytes(), false);
		
        if (model == null || linkLevel == null) 
        	return false;
          
        // Layout fields go back to their defaults here so that offsets and flags left by a
        // previously loaded map type do not carry into this one.
        sizeStatisticalRecord=0;
        startOffset=0;
        speedOffsetInsideRecord=0;
        erpOffsetInsideRecord=0;
        accessedRegions=0;
        humidityOffsetInsideRecord=0;
        pesSigmaOffset=0;
        
        pesMaxOffset=0;
        pesScale=128;
        pesSampleCount=0;
        c1CounterExtension=0;
        c1uCounterExtension=0;
        tentionMean=0;
        tentionMin=0;
        tentionMax=0;
        OFFSET_FIRST_ENTRY = 0x18;
        MAX_HWRAPS = 32;
        statisticalRecordOffsetReadBytes = 0;
        int type;
		 
		// find starting point of MAP
		for (int i = TMAP_DATA_OFFSET_START; i < TMAP_DATA_OFFSET_END && i < rawData.length - 5; i++) {
			if (GETTWOBYTES(rawData, i) == 0xBEEF) {
				// type of this MAP is 4 bytes from the starting point
				type = (int)GETTWOBYTES(rawData, i + 4);
				if (type == 0x04 || type == 0x07 || type == 0x09 || type == 0x0A || type == 0x0B || type == 0x0C ||  type == 0x0F ||  type == 0x45 || type == 0x2C || type == 0x65 || type == 0x94 || type == 0x97) {
					startOffset = i;
					break;
				}
			}
		}
		// Extra bytes added to each region block; only the padded branch of type 0x65 sets it.
		int additionalPadBytes = 0;
        // The type is re-read at startOffset; if no marker was found this reads offset 4 of the
        // event, and the check after the switch rejects that case because startOffset is still 0.
        type = determineMapType();
        
		// Per map type, size is the bytes per wrap record, OFFSET_FIRST_ENTRY the distance from
		// the marker to the first record block, MAX_HWRAPS the half-wrap count that sets the block
		// size, and the remaining fields are byte offsets of values inside a wrap record. In every
		// case the ERP offset sits three bytes before the speed offset.
		switch (type) {
		case 0x04:
			size = 32;
			speedOffsetInsideRecord = 31;
			erpOffsetInsideRecord = 28;
			break;

		case 0x07:
			size = 56;
			speedOffsetInsideRecord = 51;
			erpOffsetInsideRecord = 48;
			break;

		case 0x09:
			OFFSET_FIRST_ENTRY = 0x2C;
			// && binds tighter than ||, so the 0x130 first-entry offset applies to GEN3 maps whose
			// firmware string sorts after 64D0 and to every 3592 GEN2 map.
			if (determineMapDensity() == TM_DENSITY_GEN3 && firmware.compareTo("64D0") > 0 || determineMapDensity() == TM_DENSITY_3592_GEN2)
				OFFSET_FIRST_ENTRY = 0x130;
			size = 0x48;
			speedOffsetInsideRecord = 51;
			erpOffsetInsideRecord = 48;
			break;

		case 0x0A:
			OFFSET_FIRST_ENTRY = 0x2C;
			size = 84;
			speedOffsetInsideRecord = 63;
			erpOffsetInsideRecord = 60;
			sizeStatisticalRecord = 88;
			// Types with a statistical record also give the offset of its 8-byte read and write
			// byte counters.
			statisticalRecordOffsetReadBytes = 72;
			break;

		case 0x0B:
			OFFSET_FIRST_ENTRY = 0x130;
			size = 88;
			speedOffsetInsideRecord = 63;
			erpOffsetInsideRecord = 60;
			break;

		case 0x0F:
			// Of the types 0x04 to 0x0F, only 0x0F forces 14-speed decoding whatever the load ID.
			MAX_HWRAPS=40;
			OFFSET_FIRST_ENTRY = 0x130;
			size = 96;
			speedOffsetInsideRecord = 67;
			erpOffsetInsideRecord = 64;
			supports14Speeds = true;	
			sizeStatisticalRecord = 96;
			statisticalRecordOffsetReadBytes = 80;
			break;

		case 0x0C:  
			MAX_HWRAPS=36;
			OFFSET_FIRST_ENTRY = 0x130;
			size = 88;
			speedOffsetInsideRecord = 63; 
			erpOffsetInsideRecord = 60;
			sizeStatisticalRecord = 88;
			statisticalRecordOffsetReadBytes = 72;
			break;

		case 0x2C:
			MAX_HWRAPS = 44;
			OFFSET_FIRST_ENTRY = 0x138;
			size = 256;
			speedOffsetInsideRecord = 219;
			erpOffsetInsideRecord = 216;
			// The two bytes at marker + 26 are the first two characters of the 10-character field
			// getMediaInformation returns; get14SpeedTable compares them with JC.
			cartridgeType= new String(rawData, startOffset + 26, 2);
			supports14Speeds = true;
			sizeStatisticalRecord = 256;
			statisticalRecordOffsetReadBytes = 64;
			break;
			
		case 0x45:
			MAX_HWRAPS = 68;
			OFFSET_FIRST_ENTRY = 0x1F4;
			size = 260;
			speedOffsetInsideRecord = 203;
			erpOffsetInsideRecord = 200;
			supports14Speeds = true;	
			c1c2DataLength = 2;
			sizeStatisticalRecord = 260;
			statisticalRecordOffsetReadBytes = 64;
			// Type 0x45 gets PES offsets only when header flag 0x1000 is set; otherwise they stay
			// 0 and getWrapData skips PES decoding.
			if (isPESSupported(rawData, startOffset)) {
	            pesSigmaOffset=196;
	            pesMaxOffset=252;
	            pesSampleCount=208;
			}
			break;

		case 0x65:
			size = 368;
			OFFSET_FIRST_ENTRY = 0x2BC;
			speedOffsetInsideRecord = 243;
			erpOffsetInsideRecord = 240;
			sizeStatisticalRecord = 368;
			pesSigmaOffset=316;  
            pesMaxOffset=292;    
            pesSampleCount=298;
            cartridgeType= new String(rawData, startOffset + 26, 2);
            supports14Speeds = true;	
			c1c2DataLength = 2;
			statisticalRecordOffsetReadBytes = 64;
			humidityOffsetInsideRecord = 120;
			c1CounterExtension = 128;
			c1uCounterExtension=128+16;
			tentionMean=328;
			tentionMin=366;
			tentionMax=364;
			// The model string selects one of three layouts for type 0x65: 80 half-wraps when it
			// contains E08, a compact 324-byte record when it contains any substring of the second
			// group, or 56 half-wraps with padding.
			if (model.contains("E08")) {
				MAX_HWRAPS = 80;
			}
			else if (model.contains("TD8") || model.contains("HH8") || model.contains("Gen 8") || model.contains("Ultrium 8") 
					|| model.contains("359255") || model.contains("359260")) {
				MAX_HWRAPS = 120;
				// The compact layout moves the speed offset from 243 to 199 and every PES and
				// tension offset by the same 44 bytes, e.g. pesSigmaOffset 316 - 44 = 272; the
				// humidity and C1 extension offsets keep their values.
				size = 324;
				sizeStatisticalRecord=324;
				OFFSET_FIRST_ENTRY = 0x0000ADFC;
				speedOffsetInsideRecord = 199;
				erpOffsetInsideRecord = speedOffsetInsideRecord - 3; // keeping relative positioning
				pesSigmaOffset=316-44;  
				pesMaxOffset=292-44;    
				pesSampleCount=298-44;
				tentionMean=328-44;
				tentionMax=364-44;
				tentionMin=366-44;
			}
			else {
				MAX_HWRAPS = 56;
				// Pads each region block to 58880 bytes: 56 x 2 x 368 = 41216, so 17664 pad bytes
				// are added and offsetNextRegion becomes 58880.
				additionalPadBytes = 58880 - (MAX_HWRAPS*2*size);
			}
			break;

		case 0x94:
			OFFSET_FIRST_ENTRY = 0x384; //900;
			// Models containing the tested substring use 136 half-wraps with the first block at
			// 0x384 (900); all others use 140 half-wraps and add 0x10680, placing the first block
			// at 0x10A04 (68100).
			if (model.contains("3592")) {
				MAX_HWRAPS = 136;
			} else {
				MAX_HWRAPS = 140;
				OFFSET_FIRST_ENTRY = OFFSET_FIRST_ENTRY + 0X10680;
			}
			size = 420;
			speedOffsetInsideRecord = 267;
			c1CounterExtension = 128;
			c1uCounterExtension=128+28;
			erpOffsetInsideRecord = 264;
			sizeStatisticalRecord = 420;
			cartridgeType= new String(rawData, startOffset + 26, 2);
			supports14Speeds = true;	
			c1c2DataLength = 2;
			statisticalRecordOffsetReadBytes = 64;
			humidityOffsetInsideRecord = 120;
			pesSigmaOffset=340;       
			pesMaxOffset =316;      
			pesSampleCount=322;
			pesScale=256;
			tentionMean=352;
			tentionMin=390;
			tentionMax=388;
			break;
		case 0x97:
			// Type 0x97 repeats every 0x94 record offset and setting; only the first-entry offset
			// and the 296 half-wrap count differ.
			OFFSET_FIRST_ENTRY = 0x7D0;	// 2K
			MAX_HWRAPS = 296;
			size = 420;
			speedOffsetInsideRecord = 267;
			c1CounterExtension = 128;
			c1uCounterExtension=128+28;
			erpOffsetInsideRecord = 264;
			sizeStatisticalRecord = 420;
			cartridgeType= new String(rawData, startOffset + 26, 2);
			supports14Speeds = true;	
			c1c2DataLength = 2;
			statisticalRecordOffsetReadBytes = 64;
			humidityOffsetInsideRecord = 120;
			pesSigmaOffset=340;  
			pesMaxOffset =316   ; 
			pesSampleCount=322;
			pesScale=256;
			tentionMean=352;
			tentionMin=390;
			tentionMax=388;
			break;
		}

		// A marker that was not found, or a type with no case above, leaves startOffset or the
		// speed and ERP offsets at 0 and makes initialize fail before any record is read.
		if (startOffset == 0 || erpOffsetInsideRecord == 0 || speedOffsetInsideRecord == 0)
			return false;
 
		// Each region block holds one record per wrap, two per half-wrap. Record (region r,
		// logical wrap w) sits at startOffset + OFFSET_FIRST_ENTRY + (r + 1) * offsetNextRegion +
		// w * size; for type 0x0C the stride is 36 x 2 x 88 = 6336 bytes. The (r + 1) leaves block
		// 0 to the statistical records that getStatisticalRecord reads.
		offsetNextRegion = MAX_HWRAPS * 2 * size + additionalPadBytes;
		accessedRegions = 0;
		lastAccessedWrap=0;
		lastAccessedRegion=0;
		// map logical wraps back to physical wraps
		for (int xlate_wrap = 0; xlate_wrap < getWrapCount(); xlate_wrap++) {
			mapLogicaltoPhysical.put(xlatePhysicalWrapToLogical(xlate_wrap, determineMapDensity()), xlate_wrap);	
		}

		// getWrapData rejects a WrapData whose arrays are not exactly getRegionCount long, so it
		// is sized from the same count.
		WrapData wd = new WrapData(getRegionCount()  );
		for (int wrap_accessed = 0; wrap_accessed < getWrapCount(); wrap_accessed++) {
			getWrapData(wrap_accessed, wd);
			// A region counts as accessed when either speed is nonzero. lastAccessedWrap keeps the
			// highest logical wrap with any access; when a higher wrap first shows up its lowest
			// accessed region is taken, and on even wraps later accessed regions move
			// lastAccessedRegion forward, so even wraps end at their highest accessed region and
			// odd wraps at their lowest.
			for(int i=0; i < wd.speed_read.length && i < wd.speed_read.length; i++) {
				if (wd.speed_read[i] != 0 || wd.speed_write[i] != 0) {
					if (wd.wrap > lastAccessedWrap) {
						lastAccessedWrap = wd.wrap;
						lastAccessedRegion = i;
					}
					accessedRegions++;
					if (((wd.wrap %2) == 0 )) {
						if ((wd.wrap == lastAccessedWrap) && (i > lastAccessedRegion)) {
							lastAccessedRegion = i;
						}
					}
				}
			}
		}
		
		return true;
    }
    
    

    public int getAccessedRegions()
    {
		return accessedRegions;
    }

    public int getC1C2DataLength() {
        return c1c2DataLength;
    }
    
    /**
     * Bytes per C1 counter in a wrap record: 2 for types 0x45, 0x65, 0x94 and 0x97, otherwise 1;
     * it also picks the classification row.
     */
    int c1c2DataLength = 1;

    public int getLastAccessedRegion() {
        return lastAccessedRegion;
    }

    public int getLastAccessedWrap() {
        return lastAccessedWrap;
    }

    /**
     * Set by the access scan at the end of initialize; both stay 0 when no region shows a speed.
     */
    int lastAccessedWrap=0;
    int lastAccessedRegion=0;

	/**
	 * Returns the 10-character field at marker + 0x1A, or an empty string when no map position is
	 * known.
	 */
	public String getMediaInformation()
	{
		String ret = "";

		if (startOffset != 0) {
			ret = DataFormat.getFixedString(rawData, startOffset + 0x1a, 10);
		}
		return ret;
	}
	
	/**
	 * Reads an unsigned big-endian 16-bit value; the masks stop sign extension of the signed
	 * bytes, so 0xBE, 0xEF gives 0xBEEF (48879) and the result is always 0 to 65535.
	 */
	public static long GETTWOBYTES(byte []  buffer, int offset) {
		int ret = 0;
		ret = (((buffer[offset+0]<<8)&0xff00) + (buffer[offset+1]&0xff));
		return ret;
	}

	/**
	 * Reads a big-endian 32-bit value, but the sum is formed in an int, so a first byte of 0x80 or
	 * more yields a negative long (FF FF FF FF gives -1); callers either cast to int or mask with
	 * 0x00FFFFFF.
	 */
	public static long GETFOURBYTES(byte[] buffer, int offset) {
		int ret = 0;
		ret = (((buffer[offset+0]<<24)&0xff000000) +
			   ((buffer[offset+1]<<16)&0xff0000  ) +
			   ((buffer[offset+2]<<8 )&0xff00    ) +
			   ((buffer[offset+3]<<0 )&0xff      ));
		return ret;
	}


    /**
     * Keys used to read the model, link level and load ID strings from the DataBean.
     */
    public static final String MODEL = "Model";
    public static final String LINK_LEVEL = "Link Level";
    public static final String LOADID = "Load ID";
    /**
     * Reset to these defaults and then overwritten per map type by initialize.
     */
    public int OFFSET_FIRST_ENTRY = 0x18;
    public int MAX_HWRAPS = 32;

    /**
     * Region count for the older densities in getRegionCount and the exact length getTrackData
     * demands of TrackData arrays; getTrackData loops over all 127 regions whatever the density.
     */
    public static int  MAX_LPOS_REGIONS = 127;
    
    String model;
    String linkLevel;
    String loadId;
    /**
     * Empty until a map type that reads the cartridge bytes sets it; get14SpeedTable picks the JB
     * table for any value other than JC.
     */
    String cartridgeType="";
    /**
     * When true, getWrapData reads 4-bit speed codes and getSpeedTable returns the 14-speed
     * tables; set by a load ID at or above the threshold or by map types 0x0F, 0x2C, 0x45, 0x65,
     * 0x94 and 0x97.
     */
    boolean supports14Speeds = false;
    
    int accessedRegions = 0;

    /**
     * Bytes per wrap record inside a region block.
     */
    int size;
    int sizeStatisticalRecord = 0;
    int statisticalRecordOffsetReadBytes = 0;
    /**
     * Byte distance between consecutive region blocks, MAX_HWRAPS * 2 * size plus any padding.
     */
    int offsetNextRegion;
    int speedOffsetInsideRecord;
    int erpOffsetInsideRecord;
    /**
     * The offsets here are relative to the start of a wrap record; 0 means the value is absent,
     * and getWrapData and getStatisticalRecord skip the PES, tension, humidity or
     * counter-extension decoding whose offsets are 0.
     */
    int humidityOffsetInsideRecord;
    int pesSigmaOffset;
    int pesMaxOffset;
    int pesSampleCount;
    int c1CounterExtension;
    int c1uCounterExtension;
    int tentionMean;
    int tentionMin;
    int tentionMax;
    /**
     * Divisor applied twice when scaling PES values: 128 by default, 256 for types 0x94 and 0x97.
     */
    float pesScale;



    /*
     * reads a big-endian value of the given size (at most 8 bytes) as a signed long
     */
    public static long GETMOTOVARLONG(byte[] data, int offset, int size)
    {
    	// Copies size bytes right-aligned into an 8-byte buffer, so BigInteger sees a
    	// two's-complement number padded with leading zero bytes: size 2 with FF FE gives 65534,
    	// and only size 8 can give a negative value (eight FF bytes give -1). A size above 8 makes
    	// the start index negative, copies nothing and returns 0.
    	byte []data_8 = new byte[8];  // to accommodate BigInteger
    	for (int j = (data_8.length - size); j < data_8.length && j >= 0; j++)
    		data_8[j] = data[offset++]; 
    	
    	BigInteger bigint = new BigInteger(data_8);
    	long lVal;
    	lVal = bigint.longValue();
    	
    	return lVal;

    }


    /**
     * Markers are searched from 0x10 up to, not including, 0x4000.
     */
    static final int TMAP_DATA_OFFSET_START = 0x10;
    static final int TMAP_DATA_OFFSET_END = 0x4000;



    /*
     * returns the number of regions in the tape data
     */
    public int getRegionCount()
    {
		// Regions per wrap by density group. The older densities have 127 regions, or 112 when the
		// upper-cased model contains one of the four listed substrings; GEN1, GEN2_ROHS and
		// unknown densities fall through to 0. Each comparison calls determineMapDensity again,
		// which re-reads the header.
		if (determineMapDensity() == TM_DENSITY_GEN2 || determineMapDensity() == TM_DENSITY_GEN3 || determineMapDensity() == TM_DENSITY_GEN4
				|| determineMapDensity() == TM_DENSITY_GEN5 || determineMapDensity() == TM_DENSITY_GEN6 || determineMapDensity() == TM_DENSITY_3592_GEN4 || determineMapDensity() == TM_DENSITY_3592_GEN1
				|| determineMapDensity() == TM_DENSITY_3592_GEN2 || determineMapDensity() == TM_DENSITY_3592_GEN3) {
			if (model.toUpperCase().contains("E08") || model.toUpperCase().contains("TD7") || model.toUpperCase().contains("HH7")
					|| model.toUpperCase().contains("ULTRIUM 7") )  {
				return 112;
			} else {
				return MAX_LPOS_REGIONS;
			}
		} else if (determineMapDensity() == TM_DENSITY_GEN7_M8) {
			return 84;
		} else if (determineMapDensity() == TM_DENSITY_3592_GEN5 || determineMapDensity() == TM_DENSITY_GEN7) {
			// GEN7 and 3592 GEN5 maps give 84 regions when the upper-cased model contains one of
			// the three listed substrings and 112 otherwise.
			if (model.toUpperCase().contains("TD8") || model.toUpperCase().contains("HH8") 
					|| model.toUpperCase().contains("ULTRIUM 8")) {
				return 84;
			} else {
				return 112;				
			}
		} else if (determineMapDensity() == TM_DENSITY_GEN8) {
			return 84;
		} else if (determineMapDensity() == TM_DENSITY_GEN9 ) {
			return 81;
		} else if (determineMapDensity() == TM_DENSITY_GENA ) {
			return 39;
		} else if (determineMapDensity() == TM_DENSITY_359255 ) {
			return 84; 
		} else if (determineMapDensity() == TM_DENSITY_359260 ) {
			return 84;
		}  else if (determineMapDensity() == TM_DENSITY_359270 ) {
			return 40; 
		} 
		
		return 0;
    }


	/**
	 * Wrap count per density, always four data bands times the wraps per band, e.g. 3592 GEN3: 9 x
	 * 8 = 72 = 4 x 18.
	 */
	public static int getWrapCount(int density_Gen) {
		switch (density_Gen) {
		case TM_DENSITY_UNKNOWN:return 0;
		 case TM_DENSITY_GEN2_ROHS: return (8 * 8);	
		case TM_DENSITY_GEN2: return (8 * 8);	
		case TM_DENSITY_3592_GEN1: return (8 * 8);
		case TM_DENSITY_3592_GEN2: return (7 * 8);
		case TM_DENSITY_3592_GEN3: return (9 * 8);
		case TM_DENSITY_GEN4: return (7 * 8);

		case TM_DENSITY_GEN5: return (10	* 8);
		case TM_DENSITY_3592_GEN4: return (10 * 8);
		case TM_DENSITY_GEN6: return (17 * 8);
		case TM_DENSITY_GEN9: return (35 * 8);
		case TM_DENSITY_GENA: return (59 * 8);
		case TM_DENSITY_3592_GEN5: return (20 * 8);
		case TM_DENSITY_GEN7: return (14 * 8);
		case TM_DENSITY_GEN7_M8: return (21 * 8);
		case TM_DENSITY_359255: return (30 * 8);
		case TM_DENSITY_GEN8: return (26 * 8);
		case TM_DENSITY_359260: return (30 * 8);
		case TM_DENSITY_359270: return (74 * 8);

		case TM_DENSITY_GEN1:return (6 * 8);
		case TM_DENSITY_GEN3:return 44;
		default: return 0;
		}
	}

	public int getWrapCount() {
		int density_Gen = determineMapDensity();
		return getWrapCount(density_Gen);
	}
	
    /** Returns the number of tracks for the current tape.
     * @return the number of tracks or 0 if the density is unknown
     */
    public int getNumberOfTracks() {
		// Each listed case equals getWrapCount times density_Heads for that density, e.g. GEN8:
		// 208 wraps x 32 heads = 104 x 64 = 6656; GEN1 and GEN2_ROHS hit the default and return 0.
		switch(determineMapDensity()) {
		case TM_DENSITY_UNKNOWN:return 0;	
		case TM_DENSITY_GEN2: return (64 * 8);	// 512
		case TM_DENSITY_3592_GEN1: return (64 * 8); // 512
		case TM_DENSITY_3592_GEN2: return (56 * 16); // 896
		case TM_DENSITY_3592_GEN3: return (72 * 16); // 1152
		case TM_DENSITY_GEN3: return (44 * 16);	//704
		case TM_DENSITY_GEN4: return (56 * 16);	// 896
		case TM_DENSITY_3592_GEN4: return (80 * 32);	// 2560
		case TM_DENSITY_GEN6: return (68 * 32);	// 2176
		case TM_DENSITY_3592_GEN5: return (160 * 32);
		case TM_DENSITY_GEN9: return (280 * 32);	
		case TM_DENSITY_GEN7: return (112 * 32);	
		case TM_DENSITY_359255: return (240 * 32);
		case TM_DENSITY_GEN8: return (104 * 64);	
		case TM_DENSITY_GEN7_M8: return (168 * 32);
		case TM_DENSITY_359260: return (240 * 32);
		case TM_DENSITY_GEN5: return (40 * 32);
		case TM_DENSITY_359270: return (592 * 32);	
		case TM_DENSITY_GENA: return (472 * 32);	
		default: return 0;
		}
	}

    /**
     * Upper scale value for PES per density; densities not listed, including the older ones, use
     * 256.
     */
    public int getMaxPesValue() {
		switch(determineMapDensity()) {
		case TM_DENSITY_GEN5: return 600;
		case TM_DENSITY_3592_GEN4: return 160;
		case TM_DENSITY_GEN6: return 400;
		case TM_DENSITY_3592_GEN5: return 130;
		case TM_DENSITY_GEN7: return 240;
		case TM_DENSITY_359255: return 100;
		case TM_DENSITY_GEN8: return 120;
		case TM_DENSITY_GEN7_M8: return 170;
		case TM_DENSITY_359260: return 90;
		case TM_DENSITY_GEN9: return 80;
		case TM_DENSITY_359270: return 90;
		case TM_DENSITY_GENA: return 80;
		default: return 256;
		}
    }

    /** Returns the upper scale value for tension, or -1 if tension is not shown for the density. */
    public int getMaxTensionValue() {
		switch(determineMapDensity()) {
		case TM_DENSITY_GEN7:
		case TM_DENSITY_359255:
		case TM_DENSITY_GEN8:
		case TM_DENSITY_GEN7_M8:
		case TM_DENSITY_359260:
		case TM_DENSITY_GEN9:
		case TM_DENSITY_359270:
			return 10;
		default: return -1;
		}
    }
	

    /** Returns the number of heads for the current tape.
     * @return the number of heads or 0 if the density is unknown.
     */
    public int getNumberOfHeads() {
        int density = determineMapDensity();
        // density_Heads has 19 entries, so codes 1 to 19 pass and GEN2_ROHS (20) returns 0.
        if(density == TM_DENSITY_UNKNOWN || density > density_Heads.length)
            return 0;

        int ret = density_Heads[density -1];
        return ret;
    }


    /**
     * Recomputed on each call from the header's half-wrap word and the model, so it follows
     * whatever map initialize last loaded.
     */
    public int determineMapDensity() {
        int ret = determineMapDensity(rawData, startOffset, model);
        return ret;
    }
    
    /**
     * The type word at marker + 4, the same value the scans compare.
     */
    public int determineMapType() {
        return (int)GETTWOBYTES(rawData, startOffset + 4);
    }
    
    /**
     * Takes the high byte of the header word at marker + 2; 0x0312 gives 3, kept as TM_RES_GEN3,
     * while 0x0512 gives 5 and becomes TM_RES_UNKNOWN.
     */
    public static int determineMapRes(byte[] data, int startOffset) {
        int imediumType = (int)GETTWOBYTES(data, startOffset + 2);
        long res = imediumType & 0xff00;
        res >>= 8;
        if (res != TM_RES_HI && res != TM_RES_LO && res != TM_RES_GEN3)
        	res =TM_RES_UNKNOWN;
        return (int)res;
    }


    /**
     * Maps the half-wrap count at header offset 22 to a density code. Where a count is shared, a
     * substring of the product string decides: 32 chooses TM_DENSITY_3592_GEN1 over GEN2, 27 or 28
     * TM_DENSITY_3592_GEN2 over GEN4, 40 or 41 TM_DENSITY_3592_GEN4 over GEN5, and 120, 121 or 136
     * TM_DENSITY_359260 over TM_DENSITY_359255. Any unlisted count gives TM_DENSITY_UNKNOWN.
     */
    public static int determineMapDensity(byte[] data, int startOffset, String productString) {
        int density;
        int max_hwrap = (int)GETTWOBYTES(data, startOffset + 22);
        switch (max_hwrap) {
        case 24:
            density = TM_DENSITY_GEN1;
        	break;
        case 32:
        	if (productString.indexOf("03592J1A") != -1){
                density = TM_DENSITY_3592_GEN1;
            }
            else {
                density = TM_DENSITY_GEN2;
            }
        break;
        case 22:
        	density = TM_DENSITY_GEN3;
        	break;
        case 27:
        case 28:
            if ((productString.indexOf("03592E05") != -1) || (productString.indexOf("03592E06") != -1) || (productString.indexOf("03592E07") != -1)) {
                density = TM_DENSITY_3592_GEN2;
            }
            else {
                density = TM_DENSITY_GEN4;
            }
            break;
        case 36:
            density = TM_DENSITY_3592_GEN3;

        break;
        case 40:
        case 41:
            if (productString.indexOf("03592E07") != -1)
            	density = TM_DENSITY_3592_GEN4;

            else
                density = TM_DENSITY_GEN5;
            break;
            
	     case 56:
	    	 density = TM_DENSITY_GEN7;
	    	 break;
	     case 68:
	     case 69:
	    	 density = TM_DENSITY_GEN6;
	    	 break;  
		 case 80:
			 density = TM_DENSITY_3592_GEN5;
			 break;
		 case 84:
		    density = TM_DENSITY_GEN7_M8;
			break;
		 case 104:
		     density = TM_DENSITY_GEN8;
		     break;
		 case 120:
	     case 121:
		 case 136:  // this should include 120 wrapper
			 if (productString.indexOf("0359260") != -1) {
			     density = TM_DENSITY_359260;
			 } else {
			     density = TM_DENSITY_359255;
			 }
		     break;  
		case 140:
		     density = TM_DENSITY_GEN9;
	     break;
		 case 236:
		     density = TM_DENSITY_GENA;
		     break;  
		case 296:
		    density = TM_DENSITY_359270;
		break;
		default:
        	density = TM_DENSITY_UNKNOWN;
        }
        return density;
    }

    /**
     * Masks bits 1 and 2 of the header word at offset 24; 0x0016 & 6 = 6 gives true, 0x0004 & 6 =
     * 4 gives false.
     */
    public static boolean tmfDetermineValidLpos0 (byte[] data, int startOffset) {
        int lpos0_flags;
        boolean valid_lpos0 = false;
        int erp_plus_fmtmode = (int)GETTWOBYTES(data, startOffset + 24);
        lpos0_flags = erp_plus_fmtmode & 0x0006;
        if (lpos0_flags == 6) {
            valid_lpos0 = true;
        }
        return (valid_lpos0);
    }

    /**
     * Types 0x65, 0x94 and 0x97 always report PES; type 0x45 does only when bit 0x1000 of the
     * header word at offset 24 is set, the same flag initialize tests before setting its PES
     * offsets.
     */
    public static boolean isPESSupported(byte[] data, int startOffset) 
    {
    	boolean pesSupported = false;
    	
        int type = (int)GETTWOBYTES(data, startOffset + 4);
        if (type == 0x65 || type == 0x94 || type == 0x97) pesSupported = true;
        if (type == 0x45) {
	    	int erp_plus_fmtmode = (int)GETTWOBYTES(data, startOffset + 24);
	        int tmp = erp_plus_fmtmode & 0x1000;
	        if (tmp != 0 ) {
	        	pesSupported = true;
	        }
        }
        return pesSupported;
   	
    }

    public boolean isTapePhysicalParameterTensionSupported(String model2Check, String uCode2Check) {
        return isTapePhysicalParameterTensionSupported(rawData,
                startOffset, model2Check,uCode2Check);
    }

    /**
     * Type 0x97 always supports tension; types 0x94 and 0x65 depend on the firmware from the link
     * level. Firmware starting with D3I5 must sort at or above D3I5_610; any other must sort at or
     * above K000 in plain string order, and since a lowercase z sorts after K000, firmware
     * starting with z or containing (z or XXXX is excluded separately.
     */
    public static boolean isTapePhysicalParameterTensionSupported(byte[] data, int startOffset, String model2Check, String linkLevel) {
        int type = (int)GETTWOBYTES(data, startOffset + 4);
		String firmware = DataFormat.getFirmwareFromLinkLevel(linkLevel.getBytes(), false);
        boolean supported = false;
        if (type == 0x97) {
        	supported = true;
        }
        
        if (type == 0x94 || type == 0x65) {
    		if (firmware.startsWith("D3I5")) {
    			if (firmware.compareTo("D3I5_610") >= 0)
    			{
    				supported = true;
    			}
    		} else if (firmware.compareTo("K000") >= 0 && !firmware.startsWith("z")  && !firmware.contains("XXXX") && !firmware.contains("(z"))
    		{
    			supported = true;
    		}
        } 
        
		return(supported);
    }
    
    public boolean isTapePhysicalParameterHumiditySupported(String model2Check, String uCode2Check) {
        return isTapePhysicalParameterHumiditySupported(rawData,
                startOffset, model2Check,uCode2Check);
    }

    /**
     * Same firmware rules as the tension check, but only type 0x94 depends on them; type 0x97 is
     * always supported and every other type never is.
     */
    public static boolean isTapePhysicalParameterHumiditySupported(byte[] data, int startOffset, String model2Check, String linkLevel) {
        int type = (int)GETTWOBYTES(data, startOffset + 4);
		String firmware = DataFormat.getFirmwareFromLinkLevel(linkLevel.getBytes(), false);
        boolean supported = false;
        if (type == 0x97) {
        	supported = true;
        }
        if (type == 0x94) {
    		if (firmware.startsWith("D3I5")) {
    			if (firmware.compareTo("D3I5_610") >= 0)
    			{
    				supported = true;
    			}
    		} else if (firmware.compareTo("K000") >= 0 && !firmware.startsWith("z") && !firmware.contains("XXXX") && !firmware.contains("(z"))
    		{
    			supported = true;
    		}
        } 
        
		return(supported);
    }

    
    public boolean isPESSupported() {
    	return isPESSupported(rawData,startOffset);
    }


    public boolean isERPSupported() {
    	return isERPSupported(rawData,startOffset);
    }

    /**
     * Returns true for every map.
     */
    public static boolean isERPSupported(byte[] data, int startOffset) {
    	boolean erpSupported = true; 
    	
    	return erpSupported ;
    }

    /**
     * Fills corrected and uncorrected C1 counts and speeds for one track across all 127 regions.
     * Tracks run band by band, then head by head, then by position in the band: for GEN2 (8 heads,
     * 16 wraps per band) track 300 gives band slot 300 / 128 = 2, data band datband_order[2] = 0,
     * head (300 / 16) % 8 = 2 and position 300 % 16 = 12, whose track_order entry is 7, so the
     * logical wrap is 0 x 16 + 7 = 7.
     */
    public boolean getTrackData(int track, TrackData ptd)
    {
        int x;

        int dens = determineMapDensity();
        if (dens == TM_DENSITY_UNKNOWN)
            return false;

        if (ptd.c1_corr.length != MAX_LPOS_REGIONS)
            return false;

        if (ptd.c1_uncorr.length != MAX_LPOS_REGIONS)
            return false;

        // The upper bound keeps track / (heads x wrapsPerBand) below 4, inside datband_order.
        if (track >= getNumberOfTracks())
            return false;

        if (track < 0)
            return false;


        int nHeads = density_Heads[dens - 1];
        int nWrapsDataBand = density_WrapsDataBand[dens - 1];

        int temp = track / (nHeads * nWrapsDataBand);
        int iDatBan = datband_order[temp];
        // position of the track's wrap inside its data band
        int iPessWrap = track % nWrapsDataBand;

        ptd.clear();

        ptd.track = track;
        ptd.head = (track / nWrapsDataBand) % nHeads;

        ptd.wrap = nWrapsDataBand * iDatBan + track_order[dens-1][iPessWrap];

        for (int i = 0; i < MAX_LPOS_REGIONS; i++) {

            // get speed
            int offset_for_speed_data = startOffset + OFFSET_FIRST_ENTRY;
            // A region is decoded only when its speed byte lies inside rawData; regions past the
            // end keep whatever ptd.clear left.
            offset_for_speed_data += (i + 1) * offsetNextRegion + ptd.wrap * size
                    + speedOffsetInsideRecord;

            if (offset_for_speed_data < rawData.length) {
                x = startOffset + OFFSET_FIRST_ENTRY;
                // Corrected counters sit at the start of the record, one counter of c1c2DataLength
                // bytes per head.
                x += (i + 1) * offsetNextRegion + ptd.wrap * size + c1c2DataLength * ptd.head;

                int c1 = ((int) rawData[x]) & 0x0FF;
                if (c1c2DataLength == 2) {
                    c1 <<= 8;
                    c1 += (int) rawData[x + 1] & 0xFF;
                }
                // Each head owns two extension bits in 4-byte words starting at
                // c1CounterExtension: head h uses the word at (h / 16) * 4, bits 2 * (h % 16), and
                // they become bits 16 and 17 of the count. For head 18 the word at +4 is shifted
                // by 4, and extension bits 01 over a 16-bit count of 5 give 65541.
                if (c1CounterExtension>0) {
                	// two extension bits per head, 16 heads per 4-byte word
                	long counterEx = GETFOURBYTES(rawData, startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion +
                			ptd.wrap * size + c1CounterExtension + ((ptd.head/16)*4));
                	c1 |= ((counterEx>>(2*(ptd.head%16)))&3)<<16;
                }
                ptd.c1_corr[i] = c1;

                // The uncorrected counters follow all heads' corrected counters, c1c2DataLength *
                // nHeads bytes later.
                x += c1c2DataLength * nHeads;
                int c1uc = ((int) rawData[x]) & 0x0FF;
                if (c1c2DataLength == 2) {
                    c1uc <<= 8;
                    c1uc += (int) rawData[x + 1] & 0xFF;
                }
                if (c1uCounterExtension>0) {
                	long counterEx = GETFOURBYTES(rawData, startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion +
                			ptd.wrap * size + c1uCounterExtension + ((ptd.head/16)*4));
                	c1uc |= ((counterEx>>(2*(ptd.head%16)))&3)<<16;
                }
                ptd.c1_uncorr[i] = c1uc;


                // Low 3 bits give the write speed code and bits 4 to 6 the read speed code.
                int speed = ((int) rawData[offset_for_speed_data]) & 0x0FF;

                ptd.speed_write[i] = speed & 0x07;
                speed >>= 4;
                ptd.speed_read[i] = speed & 0x07;
            }



        }


        return true;
    }

    /**
     * Fills speeds, the ERP flag word and, where the layout has them, PES and tension values for
     * every region of one physical wrap. The wrap is translated to its logical number the same way
     * as xlatePhysicalWrapToLogical and that number addresses the records, while the caller's
     * number is kept in physicalWrap.
     */
    public boolean getWrapData(int wrap, WrapData wd)
    {
        int x;

        int dens = determineMapDensity();
        if (dens == TM_DENSITY_UNKNOWN)
            return false;

        // Rejects codes beyond the 19 track_order rows.
        if (dens > track_order.length)
            return false;

        // Each per-region array checked here must be exactly getRegionCount long.
        if (wd.speed_read.length != getRegionCount())
            return false;

        if (wd.speed_write.length != getRegionCount())
            return false;

        if (wrap >= getWrapCount(dens))
            return false;

        if (wd.pesMax.length != getRegionCount())
            return false;
        
        if (wd.pesSigma.length != getRegionCount())
            return false;

        if (wrap < 0)
            return false;


        // wrap / stride stays below 4 because the bound check above keeps wrap under getWrapCount,
        // which is 4 x stride.
        int stride = density_WrapsDataBand[dens - 1];
        int temp = wrap / stride;
        int iDatBan = datband_order[temp];
        // position of the wrap inside its data band
        int iPessWrap = wrap % stride;

        wd.clear();

        // The position in the band comes from track_order.
        wd.wrap = (iDatBan)*stride + track_order[dens-1][iPessWrap];
        wd.physicalWrap = wrap;


        for (int i = 0; i < getRegionCount(); i++) {

            x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
                    speedOffsetInsideRecord;

            // Regions whose speed byte lies past the end of rawData are skipped and keep their
            // cleared values.
            if (x < rawData.length) {

                // get speed
                int c1 = ((int) rawData[x]) & 0x0FF;

                // With 14 speeds each nibble is a 4-bit code, otherwise only 3 bits count: a byte
                // 0x5C gives write 12 and read 5 in 14-speed mode, write 4 and read 5 otherwise.
                if (supports14Speeds)
                	wd.speed_write[i] = c1 & 0x0F;
                else
                	wd.speed_write[i] = c1 & 0x07;

                c1 >>= 4;

                if (supports14Speeds)
                	wd.speed_read[i] = c1 & 0x0F;
                else
                	wd.speed_read[i] = c1 & 0x07;

                // get ERP flags
                long erp = 0;

                // The translators below take the record start and add their own offsets.
                x -= speedOffsetInsideRecord;  // back up to start of region

				// ERP flags come from three sources: types 0x94 and 0x97, and type 0x65, build the
				// word from scattered detail bits, while every other type stores it as a 4-byte
				// big-endian word at erpOffsetInsideRecord.
				if (determineMapType() == 0x94 || determineMapType() == 0x97)
				{
					erp = xlateErpDetail4Type94(x);
				} else if (determineMapType() != 0x65) {
	                x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
	                        erpOffsetInsideRecord;
	
	                // Assembled in a long, so a stored bit 31 yields a positive value up to
	                // 0xFFFFFFFF, whereas the translators set that bit sign-extended as
	                // 0xFFFFFFFF80000000.
	                for (int j = 0; j < 4; j++) {
	                    erp <<= 8;
	                    erp += (int) rawData[x + j] & 0x0FF;
	                }
				} else {
					erp = xlateErpDetail4Type65(x);
				}

				wd.erpDetail[i] = erp;

            	// PES is decoded only when all three offsets are set, which initialize does for
            	// types 0x65, 0x94, 0x97 and for 0x45 with the PES header flag; a zero sample
            	// count leaves the region's PES values as cleared.
            	if (pesSigmaOffset != 0 && pesMaxOffset != 0 && pesSampleCount != 0) {
					x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
							pesSampleCount;

					int sampleCount = (int)GETTWOBYTES(rawData, x);

					if (sampleCount > 0) {
						x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
								pesSigmaOffset;

						// The sigma sum is a 24-bit value taken from the low three bytes of the
						// 4-byte word.
						int pesSigma = (int)GETFOURBYTES(rawData, x) & 0x00FFFFFF;

						x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
								pesMaxOffset;

						int pesMax = (int)GETTWOBYTES(rawData, x);

						// Sigma is the square root of the mean sum divided by pesScale squared,
						// times 1000; max applies the same scaling without a count. With pesScale
						// 128, a sum of 32768 over 2 samples gives sqrt(16384 / 16384) x 1000 =
						// 1000, and a max of 4096 gives sqrt(0.25) x 1000 = 500.
						wd.pesSigma[i] = (float) Math.sqrt((pesSigma/(1.0 * sampleCount))/pesScale/pesScale)*1000.0f;
						wd.pesMax[i] = (float) Math.sqrt(pesMax/pesScale/pesScale)* 1000.0f;
					}
            	}
            	
            	// Tension shares the PES sample count; types 0x65, 0x94 and 0x97 set the three
            	// tension offsets.
            	if (tentionMax != 0 && tentionMean != 0 && tentionMin != 0 && pesSampleCount != 0) {
					x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
							pesSampleCount;

					int sampleCount = (int)GETTWOBYTES(rawData, x);

					if (sampleCount > 0) {
						x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
								tentionMean;
						
						// Tension values carry 8 fractional bits, hence the division by 256: a sum
						// of 7680 over 10 samples gives 768 / 256 = 3.0, and a stored max of 640
						// gives 2.5.
						int tentionMeanSum = (int)GETFOURBYTES(rawData, x) & 0x00FFFFFF;

						x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
								tentionMax;

						// These locals shadow the offset fields only from their declarations on,
						// so the offset expressions just before them still use the fields
						// tentionMax and tentionMin.
						int tentionMax = (int)GETTWOBYTES(rawData, x);
						x = startOffset + OFFSET_FIRST_ENTRY + (i + 1) * offsetNextRegion + wd.wrap * size +
								tentionMin;
						int tentionMin = (int)GETTWOBYTES(rawData, x);

						wd.tensionMean[i] = (float) ((tentionMeanSum/(1.0 * sampleCount))/256.0);
						wd.tensionMax[i] = tentionMax/256.0f;
						wd.tensionMin[i] = tentionMin/256.0f;

					}
            	}
            }

        }

        return true;
    }

    /*
     * builds the ERP flag word of a region from the detail bytes of a type 0x65 map
     */
    private long xlateErpDetail4Type65(int offset)
    {
    	// Builds the ERP flag word of a type 0x65 record from detail bits. The byte at
    	// erpOffsetInsideRecord supplies the top flags: 0x80 sets bit 31 sign-extended across the
    	// upper long, 0x40 sets bit 30 and 0x20 bit 29. The other bits come from detail bytes
    	// whose offsets depend on the density group below.
    	long result = 0;
    	if ((rawData[offset + erpOffsetInsideRecord] & 0x80) != 0)
    		result |= 0xFFFFFFFF80000000L;
    	if ((rawData[offset + erpOffsetInsideRecord] & 0x40) != 0)
    		result |= 0x40000000;
    	if ((rawData[offset + erpOffsetInsideRecord] & 0x20) != 0)
    		result |= 0x20000000;
   		// For these five densities each detail offset is 44 bytes lower than in the other branch,
   		// e.g. 287 - 66 = 221 = 265 - 44, the same 44 bytes by which the compact type 0x65 layout
   		// in initialize moves its speed offset.
   		if (determineMapDensity() == TM_DENSITY_GEN7_M8 ||  determineMapDensity() == TM_DENSITY_GEN8 || determineMapDensity() == TM_DENSITY_3592_GEN5  || determineMapDensity() == TM_DENSITY_359255 || determineMapDensity() == TM_DENSITY_359260) {
			// Bit 28 needs its detail bit plus bit 31 or bit 30 already set; the mask
			// 0xFFFF_FFFF_C000_0000 leaves out bit 29, so bit 29 alone does not qualify.
			if ((rawData[offset + 287 - 66] & 2) != 0 && (result & 0xFFFF_FFFF_C000_0000L) != 0)
				result |= 0x10000000;
			if ((rawData[offset + 264 - 66] & 31) != 0)
				result |= 0x08000000;
			if ((rawData[offset + 264 - 66] & 128) != 0)
				result |= 0x04000000;
			if ((rawData[offset + 288 - 66] & 1) != 0)
				result |= 0x02000000;
			if ((rawData[offset + 286 - 66] & 192) != 0)
				result |= 0x01000000;
			if ((rawData[offset + 287 - 66] & 1) != 0)
				result |= 0x00800000;
			if ((rawData[offset + 286 - 66] & 4) != 0)
				result |= 0x00400000;
			if ((rawData[offset + 275 - 66] & 32) != 0)
				result |= 0x00200000;
			if ((rawData[offset + 288 - 66] & 128) != 0)
				result |= 0x00100000;
			if ((rawData[offset + 288 - 66] & 64) != 0)
				result |= 0x00040000;
			if ((rawData[offset + 264 - 66] & 32) != 0)
				result |= 0x00002000;
			if ((rawData[offset + 272 - 66] & 4) != 0)
				result |= 0x00020000;
			if ((rawData[offset + 272 - 66] & 16) != 0)
				result |= 0x00010000;
			if ((rawData[offset + 272 - 66] & 8) != 0)
				result |= 0x00008000;
			if ((rawData[offset + 272 - 66] & 2) != 0)
				result |= 0x00004000;
			if ((rawData[offset + 272 - 66] & 1) != 0)
				result |= 0x00001000;
		} else {
			if ((rawData[offset + 265] & 2) != 0 && (result & 0xFFFF_FFFF_C000_0000L) != 0)
				result |= 0x10000000;
			// Here bit 27 is set only when the low 5 bits hold 1 to 7, while the other branch
			// accepts any nonzero value.
			if ((rawData[offset + 242] & 31) < 8 && (rawData[offset + 242] & 31) > 0) {
					result |= 0x08000000;
			}
			if ((rawData[offset + 242] & 128) != 0)
				result |= 0x04000000;
			if ((rawData[offset + 266] & 1) != 0)
				result |= 0x02000000;
			if ((rawData[offset + 264] & 192) != 0)
				result |= 0x01000000;
			if ((rawData[offset + 265] & 1) != 0)
				result |= 0x00800000;
			if ((rawData[offset + 264] & 4) != 0)
				result |= 0x00400000;
			if ((rawData[offset + 253] & 32) != 0)
				result |= 0x00200000;
			if ((rawData[offset + 266] & 128) != 0)
				result |= 0x00100000;
			if ((rawData[offset + 266] & 64) != 0)
				result |= 0x00040000;
			if ((rawData[offset + 242] & 32) != 0)
				result |= 0x00002000;
			if ((rawData[offset + 250] & 4) != 0)
				result |= 0x00020000;
			if ((rawData[offset + 250] & 16) != 0)
				result |= 0x00010000;
			if ((rawData[offset + 250] & 8) != 0)
				result |= 0x00008000;
			if ((rawData[offset + 250] & 2) != 0)
				result |= 0x00004000;
			if ((rawData[offset + 250] & 1) != 0)
				result |= 0x00001000;
		}


    	// Neither translator sets bit 19 (0x00080000), and the short labels of the newest density
    	// group have no entry for it either.
    	return result;
	}
	/**
	 * Same flag assembly for types 0x94 and 0x97; each detail offset is 24 bytes above its
	 * counterpart in the non-compact type 0x65 branch (289 against 265, 274 against 250), the same
	 * 24 bytes separating their speed offsets 267 and 243.
	 */
	private long xlateErpDetail4Type94(int offset)
	{
		long result = 0;
		if ((rawData[offset + erpOffsetInsideRecord] & 0x80) != 0)
			result |= 0xFFFFFFFF80000000L;
		if ((rawData[offset + erpOffsetInsideRecord] & 0x40) != 0)
			result |= 0x40000000;
		if ((rawData[offset + erpOffsetInsideRecord] & 0x20) != 0)
			result |= 0x20000000;

		if ((rawData[offset + 289] & 2) != 0 && (result & 0xFFFF_FFFF_C000_0000L) != 0)
			result |= 0x10000000;
		// Bit 27 needs nonzero low 5 bits and a signed byte of at most 8; bytes of 0x80 and above
		// are negative in Java and pass, so 0x81 sets the bit while 0x21 (33) does not.
		if ((rawData[offset + 266] & 31) != 0 && rawData[offset+266] <= 8)
			result |= 0x08000000;
		if ((rawData[offset + 266] & 128) != 0)
			result |= 0x04000000;
		if ((rawData[offset + 290] & 1) != 0)
			result |= 0x02000000;
		if ((rawData[offset + 288] & 192) != 0)
			result |= 0x01000000;
		if ((rawData[offset + 289] & 1) != 0)
			result |= 0x00800000;
		if ((rawData[offset + 288] & 4) != 0)
			result |= 0x00400000;
		if ((rawData[offset + 277] & 32) != 0)
			result |= 0x00200000;		
		if ((rawData[offset + 290] & 128) != 0)
			result |= 0x00100000;
		if ((rawData[offset + 290] & 64) != 0)
			result |= 0x00040000;
		if ((rawData[offset + 266] & 32) != 0)
			result |= 0x00002000;
		if ((rawData[offset + 274] & 4) != 0)
			result |= 0x00020000;
		if ((rawData[offset + 274] & 16) != 0)
			result |= 0x00010000;
		if ((rawData[offset + 274] & 8) != 0)
			result |= 0x00008000;
		if ((rawData[offset + 274] & 2) != 0)
			result |= 0x00004000;
		if ((rawData[offset + 274] & 1) != 0)
			result |= 0x00001000;

		return result;
	}
	
    /**
     * Reads the statistical record of one physical wrap. Records sit in the block at
     * OFFSET_FIRST_ENTRY, which has no region term, indexed by logical wrap times
     * sizeStatisticalRecord; times, pauses and data set counts are 4-byte fields at offsets 12 to
     * 48. Returns false for unknown density, an out-of-range wrap or a type without a statistical
     * record.
     */
    public boolean getStatisticalRecord(int wrap, WrapStatisticalReord wsr)
    {
        int dens = determineMapDensity();
        if (dens == TM_DENSITY_UNKNOWN)
            return false;

        if (wrap >= getWrapCount(dens))
            return false;

        if (wrap < 0)
            return false;
        
        if (sizeStatisticalRecord == 0)
            return false;

		int nWrapsDataBand = density_WrapsDataBand[dens - 1];
		int temp = wrap / nWrapsDataBand;
		int iDatBan = datband_order[temp];
		int iPessWrap = wrap % nWrapsDataBand;

		wsr.clear();
        wsr.wrap = (iDatBan)*nWrapsDataBand + track_order[dens-1][iPessWrap];
        wsr.physicalWrap = wrap;

		// For type 0x0C, logical wrap 5 starts at startOffset + 0x130 + 5 x 88 = startOffset +
		// 744.
		int offset = wsr.wrap * sizeStatisticalRecord + startOffset + OFFSET_FIRST_ENTRY;
		wsr.readTime = (int)GETFOURBYTES(rawData, offset + 12);
		wsr.writeTime = (int)GETFOURBYTES(rawData, offset + 16);
		wsr.readErpTime = (int)GETFOURBYTES(rawData, offset + 20);
		wsr.writeErpTime = (int)GETFOURBYTES(rawData, offset + 24);
		wsr.readPause = (int)GETFOURBYTES(rawData, offset + 28);
		wsr.writePause = (int)GETFOURBYTES(rawData, offset + 32);
		wsr.writeOtherErpTime = (int)GETFOURBYTES(rawData, offset + 36);
		wsr.readOtherErpTime = (int)GETFOURBYTES(rawData, offset + 40);
		wsr.readDataSetCount = (int)GETFOURBYTES(rawData, offset + 44);
		wsr.writeDataSetCount = (int)GETFOURBYTES(rawData, offset + 48);
		
        if (statisticalRecordOffsetReadBytes > 0) {
			wsr.readBytes = GETMOTOVARLONG(rawData, offset + statisticalRecordOffsetReadBytes, 8);
			wsr.writeBytes = GETMOTOVARLONG(rawData, offset + statisticalRecordOffsetReadBytes+8, 8);
		}
	
		// Environment values are read only for types that set a humidity offset: 0x65, 0x94 and
		// 0x97.
		if (humidityOffsetInsideRecord != 0) {
			// From here offset points at the environment block: 2-byte reading counts for BOT, MOT
			// and EOT at +0, +2 and +4, then per position a 12-byte group of humidity max and min
			// bytes, temperature max and min bytes, and 4-byte humidity and temperature sums.
			offset += humidityOffsetInsideRecord;
			// Min and max are single signed bytes taken as stored.
			wsr.humidityBOTMin = rawData[offset+13];
			wsr.humidityBOTMax = rawData[offset+12];
			int numberOfReadings = (int)GETTWOBYTES(rawData, offset);
			int sum = (int)GETFOURBYTES(rawData, offset+16);
			// Means use integer division and stay untouched when the count is 0; temperature
			// reuses the humidity reading count of the same position.
			if (numberOfReadings != 0)
				wsr.humidityBOTMean = sum / numberOfReadings;
			
			wsr.humidityMOTMin = rawData[offset+25];
			wsr.humidityMOTMax = rawData[offset+24];
			numberOfReadings = (int)GETTWOBYTES(rawData, offset+2);
			sum = (int)GETFOURBYTES(rawData, offset+28);
			if (numberOfReadings != 0)
				wsr.humidityMOTMean = sum / numberOfReadings;
			
			wsr.humidityEOTMin = rawData[offset+37];
			wsr.humidityEOTMax = rawData[offset+36];
			numberOfReadings = (int)GETTWOBYTES(rawData, offset+4);
			sum = (int)GETFOURBYTES(rawData, offset+40);
			if (numberOfReadings != 0)
				wsr.humidityEOTMean = sum / numberOfReadings;
			
			wsr.temperatureBOTMin = rawData[offset+15];
			wsr.temperatureBOTMax = rawData[offset+14];
			numberOfReadings = (int)GETTWOBYTES(rawData, offset);
			sum = (int)GETFOURBYTES(rawData, offset+20);
			if (numberOfReadings != 0)
				wsr.temperatureBOTMean = sum / numberOfReadings;
			wsr.temperatureMOTMin = rawData[offset+27];
			wsr.temperatureMOTMax = rawData[offset+26];
			numberOfReadings = (int)GETTWOBYTES(rawData, offset+2);
			sum = (int)GETFOURBYTES(rawData, offset+32);
			if (numberOfReadings != 0)
				wsr.temperatureMOTMean = sum / numberOfReadings;
			wsr.temperatureEOTMin = rawData[offset+39];
			wsr.temperatureEOTMax = rawData[offset+38];
			numberOfReadings = (int)GETTWOBYTES(rawData, offset+4);
			sum = (int)GETFOURBYTES(rawData, offset+44);
			if (numberOfReadings != 0)
				wsr.temperatureEOTMean = sum / numberOfReadings;
		}
		// Read and write region counts come from the speed codes of the same physical wrap through
		// getWrapData and are set only when that call succeeds.
		WrapData wd = new WrapData(getRegionCount());
		if (getWrapData(wrap, wd)) {
			wsr.readRegionsAccessed = 0;
			wsr.writeRegionsAccessed = 0;
			for (int  i = 0; i < wd.speed_read.length; i++) {
				if (wd.speed_read[i] != 0) 
					wsr.readRegionsAccessed++;
				if (wd.speed_write[i] != 0)
					wsr.writeRegionsAccessed++;
			}
		}
        return true;
    }
    
    /**
     * Scans every physical wrap, skips those whose record cannot be read and keeps the largest
     * value of the chosen kind; max starts at 0, so the result is never negative.
     */
    public long getStatisticalMaxValue(MAX_TYPE type)
    {
    	long max = 0;
    	WrapStatisticalReord wsr = new WrapStatisticalReord();
        for (int i = 0; i < getWrapCount(); i++) {
        	if (getStatisticalRecord(i, wsr)) {
        		long tmp = 0;
        		switch (type) {
        			case TOTAL_READ_TIME: tmp=wsr.getTotalReadTime(); break;
        			case TOTAL_WRITE_TIME: tmp=wsr.getTotalWriteTime(); break;
        			case MAX_READ_TIME: tmp=wsr.readTime; break;
        			case MAX_WRITE_TIME: tmp = wsr.writeTime; break;
        			case MAX_READ_BYTES: tmp = wsr.readBytes; break;
        			case MAX_WRITE_BYTES: tmp = wsr.writeBytes; break;
        			case MAX_READ_DATA_SETS: tmp = wsr.readDataSetCount; break;
        			case MAX_WRITE_DATA_SETS: tmp = wsr.writeDataSetCount; break;
        			case MAX_HUMIDITY: tmp = wsr.humidityBOTMax; break;
        			case MAX_TEMPARATURE: tmp = wsr.temperatureBOTMax; break;
        			case MAX_XFERRATE: {
        				float xferRate= 0;
        				if (wsr.isReadDataValid() && wsr.readTime > 0 && wsr.readBytes != 0) {
        					// Rates are MiB per second with times in milliseconds; the byte count
        					// is divided as a long first, so partial MiB are dropped. 314572800
        					// bytes read in 2000 ms give 300 / 2.0 = 150.
        					xferRate = wsr.readBytes/(1024l*1024l);
                			xferRate = (float)(xferRate / (wsr.readTime / 1000.0));
                			tmp = (long)xferRate;
        				}
        				
        				if (wsr.isWriteDataValid() && wsr.writeTime > 0 && wsr.writeBytes != 0) {
        					xferRate = wsr.writeBytes/(1024l*1024l);
                			xferRate = (float)(xferRate / (wsr.writeTime / 1000.0));
                			// The write rate replaces the read rate only when larger.
                			if (xferRate > tmp)
                				tmp = (long)xferRate;
        				}
        				// rates between 0 and 10 are reported as 10
        				if (xferRate > 0 && xferRate < 10 && tmp < 10)
        					tmp=10;
        			}
        			break;
        		}
        		if (tmp > max)
        			max = tmp;
        	}
        }
        
        return max;
      }  


    /**
     * Translates a physical wrap to its logical number: the data band comes from
     * datband_order[wrap / wrapsPerBand] and the offset in the band from track_order. For GEN2 (16
     * wraps per band) wrap 0 gives 3 x 16 + 0 = 48, and wrap 20 gives band 1 and position 4, so 1
     * x 16 + 8 = 24. Unknown density returns 0.
     */
    public static int xlatePhysicalWrapToLogical(int wrapPhysical, int density_Gen) {
		int logicalWrap = -1;

		if (density_Gen == TM_DENSITY_UNKNOWN)
			return logicalWrap = 0;
		if (density_Gen == TM_DENSITY_GEN2_ROHS)
			density_Gen = TM_DENSITY_GEN2;
		
		// A wrap beyond the last is clamped to the last one, e.g. GEN2 wrap 70 becomes 63, and a
		// negative wrap becomes 0.
		if (wrapPhysical >= getWrapCount(density_Gen))
			wrapPhysical = getWrapCount(density_Gen) -1;


		if (wrapPhysical < 0)
			wrapPhysical = 0;

		int iDatBan;
		int iWraPessWrap;

		int nWrapsDataBand = density_WrapsDataBand[density_Gen - 1];
		int temp = wrapPhysical / nWrapsDataBand;
		iDatBan = datband_order[temp];
		iWraPessWrap = wrapPhysical % nWrapsDataBand;
		
		logicalWrap = (iDatBan) * nWrapsDataBand + track_order[density_Gen - 1][iWraPessWrap];

		return logicalWrap;
    }

    /**
     * Looks up the physical wrap recorded by initialize; a logical wrap with no entry yields null,
     * and unboxing it to int throws NullPointerException.
     */
    public int xlateLogicalToPhysicalWrapTo(int logicalWrap) {
		return mapLogicaltoPhysical.get(logicalWrap);

    }

    HashMap<Integer,Integer> mapLogicaltoPhysical = new HashMap<>();

    /**
     * Wraps per data band for a density code; GEN2_ROHS is folded into GEN2 so the index stays
     * within the 19-entry table.
     */
    public static int getWrapCountEachDataBand(int density_Gen) {
		int nWrapsDataBandModel;

		if (density_Gen == TM_DENSITY_UNKNOWN)
			return 0;
		if (density_Gen == TM_DENSITY_GEN2_ROHS)
			density_Gen = TM_DENSITY_GEN2;
		
		nWrapsDataBandModel = density_WrapsDataBand[density_Gen - 1];

		return nWrapsDataBandModel;
    }

    public int getWrapCountEachDataBand() {
		int density_Gen = determineMapDensity();
		int nWrapsDataBandModel;

		if (density_Gen == TM_DENSITY_UNKNOWN)
			return 0;
		if (density_Gen == TM_DENSITY_GEN2_ROHS)
			density_Gen = TM_DENSITY_GEN2;
		
		nWrapsDataBandModel = density_WrapsDataBand[density_Gen - 1];

		return nWrapsDataBandModel;
    }

    // 4-byte value at offset 8 of the map header
    public int getLpos3(){
        long lpos = GETFOURBYTES(rawData, (startOffset + 8));
        return (int) lpos;
    }

	/**
	 * 4-byte header value at marker + 16, cast to int so a set high bit gives a negative result.
	 */
	public int getLposEachRegion(){
        long lpos = GETFOURBYTES(rawData, (startOffset + 16));
        return (int) lpos;
	}
	
	/**
	 * Picks the 14-speed tables when 4-bit speed codes are in use and the shorter tables
	 * otherwise.
	 */
	public String[] getSpeedTable() {
		return supports14Speeds?get14SpeedTable():get7SpeedTable();
	}
	

	/**
	 * Densities without a case here, such as GEN5 and all newer ones, get null.
	 */
	public String[] get7SpeedTable() {

	    String[] speedTable = null;
	
		switch (determineMapDensity()) {
			case TM_DENSITY_GEN3:
	            if (model.indexOf("HH3") >=0) {
	                speedTable = mediaSpeedTable3580Gen3_hh;
	            } else {
	                speedTable = mediaSpeedTable3580Gen3;
	            }
	            break;
	        case TM_DENSITY_GEN4:
				// Compares the link level from index 2 on, in plain string order, with 071003a to
				// choose the seven-entry Gen4 table.
				if (linkLevel.substring(2).compareTo("071003a") >= 0)
					speedTable = mediaSpeedTable3580Gen4_table2;
	            else
					speedTable = mediaSpeedTable3580Gen4;
	            break;
	        case TM_DENSITY_GEN2:
	        case TM_DENSITY_GEN1:
	            speedTable = mediaSpeedTable3580Gen2;
	            break;
	
	        case TM_DENSITY_3592_GEN1:
	            speedTable = mediaSpeedTable3592Gen1;
	            break;
	
	        case TM_DENSITY_3592_GEN2:
	            speedTable = mediaSpeedTable3592Gen2;
	            break;
	
	        case TM_DENSITY_3592_GEN3:
	            speedTable = mediaSpeedTable3592Gen3;
	            break;
	
			case TM_DENSITY_GEN6:
			    speedTable = mediaSpeedTable3580Gen6;
			    break;
				
	    }
		return speedTable;
	}

	public String[] get14SpeedTable() {

	    String[] speedTable = null;
	
		// TM_DENSITY_GEN7_M8 reuses the GEN7 labels, GEN6 gets the same table as in
		// get7SpeedTable, and any density without a case gets null.
		switch (determineMapDensity()) {
		case TM_DENSITY_GEN1:
			speedTable = mediaSpeedTable3580Gen1_14;
			break;
		case TM_DENSITY_GEN2:
			speedTable = mediaSpeedTable3580Gen2_14;
			break;

		case TM_DENSITY_GEN3:
			speedTable = mediaSpeedTable3580Gen3_14;
			break;

		case TM_DENSITY_GEN4:
			speedTable = mediaSpeedTable3580Gen4_14;
			break;

		case TM_DENSITY_GEN5:
			speedTable = mediaSpeedTable3580Gen5_14;
			break;

		case TM_DENSITY_GEN6:
			speedTable = mediaSpeedTable3580Gen6;
			break;

		case TM_DENSITY_GEN7:
			speedTable = mediaSpeedTable3580Gen7;
			break;

		case TM_DENSITY_GEN8:
			speedTable = mediaSpeedTable3580Gen8;
			break;
			
		case TM_DENSITY_GEN9:
			speedTable = mediaSpeedTable3580Gen9;
			break;
			
		case TM_DENSITY_GEN7_M8:
			speedTable = mediaSpeedTable3580Gen7;
			break;
			
		case TM_DENSITY_GENA:
			speedTable = mediaSpeedTable3580GenA;
			break;

		case TM_DENSITY_3592_GEN1:
			speedTable = mediaSpeedTable3592Gen1;
			break;

		case TM_DENSITY_3592_GEN2:
			speedTable = mediaSpeedTable3592Gen2;
			break;

		case TM_DENSITY_3592_GEN3:
			speedTable = mediaSpeedTable3592Gen3;
			break;
			
		case TM_DENSITY_3592_GEN4:
			// A cartridge type other than JC, including the empty default, selects the JB table.
			if (cartridgeType.compareTo("JC") == 0) {
				speedTable = mediaSpeedTable3592Gen4_JC;
			} else {
				speedTable = mediaSpeedTable3592Gen4_JB;
			}
			break;
			
		case TM_DENSITY_3592_GEN5:
			speedTable = mediaSpeedTable3592Gen5;
			break;

		case TM_DENSITY_359255:
			speedTable = mediaSpeedTable359255;
			break;
	
		case TM_DENSITY_359260:
			speedTable = mediaSpeedTable359260;
			break;
	
		case TM_DENSITY_359270:
			speedTable = mediaSpeedTable359270;
			break;
			
		}
		return speedTable;
		}

	 static String[] mediaSpeedTable3580Gen2 =
		{
		 "35(30)", "30(26)", "26(22)", "22(19)", "18(15)",
		};

	 static String[] mediaSpeedTable3580Gen3 =
		{
		 "80", "70", "60", "50",
		 "40", "30"
		};

	 static String[] mediaSpeedTable3580Gen3_hh =
		{
		 "60", "50", "40", "30",
		};

	 static String[] mediaSpeedTable3580Gen4 =
	 	{
	 	 "120", "103", "84", "66",
	 	 "48", "30"
	 	};

	static String[] mediaSpeedTable3580Gen4_table2 =
	 	{
	 	 "120", "103", "84", "66", "52", "40", "30"
	 	};

	 static String[] mediaSpeedTable3592Gen1 =
		{
		 "54", "41", "36", "31", "27",
		};

		static String[] mediaSpeedTable3592Gen2 =
		{
		 "104", "85", "70", "55",
		 "41", "35",
		};

		static String[] mediaSpeedTable3592Gen3 =
		{
		 "120", "103", "84", "66",
		 "52", "40", "30",
		};

		/**
		 * Chosen for 3592 GEN4 maps whose cartridge type is JC.
		 */
		static String[] mediaSpeedTable3592Gen4_JC =
		{
		 "252", "235", "218", "203",
		 "190", "175", "160", "147",
		 "135", "118", "103", "90",
		 "75", "60",
		};

		static String[] mediaSpeedTable3592Gen4_JB =
		{
		 "204", "193", "182", "171", "160",
		 "150", "139", "128", "117", "107",
		 "96", "85", "75", "63"
		};


		static String[] mediaSpeedTable3580Gen1_14 =
		{
		 "20", "19", "18", "17", "16.9",
		 "16.2", "15", "14", "13.8", "13.1",
		 "12", "11", "10.8", "10"
		};

		static String[] mediaSpeedTable3592Gen5 =
		{
		 "360", "337", "314", "292",
		 "270", "246", "223", "201",
		 "178", "156", "133", "111",
		 "88", "65"
		};

		static String[] mediaSpeedTable3580Gen2_14 =
		{
		 "35", "33", "32", "31",  "29",
		 "28", "26", "25", "24",  "23",
		 "21", "20", "19", "17"
		};

		/**
		 * Holds the same labels as mediaSpeedTable3592Gen5.
		 */
		static String[] mediaSpeedTable359255 =
		{
		 "360", "337", "314", "292",
		 "270", "246", "223", "201",
		 "178", "156", "133", "111",
		 "88", "65"
		};

		static String[] mediaSpeedTable3580Gen3_14 =
		{
		 "80", "76", "72", "68",  "64",
		 "60", "57", "53", "49",  "45",
		 "41", "37", "33", "30"
		};

		static String[] mediaSpeedTable3580Gen4_14 =
		{
		 "120", "113", "106", "99",  "92",
		 "85", "78", "71", "64",  "57",
		 "50", "43", "37", "30"
		};

		static String[] mediaSpeedTable3580Gen5_14 =
		{
		 "140", "130", "120", "112",  "105",
		 "98", "90", "83", "76",  "69",
		 "62", "53", "47","40"
		};
		
		static String[] mediaSpeedTable3580Gen6 =
			{
			 "160", "150", "141", "132",  "123",
			 "114", "105", "95", "86",  "77",
			 "68", "58", "49","40"
			};
		
		static String[] mediaSpeedTable3580Gen7 =
			{
			 "290", "272", "254", "237",  "219",
			 "201", "183", "166", "149",  "131",
			 "113", "96", "78","61"
			};
		
		static String[] mediaSpeedTable3580Gen8 =
			{
			 "365", "341", "318", "306", "273",
			 "249", "226", "203", "180", "157",
			 "135", "112", "89","65"
			};
		static String[] mediaSpeedTable359260 =
			{
			 "406", "382", "354", "328",  "304",
			 "277", "254", "225", "199",  "173",
			 "147", "121", "95","70"
			};
		
		static String[] mediaSpeedTable3580Gen9 =
			{
			"406", "385", "366", "347", "325",
			 "305", "284", "263",  "244", "223",
			 "203", "177", "152","117"
			};
		
		/**
		 * Holds the same labels as mediaSpeedTable359260.
		 */
		static String[] mediaSpeedTable359270 =
			{
			 "406", "382", "354", "328",  "304",
			 "277", "254", "225", "199",  "173",
			 "147", "121", "95","70"
			};
				
		static String[] mediaSpeedTable3580GenA =
			{
			 "407", "387", "368", "349", "330",
			 "311", "291", "272", "253",  "234",
			 "214", "195", "176","157"
			};
		
		
	/**
	 * Counts the low bit positions, from bit 0 up, that have no short ERP label for the current
	 * density, stopping at the first that has one. GEN4 labels start at 4096, so the result is 12;
	 * GEN2 and GEN3 give 8 and the 3592 GEN1 to GEN3 group 11. With an unknown density no bit has
	 * a label and the loop ends at 32.
	 */
	public int getERPValidBitLength() {
		int ret = 0;
		int bitId = 1;
		
		while (ret < 32) {
			String s = getERPText(bitId);
			if (s.length() > 0)
				break;
			ret++;
			bitId <<=1;				
	
		}
		
		return ret;
	}
		
	/**
	 * Returns the short label for one single-bit ERP value under the current density, or an empty
	 * string. The same bit means different things by family: 4194304 (bit 22) is BANDCHGERR for
	 * GEN2 to GEN4, ABFWRAP for 3592 GEN1 to GEN3 and VELERR for the newest group; -2147483648 is
	 * bit 31.
	 */
	public String getERPText(int bitId) {
		String ret = "";
		
		switch (determineMapDensity()) {
		case TM_DENSITY_GEN2:
		case TM_DENSITY_GEN3:
			switch(bitId) {
				case 1073741824:
					ret = "WTEMP";
					break;
				case 536870912:
					ret = "RTEMP";
					break;
				case 268435456:
					ret = "INVALIDLPOS";
					break;
				case 134217728:
					ret = "FULLCALIB";
					break;
				case 67108864:
					ret = "WTONFLY";
					break;
				case 33554432:
					ret = "RECHUCK";
					break;
				case 16777216:
					ret = "ANYSRVERR";
					break;
				case 8388608:
					ret = "ACCELERR";
					break;
				case 4194304:
					ret = "BANDCHGERR";
					break;
				case 2097152:
					ret = "VELERR";
					break;
				case 1048576:
					ret = ".25MSKIP";
					break;
				case 524288:
					ret = "SPE-ER";
					break;
				case 262144:
					ret = "STOPWRT";
					break;
				case 131072:
					ret = "SRVRESET";
					break;
				case 65536:
					ret = "DSSCALIB";
					break;
				case 32768:
					ret = "CQSYN-ONFLY";
					break;
				case 16384:
					ret = "FRC-BKHTCH";
					break;
				case 8192:
					ret = "BFR-FULLEMT";
					break;
				case 4096:
					ret = "ABFWR-PERM";
					break;
				case 2048:
					ret = "ABF-REWRT";
					break;
				case 1024:
					ret = "HSCRUB";
					break;
				case 512:
					ret = "ABF-WRAP-WRT";
					break;
				case 256:
					ret = "NullDS-WRT";
					break;
				case -2147483648:
					ret = "PERM";
					break;
			}
			break;
		// GEN4 keeps the GEN2/GEN3 labels down to bit 12 (4096) but has none for bits 8 to 11.
		case TM_DENSITY_GEN4:
			switch(bitId) {
			case 1073741824:
				ret = "WTEMP";
				break;
			case 536870912:
				ret = "RTEMP";
				break;
			case 268435456:
				ret = "INVALIDLPOS";
				break;
			case 134217728:
				ret = "FULLCALIB";
				break;
			case 67108864:
				ret = "WTONFLY";
				break;
			case 33554432:
				ret = "RECHUCK";
				break;
			case 16777216:
				ret = "ANYSRVERR";
				break;
			case 8388608:
				ret = "ACCELERR";
				break;
			case 4194304:
				ret = "BANDCHGERR";
				break;
			case 2097152:
				ret = "VELERR";
				break;
			case 1048576:
				ret = ".25MSKIP";
				break;
			case 524288:
				ret = "SPE-ER";
				break;
			case 262144:
				ret = "STOPWRT";
				break;
			case 131072:
				ret = "SRVRESET";
				break;
			case 65536:
				ret = "DSSCALIB";
				break;
			case 32768:
				ret = "CQSYN-ONFLY";
				break;
			case 16384:
				ret = "FRC-BKHTCH";
				break;
			case 8192:
				ret = "BFR-FULLEMT";
				break;
			case 4096:
				ret = "ABFWR-PERM";
				break;
			case -2147483648:
				ret = "PERM";
				break;
			}
			break;
		case TM_DENSITY_GEN5:
		case TM_DENSITY_3592_GEN4:
		case TM_DENSITY_GEN6:
			switch(bitId) {
			case 1073741824:
				ret = "WTEMP";
				break;
			case 536870912:
				ret = "RTEMP";
				break;
			case 268435456:
				ret = "INVALIDLPOS";
				break;
			case 134217728:
				ret = "FULLCALIB";
				break;
			case 67108864:
				ret = "WTONFLY";
				break;
			case 33554432:
				ret = "RECHUCK";
				break;
			case 16777216:
				ret = "TFSRVERR";
				break;
			case 8388608:
				ret = "ACCELERR";
				break;
			case 4194304:
				ret = "BANDCHGERR";
				break;
			case 2097152:
				ret = "VELERR";
				break;
			case 1048576:
				ret = ".25MSKIPT";
				break;
			case 524288:
				ret = "SPE-ER";
				break;
			case 262144:
				ret = "STOPWRT";
				break;
			case 131072:
				ret = "RD-SPEED";
				break;
			case 65536:
				ret = "WR-SPEED";
				break;
			case 32768:
				ret = "CAL-SPEED";
				break;
			case 16384:
				ret = "FRC-BKHTCH";
				break;
			case 8192:
				ret = "BFR-FULLEMPTY";
				break;
			case -2147483648:
				ret = "PERM";
				break;
			}
			break;
		case TM_DENSITY_3592_GEN1:
		case TM_DENSITY_3592_GEN2:
		case TM_DENSITY_3592_GEN3:
			switch(bitId) {
			case 1073741824:
				ret = "WTEMP";
				break;
			case 536870912:
				ret = "RTEMP";
				break;
			case 268435456:
				ret = ".25MSTOPWRT";
				break;
			case 134217728:
				ret = "CalibRepeat";
				break;
			case 67108864:
				ret = "WTONFLY";
				break;
			case 33554432:
				ret = "RECHUCK";
				break;
			case 16777216:
				ret = "ANYSRVERR";
				break;
			case 8388608:
				ret = "ACCELERR";
				break;
			case 4194304:
				ret = "ABFWRAP";
				break;
			case 2097152:
				ret = "VELERR";
				break;
			case 1048576:
				ret = "4MSTOPWRT";
				break;
			case 524288:
				ret = "SPE-ER";
				break;
			case 262144:
				ret = "STOPWRT";
				break;
			case 131072:
				ret = "SRVRESET";
				break;
			case 65536:
				ret = "ABF_REWRT";
				break;
			case 32768:
				ret = "ABFWRAP-PERM";
				break;
			case 16384:
				ret = "FRC-BKHTCH";
				break;
			case 8192:
				ret = "MISSED_WINDOW";
				break;
			case 4096:
				ret = "DS REPOS";
				break;
			case 2048:
				ret = "Calib Done";
				break;
			case -2147483648:
				ret = "PERM";
				break;
			}
			break;
		case TM_DENSITY_3592_GEN5:
		case TM_DENSITY_GEN7:
		case TM_DENSITY_359255:
		case TM_DENSITY_GEN8:
		case TM_DENSITY_GEN7_M8:
		case TM_DENSITY_359260:
		case TM_DENSITY_GEN9:
		case TM_DENSITY_359270:
		case TM_DENSITY_GENA:
			// The newest group has no label for 524288 (bit 19).
			switch(bitId) {
			case 1073741824:
				ret = "WTEMP";
				break;
			case 536870912:
				ret = "RTEMP";
				break;
			case 268435456:
				ret = "INVALIDLPOS";
				break;
			case 134217728:
				ret = "FULLCALIB";
				break;
			case 67108864:
				ret = "CALNOTCONST";
				break;
			case 33554432:
				ret = "RECHUCK";
				break;
			case 16777216:
				ret = "ACQUIRE-ERR";
				break;
			case 8388608:
				ret = "BANDCHGERR";
				break;
			case 4194304:
				ret = "VELERR";
				break;
			case 2097152:
				ret = ".25MSKIPT";
				break;
			case 1048576:
				ret = "SPE-ER";
				break;
			case 262144:
				ret = "STOPWRT";
				break;
			case 131072:
				ret = "FBH-SPEED";
				break;
			case 65536:
				ret = "FBH-BAD PES";
				break;
			case 32768:
				ret = "FBH-TASK BUSY";
				break;
			case 16384:
				ret = "FBH-BURST-TR";
				break;
			case 8192:
				ret = "BFR-FULLEMPTY";
				break;
			case 4096:
				ret = "FBH-OTHERS";
				break;
			case -2147483648:
				ret = "PERM";

				break;
			}
			break;
			
		}		
		return ret;
	}

	/**
	 * Returns the ten class thresholds for the counter width: two-byte counters use the row
	 * reaching 50000, one-byte counters the row ending at 255.
	 */
	public int[] getTapeMapClassification() {
		if (getC1C2DataLength() == 2) {
			return classification[1];
		}
		return classification[0];

	}
	
	// thresholds for one-byte and two-byte C1/C2 counters
	static int[][] classification = {
			{0,	10,	20,	30,	40,	50,	75,	100, 125,255},
			{0, 100, 200, 300, 500, 1000, 5000, 10000, 20000, 50000}};

	/**
	 * Selects the statistic getStatisticalMaxValue maximises; MAX_HUMIDITY and MAX_TEMPARATURE use
	 * the BOT maximum only.
	 */
	public enum MAX_TYPE
	{TOTAL_READ_TIME,
	TOTAL_WRITE_TIME,
	MAX_READ_TIME,
	MAX_WRITE_TIME,
	MAX_READ_BYTES,
	MAX_WRITE_BYTES,
	MAX_READ_DATA_SETS,
	MAX_WRITE_DATA_SETS,
	MAX_HUMIDITY,
	MAX_TEMPARATURE,
	MAX_XFERRATE,
	}
	
	/**
	 * Long-form text for the same bit values and density groups as getERPText, or an empty string
	 * when the density or bit has no entry.
	 */
	public String getERPFullText(int bitId) {
		String ret = "";
		
		switch (determineMapDensity()) {
		case TM_DENSITY_GEN2:
		case TM_DENSITY_GEN3:
			switch(bitId) {
			case 1073741824:
				ret = "Write Temporary Data Error";
				break;
			case 536870912:
				ret = "Read Temporary Data Error";
				break;
			case 268435456:
				ret = "LPOS is Invalid";
				break;
			case 134217728:
				ret = "Full Calibration";
				break;
			case 67108864:
				ret = "Tape Skip";
				break;
			case 33554432:
				ret = "Rechuck";
				break;
			case 16777216:
				ret = "Any Servo Error";
				break;
			case 8388608:
				ret = "Indication of Backhitch Stop Frequency";
				break;
			case 4194304:
				ret = "Servo has problems completing a band change";
				break;
			case 2097152:
				ret = "Excessive Velocity Error During Write";
				break;
			case 1048576:
				ret = "Excessive Servo Skip";
				break;
			case 524288:
				ret = "Servo Positioning error in either read or write.\nCan occur without a break in streaming (eg does not always require ERP action)";
				break;
			case 262144:
				ret = "Servo/Channel error detected\nwhich causes write current to be shut off";
				break;
			case 131072:
				ret = "Servo Channel Reset";
				break;
			case 65536:
				ret = "Partial Calibration";
				break;
			case 32768:
				ret = "CQ Sync Detection Error";
				break;
			case 16384:
				ret = "Forced Backhitch  (i.e. Speed Matching, Task Busy)";
				break;
			case 8192:
				ret = "Pause due to Data Buffer State";
				break;
			case 4096:
				ret = "Read or Write Error on an ABF wrap";
				break;
			case 2048:
				ret = "Datasets Rewritten to Original Wrap";
				break;
			case 1024:
				ret = "Head Scrub Cleaning Motion";
				break;
			case 512:
				ret = "Wrap to Write in ABF Mode";
				break;
			case 256:
				ret = "Null Datasets  Written in ABF Mode";
				break;
			case -2147483648:
				ret = "Perm R/W Data Error";
				break;
			}
			break;
		case TM_DENSITY_GEN4:
			switch(bitId) {
			case 1073741824:
				ret = "Write Temporary Data Error";
				break;
			case 536870912:
				ret = "Read Temporary Data Error";
				break;
			case 268435456:
				ret = "LPOS is Invalid";
				break;
			case 134217728:
				ret = "Full Calibration";
				break;
			case 67108864:
				ret = "Tape Skip";
				break;
			case 33554432:
				ret = "Rechuck";
				break;
			case 16777216:
				ret = "Any Servo Error";
				break;
			case 8388608:
				ret = "Indication of Backhitch Stop Frequency";
				break;
			case 4194304:
				ret = "Servo has problems completing a band change";
				break;
			case 2097152:
				ret = "Excessive Velocity Error During Write";
				break;
			case 1048576:
				ret = "Excessive Servo Skip";
				break;
			case 524288:
				ret = "Servo Positioning error in either read or write.\nCan occur without a break in streaming (eg does not always require ERP action)";
				break;
			case 262144:
				ret = "Servo/Channel error detected\nwhich causes write current to be shut off";
				break;
			case 131072:
				ret = "Servo Channel Reset";
				break;
			case 65536:
				ret = "Partial Calibration";
				break;
			case 32768:
				ret = "CQ Sync Detection Error";
				break;
			case 16384:
				ret = "Forced Backhitch  (i.e. Speed Matching, Task Busy)";
				break;
			case 8192:
				ret = "Pause due to Data Buffer State";
				break;
			case 4096:
				ret = "Read or Write Error on an ABF wrap";
				break;
			case -2147483648:
				ret = "Perm R/W Data Error";
				break;
			}
			break;
		case TM_DENSITY_3592_GEN1:
		case TM_DENSITY_3592_GEN2:
		case TM_DENSITY_3592_GEN3:
			switch(bitId) {
			case 1073741824:
				ret = "Write Temporary Data Error";
				break;
			case 536870912:
				ret = "Read Temporary Data Error";
				break;
			case 268435456:
				ret = ".25 M Stopwrite";
				break;
			case 134217728:
				ret = "CalibRepeat";
				break;
			case 67108864:
				ret = "Write-on-the-Fly initiated by servo hardware (stopwrite)";
				break;
			case 33554432:
				ret = "Rechuck invoked by ERP during R/W data processing";
				break;
			case 16777216:
				ret = "Any servo error occurred during R/W data processing";
				break;
			case 8388608:
				ret = "Acquire error (motion from stoplock involved in initial error)";
				break;
			case 4194304:
				ret = "ABF wrap";
				break;
			case 2097152:
				ret = "Velocity Errors detected during write processing";
				break;
			case 1048576:
				ret = "4M Stopwrite";
				break;
			case 524288:
				ret = "SPE Error";
				break;
			case 262144:
				ret = "Stop Write";
				break;
			case 131072:
				ret = "Servo Reset";
				break;
			case 65536:
				ret = "ABF rewrite (original wrap) ";
				break;
			case 32768:
				ret = "ABF Wrap Write Perm";
				break;
			case 16384:
				ret = "Forced Backhitch";
				break;
			case 8192:
				ret = "Missed Window ";
				break;
			case 4096:
				ret = "Pending DS Reposition (Fermi write issue at trkturn)";
				break;
			case 2048:
				ret = "Calibration Done";
				break;
			case -2147483648:
				ret = "Perm R/W Data Error";
				break;
			}
			break;
		// In this group bits 17, 16 and 15 describe read speed, write speed and calibration
		// changing within a region.
		case TM_DENSITY_GEN5:
		case TM_DENSITY_3592_GEN4:
		case TM_DENSITY_GEN6:
			switch(bitId) {
			case 1073741824:
				ret = "Write Temporary Data Error";
				break;
			case 536870912:
				ret = "Read Temporary Data Error";
				break;
			case 268435456:
				ret = "LPOS is Invalid";
				break;
			case 134217728:
				ret = "Full Calibration";
				break;
			case 67108864:
				ret = "Write-on-the-Fly initiated by servo hardware (stopwrite)";
				break;
			case 33554432:
				ret = "Rechuck invoked by ERP during R/W data processing";
				break;
			case 16777216:
				ret = "TF Servo Error";
				break;
			case 8388608:
				ret = "Acquire error (motion from stoplock involved in initial error)";
				break;
			case 4194304:
				ret = "Band Change Error";
				break;
			case 2097152:
				ret = "Velocity Errors detected during write processing";
				break;
			case 1048576:
				ret = ".25 M Stopwrite";
				break;
			case 524288:
				ret = "SPE Error";
				break;
			case 262144:
				ret = "Stop Write";
				break;
			case 131072:
				ret = "Read speed not constant in region";
				break;
			case 65536:
				ret = "Write speed not constant in region";
				break;
			case 32768:
				ret = "Calibration not constant in region";
				break;
			case 16384:
				ret = "Forced Backhitch";
				break;
			case 8192:
				ret = "Pause due to Data Buffer State";
				break;
			case -2147483648:
				ret = "Perm R/W Data Error";
				break;
			}
			break;

		// In the newest group bits 17, 16, 15, 14 and 12 each name a separate cause of a forced
		// backhitch.
		case TM_DENSITY_3592_GEN5:
		case TM_DENSITY_GEN7:
		case TM_DENSITY_359255:
		case TM_DENSITY_GEN8:
		case TM_DENSITY_GEN7_M8:
		case TM_DENSITY_359260:
		case TM_DENSITY_GEN9:
		case TM_DENSITY_359270:
		case TM_DENSITY_GENA:
			switch(bitId) {
			case 1073741824:
				ret = "Write Temporary Data Error";
				break;
			case 536870912:
				ret = "Read Temporary Data Error";
				break;
			case 268435456:
				ret = "LPOS is Invalid";
				break;
			case 134217728:
				ret = "Full Calibration";
				break;
			case 67108864:
				ret = "Calibration not Constant";
				break;
			case 33554432:
				ret = "Rechuck invoked by ERP during R/W data processing";
				break;
			case 16777216:
				ret = "Acquire error (motion from stoplock involved in initial error)";
				break;
			case 8388608:
				ret = "Band Change Error";
				break;
			case 4194304:
				ret = "Velocity Errors detected";
				break;
			case 2097152:
				ret = ".25 M Stopwrite";
				break;
			case 1048576:
				ret = "SPE Error";
				break;
			case 262144:
				ret = "Stop Write";
				break;
			case 131072:
				ret = "Force Backhitch due Speed Matching";
				break;
			case 65536:
				ret = "Force Backhitch due Bad Position Error Signal";
				break;
			case 32768:
				ret = "Force Backhitch due Task Busy";
				break;
			case 16384:
				ret = "Force Backhitch due Delayed Burst Trigger";
				break;
			case 8192:
				ret = "Pause due to Data Buffer State";
				break;
			case 4096:
				ret = "Force Backhitch others";
				break;
			case -2147483648:
				ret = "Perm R/W Data Error";
				break;
			}
			break;
		}
		
		return ret;
	}

}
