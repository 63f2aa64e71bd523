package town.dataserver.tools;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;

/** This class contains the condition parser for the blobs. */
public class BlobConditionParser {

	private String elementName;
	private LinkedList events;
	private Vector conditions;
	/** condition separator AND */
	public static final String COND_SEP_AND = "&&";

	/** Compare operation EQUAL */
	public static final String COMPARE_OPERATOR_EQUAL = "==";
	/** keyword EL_INDEX */
	public static final String KEY_WORD_EVENT_LIST_INDEX = "EVENT_LIST_INDEX";
	/** keyword INDEX */
	public static final String KEY_WORD_EVENT_DATA_INDEX = "EVENT_DATA_INDEX";
	/** keyword value */
	public static final String KEY_WORD_DISPLAY_VALUE = "DISPLAY_VALUE";
	/** subkey delimiter */
	public static final String SUBKEY_DELIMITER = "::";

	// debug flag
	public static final boolean DEBUG = false;
	/**
	 * These indices are static, so they are shared by every parser instance and are not safe
	 * across threads.
	 */
	public static int eventIndex = 0;
	public static int elementIndex = 0;

	/**
	 * New Instance of this class for parsing over the given list and element.
	 * Lists with more than one event are stored in reverse order.
	 * 
	 * @param evList
	 * @param elName
	 */
	public BlobConditionParser(LinkedList evList, String elName) {
		// A list with more than one event is copied in reverse, so index 0 is the last event of
		// evList; a single-event or empty list is used as is.
		if (evList.size() > 1) {
			events = new LinkedList();
			for (int i = evList.size() - 1; evList.size() > 0
					&& i >= 0; i--) {
				events.add((Event) evList.get(i));
			}
		} else {
			events = evList;
		}
		elementName = elName;
		conditions = new Vector();
	}

	/** get the value from the given query */
	public String getValue(String query) {
		String result = "";
		if (events == null || query == null) {
			// exception cases
			return result;
		}
		// Conditions from a previous query are dropped so each query is evaluated on its own.
		if (!conditions.isEmpty()) {
			conditions.clear();
		}
		splitConditions(query);

		// special case - if query is empty
		if (query != null && query.length() == 0) {
			// An empty query reads element 0 of the first event.
			result = getElementValue(0, 0);
		} else if (query != null && query.length() > 0) {
			elementIndex = 0;
			try {
				// A purely numeric query, such as "3", is treated as an element index into the
				// first event; anything else is parsed as conditions.
				elementIndex = Integer.valueOf(query).intValue();
				result = getElementValue(0, elementIndex);
			} catch (NumberFormatException e) {
				result = resolveConditions();
			}

		}
		return result;
	}

	/**
	 * Resolve the conditions
	 * 
	 * @return the resolved value
	 */
	private String resolveConditions() {
		String result = "";
		Event event = null;
		eventIndex = 0;
		// Conditions are applied in order, and each one may overwrite result, so the last
		// condition that matches decides the value returned.
		for (int i = 0; i < conditions.size(); i++) {
			String cond = (String) conditions.get(i);
			Pattern compOp = Pattern.compile(COMPARE_OPERATOR_EQUAL);
			String[] comp = compOp.split(cond);

			if (comp.length == 2) {
				String key = comp[0].trim();
				String value = comp[1].trim();
				result = "";
				// A condition with an empty side, such as "KEY==", leaves result empty and is
				// skipped.
				if (key.length() == 0 || value.length() == 0) {

					continue;
				}
				if (key.compareToIgnoreCase(KEY_WORD_DISPLAY_VALUE) == 0) {
					// return the given value for the key
					result = value;
					continue;
				}

				if (key.compareToIgnoreCase(KEY_WORD_EVENT_LIST_INDEX) == 0) {
					// eventIndex found?
					try {
						eventIndex = Integer.parseInt(value);
						// An index equal to events.size() passes this check; the later bounds
						// checks in getElementValue and below prevent a fetch beyond the list.
						if (eventIndex <= events.size()) {
							// The value is looked up directly only when the list index is the sole
							// condition; otherwise later conditions select within that event.
							if (conditions.size() == 1) { // means this is the
															// only condition
								result = getElementValue(eventIndex, 0);
							}
							continue;
						}
					} catch (Exception e) {

						continue;
					}
				}

				if (events == null) {
					continue;
				}
				if (eventIndex >= events.size()) {
					continue;
				}
				event = (Event) events.get(eventIndex);

				// is the Index in the Event List set
				if (key.compareToIgnoreCase(KEY_WORD_EVENT_DATA_INDEX) == 0) {
					// get the index and return
					// the value at the index
					try {
						elementIndex = Integer.parseInt(value);
						result = getElementValue(eventIndex, elementIndex);

						continue;
					} catch (NumberFormatException e) {

						continue;
					}
				}

				// so search key and return
				// the value at the given index
				EventElement elementByName = event.getEventElementByName(key);
				// A value such as "X::sub" is split so that "X" is matched and "sub" is passed to
				// searchSubKey; values without "::" are matched whole.
				String subkey = "";
				Pattern subkeyOp = Pattern.compile(SUBKEY_DELIMITER);
				String[] subComp = subkeyOp.split(value);
				if (subComp.length == 2) {
					value = subComp[0];
					subkey = subComp[1];
				}
				if (elementByName == null) {

					continue;
				}
				try {
					// Every matching position overwrites result, so the last match wins.
					for (int j = 0; j < elementByName.getValuesListSize(); j++) {
						if (elementByName.getValue(j).compareToIgnoreCase(value) == 0) {
							elementIndex = j;
							result = getElementValue(eventIndex, elementIndex);
							if (!subkey.isEmpty()) {
								// for special subkeys
								result = DataFormat
										.searchSubKey(result, subkey);
							}

						}
					}
				} catch (Exception e) {

					continue;
				}
			}
		}

		return result;
	}

	/**
	 * Get the value of the element at the given event and element index
	 * 
	 * @return element value at index
	 */
	private String getElementValue(int evIndex, int elIndex) {

		// events.size() itself passes this check, and get() then fails; that exception is
		// swallowed, leaving ev null and the result "".
		if (events.size() < evIndex) {
			return "";
		}
		Event ev = null;
		try {
			ev = (Event) events.get(evIndex);
		} catch (Exception e) {

		}
		String value = "";
		EventElement elem = null;
		if (ev != null) {
			elem = ev.getEventElementByName(elementName);
			if (elem != null) {
				try {
					value = elem.getValue(elIndex);
				} catch (Exception e) {

				}
			} else {
				value = "";
			}
		}
		return value;
	}

	/**
	 * This method splits the query into subconditions for easy processing.
	 * 
	 * @param query
	 */
	private void splitConditions(String query) {
		List conditionList = null;
		if (query.indexOf(COND_SEP_AND) != -1) {

			Pattern condOp = Pattern.compile(COND_SEP_AND);
			String[] splittedCond = condOp.split(query);
			conditionList = Arrays.asList(splittedCond);
		} else {
			String[] value = new String[1];
			value[0] = query;
			conditionList = Arrays.asList(value);
		}
		String subCondi;
		for (int i = 0; i < conditionList.size(); i++) {
			subCondi = (String) conditionList.get(i);
			// to allow also start the search with el_index
			if (subCondi.toUpperCase().indexOf(KEY_WORD_EVENT_LIST_INDEX) != -1) {
				conditions.add(0, subCondi);
			} else {
				conditions.add(subCondi);
			}
		}
	}

}
