package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;
import com.ibm.ts.citi.util.CitiProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Speed map panel: write or read speed per wrap and LPOS region, a colour key from the speed
 * table, and the write and read speed under the cursor.
 */
public class SpeedMapPanel extends TapeMapBasePanel {
	private Text writeSpeed = null;
	private Text readSpeed = null;
	private Text accessedRegions = null;

	public Button radioWriteSpeed = null;
	public Button radioReadSpeed = null;

	public SpeedMapPanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter) {
		super(parent, style, tapeMapFormatter);
	}

	public void showInitialData(BlobCommand blobCommand, DataBean contentbean) {
		initializeMap(this);

		// colour key, one label per speed of the table, seven per row
		String[] speeds = tmf.getSpeedTable();
		// A missing speed table gives no key.
		for (int i = 0; speeds != null && i < speeds.length; i++) {
			// Seven per row on two rows; the column step is narrower than a caption.
			Label l = place(new Label(compositeInfo, SWT.BORDER | SWT.CENTER), 10 + (i % 7) * (WIDTH_INFO_LABEL - 30),
					i < 7 ? Y_OFFSET_ROW_6 : Y_OFFSET_ROW_7, WIDTH_INFO_LABEL - 40);
			l.setText(speeds[i] + " MB/s");
			l.setToolTipText("Speed " + (i + 1));
			// Speed indexes start at 1, since 0 means not accessed.
			l.setBackground(((SpeedPlot) tapePlot).getColor4Speed(i + 1));
		}
		accessedRegions.setText(Integer.toString(tmf.getAccessedRegions()));
	}

	// widgets, scroll bars, wrap list and legends of a wrap by region map
	static void initializeMap(TapeMapBasePanel p) {
		p.initialize();
		p.horizontalScrollBar.setMinimum(0);
		p.horizontalScrollBar.setMaximum(p.tmf.getRegionCount());
		// A thumb larger than the maximum keeps the whole range visible, so the bar cannot scroll.
		p.horizontalScrollBar.setThumb(p.tmf.getRegionCount() + 5);
		p.verticalScrollBar.setMinimum(0);
		p.verticalScrollBar.setMaximum(p.tmf.getWrapCount());
		p.verticalScrollBar.setThumb(p.tmf.getWrapCount() + 5);
		p.oldScrollPosX = p.horizontalScrollBar.getSelection();
		p.oldScrollPosY = p.verticalScrollBar.getSelection();

		// One entry per wrap, all selected, so every wrap is drawn at start.
		for (int i = 0; i < p.tmf.getWrapCount(); i++)
			p.listWraps.add("Wrap " + i);
		p.listWraps.selectAll();

		TapePlotBase plot = p.tapePlot;
		// Must run before the legends are updated, which take its sizes and visible ranges.
		plot.calculateSizes();
		p.xLegend.initialize("LPOS Region", p.tmf.getRegionCount());
		p.yLegend.initialize("Wrap");
		p.xLegend.updateData(plot.lengthOneSector, plot.offsetX, plot.firstVisibleRegion, plot.lastVisibleRegion);
		p.yLegend.updateData(plot.widthOneTrack, plot.offsetY, plot.firstVisibleTrack, plot.lastVisibleTrack);
	}

	// bounds, font and style of an info control
	static <T extends Control> T place(T c, int x, int y, int width) {
		c.setBounds(x, y, width, HEIGHT_INFO_CONTROL);
		// RAP uses the system font, the desktop Tahoma 8.
		c.setFont(CitiProperties.isRAP() ? Display.getCurrent().getSystemFont() : CitiFont.getTahoma8Font());
		// Key read by the E4 CSS styling to pick the style class.
		c.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		return c;
	}

	// a caption and a read-only field in the info area of a panel
	static Text addField(TapeMapBasePanel p, String caption, String toolTip, int x, int y) {
		place(new Label(p.compositeInfo, SWT.NONE), x, y, p.WIDTH_INFO_LABEL).setText(caption);
		// A caption at x 10 gets its field in column 2, any other in column 4.
		Text t = place(new Text(p.compositeInfo, SWT.BORDER), x == 10 ? p.X_OFFSET_COLUMN_2 : p.X_OFFSET_COLUMN_4, y,
				p.WIDTH_INFO_FIELD);
		t.setEditable(false);
		t.setToolTipText(toolTip);
		return t;
	}

	// a radio choosing what the plot draws
	static Button addRadio(TapeMapBasePanel p, String text, int y) {
		Button b = place(new Button(p.compositeInfo, SWT.RADIO), p.X_OFFSET_COLUMN_3, y, 2 * p.WIDTH_INFO_LABEL);
		b.setText(text);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The plot reads the radio state only while painting. SWT also sends this event to
				// the radio losing its selection, so a switch can redraw twice.
				p.tapePlot.redraw();
			}
		});
		return b;
	}

	@Override
	protected void createComposite() {
		super.createComposite();

		tapePlot = new SpeedPlot(compositeMap, SWT.BORDER, tmf.getWrapCount(), tmf.getRegionCount());
		accessedRegions = addField(this, "#Regions", "Total count of regions accessed ", 10, Y_OFFSET_ROW_4);
		writeSpeed = addField(this, "Write Speed", "Write Speed at Position", X_OFFSET_COLUMN_3, 5);
		readSpeed = addField(this, "Read Speed", "Read Speed at Position", X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2);
		radioWriteSpeed = addRadio(this, "Show Write Speed", Y_OFFSET_ROW_3);
		radioReadSpeed = addRadio(this, "Show Read Speed", Y_OFFSET_ROW_4);
		// Write speed is the default view; the plot reads the radio state on redraw.
		radioWriteSpeed.setSelection(true);

		organizeComponents();
	}

	/** Text of a speed index: its table entry in MB/s, empty for 0 (not accessed). */
	String getSpeedText(int speed) {
		String[] speeds = tmf.getSpeedTable();
		// Speed n is entry n-1: speed 3 shows speeds[2]. 0, indexes past the table and a missing
		// table give an empty text.
		return speed > 0 && speeds != null && speed <= speeds.length ? speeds[speed - 1] + " MB/s" : "";
	}

	@Override
	public void showCursorPos(int region, int wrap, int lpos) {
		WrapData wd = new WrapData(tmf.getRegionCount());
		// Shows the logical wrap from the data, not the row; outside the map the wrap and speeds
		// are cleared but region and LPOS still show.
		if (region >= 0 && region < tmf.getRegionCount() && tmf.getWrapData(wrap, wd))
			showCursorPos(region, wd.wrap, getSpeedText(wd.speed_write[region]), getSpeedText(wd.speed_read[region]), lpos);
		else
			showCursorPos(region, -1, "", "", lpos);
	}

	/**
	 * Negative values clear the field; wrap is the logical wrap.
	 */
	public void showCursorPos(int tachRegion, int wrap, String writeSpeed, String readSpeed, int lpos) {
		region.setText(tachRegion >= 0 ? Integer.toString(tachRegion) : "");
		this.wrap.setText(wrap >= 0 ? Integer.toString(wrap) : "");
		this.lpos.setText(lpos >= 0 ? Integer.toString(lpos) : "");
		this.writeSpeed.setText(writeSpeed);
		this.readSpeed.setText(readSpeed);
	}
}
