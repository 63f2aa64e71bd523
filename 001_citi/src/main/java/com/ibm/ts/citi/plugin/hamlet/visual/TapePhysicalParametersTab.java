package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Physical parameters of the tape: one sub-tab each for tension, temperature and humidity.
 * Tension and humidity only where the formatter supports them for the model and link level.
 * Temperature and humidity (the readings Tape Statistics shows from the open licence on) need
 * licence level 20, tension (measured with the PES samples) level 50 like the PES map.
 */
public class TapePhysicalParametersTab extends Composite {
	CTabFolder folder;

	public TapePhysicalParametersTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		folder = new CTabFolder(this, SWT.BOTTOM);
	}

	/**
	 * @param content the tape map content bean, with the licence level as Integer "_LICENSE"
	 */
	public void showInitialData(TapeMapFormatter tmf, DataBean content, String model, String linkLevel) {
		// The licence level must be stored as an Integer under "_LICENSE", index 0.
		int license = (Integer) content.getValue("_LICENSE", 0);
		// addTab appends, so the call order fixes the tab order: tension, temperature, humidity,
		// each only when its checks pass.
		if (license >= 50 && tmf.isTapePhysicalParameterTensionSupported(model, linkLevel))
			addTab("Tension", new TapePhysicalParametersTensionPanel(folder, SWT.NONE, tmf)).showInitialData(null, content);
		if (license >= 20)
			addTab("Temperature", new TapePhysicalParametersTemperaturePanel(folder, SWT.NONE, tmf)).showInitialData(null,
					content);
		if (license >= 20 && tmf.isTapePhysicalParameterHumiditySupported(model, linkLevel))
			addTab("Humidity", new TapePhysicalParametersHumidityPanel(folder, SWT.NONE, tmf)).showInitialData(null, content);
		// Selects whichever tab was added first. That is temperature when tension is not shown.
		folder.setSelection(0);
	}

	/**
	 * new CTabItem without an index appends, so the last item is the one just created.
	 */
	private <T extends Control> T addTab(String text, T panel) {
		new CTabItem(folder, SWT.NONE).setText(text);
		folder.getItem(folder.getItemCount() - 1).setControl(panel);
		return panel;
	}
}
