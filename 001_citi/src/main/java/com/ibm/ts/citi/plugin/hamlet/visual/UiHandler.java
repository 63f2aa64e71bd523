package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.hamlet.panels.EventModel;
import com.ibm.ts.citi.hamlet.panels.EventModelData;
import com.ibm.ts.citi.hamlet.panels.PanelEvent;
import com.ibm.ts.citi.hamlet.panels.PanelReport;
import com.ibm.ts.citi.hamlet.panels.PanelSCSI;
import com.ibm.ts.citi.hamlet.panels.PanelSymbolTableKeyListener;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.HamletPlugin;
import com.ibm.ts.citi.plugin.hamlet.View.HamletView;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.MrHeadResistanceFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.util.PluginInformation;
import com.ibm.ts.citi.xml.XmlCommand;

import jakarta.inject.Inject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the tab folders and panels of one Hamlet dump view and builds their tabs from the dump
 * content. A single shared instance is reached through getInstance.
 */
public class UiHandler {

    /**
     * Log analysis panel in the report tab folder. It is set by createReportAndAnalysisView and
     * must exist before updateReportView is called.
     */
    LogAnalysisPanel lap;

    /**
     * Configuration panel of the log analysis tool window
     */
    public AnalysisQueryConfigPanel configPanel = null;

    /**
     * Tab folder of the main dump view
     */
    public CTabFolder             mainTabFolder;
    /**
     * Tab Folder of the MR Head View
     */
    public CTabFolder             mrHeadTabFolder;
    private CTabItem              configTabItem;

    /**
     * Link level parsed from the dump header by setModelAndLinkLevelAndLoadId. It stays empty when
     * the header has no "LINK Level" line.
     */
    String                        ll                    = "";
    /**
     * Model at hand
     */
    public String                 model                 = "";
    /**
     * Load ID parsed from the "VPD" event. It stays empty when that event or line is absent.
     */
    String                        loadId                = "";
    /**
     * Serial number from the dump or Metro blob header. It is appended to the view title only when
     * it is non-empty and the file name does not already contain it.
     */
    String                        vpdSerialNumber       = "";

    /**
     * Tab folder of the side view
     */

    public CTabFolder             reportTabFolder;

    /**
     * Full path of the opened blob. cleanup uses it as the key to remove the matching BlobCommand
     * instance, so it must stay the same path passed to BlobCommand.getInstance.
     */
    private String                fullQualifiedFilename;

    // Images
    private Image                 imgEditor             = null;
    private Image                 imgTool               = null;

    /**
     * Event Broker
     */
    @Inject
    IEventBroker                  broker;

    // Instance of UIHandler
    private static UiHandler      singleton;
    private HamletView            view;
    private Composite             parentField;

    /**
     * Create UI
     */
    public void createUi() {
        // The folder is created on the composite set by getInstance(view, parent) or
        // getInstance(parent), so one of those must run before createUi.
        mainTabFolder = new CTabFolder( parentField, SWT.NONE );
    }

    /**
     * Load an image of a Tabitem into the tabfolder
     *
     * @param item
     *            {@link CTabItem} Tabitem to which an image should be assigned to
     * @param filename
     *            of the image file
     */
    public static void loadTabitemImage(CTabItem item, String filename) {
        // Image paths are resolved relative to the root of the hamlet bundle, so the filename must
        // not start with a path separator that would double it.
        String pluginRoot = PluginInformation.getAbsolutePath( Platform.getBundle( "com.ibm.ts.citi.hamlet" ) );
        String value = pluginRoot + filename;
        try {
            // Every tab icon is scaled to 16 x 16 pixels whatever its source size. A missing or
            // unreadable file raises SWTException, which leaves the tab without an icon instead of
            // failing the whole tab build.
            Image image = new Image( Display.getDefault(), new ImageData( value ).scaledTo( 16, 16 ) );
            item.setImage( image );
        } catch (SWTException e) {
            // Fallback, no image is loaded for the item
        }
    }

    /**
     * Load an image of a tabitem into the tabfolder
     *
     * @param folder
     *            {@link CTabFolder}, tabfolder to which the item has been added to
     * @param item
     *            {@link CTabItem} Tabitem to which an image should be assigned to
     * @param filename
     *            of the image file
     */
    public static void loadTabitemImage(CTabFolder folder, CTabItem item, String filename) {
        // The folder argument is not used; this behaves exactly like the two-argument overload.
        String pluginRoot = PluginInformation.getAbsolutePath( Platform.getBundle( "com.ibm.ts.citi.hamlet" ) );
        String value = pluginRoot + filename;
        try {
            Image image = new Image( Display.getDefault(), new ImageData( value ).scaledTo( 16, 16 ) );
            item.setImage( image );
        } catch (SWTException e) {
            // Fallback, no image is loaded for the item
        }
    }

    /**
     * Functions behaves like singleton, i.e. will always return a previously instantiated object if exist.
     *
     * @return Returns the singleton
     */
    public static UiHandler getInstance() {
        // Lazy creation with no synchronization, so it is meant to be called from the UI thread
        // only.
        if (singleton == null) {
            singleton = new UiHandler();
        }
        return singleton;
    }

    /**
     * Functions behaves like singleton, i.e. will always return a previously instantiated object if exist.
     *
     * @param view
     *            {@link HamletView}, reference to hamlet View
     * @param parent
     *            {@link Composite}, Composite of the hamlet view
     * @return the singleton
     */
    public static UiHandler getInstance(HamletView view, Composite parent) {
        // Makes sure the singleton exists, then rebinds it to the given view and parent. Each call
        // replaces the previous view and parent for every caller.
        getInstance();
        singleton.view = view;
        singleton.parentField = parent;
        return singleton;
    }

    /**
     * Functions behaves like singleton, i.e. will always return a previously instantiated object if exist.
     * The {@link HamletView} reference is not set here.
     *
     * @param parent
     *            {@link Composite} of the hamlet view
     * @return the singleton
     */
    public static UiHandler getInstance(Composite parent) {
        // Only the parent is replaced; the view set by an earlier call stays in place.
        getInstance();
        singleton.parentField = parent;
        return singleton;
    }

    /**
     * Update Data.
     *
     * @param contentbean
     * @return {@link String}, filename of the blob
     */
    public String updateUiBlob(DataBean contentbean) {

        // The broker is taken from the plugin rather than relying on injection, because instances
        // come from getInstance and not from the injector.
        broker = HamletPlugin.getEventBroker();

        boolean loadNestedDumps = false;
        // The filename is stored before the null check, so a bean without "_FILENAME" leaves
        // fullQualifiedFilename null and the method returns null without building any tabs.
        String filename = contentbean.getStringValue( "_FILENAME", 0 );

        fullQualifiedFilename = filename;

        String detachAction = "";

        if (filename == null) {
            return null;
        }
        if (contentbean != null) {
            // AUTO_OPEN_NESTED is compared ignoring case, so "on" and "On" also enable opening
            // nested dumps. A missing DETACH_ACTION is treated as an empty string, so the
            // compareTo further down does not receive null.
            String nestedDumps = contentbean.getStringValue( "AUTO_OPEN_NESTED", 0 );
            detachAction = contentbean.getStringValue( "DETACH_ACTION", 0 );
            if (detachAction == null) {
                detachAction = "";
            }
            if (nestedDumps != null && nestedDumps.equalsIgnoreCase( "ON" )) {
                loadNestedDumps = true;
            }
        }
        view.setFilename( filename );

        // One BlobCommand per full path; cleanup removes it again by the same key.
        BlobCommand blobio = BlobCommand.getInstance( filename );

        // Cut off path information
        if (filename.lastIndexOf( "\\" ) >= 0) {
            // Backslash and slash are stripped in turn, so both Windows and Unix paths reduce to
            // the base name. For example, "C:\\dumps/a.blob" becomes "a.blob".
            filename = filename.substring( filename.lastIndexOf( "\\" ) + 1 );
        }

        if (filename.lastIndexOf( "/" ) >= 0) {
            filename = filename.substring( filename.lastIndexOf( "/" ) + 1 );
        }
        view.setTitle( filename );

        // get model, link level, load ID and serial number from the dump;
        // append the serial number to the title if the filename lacks it

        setModelAndLinkLevelAndLoadId( blobio );
        // Must run after setModelAndLinkLevelAndLoadId, which fills vpdSerialNumber. For example,
        // "a.blob" with serial "1234" is shown as "a.blob (1234)".
        if (vpdSerialNumber.length() > 0 && filename.indexOf( vpdSerialNumber ) == -1) {
            filename += " (" + vpdSerialNumber + ")";
            view.setTitle( filename );
        }

        view.currentPart.setTooltip( fullQualifiedFilename );

        // Uses the view held by the singleton, so getInstance(view, parent) must have run. The
        // final local lets the dispose listener reach it after the method returns.
        final HamletView viewInstance = singleton.view;

        // Save selected tab when the tab folder is disposed
        mainTabFolder.addDisposeListener( new DisposeListener() {

            // On dispose, the selected tab text and selected event are stored in the home
            // settings, where the next updateUiBlob reads them back to restore the selection.
            @Override
            public void widgetDisposed(DisposeEvent e) {

                String selectedTab = "";
                String selectedEvent = "";
                try {
                    // getSelection may return null when no tab is selected; the resulting
                    // exception leaves both values as empty strings.
                    selectedTab = mainTabFolder.getSelection().getText();
                    if (viewInstance.pEvent != null) {
                        selectedEvent = viewInstance.pEvent.getSelectedItem();
                    }
                } catch (Exception ex) {
                    // nothing further to do
                }

                DataBean configBean = new DataBean();
                DataBean contentBean = new DataBean();
                configBean.addValue( "TYPE", "CONTENT-SETTINGS" );
                configBean.addValue( "DATABEAN_ID", "xml_Read" );
                configBean.setValue( "ACTION", 0, "READ" );
                contentBean.addValue( "DATABEAN_ID", "#HOME#_SETTINGS" );
                contentBean.setValue( "TYPE", 0, "CONTENT-SETTINGS" );

                // The settings are read first and then written back with only the two keys
                // changed, so the other stored settings are kept.
                XmlCommand command = new XmlCommand();
                command.execute( configBean, contentBean );
                contentBean.setValue( "SELECTED_TAB", 0, selectedTab );
                contentBean.setValue( "SELECTED_EVENT", 0, selectedEvent );

                configBean.setValue( "DATABEAN_ID", 0, "xml_WRITE" );
                configBean.setValue( "ACTION", 0, "WRITE" );
                command.execute( configBean, contentBean );
            }
        } );

        // Now let's fill the tabItems
        // Event List
        // 1st Create Event model
        LinkedList<EventModelData> dataModel = new LinkedList<EventModelData>();
        // The event model is shared by the Event, Report and SCSI panels.
        EventModel.createEventModelData( blobio, contentbean, dataModel );

        TapeMapFormatter tmf = null;
        MrHeadResistanceFormatter mrhf = new MrHeadResistanceFormatter( blobio );
        // Event Panel
        new CTabItem( mainTabFolder, SWT.NONE ).setText( "Event List" );

        viewInstance.pEvent = new PanelEvent( mainTabFolder, SWT.NONE, dataModel, model, broker );
        // Index 0 is correct only because the Event List is always the first tab created.
        mainTabFolder.getItem( 0 ).setControl( viewInstance.pEvent );

        loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ), "icons/lto.png" );
        viewInstance.pEvent.showInitialData( blobio, contentbean, fullQualifiedFilename );

        // Select the Event List tab
        mainTabFolder.setSelection( 0 );

        // Report Panel
        new CTabItem( mainTabFolder, SWT.NONE ).setText( "Report" );
        viewInstance.pReport = new PanelReport( mainTabFolder, SWT.NONE, dataModel, model, broker );
        mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ).setControl( viewInstance.pReport );
        loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ), "icons/report.png" );

        viewInstance.pReport.showInitialData( blobio, contentbean, fullQualifiedFilename );

        // SCSI Trace Panel
        if (EventModel.containElement( dataModel, "SCSI " ) || EventModel.containElement( dataModel, "Trans SCSI " )) {
            new CTabItem( mainTabFolder, SWT.NONE ).setText( "SCSI Trace" );
            PanelSCSI pSCSI = new PanelSCSI( mainTabFolder, SWT.NONE, dataModel, model, broker );
            mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ).setControl( pSCSI );
            loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ), "icons/scsi.png" );
            pSCSI.showInitialData( blobio, contentbean, fullQualifiedFilename );
        }

        // get license LEVEL information
        DataBean content = new DataBean();
        DataBean config = new DataBean();

        // Read current data from bean
        config.setValue( "ACTION", 0, "READ" );
        content.setValue( "DATABEAN_ID", 0, "blob_READ" );
        XmlCommand xmlCommand = new XmlCommand();

        // Reads the current license string from the blob_READ bean; it decides which of the
        // following tabs are built.
        xmlCommand.execute( config, content );
        String lic = content.getStringValue( "_LICENSE", 0 );

        // License strings map to levels: developer 50, HP OEM 40, open OEM 20, anything else 0. At
        // level 0 none of the tape map, MR head, tape directory, system test or symbol tabs are
        // built. Tabs are then gated by the thresholds 20, 40 and 50.
        int licLevel = 0;
        if (lic.equalsIgnoreCase( "DFT4LTO CV" ) || lic.equalsIgnoreCase( "DEVELOPER_LIC" )) {
            licLevel = 50;
        }

        if (lic.equalsIgnoreCase( "OEM_HP" )) {
            licLevel = 40;
        }

        if (lic.equalsIgnoreCase( "OEM OPEN" )) {
            licLevel = 20;
        }

        if (licLevel > 0) {
            // we have a valid license

            // 1. now find Tape Map raw data of the dump
            config.clear();
            content.clear();

            // now create content for dummyBean
            content.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
            content.addValue( "_EVENT_NAME", "Tape Map Raw Data" );
            config.addValue( "_ACTION", "readEvent" );
            blobio.execute( config, content );

            String tapeMapData = content.getStringValue( "_EVENT_ORDER", 0 );
            // no data? Try to use normal STA data
            if (tapeMapData == null) {
                // Falls back to the "STA Common" event when the dump has no tape map raw data.
                config.clear();
                content.clear();

                content.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
                content.addValue( "_EVENT_NAME", "STA Common" );
                config.addValue( "_ACTION", "readEvent" );
                blobio.execute( config, content );

                tapeMapData = content.getStringValue( "_EVENT_ORDER", 0 );
            }

            // test whether dump contains tape map data and whether Tape Map style is supported
            if (tapeMapData != null) {
                // Link Level and Model are added so that isSupported can decide from them whether
                // this tape map style can be formatted.
                content.addValue( "Link Level", ll );
                content.addValue( "Model", model );

                if (TapeMapFormatter.isSupported( content )) {
                    // TapeMap Panel, TapeUsage Panel, Tape Statistic Panel, Tape Physical Parameters,
                    // PES Map, ERP Panel
                    content.addValue( "Link Level", ll );
                    content.addValue( "Model", model );
                    // The load ID is added only after the support check and is available to
                    // initialize. One TapeMapFormatter feeds all tape map based panels below.
                    content.addValue( "Load ID", loadId );
                    // Create TapeMapFormatter. This is the engine for Tape Map Panel, Tape Usage Panel, Tape Statistic Panel,
                    // PES Map and erp Panel
                    tmf = new TapeMapFormatter();
                    // If initialize fails, none of the tape map based tabs are added, whatever the
                    // license level.
                    if (tmf.initialize( content )) {
                        // show TapeMap Panel for HP license and above
                        if (licLevel >= 40) {
                            new CTabItem( mainTabFolder, SWT.NONE ).setText( "Tape Map" );
                            viewInstance.tapeMapPanel = new TapeMapPanel( mainTabFolder, SWT.NONE, tmf );
                            mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                                    .setControl( viewInstance.tapeMapPanel );
                            loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                                    "icons/tape.png" );
                            viewInstance.tapeMapPanel.showInitialData( blobio, content );
                        }

                        // show speed Map for open license and above
                        if (licLevel >= 20) {
                            new CTabItem( mainTabFolder, SWT.NONE ).setText( "Speed Map" );
                            viewInstance.speedMapPanel = new SpeedMapPanel( mainTabFolder, SWT.NONE, tmf );
                            mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                                    .setControl( viewInstance.speedMapPanel );
                            loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                                    "icons/speed.png" );
                            viewInstance.speedMapPanel.showInitialData( blobio, content );
                        }

                        // show tape usage panel for any valid license
                        new CTabItem( mainTabFolder, SWT.NONE ).setText( "Tape Filling" );
                        viewInstance.tapeUsagePanel = new TapeUsagePanel( mainTabFolder, SWT.NONE, tmf );
                        mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                                .setControl( viewInstance.tapeUsagePanel );
                        loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                                "icons/inform.gif" );
                        viewInstance.tapeUsagePanel.showInitialData( content );

                        // following features need regular license
                        if (licLevel >= 50) {
                            // show PES page
                            if (tmf.isPESSupported()) {
                                new CTabItem( mainTabFolder, SWT.NONE ).setText( "PES" );
                                viewInstance.pesMapPanel = new PESMapPanel( mainTabFolder, SWT.NONE, tmf );
                                mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                                        .setControl( viewInstance.pesMapPanel );
                                loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                                        "icons/signal.gif" );
                                viewInstance.pesMapPanel.showInitialData( blobio, content );
                            }

                            // show physical parameter page
                            if (tmf.isTapePhysicalParameterTensionSupported( model, ll )
                                    || tmf.isTapePhysicalParameterHumiditySupported( model, ll )) {
                                CTabItem cTabItemMR = new CTabItem( mainTabFolder, SWT.NULL );
                                cTabItemMR.setText( "Phys. Parameters" );
                                loadTabitemImage( cTabItemMR, "icons/tapeparameter.png" );
                                Composite comp = new Composite( mainTabFolder, SWT.NONE );
                                comp.setLayout( new FillLayout() );
                                cTabItemMR.setControl( comp );
                                // The license level goes into the content bean so the panel can
                                // limit its own features.
                                content.addValue( "_LICENSE", licLevel );
                                viewInstance.physParameters = new TapePhysicalParametersTab( comp, SWT.NULL );
                                viewInstance.physParameters.showInitialData( tmf, content, model, ll );
                            }
                        }

                        // show ERP page
                        if (licLevel >= 40) {
                            if (tmf.isERPSupported()) {
                                new CTabItem( mainTabFolder, SWT.NONE ).setText( "ERP Map" );
                                viewInstance.erpPanel = new ERPMapPanel( mainTabFolder, SWT.NONE, tmf );
                                mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                                        .setControl( viewInstance.erpPanel );
                                loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                                        "icons/erp.png" );
                                viewInstance.erpPanel.showInitialData( blobio, content );
                            }
                        }

                        // show statistics page for open license and above

                        if (licLevel >= 20) {
                            // The statistics check uses the content bean, not the formatter
                            // instance.
                            if (TapeMapFormatter.isStatisticRecordSupported( content )) {
                                new CTabItem( mainTabFolder, SWT.NONE ).setText( "Tape Statistics" );
                                viewInstance.tapeStat = new TapeStatisticPanel( mainTabFolder, SWT.NONE, tmf );
                                mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                                        .setControl( viewInstance.tapeStat );
                                loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                                        "icons/statistics.png" );
                                viewInstance.tapeStat.showInitialData( blobio, content );
                            }
                        }
                    }
                }
            }

            // MR Resistance Tab
            if (licLevel >= 20) { // open license and above allowed for MR Resistance Panel
                // Runs whether or not tape map data was found; it needs only license level 20 or
                // above.
                content.clear();
                config.clear();

                content.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
                content.addValue( "_EVENT_NAME", "VPD REPLICA MR Resistance Cal. Block" );
                config.addValue( "_ACTION", "readEvent" );
                blobio.execute( config, content );

                String systemTest = content.getStringValue( "_EVENT_ORDER", 0 );
                // if there are no MR resistance data in this dump, don't display the MR head panel
                if (systemTest != null) {
                    CTabItem cTabItemMR = new CTabItem( mainTabFolder, SWT.NULL );
                    // Tab texts double as keys for restoring the selected tab, so renaming one
                    // loses a stored selection.
                    cTabItemMR.setText( "MR HEAD" );
                    loadTabitemImage( cTabItemMR, "icons/resistor.png" );
                    Composite comp = new Composite( mainTabFolder, SWT.NONE );
                    comp.setLayout( new FillLayout() );
                    cTabItemMR.setControl( comp );
                    content.addValue( "_LICENSE", licLevel );
                    viewInstance.mrHead = new MRHeadResistanceTab( comp, SWT.NULL );
                    viewInstance.mrHead.showInitialData( mrhf, content );
                }
            }

            // check, whether dump contains tape directory and add it

            content.clear();
            config.clear();
            // now create content for dummyBean
            content.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
            content.addValue( "_EVENT_NAME", "CM Tape Directory" );
            config.addValue( "_ACTION", "readEvent" );

            blobio.execute( config, content );
            String tapeDirectory = content.getStringValue( "_EVENT_ORDER", 0 );

            if (tapeDirectory != null) {
                content.addValue( "Link Level", ll );
                content.addValue( "Model", model );
                // Create Tab
                new CTabItem( mainTabFolder, SWT.NONE ).setText( "Tape Directory" );
                // The tape directory panel is built without a formatter; it reads its data from
                // blobio and content.
                viewInstance.tapeDirectoryPanel = new TapeDirectoryPanel( mainTabFolder, SWT.NONE, null );
                mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                        .setControl( viewInstance.tapeDirectoryPanel );
                loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ), "icons/tapedir.png" );
                viewInstance.tapeDirectoryPanel.showInitialData( blobio, content );
            }

            // Now check for system test data in this dump

            content.clear();
            config.clear();
            // now create content for dummyBean
            content.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
            content.addValue( "_EVENT_NAME", "SYSTEM TEST" );
            config.addValue( "_ACTION", "readEvent" );

            blobio.execute( config, content );
            String systemTest = content.getStringValue( "_EVENT_ORDER", 0 );
            // if there are no system test data in this dump, don't display the system test panel
            if (systemTest != null) {
                new CTabItem( mainTabFolder, SWT.NONE ).setText( "System Test" );
                viewInstance.systemTestPanel = new SystemTestPanel( mainTabFolder, SWT.NONE );
                mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 )
                        .setControl( viewInstance.systemTestPanel );

                loadTabitemImage( mainTabFolder.getItem( mainTabFolder.getItemCount() - 1 ),
                        "icons/paintgraph-16.png" );
                viewInstance.systemTestPanel.showInitialData( blobio, content );
            }

            // Add key listener to jump to different hex locations
            if (licLevel >= 50) {
                // The symbol table key listener is attached to the parent composite, not the tab
                // folder, and only for license level 50.
                parentField.addKeyListener( new PanelSymbolTableKeyListener(
                        mainTabFolder, blobio, contentbean, fullQualifiedFilename ) );
            }

        }

        // Now check whether dump contains ITDT parse summary

        config.clear();
        content.clear();
        // now create content for dummyBean
        content.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );

        content.addValue( "_EVENT_NAME", "ITDT Parsing Summary" );
        config.addValue( "_ACTION", "readEvent" );

        blobio.execute( config, content );
        String result = content.getStringValue( "_EVENT_ORDER", 0 );

        // Now change the icon of the part, if FAILED or warning
        if (result != null && (result.indexOf( "FAILED" ) != -1 || result.indexOf( "WARNING" ) != -1)) {
            // Display broken file Symbol
            URL image;
            try {
                image = new URL( "platform:/plugin/com.ibm.ts.citi.hamlet/icons/file_corrupted.gif" );
                view.currentPart.setIconURI( image.toString() );
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        if (loadNestedDumps && detachAction.compareTo( "updateAndOpen" ) != 0) // in case the action is "updateAndOpen", the event updates are done after the updateAndOpen is finished
        {
            viewInstance.pEvent.saveDumps( "updateAndOpenAllNestedDumps" );
        }

        DataBean configBean = new DataBean();
        DataBean contentBean = new DataBean();
        configBean.addValue( "TYPE", "CONTENT-SETTINGS" );
        configBean.addValue( "DATABEAN_ID", "xml_Read" );
        configBean.setValue( "ACTION", 0, "READ" );
        contentBean.addValue( "DATABEAN_ID", "#HOME#_SETTINGS" );
        contentBean.setValue( "TYPE", 0, "CONTENT-SETTINGS" );

        XmlCommand command = new XmlCommand();
        command.execute( configBean, contentBean );
        // Reads the selection stored by the dispose listener of a previously closed view.
        String selectedTab = contentBean.getStringValue( "SELECTED_TAB", 0 );
        String selectedEvent = contentBean.getStringValue( "SELECTED_EVENT", 0 );

        // Now set the last selected tab
        CTabItem allTabs[] = mainTabFolder.getItems();
        if (allTabs != null && selectedTab != null && selectedTab.length() > 0) {
            for (int i = 0; i < allTabs.length; i++) {
                // Exact, case-sensitive match on the tab text. The first match wins, and a stored
                // name with no matching tab keeps the Event List selected.
                if (allTabs[i].getText().compareTo( selectedTab ) == 0) {
                    mainTabFolder.setSelection( allTabs[i] );
                    break;
                }
            }
        }

        if (viewInstance.pEvent != null) {
            viewInstance.pEvent.selectedItem( selectedEvent );
        }

        // Returns the base name, with " (serial)" appended when that was added to the title.
        return filename;
    }

    /**
     * Create UI by means of a provided {@link DataBean}.
     *
     * @param contentbean
     */
    public void updateUiText(DataBean contentbean) {
        String filename = contentbean.getStringValue( "_FILENAME", 0 );
        // Now get date from the file
        String accessDate = "";
        // For a missing file, lastModified returns 0, so the tab text becomes the epoch date.
        File file = filename != null ? new File( filename ) : null;
        if (file != null) {
            long ldate = file.lastModified();
            Date ddate = new Date( ldate );
            accessDate = ddate.toString();
        }
        // TODO: Use Document name for tab item name, and time stamp for
        // part name

        // Create tab Item

        String[] tabName = { accessDate };

        // Without createUi, a folder is created on a new composite inside the parent.
        if (mainTabFolder == null) {

            Composite comp = new Composite( parentField, SWT.NONE );
            mainTabFolder = new CTabFolder( comp, SWT.NONE );
        }

        createTabfolder( tabName, mainTabFolder );

        // All data arrived, so display it now

        // Scrollable text panel first
        TextViewerPanel tvp = new TextViewerPanel( mainTabFolder, SWT.NONE );

        // Index 0 is the tab just created from the single-element tabName array only when the
        // folder was empty before this call.
        mainTabFolder.getItem( 0 ).setControl( tvp );
        loadTabitemImage( mainTabFolder.getItem( 0 ), "icons/report.png" );

        mainTabFolder.setSelection( 0 );
        if (filename != null) {
            // Cut off path information
            if (filename.lastIndexOf( "\\" ) >= 0) {
                filename = filename.substring( filename.lastIndexOf( "\\" ) + 1 );
            }

            if (filename.lastIndexOf( "/" ) >= 0) {
                filename = filename.substring( filename.lastIndexOf( "/" ) + 1 );
            }
            view.setTitle( filename );

        }
        tvp.showInitialData( contentbean );
    }

    /**
     * Create report part and log analysis part
     *
     * @param parent
     *            {@link Composite} a parent composite
     * @param part
     *            {@link MPart} current part, needed for whitelist
     */
    public void createReportAndAnalysisView(Composite parent, MPart part) {
        DataBean configBean = new DataBean();
        DataBean contentBean = new DataBean();
        DataBean dReport = new DataBean();
        XmlCommand command = new XmlCommand();

        configBean.addValue( "TYPE", "CUSTOM-SETTING" );
        configBean.addValue( "DATABEAN_ID", "xml_READ" );
        configBean.addValue( "ACTION", "READ" );
        contentBean.addValue( "DATABEAN_ID", "#HOME#_SETTINGS" );
        command.execute( configBean, contentBean );
        // The custom settings and the blob_READ result are merged into one bean for the log
        // analysis panel.
        dReport.merge( contentBean );
        contentBean.clear();

        // configBean is cleared but contentBean keeps no keys, so the second read starts from only
        // ACTION and DATABEAN_ID.
        configBean.clear();
        configBean.setValue( "ACTION", 0, "READ" );
        contentBean.setValue( "DATABEAN_ID", 0, "blob_READ" );
        command.execute( configBean, contentBean );
        dReport.merge( contentBean );

        reportTabFolder = new CTabFolder( parent, SWT.NONE );
        reportTabFolder.setLayout( new FillLayout() );
        // 1st Tabitem Control
        String[] tabName = { "Control" };
        new CTabItem( reportTabFolder, SWT.NONE ).setText( tabName[0] );
        reportTabFolder.setSelection( 0 );
        // The tool image is created once and reused on later calls.
        if (imgTool == null) {
            imgTool = ImgUtil.createImage( "/icons/tool01.png" );
        }

        lap = new LogAnalysisPanel( reportTabFolder, SWT.NONE, dReport, part );

        reportTabFolder.getItem( 0 ).setControl( lap );
        reportTabFolder.getItem( 0 ).setImage( imgTool );

    }

    /**
     * Create report configuration panel
     *
     * @param contentbean
     *            {@link DataBean} content bean storing whitelist.
     */
    public void createReportConfigPanel(DataBean contentbean) {
        if (imgEditor == null) {
            imgEditor = ImgUtil.createImage( "/icons/editor.gif" );
        }

        // Check whether model configuration exists already
        if (configPanel == null || configPanel.isDisposed()) {
            configPanel = new AnalysisQueryConfigPanel( reportTabFolder, SWT.NONE, contentbean, LogAnalysisPanel.part );
            reportTabFolder.addCTabFolder2Listener( new CTabFolder2Adapter() {
                @Override
                public void close(CTabFolderEvent event) {
                    // Closing the configuration tab asks whether to save and then resets the
                    // panel, so reopening it starts from the initial state.
                    if (event.item.equals( configTabItem )) {
                        configPanel.askForSave(); // ask if changed content should be saved
                        configPanel.setInitialState(); // reset all values
                    }
                }
            } );
        }
        // Create tab Item for configuration
        if (configTabItem == null || configTabItem.isDisposed()) {
            configTabItem = new CTabItem( reportTabFolder, SWT.CLOSE );
            configTabItem.setImage( imgEditor );
            configTabItem.setText( "Configuration" );
            configPanel.setCTabItem( configTabItem );
            configTabItem.setControl( configPanel );

            // Always make current tab active and set the focus
            reportTabFolder.setSelection( reportTabFolder.getItemCount() - 1 );
            reportTabFolder.setFocus();
        } else {
            // Configuration tab already open, so give it focus
            CTabItem[] items = reportTabFolder.getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals( configTabItem )) {
                    reportTabFolder.setSelection( i );
                    reportTabFolder.setFocus();
                }
            }
        }

    }

    /**
     * Update Report view
     *
     * @param content
     *            {@link DataBean} content bean
     * @param config
     *            {@link DataBean} config bean containing whitelist
     */
    public void updateReportView(DataBean config, DataBean content) {
        // Silently ignores an update when either bean is missing.
        if (content == null || config == null) {
            return;
        }

        lap.updateFields( config, content );

    }

    private void createTabfolder(String[] tabnames, CTabFolder folder) {
        for (int i = 0; i < tabnames.length; i++) {
            CTabItem item = new CTabItem( folder, SWT.NONE );
            item.setText( tabnames[i] );
        }
    }

    /**
     * Get model and link level information
     *
     * @param blobio
     *            {@link BlobCommand} blobio
     */
    void setModelAndLinkLevelAndLoadId(BlobCommand blobio) {
        DataBean dumpHeaderBean = new DataBean();
        DataBean config = new DataBean();
        // now create content for dummyBean
        dumpHeaderBean.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
        dumpHeaderBean.addValue( "_EVENT_NAME", "DUMP Header" );
        config.addValue( "_ACTION", "readEvent" );

        // Cut result and save in string
        blobio.execute( config, dumpHeaderBean );
        String dumpHeader = dumpHeaderBean.getStringValue( "_EVENT_ORDER", 0 );

        // Dump header present?
        if (dumpHeader != null) {
            // Each field is the text between the first colon after its label and the next newline,
            // trimmed. For example, "LINK Level : A1B2\n" gives "A1B2".
            int index = dumpHeader.indexOf( "LINK Level" );
            if (index >= 0) {
                int indexLineEnd = dumpHeader.indexOf( '\n', index );
                int indexColon = dumpHeader.indexOf( ':', index );
                ll = dumpHeader.substring( indexColon + 1, indexLineEnd ).trim();
            }
            index = dumpHeader.indexOf( "Model" );
            if (index >= 0) {
                int indexLineEnd = dumpHeader.indexOf( '\n', index );
                int indexColon = dumpHeader.indexOf( ':', index );
                model = dumpHeader.substring( indexColon + 1, indexLineEnd ).trim();
            }
            index = dumpHeader.indexOf( "Serial No" );
            if (index >= 0) {
                int indexLineEnd = dumpHeader.indexOf( '\n', index );
                int indexColon = dumpHeader.indexOf( ':', index );
                vpdSerialNumber = dumpHeader.substring( indexColon + 1, indexLineEnd ).trim();
                // A serial starting with "Y" loses its first two characters. For example, "Y1ABC"
                // becomes "ABC".
                if (vpdSerialNumber.startsWith( "Y" )) {
                    vpdSerialNumber = vpdSerialNumber.substring( 2 );
                }
            }

        } else {
            // Otherwise use the Metro blob header
            dumpHeaderBean.clear();
            // now create content for dummyBean
            dumpHeaderBean.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
            dumpHeaderBean.addValue( "_EVENT_NAME", "Metro Blob Header" );
            config.addValue( "_ACTION", "readEvent" );

            blobio.execute( config, dumpHeaderBean );

            // Blob Header save arguments in order
            // Parse string to get argument/value
            dumpHeader = dumpHeaderBean.getStringValue( "_EVENT_ORDER", 0 );
            if (dumpHeader != null) {
                int index = dumpHeader.indexOf( "MODEL_NAME" );
                if (index >= 0) {
                    int indexLineEnd = dumpHeader.indexOf( '\n', index );
                    int indexColon = dumpHeader.indexOf( ':', index );
                    model = dumpHeader.substring( indexColon + 1, indexLineEnd ).trim();
                }
                index = dumpHeader.indexOf( "SERIAL_NO" );
                if (index >= 0) {
                    int indexLineEnd = dumpHeader.indexOf( '\n', index );
                    int indexColon = dumpHeader.indexOf( ':', index );
                    vpdSerialNumber = dumpHeader.substring( indexColon + 1, indexLineEnd ).trim();
                }

            }

        }
        // Read the load ID from the VPD event
        dumpHeaderBean.clear();
        dumpHeaderBean.addValue( "_EVENT_NUMBER", String.valueOf( -1 ) );
        dumpHeaderBean.addValue( "_EVENT_NAME", "VPD" );
        // The config bean still holds _ACTION readEvent from the branch above, so it is not set
        // again here.
        blobio.execute( config, dumpHeaderBean );
        String vpd = dumpHeaderBean.getStringValue( "_EVENT_ORDER", 0 );
        if (vpd != null) {
            int index = vpd.indexOf( "Load ID" );
            if (index >= 0) {
                int indexLineEnd = vpd.indexOf( '\n', index );
                int indexColon = vpd.indexOf( ':', index );
                loadId = vpd.substring( indexColon + 1, indexLineEnd ).trim();

            }
        }
    }

    /**
     * Clean up the resources when UI is disposed
     */
    public void cleanup() {
        // Releases the BlobCommand opened for this file in updateUiBlob.
        BlobCommand.removeInstance( fullQualifiedFilename );
    }

}
