/*
 * Turns a raw field value into display text using a match list found by tag, while checking
 * access-control values and reporting a formatting tag. getMatchListEntry parses the entry as
 * decimal, or as hex when it ends in 'h', and scans the list. An unmasked entry stops at its first
 * equal value, masked entries append every match joined by '§', and display-masked entries append
 * the extracted bits. If nothing matched or the ACL is denied, the list's first default-type entry
 * is used. String-ACL lists go through matchStringAcl, which echoes the entry and only flags the
 * event.
 */
package town.dataserver.blobdecoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.MatchListValues;
import town.dataserver.tools.AclChecker;

public class MatchList {
	
	public static String MODULE_NAME = "Match";

	/**
	 * Entry types stored in MatchListValues. Masked types are 1, 3, 5 and 7; default types are 2
	 * to 5; display types are 4, 5 and 7.
	 */
	public static final byte ENTRY_TYPE_NOT_SET = -1; 
	public static final byte STANDARD = 0;
	public static final byte STANDARD_MASK = 1;
	public static final byte DEFAULT = 2;
	public static final byte DEFAULT_MASK = 3;	
	public static final byte DEFAULT_DISPLAY = 4;
	public static final byte DEFAULT_DISPLAY_MASK = 5;	
	public static final byte STRING_ACL_VALIDITY = 6;
	public static final byte DISPLAY_MASKED = 7;
	
	/**
	 * Returns null when hm or acls is null, when no entry exists for entryTag, or when it has no
	 * values list. fieldFormattingTag is an out-parameter: only index 0 is written, and only when
	 * it is still 0 and a nonzero tag was chosen.
	 */
	public static String getMatchListEntry(int entryTag, String entry, HashMap hm, int[] acls,
			Event event, int[] fieldFormattingTag) {
		
		if (hm == null) return null;
		
		// 255 is the ACL checked when no entry matches and no default exists.
		int aclValue = 255, additionalFieldFormattingTag = 0;
		boolean isHex = false;
		
		MatchListEntry mle = (MatchListEntry)hm.get(entryTag);
		if (mle == null) return null;
		
		if (acls == null) return null;

		if (mle.getMatchListHeader().isStringACLMatchList) {
			return matchStringAcl(mle, entry, event);			
		}
		
		StringBuffer result = new StringBuffer();
		
		// "1Fh" parses as hex 31 and "31" as decimal 31, while a non-number leaves -1.
		long val = -1; // if number can not be transformed, i.e. it is a string -> set '-1' 
		try {
			String s = entry.toLowerCase();
			if (s.endsWith("h")) {
				val = Long.parseLong(entry.substring(0,entry.toLowerCase().indexOf("h")),16);
				isHex = true;
			} else
				val = Long.parseLong(entry, 10);
		} catch (NumberFormatException ex) {}
		
		StringBuffer matchListResult = new StringBuffer(); 

		LinkedList ll = mle.getValuesList();
		if (ll != null) {
			MatchListValues def = getDefaultEntry(ll);
			
			for (int i=0;i<ll.size();i++) {
				MatchListValues mlv = (MatchListValues)ll.get(i);
				
				if (isMasked(mlv.getEntryType())) {
					
					long entryMask = mlv.getValueMask(); 
					// A negative value is read as unsigned 32-bit by adding 2^32, so -1 becomes
					// 0xFFFFFFFF.
					if (entryMask < 0)
						entryMask = entryMask + 4294967296L; // overflow
					
					long entryValue = mlv.getValue(); 
					if (entryValue < 0)
						entryValue = entryValue + 4294967296L; // overflow
					
					long displayValue = val & entryMask; 
					
					if (mlv.getEntryType() == DISPLAY_MASKED) {
						// build masked value, from given value. The result is shown in the display
						long fo = 1;
						long eo = 0;
						int ec = 0;
						// Packs the bits of displayValue selected by the mask into consecutive low
						// bits. With mask 0x0C and value 0x08, bit 2 is 0 and bit 3 is 1, so eo =
						// 0b10 = 2.
						for (int j=0;j<64;j++) {
							if ( (entryMask & fo) != 0) {
								if ( (displayValue & fo) != 0)
									eo = eo | (1 << ec);
								ec++;
							}
							fo = fo << 1;
						}
						// The masked path keeps scanning, so the ACL and formatting tag of the
						// last masked match win.
						aclValue = mlv.getAcl(); 
						
						if (mle.getMatchListHeader().isFieldFormattingValidForAllColumns() && event != null) {
							event.fieldFormattingTag = mlv.getFieldFormattingTag();						
						} else {
							additionalFieldFormattingTag = mlv.getFieldFormattingTag(); 							
						}
						
						if (matchListResult.length() != 0) matchListResult.append("§");
						if (!isHex)
							matchListResult.append(mlv.getValueDescription()+" "+Long.toString(eo));							
						else
							matchListResult.append(mlv.getValueDescription()+" "+Long.toHexString(eo));							
						
					} else {						
						// Masked default-type entries are skipped here and applied only through
						// the default fallback below.
						if ((displayValue == entryValue) && (!isDefaultType(mlv.getEntryType()))) {
							aclValue = mlv.getAcl(); 
							
							if (mle.getMatchListHeader().isFieldFormattingValidForAllColumns() && event != null) {
								event.fieldFormattingTag = mlv.getFieldFormattingTag();						
							} else {
								additionalFieldFormattingTag = mlv.getFieldFormattingTag(); 							
							}
							
							if (matchListResult.length() != 0) matchListResult.append("§");
							matchListResult.append(mlv.getValueDescription());
						}
					}
				} else {
					long entryValue = mlv.getValue(); 				
					// Tolerates stored values that were sign-extended. A stored -1 matches 255,
					// 65535 and 4294967295, and also an unparseable entry, whose val is -1.
					if (val == entryValue ||
						(entryValue < 0 && val == entryValue + 4294967296L) ||
						(entryValue < 0 && val == entryValue + 65536L) ||
						(entryValue < 0 && val == entryValue + 256L)) {
						
						matchListResult.append(mlv.getValueDescription());
						// always take the ACL of first match
						aclValue = mlv.getAcl(); 
						// check if field formatting should be global or line valid
						if (mle.getMatchListHeader().isFieldFormattingValidForAllColumns() && event != null) {
							event.fieldFormattingTag = mlv.getFieldFormattingTag();						
						} else {
							additionalFieldFormattingTag = mlv.getFieldFormattingTag(); 							
						}
						break; // stop searching at the first match
					}
				}
			}
			// An access right failure here does not result in a failure on line level
			// (= no additional update of Event flag is done, after match)
			if (!AclChecker.hasAccess(aclValue, acls)) {
				// this entry does not exist in our access match
				// - set the value to null to enforce default processing
				matchListResult = new StringBuffer();
			}
			// Reached when nothing matched, or when the ACL check above cleared the result.
			if (matchListResult.length() == 0) {
				if (def != null) {
					matchListResult.append(def.getValueDescription().trim());
					aclValue = def.getAcl(); 
					if (mle.getMatchListHeader().isFieldFormattingValidForAllColumns() && event != null) {
						event.fieldFormattingTag = def.getFieldFormattingTag();						
					} else {
						additionalFieldFormattingTag = def.getFieldFormattingTag(); 							
					}
										
					// Display defaults append the raw value. Masked ones append val & mask (in hex
					// when the entry ended in 'h'); otherwise the entry itself is appended with no
					// separator, so description "Unknown" with entry "42" yields "Unknown42".
					if (isDisplay(def.getEntryType())) {
						if (isMasked(def.getEntryType())) {
							if (entry.toLowerCase().endsWith("h")) 
								matchListResult.append(" "+Long.toHexString(val & def.getValueMask()));
							else {
								long displayValue = val & def.getValueMask(); 								
								matchListResult.append(" "+displayValue);
							}
						} else
							matchListResult.append(entry);
					}
				} 
			} 

			// Checks the default's ACL too. On denial an empty string is returned, not null.
			if (!AclChecker.hasAccess(aclValue, acls)) {
				// this default entry does not exist in our access match
				// - set the value to null to enforce acl invalid
				matchListResult = new StringBuffer();
			}
			
			// Uses the event's own ACL values rather than acls, and only ever clears aclOk, never
			// sets it.
			if (event != null && mle.getMatchListHeader().getAclEnabled()) {
				if (!AclChecker.hasAccess(aclValue, event.aclValues)) {
					event.aclOk = Boolean.FALSE;
				}
			}
			if (fieldFormattingTag != null && fieldFormattingTag.length > 0) {
				if (additionalFieldFormattingTag != 0 && fieldFormattingTag[0] == 0)
					fieldFormattingTag[0] = additionalFieldFormattingTag;
			}			
			
			result.append(matchListResult);
		} else {
			return null;
		}
		
		return result.toString();
	}
	
	/**
	 * Handles string ACL validity check for all entries
	 */
	private static String matchStringAcl(MatchListEntry mle, String entry, Event event) {

		// If any of the event's ACLs equals the default entry's ACL, the entry is returned at once
		// without touching aclOk.
		StringBuffer result = new StringBuffer();
		
		LinkedList ll = mle.getValuesList();
		MatchListValues def = getDefaultEntry(ll);

		// Needs a non-null event; a list without a default entry has no ACL that accepts every string.
		int[] events = event.aclValues;
		for (int j=0; j < events.length; j++) {
			if (def != null && events[j] == def.getAcl())
				{ // the default ACL accepts every string
					result.append(entry);
					return result.toString();
				}
		}
		
		// Otherwise the entry must equal some value description, ignoring case, or aclOk is
		// cleared.
		boolean validEntry = false;
		if (ll != null) {
			for (int i=0;i<ll.size();i++) {
				MatchListValues mlv = (MatchListValues)ll.get(i);

				if (entry.equalsIgnoreCase(mlv.getValueDescription())) {
					if (mle.getMatchListHeader().isFieldFormattingValidForAllColumns()) {
							event.fieldFormattingTag = mlv.getFieldFormattingTag();
					}
					validEntry = true;
					if (event != null && mle.getMatchListHeader().getAclEnabled()) {
						if (!AclChecker.hasAccess(mlv.getAcl(), event.aclValues))
						    event.aclOk = Boolean.FALSE;
					}
					break;
				}
			}
		} else {
			validEntry = false;
			event.aclOk = Boolean.FALSE;
		}

		if (!validEntry)
			event.aclOk = Boolean.FALSE;

		// Every path returns the entry unchanged; only the event's flags and formatting tag
		// differ.
		result.append(entry);

		return result.toString();

	}
	
	public static boolean isMasked(int entryType) {
		if ( (entryType != MatchList.STANDARD_MASK) &&
			 (entryType != MatchList.DEFAULT_MASK) &&
			 (entryType != MatchList.DEFAULT_DISPLAY_MASK) &&
			 (entryType != MatchList.DISPLAY_MASKED))
			return false;
		else
			return true;
	}
	
	private static boolean isDefaultType(int entryType) {
		if (
			(entryType == MatchList.DEFAULT) ||
			(entryType == MatchList.DEFAULT_MASK) ||	 
			(entryType == MatchList.DEFAULT_DISPLAY) ||
			(entryType == MatchList.DEFAULT_DISPLAY_MASK))
			return true;
		else
			return false;
	}
	
	public static boolean isDisplay(int entryType) {
		if ((entryType == DEFAULT_DISPLAY) || (entryType == DEFAULT_DISPLAY_MASK) || (entryType == DISPLAY_MASKED))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the first default-type entry in list order, or null if there is none.
	 */
	public static MatchListValues getDefaultEntry(LinkedList ll) {
		MatchListValues def = null;
		for (int i=0; i< ll.size(); i++) {
			def = (MatchListValues)ll.get(i);
			if (isDefaultType(def.getEntryType()))
				return def;
		}
		return null;
	}		

	/**
	 * Exact, case-sensitive name match. When several lists share a name, the result follows
	 * HashMap iteration order. Returns -1 for a null map or no match.
	 */
	public static int getMatchListTag(HashMap list, String name) {
		if (list == null) return -1;
		Iterator i = list.values().iterator();
		while (i.hasNext()) {
			MatchListEntry me = (MatchListEntry)i.next();
			if (me.getMatchListHeader().getMatchListName().compareTo(name) == 0) {
				return me.getMatchListHeader().getEntryTag();
			}
		}
		return -1;
	}
}
