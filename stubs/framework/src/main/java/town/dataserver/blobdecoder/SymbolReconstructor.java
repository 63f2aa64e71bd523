/*
 * Stand-in for the drive's block codec (SymbolReconstructor), which decompresses the compressed
 * dump blocks (glob types 0xFE and 0xFD). The compression is not described anywhere, so this
 * passes a block through as stored: it copies the block into the output and returns the length.
 */
package town.dataserver.blobdecoder;

public class SymbolReconstructor {

    public int decode(short[] src, byte[] dst) {
        int length = Math.min(src.length, dst.length);
        for (int i = 0; i < length; i++) {
            dst[i] = (byte) src[i];
        }
        return length;
    }
}
