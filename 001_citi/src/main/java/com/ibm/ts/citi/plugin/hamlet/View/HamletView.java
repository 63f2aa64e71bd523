package com.ibm.ts.citi.plugin.hamlet.View;

import com.ibm.ts.citi.file.FileCommand;
import com.ibm.ts.citi.hamlet.panels.PanelEvent;
import com.ibm.ts.citi.hamlet.panels.PanelReport;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.visual.ERPMapPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.MRHeadResistanceTab;
import com.ibm.ts.citi.plugin.hamlet.visual.PESMapPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.SpeedMapPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.SystemTestPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.TapeDirectoryPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.TapePhysicalParametersTab;
import com.ibm.ts.citi.plugin.hamlet.visual.TapeStatisticPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.TapeUsagePanel;
import com.ibm.ts.citi.plugin.hamlet.visual.UiHandler;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;

/**
 * The part that shows one dump (or text file). The host creates it by injection, with the parent
 * composite, the part and a {@link DataBean} holding "_FILENAME" in the part's context.
 */
public class HamletView {

    public MPart                     currentPart;

    // Panels, set by UiHandler while it builds the tabs
    public PanelEvent                pEvent;
    public PanelReport               pReport;
    public TapeMapPanel              tapeMapPanel;
    public SpeedMapPanel             speedMapPanel;
    public TapeUsagePanel            tapeUsagePanel;
    public PESMapPanel               pesMapPanel;
    public TapePhysicalParametersTab physParameters;
    public ERPMapPanel               erpPanel;
    public TapeStatisticPanel        tapeStat;
    public MRHeadResistanceTab       mrHead;
    public TapeDirectoryPanel        tapeDirectoryPanel;
    public SystemTestPanel           systemTestPanel;

    private String                   filename;

    @PostConstruct
    public void createPartControl(Composite parent, MPart part, DataBean contentbean) {
        currentPart = part;
        // The UI is built before the file type is known. Both updateUiText and updateUiBlob run on
        // that UI.
        UiHandler ui = UiHandler.getInstance( this, parent );
        ui.createUi();

        // The host's file check tells a text file from a dump
        DataBean config = new DataBean();
        DataBean content = new DataBean();
        config.addValue( "ACTION", "CHECK" );
        content.addValue( "FILENAME", contentbean.getStringValue( "_FILENAME", 0 ) );
        new FileCommand().execute( config, content );
        // Anything but FILE_ASCII, including a missing code, is opened as a dump.
        if ("FILE_ASCII".equals( content.getStringValue( "_CMD_KEY_EC", 0 ) )) {
            ui.updateUiText( contentbean );
        } else {
            ui.updateUiBlob( contentbean );
        }
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @param title
     *            label of the part
     */
    public void setTitle(String title) {
        // currentPart is set only in createPartControl; before that this throws
        // NullPointerException.
        currentPart.setLabel( title );
    }

    @PreDestroy
    public void dispose() {
        // Cleanup goes through UiHandler's no-argument getInstance, not through this view.
        UiHandler.getInstance().cleanup();
    }
}
