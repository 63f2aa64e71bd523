/*
 * Builds a tape map panel that shows tape tension for each wrap and region. createComposite runs
 * the base setup, then creates the tension plot, read-only mean and max fields, an
 * accessed-regions field and two radio buttons. showInitialData then sizes the scroll bars, fills
 * the wrap list, sets up the axis legends and builds a colour legend from the float sections. As
 * the cursor moves, showCursorPos reads the wrap's per-region tension arrays into the mean and max
 * fields. Under RAP, widget ids go to a client-side script through registered data keys.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;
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

public class TapePhysicalParametersTensionPanel extends TapeMapBasePanel {
	private Label labelTensionMean = null;
	private Label labelTensionMax = null;
	private Text mean = null;
	private Text max = null;
	private Label labelAccessedRegions = null;
	private Text accessedRegions = null;
	
	/**
	 * Mean starts selected; toggling either button redraws the plot and resets the 3D instance.
	 */
	public Button radioTensionMean = null;
	public Button radioTensionMax = null;
	
	/**
	 * Float legend boundaries: 15 entries give 14 labels, and the last label is open from 1.0
	 * upward. The value 1.1 serves only for that label's colour midpoint, 1.05.
	 */
	public static float[] sections = new float[] { 0.0f, 0.4f, 0.45f, 0.5f, 0.55f, 0.6f, 0.65f, 0.7f, 0.75f, 0.8f, 0.85f,
			0.9f, 0.95f, 1.0f, 1.1f };

	
	/**
	 * @param parent
	 * @param style
	 * @param tapeMapFormatter
	 */
	public TapePhysicalParametersTensionPanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter) {
		super(parent, style, tapeMapFormatter);
		className3dMap = "com.ibm.ts.citi.graph3d.swt.TensionMap3dGrid";
	}

	/**
	 * Relies on the widgets and tapePlot that createComposite assigns, so it must be called after
	 * that setup.
	 */
	public void showInitialData(BlobCommand blobCommand, DataBean contentbean) {
		initialize();
		// The classes are looked up by name through the hamlet bundle. Any exception in loading,
		// lookup or invocation is logged and swallowed, so the panel still shows without the
		// client listener.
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
						// The keys must be registered before setData so the values stored under
						// them reach the client, where the script can look the widgets up by id.
						mRegister.invoke(fWidgetClass, (new Object[] { new String[] { "wrapText", "regionText", "lposText", "mean", "max" } }));
						setData("wrapText", mId.invoke(null, wrap));
						setData("regionText", mId.invoke(null, region));
						setData("lposText", mId.invoke(null, lpos));
						setData("mean", mId.invoke(null, mean));
						setData("max", mId.invoke(null, max));

					}
				}
			} catch (Exception e) {
				System.err.println("ITDT RAP - TensionMapPanel() - dynamic class loading error");
			}
		}
		// The ranges run from 0 to the region and wrap counts, and each thumb is set 5 above its
		// range.
		horizontalScrollBar.setMinimum(0);
		horizontalScrollBar.setMaximum(tmf.getRegionCount());
		horizontalScrollBar.setThumb(tmf.getRegionCount() + 5);
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(tmf.getWrapCount());
		verticalScrollBar.setThumb(tmf.getWrapCount() + 5);

		// Taken after the ranges change, so these are the selections SWT keeps within those new
		// ranges.
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();


		// init list for wraps
		for (int i = 0; i < tmf.getWrapCount(); i++)
			listWraps.add("Wrap " + i);
		// Every wrap starts selected, one entry for each index from 0 to the wrap count minus 1.
		listWraps.selectAll();
		
		
		// set X0 and Y0 for the map
		tapePlot.calculateSizes();

		// Build and show the legends for the visual part
		
		xLegend.initialize("LPOS Region", tmf.getRegionCount());
		yLegend.initialize("Wrap");
		// Reads plot geometry that calculateSizes computed just above, so the two steps cannot be
		// swapped.
		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion,
				tapePlot.lastVisibleRegion);
		yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);

		// draw the color scale legend
		//  draw organization blocks 
		int yOffset = Y_OFFSET_ROW_6;
		// The labels fill two rows of seven: after i == 7 the row advances and x resets to 10.
		// Otherwise each step adds WIDTH_INFO_LABEL - 30, leaving a 10 pixel gap.
		int xOffset = 10;
		for (int i = 1; i < sections.length; i++) {
			Label l = new Label(compositeInfo, SWT.BORDER | SWT.CENTER);
			l.setBounds(new Rectangle(xOffset, yOffset, WIDTH_INFO_LABEL - 40, HEIGHT_INFO_CONTROL));
			l.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
			String msg;
			if (i == sections.length - 1) {
				// special handling for the last entry
				msg = String.format("%.02f..", new Object[] { sections[i - 1] });
			}
			else {
				// The upper bound is shown 0.01 below the next boundary, so i = 1 gives
				// "0.00..0.39" and i = 2 gives "0.40..0.44". The branch above gives i = 14 as
				// "1.00..".
				msg = String.format("%.02f..%.02f", new Object[] { sections[i - 1], sections[i] - 0.01f });
			}
			l.setText(msg);
			// Float midpoint of the bucket, with no truncation: i = 1 gives 0.2 and i = 2 gives
			// (0.45 - 0.4) / 2 + 0.4 = 0.425. The cast relies on the plot type created in
			// createComposite.
			Color c = new Color(Display.getDefault(),
					((TapePhysicalParametersTensionPlot) tapePlot).getColor4Tension((sections[i] - sections[i - 1]) / 2 + sections[i - 1]));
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
		// Runs first because compositeMap and compositeInfo parent every widget below.
		super.createComposite();
		
		Font theFont = CitiFont.getTahoma8Font();
		// Under RAP the system font of the current display replaces Tahoma.
		if (CitiProperties.isRAP())
			theFont = Display.getCurrent().getSystemFont();
		
		// Sized from the formatter's wrap and region counts, so tmf must be loaded before this
		// runs.
		tapePlot = new TapePhysicalParametersTensionPlot(compositeMap, SWT.BORDER, tmf.getWrapCount(), tmf.getRegionCount());

		labelTensionMean = new Label(compositeInfo, SWT.NONE);
		labelTensionMax = new Label(compositeInfo, SWT.NONE);
		mean = new Text(compositeInfo, SWT.BORDER);
		max = new Text(compositeInfo, SWT.BORDER);

		labelAccessedRegions = new Label(compositeInfo, SWT.NONE);
		accessedRegions = new Text(compositeInfo, SWT.BORDER);
		
		radioTensionMean = new Button(compositeInfo, SWT.RADIO);
		radioTensionMax = new Button(compositeInfo, SWT.RADIO);

		
		labelAccessedRegions.setBounds(10, Y_OFFSET_ROW_4, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		labelAccessedRegions.setText("#Regions");
		labelAccessedRegions.setFont(theFont);
		labelAccessedRegions.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		accessedRegions.setBounds(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_4, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		accessedRegions.setEditable(false);
		accessedRegions.setFont(theFont);
		accessedRegions.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		accessedRegions.setToolTipText("Total count of regions accessed ");
		
		labelTensionMean.setBounds(X_OFFSET_COLUMN_3, 5, WIDTH_INFO_LABEL + 30, HEIGHT_INFO_CONTROL);
		labelTensionMean.setText("Tension Mean");
		labelTensionMean.setFont(theFont);
		labelTensionMean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		labelTensionMax.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL + 30, HEIGHT_INFO_CONTROL);
		labelTensionMax.setText("Tension Max");
		labelTensionMax.setFont (theFont);
		labelTensionMax.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

		mean.setBounds(X_OFFSET_COLUMN_4+30, 5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		mean.setEditable(false);
		mean.setFont(theFont);
		mean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		mean.setToolTipText("Tension Mean at Position");
		max.setBounds(X_OFFSET_COLUMN_4+30, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		max.setEditable(false);
		max.setFont(theFont);
		max.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		max.setToolTipText("Tension Max at Position");
		
		// 2 radio button 
		radioTensionMean.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_3, 2*WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		radioTensionMax.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_4, 2*WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		radioTensionMax.setText("Show Tension Max");
		radioTensionMax.setFont(theFont);
		radioTensionMax.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		radioTensionMean.setText("Show Tension Mean");
		radioTensionMean.setFont(theFont);
		radioTensionMean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		radioTensionMean.setSelection(true);
		
		// Runs once every info widget exists and has its bounds.
		organizeComponents();
		
		// Both buttons of the radio group receive a selection event when the choice changes, so
		// one switch can redraw from both listeners.
		radioTensionMean.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tapePlot.redraw();
				reset3dInstance();
			}
		});		
		radioTensionMax.addSelectionListener(new SelectionAdapter() {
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
		// Calculate the float values and show them
		WrapData wd = new WrapData(tmf.getRegionCount());
		String tensionMean = "";
		String tensionMax = "";
		
		// If the region is off the map or getWrapData returns false, both strings stay empty and
		// the fields are cleared.
		if (region >= 0 && region < tmf.getRegionCount() && tmf.getWrapData(wrap, wd)) {
			// Only positive values are formatted, to two decimals, so 0.5 shows as "0.50" and a
			// tension of 0 shows as blank.
			if (wd.tensionMean[region] > 0) 
				tensionMean = String.format("%.02f", new Object[] { wd.tensionMean[region] });
			if (wd.tensionMax[region] > 0)
				tensionMax = String.format("%.02f", new Object[] { wd.tensionMax[region] });
		}
		
		mean.setText(tensionMean);
		max.setText(tensionMax);
	}
}
