/*
 * Shows humidity statistics on the tape map, extending TapeMapBasePanel with a humidity plot,
 * mean/max readouts, an accessed-region count and a colour key. createComposite builds the plot
 * and the info controls. showInitialData sets the scroll ranges, the wrap list, the axis legends
 * and the colour key from the formatter's wrap and region counts. showCursorPos fills the mean and
 * max fields for the tape third under the cursor. Two radio buttons pick mean or max; each pick
 * redraws the plot and resets the 3D instance.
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

public class TapePhysicalParametersHumidityPanel extends TapeMapBasePanel {
	private Label labelMean = null;
	private Label labelMax = null;
	private Text mean = null;
	private Text max = null;
	private Label labelAccessedRegions = null;
	private Text accessedRegions = null;

	public Button radioMean = null;
	public Button radioMax = null;
	
	/**
	 * Bounds for the colour key: each adjacent pair makes one label, so 15 entries give 14 labels,
	 * such as "0..9" from 0 and 10. The last label shows only its lower bound.
	 */
	public static int[] sections = { 0, 10, 20, 25, 30, 35, 40, 45, 50, 55, 60, 70, 80, 90, 100 };

	public TapePhysicalParametersHumidityPanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter) {
		super(parent,style, tapeMapFormatter);
		className3dMap ="com.ibm.ts.citi.graph3d.swt.HumidityMap3dGrid";
	}

	public void showInitialData(BlobCommand blobCommand, DataBean contentbean){
		initialize();
		// Under RAP, the client-side classes are reached by reflection through the hamlet bundle,
		// so this class has no compile-time link to them.
		if(CitiProperties.isRAP()) {
			Bundle _hamletBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
			try {
				Class<?> clazz = _hamletBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
				Class<?> clazz2 = _hamletBundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil");
				if(clazz != null && clazz2 != null) {
					String javaScripts = ResourceLoaderUtil.readTextContent("scripts/tensionMapPanelUpdate.js");
					Constructor<?> cons = clazz.getConstructor(String.class);
					// Runs the loaded script on the client for mouse moves over the panel.
					this.addListener(SWT.MouseMove, (Listener) cons.newInstance(javaScripts));
					Method registerDataKeys = clazz2.getDeclaredMethod("registerDataKeys", String[].class);
					Method getId = clazz2.getDeclaredMethod("getId", Widget.class);
					if(registerDataKeys != null && getId != null) {
						// registerDataKeys is static, so its receiver argument is ignored. The
						// keys match the setData names below, which pass each widget's client ID
						// to the script.
						registerDataKeys.invoke(clazz2, new Object[] {new String[]{"wrapText", "regionText", "lposText", "mean", "max"}});
						this.setData("wrapText", getId.invoke(null, wrap));
						this.setData("regionText", getId.invoke(null, region));
						this.setData("lposText", getId.invoke(null, lpos));
						this.setData("mean", getId.invoke(null, mean));
						this.setData("max", getId.invoke(null, max));
					}
				}
			}catch(Exception ex) {
				System.err.println("ITDT RAP - TapePhysicalParametersHumidityPanel() - dynamic class loading error");
			}
		}
		
		horizontalScrollBar.setMinimum(0);
		horizontalScrollBar.setMaximum(tmf.getRegionCount());
		// The thumb is larger than the range, and SWT limits it to the range, so the bar starts
		// covering all regions; the vertical bar does the same for wraps.
		horizontalScrollBar.setThumb(tmf.getRegionCount() + 5);
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(tmf.getWrapCount());
		verticalScrollBar.setThumb(tmf.getWrapCount() + 5);
		// Keeps the starting positions in the base-class fields.
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();

		for (int i = 0; i < tmf.getWrapCount(); i++)
			listWraps.add("Wrap " + i);

		// All wraps start selected.
		listWraps.selectAll();

		// Sizes must be computed first, because the legends read lengthOneSector, widthOneTrack
		// and the visible ranges from the plot.
		tapePlot.calculateSizes();
		xLegend.initialize("LPOS Region", tmf.getRegionCount());
		yLegend.initialize("Wrap");
		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
		yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);

		int yPos = Y_OFFSET_ROW_6;
		int xPos = 10;
		// Starts at 1 so that each label can use sections[i-1] as its lower bound.
		for (int i = 1; i < sections.length; i++) {
			Label lableHumidity = new Label(compositeInfo, SWT.CENTER|SWT.BORDER);
			lableHumidity.setBounds(new Rectangle(xPos, yPos, WIDTH_INFO_LABEL-40, HEIGHT_INFO_CONTROL));
			lableHumidity.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
			String msg;
			if(i == (sections.length-1)) {
				msg = String.format("%d..", sections[i-1]); //i.e. >= 100 %
			}else {
				// The upper bound is inclusive, one below the next section: i=1 gives "0..9".
				msg = String.format("%d..%d", sections[i - 1], sections[i]-1 );
			}
			
			lableHumidity.setText(msg);
			// The colour is taken at the middle of the range, e.g. for 20..24: (25-20)/2+20 = 22.
			// A new Color is made for each label.
			Color color = new Color(Display.getDefault(),((TapePhysicalParametersHumidityPlot) tapePlot).getColor4Humidity((sections[i] - sections[i - 1]) / 2 + sections[i - 1]));
			lableHumidity.setBackground(color);
			// sections.length/2 is 7, so after the seventh label the key moves to a second row.
			// The x step of WIDTH_INFO_LABEL-30 against a label width of WIDTH_INFO_LABEL-40
			// leaves a 10-pixel gap.
			if (i == (sections.length  / 2)){
				yPos += HEIGHT_INFO_CONTROL;
				xPos = 10;
			}else{
				xPos += WIDTH_INFO_LABEL - 30;
			}
		}
		accessedRegions.setText(Integer.toString(tmf.getAccessedRegions()));	
	}

	@Override
	protected void createComposite() {
		super.createComposite();
		Font theFont = CitiFont.getTahoma8Font();
		if (CitiProperties.isRAP()) {
			theFont = Display.getCurrent().getSystemFont();
		}
		// The plot is sized by the wrap and region counts, so tmf must already be set by the super
		// constructor.
		tapePlot = new TapePhysicalParametersHumidityPlot(compositeMap, SWT.BORDER, tmf.getWrapCount(),tmf.getRegionCount());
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
		labelMean.setBounds(X_OFFSET_COLUMN_3, 5, WIDTH_INFO_LABEL+30, HEIGHT_INFO_CONTROL);
		labelMean.setText("Humidity Mean");
		labelMean.setFont(theFont);
		labelMean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		labelMax.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL+30, HEIGHT_INFO_CONTROL);
		labelMax.setText("Humidity Max");
		labelMax.setFont(theFont);
		labelMax.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		mean.setBounds(X_OFFSET_COLUMN_4+30, 5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		mean.setEditable(false);
		mean.setFont(theFont);
		mean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		mean.setToolTipText("Humidity Mean at Position");
		max.setBounds(X_OFFSET_COLUMN_4+30, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
		max.setEditable(false);
		max.setFont(theFont);
		max.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		max.setToolTipText("Humidity Max at Position");
		radioMean.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_3, 2 * WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		radioMax.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_4, 2 * WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
		radioMax.setText("Show Humidity Max");
		radioMax.setFont(theFont);
		radioMax.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		radioMean.setText("Show Humidity Mean");
		radioMean.setFont(theFont);
		radioMean.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
		// Mean is the default view.
		radioMean.setSelection(true);

		organizeComponents();

		// Both buttons trigger the same redraw and 3D reset, so the plot and the 3D view show the
		// newly chosen value.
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

	@Override
	public void showCursorPos(int region, int wrap, int lpos) {
		super.showCursorPos(region, wrap, lpos);
		// Locals named mean and max shadow the fields, which is why the fields are written through
		// this below.
		WrapStatisticalReord wsr = new WrapStatisticalReord();
		String mean = "";
		String max = "";
		int _meanValue = 0;
		int _maxValue = 0;
		// A region outside 0..regionCount-1 leaves both strings empty, which clears the fields.
		if (region >= 0 && region < tmf.getRegionCount()) {
			// When no statistical record exists for the wrap, both values stay 0.
			if(tmf.getStatisticalRecord(wrap, wsr)) {
				// The region count is split into thirds by fractions: with 100 regions, 0-32 uses
				// the BOT values, 33-65 the MOT values and 66-99 the EOT values.
				if(region < (tmf.getRegionCount()*0.33f)) {
					_meanValue = wsr.humidityBOTMean;
					_maxValue = wsr.humidityBOTMax;
				}else if(region <  (tmf.getRegionCount()*0.66f)) {
					_meanValue = wsr.humidityMOTMean;
					_maxValue = wsr.humidityMOTMax;
				}else {
					_meanValue = wsr.humidityEOTMean;
					_maxValue = wsr.humidityEOTMax;
				}
			}
			// Only positive values are shown, so a zero reading looks the same as a missing
			// record.
			if(_meanValue > 0) { mean = String.format("%d", _meanValue);}
			if(_maxValue > 0) {max = String.format("%d", _maxValue);}
		}
		this.mean.setText(mean);
		this.max.setText(max);	
	}
}
