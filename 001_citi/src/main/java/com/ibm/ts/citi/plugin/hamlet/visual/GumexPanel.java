/*
 * Loads fault symptom code records from a dump file in the plugin's resource folder and shows a
 * lookup panel for them. Each entry of the category list gets one category model. The constructor
 * fixes the order: readFscDumpFile fills inputModel, addInheritanceDataToInputModel copies
 * base-category entries into derived ones, and only then does createGumex build the product combo
 * from that list. The search field and the combo both call showFSCData, which finds the entry for
 * the typed four-character code in the selected category and fills three read-only text fields, or
 * clears them through clearFSCData. A plain-text dump is parsed as is and also rewritten as a gzip
 * file that replaces it once fully parsed, so later runs read the compressed copy.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.gumex.GumexFSCInternalPanelKeyListener;
import com.ibm.ts.citi.plugin.hamlet.gumex.GumexFSCModel;
import com.ibm.ts.citi.plugin.hamlet.gumex.GumexFSCModelCategory;
import com.ibm.ts.citi.plugin.hamlet.gumex.GumexFSCModelFSCEntry;
import com.ibm.ts.citi.util.CitiProperties;
import com.ibm.ts.citi.util.PluginInformation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This panel looks up a fault symptom code (FSC) within a selected product
 * category and displays the data found for it.
 */
public class GumexPanel extends Composite {

	/**
	 * Holds only GumexFSCModelCategory objects, one per valid category in list order; createGumex
	 * and the lookups cast every element on that basis.
	 */
	public List<GumexFSCModel> inputModel;

	public static Object srcTreeObject = null;
	private Font font;
	private Group fscGroup;
	public Text search;
	public Combo allProducts;
	/**
	 * Marker that opens a record header; the text after it up to the last dash is the category,
	 * and the text after the last dash is the code.
	 */
	private final String START_FSC_SECTION = "!![";
	private final String END_FSC_SECTION = "!!]";
	private String firstLine = "";
	private final String groupName = "Fault Symptom Code (FSC) Lookup Tool";
	final int INDENT_COLON1 = 180;
	/**
	 * Resolved once at class load; the dump file and its processed gzip copy both sit in this
	 * root's resource folder.
	 */
	final static String pluginRoot = PluginInformation
			.getAbsolutePath(Platform.getBundle("com.ibm.ts.citi.hamlet"));
	static String productName = "";
	HashMap<String, Text> displayFields = new HashMap<>();
	String fields2Show[] = { "Fault Symptom Code", "Description", "Additional" };
	/**
	 * Each entry is a four-character prefix, a dash, then a description; readFscDumpFile splits it
	 * at those positions, so "E3I2-LTO4-3580" gives prefix "E3I2" and "LTO4-3580".
	 */
	static String[] categories = { "D3I0-JAG1-3592-J1", "D3I1-JAG2-3592-E05", "D3I2-JAG3-3592-E06",
			"D3I3-JAG4-3592-E07", "D3I4-JAG5-3592-E08", "D3I5-JAG6-3592-E09", "D3I6-JAG7-3592-E10", "E3I1-LTO3-3580",
			"E3I2-LTO4-3580", "E3I3-LTO5-3580", "E3I4-LTO6-3580", "E3I5-L7L8-3580", "E3I6-LTO9-3580",
			"E3I7-LTO10-3580" };

	/**
	 * Shared by the parser, which keeps only records whose header category is listed here, and by
	 * translateModelToCategory.
	 */
	static Vector<String> validCategories = new Vector<String>(Arrays.asList(categories));

	/*
	 * This map stores the inheritance between categories.
	 * 
	 * key: base category prefix, value: derived category prefix
	 * 
	 * Entries of the base category that are missing in the derived category are
	 * copied into the derived category.
	 */
	Map<String, String> inheritance = new HashMap<String, String>() {
		{
			put("D3I6", "E3I7");
			put("D3I5", "E3I6");
			put("D3I4", "E3I4");
			put("D3I3", "E3I3");
			put("D3I2", "E3I3");
			put("D3I1", "E3I1");
			put("D3I0", "E3I0");
		}
	};

	boolean DEBUG = false;

	/**
	 * Reading and inheritance must finish before initialize, because the combo is filled from
	 * inputModel and its last item is selected.
	 */
	public GumexPanel(Composite parent, int style, DataBean content) {
		super(parent, style);
		productName = System.getProperty("PLUGIN_NAME");
		inputModel = new LinkedList<GumexFSCModel>();
		readFscDumpFile();
		addInheritanceDataToInputModel();
		initialize(parent);
		// firstLine is set by readFscDumpFile, so the group title shows the dump file's first
		// line.
		fscGroup.setText(groupName + " - " + firstLine);
		redraw();
		// The keyboard listener is attached only outside RAP and only when the PLUGIN_NAME system
		// property contains "ITDT-XE-CV".
		if (!CitiProperties.isRAP() && productName.contains("ITDT-XE-CV")) {
			parent.addKeyListener(new GumexFSCInternalPanelKeyListener(this));
		}
	}

	/**
	 * Matches on the four-character prefix, ignoring case, and returns the first hit, or null when
	 * no category was created for that prefix.
	 */
	private GumexFSCModelCategory getCategoryFromModel(String cat) {
		for (GumexFSCModel entry : inputModel) {
			if (entry instanceof GumexFSCModelCategory) {
				GumexFSCModelCategory mc = (GumexFSCModelCategory) entry;
				String category = mc.catPrefix;
				if (category.equalsIgnoreCase(cat))
					return mc;
			}
		}
		return null;
	}

	/**
	 * For each base/derived pair where both categories exist, appends every base entry the derived
	 * category does not already contain, judged by the entry type's equals; a pair with a missing
	 * side is skipped. Example: entries of "D3I5" that are absent from "E3I6" are added to "E3I6".
	 */
	private void addInheritanceDataToInputModel() {
		GumexFSCModelCategory baseModel = null;
		GumexFSCModelCategory derivedModel = null;

		Set<Map.Entry<String, String>> entries = inheritance.entrySet();

		for (Map.Entry<String, String> entry : entries) {
			String baseModelName = entry.getKey();
			String derivedModelName = entry.getValue();

			baseModel = getCategoryFromModel(baseModelName);
			derivedModel = getCategoryFromModel(derivedModelName);

			if (baseModel != null && derivedModel != null) {
				Object[] childBaseElements = baseModel.getElements();
				Object[] childDerivedElements = derivedModel.getElements();

				// A snapshot of the derived entries taken before any additions, so base entries
				// are compared only against what the derived category held originally.
				List<GumexFSCModelFSCEntry> list = new ArrayList<GumexFSCModelFSCEntry>(childDerivedElements.length);
				int originDerivedCnt = derivedModel.getElements().length;
				for (Object element : childDerivedElements)
					list.add((GumexFSCModelFSCEntry) element);

				for (Object element : childBaseElements) {
					GumexFSCModelFSCEntry fscEntry = (GumexFSCModelFSCEntry) element;
					if (!list.contains(fscEntry))
						derivedModel.addElement(fscEntry);
				}

				if (DEBUG)
					System.out.println(baseModelName + "/" + derivedModelName + "  Base cnt: "
							+ baseModel.getElements().length + "  Origin cnt: " + originDerivedCnt + "  New cnt:"
							+ derivedModel.getElements().length);
			}
		}
	}

	private void createGumex(Composite parent) {
		font = CitiFont.getDefaultFont();
		fscGroup = new Group(parent, SWT.SHADOW_IN);
		fscGroup.setFont(font);
		fscGroup.setText(groupName);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		fscGroup.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		fscGroup.setLayoutData(gridData);

		// top buttons panel
		Group buttonGroup = new Group(fscGroup, SWT.NONE);
		buttonGroup.setFont(font);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		buttonGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.verticalIndent = 20;
		buttonGroup.setLayoutData(gridData);
		// Search label
		Label l = new Label(buttonGroup, SWT.NONE);
		l.setFont(font);
		l.setText("Search FSC Code:");
		gridData = new GridData();
		gridData.minimumWidth = INDENT_COLON1;
		gridData.widthHint = INDENT_COLON1;
		l.setLayoutData(gridData);

		// The four-character limit matches the lookup, which clears the display for any other
		// length.
		search = new Text(buttonGroup, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		search.setFont(font);
		search.setTextLimit(4);
		search.setTouchEnabled(false);
		search.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_YELLOW));
		// Pressing Enter or the cancel icon triggers default selection; in the cancel case the
		// field is emptied first, so the display is cleared as well.
		search.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.detail == SWT.ICON_CANCEL) {
					search.setText("");
					clearFSCData();
				}
				showFSCData();
			}
		});
		// Every edit reruns the lookup, so the fields fill as soon as the fourth character is
		// typed and clear again when one is removed.
		search.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				showFSCData();
			}

		});
		gridData = new GridData();
		gridData.minimumWidth = INDENT_COLON1;
		gridData.widthHint = INDENT_COLON1;
		search.setLayoutData(gridData);

		// Items follow inputModel order, which is the category list order; selecting index size-1
		// starts on the last category.
		allProducts = new Combo(buttonGroup, SWT.READ_ONLY);
		allProducts.setFont(font);
		for (int i = 0; i < this.inputModel.size(); i++) {
			GumexFSCModelCategory gm = (GumexFSCModelCategory) this.inputModel.get(i);
			allProducts.add(gm.categoryName);
		}
		allProducts.select(this.inputModel.size() - 1);

		allProducts.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				showFSCData();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// display panel
		Group displayGroup = new Group(fscGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		displayGroup.setFont(font);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		displayGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.verticalIndent = 50;
		displayGroup.setLayoutData(gridData);

		// Creates one label and one read-only text per field name; displayFields keys each text by
		// that name so showFSCData and clearFSCData can reach it.
		for (String value : fields2Show) {
			Label labelFsc = new Label(displayGroup, SWT.NONE);
			labelFsc.setFont(font);
			labelFsc.setText(value);
			gridData = new GridData();
			gridData.widthHint = INDENT_COLON1;
			gridData.heightHint = 100;
			if (value.compareTo("Additional") == 0)
				gridData.heightHint = 200;
			labelFsc.setLayoutData(gridData);

			Text fscCode = new Text(displayGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			fscCode.setFont(font);
			gridData = new GridData(32, SWT.FILL, true, false);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			fscCode.setLayoutData(gridData);
			fscCode.setEditable(false);
			fscCode.setFont(font);
			displayFields.put(value, fscCode);
		}

		search.setFocus();
	}

	/**
	 * Needs exactly four characters, and the code is upper-cased before lookup because getFscEntry
	 * compares case-sensitively. An unknown code clears the fields and turns the search text red;
	 * a found one resets it to black.
	 */
	private void showFSCData() {
		if (search.getText().length() != 4) {
			clearFSCData();
			return;
		}

		String fsc = search.getText().toUpperCase();
		String model = allProducts.getText();
		GumexFSCModelFSCEntry entry = getFscEntry(model, fsc);
		if (entry == null) {
			clearFSCData();
			search.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			return;
		}

		search.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		StringBuffer sb = new StringBuffer();
		String value = "";
		if ((value = entry.getStringValue("")) != null) {
			// When the record's main value does not begin with the code, the text from its first
			// colon is kept and the code is prefixed, so "x: text" for "A1B2" becomes "A1B2:
			// text". A value without a colon gets the code prepended to the whole value.
			if (!value.trim().startsWith(fsc)) {
				if (value.indexOf(":") >= 0) {
					value = value.substring(value.indexOf(":"));
				}
				value = fsc + value;
			}
			displayFields.get("Fault Symptom Code").setText(value);
		}

		// Five characters are dropped, the length of the "DESC:" key, before trimming.
		if ((value = entry.getStringValue("DESC:")) != null)
			displayFields.get("Description").setText(value.substring(5).trim());

		if ((value = entry.getStringValue("FLAG:")) != null)
			sb.append(value);

		// Category names containing "3580" past the first character take the SCD and ESCSI values,
		// and all others take FID and SCSI. The chosen values are concatenated without separators
		// into Additional.
		if (model.indexOf("3580") > 0) {
			if ((value = entry.getStringValue("SCD:")) != null)
				sb.append(value);
			if ((value = entry.getStringValue("ESCSI:")) != null)// 3580
				sb.append(value);
		} else {
			if ((value = entry.getStringValue("FID:")) != null)
				sb.append(value);
			if ((value = entry.getStringValue("SCSI:")) != null)
				sb.append(value);
		}
		if ((value = entry.getStringValue("TAPEALERT-HI:")) != null)
			sb.append(value);
		if ((value = entry.getStringValue("TAPEALERT-LO:")) != null)
			sb.append(value);

		displayFields.get("Additional").setText(sb.toString().trim());
	}

	/**
	 * Also resets the search text colour; fields not yet in displayFields are skipped, and fields
	 * that are already empty are left untouched.
	 */
	private void clearFSCData() {
		search.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		for (String fieldname : fields2Show) {
			Text tmp = displayFields.get(fieldname);
			if (tmp != null) {
				if (!tmp.getText().isEmpty()) {
					tmp.setText("");
				}
			}
		}
	}

	/**
	 * add to clip board feature
	 */
	@SuppressWarnings("unused")
	private void copyToClipboard(GumexFSCModelFSCEntry entry) {
		PlatformCopyToClipboard.createInstance().copyTextToClipboard(entry.fscData);
	}

	/**
	 * Rebuilds inputModel from the dump. The first line becomes firstLine, and lines are skipped
	 * up to the first "!![" header. Then one empty category is created per valid category, and
	 * each header with a four-character code adds the lines up to the next "!!]" as that code's
	 * entry. Any exception is printed, and whatever was parsed so far is kept.
	 */
	private void readFscDumpFile() {

		Path sourcePath = Paths.get(pluginRoot + "/resource/" + "ntpecd.dump");
		Path tmpFilePath = Paths.get(pluginRoot + "/resource/" + "ntpecd_processed.dump.gz");

		inputModel.clear();

		String line = null;
		BufferedReader reader = null;
		GZIPOutputStream gzos = null;
		GZIPInputStream gzis = null;
		InputStreamReader isr = null;
		String fsc = "";
		StringBuffer sb = new StringBuffer();
		// Starts true and is cleared when the file is not gzip data; false means the raw text is
		// read directly and a gzip copy is written alongside it.
		boolean sourceIsProcessed = true;
		boolean parseComplete = false;
		try {
			FileInputStream fin = new FileInputStream(sourcePath.toFile());
			try {
				gzis = new GZIPInputStream(fin);
			} catch (ZipException e) {
				System.out.println("ITDT_WEB==>Source file: " + sourcePath.toString()
						+ " is not preproccesed and will be processed at runtime!");
				sourceIsProcessed = false;
			}
			if (!sourceIsProcessed) {
				isr = new InputStreamReader(fin);
				tmpFilePath = Paths.get(pluginRoot + "/resource/" + "ntpecd_processed.dump.gz");
				FileOutputStream out = new FileOutputStream(tmpFilePath.toFile());
				gzos = new GZIPOutputStream(out);
			} else {
				isr = new InputStreamReader(gzis);
			}
			reader = new BufferedReader(isr);
			// In the raw case, the first line, each category name and each kept record are written
			// to the gzip copy, so the copy holds only what this parser uses.
			firstLine = reader.readLine();

			if (!sourceIsProcessed)
				gzos.write((firstLine + "\n").getBytes());

			while ((line = reader.readLine()) != null) {
				if (line.startsWith(START_FSC_SECTION))
					break;
			}

			if (line.startsWith(START_FSC_SECTION)) {
			} else
				return;

			// Categories are created before any record is read, so every valid category appears in
			// the combo even when it has no entries.
			for (int i = 0; i < validCategories.size(); i++) {
				String cat = validCategories.get(i);
				String catPrefix = cat.substring(0, 4);
				String des = cat.substring(5);
				inputModel.add(new GumexFSCModelCategory(des, catPrefix));
				if (!sourceIsProcessed)
					gzos.write((validCategories.get(i) + "\n").getBytes());
			}

			GumexFSCModelCategory cat = null;
			do {
				// The code is everything after the last dash; for "!![D3I2-JAG3-3592-E06-A1B2" it
				// is "A1B2", and the category taken below is "D3I2-JAG3-3592-E06". Lines whose
				// tail is not four characters, such as "!!]" lines, are passed over.
				fsc = line.substring(line.lastIndexOf("-") + 1, line.length());

				if (DEBUG)
					System.out.println(line + " *** " + fsc);

				/**
				 * only FSCs of length 4 are processed
				 */
				if (fsc.length() == 4) {
					// A line with a four-character tail but no "!![" stops parsing while line is
					// still non-null, so parseComplete stays false and the raw file is not
					// replaced.
					int index = line.indexOf(START_FSC_SECTION);
					if (index == -1) {
						System.err.println("Start section not found in string: " + line);
						break;
					}

					// get category
					String catString = line.substring(index + START_FSC_SECTION.length(), line.lastIndexOf("-"));
					String beginSection = line;
					sb.delete(0, sb.length());
					// Collects the record body up to the "!!]" line, which stays in line and is
					// written after the body in the gzip copy.
					while ((line = reader.readLine()) != null) {
						if (!line.startsWith(END_FSC_SECTION)) {
							sb.append(line);
							sb.append("\n");
						} else
							break;
					}

					// A record of an unlisted category is dropped; continue jumps to the loop test
					// while line still holds its "!!]" line, which the next pass ignores.
					if (!validCategories.contains(catString)) {
						if (DEBUG)
							System.err.println("Invalid category will be skipped: " + catString);
						continue;
					} else {
						if (!sourceIsProcessed) {
							gzos.write((beginSection + "\n").getBytes());
							gzos.write((sb.toString() + "\n").getBytes());
							gzos.write((line + "\n").getBytes());
						}
					}

					// getCategory matches by prefix, and isChildAdded keeps only the first record
					// seen for a code, ignoring case.
					cat = getCategory(catString);
					if (cat != null) {
						if (!isChildAdded(cat, fsc)) {
							cat.addElement(new GumexFSCModelFSCEntry(fsc, sb.toString()));
						}
					} else {
						if (DEBUG)
							System.err.println("Category not found - " + catString);
					}

				}

				line = reader.readLine();
			} while (line != null);
			// True only when the reader reached end of file, meaning no break ended the loop and
			// no exception was thrown before this point.
			parseComplete = (line == null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (gzos != null) {
				try {
					gzos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// This replaces the raw dump with the processed gzip file only when one was
					// written, that is, when gzos exists, and only when the whole source was parsed.
					if (parseComplete)
						Files.move(tmpFilePath, sourcePath, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Each category's entries are sorted once loading ends, before the constructor runs the
		// inheritance step, which may add more.
		for (GumexFSCModel gm : this.inputModel) {
			if (gm instanceof GumexFSCModelCategory) {
				gm.sort();
			}
			if (DEBUG)
				System.out.println(gm.getObjectInfo());
		}
	}

	/**
	 * Package visible. Finds the category whose name equals the combo text exactly, then the entry
	 * whose code equals fsc exactly, and returns the first match or null; it also returns null for
	 * null arguments.
	 */
	GumexFSCModelFSCEntry getFscEntry(String model, String fsc) {
		if (model == null || fsc == null)
			return null;

		for (Object o : this.inputModel.toArray()) {
			if (o instanceof GumexFSCModelCategory) {
				GumexFSCModelCategory tmpCat = (GumexFSCModelCategory) o;
				if (tmpCat.categoryName.compareTo(model) == 0) {
					for (int i = 0; i < tmpCat.getElements().length; i++) {
						if (fsc.compareTo(((GumexFSCModelFSCEntry) tmpCat.getElements()[i]).fsc) == 0) {
							return (GumexFSCModelFSCEntry) tmpCat.getElements()[i];
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first category whose four-character prefix starts catName, or null.
	 */
	private GumexFSCModelCategory getCategory(String catName) {
		for (Object o : this.inputModel.toArray()) {
			if (o instanceof GumexFSCModelCategory) {
				GumexFSCModelCategory cat = (GumexFSCModelCategory) o;
				if (catName.startsWith(cat.catPrefix))
					return cat;
			}
		}
		return null;
	}

	private boolean isChildAdded(GumexFSCModelCategory cat, String fscCode) {
		for (Object entry : cat.getElements()) {
			if (entry != null && entry instanceof GumexFSCModelFSCEntry) {
				if (((GumexFSCModelFSCEntry) entry).fsc.equalsIgnoreCase(fscCode))
					return true;
			}
		}
		return false;
	}

	/**
	 * Initializes the area.
	 * 
	 * @wbp.parser.entryPoint
	 */
	private void initialize(Composite parent) {
		setLayout(new GridLayout(1, false));
		createGumex(this);
	}

	/**
	 * Maps a drive model description to a category string by keyword, checking LTO generations
	 * first and then JAG keywords from E10 down to E06; text that matches nothing falls back to
	 * "L7L8". Example: "Ultrium 9" gives "LTO9" and thus "E3I6-LTO9-3580".
	 */
	public static String translateModelToCategory(String model) {
		String keyWord = "L7L8";

		if (model.contains("HH7") || model.contains("TD7") || model.contains("Gen 7") || model.contains("Ultrium 7"))
			keyWord = "L7L8";
		else if (model.contains("HH8") || model.contains("TD8") || model.contains("Gen 8")
				|| model.contains("Ultrium 8"))
			keyWord = "L7L8";
		else if (model.contains("HH9") || model.contains("TD9") || model.contains("Gen 9")
				|| model.contains("Ultrium 9"))
			keyWord = "LTO9";
		else if (model.contains("HHA") || model.contains("TDA") || model.contains("Gen A")
				|| model.contains("Ultrium A"))
			keyWord = "LTO10";
		else if (model.contains("HH6") || model.contains("TD6") || model.contains("Gen 6"))
			keyWord = "LTO6";
		else if (model.contains("HH5") || model.contains("TD5") || model.contains("Gen 5"))
			keyWord = "LTO5";
		else if (model.contains("HH4") || model.contains("TD4") || model.contains("Gen 4"))
			keyWord = "LTO4";
		else if (model.contains("HH3") || model.contains("TD3") || model.contains("Gen 3"))
			keyWord = "LTO3";
		else if (model.contains("E10") || model.contains("TS1170") || model.contains("0359270"))
			keyWord = "JAG7";
		else if (model.contains("E09") || model.contains("TS1160") || model.contains("0359255")
				|| model.contains("0359260"))
			keyWord = "JAG6";
		else if (model.contains("E08") || model.contains("TS1150"))
			keyWord = "JAG5";
		else if (model.contains("E07") || model.contains("TS1140"))
			keyWord = "JAG4";
		else if (model.contains("E06") || model.contains("TS1130"))
			keyWord = "JAG3";

		// A final copy is needed because keyWord is reassigned, and the anonymous class below can
		// only capture an effectively final local.
		final String searchString = keyWord;

		// Vector.indexOf calls equals on this object, so it matches the first category containing the keyword
		String cat = validCategories.get(validCategories.indexOf(new Object() {
			@Override
			public boolean equals(Object obj) {
				return obj.toString().contains(searchString);
			}
		}));

		if (cat != null)
			return cat;
		else
			return validCategories.lastElement();
	}
}
