package com.ibm.ts.citi.plugin.hamlet.blobIO;

import com.ibm.ts.citi.common.CitiCommandCodes;
import com.ibm.ts.citi.file.FileCommand;
import com.ibm.ts.citi.hamlet.panels.EventModel;
import com.ibm.ts.citi.hamlet.panels.EventModelData;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.xml.XmlCommand;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

import town.dataserver.blobdecoder.BlobFile;
import town.dataserver.blobdecoder.DumpCompressedFileDecoder;
import town.dataserver.blobdecoder.MatchList;
import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.MatchListValues;
import town.dataserver.tools.OutputFileHandler;
import town.dataserver.tools.Stopwatch;

/**
 *  Main class for LTO Dump File Parsing.
 *  It can parse single files or directories.
 *  Each file is parsed using the Blob2Report method from the BlobCommand class. 
 */
public class Blob2Report {
	// Processing return codes
	public static final int RET_PASSED = 0;
	public static final int RET_GENERAL_ERROR = 1;
	// Processing errors (beyond main(..)) presented as code
	public static final int RET_PARAMETER_INVALID_INPUT_FILE = 11;
	public static final int RET_PARAMETER_PARSING_ISSUE =      12;
	public static final int RET_PARAMETER_IO_ERROR =           13;
	public static final int RET_INVALID_FILE =                20;
	public static final int RET_INVALID_FILE_CONFIGURATION =  21;
	public static final int RET_INVALID_FILE_DESCRIPTOR =     22;
	public static final int RET_FILE_READ_ERROR =             30;
	public static final int RET_FILE_READ_ERROR_DESCRIPTOR =  31;
	public static final int RET_FILE_READ_ERROR_INPUT =       32;
	public static final int RET_INVALID_FILE_NAME =           40;
	public static final int RET_INVALID_FILE_TYPE =           41;
	public static final int RET_INVALID_BLOB_FILE =           50;
	// successful execution of Initialization using INIT
	public static final int RET_INIT_PASSED = (1 * 100);

	protected static String CWD = ".";

	protected static String INPUTFILE = "";
	protected static String EXT_FILTER = "";
	// default configuration file is inside JAR archive!
	protected static String DEFAULT_CONFIGURATION_FILE = "BLOB2REPORT.xml";
	protected static String OUTPUTFILE = "Summary.txt";
	protected static String OUTPUTFILEDEFAULT = OUTPUTFILE;
	protected static String CONFIGURATION_FILE = "";
	protected static boolean configurationFileGiven = false;
	protected static String BLZ_FILE = "lib/xeubv.blz";
	
	// XML specific result root tags
	protected static final String xmlRootStart = "<REPORT>", xmlRootEnd = "</REPORT>";

	protected static boolean clearOldSummaryFile = false;
	protected static boolean outputInXml = false;
	protected static boolean outputInJSON= false;
	protected static boolean outputInODS= false;
	protected static boolean debug = false;
	static String descFile = null;
	static String license = null;
	
	protected static boolean inputFileNameWithSpaces = false;
	protected static boolean outputFileNameWithSpaces = false;
	protected static boolean skipInit = false;
	protected static boolean extractNestedDumps = false;
	protected static boolean unCompressDump = false;
	protected static boolean runReport = false;
	
	public int filesExtracted = 0;
	public int filesScaned = 0;
	private Event2XML event2XML=null;
	private Event2JSON event2JSON=null;
	private Event2ODS event2ODS=null;
	
	public String version = "";
	
	//Special fields to distribute and manage parallel file processing.
	LinkedList<String> toDoList = new LinkedList<>();
	String processingReturnCode;
	String processingException;
	int processedFiles = 0;
	int files2process = 0;
	

	 // fields from configuration file:
	public static final String _REPORT_FILE="REPORT_FILE";
	public static final String _OUTPUT_FILE="OUTPUT_FILE";
	public static final String _DESC_FILE="DESCRIPTOR_FILE";
	public static final String _LICENSE="LICSENSE";
	public static final String _FILENAME="_FILENAME";
	public static final String _OUTPUT_TYPE="OUTPUT_TYPE";
	public static final String FIRST_CR_LF_INDEX="FIRST CR-LF Index";
	public static final String BLOB_ELEMENT = "BLOB_ELEMENT";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_INDEX = "index";
	public static final String FIELD_NEW_NAME = "newName";
	public static final String FIELD_VALIDATION_REGEX = "validationRegEx";
	public static final String FIELD_VALIDATION_MATCHLIST = "validationMatchList";

 /**
  * constructor
  */
 public Blob2Report(){
	
	try {
		event2XML = new Event2XML("");
	} catch (ParserConfigurationException e) {
		System.err.println("XMl Parser Configuration Exception");
	}
	 this.version = Blob2Report.class.getPackage().getImplementationVersion();
	 	if (this.version == null || this.version.equals("")){
			this.version=System.getProperty("PLUGIN_VERSION");
	}
	event2JSON = new Event2JSON();
	event2ODS = new Event2ODS();
	processingReturnCode = "NO_ERROR";
	processingException = "";
 }
			
    /**
    * Parse commandline parameters. The parameters are optional. It requires at least one parameter "INPUT="
    */
    int parseCommandLine(String args[]) {
    	int rc = RET_PASSED;

    	CONFIGURATION_FILE = DEFAULT_CONFIGURATION_FILE;
		/*
		 * Parse Command Line
		 */
		for (int i = 0; i < args.length; i++) {
			// INPUT= is taken only once; INPUTFILE is compared by reference against the empty
			// literal, which holds while it still has its initial value. A later INPUT= falls
			// through to the other checks.
			if (args[i].toUpperCase().startsWith("INPUT=") && INPUTFILE == "") {
				INPUTFILE = args[i].substring(args[i].indexOf("=") + 1);
				// These flags say which name absorbs following arguments. After INPUT= or OUTPUT=,
				// each later argument that matches no keyword is appended with a space, so a path
				// split by the shell is rejoined. Every keyword clears both flags.
				inputFileNameWithSpaces = true;
				outputFileNameWithSpaces = false;
			}
			else {
				if (args[i].toUpperCase().startsWith("FILTER=")) {
					EXT_FILTER = args[i].substring(args[i].indexOf("=") + 1);
					inputFileNameWithSpaces = false;
					outputFileNameWithSpaces = false;
				}
				
				if (args[i].toUpperCase().startsWith("OUTPUT=")) {
					OUTPUTFILE = args[i].substring(args[i].indexOf("=") + 1);
					inputFileNameWithSpaces = false;
					outputFileNameWithSpaces = true;
				}
				else {
					if (args[i].toUpperCase().startsWith("CONFIG=")) {
						CONFIGURATION_FILE = args[i].substring(args[i].indexOf("=") + 1);
						configurationFileGiven = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}

					if (args[i].toUpperCase().startsWith("CLEAR")) {
						clearOldSummaryFile = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}

					if (args[i].toUpperCase().startsWith("XML")) {
						outputInXml = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					
					if (args[i].toUpperCase().startsWith("ODS")) {
						outputInODS = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					
					if (args[i].toUpperCase().startsWith("JSON")) {
						outputInJSON = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					
					if (args[i].toUpperCase().startsWith("DEBUG")){
						System.setProperty("DEBUG", "TRUE");
						debug=true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					// skip existence of report directory
					if (args[i].toUpperCase().startsWith("SKIPINIT")) {
						skipInit = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					
					if (args[i].toUpperCase().startsWith("EXTRACT_NESTED_DUMPS")) {
						extractNestedDumps = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
						}

					if (args[i].toUpperCase().startsWith("UNCOMPRESS_DUMP")) {
						unCompressDump = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					
					if (args[i].toUpperCase().startsWith("REPORT")) {
						runReport = true;
						inputFileNameWithSpaces = false;
						outputFileNameWithSpaces = false;
					}
					
				// if not any of the above, keep the string (spaces) in the corresponding string
				if (inputFileNameWithSpaces){
					INPUTFILE += " " + args[i];
				}

				if (outputFileNameWithSpaces){
					OUTPUTFILE += " " + args[i];
				}
					
				// ugly but special case: INIT -> no file parsing, initialization only	
					if (args[i].toUpperCase().startsWith("INIT")) {
						Blob2ReportResources resources = new Blob2ReportResources();
						try {
							resources.extractResourcesFromJAR("reports");
							return RET_INIT_PASSED;
						} catch (IOException e) {
							System.err.println("Resources could not be extracted from JAR file!");
						}
					} // end special init if
				}
			}
		}//end for loop


		/**
		 * For each Summary.txt: Summary.txt.txt! only any suffix if not Summary.txt
		 */
		if (outputInXml || outputInJSON) {
			// For XML or JSON output a .txt name is given the matching suffix. Example:
			// Summary.txt becomes Summary.xml with XML.
			if (OUTPUTFILE.endsWith(".txt")){
				if (outputInXml)OUTPUTFILE=OUTPUTFILE.replaceFirst(".txt$", ".xml"); 
				if (outputInJSON)OUTPUTFILE=OUTPUTFILE.replaceFirst(".txt$", ".json"); 
			}
			// The check against the default name compares references, so only a name left
			// untouched counts as default. Example: INPUT=a.xml OUTPUT=r gives r.xml.xml, and
			// OUTPUT=r.xml gives r.xml.xml.
			if (INPUTFILE.endsWith(".xml") && (OUTPUTFILE != OUTPUTFILEDEFAULT) && !OUTPUTFILE.endsWith(".xml.xml")){
				if (!(OUTPUTFILE.endsWith(".xml"))){
					OUTPUTFILE += ".xml.xml";
				}
				else{
					OUTPUTFILE += ".xml";
				}
			}
			
		} else {
			// Same rule for text output. Example: INPUT=a.txt OUTPUT=r gives r.txt.txt;
			// OUTPUT=r.txt gives r.txt.txt.
			if ( INPUTFILE.endsWith(".txt") && (OUTPUTFILE != OUTPUTFILEDEFAULT) && !OUTPUTFILE.endsWith(".txt.txt")){
				if (!(OUTPUTFILE.endsWith(".txt"))){
					OUTPUTFILE += ".txt.txt";
				}
				else{
					OUTPUTFILE += ".txt";
				}
			}
		}

		/** Try to get the absolute path of file and working directory. If path is already absolute, keep it. */
		File fdir = new File(CWD);
		try {
			// CWD is resolved first because the relative config and output names below are
			// prefixed with it.
			CWD = fdir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			return RET_PARAMETER_IO_ERROR;
		}
		File f = new File(CONFIGURATION_FILE);
		if (f.isAbsolute() == false) {
			CONFIGURATION_FILE = CWD + System.getProperty("file.separator")
					+ CONFIGURATION_FILE;
		}

		f = new File(OUTPUTFILE);
		if (f.isAbsolute() == false) {
			OUTPUTFILE = CWD + System.getProperty("file.separator")
					+ OUTPUTFILE;
		}
		/**
		 * If no INPUT has been specified, it does not make sense to continue. 
		 */
		if (INPUTFILE.length() == 0) {
			rc = RET_PARAMETER_INVALID_INPUT_FILE;
		}
		return rc;
	}

	public DataBean getConfigurationBean(String configurationFile){
		File fileConfig = new File(configurationFile);
		DataBean configurationBean = new DataBean();
		configurationBean.addValue("DATABEAN_ID", fileConfig.getName());
		configurationBean.addValue("ABS_PATH", fileConfig.getParent());
		// load XML file with xml_READ to memory
		DataBean blob2ReportConfig = new DataBean();
		blob2ReportConfig.addValue("TYPE", "CUSTOM-SETTING");
		blob2ReportConfig.addValue("DATABEAN_ID", "xml_READ");
		blob2ReportConfig.addValue("ACTION", "READ");
		XmlCommand command = new XmlCommand();
		command.execute(blob2ReportConfig, configurationBean);
		return configurationBean;
	}
	/*
	 * Output file with semicolon as separator for data columns
	 */
	void exportReportInSemicolonSeparatedFormat(String filename,
												String directory,
												DataBean content,
												DataBean configuration,
												Boolean microcodeValidation) {
		BufferedWriter fos = null;
		File f = new File(OUTPUTFILE);
		StringBuffer buf;
		String value;

		/*
		 * HEADER
		 */
		if (f.exists() == false) {
			try {
				// A new file gets the header line first, and the record below goes through the
				// same writer.
				fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(OUTPUTFILE)));
			} catch (FileNotFoundException e) {
				System.out.print("File Creation failed:" + OUTPUTFILE);
			} // try /catch
			if (fos != null) {
				buf = new StringBuffer();
				buf.append("FILENAME;RESULT;EXCEPTION");
				/*
				 * Output the header
				 */
				Vector header = content.getAllValues("FIELD");
				if (header != null) {
					int count = header.size();
					// When FIRST CR-LF Index is present, it limits the header to that many FIELD
					// names instead of all of them.
					if (content.size(FIRST_CR_LF_INDEX) > 0) { 
						count = content.getIntegerValue(FIRST_CR_LF_INDEX,0);
					}
					for (int index = 0; index < count; index++) {
						// Each header is cast to String; a non-String FIELD value throws here.
						buf.append(";" + (String) header.get(index));
					}
				}
				try {
					fos.write(buf.toString());
					fos.newLine();
				} catch (IOException e) {
				} // try / catch
			} // fos == null
		} // file exists 
		else {
			try {
				// An existing file is opened for append, and no second header is written.
				fos = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(OUTPUTFILE, true)));
			} catch (FileNotFoundException e) {
				System.out.print("File Creation failed:" + OUTPUTFILE);
			} //try/ catch
		}
		/*
		 * REPORT
		 */
		if (fos != null) {
			buf = new StringBuffer();
			Vector v = content.getAllValues("VALUE");
			if (content != null) {
				// we use for ITDT and metro blobs the same code path
				buf.append(directory);
				buf.append(File.separator);
				buf.append(filename);
				buf.append(";");

				if (content.containsKey("_CMD_KEY_EC")) {
					buf.append(content.getValue("_CMD_KEY_EC", 0).toString());
				} else {
					buf.append("NO_RESULT");
				}
				buf.append(";");

				if (content.containsKey("_EXCEPTIONS")) {
					buf.append(content.getValue("_EXCEPTIONS", 0).toString());
				} else {
					buf.append("NO_EXCEPTION");
				}

				if (v != null) {
					for (int index = 0; index < v.size(); index++) {
					    value = content.getStringValue("VALUE", index);
					    // 0xa7 is replaced by '|', so multi-value fields come out split on '|' for
					    // the match-list check.
					    value = value.replace((char)0xa7, '|'); // find  § and replace by |
					    // Validation runs only for non-empty values when requested. The value is
					    // kept unless the regex or the match list changes it; then the changed
					    // parts replace it, separated by a space.
					    if(!value.equals("") && microcodeValidation){
					    		  String valueRegEx = new String("");
					    		  String valueMatchList = new String("");
					    		  valueRegEx = validateRegExValue(value, index, content, configuration);
					    		  valueMatchList = validateMatchListValue(value, index, content, configuration);
					    		  if(!value.equals(valueRegEx) || !value.equals(valueMatchList)){
					    			  String valueResult = new String("");
					    			  if(!value.equals(valueRegEx)){
					    				  valueResult = valueRegEx;
					    			  }
					    			  if(!value.equals(valueMatchList)){
					    				  valueResult = valueResult + " " + valueMatchList;
					    			  }
					    			  value = valueResult;
					    	  }
					  }
					  buf.append(";" + value);
					}
				}
				try {
					fos.write(buf.toString());
					fos.newLine();
					// The writer is closed only on this path; when content is null an opened
					// writer stays open.
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String validateRegExValue(String value, int index, DataBean content, DataBean configuration){
		String regEx = configuration.getStringValue(FIELD_VALIDATION_REGEX, index);
		String newFieldName = configuration.getStringValue(FIELD_NEW_NAME, index);
		String fieldName = configuration.getStringValue(FIELD_NAME, index);
		
		// Uses newName in messages when set. The empty check compares references, so an empty
		// string built at runtime still counts as set.
		if(newFieldName != null && newFieldName != ""){
			fieldName = newFieldName;
		}
		String returnValue = new String(value); //value is valid
		if(regEx == null || regEx.equals("")){
			return returnValue;
		}
		try {
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(value);
			// find() accepts a match anywhere in the value, not a full match.
			if(!matcher.find()){
				returnValue = "+++++++ValueDidNotPassRegEx (" + pattern.toString() + ") for \""+ fieldName + "\":" + value;
				
				System.out.println("");
				System.out.println("                Processed file:"+ content.getStringValue(_FILENAME, 0));
				System.out.println("        ITDT Blob Element name:"+ fieldName);
				System.out.println("           Value found in file:"+ value);
				System.out.println("  ITDT uses this RegEx pattern:"+ pattern.toString());
			}
		} catch (Exception e) {
			returnValue = "+++++++RegularExpressionThrowsAnException (" + regEx + "):" + value;
			System.out.println("");
			System.out.println("RegEx in file throws exception:"+ configuration.getStringValue("ABS_PATH", 0) + System.getProperty("file.separator") + configuration.getStringValue("DATABEAN_ID", 0) + " has an exception:" + e);
			System.out.println("        ITDT Blob Element name:"+ fieldName);
			System.out.println("           Value found in file:"+ value);
			System.out.println("  ITDT uses this RegEx pattern:"+ regEx);
		}
		return returnValue;
	}

	/**
	 * validate a value against a matchlist
	 * <BLOB_ELEMENT
	 *  name="Vital Prod Data"
	 *  description="Vital Prod Data"
	 *  validationMatchList="Drive Vital Product Data;Tape Drive Product Family;Drive Technology # of Phyical Layers;Interface Vendor ID #;Interface (Customer FRU);Drive Tech (Customer PN);Drive CPF Regulatory ELC;Retention Procedure Indicator;Supported Tape Formats;Supported Tape Formats Parent;Loader Vendor ID #;Loader Customer FRU;Firmware Code Update Path;ATL Interface;ATL Vendor;ATL Product;ATL Firmware Level;ATL CPF Regulatory ELC;Tape Cartridge Vital Product Data;Tape Cartridge Regulatory ELC;Tape Cartridge Date of Manufacture;Tape Cart Cartridge Type;Tape Cartridge Product ID #;Tape Supported Capacity;Tape Supported Formats;Tape WORM Mode Key;Device Sub type of Device Subsystem"/>
	 * 
	 * @param String value is the value for the matchlist under validation
	 * @param int index is the index for processing inside configuration dataBean
	 * @param DataBean content is the dataBean with all collected data from xml plugin read of input file
	 * @param DataBean configuration is the configuration dataBean for xml plugin read
	 * @return String returnValue - differs from value only if matchlist is not valid therefore
	 * returnValue will have more text.
	 */
	private String validateMatchListValue(String value, int index, DataBean content, DataBean configuration) {
		 // split the presented value on segments where multiple are seen
		 String matchListName = configuration.getStringValue(FIELD_VALIDATION_MATCHLIST, index);
		 String blobElementName = configuration.getStringValue(FIELD_NAME, index);
		 String valueResult = new String("");
		 if(matchListName == null || matchListName.equals("")){
			 valueResult = value;
			 return valueResult; //value is valid
		 }
		 // Each '|'-separated part is checked on its own, and the parts are rejoined with '|' in
		 // the result.
		 String[] valueArray = value.split("\\|");
		 String[] matchListNameArray = matchListName.split(";");
		 for(int i = 0; i < valueArray.length; i++){
			 // set validationResult to false for each new value.
			 boolean validationResult = false;
			 boolean defaultEntryFound = false;
			 String currentValue = valueArray[i].trim();
			 for(int j = 0; j < matchListNameArray.length; j++){
				 // The descriptor is loaded again for every match-list name of every part, so the
				 // cost grows with parts times names.
				 LinkedList matchListValues = getMatchListValues(matchListNameArray[j]);
				 if (matchListValues == null) {
					 continue;
				 }
				 for (Object anyEntryObject : matchListValues) {
					 MatchListValues matchListValue = (MatchListValues) anyEntryObject;
					 String matchListValueDescription = matchListValue.getValueDescription();
					 if(matchListValueDescription.trim().equals(currentValue)){
						 validationResult = true;
						 break;
					 }
				 }
				 if(validationResult==true){
					 //we could stop processing because we found a match
					 break;
				 }
				// check for default entry
				 if(validationResult==false){
					// check default entry only if validation was not "true
					 MatchListValues matchListDefaultValue = MatchList.getDefaultEntry(matchListValues);
					 String matchListDefaultValueDescription = matchListDefaultValue.getValueDescription();
					 // The default check tests the whole untrimmed-split value, not the current
					 // part, so a later part can pass because of the first part's prefix.
					 if(value.trim().startsWith(matchListDefaultValueDescription.trim())){
						 // we found a default value, mark this
						 validationResult=true;
						 defaultEntryFound=true;
						 break; //no need to search further.
					 }
				 }
			 }
			 // Adds a '|' before every part except the first, so the part count stays the same.
			 if(!valueResult.isEmpty()){
				 valueResult = valueResult + "|";
			 }
			 if (validationResult == false ){
				 // we did not successfully validate the value, write it to the result String and leave it as we found it.
				 valueResult = valueResult + "#######ValueNotInMatchList:" + currentValue;
				 System.out.println("");
				 System.out.println("                Processed file:"+ content.getStringValue(_FILENAME, 0));
				 System.out.println("        ITDT Blob Element name:"+ blobElementName);
				 System.out.println("                         Value:"+ currentValue);
			 }else if(defaultEntryFound){
				 // we validated the value, but have it marked as non MatchList entry
				 valueResult = valueResult + "#######ValueIsMatchListDefaultDisplay:" + currentValue;
				 System.out.println("");
				 System.out.println("                Processed file:"+ content.getStringValue(_FILENAME, 0));
				 System.out.println("        ITDT Blob Element name:"+ blobElementName);
				 System.out.println("  ITDT uses this default value:"+ currentValue);
			 }else{
				 //mark everything still valid
				 valueResult = valueResult + currentValue;
			 }
		 }
		 return valueResult;
	 }

	
	/**
	* get a List
	* @param matchListName
	* @return a list with all the matchlist values or null
	*/
	public static LinkedList getMatchListValues(String matchListName ){
		// load descriptor file into memory
		Descriptor desc = new Descriptor(new File(BLZ_FILE));
		// search matchlist with given name (matchListName)
		// return its values or null if not found
		HashMap matchListMap = desc.getMatchList();
		LinkedList listOfEntries = null;
		Iterator it = matchListMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)it.next();
			MatchListEntry matchListEntry = (MatchListEntry) mapEntry.getValue();
			String currentMatchListName = matchListEntry.getMatchListHeader().getMatchListName();
			// Names are compared after trimming both sides; the first matching entry wins, in the
			// map's iteration order.
			if(currentMatchListName.trim().equals(matchListName.trim())){
				listOfEntries = matchListEntry.getValuesList();
				break;
			}
		}
		return listOfEntries;
	}
	
	/* 
	 * Output file in XML format
	 */

	void exportReportInXmlFormat(String filename, DataBean content) {
		RandomAccessFile raf = null;
		String s = "";

		File f = new File(OUTPUTFILE);

		try {
			/*
			 * HEADER
			 */
			if (f.exists()) {
				raf = new RandomAccessFile(OUTPUTFILE, "rw");
				if (raf != null) {
					// Only the last 200 bytes are scanned for the closing root tag; the pointer is
					// moved back to that line so the next record overwrites the tag.
					if (raf.length() > 200) {
						raf.seek(raf.length() - 200);
					}
					do {
						long pos = raf.getFilePointer();

						s = raf.readLine();
						if (s.indexOf(xmlRootEnd) != -1) {
							raf.seek(pos);
							break;
						}
					} while (s.length() > 0);
				} else
					return;
			} else {
				raf = new RandomAccessFile(OUTPUTFILE, "rw");
				raf.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				raf.writeBytes(xmlRootStart + "\n");
			}
			/*
			 * REPORT
			 */
			StringBuffer buf = new StringBuffer();
			buf.append("\t<RECORD FILENAME=\"" + filename + "\">\n");
			Vector v = content.getAllValues("VALUE");
			if (v != null) {
				for (int index = 0; index < v.size(); index++) {
					String fieldName = content.getStringValue("FIELD", index);
					String value = content.getStringValue("VALUE", index);
					// The ampersand is escaped first so the entities made by the next lines are
					// not escaped twice.
					value = value.replaceAll("&", "&amp;");
					value = value.replaceAll("<", "&lt;");
					value = value.replaceAll(">", "&gt;");
					value = value.replaceAll("\"", "&quot;");
					value = value.replace((char)0xa7, '|'); // find  § and replace by |
					value = value.replaceAll("\r\n", ""); 
					buf.append("\t\t<FIELD NAME=\"" + fieldName + "\">" + value + "</FIELD>\n");
				}
				buf.append("\t</RECORD>\n");
			}
			raf.writeBytes(buf.toString());
			// The closing root tag is written after every record, so the file is well-formed
			// between calls.
			raf.writeBytes(xmlRootEnd);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

   /**
    * Adds Files to the ToDo list, which are recognized by the directory parsing and the file extension filter.
    * Directories are parsed recursively.
    * @param path  Input file or directory path for parsing.
    * @param allFiles File list of accepted files.
    */
    public void addFiles (String path, LinkedList<String> allFiles  ) {
       File f = new File(path);
       if ( f.isDirectory() ) {
          File[] files = f.listFiles();
          if ( files != null ) {
             for(File file : files){
                // Subdirectories are walked depth-first before the files that follow them in the
                // listing.
                if (file.isDirectory()) 
                   addFiles(file.getAbsolutePath(), allFiles);
                else {
                 // The filter is a case-insensitive suffix match; an empty filter accepts every
                 // file.
                 if( EXT_FILTER.length() == 0 || file.getName().toLowerCase().endsWith(EXT_FILTER.toLowerCase()) ) {
                		try {
							allFiles.add(file.getCanonicalPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
                 }
                } // read all valid files
             } // all files in directory
             // A readable directory returns here; an unreadable one has a null listing and falls
             // through to the file check below, which is false for a directory.
             return;
          } //If directory is empty, so the File will be null, which will end here.
       }
       
       if ( f.isFile() ) {
    	   try {
				// Canonical paths keep one entry per file even if it is reached by different
				// relative names.
				allFiles.add(f.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
           return;
          } // file end
     } // method end
      

    class WorkerThread implements Runnable {
    	Blob2Report blob2Report;
    	Blob2ReportUpdateGUI gui2Update;

    	public WorkerThread(Blob2Report br, Blob2ReportUpdateGUI gui2Update2Set) {
    		super();
    		blob2Report = br;
    		gui2Update = gui2Update2Set;
    	}

		@Override
		public void run() {
			while(true){
				int [] index = new int[1];
				String nextItem2Process = getNextFilenameFromToDoList(index);
				
				if(nextItem2Process == null) break;
				new File(nextItem2Process);
				printToConsole(index[0] + " " + nextItem2Process);
				DataBean update=new DataBean();
				if(gui2Update != null){
					update.setValue("processing", 0, "true");
					gui2Update.updateGui(index[0], update);
						}
			// first: call FileCommand Check to detect if this is a text file
					DataBean config = new DataBean();
					DataBean content = new DataBean();
					config.setValue("ACTION", 0, "CHECK"); // check the file type
					FileCommand fc = new FileCommand();
					content.setValue("FILENAME", 0, nextItem2Process);
					fc.execute(config, content);
					// The CHECK result only prints a message for text files; the content bean is
					// replaced below, so the file is still decoded.
					String actualFileType = content.getStringValue("_CMD_KEY_EC", 0);
					if ( actualFileType != null && actualFileType.compareTo("FILE_ASCII") == 0 ) {
						// file is of incorrect type
						CitiCommandCodes.getInstance().setReturnCode(content, "ERROR");
						CitiCommandCodes.getInstance().setExtendedCode(content, "FILE_ASCII");
						System.out.println("Incorrect Filetype: " + nextItem2Process);
					}
					config = new DataBean();
					content = new DataBean();
					config.setValue("_ACTION", 0, "blob2report");
					// The decode request gets the file, config file and optional descriptor and
					// license; null values are not set.
					content.setValue("_FILENAME", 0, nextItem2Process);
					content.setValue("_CONFIGURATION_FILE", 0, CONFIGURATION_FILE);
					if (descFile != null) {
						content.setValue("_DESCRIPTOR", 0, descFile);
					}
					if (license != null) {
						content.setValue("_LICENSE", 0, license);
					}
					DataBean reportConfiguration = new DataBean();
					BlobCommand blobCommand = BlobCommand.getInstance();
					BlobElementReader ber = blobCommand.blob2ReportLoadBlob(
							config, content, reportConfiguration);
					// All output writers, the shared return code and the progress are touched
					// under the Blob2Report lock, so only the decoding above runs in parallel,
					// report records are appended one file at a time and the progress only grows.
					synchronized (blob2Report) {
					int currentValueOfprocessedFiles = incrementProcessedFiles();
					// progress in percent
					float pi = (float)currentValueOfprocessedFiles/files2process*100;
					Integer value = new Integer((int)pi);
					content.setValue("progressBar", 0, value);
					content.setValue("progressedFiles", 0, currentValueOfprocessedFiles);
					
						if (content.containsKey("_EXCEPTIONS") && (!content.getValue("_EXCEPTIONS", 0).toString().isEmpty())) {
							processingException = content.getValue("_EXCEPTIONS", 0).toString();
						}
						
						// Only the first non-NO_ERROR code survives; once set, later files cannot
						// overwrite it. Exceptions, by contrast, keep the last non-empty text.
						if ( content.containsKey("_CMD_KEY_EC") && processingReturnCode.compareTo("NO_ERROR") == 0 ) {
							processingReturnCode = content.getValue("_CMD_KEY_EC", 0).toString();
						}
						
						if (outputInXml) {
							Element xmlElement = event2XML.addRecord(nextItem2Process);

							if (ber != null) {
								blobCommand.blob2ReportXML(ber, reportConfiguration, content, event2XML, xmlElement);
							}

							if (content.containsKey("_CMD_KEY_EC")) {
								xmlElement.setAttribute("RESULT", content.getValue("_CMD_KEY_EC", 0).toString());
							} else {
								xmlElement.setAttribute("RESULT", "NO_RESULT");
							}

							if (content.containsKey("_EXCEPTIONS")) {
								xmlElement.setAttribute("EXCEPTION", content.getValue("_EXCEPTIONS", 0).toString());
							} else {
								xmlElement.setAttribute("EXCEPTION","NO_EXCEPTION");
							}
						} else if (outputInJSON) {
							File file = new File(nextItem2Process);
							Path filePath = file.toPath();
							try {
								BasicFileAttributes attr = Files.readAttributes(filePath, BasicFileAttributes.class);
								String isoDatePattern = "yyyy-MM-dd HH:mm:ss";
								DateFormat df = new SimpleDateFormat(isoDatePattern);
								String dateCreated = df.format(attr.creationTime().toMillis());
								
								event2JSON.setOrigineTime(dateCreated);
								
							} catch (IOException e) {
							}
							if (ber!=null){
								
								blobCommand.blob2ReportJSON(ber, reportConfiguration, content,event2JSON);
								event2JSON.setDescriptorToHeader(ber.descFileName);
							}
						} else {
							if (ber!=null)blobCommand.blob2report(ber, reportConfiguration, content);
							// The semicolon export runs only when the content has no exception
							// value, so failed files get no summary line.
							if(content.getStringValue("_EXCEPTIONS", 0)==null)exportReportInSemicolonSeparatedFormat(nextItem2Process,"",content,null,false);
						}
						
						if(gui2Update != null){
							gui2Update.updateGui(index[0], content);
							// A cancelled GUI stops this worker after the current file; the other
							// workers stop on their own next check.
							if(gui2Update.cancelled)return;
						}
				
					}// synchronized
			}// while
		}// run
	}// Worker Thread 

	public DataBean generateFileListAndReport(String fileName) {
		LinkedList<String> allFiles = new LinkedList<String>();

		// Get all Files which are recognized by the directory parsing and
		// file name filter
		addFiles(fileName, allFiles);
		
		// allFiles is never null here; only the empty case can trigger.
		if ( allFiles == null || allFiles.size() == 0) {
			System.out.println("toDoList=null for filename:" + fileName);
			return null;
		}
		
		System.out.println("Files to process:" + allFiles.size());
		return generateReport(allFiles,null);
		
	}
	
	
	public DataBean generateReport(LinkedList<String> files, Blob2ReportUpdateGUI gui2Update) {
		DataBean retValues = null;
			
		retValues = new DataBean();
		retValues.setValue("_CMD_KEY_EC", 0, "NO_ERROR");
		retValues.setValue("_CMD_KEY_RC", 0, "NO_ERROR");
		toDoList = files;
		files2process = toDoList.size();

		Stopwatch sw = new Stopwatch();
		ArrayList<Thread> allThreads = new ArrayList<Thread>();

		if (debug) {
			System.out.println("CPU " + Runtime.getRuntime().availableProcessors());
		}
		int filesToProcess = toDoList.size();
		// At most 12 workers, never more than the processor count or the number of files. Example:
		// 8 CPUs and 3 files gives 3 threads; 0 files gives none.
		int threadCount = Math.min(12, Runtime.getRuntime().availableProcessors());
		threadCount = Math.min(filesToProcess,threadCount);
	
		for (int i = 0; i < threadCount; i++) {
			Thread t = new Thread(new WorkerThread(this, gui2Update));
			allThreads.add(t);
			t.start();
		}

		long j = 0;
		long lastProcessedFilesCounter = 0; // not over all but reset for each display loop!
		// Waits by polling the head of the thread list every 10 ms; a finished thread is dropped
		// only once it reaches the head, so the loop ends after every worker has ended.
		while (allThreads.size() > 0) {
			if (!allThreads.get(0).isAlive()) {
				allThreads.remove(0);
			}

			try {
				Thread.sleep(10);
				j++;

				// With 10 ms sleeps, every 1000 iterations is roughly every 10 seconds. The
				// interval average divides by files done since the last print and can be infinite
				// or NaN if none finished.
				if (debug && (j % 1000) == 0) {
					long tmp = getProcessedFiles();
					String message = String.format("Processed : %d Remaining : %d interval average time file: %6.2f Threads: %d Time since start %ds: average time %6.2f",
							(filesToProcess - getRemainingFromToDoList()), getRemainingFromToDoList(),
							(float)sw.elapsedTime()/(tmp-lastProcessedFilesCounter),Thread.activeCount(),
							sw.elapsedTimeSinceStart() / 1000,
							(float) sw.elapsedTimeSinceStart() / tmp);
					printToErrorConsole(message);
					//reset
					lastProcessedFilesCounter = tmp;

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Any non-NO_ERROR code from a worker turns the whole run into ERROR and carries the last
		// exception text.
		if ( processingReturnCode.compareTo("NO_ERROR") != 0 ) {
			retValues.setValue("_CMD_KEY_EC", 0, processingReturnCode);
			retValues.setValue("_CMD_KEY_RC", 0, "ERROR");
			retValues.setValue("_EXCEPTIONS", 0, processingException);
		}
		
		if (outputInJSON) {

			StringWriter w = event2JSON.writeJson(true);
			FileWriter fw;
			try {
				fw = new FileWriter(OUTPUTFILE);
				fw.write(w.toString());
				fw.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
		} else {
			if (outputInXml) {
				// The XML file name is set from OUTPUTFILE only when the writer was not given one.
				if(event2XML.xmlFileName.equalsIgnoreCase("")) event2XML.xmlFileName=OUTPUTFILE;
				event2XML.writeContent2File();
			}
		}
		
		// Average time divides by the processed count; with zero files processed it prints a
		// non-finite value.
		String message = String.format("Duration : %ds Processed files : %d average file : %fms",
				sw.elapsedTimeSinceStart() / 1000,
				getProcessedFiles(),
				(float) sw.elapsedTimeSinceStart() / getProcessedFiles());
		System.out.println(message);

		return retValues;
	}
	
	
	/**
	 * Detaches nested dump files from the given file or directory
	 * @param fileName
	 * @return
	 */
	public DataBean extractNestedDumps(String fileName) {
		ArrayList<String> toDoList = new ArrayList<String>();
		String directory = null;
		File fdir = new File(".");

		try {
			fdir.getCanonicalPath();
		} catch (IOException e) {
		}
		
		File f = new File(fileName);
		DataBean retValues = null;
		
		if ( f.isDirectory() ) {
			FilenameFilter filter = null;
			// Unlike addFiles, this filter is case-sensitive and lists only direct entries;
			// subdirectories are recursed below.
			if ( EXT_FILTER.length() > 0 ) {
				filter = new FilenameFilter() {
					@Override
					public boolean accept( File dir, String name ){
						return ( name.endsWith(EXT_FILTER) );
					}
				};
			}
			toDoList.addAll( Arrays.asList( f.list(filter) ) );
			directory = fileName;
		} else {
			directory = f.getParent();
			if ( directory == null ) {
				directory = ".";
			}
			// With both slash kinds the full name is kept, and it is later prefixed with its own
			// parent, so the joined path repeats the directory.
			if ( (fileName.lastIndexOf("/") != -1 && fileName.lastIndexOf("\\") != -1) ) {
				//In case of both slash kinds
				toDoList.add(fileName);
			} else if ( fileName.lastIndexOf("/") != -1 ) {
				//In case of a forward slash
				toDoList.add(fileName.substring( fileName.lastIndexOf("/") + 1 ) );
			} else {
				//In case of a backslash or none
				toDoList.add(fileName.substring( fileName.lastIndexOf("\\") + 1 ) );
			}
		}

		if (toDoList == null || toDoList.size() == 0) {
			System.out.println("toDoList=null for filename:" + fileName);
			return null;
		}


		for (int i = 0; i < toDoList.size(); i++) {
			String temp = directory + System.getProperty("file.separator") + toDoList.get(i);
			f = new File (temp);
			if ( f.isDirectory() ) {
				extractNestedDumps(temp);
			} else {
			    DataBean conf = new DataBean();
			    DataBean cont = new DataBean();
			    //just printing the file name to the console
			    System.out.println(temp);
			    conf.setValue( "_ACTION", 0, "READ_LIST_ACTION" );
			    cont.setValue( "_FILENAME", 0, temp );
			    cont.setValue( "_CONFIGURATION_FILE", 0, CONFIGURATION_FILE );
			    if ( debug ) {
			        cont.setValue( "DEBUG", 0, true );
			    }
		
			    if ( descFile != null ) {
			        conf.setValue( "_DESCRIPTOR", 0, descFile );
			    }
			    if ( license != null ) {
			        conf.setValue( "_LICENSE", 0, license );
			    }
			    BlobCommand bc = BlobCommand.getInstance();
			    // The first call reads the file's event list; the second, with the action changed,
			    // detaches nested dumps from the same content bean.
			    bc.execute( conf, cont );
			    
			    conf.setValue( "_ACTION", 0, "detachNestedDumps" );
			    cont.setValue( "_FILENAME", 0, temp );
			    cont.setValue( "_CONFIGURATION_FILE", 0, CONFIGURATION_FILE );
			    if ( descFile != null ) {
			        cont.setValue( "_DESCRIPTOR", 0, descFile );
			    }
			    if ( license != null ) {
			        cont.setValue( "_LICENSE", 0, license );
			    }
			    filesScaned++;
			    bc.execute( conf, cont );
			    
			    if ( (cont.getAllValues("DETACHED_FILES")) != null) {
			        for ( int j = 0; j < cont.getAllValues("DETACHED_FILES").size(); j ++ ) {
			            String name = (String)cont.getAllValues("DETACHED_FILES").get(j);
			            System.out.println( directory + System.getProperty("file.separator") + name + "  has been detached ");
			            /*
			             * Process the newly detached files as well
			             */
			            toDoList.add( i + 1, name );
			            //Add counter
			            filesExtracted++;
			        }
			    }
		
			    retValues = cont;
			    // Shared decoder state is cleared after each file so the next one starts empty.
			    BlobCommand.clearTable();
			} //no directory
		} // end for int i 
		return retValues;
	}
	
	/**
	 * Uncompress Dump file
	 * @return 0 if sucessful, -1 if anything went wrong
	 */
	public int unCompressDump(String fileName) {
		int retValue = -1;
		
		try {
			BlobFile bFile = new BlobFile(fileName);
			byte[] readBuffer = bFile.loadFile();
			long originalSize = readBuffer.length;
			DumpCompressedFileDecoder dc = new DumpCompressedFileDecoder();
			
			readBuffer = dc.decode(readBuffer);
			// A result is saved only when decoding made the data larger; a file that does not grow
			// gives -1 and no output.
			if (originalSize < readBuffer.length) {
				String outputFilename = fileName + ".uncompressed";
				OutputFileHandler.saveFile(outputFilename, readBuffer, 0, readBuffer.length);
				System.out.println("Dump file created      : " + outputFilename);
				System.out.println(String.format("Original file size     :%9d", originalSize));
				System.out.println(String.format("Uncompressed file size :%9d", readBuffer.length));
				retValue = 0;
			}
		} catch (Exception e) {
			// this file cannot be opened as a dump file.
			System.out.println("Uncompress Dump: could no open file " + fileName);
		}
		
		return retValue;
	}
	
	/**
	 * generate the report file
	 * 
	 */
	public int runReport(String fileName) {
		int retValue = -1;
		
		try {
			DataBean conf = new DataBean();
			DataBean cont = new DataBean();
			
			// create Event data from descriptor and input
			conf.setValue("_ACTION", 0, "READ_LIST_ACTION" );
			cont.setValue( "_FILENAME", 0, fileName );
			cont.setValue( "_CONFIGURATION_FILE", 0, CONFIGURATION_FILE );
			conf.setValue( "_FILENAME", 0, fileName );
			if ( debug ) {
				 cont.setValue( "DEBUG", 0, true );
			}
	
			if ( descFile != null ) {
				 conf.setValue( "_DESCRIPTOR", 0, descFile );
			}
			if ( license != null ) {
				conf.setValue( "_LICENSE", 0, license );
			}
			// fill cont with data from descfile and file
			BlobCommand bc = BlobCommand.getInstance();
			// Fills cont with events and sets up bc, which the model extraction and event decoding
			// below read.
			bc.execute( conf, cont );
			// extract from BlobCommand bc
			setModelAndLinkLevelAndLoadId(bc);
			
			// extract data with help of the EventModelData info of BlobCommand bc
			LinkedList<EventModelData> dataModel = new LinkedList<EventModelData>();
			// and write output to data according to descfile
			EventModel.createEventModelData(bc, cont, dataModel);
			System.out.println("  ...Events decoded: " + dataModel.size());
			// eventData to strings
			// build the report in memory then write with BufferedWriter
			StringBuffer sb = new StringBuffer();
			sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
			sb.append("File        : " + fileName + "\n");
			sb.append("Descriptor  : " + cont.getStringValue("_DESCRIPTOR", 0) + "\n");
			sb.append("LicenseLevel: " + cont.getStringValue("_LICENSE_LEVEL", 0) + "\n");
			sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
			sb.append("\n");
			for (EventModelData emd : dataModel ) {
				String headLine = "\n===>>>>>>>>>>>>>>   " + emd.getEventName().trim() + "  <<<<<<<<<<<<<<===\n";
				sb.append(headLine);
				sb.append(emd.getEventdata());
				sb.append("\n \n");
			}
			// write stringBuffer to file fileName.report with the help of BufferedWriter
			String reportFileName = fileName + ".report";
			BufferedWriter bwr = new BufferedWriter(new FileWriter(new File(reportFileName)));
			// write contents of StringBuffer to a file
			bwr.write(sb.toString());
			// flush the stream
			bwr.flush();
			bwr.close();
			System.out.println("Report written to: " + reportFileName);
			retValue = 0;
		} catch (Exception e) {
			// this file cannot be opened as a dump file, so report is not possible..
			System.out.println("Run Report: could no open file " + fileName);
		}
		
		return retValue;
	}
	
	/** Reads model, link level, serial number and load id from the dump header and VPD events.
	 * @param blobio
	 */
	void setModelAndLinkLevelAndLoadId(BlobCommand blobio) { 
		//clear defaults
		String linkLevel = "";
		String model = "";
		String vpdSerialNumber = "";
		String loadId = "";
		DataBean dumpHeaderBean = new DataBean();
		DataBean config = new DataBean();
		
		// First try event -1 ITDT info
		dumpHeaderBean.addValue("_EVENT_NUMBER",String.valueOf(-1));
		dumpHeaderBean.addValue("_EVENT_NAME","DUMP Header");
		config.addValue("_ACTION","readEvent");
		blobio.execute(config, dumpHeaderBean);
		
		String dumpHeader = dumpHeaderBean.getStringValue("_EVENT_ORDER",0);
		if (dumpHeader != null) {
			int index = dumpHeader.indexOf("LINK Level");
			if (index >= 0) {
				int indexLineEnd = dumpHeader.indexOf('\n', index);
				int indexColon = dumpHeader.indexOf(':', index);
				
				// Takes the text after the first colon up to the line end. A label on the last
				// line with no newline makes the end index -1 and throws.
				linkLevel = dumpHeader.substring(indexColon + 1, indexLineEnd).trim();
			}
			
			index = dumpHeader.indexOf("Model");
			if (index >= 0) {
				int indexLineEnd = dumpHeader.indexOf('\n', index);
				int indexColon = dumpHeader.indexOf(':', index);
				model = dumpHeader.substring(indexColon + 1, indexLineEnd).trim();
			}
			
			index = dumpHeader.indexOf("Serial No");
			if (index >= 0) {
				int indexLineEnd = dumpHeader.indexOf('\n', index);
				int indexColon = dumpHeader.indexOf(':', index);
				vpdSerialNumber = dumpHeader.substring(indexColon + 1, indexLineEnd).trim();
				// A serial starting with Y loses its first two characters. Example: "Y1234"
				// becomes "234".
				if (vpdSerialNumber.startsWith("Y")) vpdSerialNumber = vpdSerialNumber.substring(2);
	 		}
		} else {
			// Try using Metro-Blob event header
			dumpHeaderBean.clear();
			dumpHeaderBean.addValue("_EVENT_NUMBER",String.valueOf(-1));
			dumpHeaderBean.addValue("_EVENT_NAME","Metro Blob Header");
			config.addValue("_ACTION","readEvent");
			blobio.execute(config, dumpHeaderBean);
			
			dumpHeader = dumpHeaderBean.getStringValue("_EVENT_ORDER",0);
			if (dumpHeader != null) {
				int index = dumpHeader.indexOf("MODEL_NAME");
				if (index >= 0) {
					int indexLineEnd = dumpHeader.indexOf('\n', index);
					int indexColon = dumpHeader.indexOf(':', index);
					model = dumpHeader.substring(indexColon + 1, indexLineEnd).trim();
				}
				
				index = dumpHeader.indexOf("SERIAL_NO");
				if (index >= 0) {
					int indexLineEnd = dumpHeader.indexOf('\n', index);
					int indexColon = dumpHeader.indexOf(':', index);
					vpdSerialNumber = dumpHeader.substring(indexColon + 1, indexLineEnd).trim();
				}
			}
		}

		// Read the VPD event
		dumpHeaderBean.clear();
		dumpHeaderBean.addValue("_EVENT_NUMBER",String.valueOf(-1));
		dumpHeaderBean.addValue("_EVENT_NAME","VPD");
		// Reuses config, which already holds the readEvent action from one of the branches above.
		blobio.execute(config, dumpHeaderBean);
		
		String vpd = dumpHeaderBean.getStringValue("_EVENT_ORDER",0);
		if (vpd != null) {
			int index = vpd.indexOf("Load ID");
			if (index >= 0) {
				int indexLineEnd = vpd.indexOf('\n', index);
				int indexColon = vpd.indexOf(':', index);
				loadId = vpd.substring(indexColon + 1, indexLineEnd).trim();
	 		}
		}
	}

	/**
	 * set config data
	 * @param DataBean with the data
	 */
	public void setValues(DataBean config) {
		OUTPUTFILE = config.getStringValue(_OUTPUT_FILE, 0);
		CONFIGURATION_FILE = config.getStringValue(_REPORT_FILE, 0);
		descFile = config.getStringValue(_DESC_FILE, 0);
		license = config.getStringValue(_LICENSE, 0);
		String typeOfReport = config.getStringValue(_OUTPUT_TYPE, 0);
		// XML and JSON are exclusive here; any other or missing type selects semicolon output.
		if ( typeOfReport != null && typeOfReport.equalsIgnoreCase("XML") ) {
			outputInXml = true;
		} else {
			outputInXml = false;
		}
		if ( typeOfReport != null && typeOfReport.equalsIgnoreCase("JSON") ) {
			outputInJSON = true;
		} else {
			outputInJSON = false;
		}
		if(outputInJSON && event2JSON != null){
			event2JSON.setHeaderData(CONFIGURATION_FILE, version);
		}
	}
	
	/**
	 * Main program: Parse input file/directory
	 * @param args
	 */ 
	public static void main(String[] args) {
		
		System.out.println("Blob2Report Version " + Blob2Report.class.getPackage().getImplementationVersion());
		Blob2Report b2r = new Blob2Report();
		
		/**
		 * parseCommandLine will return RET_PASSED - 0 if successfully parsed.
		 * parseCommandLine will return RET_INIT_PASSED - 100 if successfully init.
		 * parseCommandLine() will return any return code between 11 and 19 if one of the input files have any issues.
		 */
		int retValue = b2r.parseCommandLine(args);
		if ( retValue == RET_INIT_PASSED ) {
			return; // if INIT successful, we are done
		} else {
			// The default config path is placed under the reports directory next to the JAR, or
			// under a relative reports directory when no JAR path is known.
			String jarPath = Blob2ReportResources.getJarPath();
			String reportPath = jarPath + System.getProperty("file.separator") + "reports";
			// Compares by reference against the empty literal.
			if (jarPath == "") {
				DEFAULT_CONFIGURATION_FILE = "reports" + System.getProperty("file.separator") + DEFAULT_CONFIGURATION_FILE;
			} else {
				DEFAULT_CONFIGURATION_FILE = reportPath + System.getProperty("file.separator") + DEFAULT_CONFIGURATION_FILE;
			}
			if (!configurationFileGiven) CONFIGURATION_FILE = DEFAULT_CONFIGURATION_FILE;
			// Without SKIPINIT a missing reports directory is extracted first; a failure only
			// prints a message.
			if (skipInit == false) {
				File rp = new File(reportPath);
				if (rp.isDirectory() == false) {
					// we did not try to INIT and have no report directory, so do the init here to proceed 
					Blob2ReportResources resources = new Blob2ReportResources();
					try {
						resources.extractResourcesFromJAR("reports");
					} catch (IOException e) {
						System.err.println("Resources could not be extracted from JAR file! \n" + e.getMessage() );
					}
				}
			}
		}
		
		// Any other parse result, including a missing input, prints usage and exits with that
		// code.
		if (retValue != RET_PASSED) {
			String home = b2r.getClass().getProtectionDomain().getCodeSource().getLocation().getPath().replaceAll("%20", " ");
			String jarFileName = "blob2Report.jar";
			try {
				JarFile jf = new JarFile(home);
				File f = new File(jf.getName());
				jarFileName = f.getName();
			} catch (IOException e) {
				// we did not get a JAR name, so keep the default...
			}
			System.out.println("Usage: java -jar " + jarFileName + " INIT\n" +
					           "       java -jar " + jarFileName + " INPUT=file|directory [CONFIG=report-file]\n" +
	                           "                 [OUTPUT=file] [CLEAR] [XML|JSON] [FILTER=fileextension] [DEBUG] [SKIPINIT]\n" + 
	                           "       java -jar " + jarFileName + " EXTRACT_NESTED_DUMPS INPUT=file|directory \n" +
	                           "       java -jar " + jarFileName + " UNCOMPRESS_DUMP INPUT=file\n");
			System.out.println("Blob2Report analyses LTO/3592 Dump files and ITDT Logfiles and creates either" );
			System.out.println("a semicolon separated, XML or a JSON summary file based on the configuration file." );
			System.out.println("\nDefaults:");
			System.out.println("OUTPUT=" + OUTPUTFILE);
			System.out.println("CONFIG=" + DEFAULT_CONFIGURATION_FILE);
		} else {
			System.out.println("------------------------------------------------------");
			System.out.println("INPUT:" + INPUTFILE);
			/**
			 * If CLEAR was specified, remove the previous summary file.
			 */
			if (clearOldSummaryFile) {
				File f = new File(OUTPUTFILE);
				if (f.exists() == true) {
					f.delete();
				}
			}
			if(extractNestedDumps){
				b2r.extractNestedDumps(INPUTFILE);
				System.out.println("Files Scaned    : " + b2r.filesScaned);
				System.out.println("Files Extracted : " + b2r.filesExtracted);
			} else if (unCompressDump) {
				int ret = b2r.unCompressDump(INPUTFILE);
				System.exit(ret);
			} else if (runReport) {
				int ret = b2r.runReport(INPUTFILE);
				System.exit(ret);
			} else {
				System.out.println("OUTPUT:" + OUTPUTFILE);
				System.out.println("CONFIG:" + CONFIGURATION_FILE);
				if(outputInJSON){
					String version ="N/A";
					if (b2r.version!=null) version=b2r.version;
					
					b2r.event2JSON.setHeaderData(CONFIGURATION_FILE, version);
				}
				DataBean resultBean = b2r.generateFileListAndReport(INPUTFILE);
				if ( resultBean != null && resultBean.containsKey("_CMD_KEY_RC") && resultBean.containsKey("_CMD_KEY_EC") ) {
					// reset return value
					String rcValue = resultBean.getStringValue("_CMD_KEY_RC", 0);
					String ecValue = resultBean.getStringValue("_CMD_KEY_EC", 0);
					String exValue = resultBean.getStringValue("_EXCEPTIONS", 0);
					// Without an exception entry the text is empty, so none of the sub-checks
					// below can match.
					if ( !resultBean.containsKey("_EXCEPTIONS") ) {
						exValue = "";
					}

					if ( rcValue.equalsIgnoreCase("NO_ERROR") && ecValue.equalsIgnoreCase("NO_ERROR") ) {
						retValue = RET_PASSED;
					} else {
						//Filter the cases;
						if ( ecValue.equalsIgnoreCase("FILE_NOT_FOUND") ) {
							retValue = RET_INVALID_FILE;
							// The later check wins, so a text naming both a configuration and a
							// descriptor file gives RET_INVALID_FILE_DESCRIPTOR.
							if ( exValue.toLowerCase().contains("configuration file ") ) {
								retValue = RET_INVALID_FILE_CONFIGURATION;
							}
							if ( exValue.toLowerCase().contains("descriptor file ") ) {
								retValue = RET_INVALID_FILE_DESCRIPTOR;
							}
						}
						if ( ecValue.equalsIgnoreCase("FILE_READ_ERROR") ) {
							retValue = RET_FILE_READ_ERROR;
							if ( exValue.toLowerCase().contains("not a valid descriptor") ) {
								retValue = RET_FILE_READ_ERROR_DESCRIPTOR;
							}
							if ( exValue.toLowerCase().contains("was given") ) {
								retValue = RET_FILE_READ_ERROR_INPUT;
							}
						}
						if ( ecValue.equalsIgnoreCase("FILE_INVALID_NAME") ) {
							retValue = RET_INVALID_FILE_NAME;
							if ( exValue.toLowerCase().contains("incorrect filetype") ) {
								retValue = RET_INVALID_FILE_TYPE;
							}
						}
						if ( ecValue.equalsIgnoreCase("BLB_INVALID_BLOB") ) {
							retValue = RET_INVALID_BLOB_FILE;
						}
					}
					System.out.println("Blob2Report done: " + INPUTFILE);
				} else {
					// A missing result means no input files were found, which exits with
					// RET_GENERAL_ERROR.
					retValue = RET_GENERAL_ERROR;
				}
			}
		}
		if (debug) System.out.println("Exit Code:" + retValue);
		System.exit(retValue);
		} // main

		/**
		 * Hands out the next queued file and its zero-based position; synchronized on this
		 * instance so worker threads never pop the same entry. Example: 10 files queued, 3 already
		 * taken, gives index 3. Returns null once the list is empty, which ends a worker's loop.
		 */
		public  synchronized String getNextFilenameFromToDoList(int [] index) {
			if (toDoList.size() > 0) {
				// if index provided: fill with correct value
				if (index != null && index.length > 0 ) { 
					index[0] = files2process - toDoList.size();
				}
				return toDoList.pop();
			}
			return null;
		}
		
		public synchronized int getRemainingFromToDoList(){
			return toDoList.size();
		}
			
		synchronized void printToConsole(String message) {
			System.out.println(message);
		}

		synchronized void printToErrorConsole(String message) {
			System.err.println(message);
		}
		
		/**
		 * Synchronized so each worker gets its own count for progress.
		 */
		synchronized int incrementProcessedFiles() {
			return ++processedFiles;
		}
		
		synchronized int getProcessedFiles() {
			return processedFiles;
		}
} // Blob2Report
