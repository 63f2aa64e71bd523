package town.dataserver.blobdecoder;

/**
 * Decoder for Ultrium A (LTO-10) dumps: the TD9 layout and figures, with density code 0x62.
 */
public class UltriumADecoder extends Td9DriveDecoder {
    UltriumADecoder(Blob blob) {
        super(blob);
        // Runs after the Td9DriveDecoder constructor, so it acts on whatever state that
        // constructor left.
        applyDensityCode(0x62);
    }
}
