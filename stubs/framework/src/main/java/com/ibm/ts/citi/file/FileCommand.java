/*
 * Stand-in for the host application's FileCommand (com.ibm.ts.citi.file): ACTION=CHECK on
 * FILENAME tells a text file (FILE_ASCII) from a binary one.
 */
package com.ibm.ts.citi.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ibm.ts.citi.common.CitiCommandCodes;
import com.ibm.ts.citi.model.DataBean;

public class FileCommand {

    public void execute(DataBean config, DataBean content) {
        CitiCommandCodes codes = CitiCommandCodes.getInstance();
        if (!"CHECK".equalsIgnoreCase(config.getStringValue("ACTION", 0))) {
            codes.setReturnCode(content, "ERROR");
            return;
        }
        String name = content.getStringValue("FILENAME", 0);
        if (name == null || !new File(name).isFile()) {
            codes.setReturnCode(content, "ERROR");
            codes.setExtendedCode(content, "FILE_NOT_FOUND");
            return;
        }
        try {
            codes.setReturnCode(content, "NO_ERROR");
            codes.setExtendedCode(content, isText(new File(name)) ? "FILE_ASCII" : "NO_ERROR");
        } catch (IOException e) {
            codes.setReturnCode(content, "ERROR");
            codes.setExtendedCode(content, "FILE_READ_ERROR");
        }
    }

    /** A file is text when its first block holds only printable characters and line breaks. */
    private static boolean isText(File file) throws IOException {
        byte[] block = new byte[4096];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(block);
        }
        if (n <= 0) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            int b = block[i] & 0xFF;
            if (b < 0x20 && b != '\n' && b != '\r' && b != '\t' && b != '\f') {
                return false;
            }
        }
        return true;
    }
}
