package town.dataserver.blobdecoder.descriptor;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import town.core.util.VersionInfo;
import town.dataserver.blobdecoder.BlobFile;
import town.dataserver.tools.DataFormat;

/**
**
** Class to parse and store values of the descriptor to use for decoding.
**
**/
public class Descriptor
{
	/**
	 * Holds every entry parsed from one descriptor; the lists keep file order, so index-based
	 * lookups return the first match in the file.
	 */
	private DescriptorFileHeader fileHeader;
	private LinkedList elementList = new LinkedList(); 		// to access using integer index
	private HashMap matchList = new HashMap(); 				// for static list lookup, hash of match lists, key is entry tag, value is match list
	private HashMap formatterMap = new HashMap(); 			// key is entry tag, value is the formatter
	private LinkedList calculatorList = new LinkedList(); 	// to access using integer index
	private LinkedList modelDescriptorList = new LinkedList();	// to access using integer index
	private LinkedList breakConditionList = new LinkedList();   // to access using integer index
	private LinkedList subDescriptorList = new LinkedList();	// to access using integer index
	private boolean loaded = false;

	public Descriptor(File file)
	{
		BlobFile bFile = new BlobFile(file);
		byte[] blobs = bFile.loadFile();
		parseBlobs(blobs);

		return;
	}

	public Descriptor(InputStream input)
	{
		byte[] blobs = BlobFile.loadFileStream(input);
		parseBlobs(blobs);
		return;
	}

	/**
	 * Reads the file specified and parses its blobs.
	 * 
	 * @param file the descriptor file to read
	 * @param pingTown not used; the file is always loaded directly
	 */
	public Descriptor(File file, boolean pingTown) 
	{
		BlobFile bFile = new BlobFile(file);
		byte[] blobs = bFile.loadFile();
		parseBlobs(blobs);

		return;
	}

	/**
	 * Walks the buffer as a run of blobs, each starting with a 4-byte size followed by a 4-byte
	 * tag. Any truncated or badly sized blob ends parsing silently, and loaded then stays false.
	 */
	private void parseBlobs(byte[] buffer)
	{
		int index = 0;

		if (buffer == null)
		{
			return;
		}

		String hdrString = null;

		while (index < buffer.length)
		{
			// Needs at least the 8 bytes of size and tag before reading the size.
			if (buffer.length - index < 8)
				return;
			int sizeOfBlob = DataFormat.getValueAsInt(buffer, index);
			if (!isValidBlobSize(buffer, index, sizeOfBlob))
				return;
			// Copies the whole blob, tag included, so each entry class gets its own zero-based
			// buffer; index moves past it here.
			byte[] tmpBlob = new byte[sizeOfBlob];
			for (int tmp = 0; tmp < sizeOfBlob; tmp++)
			{
				tmpBlob[tmp] = buffer[index++];
			}
			try
			{
				hdrString = new String(tmpBlob, 4, 4);
			}
			catch(java.lang.StringIndexOutOfBoundsException e)
			{
				hdrString = null;
			}

			if(hdrString == null)
				return;
			
			// Tags are compared ignoring case, and unknown tags are skipped because their bytes
			// have already been consumed.
			if (hdrString.equalsIgnoreCase("BDFH"))
			{
				fileHeader = new DescriptorFileHeader(tmpBlob);
				String currentVersion = VersionInfo.getVersion();
				String compatibleVersions = fileHeader.getDescTownVersions();
				boolean foundValid = false;
				// Tokens are whitespace-separated. A token matches on equal text, on a prefix
				// before "*" (for example "3.2*" accepts "3.2.7"), or when it is "*" alone. A
				// token starting with "*", such as "*3", matches nothing because the asterisk
				// position must be above 0.
				StringTokenizer st = new StringTokenizer(compatibleVersions);
				while(st.hasMoreTokens())
				{
					String token = st.nextToken();
					if(token.equalsIgnoreCase(currentVersion))
						foundValid = true;
					int asterickPosn = token.indexOf("*");
					if(asterickPosn>0)
					{
						if(currentVersion.startsWith(token.substring(0,asterickPosn)))
							foundValid = true;
					}
					if(token.equalsIgnoreCase("*"))
						foundValid = true;					
				}
				if(foundValid == false)
				{
					System.out.println("Exit - version mismatch");
					// A version mismatch ends the whole JVM, not just this parse, so callers never
					// see a half-loaded descriptor in that case.
					System.exit(0);
				}
			}
			else if (hdrString.equalsIgnoreCase("BDHD"))
			{
				// A BDHD blob is taken to be followed directly by its BDFL field list. If the next
				// blob has another tag, it is consumed and dropped, and the element keeps no field
				// list.
				DescriptorElement ele = new DescriptorElement(tmpBlob);

				// the element header is followed by its field list blob
				if (buffer.length - index < 8)
					return;
				sizeOfBlob = DataFormat.getValueAsInt(buffer, index);
				if (!isValidBlobSize(buffer, index, sizeOfBlob))
					return;
				tmpBlob = new byte[sizeOfBlob];
				for (int tmp = 0; tmp < sizeOfBlob; tmp++)
				{
					tmpBlob[tmp] = buffer[index++];
				}
				hdrString = new String(tmpBlob, 4, 4);
				if(hdrString.equalsIgnoreCase("BDFL"))
				{
					DescriptorElementFieldList btl = new DescriptorElementFieldList(tmpBlob);
					ele.storeInElementFieldList(btl);			
				}

				// Appending at size() keeps file order for the index-based lookups.
				elementList.add(elementList.size(), ele);
			}
			else if (hdrString.equalsIgnoreCase("MLVA"))
			{
				MatchListEntry ml = new MatchListEntry(tmpBlob);
				// Keyed by entry tag; a later entry with the same tag replaces the earlier one.
				matchList.put(ml.getMatchListHeader().getEntryTag(), ml);
			}
			else if (hdrString.equalsIgnoreCase("BVMD"))
			{
				BlobDescriptor modelEntry = new BlobDescriptor(tmpBlob);
				modelDescriptorList.add(modelDescriptorList.size(), modelEntry);
			}
			else if (hdrString.equalsIgnoreCase("BVBC"))
			{
				EntryDescriptor bcEntry = new EntryDescriptor(tmpBlob);
				breakConditionList.add(breakConditionList.size(), bcEntry);
			}
			else if (hdrString.equalsIgnoreCase("BVCA"))
			{
				ListEntry tmp = new ListEntry(tmpBlob);
				calculatorList.add(calculatorList.size(), tmp);
			}
			else if (hdrString.equalsIgnoreCase("BVFF"))
			{
				FormatterDescriptor tmp = new FormatterDescriptor(tmpBlob);
				formatterMap.put(tmp.getHeader().getEntryTag(), tmp);
			}
			else if (hdrString.equalsIgnoreCase("DBUS"))
			{
				FieldListDescriptor subList = new FieldListDescriptor(tmpBlob);
				subDescriptorList.add(subDescriptorList.size(), subList);
			}
		}

		// Set only when the loop reaches the end of the buffer, not after an early return on a bad
		// blob.
		loaded = true;

		// Runs after the loop because sub-descriptors may appear after the elements that refer to
		// them.
		includeSubDescriptors();
	}

	private static boolean isValidBlobSize(byte[] buffer, int index, int size)
	{
		// A size below 8 could not hold its own header, and without the upper bound the copy would
		// run past the buffer.
		return size >= 8 && size <= buffer.length - index;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Splices each referenced sub-descriptor's fields in right after a type-42 field. It mutates
	 * the element field lists in place, so calling it twice would insert the fields again. An
	 * element with no field list is skipped.
	 */
	public void includeSubDescriptors()
	{
		for(int descriptorIndex = 0; descriptorIndex < elementList.size(); descriptorIndex++)
		{
			DescriptorElement ele = (DescriptorElement)elementList.get(descriptorIndex);
			if(ele.getElementFieldList() == null)
				continue;
			for(int i = 0; i < ele.getElementFieldList().getFieldList().size(); i++)
			{
				DescriptorElementField dbEle = (DescriptorElementField)ele.getElementFieldList().getFieldList().get(i);
				if(dbEle.getFieldDataType() == 42) // sub-descriptor field type
				{
					FieldListDescriptor sub = getSubDescriptorByFunctionTag(dbEle.getSubDescriptorTag());
					if(sub != null)
					{
						ele.getElementFieldList().getFieldList().addAll(i + 1, sub.getValuesList());
						// 255 means no repeat offset. The offset only shifts when the insertion
						// happens before it.
						if ((i < ele.getRepeatOffset())
								&& (ele.getRepeatOffset() != 255))
						{
							if (sub.getHeader().getType() == TypedHeader.TYPE_SECONDARY)
							{
								// For a secondary sub-descriptor the placeholder stays in the
								// list, so the offset grows by the full inserted count. For
								// example, 3 inserted fields and an offset of 5 give 8.
								ele.setRepeatOffset(ele.getRepeatOffset() + sub.getValuesList().size());
							}
							else
							{
								// For a primary sub-descriptor the placeholder is removed below,
								// so the net growth is one less.
								ele.setRepeatOffset(ele.getRepeatOffset() + sub.getValuesList().size() - 1);
							}
						}
						if(sub.getHeader().getType() == TypedHeader.TYPE_PRIMARY)
						{
							// Removes the placeholder; the decrement keeps i on the field before
							// the inserted run.
							ele.getElementFieldList().getFieldList().remove(i);
							i--;
						}
						// Skips i to the last inserted field so that it is not scanned again as if
						// it were an original field.
						i += sub.getValuesList().size();
						if(dbEle.getBreakConditionTag() != 0)
						{
							// Moves the placeholder's break condition onto a copy of the last
							// inserted field. Copying keeps the shared SubDescriptor field object
							// from being changed for other elements.
							DescriptorElementField eleField = new DescriptorElementField((DescriptorElementField)ele.getElementFieldList().getFieldList().get(i));
							eleField.setBreakConditionTag(dbEle.getBreakConditionTag());
							ele.getElementFieldList().getFieldList().set(i,eleField);
							// The placeholder object is still referenced by sub.getValuesList()
							// entries only if kept, so it is cleared so the condition is not
							// applied twice.
							dbEle.setBreakConditionTag(0);
						}			
					}         
				}	         
			}
		}
	}

	public DescriptorFileHeader getFileHeader()
	{
		return fileHeader;
	}

	/**
	 * Searches the descriptor file for the elementID passed into the method and returns that element otherwise (if not found) returns null.
	 */
	public DescriptorElement getDescriptorElementByID(int blobID, int blobVer)
	{
		DescriptorElement ele = null;

		for (int index = 0; index < elementList.size(); index++)
		{
			ele = (DescriptorElement) elementList.get(index);
			if ((ele.getBlobId() == blobID) && (ele.getBlobVersion() == blobVer))
			{
				return ele;
			}
		}

		return null;
	}

	/**
	 * Searches the given descriptor for the first element whose name starts with the name passed into the method and returns that element otherwise (if not found) returns null.
	 */
	public DescriptorElement getDescriptorElementByName(Descriptor desc, String name)
	{
		DescriptorElement ele = null;

		for (int index = 0; index < desc.elementList.size(); index++)
		{
			ele = (DescriptorElement) desc.elementList.get(index);
			// The stored name is trimmed and uppercased but the argument is not, so callers must
			// pass uppercase text to get a match.
			if (ele.getBlobElementName().trim().toUpperCase().startsWith(name))
			{
				return ele;
			}
		}
		return null;
	}

	/**
	 * Searches the descriptor file for the first element whose name starts with the name passed into the method and returns that element otherwise (if not found) returns null.
	 */
	public DescriptorElement getDescriptorElementByName(String name)
	{
		DescriptorElement ele = null;

		for (int index = 0; index < elementList.size(); index++)
		{
			ele = (DescriptorElement) elementList.get(index);
			if (ele.getBlobElementName().trim().toUpperCase().startsWith(name))
			{
				return ele;
			}
		}
		return null;
	}//public DescriptorElement getDescriptorElementByName(String name)

	/**
	 * Same uppercase prefix match as getDescriptorElementByName, but returns every match in file
	 * order, or an empty list if none.
	 */
	public LinkedList getAllDescriptorElementsByName(String name)
	{
		LinkedList returnList = new LinkedList();
		DescriptorElement ele = null;

		for (int index = 0; index < elementList.size(); index++)
		{
			ele = (DescriptorElement) elementList.get(index);
			if (ele.getBlobElementName().trim().toUpperCase().startsWith(name))
			{
				returnList.add(ele);
			}
		}

		return returnList;
	}//public LinkedList getAllDescriptorElementsByName(String name)

	/**
	 * Returns the live list, not a copy; changes made by callers affect this descriptor.
	 */
	public LinkedList getElementList()
	{
		return elementList;
	}

	public HashMap getMatchList()
	{
		return matchList;
	}

	public HashMap getFormatterMap()
	{
		return formatterMap;
	}

	public LinkedList getCalculatorList()
	{
		return calculatorList;
	}

	public LinkedList getModelDescriptorList()
	{
		return modelDescriptorList;
	}

	public LinkedList getBreakConditionList()
	{
		return breakConditionList;
	}

	public FieldListDescriptor getSubDescriptorByFunctionTag(int funcTag)
	{
		for(int i = 0; i < subDescriptorList.size(); i++)
		{
			if(((FieldListDescriptor)subDescriptorList.get(i)).getHeader().getEntryTag() == funcTag)
			{
				return (FieldListDescriptor)subDescriptorList.get(i);
			}
		}

		return null;
	}

	public FieldListDescriptor getSubDescriptorByName(String functionName)
	{
		for(int i = 0; i < subDescriptorList.size(); i++)
		{
			// Exact, case-sensitive name match, unlike the element-name lookups.
			if(((FieldListDescriptor)subDescriptorList.get(i)).getHeader().getEntryName().compareTo(functionName) == 0)
			{
				return (FieldListDescriptor)subDescriptorList.get(i);
			}
		}

		return null;
	}
}//public class Descriptor
