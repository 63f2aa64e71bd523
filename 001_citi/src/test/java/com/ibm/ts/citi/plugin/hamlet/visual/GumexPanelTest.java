/*
 * Starts the host runtime and builds one GumexPanel on a shared shell. It looks up fault symptom
 * codes by setting the product combo and the search text, then reads the Fault Symptom Code,
 * Description and Additional fields joined with "|". The tests cover the shown fields for LTO and
 * 3592 products and codes reached through an inherited category. They also cover unknown or
 * incomplete codes with the search field's colour, and the internal key listener that picks a
 * product from a typed model. Since the panel is shared across tests, each lookup sets both the
 * product and the search text afresh.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.gumex.GumexFSCInternalPanelKeyListener;
import com.ibm.ts.citi.runtime.HostRuntime;

/** The FSC lookup on the shipped resource/ntpecd.dump, inside the runtime (run under Xvfb). */
class GumexPanelTest {

	static Shell shell;
	static GumexPanel panel;

	@BeforeAll
	static void open() throws Exception {
		HostRuntime.start(new File("."));
		// The plug-in name property is set before the panel is created.
		System.setProperty("PLUGIN_NAME", "Hamlet");
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		panel = new GumexPanel(shell, SWT.NONE, new DataBean());
	}

	@AfterAll
	static void close() {
		shell.dispose();
	}

	/** Selects the product, types the code and returns the three shown fields. */
	static String lookup(String product, String fsc) {
		panel.allProducts.setText(product);
		// Emptying the search first makes each lookup a change from an empty field to the code,
		// whatever an earlier lookup left there.
		panel.search.setText("");
		panel.search.setText(fsc);
		return shown();
	}

	static String shown() {
		// Only the code field is trimmed; the description and the multi-line additional text are
		// compared as shown.
		return String.join("|", panel.displayFields.get("Fault Symptom Code").getText().trim(),
				panel.displayFields.get("Description").getText(), panel.displayFields.get("Additional").getText());
	}

	@Test
	void productAndCodeShowDescriptionAndAdditionalText() {
		assertEquals("LTO10-3580", panel.allProducts.getText());
		// The lower-case code 1a01 still finds 1A01, and the fields are compared in that order.
		assertEquals("1A01: Sample code of LTO10|Sample description of 1A01|FLAG: Replace cartridge\nSCD: 1A\n"
				+ "ESCSI: 03/3100\nTAPEALERT-HI: 00000000\nTAPEALERT-LO: 00000004", lookup("LTO10-3580", "1a01"));
		// 3592 products show FID and SCSI instead of SCD and ESCSI
		assertEquals("3C03: Sample code of JAG6|Sample description of 3C03|FLAG: Clean drive\nFID: 2\nSCSI: 03/8200",
				lookup("JAG6-3592-E09", "3C03"));
	}

	@Test
	void inheritedCategoryShowsBaseCodesButKeepsItsOwn() {
		// LTO9 finds JAG6's 3C03 but shows only its FLAG line, while its own 2B02 keeps its LTO9
		// description and SCD and ESCSI lines.
		assertEquals("3C03: Sample code of JAG6|Sample description of 3C03|FLAG: Clean drive",
				lookup("LTO9-3580", "3C03"));
		assertEquals("2B02: Sample code of LTO9|Sample description of 2B02 for LTO9|FLAG: Call service\nSCD: 2B\n"
				+ "ESCSI: 04/4400", lookup("LTO9-3580", "2B02"));
	}

	@Test
	void unknownOrIncompleteCodeShowsNothing() {
		// A known code is shown first, so the empty result below proves the fields are cleared and
		// not just left unset.
		lookup("LTO10-3580", "1A01");
		assertEquals("||", lookup("LTO10-3580", "FFFF"));
		assertEquals(SWT.COLOR_RED, colour());
		// a code of another product is not found in the selected one
		assertEquals("||", lookup("LTO9-3580", "1A01"));
		lookup("LTO10-3580", "1A01");
		// A three-character code clears the fields but leaves the search text in the normal
		// colour, unlike the unknown FFFF.
		assertEquals("||", lookup("LTO10-3580", "1A0"));
		assertEquals(SWT.COLOR_BLACK, colour());
	}

	static int colour() {
		Display d = Display.getDefault();
		// Any foreground other than the system red counts as black here.
		return panel.search.getForeground().equals(d.getSystemColor(SWT.COLOR_RED)) ? SWT.COLOR_RED : SWT.COLOR_BLACK;
	}

	@Test
	void internalKeyListenerSelectsTheCategoryOfATypedModel() {
		lookup("LTO10-3580", "3C03");
		GumexFSCInternalPanelKeyListener listener = new GumexFSCInternalPanelKeyListener(panel);
		// Each character of the model and a closing carriage return is fed to the listener as a
		// key press coming from the shell.
		for (char c : "ULT3580-HH9\r".toCharArray()) {
			Event e = new Event();
			e.widget = shell;
			e.character = c;
			listener.keyPressed(new KeyEvent(e));
		}
		assertEquals("LTO9-3580", panel.allProducts.getText());
		assertEquals("Sample description of 3C03", panel.displayFields.get("Description").getText());
	}
}
