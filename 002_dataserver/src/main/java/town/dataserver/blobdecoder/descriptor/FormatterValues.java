/*
 * Holds how a descriptor value is shown: a prefix and suffix string, foreground and background
 * color codes, a font style and an int type. The constructors set these directly, and parse reads
 * them from a byte buffer. parse returns the position after its record, so records can be read
 * back to back.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

/** Formatting information of a descriptor value: prefix, suffix,
 * colors and font style.
 */
public class FormatterValues {
	// font colors
	public static final int BLACK=0;
	public static final int RED=1;
	public static final int BLUE=2;
	public static final int GREEN=3;
	public static final int YELLOW=4;
	public static final int GRAY=5;
	public static final int CYAN=6;
	public static final int MAGENTA=7;
	public static final int ORANGE=8;
	public static final int WHITE=9;
	public static final int DARK_RED=11;
	public static final int DARK_BLUE=12;
	public static final int DARK_GREEN=13;
	public static final int DARK_YELLOW=14;
	public static final int DARK_GRAY=15;
	public static final int DARK_MAGENTA=16;
	public static final int SYSTEM_BACKGROUND_COLOR = 255;
	// font styles
	public static final int FS_NORMAL=0;
	public static final int FS_BOLD=1;
	public static final int FS_CURSIVE=2;
	public static final int FS_BOLD_CURSIVE=3;
	public static final int FS_UNDERLINE_BOLD=4;
	public static final int FS_LINK=5;

	// member fields
	private int type;
	private String value;
	private String value2;
	private int fontStyle;
	private int foregroundColor;
	private int backgroundColor;
	
	/**
	 * Defaults are empty prefix and suffix, normal style, black text on the system background, and
	 * type 2, the same type the other constructor sets.
	 */
	public FormatterValues(){
		value ="";
		value2 ="";
		fontStyle = FS_NORMAL;
		foregroundColor = BLACK;
		backgroundColor = SYSTEM_BACKGROUND_COLOR;
		type = 2;
	}	
	
	public FormatterValues(String val, String val2, int fontStyle, int fColor, int bColor){
		value = val;
		value2 = val2;
		this.fontStyle = fontStyle;
		foregroundColor = fColor;
		backgroundColor = bColor;
		type = 2;
	}

	/**
	 * The record is a 4 byte type, then a 4 byte length and that many bytes of prefix, then a
	 * length and the suffix, then three 4 byte ints: foreground, background and font style. Both
	 * strings are trimmed. The local named offset holds a string length, not a position. With a
	 * prefix of length 3 and an empty suffix, the record is 4+4+3+4+0+12 = 27 bytes.
	 */
	public int parse(byte[] buffer, int index){
		try{
			type= DataFormat.getValueAsInt(buffer, index);
			index +=4;
			int offset= DataFormat.getValueAsInt(buffer, index);
			index +=4;
			value = new String(buffer,index,offset);
			value = StringTrimmer.trim(value);
			index +=offset;
			offset= DataFormat.getValueAsInt(buffer, index);
			index +=4;
			value2 = new String(buffer,index,offset);
			value2 = StringTrimmer.trim(value2);
			index +=offset;
			foregroundColor = DataFormat.getValueAsInt(buffer, index);
			index +=4;
			backgroundColor= DataFormat.getValueAsInt(buffer, index);
			index +=4;
			fontStyle = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}catch(Exception ex){
		}
		// Any exception is swallowed. Fields read before it keep their new values, and later
		// fields keep their previous ones. The returned index is then the start of the field whose
		// read threw.
		return index;
	}

	public int getType() {
		return type;
	}	

	public String getValue() {
		return value;
	}	

	public String getValue2() {
		return value2;
	}	

	public int getForegroundColor() {
		return foregroundColor;
	}	

	public int getBackgroundColor() {
		return backgroundColor;
	}
	public int getFontStyle(){
		return fontStyle;	
	}	

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder(98);
		sb.append("type :")
		.append(type)
		.append(" prefix:")
		.append(value)
		.append(" sufix:")
		.append(value2)
		.append(" fore:")
		.append(foregroundColor)
		.append(" back:")
		.append(backgroundColor);
		return sb.toString();
	}
}
