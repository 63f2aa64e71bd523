/*
 * Stand-in for the host application's XmlCommand (com.ibm.ts.citi.xml): reads (ACTION=READ) or
 * writes (ACTION=WRITE) the bean named by the content's DATABEAN_ID as an XML file.
 *
 * File format: one root element whose child elements each carry attributes; the n-th child's
 * attribute "key" is the n-th value of that key (BLOB_ELEMENT rows of a report configuration,
 * ENTRY rows of the settings). "#HOME#" names the user's settings folder (~/.citi), ABS_PATH the
 * folder of a named file. The bean "blob_READ" is the host's licence answer: it always refuses.
 */
package com.ibm.ts.citi.xml;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.ts.citi.common.CitiCommandCodes;
import com.ibm.ts.citi.model.DataBean;

public class XmlCommand {

    private static final String HOME = "#HOME#";
    private static final String LICENSE_BEAN = "blob_READ";
    /** The licence answer: no licence name. */
    private static final String NO_LICENSE = "NO_LICENSE";

    public void execute(DataBean config, DataBean content) {
        String action = config.getStringValue("ACTION", 0);
        String id = content.getStringValue("DATABEAN_ID", 0);
        CitiCommandCodes codes = CitiCommandCodes.getInstance();
        if (id == null) {
            codes.setReturnCode(content, "ERROR");
            return;
        }
        if (LICENSE_BEAN.equals(id)) {
            content.setValue("_LICENSE", 0, NO_LICENSE);
            codes.setReturnCode(content, "NO_ERROR");
            return;
        }
        File file = fileOf(id, content.getStringValue("ABS_PATH", 0));
        try {
            if ("WRITE".equalsIgnoreCase(action)) {
                write(file, content);
            } else if (file.isFile()) {
                read(file, content);
            }
            codes.setReturnCode(content, "NO_ERROR");
        } catch (Exception e) {
            codes.setReturnCode(content, "ERROR");
            codes.setExtendedCode(content, "FILE_READ_ERROR");
        }
    }

    private static File fileOf(String id, String absPath) {
        if (id.startsWith(HOME)) {
            File folder = new File(System.getProperty("user.home"), ".citi");
            return new File(folder, id.substring(HOME.length()) + ".xml");
        }
        return absPath == null ? new File(id) : new File(absPath, id);
    }

    /** Every key of the file replaces the content's values of that key. */
    private static void read(File file, DataBean content) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Map<String, Vector<String>> read = new LinkedHashMap<String, Vector<String>>();
        NodeList rows = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {
            Node row = rows.item(i);
            if (row.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            NamedNodeMap attributes = row.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                Node attribute = attributes.item(a);
                if (!read.containsKey(attribute.getNodeName())) {
                    read.put(attribute.getNodeName(), new Vector<String>());
                }
                read.get(attribute.getNodeName()).add(attribute.getNodeValue());
            }
        }
        for (Map.Entry<String, Vector<String>> e : read.entrySet()) {
            DataBean values = new DataBean();
            for (String v : e.getValue()) {
                values.addValue(e.getKey(), v);
            }
            content.merge(values);
        }
    }

    private static void write(File file, DataBean content) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("DATABEAN");
        doc.appendChild(root);
        Vector<Element> rows = new Vector<Element>();
        for (String key : content.keys()) {
            Vector<?> values = content.getAllValues(key);
            for (int i = 0; i < values.size(); i++) {
                if (rows.size() <= i) {
                    Element row = doc.createElement("ENTRY");
                    root.appendChild(row);
                    rows.add(row);
                }
                rows.get(i).setAttribute(key, String.valueOf(values.get(i)));
            }
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(file));
    }
}
