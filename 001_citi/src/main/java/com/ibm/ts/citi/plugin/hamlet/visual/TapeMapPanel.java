/*
 * Shows a tape map, with error counts per track and LPOS region, beside an info area that
 * describes the cell under the cursor. createComposite builds the TapePlot in the map composite
 * and the info widgets: track, head, C1 counts, R/W markers, two radio buttons and a colour key
 * for the error classes. showInitialData calls initialize and, under RAP, attaches a browser-side
 * mouse script. It then sizes the scroll bars, the wrap list, the plot and both legends from the
 * formatter's region, track and wrap counts. showCursorPos fills the info fields from the
 * formatter's data for the track under the cursor, and either radio button redraws the plot and
 * resets the 3d view.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TrackData;
import com.ibm.ts.citi.util.CitiProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.Bundle;

/**
 * Tape map panel showing error counts per track and LPOS region. Used in Hamlet perspective.
 * 
 *
 */
public class TapeMapPanel extends TapeMapBasePanel {
	// Info Composite
	private Text track = null;
	private Label labelTrack = null;
	private Label labelHead = null;
	private Text head = null;
	private Label labelC1Corr = null;
	private Label labelC1Uncorr = null;
	private Text c1Corr = null;
	private Text c1Uncorr = null;
	/**
	 * Choose whether the plot shows corrected or uncorrected C1 counts; the corrected button
	 * starts selected.
	 */
	public Button radioC1Corrected = null;
	public Button radioC1Uncorrected = null;
	/**
	 * Read-only text fields, not labels, that show the R/W marker for the cursor region;
	 * showCursorPos writes the same marker to both.
	 */
	private Text labelC1CorrRW = null;
	private Text labelC1UncorrRW = null;

	public TapeMapPanel(Composite parent, int style, TapeMapFormatter tapemapFormatter) {
		super(parent, style, tapemapFormatter);
		// The 3d grid class is given only as a string, so it is resolved by name at run time.
		className3dMap = "com.ibm.ts.citi.graph3d.swt.TapeMap3dGrid";
	}

	public void showInitialData(BlobCommand blobio, DataBean contentbean) {
		initialize();

		// Under RAP the classes are loaded by name through the hamlet bundle. A ClientListener
		// built from a JavaScript resource handles MouseMove in the browser, and each registered
		// data key carries the widget id of an info field the script can write to.
		if (CitiProperties.isRAP()) {
			Bundle pluginBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
			try {
				Class<?> fClientListenerClass = pluginBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
				Class<?> fWidgetClass = pluginBundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil");
				if ((fClientListenerClass != null) && (fWidgetClass != null)) {
					Method mRegister;
					Method mId;
					String scriptCode = ResourceLoaderUtil.readTextContent("scripts/tapeMapPanelUpdate.js");
					Constructor<?> c = fClientListenerClass.getConstructor(String.class);
					addListener(SWT.MouseMove, (Listener) c.newInstance(scriptCode));

					mRegister = fWidgetClass.getDeclaredMethod("registerDataKeys", String[].class);
					mId = fWidgetClass.getDeclaredMethod("getId", Widget.class);
					if ((mRegister != null) && (mId != null)) {
						// registerDataKeys is static, so the receiver argument is ignored. The
						// outer Object[] passes the String[] as one varargs argument rather than
						// spreading its elements.
						mRegister.invoke(fWidgetClass, (new Object[] { new String[] { "wrapText", "regionText", "lposText",
								"headText", "trackText", "c1corrText", "c1uncorrText", "c1corrRWText", "c1uncorrRWText" } }));

						setData("wrapText", mId.invoke(null, wrap));
						setData("regionText", mId.invoke(null, region));
						setData("lposText", mId.invoke(null, lpos));
						setData("headText", mId.invoke(null, head));
						setData("trackText", mId.invoke(null, track));
						setData("c1corrText", mId.invoke(null, c1Corr));
						setData("c1uncorrText", mId.invoke(null, c1Uncorr));
						setData("c1corrRWText", mId.invoke(null, labelC1CorrRW));
						setData("c1uncorrRWText", mId.invoke(null, labelC1UncorrRW));
					}
				}
			} catch (Exception e) {
				// Any failure (a missing class, method or script) is only logged, and the panel
				// carries on without the client-side listener.
				System.err.println("ITDT RAP - TapeMapPanel() - dynamic class loading error");
			}
		}

		// set up scroll bars for the region and track counts
		horizontalScrollBar.setMinimum(0);
		// The thumb is larger than the range, so the whole range fits in one thumb; with 40
		// regions the maximum is 40 and the thumb is 45.
		horizontalScrollBar.setMaximum(tmf.getRegionCount());
		horizontalScrollBar.setThumb(tmf.getRegionCount() + 5);
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(tmf.getNumberOfTracks());
		verticalScrollBar.setThumb(tmf.getNumberOfTracks() + 5);
		// init old scroll pos..
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();

		// add wrap values
		for (int i = 0; i < tmf.getWrapCount(); i++) {
			listWraps.add("Wrap " + i);
		}
		listWraps.selectAll();

		// calculateSizes must run before the legends are updated, because updateData reads the
		// plot's sector length, track width, offsets and visible ranges.
		tapePlot.calculateSizes();

		xLegend.initialize("LPOS Region", tmf.getRegionCount());
		yLegend.initialize("Track");

		// override width of X Y with tape map
		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion,
				tapePlot.lastVisibleRegion);
		yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack,
				tapePlot.lastVisibleTrack);
	}

	@Override
	protected void createComposite() {
		super.createComposite();

		Font theFont = CitiFont.getTahoma8Font();
		if (CitiProperties.isRAP()) {
			theFont = Display.getCurrent().getSystemFont();
		}

		// MapPanel
		this.tapePlot = new TapePlot(compositeMap, SWT.BORDER, tmf.getNumberOfTracks(), tmf.getRegionCount(),
				tmf.getTapeMapClassification());
		this.tapePlot.setBounds(new Rectangle(80, 33, 550, 320));

		// InfoPanel
		track = new Text(compositeInfo, SWT.BORDER);
		labelTrack = new Label(compositeInfo, SWT.NONE);
		labelHead = new Label(compositeInfo, SWT.NONE);
		head = new Text(compositeInfo, SWT.BORDER);
		labelC1Corr = new Label(compositeInfo, SWT.NONE);
		labelC1Uncorr = new Label(compositeInfo, SWT.NONE);
		c1Corr = new Text(compositeInfo, SWT.BORDER);
		c1Uncorr = new Text(compositeInfo, SWT.BORDER);
		radioC1Corrected = new Button(compositeInfo, SWT.RADIO);
		radioC1Uncorrected = new Button(compositeInfo, SWT.RADIO);

		// Classification Labels, five per row
		int y = Y_OFFSET_ROW_6;
		int x = 10;
		for (int i = 0; i < ((TapePlot) tapePlot).currentClassication.length; i++) {
			Label label = new Label(compositeInfo, SWT.BORDER | SWT.CENTER);

			label.setFont(theFont);
			label.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
			label.setBounds(new Rectangle(x, y, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
			label.setBackground(
					new Color(Display.getDefault(), ((TapePlot) tapePlot).paletteData.colors[i + 1]));
			label.setToolTipText("Amount of Errors per Region");
			// Labels from the sixth on get white text.
			if (i > 4) label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			if (i == 0) {
				label.setText(Integer.toString(((TapePlot) tapePlot).currentClassication[i]));
			} else {
				if (i == ((TapePlot) tapePlot).currentClassication.length - 1) {
					label.setText(
							Integer.toString(((TapePlot) tapePlot).currentClassication[((TapePlot) tapePlot).currentClassication.length - 2]) + "..");
				} else {
					label.setText(Integer.toString(((TapePlot) tapePlot).currentClassication[i - 1] + 1)
							+ ".." + ((TapePlot) tapePlot).currentClassication[i]);
				}
			}
			// The row wraps only once, after the fifth label; every later label stays on the
			// second row and keeps moving right by label width plus 10.
			if (i == 4) {
				y += HEIGHT_INFO_CONTROL;
				x = 10;
			} else {
				x += WIDTH_INFO_LABEL + 10;
			}
		}
		// The R/W fields are created here, after the colour key; their bounds are set further
		// down.
		labelC1CorrRW = new Text(compositeInfo, SWT.BORDER);
		labelC1CorrRW.setEditable(false);
		labelC1UncorrRW = new Text(compositeInfo, SWT.BORDER);
		labelC1UncorrRW.setEditable(false);

		// Track
		labelTrack.setBounds(new Rectangle(10, Y_OFFSET_ROW_5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelTrack.setText("Track");
		labelTrack.setFont(theFont);
		labelTrack.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		track.setBounds(new Rectangle(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
		track.setEditable(false);
		track.setFont(theFont);
		track.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		track.setToolTipText("Track of Tape, Counts Continously ");
		// Head
		labelHead.setBounds(new Rectangle(10, Y_OFFSET_ROW_4, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelHead.setText("Head");
		labelHead.setFont(theFont);
		labelHead.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		head.setBounds(new Rectangle(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_4, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
		head.setEditable(false);
		head.setFont(theFont);
		head.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		head.setToolTipText("Current Head");
		// C1 Corrected
		labelC1Corr.setBounds(new Rectangle(X_OFFSET_COLUMN_3, 5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelC1Corr.setText("C1 corr");
		labelC1Corr.setFont(theFont);
		labelC1Corr.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		// C1 Uncorrected
		labelC1Uncorr.setBounds(new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelC1Uncorr.setText("C1 uncorr");
		labelC1Uncorr.setFont(theFont);
		labelC1Uncorr.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

		c1Corr.setBounds(new Rectangle(X_OFFSET_COLUMN_4, 5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
		c1Corr.setEditable(false);
		c1Corr.setFont(theFont);
		c1Corr.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		c1Corr.setToolTipText("Error Correction on the Fly - Corrected");
		c1Uncorr.setBounds(new Rectangle(X_OFFSET_COLUMN_4, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
		c1Uncorr.setEditable(false);
		c1Uncorr.setFont(theFont);
		c1Uncorr.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		c1Uncorr.setToolTipText("Error Correction on the Fly - Uncorrected");

		// The R/W markers sit 10 pixels right of the C1 value fields, on the same two rows.
		labelC1CorrRW.setBounds(new Rectangle(X_OFFSET_COLUMN_4 + WIDTH_INFO_FIELD + 10, 5, WIDTH_INFO_FIELD,
				HEIGHT_INFO_CONTROL));
		labelC1CorrRW.setFont(theFont);
		labelC1CorrRW.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		labelC1UncorrRW.setBounds(new Rectangle(X_OFFSET_COLUMN_4 + WIDTH_INFO_FIELD + 10, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD,
				HEIGHT_INFO_CONTROL));
		labelC1UncorrRW.setFont(theFont);
		labelC1UncorrRW.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

		// Both radio buttons span a label plus a field plus 20 pixels, so their text fits on one
		// line.
		radioC1Corrected.setBounds(
				new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_3, WIDTH_INFO_FIELD + WIDTH_INFO_LABEL + 20, HEIGHT_INFO_CONTROL));
		radioC1Corrected.setText("Show C1 Corrected");
		radioC1Corrected.setFont(theFont);
		radioC1Corrected.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		radioC1Corrected.setSelection(true);

		radioC1Uncorrected.setBounds(
				new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_4, WIDTH_INFO_FIELD + WIDTH_INFO_LABEL + 20, HEIGHT_INFO_CONTROL));
		radioC1Uncorrected.setText("Show C1 Uncorrected");
		radioC1Uncorrected.setFont(theFont);
		radioC1Uncorrected.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

		// Runs after every bound above has been set.
		organizeComponents();

		// Listener for Tape Map
		radioC1Uncorrected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tapePlot.redraw();
				// 3d model too
				reset3dInstance();
			}
		});

		// Listener for Tape Map
		radioC1Corrected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tapePlot.redraw();
				// 3d model too
				reset3dInstance();
			}
		});
	}

	@Override
	protected void createCompositeYLegendPanel() {
		yLegend = new YLegend(compositeMap, SWT.NONE);
	}

	@Override
	public void showCursorPos(int region, int track, int lpos) {
		String c1corr = "";
		String c1uncorr = "";
		String head = "";
		String _track = "";
		String c1CorrRW = "";

		if (track >= 0) {
			_track = Integer.toString(track);
		}

		// A fresh buffer sized for the maximum region count is filled by getTrackData on each
		// call.
		TrackData ptd = new TrackData(TapeMapFormatter.MAX_LPOS_REGIONS);
		// get the data of the track under the cursor
		if (tmf.getTrackData(track, ptd)) {
			if (region >= 0) {
				this.region.setText(Integer.toString(region));
			} else {
				this.region.setText("");
			}
			if (ptd.wrap >= 0) {
				wrap.setText(Integer.toString(ptd.wrap));
			} else {
				wrap.setText("");
			}
			if (lpos >= 0) {
				this.lpos.setText(Integer.toString(lpos));
			} else {
				this.lpos.setText("");
			}
			// A negative stored count is treated as no value and leaves the field empty.
			if (region >= 0 && ptd.c1_corr[region] >= 0) {
				c1corr = Integer.toString(ptd.c1_corr[region]);
			}
			if (region >= 0 && ptd.c1_uncorr[region] >= 0) {
				c1uncorr = Integer.toString(ptd.c1_uncorr[region]);
			}
			head = Integer.toString(ptd.head);

			// A marker is set only when the region is not negative. Read and write both positive
			// gives "R/W", write only gives "W", and read only gives "R"; read 0 with write 3
			// gives "W", and both at 0 or below leaves it empty.
			if (region >= 0 && ptd.speed_read[region] > 0 && ptd.speed_write[region] > 0) {
				c1CorrRW = "R/W";
			} else if (region >= 0 && ptd.speed_read[region] <= 0 && ptd.speed_write[region] >= 1) {
				c1CorrRW = "W";
			} else if (region >= 0 && ptd.speed_read[region] >= 1 && ptd.speed_write[region] <= 0) {
				c1CorrRW = "R";
			}
		}

		// These fields are written even when no track data was found, which clears them.
		c1Corr.setText(c1corr);
		c1Uncorr.setText(c1uncorr);
		this.head.setText(head);
		this.track.setText(_track);

		// Speed
		this.labelC1CorrRW.setText(c1CorrRW);
		this.labelC1UncorrRW.setText(c1CorrRW);
	}
}
