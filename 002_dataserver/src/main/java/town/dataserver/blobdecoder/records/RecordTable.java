/*
 * Reads a block header, then walks records backwards from the link offset and decodes each
 * record's trailing 32-bit header word into a RecordHeader, keeping them in the order found. The
 * count word packs a first and a last row; when first is below last, a second pass starts at last.
 */
package town.dataserver.blobdecoder.records;

import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class RecordTable {
    BlockHeader reader = null;
    Vector records = new Vector();
    static final int DEFAULT_TYPE = 0x21;

    public RecordTable(byte[] bytes, int offset) {

        reader = new BlockHeader(bytes, offset);
        int p, length;
        int row, rec_end, rec_len, fields, rec_type, rec_newtype, rec_subtype, rec_task;
        int nrows, first_row, last_row;

        last_row = (reader.getCount() >> 16) & 0xFFFF;
        first_row = (reader.getCount()) & 0xFFFF;

        p = 0;
        row = reader.getLink();
        if ((row == 0) && (last_row == 0)) return;
        if (first_row == 0 && last_row != 0) first_row = last_row;
        if (reader.getLink() == 0 && last_row != 0) reader.setLink(last_row);
        row = reader.getLink();

        nrows = (first_row < last_row) ? 2 : 1;

        // records are walked backwards; the header word sits in the last four bytes of each record
        while (p < nrows) {
            rec_end = row - 1;

            // The +16 skips the block header, so the four bytes ending at rec_end hold this
            // record's header word.
            length = DataFormat.getValueAsIntMoto(bytes, offset + rec_end - 3 + 16);


            rec_len = (length) & 0xFFFF;
            rec_type = (length >> 16) & 0x00FF;
            rec_newtype = rec_type;
            rec_subtype = (length >> 24) & 0x00FF;

            // Above 0x80, the top byte is the subtype and the low 16 bits are the length.
            // Otherwise, 0x80 included, the top byte is the length, bits 8–15 the task and the low
            // byte the subtype: 0x0A210507 gives length 10, type 0x21, task 5, subtype 7.
            if (rec_subtype > 0x80) {
                rec_task = 0;
            } else {
                rec_task = (length >> 8) & 0x00FF;
                rec_len = rec_subtype;
                rec_subtype = (length) & 0x00FF;
            }

            rec_len &= ~1;

            // With row 100 and length 10, rec_end is 99 and the record spans 90–99, stored as
            // 106–115.
            row = rec_end - rec_len + 1;

            if (rec_newtype >= 0x80) rec_newtype = DEFAULT_TYPE;
            if (row < 0 || (row < first_row && p != 0)) {
                p++;
                row = last_row;
                continue;
            }
            // A zero length would leave row unchanged and loop forever.
            if (rec_len == 0) break;
            fields = (rec_len + 3) / 4;


            RecordHeader record = new RecordHeader(row + 16, rec_end + 16, rec_len, fields, rec_type, rec_subtype, rec_newtype, rec_task);
            records.add(record);

            if (row != 0 && ((p == 0) || (row != first_row))) continue;
            p++;
            row = last_row;
        }
    }

    public RecordHeader getRecord(int idx) {
        if (idx < records.size()) return (RecordHeader) records.get(idx);
        return null;
    }

    public int getRecordCount() {
        return records.size();
    }

}
