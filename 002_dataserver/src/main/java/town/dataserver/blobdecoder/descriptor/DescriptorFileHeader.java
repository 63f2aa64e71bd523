package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/** The Descriptor file contains general information about the descriptor contents and on the file itself. */
public class DescriptorFileHeader {
	
	/** Size in bytes of the section */
	private  int entrySize; 
	/** Unique Id of the section */
	private String entryId; 
	/** Version of the section maintenance headers */
	private int entryVersion; 
	/** Name of the program that created the file */
	private String creator; 
	/** Creation date of the file */
	private String creationDate; 
	/** Version of the descriptor file */
	private String descFileVersion;	
	/** Town versions the file applies to */
	private String townVersions; 
	/** Version of the descriptor */
	private String descVersion;	
	/** License level */
	private String licenseLevel; 
	
	/**
	 * The defaults remain for versions up to 6, which never read the license level or the
	 * descriptor version.
	 */
	public DescriptorFileHeader( byte[] buffer){
		entryId="";
		creator="";
		creationDate="";
		descFileVersion="";
		townVersions="";
		descVersion="";
		licenseLevel="0";
		parseFileHeader(buffer);
	}
	
	public int getEntryVersion(){
		return entryVersion;
	}		

	/** From entry version 7 on, each string is preceded by its 4 byte length. */
	private void parseFileHeader(byte[] buffer) {
		int index=0; 
		int defentrySize=4; 	// Size in bytes of the entry. 4 bytes
		int defentryId=4; 		// Unique ID of the entry. 4 bytes
		int defentryVersion=4; 	// version of the entry. 4 bytes
		int defcreator=20; 		// name of the creator program
		int defcreationDate=10;
		int defdescFileVersion=4;	
		int deftownVersions=20;
		
		entrySize = DataFormat.getValueAsInt(buffer, index);
		index +=defentrySize;
		entryId = new String(buffer,index,defentryId);
		index +=defentryId;
		entryVersion = DataFormat.getValueAsInt(buffer, index);
		index +=defentryVersion;

		int iAcCreator=defcreator;
		// Only versions 7 and above carry a 4 byte length before the creator string.
		if (entryVersion>6){
			iAcCreator = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}			
		creator = new String(buffer,index,iAcCreator);
		index +=iAcCreator;
		
		int iAcCreationDate=defcreationDate;
		if (entryVersion>6){
			iAcCreationDate = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}			
		creationDate = new String(buffer,index,iAcCreationDate);
		index +=iAcCreationDate;
		
		int iAcDescFileVersion=defdescFileVersion;
		if (entryVersion>6){
			iAcDescFileVersion = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}		
		descFileVersion = new String(buffer,index,iAcDescFileVersion);
		index +=iAcDescFileVersion;
		
		int iAcTownVersions=deftownVersions;
		if (entryVersion>6){
			iAcTownVersions = DataFormat.getValueAsInt(buffer, index);
			index +=4;
		}		
		// The town versions are read only if they end within entrySize; otherwise "1.*" is used.
		if (index+iAcTownVersions<=entrySize){
			townVersions = new String(buffer,index,iAcTownVersions);
			index +=iAcTownVersions;	
		} else {
			// do not read version
			townVersions="1.*";
		}
		
		// From version 7 on, five length prefixed strings follow. Only the first (license level)
		// and the fourth (descriptor version) are kept; the others are read only to move the index
		// past them.
		if (entryVersion>6){
			int iAcDescVersion = DataFormat.getValueAsInt(buffer, index);
			index +=4;
			licenseLevel= new String(buffer,index,iAcDescVersion);
			index+=iAcDescVersion;
			
			iAcDescVersion = DataFormat.getValueAsInt(buffer, index);
			index +=4;
			String licenseStartDate= new String(buffer,index,iAcDescVersion);
			index+=iAcDescVersion;
			
			iAcDescVersion = DataFormat.getValueAsInt(buffer, index);
			index +=4;
			String licenseEndDate= new String(buffer,index,iAcDescVersion);
			index+=iAcDescVersion;
			
			iAcDescVersion = DataFormat.getValueAsInt(buffer, index);
			index +=4;
			descVersion= new String(buffer,index,iAcDescVersion);
			index+=iAcDescVersion;
			
			iAcDescVersion = DataFormat.getValueAsInt(buffer, index);
			index +=4;
			String sNoodleFree= new String(buffer,index,iAcDescVersion);
			index+=iAcDescVersion;
		}
	}
		
	/** Returns the fields of the element in a String array. */
	public String[] getFields(){
		String[] fields=new String[6];
		fields[0]="Entry Size     : "+entrySize;
		fields[1]="Entry Id       : "+entryId;
		fields[2]="Entry Version  : "+entryVersion;
		fields[3]="Creator        : "+creator;
		fields[4]="Creation Date  : "+creationDate;
		fields[5]="Version        : "+descFileVersion;
		
		return fields;
	}
	
	public String getDescFileVersion() {
		return descFileVersion;
	}
	public void setDescFileVersion(String descFileVersion) {
		this.descFileVersion = descFileVersion;
	}
	
	public String getDescFileCreator() {
		return creator;
	}

	public String getDescTownVersions() {
		return townVersions;
	}
	public String getDescFileCreationDate(){
		return creationDate;
	}
	public String getDescVersion() {
		return descVersion;
	}
	public String getLicenseLevel() {
		return licenseLevel;
	}	
}
