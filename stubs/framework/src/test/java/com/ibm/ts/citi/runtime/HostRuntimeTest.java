package com.ibm.ts.citi.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import com.ibm.ts.citi.util.PluginInformation;

class HostRuntimeTest {

    @Test
    void bundleFolderAnswersAsInTheHost(@TempDir Path folder) throws Exception {
        Files.createDirectories(folder.resolve("META-INF"));
        Files.writeString(folder.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
                + "Bundle-SymbolicName: test.bundle\nBundle-Version: 1.0.0\n");
        HostRuntime.start(folder.toFile());
        Bundle bundle = Platform.getBundle("test.bundle");
        assertNotNull(bundle);
        assertEquals(folder.toFile().getAbsolutePath() + File.separator, PluginInformation.getAbsolutePath(bundle));
    }
}
