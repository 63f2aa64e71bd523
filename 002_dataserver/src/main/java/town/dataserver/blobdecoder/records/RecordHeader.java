/*
 * Holds where one record found by RecordTable sits and its decoded header fields. begin and end
 * are inclusive offsets already moved 16 bytes past the block header. fieldCount is the length in
 * 4-byte words rounded up. newtype is the type, or 0x21 when the type is 0x80 or above.
 */
package town.dataserver.blobdecoder.records;

public class RecordHeader {

    int recordBegin;
    int recordEnd;
    int recordLength;
    int fieldCount;
    int recordType;
    int recordSubtype;
    int recordNewtype;
    int recordTask;

    /**
     * Package-private, so only classes in this package, such as RecordTable, create instances.
     */
    RecordHeader(int recordBegin, int recordEnd, int recordLength, int fieldCount, int recordType, int recordSubtype, int recordNewtype, int recordTask) {
        this.recordBegin = recordBegin;
        this.recordEnd = recordEnd;
        this.recordLength = recordLength;
        this.fieldCount = fieldCount;
        this.recordType = recordType;
        this.recordSubtype = recordSubtype;
        this.recordNewtype = recordNewtype;
        this.recordTask = recordTask;
    }

    public int getRecordBegin() {
        return recordBegin;
    }

    public int getRecordEnd() {
        return recordEnd;
    }

    public int getRecordLength() {
        return recordLength;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getRecordSubtype() {
        return recordSubtype;
    }

    public int getRecordNewtype() {
        return recordNewtype;
    }

    public int getRecordTask() {
        return recordTask;
    }

    @Override
    public String toString() {
        String result = "";
        result += "record_begin:" + recordBegin;
        result += "  record_end:" + recordEnd;
        result += "  record_len:" + recordLength;
        result += "  fldcnt:" + fieldCount;
        result += "  record_type:" + recordType;
        result += "  record_subtype:" + recordSubtype;
        result += "  record_newtype:" + recordNewtype;
        result += "  record_task:" + recordTask;

        return result;
    }

}
