/*
 * Builds a tape map panel that shows temperature readings for each wrap across LPOS regions.
 * createComposite runs the base setup, then adds the temperature plot, read-only mean and max
 * fields, an accessed-regions field and two radio buttons. showInitialData then sizes the scroll
 * bars, fills the wrap list, sets up the axis legends and draws a colour-scale legend from
 * sections. As the cursor moves, showCursorPos fills the mean and max fields from the formatter's
 * statistical record for the wrap. Under RAP, widget ids are stored under registered data keys for
 * a client-side script.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapStatisticalReord;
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

public class TapePhysicalParametersTemperaturePanel extends TapeMapBasePanel {
	private Label labelMin = null;
	private Label labelMean = null;
	private Label labelMax = null;
	private Text mean = null;
	private Text max = null;
	private Label labelAccessedRegions = null;
	private Text accessedRegions = null;
	
	/**
	 * Created in createComposite with the mean button selected; a change of either button redraws
	 * the plot and resets the 3D instance.
	 */
	public Button radioMin = null;
	public Button radioMean = null;
	public Button radioMax = null;
	
	/**
	 * Boundaries of the colour legend: each adjacent pair gives one label, so 15 entries yield 14
	 * labels. The last label is open-ended, so 60 is used only for that label's colour midpoint,
	 * (60 - 50) / 2 + 50 = 55.
	 */
	public static int[] sections = new int[] {
			0, 10, 15, 18, 20, 23, 25, 28, 30, 33, 35, 38, 40, 50, 60
	};

	
	/**
	 * @param parent
	 * @param style
	 * @param tapeMapFormatter
	 */
	public TapePhysicalParametersTemperaturePanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter) {
		super(parent, style, tapeMapFormatter);
		className3dMap = "com.ibm.ts.citi.graph3d.swt.TemperatureMap3dGrid";
	}

	/**
	 * Uses tapePlot, mean, max and accessedRegions, which createComposite assigns, so it must run
	 * after that setup.
	 */
	public void showInitialData(BlobCommand blobCommand, DataBean contentbean) {
		initialize();
		// The RAP classes are loaded by name through the hamlet bundle, so this class does not
		// link to RAP at compile time. Any failure in loading, lookup or invocation is caught
		// below and only logged, and the panel then continues without the client listener.
		if (CitiProperties.isRAP()) {
			Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
			try {
				Class<?> fClientListenerClass = platformBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
				Class<?> fWidgetClass = platformBundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil");
				if (fClientListenerClass != null && fWidgetClass != null) {
					String scriptCode = ResourceLoaderUtil.readTextContent("scripts/tensionMapPanelUpdate.js");
					Constructor<?> c = fClientListenerClass.getConstructor(String.class);
					addListener(SWT.MouseMove, (Listener) c.newInstance(scriptCode));
					Method mRegister = fWidgetClass.getDeclaredMethod("registerDataKeys", String[].class);
					Method mId = fWidgetClass.getDeclaredMethod("getId", Widget.class);
					if (mRegister != null && mId != null) {
						// The keys are registered before the setData calls below, so the widget
						// ids stored under them are sent to the client where the script can find
						// the widgets. The receiver argument does not matter for this static
						// method.
						mRegister.invoke(fWidgetClass, (new Object[] { new String[] { "wrapText", "regionText", "lposText", "mean", "max" } }));
						setData("wrapText", mId.invoke(null, wrap));
						setData("regionText", mId.invoke(null, region));
						setData("lposText", mId.invoke(null, lpos));
						setData("mean", mId.invoke(null, mean));
						setData("max", mId.invoke(null, max));

					}
				}
			} catch (Exception e) {
				System.err.println("ITDT RAP - TapePhysicalParametersTemperaturePanel () - dynamic class loading error");
			}
		}
		// Each range runs from 0 to the region or wrap count, and each thumb is set 5 larger than
		// its range.
		horizontalScrollBar.setMinimum(0);
		horizontalScrollBar.setMaximum(tmf.getRegionCount());
		horizontalScrollBar.setThumb(tmf.getRegionCount() + 5);
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(tmf.getWrapCount());
		verticalScrollBar.setThumb(tmf.getWrapCount() + 5);

		// Read after the new ranges are set, so these are the selections SWT holds within those
		// ranges.
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();


		// init list for wraps
		for (int i = 0; i < tmf.getWrapCount(); i++)
			listWraps.add("Wrap " + i);
		// Every wrap starts selected; a wrap count of 3 gives the entries Wrap 0, Wrap 1 and Wrap
		// 2.
		listWraps.selectAll();
		
		
		// set X0 and Y0 for the map
		tapePlot.calculateSizes();

		// Build and show the legends for the visual part
		
		xLegend.initialize("LPOS Region", tmf.getRegionCount());
		yLegend.initialize("Wrap");
		
		// These read lengthOneSector, offsetX and the visible region and track fields, which
		// calculateSizes sets just above.
		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion,
				tapePlot.lastVisibleRegion);
		yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);

		// draw the color scale legend
		//  draw organization blocks 
		int yOffset = Y_OFFSET_ROW_6;
		// The 14 labels go in two rows of seven. After i == sections.length / 2 = 7 the next label
		// starts a new row at x = 10. Otherwise x advances by WIDTH_INFO_LABEL - 30, which is 10
		// pixels more than a label's width.
		int xOffset = 10;
		for (int i = 1; i < sections.length; i++) {
			Label l = new Label(compositeInfo, SWT.BORDER | SWT.CENTER);
			l.setBounds(new Rectangle(xOffset, yOffset, WIDTH_INFO_LABEL - 40, HEIGHT_INFO_CONTROL));
			l.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
			String msg;
			if (i == sections.length - 1) {
				// special handling for the last entry
				msg = String.format("%d..", new Object[] { sections[i - 1] });
			}
			else {
				// Bounds are inclusive integers, so i = 2 gives "10..14" and i = 13 gives
				// "40..49". For i = 14 the branch above shows "50..".
				msg = String.format("%d..%d", new Object[] { sections[i - 1], sections[i] - 1 });
			}
			l.setText(msg);
			// The colour comes from the plot at the integer midpoint of the bucket: i = 2 gives
			// (15 - 10) / 2 + 10 = 12 and i = 4 gives (20 - 18) / 2 + 18 = 19. The cast relies on
			// the plot created in createComposite.
			Color c = new Color(Display.getDefault(),
					((TapePhysicalParametersTemperaturePlot) tapePlot).getColor4Temperature((sections[i] - sections[i - 1]) / 2 + sections[i - 1]));
			l.setBackground(c);
			if (i == sections.length / 2) {
				yOffset += HEIGHT_INFO_CONTROL;
				xOffset = 10;
			}
			else {
				xOffset += WIDTH_INFO_LABEL - 30;
			}
		} // for i < sections.length

		accessedRegions.setText(Integer.toString(tmf.getAccessedRegions()));

	}
	
	@Override
	protected void createComposite() {
		// Runs first because the widgets below are parented on compositeMap and compositeInfo.
		super.createComposite();
		
		Font theFont = CitiFont.getTahoma8Font();
		// Under RAP the Tahoma font is replaced by the display's system font.
		if (CitiProperties.isRAP())
			theFont = Display.getCurrent().getSystemFont();
		
		// The plot is sized from the formatter's wrap and region counts, so tmf must already hold
		// its data here.
		tapePlot = new TapePhysicalParametersTemperaturePlot(compositeMap, SWT.BORDER, tmf.getWrapCount(), tmf.getRegionCount());

		labelMean = new Label(compositeInfo, SWT.NONE);
		labelMax = new Label(compositeInfo, SWT.NONE);
		mean = new Text(compositeInfo, SWT.BORDER);
		max = new Text(compositeInfo, SWT.BORDER);


		labelAccessedRegions = new Label(compositeInfo, SWT.NONE);
		accessedRegions = new Text(compositeInfo, SWT.BORDER);
		
		radioMean = new Button(compositeInfo, SWT.RADIO);
		radioMax = new Button(compositeInfo, SWT.RADIO);

		
		labelAccessedRegions.setBounds(10, Y_OFFSET_ROW_4, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		labelAccessedRegions.setText("#Regions");
		labelAccessedRegions.setFont(theFont);
		labelAccessedRegions.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		accessedRegions.setBounds(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_4, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		accessedRegions.setEditable(false);
		accessedRegions.setFont(theFont);
		accessedRegions.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		accessedRegions.setToolTipText("Total count of regions accessed ");
		
		labelMean.setBounds(X_OFFSET_COLUMN_3, 5, WIDTH_INFO_LABEL + 30, HEIGHT_INFO_CONTROL);
		labelMean.setText("Temp.Mean");
		labelMean.setFont(theFont);
		labelMean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		labelMax.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL + 30, HEIGHT_INFO_CONTROL);
		labelMax.setText("Temp. Max");
		labelMax.setFont (theFont);
		labelMax.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

		mean.setBounds(X_OFFSET_COLUMN_4+30, 5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		mean.setEditable(false);
		mean.setFont(theFont);
		mean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		mean.setToolTipText("Temperature Mean at Position");
		max.setBounds(X_OFFSET_COLUMN_4+30, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		max.setEditable(false);
		max.setFont(theFont);
		max.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		max.setToolTipText("Temperature Max at Position");
		
		// 2 radio button 
		radioMean.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_3, 2*WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		radioMax.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_4, 2*WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		radioMax.setText("Show Temperature Max");
		radioMax.setFont(theFont);
		radioMax.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		radioMean.setText("Show Temperature Mean");
		radioMean.setFont(theFont);
		radioMean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		radioMean.setSelection(true);
		
		// Called only after every info widget is created and positioned.
		organizeComponents();
		
		// SWT sends a selection event to both radio buttons when the choice changes, so one switch
		// can run a redraw from each listener.
		radioMean.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tapePlot.redraw();
				reset3dInstance();
			}
		});		
		radioMax.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tapePlot.redraw();
				reset3dInstance();
			}
		});	
	}

	
	
	/**
	 * Show the (WrapNumber, Region) as strings in the pane.
	 * The wrapNumber can differ from the wrap nr. of the tape drive.
	 * 
	 * If region is not part of the blob, empty values are shown.
	 * 
	 * @param region
	 * @param lpos
	 */
	@Override
	public void showCursorPos(int region, int wrap, int lpos) {
		super.showCursorPos(region, wrap, lpos);
		WrapStatisticalReord wsr = new WrapStatisticalReord();
		// These locals shadow the fields of the same name, which is why the fields are set through
		// this. at the end.
		String mean = "";
		String max = "";
		
		int valueMean = 0;
		int valueMax = 0;
		
		// A region off the map leaves both strings empty, so the fields are cleared.
		if (region >= 0 && region < tmf.getRegionCount()) {
			// Calculate the decimal values and show them
			if (tmf.getStatisticalRecord(wrap, wsr)) {
				// The region count is split into thirds. With 30 regions, 30 * 0.33 = 9.9 and 30 *
				// 0.66 = 19.8, so regions 0..9 use the BOT values, 10..19 the MOT values and
				// 20..29 the EOT values.
				if (region < tmf.getRegionCount()*0.33f) {
					valueMean = wsr.temperatureBOTMean;
					valueMax = wsr.temperatureBOTMax;
				}
				else if (region < tmf.getRegionCount()*0.66f) {
					valueMean = wsr.temperatureMOTMean;
					valueMax = wsr.temperatureMOTMax;
				}
				else {
					valueMean = wsr.temperatureEOTMean;
					valueMax = wsr.temperatureEOTMax;
				}
			}
			
			// Only positive values are shown, so a reading of 0 looks the same as a missing one.
			if (valueMean > 0)
				mean = String.format("%d", new Object[] { valueMean });
			if (valueMax > 0)
				max = String.format("%d", new Object[] { valueMax });
		}
		
		this.mean.setText(mean);
		this.max.setText(max);
	}
}
