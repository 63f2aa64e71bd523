/*
 * Stand-in for the host application's desktop formatted text (com.ibm.ts.citi.platform.FormattedText
 * in its bundle com.ibm.ts.citi.view): the text area of the event panels on a StyledText in the
 * text font, so the decoder's padded columns line up.
 */
package com.ibm.ts.citi.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import com.ibm.ts.citi.plugin.hamlet.visual.EventDataZoomHandler;
import com.ibm.ts.citi.plugin.hamlet.visual.HamletStyleRange;
import com.ibm.ts.citi.plugin.hamlet.visual.PlatformFormattedText;

public class FormattedText extends PlatformFormattedText {

    private final StyledText text;
    private final Color hitColor;
    private final Color currentHitColor;
    private StyleRange[] baseRanges = new StyleRange[0];

    public FormattedText(Composite parent, int style, String model, IEventBroker broker) {
        text = new StyledText(parent, style);
        text.setFont(JFaceResources.getTextFont());
        hitColor = text.getDisplay().getSystemColor(SWT.COLOR_YELLOW);
        currentHitColor = text.getDisplay().getSystemColor(SWT.COLOR_GREEN);
    }

    @Override
    public Control getStyledTextObject() {
        return text;
    }

    @Override
    public void addContextMenu(EventDataZoomHandler handler) {
        Menu menu = new Menu(text);
        MenuItem zoomIn = new MenuItem(menu, SWT.PUSH);
        zoomIn.setText("Zoom In\tCtrl +");
        zoomIn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                handler.zoomIn();
            }
        });
        MenuItem zoomOut = new MenuItem(menu, SWT.PUSH);
        zoomOut.setText("Zoom Out\tCtrl -");
        zoomOut.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                handler.zoomOut();
            }
        });
        text.setMenu(menu);
    }

    @Override
    public void setText(String s) {
        text.setText(s);
        baseRanges = new StyleRange[0];
        searchPosition = -1;
        if (usingLineNumbers) {
            GC gc = new GC(text);
            int width = (int) ((String.valueOf(text.getLineCount()).length() + 1) * gc.getFontMetrics().getAverageCharacterWidth());
            gc.dispose();
            StyleRange style = new StyleRange();
            style.metrics = new GlyphMetrics(0, 0, width);
            text.setLineBullet(0, text.getLineCount(), new Bullet(ST.BULLET_NUMBER, style));
        }
    }

    @Override
    public String getText() {
        return text.getText();
    }

    @Override
    public String getHtmlText() {
        return text.getText();
    }

    @Override
    public void setStyleRanges(HamletStyleRange[] ranges) {
        baseRanges = ranges;
        text.setStyleRanges(ranges);
    }

    @Override
    public int setSearchInformation(String search, int index) {
        int[] hits = findHits(search);
        int length = search.length();
        // cut the base ranges at the hits' borders and give each piece inside a hit its colour
        TreeSet<Integer> cuts = new TreeSet<Integer>();
        for (StyleRange r : baseRanges) {
            cuts.add(r.start);
            cuts.add(r.start + r.length);
        }
        for (int hit : hits) {
            cuts.add(hit);
            cuts.add(hit + length);
        }
        List<StyleRange> ranges = new ArrayList<StyleRange>();
        int b = 0, h = 0;
        Integer from = null;
        for (int to : cuts) {
            if (from != null) {
                while (b < baseRanges.length && baseRanges[b].start + baseRanges[b].length <= from) b++;
                while (h < hits.length && hits[h] + length <= from) h++;
                boolean inBase = b < baseRanges.length && baseRanges[b].start <= from;
                boolean inHit = h < hits.length && hits[h] <= from;
                if (inBase || inHit) {
                    StyleRange r = inBase ? (StyleRange) baseRanges[b].clone() : new HamletStyleRange();
                    r.start = from;
                    r.length = to - from;
                    if (inHit) r.background = h == index ? currentHitColor : hitColor;
                    ranges.add(r);
                }
            }
            from = to;
        }
        text.setStyleRanges(ranges.toArray(new StyleRange[0]));
        searchPosition = index >= 0 && index < hits.length ? hits[index] : -1;
        if (searchPosition >= 0) text.setSelection(searchPosition);
        return hits.length;
    }

    @Override
    public void scrollToIndex(int index) {
        text.setTopIndex(text.getLineAtOffset(index));
    }

    @Override
    public void setBackground(Color color) {
        text.setBackground(color);
    }

    @Override
    public void dispose() {
        text.dispose();
    }
}
