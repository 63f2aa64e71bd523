/*
 * Shows a tape map of error flags per wrap and LPOS region: an ERPPlot draws the data, and one
 * check box per known error bit controls it. createComposite builds the plot, a read-only error
 * text field and the Toggle and Clear buttons. showInitialData then fills the scroll bars, the
 * wrap list and the legends, and adds the check boxes, whose positions come from getLabelPosition.
 * Every check box is stored in checkBoxes, keyed by its flag. Each change to a check box, or
 * either button, triggers a redraw of the plot. showCursorPos fills the error text field with the
 * names of the bits set at the hovered region.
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
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.Bundle;

public class ERPMapPanel extends TapeMapBasePanel {

	public ERPMapPanel(Composite parent, int style, TapeMapFormatter tmf) {
		super(parent, style, tmf);
		// Holds Integer flag keys mapped to check box Buttons; it is filled in showInitialData and
		// read by the Toggle and Clear listeners.
		checkBoxes = new HashMap();
	}// constructor
	
	HashMap checkBoxes = null;
	private Button buttonToggle = null;
	private Button buttonClear  = null;
	/**
	 * Under RAP, createComposite replaces this with the display's system font.
	 */
	Font theFont = CitiFont.getTahoma8Font();
	private Text erpText = null;

	public void  showInitialData(BlobCommand blobio,DataBean contentbean) {
		
		// initialize runs first, so the widgets the RAP block refers to (wrap, region, lpos,
		// erpText) already exist when their ids are read.
		initialize();
		
		if ( CitiProperties.isRAP() ) 
		{
			/* 
			 * dynamic class loading, to eliminate old version error at build time
			 * and at run time
			 *   org.eclipse.rap.rwt.scripting.ClientListener
			 *   org.eclipse.rap.rwt.widgets.WidgetUtil
			 * 
			 */
			final Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
			Class<?> fClientListenerClass;
			Class<?> fWidgetClass;

			// If the RAP classes cannot be loaded, or any reflective call fails, the exception is
			// only reported on stderr and the rest of the map setup still runs.
			try {
				fClientListenerClass = platformBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
				fWidgetClass =	platformBundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil");

				if(fClientListenerClass != null && fWidgetClass != null)
				{
					String scriptCode = ResourceLoaderUtil.readTextContent("scripts/erpMapPanelUpdate.js");
			
					Constructor<?>listenerConstructor = fClientListenerClass.getConstructor(String.class);
					
					// register a Listener to act on MouseMove events
					addListener(SWT.MouseMove, (Listener) listenerConstructor.newInstance(scriptCode));
					
					// registerDataKeys is static, so the class object passed as the invoke target
					// is ignored, as is the null passed for getId.
					Method mRegister = fWidgetClass.getDeclaredMethod("registerDataKeys", new Class[] { String [].class });
					Method mId =       fWidgetClass.getDeclaredMethod("getId",            new Class[] { Widget.class });

					if(mRegister != null && mId != null)
					{
						// register data keys that can be attached to widgets
						mRegister.invoke(fWidgetClass, new Object[] { new String[] { "wrapText", "regionText", "lposText" , "erpText"} });		
						// Attaches the client-side ids of the wrap, region, LPOS and ERP text
						// fields to this panel under the keys registered above.
						setData("wrapText", mId.invoke(null, wrap));
						setData("regionText", mId.invoke(null, region));
						setData("lposText", mId.invoke(null, lpos));
						setData("erpText", mId.invoke(null, erpText));
					}
				}
			} catch (Exception exc) {
				System.err.println("ITDT RAP - ERPMapPanel() - dynamic class loading error");
			}
		}
		
		horizontalScrollBar.setMinimum(0);
		horizontalScrollBar.setMaximum(tmf.getRegionCount());
		// The thumb is five more than the maximum, which makes it larger than the whole scroll
		// range.
		horizontalScrollBar.setThumb(tmf.getRegionCount()+ 5);
		
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(tmf.getWrapCount());
		verticalScrollBar.setThumb(tmf.getWrapCount()+ 5);
		
		// These positions are stored in inherited fields as the starting scroll state.
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();

		// For example, a wrap count of 4 adds "Wrap 0" to "Wrap 3", and all of them start
		// selected.
		for (int ii = 0; ii < tmf.getWrapCount(); ++ii) {
			listWraps.add("Wrap " + ii);
		}
		listWraps.selectAll();
		// The sizes and visible ranges computed here are what the two legend updates read, so this
		// call must come before them.
		tapePlot.calculateSizes();

		xLegend.initialize("LPOS Region", tmf.getRegionCount());
		yLegend.initialize("Wrap");

		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX,
				tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);

		yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY,
				tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
		
		// Bits 31 down to 8 are tried; 1 << 31 equals Integer.MIN_VALUE, the first entry of each
		// order table. A flag with no text, or one absent from the table, gets null bounds and no
		// check box.
		for (int ii = 31; ii > 7; --ii) {
			int flag = 1 << ii;
			Rectangle bounds = getLabelPosition(flag);
			if (bounds != null) {
				int style = SWT.CENTER;
				// Under RAP the check box text is left-aligned rather than centred.
				if ( CitiProperties.isRAP() )
					style = SWT.LEFT;					
				Button checkBox = new Button(compositeInfo, style | SWT.CHECK);
				checkBox.setFont(theFont);
				checkBox.setSelection(true);
				checkBox.setBounds(bounds.x, bounds.y, bounds.width,bounds.height);
				checkBox.setText(tmf.getERPText(flag));
				checkBox.setToolTipText(tmf.getERPFullText(flag));
				checkBox.setBackground(((ERPPlot) tapePlot).getERPColor(flag));
				checkBox.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");				
				
				// The flag is both the map key and the widget's data, so the Button can be found
				// from the flag and the flag from the Button.
				checkBoxes.put(new Integer(flag), checkBox);
				checkBox.setData(new Integer(flag));
				checkBox.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						tapePlot.redraw();
					}
				});
			} // if (bounds != null)
		}
	}


	@Override
	protected void createComposite() {
	
		super.createComposite();

		if ( CitiProperties.isRAP() )	{
			// Getting the display with getCurrent assumes this runs on the UI thread.
			theFont = Display.getCurrent().getSystemFont();
		}
			
		// The plot's grid dimensions are fixed here from the formatter's wrap and region counts.
		tapePlot = new ERPPlot(compositeMap, SWT.BORDER,
				tmf.getWrapCount(), tmf.getRegionCount());
		
		erpText = new Text(compositeInfo,   SWT.BORDER);
		
		buttonToggle = new Button(compositeInfo, SWT.NONE);
		buttonToggle.setFont(theFont);
		buttonClear = new Button(compositeInfo, SWT.NONE);
		buttonClear.setFont(theFont);

		// Spans four info-field widths, because the field can list several error names at once.
		erpText.setBounds(new Rectangle(X_OFFSET_COLUMN_3, 5 , 4*WIDTH_INFO_FIELD,  HEIGHT_INFO_CONTROL));
		erpText.setEditable(false); 
		erpText.setFont(theFont);
		erpText.setToolTipText("Errors per Wrap and Region");
		erpText.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");		
		
		// place the Toggle selection / Clear button
		buttonToggle.setText("Toggle Selection");
		buttonClear.setText("Clear Selection");
	    buttonToggle.setBounds(new Rectangle(START_WRAP_BUTTONS_X,
			    	Y_OFFSET_ROW_4, WIDTH_WRAP_BUTTONS, HEIGHT_INFO_CONTROL));
		buttonClear.setBounds(new Rectangle(START_WRAP_BUTTONS_X, 
				Y_OFFSET_ROW_5, WIDTH_WRAP_BUTTONS, HEIGHT_INFO_CONTROL));
				
		// Runs after the new controls have their bounds set.
		organizeComponents();

		// register a listener to toggle selection on/off
		buttonToggle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each box is inverted on its own, so a mixed selection stays mixed in reverse
				// rather than becoming uniform.
				for (Iterator it = checkBoxes.values().iterator(); it.hasNext();) {
					Button b = (Button) it.next();
					if(b.getSelection())
						b.setSelection(false);
					else
						b.setSelection(true);
				}
				tapePlot.redraw();
			} 	});
			
		buttonClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Iterator it = checkBoxes.values().iterator(); it.hasNext();) {
					Button b = (Button) it.next();					
					b.setSelection(false);
				}
				tapePlot.redraw();
			}
		});
	}
	

	/**
	 * Update the display of the selected error description text field or text area
	 * on mouse move: the display is updated; it holds a list of error bits 
	 * in decending order - the raw integer value holding the bits is not displayed 
	 *  
	 * @param region
	 * @param wrap
	 * @param lpos
	 */
	@Override
	public void showCursorPos(int region, int wrap, int lpos) {

		// The superclass updates the inherited cursor fields first; this method then only adds the
		// ERP detail.
		super.showCursorPos(region, wrap, lpos);
		
		WrapData wd = new WrapData(tmf.getRegionCount()), 
		         previousWd = new WrapData(tmf.getRegionCount());
		String erpDetail = "";
		
		// A region outside 0..regionCount-1 leaves erpDetail empty, which clears the field.
		if(region >= 0 && region < wd.erpDetail.length)
		{
			// If no wrap data is available, the text is also cleared.
			if ((tmf.getWrapData(wrap, wd) == true))
			{
				// wd.wrap is logical; the previous logical wrap is translated back to a physical
				// wrap before its data is fetched.
				if ( wd.wrap > 0 ) 
				{
					final int previuosWrap = tmf.xlateLogicalToPhysicalWrapTo(wd.wrap - 1);
					tmf.getWrapData(previuosWrap, previousWd);
				}
				else
				{
					// previousWd contains no valid error data
					previousWd.clear();
				} 
				// the ERPd bits might be turned off, if at the current wrap a new MFC occurs
				// and it is a consolidated MFC, this is at least partially confirmed 
				((ERPPlot) tapePlot).cleanupMulipleFullCalibration(wd, previousWd);
	
				// For example, a value with bits 31 and 24 set gives " " + text(MIN_VALUE) + " " +
				// text(0x01000000), always in descending bit order.
				int temp = (int) wd.erpDetail[region];
				for (int ii = 31; ii > 7; --ii) {
					final int mask =  1 << ii;
					if ( (temp & mask)  != 0 )
						erpDetail += " " + tmf.getERPText(temp & mask);
				}	
			}
		}
		erpText.setText(erpDetail);
	}

	
	/*
	 * flexible order of Wrap Line Error Codes
	 * 123456
	 */
	static final int[] orderGen123456 = {Integer.MIN_VALUE, 0x40000000, 0x20000000, 0x01000000, 0x00080000, 0x10000000, 0x00400000, 0x00100000, 0x00040000, 0x04000000, 0x00200000, 0x00020000, 0x00002000, 0x00800000, 0x02000000, 0x00004000, 0x00008000, 0x08000000, 0x00010000};

	/*
	 * flexible order of Wrap Line Error Codes
	 * 78
	 */
	static final int[] orderGen78     = {Integer.MIN_VALUE, 0x40000000, 0x20000000, 0x01000000, 0x08000000, 0x10000000, 0x00400000, 0x00100000, 0x00040000, 0x04000000, 0x00200000, 0x00010000, 0x00002000, 0x00800000, 0x02000000, 0x00020000, 0x00008000, 0x00004000, 0x00001000};

	static final int[] orderGen9      = {Integer.MIN_VALUE, 0x40000000, 0x20000000, 0x01000000, 0x08000000, 0x10000000, 0x00400000, 0x00100000, 0x00040000, 0x04000000, 0x00200000, 0x00010000, 0x00002000, 0x00800000, 0x02000000, 0x00020000, 0x00008000, 0x00004000, 0x00001000};

	/**
	 * Returns null when the flag has no text or is not in the table for the current density, and
	 * showInitialData then skips that flag.
	 */
	public Rectangle getLabelPosition(int flag) {
		if (tmf.getERPText(flag).length() == 0) {
			return null;
		}

		int index = -1;
		int[] array2Search = orderGen123456;
		// Gen7, Gen7 M8, Gen8, 3592 Gen5 and 359255 densities use orderGen78, Gen9 uses orderGen9,
		// and every other density uses orderGen123456.
		if ( tmf.determineMapDensity() == TapeMapFormatter.TM_DENSITY_GEN7_M8 ||
				tmf.determineMapDensity() == TapeMapFormatter.TM_DENSITY_GEN8 ||
				tmf.determineMapDensity() == TapeMapFormatter.TM_DENSITY_GEN7 ||
				tmf.determineMapDensity() == TapeMapFormatter.TM_DENSITY_3592_GEN5 ||
				tmf.determineMapDensity() == TapeMapFormatter.TM_DENSITY_359255 ) {
			
			array2Search = orderGen78;

		} else if ( tmf.determineMapDensity() == TapeMapFormatter.TM_DENSITY_GEN9 ) {
			array2Search = orderGen9;
		} 

		for (int ii = 0; ii < array2Search.length; ++ii)
			if ( flag == array2Search[ii] ) {
				index = ii;
				break;
			}
		
		if (index == -1) {
			return null;
		}

		// The index is shifted by two slots, with seven slots per 220-pixel column. Index 0 gives
		// x=10 and row offset 34; index 5 gives x=230 and row offset 0; index 18 gives x=450 and
		// row offset 102.
		int x = 10 +   ((index + 2) / 7) * 220;
		int y = Y_OFFSET_ROW_3 + ((index + 2) % 7) * 17;
		return new Rectangle(x, y, 195, 17);

	}

}// class ERPMapPanel
