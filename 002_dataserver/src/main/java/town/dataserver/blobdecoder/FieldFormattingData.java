/*
 * Describes the formatting of a character span: a start offset and length, plus style, colors and
 * type copied from an EventElementData or from another FieldFormattingData. The copy constructor
 * yields an independent object, so moving its start offset does not affect the source. Only the
 * start offset can change after construction.
 */
package town.dataserver.blobdecoder;

public class FieldFormattingData {
	/**
	 * Together with length this marks the span the formatting covers, and it is the only field
	 * with a setter.
	 */
	private int startOffset; 
	private int length; 
	private int fontStyle;
	private int foregroundColor;
	private int backgroundColor;
	private int type;
	
	public FieldFormattingData(int startOffset, int length, EventElementData data) {
		super();
		
		fontStyle = data.getFontStyle();
		foregroundColor = data.getForegroundColor();
		backgroundColor = data.getBackgroundColor();
		type = data.getType();
		
		this.startOffset = startOffset;
		this.length = length;
	}

	public FieldFormattingData (FieldFormattingData other) {
		super();
		
		fontStyle = other.getFontStyle();
		foregroundColor = other.getForegroundColor();
		backgroundColor = other.getBackgroundColor();		
		startOffset = other.startOffset;
		length = other.length;
		type = other.type;
	}
		
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}
	public int getStartOffset() {
		return startOffset;
	}	
	public int getLength() {
		return length;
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
	public int getType() {
		return type;
	}
	public String toString() {
		return "type :"+type+" length:"+length+" start:"+startOffset+" fore:"+foregroundColor+" back:"+backgroundColor;
	}
}
