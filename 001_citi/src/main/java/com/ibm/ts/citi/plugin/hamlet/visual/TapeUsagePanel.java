/*
 * Builds and fills a tape-usage view: the map is a TapeUsagePlot whose rows are the formatter's
 * wraps and whose columns are its regions, next to an info area holding an accessed-region count
 * and a colour legend. createComposite creates the plot and the info controls, and
 * showInitialData, which needs those objects, later sizes the scroll bars, fills and selects the
 * wrap list, sets up both legends and writes the count. The legend labels take their colours from
 * the plot's getColor4CurrentRegion for codes 0 to 4. showCursorPos writes cursor values into the
 * inherited wrap, region and lpos fields, and under RAP a client-side script is given those
 * fields' ids.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.util.CitiProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.Bundle;

public class TapeUsagePanel extends TapeMapBasePanel
{
	
	private Label labelAccessedRegions = null;
	private Text accessedRegions = null;
	
	private Label labelUsed = null;

	private Label labelRead = null;
	private Label labelWrite = null;
	
	private Label labelReadWrite = null;
	private Label labelUndefined = null;

	public TapeUsagePanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter)
	{
		super(parent, style, tapeMapFormatter);
	}


		
	public void showInitialData(DataBean contentbean)
	{
		initialize();
		// Under RAP, a client script handles mouse moves; the widget ids of wrap, region and lpos
		// are stored under registered data keys so the script can address those fields.
		if(CitiProperties.isRAP()){
			
			Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
			
			try
			{
				Class<?> fClientListenerClass = platformBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
				Class<?> fWidgetClass = platformBundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil");
				
				if(fClientListenerClass != null && fWidgetClass != null)
				{
					String scriptCode =  ResourceLoaderUtil.readTextContent("scripts/tapeUsagePanelUpdate.js"); 
					
					Constructor<?> c = fClientListenerClass.getConstructor(String.class);
			
					addListener(SWT.MouseMove, (Listener) c.newInstance(scriptCode));
					
					Method mRegister = fWidgetClass.getDeclaredMethod("registerDataKeys", new Class[]{String[].class});
					Method mId = fWidgetClass.getDeclaredMethod("getId", new Class[]{Widget.class});
					
					if(mRegister != null && mId != null)
					{
						// registerDataKeys is static, so the receiver argument is ignored by
						// Method.invoke.
						mRegister.invoke(fWidgetClass, new Object[]{new String[]{"wrapText", "regionText", "lposText"} });
						setData("wrapText", mId.invoke(null, wrap));
						setData("regionText", mId.invoke(null, region));
						setData("lposText", mId.invoke(null, lpos));
					}
				}
			} 
			catch(Exception e)
			{
				// On failure the panel still works, but the cursor fields are not updated in the
				// client.
				System.err.println("ITDT RAP - TapeUsagePanel() - dynamic class loading error");
			} 
		}
		
		
		
		horizontalScrollBar.setMinimum(0);
		horizontalScrollBar.setMaximum(tmf.getRegionCount());
		// Each thumb spans more than the whole range, so there is nothing to scroll at the initial
		// zoom.
		horizontalScrollBar.setThumb(tmf.getRegionCount() + 5);
		
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(tmf.getWrapCount());
		verticalScrollBar.setThumb(tmf.getWrapCount() + 5);
		
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();
		
		// One entry per wrap, so a list index equals the wrap number; selecting all of them makes
		// plots that filter by selection indices, as the tension plot does, show every wrap at
		// first.
		for(int i = 0;i < tmf.getWrapCount();i ++)
		{
			listWraps.add("Wrap " + i);
		}
		
		listWraps.selectAll();
		
		// Sizes must be computed before the legends read cell sizes, offsets and visible ranges
		// from the plot.
		tapePlot.calculateSizes();
		xLegend.initialize("LPOS Region", tmf.getRegionCount());
		yLegend.initialize("Wrap");
		
		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
		yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
		accessedRegions.setText(Integer.toString(tmf.getAccessedRegions()));
	}
	
	@Override
	protected void createComposite()
	{
		super.createComposite();

		Font theFont = CitiFont.getTahoma8Font();
		
		if(CitiProperties.isRAP())
		{
			// Under RAP the display's system font replaces the bundled Tahoma font.
			theFont = Display.getCurrent().getSystemFont();
		}

		/* Map Area */
		tapePlot = new TapeUsagePlot(compositeMap, SWT.BORDER, tmf.getWrapCount(), tmf.getRegionCount());
		
		/* Info-Area */
		// Group 1: Info
		labelAccessedRegions = new Label(compositeInfo, SWT.NONE);
		accessedRegions = new Text(compositeInfo, SWT.BORDER);
		
		// Bounds are absolute, using the panel's row and column offset constants.
		labelAccessedRegions.setBounds(new Rectangle(10,Y_OFFSET_ROW_4, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelAccessedRegions.setText("#Regions");
		labelAccessedRegions.setFont(theFont);
		labelAccessedRegions.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");

		accessedRegions.setBounds(new Rectangle(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_4, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
		accessedRegions.setEditable(false);
		accessedRegions.setFont(theFont);
		accessedRegions.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		accessedRegions.setToolTipText("Total count of regions accessed ");
		
		// Group 2: Region color
		labelUsed = new Label(compositeInfo, SWT.CENTER | SWT.BORDER);
		labelRead = new Label(compositeInfo, SWT.CENTER | SWT.BORDER);
		labelWrite = new Label(compositeInfo, SWT.CENTER | SWT.BORDER);
		labelReadWrite = new Label(compositeInfo, SWT.CENTER | SWT.BORDER);
		labelUndefined = new Label(compositeInfo, SWT.CENTER | SWT.BORDER);
		
		// The legend uses the plot's own colour codes: 4 used, 1 read, 2 write, 3 read/write and 0
		// not accessed, so the labels match the map.
		labelUsed.setBounds(new Rectangle(X_OFFSET_COLUMN_3, 5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelUsed.setFont(theFont);
		labelUsed.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		labelUsed.setText("Area used");
		labelUsed.setBackground(((TapeUsagePlot)tapePlot).getColor4CurrentRegion(4));
		
		labelRead.setBounds(new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelRead.setFont(theFont);
		labelRead.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		labelRead.setText("Read");
		labelRead.setBackground(((TapeUsagePlot)tapePlot).getColor4CurrentRegion(1));
		labelRead.setToolTipText("Read Command(s) Performed");
		
		labelWrite.setBounds(new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_3, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelWrite.setFont(theFont);
		labelWrite.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		labelWrite.setText("Write");
		labelWrite.setBackground(((TapeUsagePlot)tapePlot).getColor4CurrentRegion(2));
		labelWrite.setToolTipText("Write Command(s) Performed");
		
		labelReadWrite.setBounds(new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_4, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelReadWrite.setFont(theFont);
		labelReadWrite.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		labelReadWrite.setText("Read/Write");
		labelReadWrite.setBackground(((TapeUsagePlot)tapePlot).getColor4CurrentRegion(3));
		labelReadWrite.setToolTipText("Read and Write Command(s) Performed");
		
		labelUndefined.setBounds(new Rectangle(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
		labelUndefined.setFont(theFont);
		labelUndefined.setData("org.eclipse.e4.ui.css.CssClassName","CitiHamletBold");
		labelUndefined.setText("Area unspecified");
		labelUndefined.setBackground(((TapeUsagePlot)tapePlot).getColor4CurrentRegion(0));
		labelUndefined.setToolTipText("Area has not been accessed during last cartridge mount");
	}
	
	public void showCursorPos(int tachRegion, int wrap, String writeSpeed, String readSpeed, int lpos)
	{
		// A negative value clears the field instead of showing a number.
		if(tachRegion >= 0) region.setText(Integer.toString(tachRegion));
		else region.setText("");
		
		// The parameter wrap shadows the inherited text field, hence this.wrap.
		if(wrap >= 0) this.wrap.setText(Integer.toString(wrap));
		else this.wrap.setText("");
		
		if (lpos >= 0) this.lpos.setText(Integer.toString(lpos));
		else this.lpos.setText("");
	}
}
