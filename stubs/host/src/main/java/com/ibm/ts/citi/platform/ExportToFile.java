/*
 * Stand-in for the host application's desktop export (com.ibm.ts.citi.platform.ExportToFile in
 * its bundle com.ibm.ts.citi.view). The host first asks with a "Save As" dialog; this stand-in
 * writes to the name the panel proposes: <Folder>/<base name of fileName><suffix>.
 */
package com.ibm.ts.citi.platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.ibm.ts.citi.hamlet.panels.PlatformExportToFile;

public class ExportToFile extends PlatformExportToFile {

    @Override
    public void saveAsFunction(String Folder, String fileName, String DialogCaption, String suffix, String Text) {
        File file = new File(Folder, new File(fileName).getName() + suffix);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), Text);
            System.out.println(DialogCaption + ": " + file);
        } catch (IOException e) {
            System.err.println(DialogCaption + ": " + e);
        }
    }
}
