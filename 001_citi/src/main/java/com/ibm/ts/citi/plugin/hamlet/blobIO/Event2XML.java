/*
 * Builds an XML report as a DOM tree in memory and writes it to a file in one step. Callers create
 * the writer with the target path, call addRecord once per file and addField for each column of
 * that record, then call writeContent2File at the end. Nothing is written to disk before that last
 * call.
 */
package com.ibm.ts.citi.plugin.hamlet.blobIO;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Collects the XML summary in memory: &lt;REPORT&gt;, one &lt;RECORD FILENAME&gt; per file,
 * one &lt;FIELD NAME&gt;value&lt;/FIELD&gt; per report column.
 */
public class Event2XML {
	public String xmlFileName;
	private Document document;
	private Element root;

	public Event2XML(String fileName) throws ParserConfigurationException {
		xmlFileName = fileName;
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		root = document.createElement("REPORT");
		document.appendChild(root);
	}

	public Element addRecord(String fileName) {
		Element record = document.createElement("RECORD");
		record.setAttribute("FILENAME", fileName);
		root.appendChild(record);
		return record;
	}

	/**
	 * Adds a field to a record; '§' becomes '|' and line breaks are dropped, as in the text
	 * summary.
	 */
	public void addField(Element record, String name, String value) {
		Element field = document.createElement("FIELD");
		field.setAttribute("NAME", name);
		// (char) 0xa7 is the section sign; only CR LF pairs are removed, so a lone CR or LF stays
		// in the text.
		field.setTextContent(value.replace((char) 0xa7, '|').replaceAll("\r\n", ""));
		record.appendChild(field);
	}

	public void writeContent2File() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// INDENT makes the transformer put each element on its own indented line.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(xmlFileName)));
		} catch (TransformerException e) {
			// A write failure is only reported on stderr; the document stays in memory, so the
			// call can be repeated.
			System.err.println("XML file could not be written: " + xmlFileName + " " + e.getMessage());
		}
	}
}
