/*
 * Static helpers over a descriptor's VPD match lists and decoder symbols. findValueMask maps a
 * value description to its mask. The two dump methods print generated Java constant declarations
 * or a CSV listing to standard output.
 */
package town.dataserver.blobdecoder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.MatchListValues;

public class VpdHelper {

	public final static int VALUE_0=0x0000;
	public final static int VALUE_16=0x0010;
	public final static int VALUE_32=0x0020;
	public final static int VALUE_48=0x0030;
	public final static int VALUE_49=0x0031;
	public final static int VALUE_50=0x0032;
	public final static int VALUE_64=0x0040;
	public final static int VALUE_65=0x0041;
	public final static int VALUE_66=0x0042;
	public final static int VALUE_68=0x0044;
	public final static int VALUE_80=0x0050;
	public final static int VALUE_144=0x0090;
	public final static int VALUE_256=0x0100;
	public final static int VALUE_257=0x0101;
	public final static int VALUE_258=0x0102;
	public final static int VALUE_259=0x0103;
	public final static int VALUE_260=0x0104;
	public final static int VALUE_261=0x0105;
	public final static int VALUE_262=0x0106;
	public final static int VALUE_263=0x0107;

	/**
	 * Searched in this order; the first list containing the description decides the mask.
	 */
	public final static String vpdMatchListNames[]= {"ML_VPD_PARAM_CODE","ML_VPD_SERVO_PARAM_CODE"};
	/**
	 * Compares descriptions ignoring case. Returns -1 when no list has the description, or when a
	 * lookup throws; the stack trace array is written to standard error in that case.
	 */
	public static int findValueMask(Descriptor d,String search) {
		int mask=-1;
		try {
			for (String c:vpdMatchListNames) {
        		int tag=MatchList.getMatchListTag(d.getMatchList(),c);
        		LinkedList list=((MatchListEntry)d.getMatchList().get(tag)).getValuesList();
        		MatchListValues ml=null;
        		for (MatchListValues l:(LinkedList<MatchListValues>)list) {
        			if (l.getValueDescription().equalsIgnoreCase(search)) {
        				ml=l;
        				break;
        			}
        		}
        		if (ml!=null) {
        			mask=ml.getValueMask();
        			break;
        		}
      		}
		}
		catch (Exception e) {System.err.println(e.getStackTrace());}
		return mask;
	}
	
	/**
	 * Each symbol containing "VPD_" contributes its tail from the first "VPD_". Duplicates are
	 * dropped, the rest sorted, and numbers assigned from 1. Example: "X_VPD_B", "VPD_A", "Y
	 * VPD_A" give VPD_A = 1 and VPD_B = 2.
	 */
	public static void dumpVpdDefines(DumpDecoderSymbols d) {
		
		if (d==null)return;
		
		String symbols[]=d.getValuesForKey("KEY1=_KEYS_VPD_Decode");
		
		List<String> codes=new LinkedList<String>();
		
		if (symbols!=null&&symbols.length>0) {
			for (int i=0;i<symbols.length;i++) {
				if (symbols[i].indexOf("VPD_")!=-1) {
					codes.add(symbols[i].substring(symbols[i].indexOf("VPD_")));
				}
			}
		}
		List<String> uCodes=new LinkedList<String>();
		for (String s:codes) {
			if (uCodes.indexOf(s)==-1)
				uCodes.add(s);
		}
		Collections.sort(uCodes);
		int c=1;
		for (String s:uCodes) {
			System.out.println("final static int "+s+" = "+(c++)+";");
		}
	}
	
	/**
	 * Prints a header, then one row per value, numbered from 1, with its description and access
	 * list. Any exception is caught and ends the listing without a message.
	 */
	public static void dumpMatchList(Descriptor d,String listName) {
		
		try {
			int tag=MatchList.getMatchListTag(d.getMatchList(),listName);
			LinkedList list=((MatchListEntry)d.getMatchList().get(tag)).getValuesList();
			int index=1;
			System.out.println("Number,FieldName,AccessList");
			for (MatchListValues l:(LinkedList<MatchListValues>)list)
				System.out.println((index++)+","+l.getValueDescription()+","+l.getAcl());
		} catch (Exception e) {
		}
	}
	
	
}
