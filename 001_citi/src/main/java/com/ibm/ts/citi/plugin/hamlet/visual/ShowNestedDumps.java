package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.View.HamletView;

import java.util.Vector;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens detached dumps on the desktop, each in a new Hamlet view of its own window.
 */
public class ShowNestedDumps {

    /**
     * @param actionId
     *            detach action; "updateAndOpenAllNestedDumps" lets each view detach its own nested dumps
     * @param folder
     *            folder of the files, ending with a separator
     * @param fileNames
     *            names of the detached files
     */
    public static void Show(String actionId, String folder, Vector<String> fileNames) {
        // One window per file, each opened in a separate queued runnable.
        for (String name : fileNames) {
            // Opened after the current view is built: every view rebinds the shared UiHandler.
            Display.getDefault().asyncExec( new Runnable() {
                public void run() {
                    // The folder must end with a separator, since names are appended as they are.
                    open( actionId, folder + name );
                }
            } );
        }
    }

    private static void open(String actionId, String filename) {
        Shell shell = new Shell( Display.getDefault() );
        shell.setLayout( new FillLayout() );
        shell.setSize( 1100, 750 );
        MPart part = MBasicFactory.INSTANCE.createPart();
        DataBean bean = new DataBean();
        bean.addValue( "_FILENAME", filename );
        bean.addValue( "DETACH_ACTION", actionId );
        // Only this action turns on automatic opening; actionId must not be null.
        if (actionId.equals( "updateAndOpenAllNestedDumps" )) {
            bean.addValue( "AUTO_OPEN_NESTED", "ON" );
        }
        // A context with no parent; the view is injected from the three values set here.
        IEclipseContext context = EclipseContextFactory.create();
        context.set( Composite.class, shell );
        context.set( MPart.class, part );
        context.set( DataBean.class, bean );
        ContextInjectionFactory.make( HamletView.class, context );
        // Disposes the view's context together with its window.
        shell.addDisposeListener( new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                context.dispose();
            }
        } );
        // Read only after the view is made, so a label it sets on the part shows in the title.
        shell.setText( part.getLabel() );
        shell.open();
    }
}
