/*
 * Builds the tape directory view: a plot of data sets and write passes per wrap, with legends,
 * statistics fields and zoom buttons on top of the shared tape map panel. showInitialData drives
 * the flow: it reads the directory event (merged with an extended directory event when present)
 * into the formatter tdf, reads and shortens the EOD text, calls initialize(), then fills legends,
 * the wrap list, statistics fields and scroll bars from tdf. The overridden createComposite and
 * legend factory methods supply the extra widgets, and showCursorPos fills the info fields as the
 * cursor moves. Under RAP, a client-side listener script is attached and given the ids of three
 * text fields.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeDirectoryFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.util.CitiProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

import town.dataserver.blobdecoder.Event;

public class TapeDirectoryPanel extends TapeMapBasePanel {
    private static final long serialVersionUID = 5401967067329973151L;

    /**
     * Constructor
     * 
     * @param parent
     * @param type
     * @param tmf
     */
    public TapeDirectoryPanel(Composite parent, int type, TapeMapFormatter tmf) {
        super(parent, type, tmf);
        // Widens the label column and shifts columns 2 to 4 to the right; these offsets are used
        // when createComposite places the info labels and fields.
        WIDTH_INFO_LABEL += 70;
        X_OFFSET_COLUMN_2 += 70;
        X_OFFSET_COLUMN_3 += 70;
        X_OFFSET_COLUMN_4 += 150;

        // The formatter starts empty; showInitialData fills it with the raw directory bytes before
        // the plot and legends read wrap counts and statistics from it.
        tdf = new TapeDirectoryFormatter();
    }

    /**
     * Held only while showInitialData runs and cleared at its end and in dispose.
     */
    private BlobCommand blobio = null;
    /**
     * Second x legend for the write-pass scale; created in createCompositeXLegendPanel and shown
     * or hidden by the check box and by zoom state.
     */
    private XLegendWritePass xLegendWritePass = null;

    private Label labelDataSets = null;
    private Text dataSets = null;
    private Label labelAverage = null;
    private Text average = null;
    private Label labelStdDeviation = null;
    private Text stdDeviation = null;
    private Label labelWritePass = null;
    private Text writePass = null;
    private Label labelThreshold = null;
    private Text threshold = null;
    private Label labelTotalDataSets = null;
    private Text totalDataSets = null;
    private Button buttonTotalGraph = null;
    private Button button5Percent = null;
    /**
     * Package-visible; its selection decides whether the write-pass legend is visible when the
     * plot is not zoomed.
     */
    Button buttonShowWritePass = null;

    /**
     * Shortened EOD text; null when no EOD event was returned, in which case createComposite adds
     * no EOD row.
     */
    String eodValue = null;

    /**
     * Show the wrap, write pass and data sets graph.
     * 
     * @param blobio
     * @param contentbean
     */
    public void showInitialData(BlobCommand blobio, DataBean contentbean) {
        // Stored so that any code reached from initialize() during this call can use the blob
        // reader.
        this.blobio = blobio;

        // The base directory event comes from the content bean the caller passes; when it has no
        // raw bytes, tdf is not initialized here at all.
        Event e = (Event) contentbean.getValue("EVENT_RAW_DATA", 0);
        byte[] rawData = e.getEventDataByteArray();
        if (rawData != null) {
            DataBean content = new DataBean();
            DataBean config = new DataBean();
            String data;

            config.clear();
            // Event number -1 together with a name asks the blob reader to look the event up by
            // name; the answer comes back in the same content bean.
            content.addValue("_EVENT_NUMBER", String.valueOf(-1));
            content.addValue("_EVENT_NAME", "CM Tape Directory Extended");
            config.addValue("_ACTION", "readEvent");
            blobio.execute(config, content);

            // A null _EVENT_ORDER means the extended event was not found, so the base data is used
            // alone.
            data = content.getStringValue("_EVENT_ORDER", 0);
            if (data != null) {
                e = (Event) content.getValue("EVENT_RAW_DATA", 0);

                // append the extended directory (without its header) to the base data
                byte[] rawDataExtended = e.getEventDataByteArray();
                if (rawDataExtended != null && rawDataExtended.length > 28) {
                    // Merged buffer holds all base bytes, then the extended bytes without their
                    // first 28 bytes placed from offset 1564. E.g. base 1600 and extended 528
                    // bytes give 2156 bytes, and the 500 copied bytes fill offsets 1564 to 2063.
                    // The copy stays in bounds only while 1564 plus the copied length fits in the
                    // merged size, which holds when the base data has at most 1592 bytes.
                    byte[] mergedData = new byte[rawDataExtended.length + rawData.length + 28];
                    int calculatedOffset = 1544 + 20;
                    System.arraycopy(rawData, 0, mergedData, 0, rawData.length);
                    System.arraycopy(rawDataExtended, 28, mergedData, calculatedOffset, rawDataExtended.length - 28);
                    rawData = mergedData;
                }
            }

            // Every later call to tdf (wrap count, maxima, statistics) depends on this
            // initialization.
            tdf.initialize(rawData, contentbean);
        }

        DataBean content = new DataBean();
        DataBean config = new DataBean();

        config.clear();
        content.addValue("_EVENT_NUMBER", String.valueOf(-1));
        content.addValue("_EVENT_NAME", "CM EOD Information");
        config.addValue("_ACTION", "readEvent");

        // Second lookup by name, this time for the EOD event; a fresh content bean keeps its
        // result apart from the directory result.
        blobio.execute(config, content);

        eodValue = content.getStringValue("_EVENT_ORDER", 0);
        // Cuts the EOD text down to one value. E.g. "... Validity of EOD: x = Valid\nmore" becomes
        // "Validity of EOD: x = Valid\nmore", then " x = Valid\nmore", then " x = Valid", then "
        // Valid", and finally "Valid". Each step is skipped when its marker is missing.
        if (eodValue != null) {
            // shorten if possible
            if (eodValue.indexOf("Validity of EOD") != -1) {
                eodValue = eodValue.substring(eodValue.indexOf("Validity of EOD"));
            }
            if (eodValue.indexOf(":") != -1) {
                eodValue = eodValue.substring(eodValue.indexOf(":") + 1);
            }
            if (eodValue.indexOf("\n") != -1) {
                eodValue = eodValue.substring(0, eodValue.indexOf("\n"));
            }
            if (eodValue.indexOf("=") != -1) {
                eodValue = eodValue.substring(eodValue.indexOf("=") + 1);
            }
            eodValue = eodValue.trim();
        }

        // eodValue must be set before this call, because createComposite decides from it whether
        // to add the EOD row.
        initialize();

        // RAP classes are loaded by name through the bundle, so this code compiles and runs
        // without them; any failure here, including a missing class, method or script, is caught
        // and only logged to stderr.
        if (CitiProperties.isRAP()) {
            Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
            try {
                Class<?> fClientListenerClass = platformBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
                Class<?> fWidgetClass = platformBundle.loadClass("org.eclipse.rap.rwt.widgets.WidgetUtil");
                if (fClientListenerClass != null && fWidgetClass != null) {
                    String scriptCode = ResourceLoaderUtil.readTextContent("scripts/tapeDirectoryPanelUpdate.js");
                    Constructor<?> c = fClientListenerClass.getConstructor(String.class);

                    // The client listener runs the script in the browser on mouse moves instead of
                    // a server round trip.
                    addListener(SWT.MouseMove, (Listener) c.newInstance(scriptCode));

                    // RAP classes are resolved reflectively
                    Method mRegister = fWidgetClass.getDeclaredMethod("registerDataKeys", String[].class);
                    Method mId = fWidgetClass.getDeclaredMethod("getId", Widget.class);

                    if (mRegister != null && mId != null) {
                        // Registering these keys makes RAP send the matching setData values to the
                        // client, where the script can find the three text fields by widget id;
                        // the fields must already exist, so this follows initialize().
                        mRegister.invoke(fWidgetClass,
                            new Object[] { new String[] { "wrapText", "writePassTextField", "dataSetsTextField" } });
                        setData("wrapText", mId.invoke(null, wrap));
                        setData("writePassTextField", mId.invoke(null, writePass));
                        setData("dataSetsTextField", mId.invoke(null, dataSets));
                    }
                }
            } catch (Exception e1) {
                System.err.println("ITDT RAP - TapeDirectoryPanel() - dynamic class loading error");
            }
        }

        // Drops the reference so the panel does not keep the blob reader after loading.
        blobio = null;

        // Sizes must be calculated first, because the legends copy sector length, track width,
        // offsets and visible ranges from the plot.
        tapePlot.calculateSizes();
        xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
        yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
        xLegendWritePass.updateData(((TapeDirectoryPlot) tapePlot).lengthOneWritePass, 0);

        xLegend.initialize("Data Sets/Wrap", tdf.getMaxDataSetsPerWrap());
        String wrapText = "Wrap "; //$NON-NLS-1$
        // For the listed 3592 generations the rows are full wraps, so the y legend and wrap list
        // say "Full Wrap" and the forward and backward wrap buttons are disabled.
        if (tdf.getGeneration() == TapeMapFormatter.TM_DENSITY_3592_GEN1 || tdf.getGeneration() == TapeMapFormatter.TM_DENSITY_3592_GEN2
            || tdf.getGeneration() == TapeMapFormatter.TM_DENSITY_3592_GEN3 || tdf.getGeneration() == TapeMapFormatter.TM_DENSITY_3592_GEN4
            || tdf.getGeneration() == TapeMapFormatter.TM_DENSITY_359255 || tdf.getGeneration() == TapeMapFormatter.TM_DENSITY_359260) {
            yLegend.initialize("Full Wrap");
            buttonBWD.setEnabled(false);
            buttonFWD.setEnabled(false);
            wrapText = "Full Wrap "; //$NON-NLS-1$
        } else {
            yLegend.initialize("Wrap");
        }

        // Fills one list entry per wrap, e.g. a wrap count of 4 gives "Wrap 0" to "Wrap 3"; all
        // entries start selected so every wrap is drawn.
        for (int i = 0; i < tdf.getWrapCount(); i++) {
            listWraps.add(wrapText + i); // Wrap / Full Wrap
        }
        listWraps.selectAll();
        xLegendWritePass.initialize("Write Pass", (int) tdf.getMaxWritePass());

        // The standard deviation is truncated, not rounded, to an integer for display.
        stdDeviation.setText(Integer.toString((int) tdf.getStandardDeviation()));
        threshold.setText(Integer.toString(tdf.getThreshold()));
        average.setText(Integer.toString(tdf.getAverage()));
        // Scale 1 by 1 with no offset shows the whole graph, matching the preselected "Show Total
        // Graph" radio button.
        showTape(0, 0, 1, 1);

        totalDataSets.setText(Integer.toString(tdf.getTotalDataSetCount()));

        // Horizontal range follows data sets per wrap and vertical range follows the wrap count;
        // each thumb is set 5 above its maximum.
        horizontalScrollBar.setMinimum(0);
        horizontalScrollBar.setMaximum(tdf.getMaxDataSetsPerWrap());
        horizontalScrollBar.setThumb(tdf.getMaxDataSetsPerWrap() + 5);
        verticalScrollBar.setMinimum(0);
        verticalScrollBar.setMaximum(tdf.getWrapCount());
        verticalScrollBar.setThumb(tdf.getWrapCount() + 5);
    }

    @Override
    protected void organizeComponents() {
        // The base layout runs first; the write-pass legend is then placed at the top of the map
        // area and given the plot's current write-pass length.
        super.organizeComponents();

        int width = getParent().getSize().x;
        // Width follows the parent, e.g. a parent 800 pixels wide gives a legend 680 pixels wide.
        xLegendWritePass.setBounds(new Rectangle(START_TAPE_PLOT_X, 0, width - 120, HEIGHT_X_LEGEND));
        xLegendWritePass.updateData(((TapeDirectoryPlot) tapePlot).lengthOneWritePass, 0);
    }

    /**
     * @see com.ibm.ts.citi.plugin.hamlet.visual.TapeMapBasePanel#createComposite()
     */
    @Override
    protected void createComposite() {
        super.createComposite();

        // Tahoma 8 is the default font; under RAP the display's system font is used instead.
        Font theFont = CitiFont.getTahoma8Font();
        if (CitiProperties.isRAP()) {
            theFont = Display.getCurrent().getSystemFont();
        }

        // setting base labels
        labelLpos.setVisible(false);
        lpos.setVisible(false);
        region.setVisible(false);
        labelRegion.setVisible(false);

        labelWrap.setBounds(10, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelWrap.setFont(theFont);
        // The CSS class name data key lets e4 CSS styling pick these widgets up.
        labelWrap.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        wrap.setBounds(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        wrap.setFont(theFont);
        wrap.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

        // tape directory plot
        tapePlot = new TapeDirectoryPlot(compositeMap, SWT.BORDER, tdf.getWrapCount(), tdf.getMaxDataSetsPerWrap());
        tapePlot.setBounds(new Rectangle(80, 0, 550, 320));

        // data sets per wrap
        labelDataSets = new Label(compositeInfo, SWT.NONE);
        dataSets = new Text(compositeInfo, SWT.BORDER);

        // write pass
        labelWritePass = new Label(compositeInfo, SWT.NONE);
        writePass = new Text(compositeInfo, SWT.BORDER);

        // buttons
        buttonTotalGraph = new Button(compositeInfo, SWT.RADIO);
        button5Percent = new Button(compositeInfo, SWT.RADIO);
        buttonShowWritePass = new Button(compositeInfo, SWT.CHECK);

        // average
        labelAverage = new Label(compositeInfo, SWT.NONE);
        average = new Text(compositeInfo, SWT.BORDER);

        // standard deviation
        labelStdDeviation = new Label(compositeInfo, SWT.NONE);
        stdDeviation = new Text(compositeInfo, SWT.BORDER);

        // threshold
        labelThreshold = new Label(compositeInfo, SWT.NONE);
        threshold = new Text(compositeInfo, SWT.BORDER);

        // total data sets
        labelTotalDataSets = new Label(compositeInfo, SWT.NONE);
        totalDataSets = new Text(compositeInfo, SWT.BORDER);

        // setting up text fields
        labelDataSets.setBounds(10, 5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelDataSets.setText("Data Sets/Wrap");
        labelDataSets.setFont(theFont);
        labelDataSets.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        dataSets.setBounds(X_OFFSET_COLUMN_2, 5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        // All statistic fields are read-only; they are filled from tdf or from showCursorPos.
        dataSets.setEditable(false);
        dataSets.setFont(theFont);
        dataSets.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        dataSets.setToolTipText("Count of Data Sets per Wrap");

        labelWritePass.setBounds(10, Y_OFFSET_ROW_3, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelWritePass.setText("Write Pass");
        labelWritePass.setFont(theFont);
        labelWritePass.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        writePass.setBounds(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_3, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        writePass.setEditable(false);
        writePass.setFont(theFont);
        writePass.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        writePass.setToolTipText("Count of Write Passes per Wrap");

        labelAverage.setBounds(X_OFFSET_COLUMN_3, 5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelAverage.setText("Average");
        labelAverage.setFont(theFont);
        labelAverage.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        average.setBounds(X_OFFSET_COLUMN_4, 5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        average.setFont(theFont);
        average.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        average.setEditable(false);
        average.setToolTipText("Average Count of Data Sets per Wrap");

        labelStdDeviation.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelStdDeviation.setText("Std Deviation");
        labelStdDeviation.setFont(theFont);
        labelStdDeviation.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        stdDeviation.setBounds(X_OFFSET_COLUMN_4, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        stdDeviation.setFont(theFont);
        stdDeviation.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        stdDeviation.setEditable(false);
        stdDeviation.setToolTipText("Standard Deviation of all Data Sets");

        labelThreshold.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_3, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelThreshold.setText("Threshold");
        labelThreshold.setFont(theFont);
        labelThreshold.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        threshold.setBounds(X_OFFSET_COLUMN_4, Y_OFFSET_ROW_3, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        threshold.setFont(theFont);
        threshold.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        threshold.setEditable(false);
        threshold.setToolTipText("Max Possible Count of Data Sets per Wrap");

        labelTotalDataSets.setBounds(10, Y_OFFSET_ROW_4, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        labelTotalDataSets.setText("Total Data Sets");
        labelTotalDataSets.setFont(theFont);
        labelTotalDataSets.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        totalDataSets.setBounds(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_4, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
        totalDataSets.setEditable(false);
        totalDataSets.setFont(theFont);
        totalDataSets.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        totalDataSets.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        totalDataSets.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        totalDataSets.setToolTipText("Total Data Sets Written on Tape ");

        buttonShowWritePass.setFont(theFont);
        buttonShowWritePass.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        buttonShowWritePass.setText("Show Write Pass");
        buttonTotalGraph.setFont(theFont);
        buttonTotalGraph.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        buttonTotalGraph.setText("Show Total Graph");
        button5Percent.setFont(theFont);
        button5Percent.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
        button5Percent.setText("Show Threshold +/- 5 Percent");

        buttonTotalGraph.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_5, 2 * WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        button5Percent.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_6, 2 * WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        buttonShowWritePass.setBounds(X_OFFSET_COLUMN_3, Y_OFFSET_ROW_7, 2 * WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
        // The write-pass check box and the total-graph radio button start selected, matching the
        // initial full view.
        buttonShowWritePass.setSelection(true);
        buttonTotalGraph.setSelection(true);

        // The EOD row is added only when showInitialData found an EOD event before the widgets
        // were built.
        if (eodValue != null) {
            Label labelEod = new Label(compositeInfo, SWT.NONE);
            Text eod = new Text(compositeInfo, SWT.BORDER);

            labelEod.setBounds(10, Y_OFFSET_ROW_5, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL);
            labelEod.setText("EOD");
            labelEod.setFont(theFont);

            eod.setBounds(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_5, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL);
            eod.setEditable(false);
            eod.setFont(theFont);
            eod.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
            eod.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            eod.setText(eodValue);
        }

        // Lays out the new widgets, including the write-pass legend, before the listeners are
        // attached.
        organizeComponents();

        buttonFWD.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // select every 2nd wrap
                listWraps.deselectAll();
                // Selects wraps 0, 2, 4 and so on; e.g. 5 wraps select 0, 2 and 4.
                for (int i = 0; i < tdf.getWrapCount(); i += 2) {
                    listWraps.select(i);
                }
                tapePlot.redraw();
            }
        });

        buttonAll.addSelectionListener(new SelectionAdapter() {
            // selects all wraps
            public void widgetSelected(SelectionEvent e) {
                listWraps.selectAll();
                tapePlot.redraw();
            }
        });

        buttonTotalGraph.addSelectionListener(new SelectionAdapter() {
            // show the total graph
            public void widgetSelected(SelectionEvent e) {
                showTape(0, 0, 1, 1);
            }
        });

        button5Percent.addSelectionListener(new SelectionAdapter() {
            // show 5 Percent more/less than threshold line
            public void widgetSelected(SelectionEvent e) {
                // Zooms so the visible width covers 10 percent of the threshold, centred on it.
                double newOffsetX;
                double newOffsetY = 0;
                double newScaleX = ((TapeDirectoryPlot) tapePlot).getClientArea().width;
                double newScaleY = 1;
                float value = tdf.getThreshold();
                float range = 0.1f;
                float total = tdf.getMaxDataSetsPerWrap();
                double lengthOneSector = ((TapeDirectoryPlot) tapePlot).getClientArea().width / total;

                // Example: 1000 data sets per wrap and threshold 500 give scale 1000 / 50 = 20, so
                // the view spans 50 data sets. The offset is 475 sectors times sector length times
                // 20, so the view runs from 475 to 525 data sets, the threshold plus or minus 5
                // percent.
                newScaleX = total / (value * range);
                newOffsetX = ((value - value * 0.5f * range) * lengthOneSector * newScaleX);

                showTape(newOffsetX, newOffsetY, newScaleX, newScaleY);
            }
        });

        buttonShowWritePass.addSelectionListener(new SelectionAdapter() {
            // Show write pass graph
            public void widgetSelected(SelectionEvent e) {
                // Redraws the plot and then matches the write-pass legend's visibility to the
                // check box.
                tapePlot.redraw();
                if (buttonShowWritePass.getSelection()) {
                    xLegendWritePass.setVisible(true);
                } else {
                    xLegendWritePass.setVisible(false);
                }
            }
        });
    }

    @Override
    void showTape(double offsetX, double offsetY, double scaleX, double scaleY) {
        // The base class applies offsets and zoom first, so tapePlot.zoomScaleY reflects this call
        // when it is checked below.
        super.showTape(offsetX, offsetY, scaleX, scaleY);

        // The write-pass legend only matches the unzoomed scale, so it is hidden while zoomed
        // and the horizontal scroll bar is shown instead.
        if (scaleX > 1 || tapePlot.zoomScaleY > 1) {
            xLegendWritePass.setVisible(false);
            horizontalScrollBar.setVisible(true);
        } else {
            xLegendWritePass.setVisible(buttonShowWritePass.getSelection());
            horizontalScrollBar.setVisible(false);
        }
    }

    /**
     * @see com.ibm.ts.citi.plugin.hamlet.visual.TapeMapBasePanel#createCompositeYLegendPanel()
     */
    @Override
    protected void createCompositeYLegendPanel() {
        // The y legend is built for the tape generation reported by tdf, so tdf must be
        // initialized before this runs.
        yLegend = new YLegend4Wraps(compositeMap, SWT.NONE, tdf.getGeneration(), true);
        // Height is the parent height less 260, e.g. a 600-pixel parent gives 340.
        yLegend.setBounds(new Rectangle(1, 32, 75, getParent().getSize().y - 155 - 25 - 80));
    }

    /**
     * @see com.ibm.ts.citi.plugin.hamlet.visual.TapeMapBasePanel#createCompositeXLegendPanel()
     */
    @Override
    protected void createCompositeXLegendPanel() {
        xLegend = new XLegend(compositeMap, SWT.NONE);
        // Placed below the plot, e.g. at y 375 for a 600-pixel parent, matching the plot's x
        // position and width.
        xLegend.setBounds(new Rectangle(80, getParent().getSize().y - 155 - 25 - 45, 550, 45));

        // write pass
        xLegendWritePass = new XLegendWritePass(compositeMap, SWT.NONE);
    }

    @Override
    public void showCursorPos(int region, int wrap, int lpos) {
        // retrieve information for position
        String strWrap = ""; //$NON-NLS-1$
        String strDataSets = ""; //$NON-NLS-1$
        String strWritePass = ""; //$NON-NLS-1$

        // Positions outside the wrap count or the data-set range, and negative ones, leave all
        // three fields empty.
        if (wrap < tdf.getWrapCount() && region < tdf.getMaxDataSetsPerWrap() && wrap >= 0 && region >= 0) {
            // The displayed wrap is mapped through xlateWrap before indexing the per-wrap arrays,
            // and that mapped number is also what the wrap field shows.
            int dataSets = (int) tdf.getWrapData()[tdf.xlateWrap(wrap)];
            int writePass = (int) tdf.getWritePassData()[tdf.xlateWrap(wrap)];

            // A zero count is shown as an empty field rather than "0".
            if (writePass > 0) {
                strWritePass = Integer.toString(writePass);
            }
            if (dataSets > 0) {
                strDataSets = Integer.toString(dataSets);
            }
            strWrap = Integer.toString(tdf.xlateWrap(wrap));
        }

        this.dataSets.setText(strDataSets);

        this.wrap.setText(strWrap);
        this.writePass.setText(strWritePass);
    }

    /**
     * 
     * @see com.ibm.ts.citi.plugin.hamlet.visual.TapeMapBasePanel#dispose()
     */
    @Override
    public void dispose() {
        // Clears the blob reader reference before the base panel releases its widgets.
        blobio = null;
        super.dispose();
    }
}
