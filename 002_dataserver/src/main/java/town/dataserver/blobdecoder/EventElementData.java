/*
 * Holds one value string with the font style, colors and type read from a FormatterValues at
 * construction. Because these are copied into int fields, later changes to that FormatterValues do
 * not reach this object. Afterwards only the value and font style can be changed.
 */
package town.dataserver.blobdecoder;

import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class EventElementData {
	private String value;
	private int fontStyle;
	private int foregroundColor;
	private int backgroundColor;
	private int type;

	public EventElementData(String value, FormatterValues values) {
		super();
		this.value = value;
		fontStyle = values.getFontStyle();
		foregroundColor = values.getForegroundColor();
		backgroundColor = values.getBackgroundColor();
		type = values.getType();		
	}
		
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	/**
	 * Plain means style 0, foreground 0 and background 255. Any other combination counts as
	 * formatted.
	 */
	boolean isPlainFormatting() {
		boolean plain = false;
		if ((fontStyle == 0) && (foregroundColor == 0) && (backgroundColor == 255))
			plain = true;
		return plain;
	}
	public int getForegroundColor() {
		return foregroundColor;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public int getFontStyle() {
		return fontStyle;
	}
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	public int getType() {
		return type;
	}
}
