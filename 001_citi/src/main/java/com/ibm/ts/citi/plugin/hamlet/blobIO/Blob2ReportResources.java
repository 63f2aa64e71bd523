package com.ibm.ts.citi.plugin.hamlet.blobIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Access to the resources packed into Blob2Report's JAR file.
 */
public class Blob2ReportResources {

	public Blob2ReportResources() {
	}

	/**
	 * The folder of the JAR file this class was loaded from, or "" when it was not loaded from
	 * a JAR file.
	 */
	public static String getJarPath() {
		File jar = getJarFile();
		// Returns "" rather than null when the class was not loaded from a JAR file.
		return jar == null ? "" : jar.getParent();
	}

	/**
	 * Copies every JAR entry below folder/ into folder/ beside the JAR file.
	 */
	public void extractResourcesFromJAR(String folder) throws IOException {
		File jar = getJarFile();
		if (jar == null) {
			throw new IOException("Blob2Report does not run from a JAR file");
		}
		try (JarFile jarFile = new JarFile(jar)) {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// The slash keeps folder "res" from matching entries such as "resources/a".
				if (!entry.getName().startsWith(folder + "/")) {
					continue;
				}
				// Targets keep their entry names beside the JAR, so folder/ is recreated next to
				// it. Existing files are overwritten.
				File target = new File(jar.getParentFile(), entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parents are made for files too, since a JAR need not list its directory
					// entries.
					target.getParentFile().mkdirs();
					try (InputStream in = jarFile.getInputStream(entry)) {
						Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	private static File getJarFile() {
		try {
			File location = new File(Blob2ReportResources.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// Running from a class folder gives a directory and counts as no JAR. Any failure to
			// resolve the location gives null too.
			return location.isFile() ? location.getAbsoluteFile() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
