package town.dataserver.tools;

import java.util.regex.Pattern;

/**
 * Compares a text with a pattern in which '*' stands for any run of characters and '?' for one
 * character; without wildcards the texts must be equal (case sensitive).
 */
public class StringMatcher {
	public static boolean matches(String pattern, String text) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			// Other characters are quoted one by one, so '.' or '+' match only themselves.
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		// DOTALL lets the wildcards span line breaks; matches() needs the whole text to match.
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
	}
}
