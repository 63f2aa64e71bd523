package com.ibm.ts.citi.plugin.hamlet;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the hamlet bundle. It keeps the host's event broker for the classes that are not
 * created by injection (UiHandler).
 */
public class HamletPlugin implements BundleActivator {

    /**
     * Static, so every class of the bundle sees the same broker. It is null before start and after
     * stop.
     */
    private static IEventBroker broker;

    @Override
    public void start(BundleContext context) throws Exception {
        // null where the host offers no broker
        broker = EclipseContextFactory.getServiceContext( context ).get( IEventBroker.class );
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        broker = null;
    }

    /**
     * @return the host's {@link IEventBroker}, or null
     */
    public static IEventBroker getEventBroker() {
        return broker;
    }
}
