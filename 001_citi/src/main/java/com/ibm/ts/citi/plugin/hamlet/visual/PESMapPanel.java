package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * PES (position error signal) map panel: PES sigma or max per wrap and LPOS region, a colour key
 * over the density's maximum PES value, and both values under the cursor.
 */
public class PESMapPanel extends TapeMapBasePanel {
	private Text sigma = null;
	private Text max = null;
	private Text accessedRegions = null;

	public Button radioPesSigma = null;
	public Button radioPesMax = null;

	public PESMapPanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter) {
		super(parent, style, tapeMapFormatter);
	}

	public void showInitialData(BlobCommand blobCommand, DataBean contentbean) {
		// Reuses the speed map's setup: scroll bars, wrap list, legends and plot sizes.
		SpeedMapPanel.initializeMap(this);

		// colour key: the tension map's bands as shares of the maximum PES value, seven per row
		float[] sections = TapePhysicalParametersTensionPanel.sections;
		int pesMax = tmf.getMaxPesValue();
		// Each label spans two bounds, so there are sections.length - 1 labels; the first seven go
		// on row 6, the rest on row 7.
		for (int i = 1; i < sections.length; i++) {
			Label l = SpeedMapPanel.place(new Label(compositeInfo, SWT.BORDER | SWT.CENTER),
					10 + (i - 1) % 7 * (WIDTH_INFO_LABEL - 30), i <= 7 ? Y_OFFSET_ROW_6 : Y_OFFSET_ROW_7, WIDTH_INFO_LABEL - 40);
			int from = Math.round(sections[i - 1] * pesMax);
			// The upper bound is the next band's start minus one, so bands do not overlap; with
			// pesMax 200 and bounds 0.25 and 0.5 the label reads "50..99". The last band is
			// open-ended.
			l.setText(i == sections.length - 1 ? from + ".." : from + ".." + (Math.round(sections[i] * pesMax) - 1));
			// The band's midpoint in PES units; getColor4PES divides by pesMax again, so the
			// colour matches the plot's colour for that share.
			l.setBackground(new Color(PESPlot.getColor4PES((sections[i] + sections[i - 1]) / 2 * pesMax, pesMax)));
		}
		accessedRegions.setText(Integer.toString(tmf.getAccessedRegions()));
	}

	@Override
	protected void createComposite() {
		super.createComposite();

		tapePlot = new PESPlot(compositeMap, SWT.BORDER, tmf.getWrapCount(), tmf.getRegionCount());
		accessedRegions = SpeedMapPanel.addField(this, "#Regions", "Total count of regions accessed ", 10, Y_OFFSET_ROW_4);
		sigma = SpeedMapPanel.addField(this, "PES Sigma", "PES Sigma at Position", X_OFFSET_COLUMN_3, 5);
		max = SpeedMapPanel.addField(this, "PES Max", "PES Max at Position", X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2);
		radioPesSigma = SpeedMapPanel.addRadio(this, "Show PES Sigma", Y_OFFSET_ROW_3);
		radioPesMax = SpeedMapPanel.addRadio(this, "Show PES Max", Y_OFFSET_ROW_4);
		// Sigma is the default view; the plot reads the radio state on redraw.
		radioPesSigma.setSelection(true);

		organizeComponents();
	}

	@Override
	public void showCursorPos(int region, int wrap, int lpos) {
		super.showCursorPos(region, wrap, lpos);
		// Filled by getWrapData; when that returns false both fields stay empty.
		WrapData wd = new WrapData(tmf.getRegionCount());
		String pesSigma = "";
		String pesMax = "";
		// Zero means no PES samples in the region, so the field is left empty.
		if (region >= 0 && region < tmf.getRegionCount() && tmf.getWrapData(wrap, wd)) {
			if (wd.pesSigma[region] > 0)
				pesSigma = String.format("%.02f", wd.pesSigma[region]);
			if (wd.pesMax[region] > 0)
				pesMax = String.format("%.02f", wd.pesMax[region]);
		}
		sigma.setText(pesSigma);
		max.setText(pesMax);
	}
}
