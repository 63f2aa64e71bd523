/*
 * Builds a bottom-tabbed folder of head-resistance pages from a MrHeadResistanceFormatter;
 * showInitialData fills it once after construction. The MR Resistance page is always added, and
 * the later pages only when the licence and the formatter's data allow. Each page stacks BarChart
 * canvases, an optional label of averages and a read-only text table of the formatter's output.
 * averages finds the forward and backward head index ranges and asks the formatter for the mean
 * difference over each range. BarChart maps values linearly from min..max onto its plot rectangle
 * and draws the series side by side in each head's slot.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.MrHeadResistanceFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.PerGenBlockData;

import java.util.Arrays;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * MR head resistance: the VPD MR resistance values, their differences to the VPD replica and the
 * tables of MrHeadResistanceFormatter; from the developer licence level (50) also the CHN
 * scoreboard and its per-generation SNR and amplitude.
 */
public class MRHeadResistanceTab extends Composite {
    /**
     * Series s takes colour s modulo the array length in both the legend and the bars, so a
     * seventh series reuses dark blue.
     */
    static final int[] SERIES_COLORS = { SWT.COLOR_DARK_BLUE, SWT.COLOR_DARK_GREEN, SWT.COLOR_DARK_RED,
        SWT.COLOR_DARK_MAGENTA, SWT.COLOR_DARK_CYAN, SWT.COLOR_DARK_YELLOW };

    CTabFolder folder;

    public MRHeadResistanceTab(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        folder = new CTabFolder(this, SWT.BOTTOM);
    }

    /**
     * @param mrhf formatter holding the MR resistance events and the CHN scoreboard
     * @param content holds the licence level as Integer "_LICENSE"
     */
    public void showInitialData(MrHeadResistanceFormatter mrhf, DataBean content) {
        // _LICENSE must hold an Integer; the unboxing cast throws if it holds another type or
        // null.
        int license = (Integer) content.getValue("_LICENSE", 0);

        Composite page = addPage("MR Resistance");
        int heads = mrhf.getHeadCount();
        String[] labels = new String[heads];
        int[] labelColors = new int[heads];
        for (int i = 0; i < heads; i++) {
            labels[i] = mrhf.xlateHead(i);
            // A forward head only counts as forward below the reader count, so a forward-only head
            // at or past it gets headColor(false, false), which is black.
            labelColors[i] = headColor(mrhf.isForwardHead(i) && i < mrhf.getReaderHeadCount(), mrhf.isBackwardHead(i));
        }
        // without a valid replica only the VPD and cal. block values are shown, no differences to it
        boolean replicaValid = mrhf.isVpdReplicaValid();
        // Arrays.copyOf keeps only the first names and value arrays: VPD and cal. block without a
        // valid replica, plus the replica series with it.
        int series = replicaValid ? 3 : 2;
        new BarChart(page, "Resistance [Ohm*10]", labels, labelColors, mrhf.getMinValue(), mrhf.getMaxValue(),
            Arrays.copyOf(new String[] { MrHeadResistanceFormatter.VPD_MR_RESISTANCE,
                MrHeadResistanceFormatter.VPD_MR_RESISTANCE_CAL_BLOCK, MrHeadResistanceFormatter.VPD_REPLICA_MR_RESISTANCE_CAL_BLOCK },
                series),
            Arrays.copyOf(new int[][] { mrhf.getVpdMrResistanceValues(), mrhf.getVpdMrResistanceCalBlockValues(),
                mrhf.getVpdReplicaMrResistanceCalBlockValues() }, series));
        if (replicaValid) {
            new BarChart(page, "Difference [Ohm*10]", labels, labelColors, mrhf.getMinDiffValue(), mrhf.getMaxDiffValue(),
                new String[] { "Diff to VPD", "Diff to VPD Replica" }, mrhf.getVpdMrResistanceDiff2VpdCalBlockValues(),
                mrhf.getVpdMrResistanceDiff2VpdReplicaCalBlockValues());
            int readers = mrhf.getReaderHeadCount();
            // Only the reader heads, indices 0..readers-1, take part in the averages.
            addLabel(page, "Average Diff to VPD " + averages(mrhf, readers, DIFF_VPD) + "     Average Diff to VPD Replica "
                + averages(mrhf, readers, DIFF_VPD_REPLICA));
        } else {
            addLabel(page, "VPD Replica not valid");
        }
        addTable(page, mrhf.toString());
        // Selects the MR Resistance tab, which is shown first even when later pages follow.
        folder.setSelection(0);

        // the CHN scoreboard is shown from the developer licence level on
        if (license < 50 || !mrhf.isChnScoreboardValid()) {
            return;
        }
        page = addPage(MrHeadResistanceFormatter.CHN_SCOREBOARD);
        heads = mrhf.getChnScoreboardHeadCount();
        labels = new String[heads];
        labelColors = new int[heads];
        for (int i = 0; i < heads; i++) {
            labels[i] = mrhf.xlateHead(i);
            labelColors[i] = headColor(mrhf.isChnScoreboardForwardHead(i), mrhf.isChnScoreboardBackwardHead(i));
        }
        new BarChart(page, "Resistance [Ohm*10]", labels, labelColors, mrhf.getChnScoreboardMinValue(),
            mrhf.getChnScoreboardMaxValue(), new String[] { MrHeadResistanceFormatter.CHN_SCOREBOARD_INITIAL_VALUES,
                MrHeadResistanceFormatter.CHN_SCOREBOARD_MOST_RECENT_VALUES },
            mrhf.getChnScoreboardInitialValues(), mrhf.getChnScoreboardMostRecentValues());
        new BarChart(page, "Difference [Ohm*10]", labels, labelColors, mrhf.getChnScoreboardMinDiffValue(),
            mrhf.getChnScoreboardMaxDiffValue(), new String[] { "Diff to CHN Scoreboard Initial Values" },
            mrhf.getChnScoreboardDiffValues());
        addLabel(page, "Average Diff to CHN Scoreboard Initial Values "
            + averages(mrhf, heads - mrhf.getChnScoreboardServoHeadCount(), DIFF_CHN_SCOREBOARD));
        addTable(page, mrhf.toStringChnScoreBoardResistance() + "\n\n" + mrhf.toStringChnScoreBoardOpenShortage());

        PerGenBlockData[] blocks = mrhf.getChnScoreboardPerGenBlockData();
        if (blocks.length == 0) {
            return;
        }
        page = addPage("Per-Gen Block");
        // The labels follow the first block's head count; a later block with more values is cut to
        // that count by the drawing loop, and one with fewer just draws fewer bars.
        heads = blocks[0].getHeadCount();
        labels = new String[heads];
        labelColors = new int[heads];
        for (int i = 0; i < heads; i++) {
            // The first half is FWD and the rest BWD; with 5 heads, heads/2 is 2, so indices 0-1
            // are FWD 1-2 and 2-4 are BWD 1-3.
            labels[i] = i < heads / 2 ? "FWD " + (i + 1) : "BWD " + (i - heads / 2 + 1);
            labelColors[i] = headColor(i < heads / 2, i >= heads / 2);
        }
        String[] names = new String[blocks.length];
        int[][] snr = new int[blocks.length][];
        int[][] amplitude = new int[blocks.length][];
        for (int i = 0; i < blocks.length; i++) {
            names[i] = blocks[i].generation;
            snr[i] = blocks[i].getSNRData();
            amplitude[i] = blocks[i].getAmplitudeData();
        }
        // Both per-generation charts start their axis at 0, with one series per block named by its
        // generation.
        new BarChart(page, "Signal Noise Ratio", labels, labelColors, 0, mrhf.getChnScoreboardMaxSNR(), names, snr);
        new BarChart(page, "Amplitude", labels, labelColors, 0, mrhf.getChnScoreboardMaxAmplitude(), names, amplitude);
        addTable(page, mrhf.toStringChnScoreBoardPerGenBlock());
    }

    /** the differences averaged by averages */
    static final int DIFF_VPD = 0, DIFF_VPD_REPLICA = 1, DIFF_CHN_SCOREBOARD = 2;

    /**
     * averages of the difference over the forward and over the backward reader heads (each a
     * contiguous range); the CHN scoreboard has its own head directions
     */
    static String averages(MrHeadResistanceFormatter mrhf, int readers, int difference) {
        // A start of -1 means no head of that direction has been seen yet; the first match sets
        // it.
        int[] start = { -1, -1 };
        int[] count = new int[2];
        for (int i = 0; i < readers; i++) {
            boolean[] direction = difference == DIFF_CHN_SCOREBOARD
                ? new boolean[] { mrhf.isChnScoreboardForwardHead(i), mrhf.isChnScoreboardBackwardHead(i) }
                : new boolean[] { mrhf.isForwardHead(i), mrhf.isBackwardHead(i) };
            for (int d = 0; d < 2; d++) {
                if (direction[d]) {
                    // Only the first index and the count are kept, so each direction is taken as
                    // one run; forward heads 0-7 and backward 8-15 give start {0, 8} and count {8,
                    // 8}.
                    start[d] = start[d] < 0 ? i : start[d];
                    count[d]++;
                }
            }
        }
        float[] average = new float[2];
        for (int d = 0; d < 2; d++) {
            // A direction with no heads keeps the 0 average and prints as 0.0.
            if (count[d] == 0) {
                continue;
            }
            if (difference == DIFF_VPD) {
                average[d] = mrhf.getVpdMrResistanceDiffAverageValue(start[d], count[d]);
            } else if (difference == DIFF_VPD_REPLICA) {
                average[d] = mrhf.getVpdMrResistanceCalBlockDiffAverageValue(start[d], count[d]);
            } else {
                average[d] = mrhf.getChnScoreboardDiffAverageValue(start[d], count[d]);
            }
        }
        // String.format uses the default locale, so the decimal separator follows it, e.g. "FWD
        // 1.3  BWD -0.5".
        return String.format("FWD %.1f  BWD %.1f", average[0], average[1]);
    }

    /** forward heads blue, backward heads red, heads in both directions magenta, servo heads black */
    static int headColor(boolean forward, boolean backward) {
        return forward ? (backward ? SWT.COLOR_DARK_MAGENTA : SWT.COLOR_BLUE) : (backward ? SWT.COLOR_RED : SWT.COLOR_BLACK);
    }

    Composite addPage(String title) {
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(title);
        // The page is a child of the folder and becomes the item's control, which
        // CTabItem.setControl requires.
        Composite page = new Composite(folder, SWT.NONE);
        page.setLayout(new GridLayout(1, false));
        item.setControl(page);
        return page;
    }

    void addLabel(Composite page, String text) {
        Label label = new Label(page, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    void addTable(Composite page, String table) {
        Text text = new Text(page, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setFont(JFaceResources.getTextFont());
        text.setText(table);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The table is eight text lines high and, unlike the charts, takes no extra vertical
        // space.
        gd.heightHint = 8 * text.getLineHeight();
        text.setLayoutData(gd);
    }

    /** grouped bars per head between min and max, one colour per series, a line at 0 */
    static class BarChart extends Canvas {
        String title;
        String[] labels;
        int[] labelColors;
        int min, max;
        String[] names;
        int[][] series;

        BarChart(Composite parent, String title, String[] labels, int[] labelColors, int min, int max, String[] names,
            int[]... series) {
            super(parent, SWT.DOUBLE_BUFFERED);
            this.title = title;
            this.labels = labels;
            this.labelColors = labelColors;
            this.min = min;
            this.max = max;
            this.names = names;
            this.series = series;
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            // Each chart asks for 180 pixels but grabs spare height, so the charts share what the
            // page has left.
            gd.heightHint = 180;
            setLayoutData(gd);
            setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
            addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    paint(e);
                }
            });
        }

        int y(int value, Rectangle plot) {
            // min maps to the plot's bottom and max to its top. The long product avoids int
            // overflow, and Math.max(1, ...) avoids dividing by zero when max equals min. With min
            // -50, max 150, height 200 and value 0, the offset is 50*200/200 = 50, so y = plot.y +
            // 150.
            return plot.y + plot.height - (int) ((long) (value - min) * plot.height / Math.max(1, max - min));
        }

        void paint(PaintEvent e) {
            GC gc = e.gc;
            Rectangle area = getClientArea();
            int lineHeight = gc.getFontMetrics().getHeight();
            // A 60-pixel left margin holds the axis values, one text line on top holds the title
            // and legend, and one line below holds the head labels; a too-small area or no labels
            // draws nothing.
            Rectangle plot = new Rectangle(60, lineHeight + 8, area.width - 70, area.height - 2 * lineHeight - 14);
            if (plot.width <= 0 || plot.height <= 0 || labels.length == 0) {
                return;
            }
            int x = plot.x;
            gc.drawText(title, 4, 2, true);
            // Legend entries start at plot.x plus the title's width; each is a 10-pixel swatch,
            // its name and a 30-pixel gap.
            x += gc.textExtent(title).x;
            for (int s = 0; s < names.length; s++) {
                gc.setBackground(e.display.getSystemColor(SERIES_COLORS[s % SERIES_COLORS.length]));
                gc.fillRectangle(x, 6, 10, 10);
                gc.drawText(names[s], x + 14, 2, true);
                x += gc.textExtent(names[s]).x + 30;
            }
            // 0 is clamped into min..max, so with min 10 the base line lies at the bottom and all
            // bars rise from there.
            int zero = y(Math.max(min, Math.min(0, max)), plot);
            for (int value : new int[] { min, max }) {
                String text = Integer.toString(value);
                gc.drawText(text, plot.x - gc.textExtent(text).x - 4, y(value, plot) - lineHeight / 2, true);
            }
            gc.drawRectangle(plot);
            gc.drawLine(plot.x, zero, plot.x + plot.width, zero);

            double slot = (double) plot.width / labels.length;
            // Each slot leaves room for one extra bar, half of it on each side. A slot of 40 with
            // 3 series gives width 10 and bars at offsets 5, 15 and 25.
            int barWidth = Math.max(1, (int) (slot / (series.length + 1)));
            int labelStep = 1;
            for (String label : labels) {
                // The label step is the smallest step that fits the widest label plus 4 pixels; a
                // 30-pixel label in 12-pixel slots gives ceil(34/12) = 3, so every third head is
                // labelled.
                labelStep = Math.max(labelStep, (int) Math.ceil((gc.textExtent(label).x + 4) / slot));
            }
            // Clipping cuts bars for values outside min..max at the frame.
            gc.setClipping(plot);
            for (int s = 0; s < series.length; s++) {
                gc.setBackground(e.display.getSystemColor(SERIES_COLORS[s % SERIES_COLORS.length]));
                // A series shorter than the labels just leaves the remaining slots empty for that
                // series.
                for (int i = 0; i < labels.length && i < series[s].length; i++) {
                    int top = y(series[s][i], plot);
                    // Using Math.min and Math.abs lets negative values hang down from the zero
                    // line and positive ones rise above it.
                    gc.fillRectangle((int) (plot.x + i * slot) + barWidth / 2 + s * barWidth, Math.min(top, zero), barWidth,
                        Math.abs(top - zero));
                }
            }
            // Clipping is reset so the head labels below the plot are drawn.
            gc.setClipping((Rectangle) null);
            for (int i = 0; i < labels.length; i += labelStep) {
                Point extent = gc.textExtent(labels[i]);
                gc.setForeground(e.display.getSystemColor(labelColors[i]));
                // Each label is centred under its slot, in its head's colour.
                gc.drawText(labels[i], (int) (plot.x + (i + 0.5) * slot) - extent.x / 2, plot.y + plot.height + 4, true);
            }
        }
    }
}
