package town.dataserver.tools.datadecoder;

import java.util.HashMap;

import town.dataserver.blobdecoder.EventElement;

/**
 * Decoder for a field's data, named by the extra string of a formatter (see
 * FieldFormatter.applyFormatter). offset[0] is the field start and offset[1] may report the bytes
 * used; export[0] = false hides the value.
 */
public interface FieldDataDecoder {
	/**
	 * offset and export are out-parameters: the caller reads them back after the call.
	 */
	String decodeData(EventElement element, HashMap lookupTables, String printableValue, byte[] data, int[] offset,
			boolean[] export, int[] acl);
}
