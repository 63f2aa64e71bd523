package town.dataserver.tools;

/**
 * Free text formatter: the line breaks of a text become the '§' line separator of multi-line
 * values.
 */
public class TextFormatter {
	public String formatText(String text) {
		// \r\n is tried first, so a CR LF pair gives one '§', not two.
		return text.replaceAll("\r\n|\r|\n", "§");
	}
}
