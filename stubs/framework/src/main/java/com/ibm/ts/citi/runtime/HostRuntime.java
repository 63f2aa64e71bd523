/*
 * Stand-in for the host application's OSGi runtime start: Equinox inside the running JVM, every
 * class coming from the class path (boot delegation), so that Platform.getBundle answers and
 * FileLocator gives the bundles' folders as in the host.
 */
package com.ibm.ts.citi.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

public class HostRuntime {

    private static Framework framework;

    /** Starts the framework once per JVM with the class path's bundles and the given bundle folders. */
    public static synchronized BundleContext start(File... bundleFolders) throws IOException, BundleException {
        if (framework != null) {
            return framework.getBundleContext();
        }
        Path storage = Files.createTempDirectory("hamlet-osgi");
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", storage.toString());
        config.put("osgi.framework.activeThreadType", "daemon");
        config.put("org.osgi.framework.bootdelegation", "*");
        config.put("osgi.parentClassloader", "app");
        Framework fw = new EquinoxFactory().newFramework(config);
        fw.init();
        BundleContext context = fw.getBundleContext();
        List<File> files = new ArrayList<File>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            files.add(new File(entry));
        }
        files.addAll(List.of(bundleFolders));
        for (File file : files) {
            String name = symbolicName(file);
            if (name != null && !name.equals(fw.getSymbolicName())) {
                try {
                    context.installBundle("reference:" + file.getAbsoluteFile().toURI());
                } catch (BundleException e) {
                    // a duplicate: the first one stays
                }
            }
        }
        fw.start();
        fw.adapt(FrameworkWiring.class).resolveBundles(null);
        // classes come from the class path, so lazy activation never fires: start what Platform needs
        for (Bundle bundle : context.getBundles()) {
            if ("org.eclipse.core.runtime".equals(bundle.getSymbolicName())) {
                bundle.start();
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                HostRuntime.stop(fw, storage);
            }
        });
        framework = fw;
        return context;
    }

    private static String symbolicName(File file) throws IOException {
        Manifest manifest = null;
        if (file.isDirectory()) {
            File mf = new File(file, "META-INF/MANIFEST.MF");
            if (mf.isFile()) {
                try (InputStream in = new FileInputStream(mf)) {
                    manifest = new Manifest(in);
                }
            }
        } else if (file.isFile()) {
            try (JarFile jar = new JarFile(file)) {
                manifest = jar.getManifest();
            }
        }
        String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
        return name == null ? null : name.split(";")[0].trim();
    }

    private static void stop(Framework fw, Path storage) {
        try {
            fw.stop();
            fw.waitForStop(10000);
            delete(storage.toFile());
        } catch (Exception e) {
            // the temporary folder stays
        }
    }

    /** Deletes the file, a folder with its content. */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
