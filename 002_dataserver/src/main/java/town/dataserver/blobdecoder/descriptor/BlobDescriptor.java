package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * Contains a BLOB descriptor.
 * A BLOB descriptor is composed of a header and a list of blobs,
 * using a list of {@link BlobElement}.
 * The list is dynamic, the length is defined by the header attribute.
 */
public class BlobDescriptor {

	private BlobHeader header;
	private LinkedList values;

	public BlobDescriptor( byte[] externalBlobDescriptorRecord) {
		this.values = new LinkedList();
		parse(externalBlobDescriptorRecord);
	}

	/**
	 * Returns a BLOB Header.
	 * @return {@link BlobHeader}
	 */
	public BlobHeader getHeader()
	{
		return header;
	}

	/**
	 * Returns the list of Blobs.
	 * @return LinkedList with {@link BlobElement}.
	 */
	public LinkedList getValuesList()
	{
		return values;
	}

    private void parse(byte[] externalBlobContent)
    {
        header = new BlobHeader(externalBlobContent);
	    // Elements start right after the header, whose size varies with the name length from
	    // version 5 on. The entry size counts the header too, so the loop ends at the end of this
	    // entry.
	    int blobPointer = header.getSize();
	    while (blobPointer < header.getEntrySize())
        {
            BlobElement blob = new BlobElement();
            // Each element returns the position after its last byte, so the next element starts
            // there.
            blobPointer = blob.parse(externalBlobContent, blobPointer, header.entryVersion);
            this.values.add(this.values.size(), blob);
        }
    }
}
