/*
 * Decodes a 16-byte block header through DataFormat: two 16-bit fields (type, flags) followed by
 * three 32-bit fields (length, link, count). RecordTable splits count into two row values and may
 * overwrite link.
 */
package town.dataserver.blobdecoder.records;

import town.dataserver.tools.DataFormat;

public class BlockHeader {
    private int type;
    private int flags;
    private int length;
    private int link;
    private int count;

    /**
     * Reads bytes offset through offset+15 and does no other checking.
     */
    public BlockHeader(byte bytes[], int offset) {
        type = DataFormat.getValueAsShortMoto(bytes, offset);
        flags = DataFormat.getValueAsShortMoto(bytes, offset + 2);
        length = DataFormat.getValueAsIntMoto(bytes, offset + 4);
        link = DataFormat.getValueAsIntMoto(bytes, offset + 8);
        count = DataFormat.getValueAsIntMoto(bytes, offset + 12);
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    public int getLink() {
        return link;
    }

    /**
     * RecordTable sets this to the last row when the stored link is zero.
     */
    public void setLink(int link) {
        this.link = link;
    }
}
