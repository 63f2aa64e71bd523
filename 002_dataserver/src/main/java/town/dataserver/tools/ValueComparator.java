package town.dataserver.tools;

/**
 * Compares an input value against a verdict value according to a comparison
 * operator.
 */
public class ValueComparator {
	/**
	 * Types of the comparison operator.
	 */
	private static final byte OP_ALWAYS = 0;
	private static final byte OP_GE = 1;
	private static final byte OP_LE = 2;
	private static final byte OP_EQ = 3;
	private static final byte OP_EQ_MATCH = 4;
	private static final byte OP_LT_MATCH = 5;
	private static final byte OP_GT_MATCH = 6;
	private static final byte OP_FALSE = 16;

	/** false result of the comparison operator */
	public static final byte RESULT_FALSE = 0;
	/** true result of the comparison operator */
	public static final byte RESULT_TRUE = 1;
	/** unknown result of the comparison operator, if a match is found */
	public static final byte RESULT_UNKNOWN = 2; // comparison operator

	/**
	 * Compare the values according to the given comparator
	 * 
	 * @param comparator
	 * @param verdictValue
	 *            the value to compare against
	 * @param inputValue
	 *            the input value from the blob
	 * @return RESULT_FALSE or RESULT_TRUE or RESULT_UNKNOWN (not compared, but
	 *         matching)
	 */
	public static byte compareValues(byte comparator, double verdictValue,
			double inputValue) {
		// An unknown comparator yields 1, which is RESULT_TRUE.
		byte result = 1;
		try {
			switch (comparator) {
			case OP_FALSE:
				return RESULT_FALSE;
			case OP_ALWAYS:
				return RESULT_TRUE;
			case OP_LE:
				if (inputValue > verdictValue) {
					return RESULT_FALSE;
				} else {
					return RESULT_TRUE;
				}
			case OP_GE:
				if (inputValue < verdictValue) {
					return RESULT_FALSE;
				} else {
					return RESULT_TRUE;
				}
			case OP_EQ:
				// Exact double comparison, so values that differ only by rounding count as
				// unequal; NaN is never equal.
				if (inputValue != verdictValue) {
					return RESULT_FALSE;
				} else {
					return RESULT_TRUE;
				}
			// The *_MATCH operators never return RESULT_TRUE: a hit gives RESULT_UNKNOWN and a
			// miss gives RESULT_FALSE.
			case OP_EQ_MATCH:
				if (inputValue == verdictValue) {
					return RESULT_UNKNOWN;
				} else {
					return RESULT_FALSE;
				}

			case OP_LT_MATCH:
				if (inputValue < verdictValue) {
					return RESULT_UNKNOWN;
				} else {
					return RESULT_FALSE;
				}
			case OP_GT_MATCH:
				if (inputValue > verdictValue) {
					return RESULT_UNKNOWN;
				} else {
					return RESULT_FALSE;
				}
			default:
				return result;
			}
		} catch (NumberFormatException e) {
			return RESULT_FALSE;
		}
	}
}
