package town.dataserver.tools;

/**
 * This Class contains trimming methods for strings
 */
public class StringTrimmer {
	/** trim the given string at the first NUL character */
	public static String trim(String toTrim) {
		try {
			// indexOf(0) looks for the NUL character; if none is found it returns -1, substring
			// throws, and the input is returned unchanged. A null input is returned as null.
			return toTrim.substring(0, toTrim.indexOf(0));
		} catch (Exception e) {
			return toTrim; // no trimmning needed
		}
	}

	/**
	 * returns a string that has the given length. If it is too short it is
	 * filled with spaces
	 */
	public static String trimToLength(String toTrim, int length) {
		// Pads on the right with spaces or cuts to exactly length; for example "ab" at 4 becomes
		// "ab  ".
		if (toTrim.length() < length) {
			return new StringBuilder(toTrim.length()
					+ getSpaceString(toTrim.length(), length).length()).append(
					toTrim).append(getSpaceString(toTrim.length(), length))
					.toString();
		} else if (toTrim.length() > length) {
			return toTrim.substring(0, length);
		}
		return toTrim;
	}

	/** creates a string with max-current Spaces */
	public static String getSpaceString(int current, int max) {
		// A zero or negative difference yields the empty string.
		int len = max - current;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++)
			sb.append(" ");
		return sb.toString();
	}

	/**
	 * returns a left padded string that has at least the given length. If it
	 * is too short it is prefixed with the trimChar.
	 */
	public static String trimLeftToLength(String toTrim, int length,
			String trimChar) {
		if (trimChar != null && trimChar.length() != 0) {
			// A multi-character trimChar can overshoot: "7" with length 2 and "00" gives "007".
			// Longer inputs are never cut.
			while (toTrim.length() < length) {
				toTrim = new StringBuilder(trimChar.length() + toTrim.length())
						.append(trimChar).append(toTrim).toString();
			}
			return toTrim;
		} else {
			// no trimChar defined - do nothing
			return toTrim;
		}
	}

	/**
	 * returns a right trimmed string that has the given length. If it is too
	 * short the trimChar is appended once per missing character.
	 */
	public static String trimRightToLength(String toTrim, int length,
			String trimChar) {
		if (trimChar != null && trimChar.length() != 0) {
			if (toTrim.length() >= length) {
				return toTrim.substring(0, length);
			} else {
				int diff = length - toTrim.length();
				// The trimChar is appended once per missing character, so a two-character trimChar
				// can give a result longer than length.
				for (int i = 0; i < diff; i++) {
					toTrim = new StringBuilder(trimChar.length() + toTrim
							.length()).append(toTrim).append(trimChar)
							.toString();
				}
				return toTrim;
			}
		} else {
			// no trimChar defined - do nothing
			return toTrim;
		}
	}
}
