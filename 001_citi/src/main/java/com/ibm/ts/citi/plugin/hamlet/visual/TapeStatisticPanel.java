/*
 * Shows per-wrap tape statistics as a plot with a summary panel: a row per wrap, a time axis along
 * the bottom and a second axis on top. The top axis shows transfer rate, data sets, bytes,
 * temperature or humidity, chosen by a radio group. createComposite builds the widgets and the
 * plot, and showInitialData then reads maxima from the formatter to size the legends, scroll bars
 * and the logarithmic time base. Slider and radio listeners share the max* fields and the plot,
 * and re-run calculateSizes before redrawing. showCursorPos fills the text fields from the
 * statistical record of the wrap under the cursor, using the write or read fields as the speed
 * radios choose.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter.MAX_TYPE;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapStatisticalReord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

/**
 * Widgets are created in createComposite and createCompositeXLegendPanel; showInitialData and
 * every listener assume both have already run.
 */
public class TapeStatisticPanel extends TapeMapBasePanel
{
	/**
	 * Axis drawn above the plot, separate from the time legend. Its label, range, unit length and
	 * colour are set again by updateTopXLegendPanel each time the displayed quantity changes.
	 */
	public XLegendWritePass xLegendWritePass = null ;

	// General elements
	private Label labelMediaInfo = null ;
	private Text	textMediaInfo = null ;

	private Label labelRegionsAccessed = null ;
	private Text	textRegionsAccessed = null ;

	private Label labelDataSets = null ;
	private Text	dataSets = null ;
	
	/**
	 * Write/read choice: it decides which formatter maxima set the byte and data-set scales and
	 * which record fields showCursorPos prints. It sits directly in compositeInfo, so these two
	 * radios form one exclusive group.
	 */
	public Button		radioWriteSpeed = null ;
	public Button		radioReadSpeed = null ;

	/**
	 * The five quantity radios share the separate "selection" composite, so SWT keeps them
	 * exclusive among themselves without affecting the write/read pair.
	 */
	public Button		radioShowDataSets = null ;
	public Button		radioShowXferRate = null ;
	public Button		radioShowDataSize = null ;
	public Button		radioShowTemperature = null ;
	public Button		radioShowHumidity = null ;
	
	// Miscellaneous elements (different labels for read and write wraps)
	private Label labelTotalWrap = null ;
	private Text	textTotalWrap = null ;
	private Label labelReadWrite = null ;
	private Text	textReadWrite = null ;
	private Label labelErp = null ;
	private Text	textErp = null ;
	private Label labelErpOthers = null ;
	private Text	textErpOthers = null ;
	private Label labelHostPause = null ;
	private Text	textHostPause = null ;
	private Label labelMbyteSecond = null ;
	private Text	textMbyteSecond = null ;
	/**
	 * Read-only display of the time base in seconds produced by getLogarithmicValue from the
	 * slider position.
	 */
	private Text	textTimeBase = null ;
	
	private Label labelTemperature = null ;
	private Text	textTemperature = null ;
	private Label labelHumidity = null ;
	private Text	textHumidity = null ;

	/**
	 * Slider range 0..500; its position is never used directly, only through getLogarithmicValue.
	 */
	private Scale timeBaseSlider ;

	/**
	 * Upper ends of the top-axis scales, each taken from a formatter maximum plus headroom.
	 * maxGByteValue and maxDataSetValue are recomputed when write/read changes; the other three
	 * are set only in showInitialData.
	 */
	public int maxMbyteSecondValue ;
	public int maxGByteValue ;
	public int maxDataSetValue ;
	public int maxTemperature ;
	public int maxHumidity ;
	
	/**
	 * The base constructor runs first, then the layout offsets are widened on desktop SWT or moved
	 * to fixed positions under RAP, before any later layout reads them.
	 */
	public TapeStatisticPanel(Composite parent, int style, TapeMapFormatter tmf)	{
		super(parent,style,tmf) ;
		
		if (!com.ibm.ts.citi.util.CitiProperties.isRAP()) {
		WIDTH_INFO_LABEL += 70 ;
		X_OFFSET_COLUMN_2 += 70 ;
		X_OFFSET_COLUMN_3 += 70 ;
		X_OFFSET_COLUMN_4 += 120 ;
		} else {
			START_WRAP_BUTTONS_X = 525 ;
			// Example: with a button width of 100, column 5 starts at 525 + 100 + 25 + 100 = 750.
			X_OFFSET_COLUMN_5 = START_WRAP_BUTTONS_X + WIDTH_WRAP_BUTTONS + 25 + 100 ;
		}
	}
	
	// Use this in case of showing different data on the panel
	public void showInitialData(BlobCommand blobio, DataBean contentbean) {
		// initialize() runs before anything else, so the RAP ids and the data below refer to the
		// fully built widgets.
		this.initialize();
		
		// Under RAP the client-side listener and widget-id classes are looked up through the
		// bundle by reflection. Each listed Text's widget id is stored under a data key so the
		// mouse-move script can update those fields on the client. If any lookup or call fails,
		// one message goes to stderr and the rest of the method still runs.
		if (com.ibm.ts.citi.util.CitiProperties.isRAP()) { // dynamic class loading of the RAP classes
			org.osgi.framework.Bundle bundle = org.eclipse.core.runtime.Platform.getBundle("com.ibm.ts.citi.hamlet"); 
			try {
			Class<?> fClientListenerClass = bundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
			Class<?> fWidgetClass = bundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil"); 
			if (fClientListenerClass != null && fWidgetClass != null) {
				String scriptCode = com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil.readTextContent("scripts/tapeStatisticPanelUpdate.js");
				java.lang.reflect.Constructor fCon = fClientListenerClass.getConstructor(java.lang.String.class);
				addListener(SWT.MouseMove,(Listener)fCon.newInstance(scriptCode));
				
				java.lang.reflect.Method fMethodRegisterDataKeys = fWidgetClass.getDeclaredMethod("registerDataKeys", java.lang.String[].class);
				java.lang.reflect.Method fMethodGetId = fWidgetClass.getDeclaredMethod("getId",org.eclipse.swt.widgets.Widget.class);
				if (fMethodRegisterDataKeys != null && fMethodGetId != null) {
					// The key list passed here must name every key set with setData below, or the
					// client side will not receive that value.
					fMethodRegisterDataKeys.invoke(fWidgetClass,new Object[] {new String[] {"wrapText","regionText","lposText","textTotalWrap","textReadWrite","textRegionsAccessed","dataSets","textErp","textErpOthers","textHostPause","textMbyteSecond","textTimeBase","textTemperature","textHumidity"}});
					// wrap is the Text recreated in createComposite, not the base class's original
					// one.
					setData("wrapText",fMethodGetId.invoke(null,wrap));
					setData("regionText",fMethodGetId.invoke(null,region));
					setData("lposText",fMethodGetId.invoke(null,lpos));
					setData("textTotalWrap",fMethodGetId.invoke(null,textTotalWrap));
					setData("textReadWrite",fMethodGetId.invoke(null,textReadWrite));
					setData("textRegionsAccessed",fMethodGetId.invoke(null,textRegionsAccessed));
					setData("dataSets",fMethodGetId.invoke(null,dataSets));
					setData("textErp",fMethodGetId.invoke(null,textErp));
					setData("textErpOthers",fMethodGetId.invoke(null,textErpOthers));
					setData("textHostPause",fMethodGetId.invoke(null,textHostPause));
					setData("textMbyteSecond",fMethodGetId.invoke(null,textMbyteSecond));
					setData("textTimeBase",fMethodGetId.invoke(null,textTimeBase));
					setData("textTemperature",fMethodGetId.invoke(null,textTemperature));
					setData("textHumidity",fMethodGetId.invoke(null,textHumidity));
				}
			}
			} catch (Exception e) {
				System.err.println("ITDT RAP - TapeStatisticPanel() - dynamic class loading error");
			}
		}
		
		xLegend.initialize("Time (s)",100) ;
		
		String wrapText = "Wrap " ;
		yLegend.initialize("Wrap") ;
		// One list entry per wrap, "Wrap 0" to "Wrap n-1", all selected so every wrap is drawn at
		// first.
		for (int i=0;i<tmf.getWrapCount();i++) listWraps.add(wrapText+i) ;
		listWraps.selectAll() ;
		
		// Maxima are cast to float before scaling, giving headroom above the largest value. For
		// example, a peak rate of 300 gives a scale of 330, and a peak temperature of 40 gives 48.
		maxMbyteSecondValue = (int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_XFERRATE)*1.1f) ;
		maxTemperature = (int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_TEMPARATURE)*1.2f) ;
		maxHumidity = (int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_HUMIDITY)*1.2f) ;
		
		xLegendWritePass.initialize("Datarate MB/s  (Max. Media Transfe Rate is "+tmf.getSpeedTable()[0]+")",this.maxMbyteSecondValue) ;
		// The slider is still at 0 from createComposite, so this gives the initial time base of
		// 500 seconds.
		int perspectiveValue = getLogarithmicValue(timeBaseSlider.getSelection());		
		textTimeBase.setText(Integer.toString(perspectiveValue));
		
		// Byte maximum plus 20% converted to GiB with a floor of 3. For example, 10 GiB gives 12,
		// while 1 GiB gives 1.2, which truncates to 1 and is raised to 3. Data sets get 30%
		// headroom and a floor of 500, so 1000 gives 1300 and 200 gives 500.
		maxGByteValue = Math.max((int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_WRITE_BYTES)*1.2f/(1024f*1024f*1024f)),3) ;
		maxDataSetValue = Math.max((int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_WRITE_DATA_SETS)*1.3f),500);
		((TapeStatisticPlot)tapePlot).setMaxValue(perspectiveValue);
		
		// calculateSizes must run after setMaxValue, because the lengths and offsets passed to the
		// legends next come from it.
		tapePlot.calculateSizes() ;
		
		xLegend.updateData(tapePlot.lengthOneSector,tapePlot.offsetX,tapePlot.firstVisibleRegion,perspectiveValue) ;
		yLegend.updateData(tapePlot.widthOneTrack,tapePlot.offsetY,tapePlot.firstVisibleTrack,tapePlot.lastVisibleTrack) ;
		// Starts unzoomed at offset 0 and scale 1, which in showTape makes the top legend visible
		// and hides the horizontal scroll bar.
		this.showTape(0,0,1,1) ;

		// Prepare the scroll bars
		horizontalScrollBar.setMinimum(0) ;
		horizontalScrollBar.setMaximum(perspectiveValue) ;
		// The thumb is set 5% past the range (525 for a maximum of 500), so the bar starts out
		// covering the whole time base.
		horizontalScrollBar.setThumb((int)((float)perspectiveValue*1.05f)) ;
		verticalScrollBar.setMinimum(0) ;
		verticalScrollBar.setMaximum(tmf.getWrapCount()) ;
		verticalScrollBar.setThumb(tmf.getWrapCount()+5) ;
		
		// A maximum of zero or less means the recording has no temperature or humidity data, so
		// the matching field, label and radio are disabled.
		if (tmf.getStatisticalMaxValue(MAX_TYPE.MAX_TEMPARATURE)<=0) {
			this.textTemperature.setEnabled(false);
			this.labelTemperature.setEnabled(false);
			this.radioShowTemperature.setEnabled(false);
		}
		if (tmf.getStatisticalMaxValue(MAX_TYPE.MAX_HUMIDITY)<=0) {
			this.textHumidity.setEnabled(false);
			this.labelHumidity.setEnabled(false);
			this.radioShowHumidity.setEnabled(false);
		}
	}
	
	/**
	 * Lays out the base components, then stretches the top legend to the parent width minus 120.
	 * The legend's unit length is refreshed only when transfer rate, data sets or total bytes is
	 * selected.
	 */
	protected void organizeComponents() {
		super.organizeComponents() ;
		
		int width = this.getParent().getSize().x ;
		xLegendWritePass.setBounds(new Rectangle(START_TAPE_PLOT_X,0,width-120,HEIGHT_X_LEGEND)) ;
		// lengthOneMyteSecond, like the other length fields, is only valid after
		// tapePlot.calculateSizes has run.
		if (radioShowXferRate.getSelection()) xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneMyteSecond,0) ;
		if (radioShowDataSets.getSelection()) xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneDataSetReadOrWritten,0) ;
		if (radioShowDataSize.getSelection()) xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneGbyteReadorWritten,0) ;
	}
	
	/**
	 * Builds the whole panel. The order matters: the plot is created before the coloured key
	 * labels, because they copy its palette. The time-base controls exist before the slider
	 * listener can fire. organizeComponents runs only after every radio exists, because it reads
	 * their selection state.
	 */
	protected void createComposite()
	{
		super.createComposite() ;

		Font generalFont = CitiFont.getTahoma8Font();
		// RAP uses the display's system font instead of the Tahoma font.
		if (com.ibm.ts.citi.util.CitiProperties.isRAP()) generalFont = org.eclipse.swt.widgets.Display.getCurrent().getSystemFont();
		
		compositeInfo.setBounds(0,0,1350,HEIGHT_BOTTOM_BAR) ;
		
		Composite selection = new Composite(compositeInfo,SWT.NONE) ;
		selection.setBounds(X_OFFSET_COLUMN_5,Y_OFFSET_ROW_2,WIDTH_INFO_LABEL,6*HEIGHT_INFO_CONTROL) ;
		
		radioShowDataSets = new Button(selection,SWT.RADIO) ;
		radioShowXferRate = new Button(selection,SWT.RADIO) ;
		radioShowDataSize = new Button(selection,SWT.RADIO) ;
		radioShowTemperature = new Button(selection,SWT.RADIO) ;
		radioShowHumidity = new Button(selection,SWT.RADIO) ;
		
		radioShowDataSets.setFont(generalFont);
        radioShowDataSets.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
        radioShowXferRate.setFont(generalFont);
        radioShowXferRate.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
        radioShowDataSize.setFont(generalFont);
        radioShowDataSize.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
        radioShowHumidity.setFont(generalFont);
        radioShowHumidity.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
        radioShowTemperature.setFont(generalFont);
        radioShowTemperature.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		radioShowDataSets.setText("Data Sets") ;
		radioShowXferRate.setText("Transfer Rate") ;
		radioShowDataSize.setText("Total Bytes") ;
		radioShowTemperature.setText("Temperature") ;
		radioShowHumidity.setText("Humidity") ;

		// Transfer rate sits in the top row and is preselected, matching the range used for
		// xLegendWritePass in showInitialData.
		radioShowXferRate.setBounds(0,5,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		radioShowDataSets.setBounds(0,Y_OFFSET_ROW_2,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		radioShowDataSize.setBounds(0,Y_OFFSET_ROW_3,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		radioShowTemperature.setBounds(0,Y_OFFSET_ROW_4,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		radioShowHumidity.setBounds(0,Y_OFFSET_ROW_5,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		
		radioShowXferRate.setSelection(true) ;
		
		// Each quantity radio resizes the plot, redraws it and rebuilds the top axis. The handlers
		// read only the current radio states, so the order in which SWT delivers selection events
		// does not change the result.
		radioShowXferRate.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tapePlot.calculateSizes() ;
				tapePlot.redraw();
				updateTopXLegendPanel();
				xLegendWritePass.redraw();
			}
		});
		radioShowDataSets.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tapePlot.calculateSizes() ;
				tapePlot.redraw();
				updateTopXLegendPanel();
			}
		});
		radioShowDataSize.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tapePlot.calculateSizes() ;
				tapePlot.redraw();
				updateTopXLegendPanel();
			}
		});
		radioShowTemperature.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tapePlot.calculateSizes() ;
				tapePlot.redraw();
				updateTopXLegendPanel();
				xLegendWritePass.redraw();
			}
		});
		radioShowHumidity.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
					tapePlot.calculateSizes() ;
					tapePlot.redraw();
					updateTopXLegendPanel();
					xLegendWritePass.redraw();
			}
		});

		radioWriteSpeed = new Button(compositeInfo,SWT.RADIO) ;
		radioReadSpeed = new Button(compositeInfo,SWT.RADIO) ;
		radioWriteSpeed.setBounds(X_OFFSET_COLUMN_3,Y_OFFSET_ROW_6,2*WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		radioReadSpeed.setBounds(X_OFFSET_COLUMN_3,Y_OFFSET_ROW_7,2*WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		radioReadSpeed.setText("Show Read Statistics") ;
		radioReadSpeed.setFont(generalFont);
        radioReadSpeed.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		radioWriteSpeed.setText("Show Write Statistics") ;
		radioWriteSpeed.setFont(generalFont);
        radioWriteSpeed.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		radioWriteSpeed.setSelection(true) ;
		
		// Switching direction recomputes the time base and the byte and data-set scales from write
		// maxima. updateTopXLegendPanel runs last so that it picks up the new maxGByteValue and
		// maxDataSetValue.
		radioWriteSpeed.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int perspectiveValue = getLogarithmicValue(timeBaseSlider.getSelection());				
				textTimeBase.setText(Integer.toString(perspectiveValue));
				((TapeStatisticPlot)tapePlot).setMaxValue(perspectiveValue) ;

				maxGByteValue = Math.max((int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_WRITE_BYTES)*1.2f/(1024f*1024f*1024f)),3) ;
				maxDataSetValue = Math.max((int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_WRITE_DATA_SETS)*1.3f),500);

				tapePlot.calculateSizes() ;
				xLegend.updateData(tapePlot.lengthOneSector,tapePlot.offsetX,tapePlot.firstVisibleRegion,perspectiveValue) ;
				tapePlot.redraw() ;
				updateTopXLegendPanel() ;
			}
		}) ;
		// Same sequence as the write handler, using the read maxima for bytes and data sets.
		radioReadSpeed.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int perspectiveValue = getLogarithmicValue(timeBaseSlider.getSelection());				
				textTimeBase.setText(Integer.toString(perspectiveValue));
				((TapeStatisticPlot)tapePlot).setMaxValue(perspectiveValue) ;

				maxGByteValue = Math.max((int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_READ_BYTES)*1.2f/(1024f*1024f*1024f)),3) ;
				maxDataSetValue = Math.max((int)((float)tmf.getStatisticalMaxValue(MAX_TYPE.MAX_READ_DATA_SETS)*1.3f),500);

				tapePlot.calculateSizes() ;
				xLegend.updateData(tapePlot.lengthOneSector,tapePlot.offsetX,tapePlot.firstVisibleRegion,perspectiveValue) ;
				tapePlot.redraw() ;
				updateTopXLegendPanel() ;
			}
		}) ;
		
		// Region and LPOS readouts from the base panel are hidden here, since this view shows
		// wraps against time.
		labelLpos.setVisible(false) ;
		lpos.setVisible(false) ;
		region.setVisible(false) ;
		labelRegion.setVisible(false) ;
		// One row per wrap. The total write time is cast to int and then divided by 1000 with
		// integer division, so 123456 becomes 123; showCursorPos also treats these times as
		// milliseconds.
		tapePlot = new TapeStatisticPlot(compositeMap,SWT.BORDER,tmf.getWrapCount(),
								(int)tmf.getStatisticalMaxValue(MAX_TYPE.TOTAL_WRITE_TIME)/1000) ;
		
		tapePlot.setBounds(80,33,550,320) ;	
		Label readWrite = new Label(compositeInfo,SWT.CENTER) ;
		readWrite.setBounds(START_WRAP_BUTTONS_X,Y_OFFSET_ROW_4,WIDTH_WRAP_BUTTONS,HEIGHT_INFO_CONTROL) ;
		readWrite.setText("Read/Write") ;
		readWrite.setFont(generalFont);
        readWrite.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		// Key labels copy the plot's palette. Entries 0 to 3 are used as backgrounds for the four
		// time categories and entry 9 as the text colour, so they match the drawn bars.
		readWrite.setBackground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[0])) ;
		readWrite.setForeground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[9])) ;
		Label erp = new Label(compositeInfo,SWT.CENTER) ;
		erp.setBounds(START_WRAP_BUTTONS_X,Y_OFFSET_ROW_5,WIDTH_WRAP_BUTTONS,HEIGHT_INFO_CONTROL) ;
		erp.setText("ERP") ;
		erp.setFont(generalFont);
        erp.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		erp.setAlignment(SWT.CENTER) ;
		erp.setBackground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[1])) ;
		erp.setForeground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[9])) ;
		Label erpOthers = new Label(compositeInfo,SWT.CENTER) ;
		erpOthers.setBounds(START_WRAP_BUTTONS_X,Y_OFFSET_ROW_6,WIDTH_WRAP_BUTTONS,HEIGHT_INFO_CONTROL) ;
		erpOthers.setText("ERP Others") ;
		erpOthers.setFont(generalFont);
        erpOthers.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		erpOthers.setBackground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[2])) ;
		erpOthers.setForeground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[9])) ;
		Label hostPause = new Label(compositeInfo,SWT.CENTER) ;
		hostPause.setBounds(START_WRAP_BUTTONS_X,Y_OFFSET_ROW_7,WIDTH_WRAP_BUTTONS,HEIGHT_INFO_CONTROL) ;
		hostPause.setText("Host Pause") ;
		hostPause.setFont(generalFont);
        hostPause.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		hostPause.setBackground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[3])) ;
		hostPause.setForeground(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[9])) ;
		
		Label labelTimeBase = new Label(compositeInfo,SWT.NONE); 
		labelTimeBase.setBounds(X_OFFSET_COLUMN_5, 5,95, HEIGHT_INFO_CONTROL); 
		labelTimeBase.setText("Timebase (s)"); 
		labelTimeBase.setFont(generalFont);
        labelTimeBase.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		
		textTimeBase = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT ); 
		textTimeBase.setBounds(X_OFFSET_COLUMN_5+125+100,5,WIDTH_INFO_FIELD-25,HEIGHT_INFO_CONTROL);
		textTimeBase.setEditable(false);
		textTimeBase.setFont(generalFont);
        textTimeBase.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textTimeBase.setToolTipText("Selected Timebase"); 

		// Slider positions 0 to 500 in steps of 5; each move maps through getLogarithmicValue,
		// sets the plot's time range and resizes the bottom legend.
		timeBaseSlider = new Scale(compositeInfo, SWT.HORIZONTAL) ;
        timeBaseSlider.setTouchEnabled(false);
		timeBaseSlider.setBounds(X_OFFSET_COLUMN_5+95+20,5,100,30) ;
		timeBaseSlider.setMaximum(500); 
		timeBaseSlider.setMinimum(0); 
		timeBaseSlider.setIncrement(5); 
		timeBaseSlider.setPageIncrement(5);
		timeBaseSlider.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		timeBaseSlider.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				int perspectiveValue = getLogarithmicValue(timeBaseSlider.getSelection());				
				textTimeBase.setText(Integer.toString(perspectiveValue));
				((TapeStatisticPlot)tapePlot).setMaxValue(perspectiveValue) ;
				tapePlot.calculateSizes() ;
				xLegend.updateData(tapePlot.lengthOneSector,tapePlot.offsetX,tapePlot.firstVisibleRegion,perspectiveValue) ;
				tapePlot.redraw();
			} 
		});
		// Starting at position 0 gives the shortest time base, 500 seconds.
		timeBaseSlider.setSelection(0);
		
		int perspectiveValue = getLogarithmicValue(timeBaseSlider.getSelection());				
		textTimeBase.setText(Integer.toString(perspectiveValue));
		
		// Create controls
		this.wrap.dispose();
		this.wrap = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelDataSets = new Label(compositeInfo, SWT.NONE);
		this.dataSets = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelTotalWrap = new Label(compositeInfo, SWT.NONE);
		this.textTotalWrap = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelMbyteSecond = new Label(compositeInfo, SWT.NONE);
		this.textMbyteSecond = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelReadWrite = new Label(compositeInfo, SWT.NONE);
		this.textReadWrite = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelErp = new Label(compositeInfo, SWT.NONE);
		this.textErp = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelErpOthers = new Label(compositeInfo, SWT.NONE);
		this.textErpOthers = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelHostPause = new Label(compositeInfo, SWT.NONE);
		this.textHostPause = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );

		this.labelMediaInfo = new Label(compositeInfo, SWT.NONE);
		this.textMediaInfo = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );

		this.labelRegionsAccessed = new Label(compositeInfo, SWT.NONE);
		this.textRegionsAccessed = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );

		this.labelTemperature = new Label(compositeInfo, SWT.NONE);
		this.textTemperature = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );
		this.labelHumidity = new Label(compositeInfo, SWT.NONE);
		this.textHumidity = new Text(compositeInfo, SWT.BORDER | SWT.RIGHT );

		// Set the values of the wrap entries
		labelWrap.setBounds(10,5,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		wrap.setBounds(X_OFFSET_COLUMN_2,5,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		wrap.setFont(generalFont);
        wrap.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");

		
		labelDataSets.setBounds(10,Y_OFFSET_ROW_2,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelDataSets.setText("Data Sets/Wrap") ;
		labelDataSets.setFont(generalFont);
        labelDataSets.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		dataSets.setBounds(X_OFFSET_COLUMN_2,Y_OFFSET_ROW_2,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		dataSets.setEditable(false);
		dataSets.setFont(generalFont);
        dataSets.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		dataSets.setToolTipText("Count of Data Sets per Wrap"); 
		
		labelTotalWrap.setBounds(10,Y_OFFSET_ROW_3,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelTotalWrap.setText("Total Bytes (GB)") ;
		labelTotalWrap.setFont(generalFont);
        labelTotalWrap.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textTotalWrap.setBounds(X_OFFSET_COLUMN_2,Y_OFFSET_ROW_3,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textTotalWrap.setEditable(false);
		textTotalWrap.setFont(generalFont);
        textTotalWrap.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textTotalWrap.setToolTipText("Time performed within Wrap"); 

		this.labelMediaInfo.setBounds(X_OFFSET_COLUMN_3,5,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		this.labelMediaInfo.setText("Media Info") ;
		this.labelMediaInfo.setFont(generalFont);
        this.labelMediaInfo.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		this.textMediaInfo.setBounds(X_OFFSET_COLUMN_4,5,WIDTH_INFO_FIELD+30,HEIGHT_INFO_CONTROL) ;
		this.textMediaInfo.setEditable(false);
		this.textMediaInfo.setFont(generalFont);
        this.textMediaInfo.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		this.textMediaInfo.setToolTipText("Cartridge Media Information (Generation/Vendor)"); 
		// Filled once from the formatter while the panel is built, not again in showInitialData.
		this.textMediaInfo.setText(tmf.getMediaInformation()) ;


		this.labelRegionsAccessed.setBounds(X_OFFSET_COLUMN_3,Y_OFFSET_ROW_2,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		this.labelRegionsAccessed.setText("# Regions");
		this.labelRegionsAccessed.setFont(generalFont);
        this.labelRegionsAccessed.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		this.textRegionsAccessed.setBounds(X_OFFSET_COLUMN_4,Y_OFFSET_ROW_2,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		this.textRegionsAccessed.setEditable(false);
		this.textRegionsAccessed.setFont(generalFont);
        this.textRegionsAccessed.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		this.textRegionsAccessed.setToolTipText("Number of Regions accessed druring Read or Write operation");
		
		labelMbyteSecond.setBounds(X_OFFSET_COLUMN_3,Y_OFFSET_ROW_3,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelMbyteSecond.setFont(generalFont);
        labelMbyteSecond.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		labelMbyteSecond.setText("Datarate MB/s") ;
		textMbyteSecond.setBounds(X_OFFSET_COLUMN_4,Y_OFFSET_ROW_3,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textMbyteSecond.setEditable(false);
		textMbyteSecond.setFont(generalFont);
        textMbyteSecond.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textMbyteSecond.setToolTipText("Transferrate MB/s"); 

		labelReadWrite.setBounds(10,Y_OFFSET_ROW_4,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelReadWrite.setText("Read/Write Time(s)") ;
		labelReadWrite.setFont(generalFont);
        labelReadWrite.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textReadWrite.setBounds(X_OFFSET_COLUMN_2,Y_OFFSET_ROW_4,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textReadWrite.setEditable(false);
		textReadWrite.setFont(generalFont);
        textReadWrite.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textReadWrite.setToolTipText("Time performed during Read/Write Operations"); 

		labelHostPause.setBounds(10,Y_OFFSET_ROW_5,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelHostPause.setText("Host Pause Time(s)") ;
		labelHostPause.setFont(generalFont);
        labelHostPause.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textHostPause.setBounds(X_OFFSET_COLUMN_2,Y_OFFSET_ROW_5,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textHostPause.setEditable(false);
		textHostPause.setFont(generalFont);
        textHostPause.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textHostPause.setToolTipText("Host Pause Time"); 

		labelErp.setBounds(10,Y_OFFSET_ROW_6,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelErp.setText("ERP Time(s)") ;
		labelErp.setFont(generalFont);
        labelErp.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textErp.setBounds(X_OFFSET_COLUMN_2,Y_OFFSET_ROW_6,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textErp.setEditable(false);
		textErp.setFont(generalFont);
        textErp.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textErp.setToolTipText("Time performed during ERP Operations"); 

		labelErpOthers.setBounds(10,Y_OFFSET_ROW_7,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelErpOthers.setText("ERP Others Time(s)") ;
		labelErpOthers.setFont(generalFont);
        labelErpOthers.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textErpOthers.setBounds(X_OFFSET_COLUMN_2,Y_OFFSET_ROW_7,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textErpOthers.setEditable(false);
		textErpOthers.setFont(generalFont);
        textErpOthers.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textErpOthers.setToolTipText("Time performed during ERP Others Operations"); 

		labelTemperature.setBounds(X_OFFSET_COLUMN_3,Y_OFFSET_ROW_4,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelTemperature.setText("Temperature") ;
		labelTemperature.setFont(generalFont);
        labelTemperature.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textTemperature.setBounds(X_OFFSET_COLUMN_4,Y_OFFSET_ROW_4,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textTemperature.setEditable(false);
		textTemperature.setFont(generalFont);
        textTemperature.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textTemperature.setToolTipText("Temperature Min/Max Value"); 

		labelHumidity.setBounds(X_OFFSET_COLUMN_3,Y_OFFSET_ROW_5,WIDTH_INFO_LABEL,HEIGHT_INFO_CONTROL) ;
		labelHumidity.setText("Humidity") ;
		labelHumidity.setFont(generalFont);
        labelHumidity.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textHumidity.setBounds(X_OFFSET_COLUMN_4,Y_OFFSET_ROW_5,WIDTH_INFO_FIELD,HEIGHT_INFO_CONTROL) ;
		textHumidity.setEditable(false);
		textHumidity.setFont(generalFont);
        textHumidity.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		textHumidity.setToolTipText("Humidity Min/Max Value"); 

		// Palette entry 4 is the transfer-rate colour, matching the initial radio selection.
		xLegendWritePass.setColor(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[4])) ;
		
		// Runs here because xLegendWritePass and the quantity radios now both exist.
		organizeComponents() ;
		
		// FWD selects every second wrap, 0, 2, 4 and so on; All selects every wrap; both then
		// redraw the plot.
		buttonFWD.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				listWraps.deselectAll() ;
				for (int i=0;i<tmf.getWrapCount();i+=2) listWraps.select(i) ;
				tapePlot.redraw() ;
			}
		}) ;
		buttonAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				listWraps.selectAll() ;
				tapePlot.redraw() ;
			}
		}) ;
	}

	
	/**
	 * After the base applies zoom and offset, a vertical zoom above 1.0 swaps the top legend for
	 * the horizontal scroll bar, and at 1.0 or below it swaps back.
	 */
	void showTape(double offsetX, double offsetY, double scaleX, double scaleY) {
		super.showTape(offsetX, offsetY, scaleX, scaleY);		
		if (tapePlot.zoomScaleY>1.0) {
			xLegendWritePass.setVisible(false) ;
			horizontalScrollBar.setVisible(true);
		} else {
			xLegendWritePass.setVisible(true) ;
			horizontalScrollBar.setVisible(false);
		}
	}
		
	/**
	 * Only the time legend gets bounds here, placed 225 pixels above the parent's bottom edge.
	 * xLegendWritePass gets its bounds in organizeComponents.
	 */
	protected void createCompositeXLegendPanel() {
		xLegend = new XLegend(compositeMap,SWT.NONE) ;
		xLegend.setBounds(new Rectangle(80,this.getParent().getSize().y-155-25-45,550,45)) ;
		
		xLegendWritePass = new XLegendWritePass(compositeMap,SWT.NONE) ;
	}
		
	/**
	 * Sets the top axis for the selected quantity: its title, scale maximum, length of one unit
	 * from the plot, and palette colour 4 to 8, in radio order. Since the radios are exclusive,
	 * one block applies. The final redraw paints the result.
	 */
	protected void updateTopXLegendPanel() {
		if (radioShowXferRate.getSelection()) {
			xLegendWritePass.initialize("Datarate MB/s  (Max. Media Transfe Rate is "+tmf.getSpeedTable()[0]+")",this.maxMbyteSecondValue) ;
			xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneMyteSecond,0) ;
			xLegendWritePass.setColor(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[4])) ;
		}
		
		if (radioShowDataSets.getSelection()) {
			xLegendWritePass.initialize("Data Sets/Wrap",this.maxDataSetValue) ;
			xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneDataSetReadOrWritten,0) ;
			xLegendWritePass.setColor(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[5])) ;
		}
		if (radioShowDataSize.getSelection()) {
			xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneGbyteReadorWritten,0) ;
			xLegendWritePass.initialize("Total Bytes Transfered (GBytes/Wrap)",this.maxGByteValue) ;
			xLegendWritePass.setColor(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[6])) ;
		}
		if (radioShowTemperature.getSelection()) {
			xLegendWritePass.initialize("Temparature",this.maxTemperature) ;
			xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOneDegreeTemperature,0) ;
			xLegendWritePass.setColor(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[7])) ;
		}
		if (radioShowHumidity.getSelection()) {
			xLegendWritePass.initialize("Humidity",this.maxHumidity) ;
			xLegendWritePass.updateData(((TapeStatisticPlot)tapePlot).lengthOnePercentHumidity,0) ;
			xLegendWritePass.setColor(new Color(Display.getDefault(),((TapeStatisticPlot)tapePlot).paletteData.colors[8])) ;
		}
		xLegendWritePass.redraw() ;
		
	}
	
	/**
	 * The base readout runs first. A wrap outside 0..wrapCount-1 returns without changing the
	 * fields, so they keep their previous text. If the formatter has no record for the wrap, every
	 * field is cleared instead.
	 */
	public void showCursorPos(int region, int wrap, int lpos) {
		super.showCursorPos(region, wrap, lpos);
		WrapStatisticalReord wsr = new WrapStatisticalReord() ;
		if (wrap<0 || wrap>=tmf.getWrapCount() ) return ;
		if (tmf.getStatisticalRecord(wrap,wsr)) {
			if (radioWriteSpeed.getSelection()) {
				// Bytes are shown in GiB and milliseconds in seconds; for example, 1610612736
				// bytes shows as 1.500 and 2500 ms as 2.500.
				textTotalWrap.setText(String.format("%8.3f",(float)wsr.writeBytes/(1024.0*1024.0*1024.0))) ;
				textReadWrite.setText(String.format("%6.3f",(float)wsr.writeTime/1000.0)) ;
				textErp.setText(String.format("%6.3f",(float)wsr.writeErpTime/1000.0)) ;
				textErpOthers.setText(String.format("%6.3f",(float)wsr.writeOtherErpTime/1000.0)) ;
				textHostPause.setText(String.format("%6.3f",(float)wsr.writePause/1000.0)) ;
				dataSets.setText(String.format("%d",wsr.writeDataSetCount)) ;
				textRegionsAccessed.setText(String.format("%d",wsr.writeRegionsAccessed)) ;
				// The rate is computed only when at least one whole second and some bytes were
				// recorded, which avoids dividing by zero. For example, 3 GiB is 3072 MiB, over
				// 10000 ms (10 s) that gives 307.200.
				if (wsr.writeTime/1000!=0 && wsr.writeBytes>0) {
					float xferRate = (float)(wsr.writeBytes/(1024l*1024l)) ;
					xferRate /= (float)(wsr.writeTime/1000) ;	
					textMbyteSecond.setText(String.format("%6.3f",xferRate)) ;
				} else {
					textMbyteSecond.setText("") ;
				}
			} else {
				textTotalWrap.setText(String.format("%8.3f",(float)wsr.readBytes/(1024.0*1024.0*1024.0))) ;
				textReadWrite.setText(String.format("%6.3f",(float)wsr.readTime/1000.0)) ;
				textErp.setText(String.format("%6.3f",(float)wsr.readErpTime/1000.0)) ;
				textErpOthers.setText(String.format("%6.3f",(float)wsr.readOtherErpTime/1000.0)) ;
				textHostPause.setText(String.format("%6.3f",(float)wsr.readPause/1000.0)) ;
				dataSets.setText(String.format("%d",wsr.readDataSetCount)) ;
				textRegionsAccessed.setText(String.format("%d",wsr.readRegionsAccessed));
				if (wsr.readTime/1000!=0 && wsr.readBytes>0) {
					float xferRate = (float)(wsr.readBytes/(1024l*1024l)) ;
					xferRate /= (float)(wsr.readTime/1000) ;	
					textMbyteSecond.setText(String.format("%6.3f",xferRate)) ;
				} else {
					textMbyteSecond.setText("") ;
				}
			}
			// The BOT minimum and maximum are shown as "min/max", for example 18/25, only when
			// both are positive; otherwise the field is blanked.
			if (wsr.temperatureBOTMin>0 && wsr.temperatureBOTMax > 0) {
				textTemperature.setText(String.format("%d/%d",wsr.temperatureBOTMin, wsr.temperatureBOTMax)); 
			} else {
				textTemperature.setText("");
			}
			if (wsr.humidityBOTMin>0 && wsr.humidityBOTMax > 0) {
				textHumidity.setText(String.format("%d/%d",wsr.humidityBOTMin, wsr.humidityBOTMax)); 
			} else {
				textHumidity.setText("");
			}
		} else {
			textTotalWrap.setText("") ;
			textReadWrite.setText("") ;
			textErp.setText("") ;
			textErpOthers.setText("") ;
			textHostPause.setText("") ;
			dataSets.setText("") ;
			textMbyteSecond.setText("") ;
			textRegionsAccessed.setText("");
			textTemperature.setText(""); 
			textHumidity.setText(""); 
		}
	}

	// Maps the slider position to a time base on a logarithmic scale
	private static int getLogarithmicValue (int sliderValue) {
		final double xMin = 0;  
		final double xMax = 500; 
		
		final double yMin = 500; // Start (Min) also Increment value
		final double yMax = 50000; // End (Max)
		// Step 1: reverse the value of 'sliderValue', that is 'xMax' - sliderValue
		// Step 2: take logarithmic value
		// Step 3: map its value to y-scale (now values start with 'yMin')
		// Step 4: reverse the value (y-scale), that is ('yMin'+'yMax') - logValue
		double reverseValue = xMax - sliderValue; 
		// Adding 1 keeps log10 at 0 or above, so a reversed value of 0 gives the minimum rather
		// than an undefined log.
		double logarithmicValue = yMin + ((yMax - yMin) * (Math.log10(reverseValue+1) / Math.log10((xMax - xMin)+1)));

		// Reverse value
		logarithmicValue = yMin+yMax-logarithmicValue;
		
		// Round to closest 500 steps
		logarithmicValue = Math.round(logarithmicValue / 500) * 500;
		
		// Math.round returns a long in 500-second steps, which always fits an int within
		// 500..50000.
		return (int)logarithmicValue;
	}

}
