/*
 * Stand-in for the host application's start: the OSGi runtime, then one window holding the part
 * asked for: a Hamlet view of a file (dump or text), the report and analysis view, or the FSC tool.
 * Run from the repository root: HostStart [-nested] FILE | -report | -fsc
 */
package com.ibm.ts.citi.view;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.View.HamletView;
import com.ibm.ts.citi.plugin.hamlet.visual.GumexPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.UiHandler;
import com.ibm.ts.citi.runtime.HostRuntime;
import com.ibm.ts.citi.xml.XmlCommand;

public class HostStart {

    public static void main(String[] args) throws Exception {
        start(new File("001_citi"), new File("stubs/host"));
        Display display = Display.getDefault();
        open(args);
        while (display.getShells().length > 0) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        System.exit(0);
    }

    /** Starts the runtime with the plug-in's and the host's bundle folders, the plug-in and the platform: URLs. */
    static void start(File citi, File host) throws Exception {
        BundleContext context = HostRuntime.start(citi, host);
        Platform.getBundle("com.ibm.ts.citi.hamlet").start();
        // platform:/plugin/<bundle>/<path> is a bundle entry
        context.registerService(URLStreamHandlerService.class, new AbstractURLStreamHandlerService() {
            @Override
            public URLConnection openConnection(URL url) throws IOException {
                String[] path = url.getPath().split("/", 4);
                return Platform.getBundle(path[2]).getEntry(path[3]).openConnection();
            }
        }, new Hashtable<String, Object>(Map.of(URLConstants.URL_HANDLER_PROTOCOL, "platform")));
    }

    /** Opens the window for the arguments of main. */
    static Shell open(String... args) throws Exception {
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(1100, 750);
        MPart part = MBasicFactory.INSTANCE.createPart();
        if (args[0].equals("-fsc")) {
            System.setProperty("PLUGIN_NAME", "Hamlet");
            new GumexPanel(shell, SWT.NONE, new DataBean());
            shell.setText("FSC");
        } else if (args[0].equals("-report")) {
            UiHandler.getInstance().createReportAndAnalysisView(shell, part);
            // the Configuration tab edits the custom settings
            DataBean config = new DataBean();
            DataBean settings = new DataBean();
            config.addValue("TYPE", "CUSTOM-SETTING");
            config.addValue("ACTION", "READ");
            settings.addValue("DATABEAN_ID", "#HOME#_SETTINGS");
            new XmlCommand().execute(config, settings);
            UiHandler.getInstance().createReportConfigPanel(settings);
            shell.setText("Report and Analysis");
        } else {
            DataBean bean = new DataBean();
            bean.addValue("_FILENAME", new File(args[args.length - 1]).getAbsolutePath());
            if (args[0].equals("-nested")) {
                bean.addValue("AUTO_OPEN_NESTED", "ON");
            }
            showView(shell, part, bean);
        }
        shell.open();
        return shell;
    }

    /** Makes the HamletView of the part on the shell, as the host's part stack does. */
    static HamletView showView(Shell shell, MPart part, DataBean bean) throws Exception {
        Composite parent = new Composite(shell, SWT.NONE);
        parent.setLayout(new FillLayout());
        IEclipseContext context = EclipseContextFactory.create();
        context.set(Composite.class, parent);
        context.set(MPart.class, part);
        context.set(DataBean.class, bean);
        HamletView view = ContextInjectionFactory.make(HamletView.class, context);
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                context.dispose();
            }
        });
        shell.setText(part.getLabel());
        shell.setToolTipText(part.getTooltip());
        if (part.getIconURI() != null) {
            try (InputStream in = new URL(part.getIconURI()).openStream()) {
                shell.setImage(new Image(shell.getDisplay(), in));
            }
        }
        return view;
    }
}
