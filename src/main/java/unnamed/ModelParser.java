/*
 * Decodes a binary block into per-object arrays of typed records and answers lookups over them.
 * parse must run before getRecords or findRecord, since both read the table it builds, and clear
 * drops that table. One instance is shared through getInstance.
 */
package unnamed;

public final class ModelParser {
    private Record records[][];
    private static ModelParser instance = null;

    public static ModelParser getInstance() {
        if (instance == null) {
            instance = new ModelParser();
        }
        return instance;
    }

    private ModelParser() {
    }

    public final Record[] getRecords(int i) {
        return records[i];
    }

    public final void clear() {
        records = null;
    }

    public final void parse(int numObjects, byte[] data, int offset, int length) {
        // Each object entry is a 4-byte big-endian id below numObjects, then a 1-byte record
        // count, then that many records. Each record is a 4-byte big-endian type followed by its
        // body. Objects not listed keep a null row, length 0 leaves every row null, and a repeated
        // id replaces the earlier row.
        records = new Record[numObjects][];
        if (length == 0)
            return;
        int offsetStart = offset;
        while (offset - offsetStart < length) {
            int objectId = BufferUtils.readIntBE(data, offset);
            offset += 4;
            byte numRecords = data[offset++];
            records[objectId] = new Record[numRecords];
            for (int i = 0; i < numRecords; i++) {
                int recordType = BufferUtils.readIntBE(data, offset);
                offset += 4;
                offset += parseRecord(objectId, i, recordType, data, offset);
            }

        }

    }

    private int parseRecord(int objectId, int recordId, int recordType, byte data[], int offset) {
        Record recordObj;
        switch (recordType) {
        case 1:
            recordObj = new FixedStatus(data, offset);
            break;

        case 2:
            recordObj = new ByteRecord(data, offset);
            break;

        case 3:
            recordObj = new ShortValue(data, offset);
            break;

        case 4:
            recordObj = new TaggedRecord(data, offset);
            break;

        default:
            // An unknown type consumes no body bytes and leaves a null slot in the row.
            return 0;
        }
        records[objectId][recordId] = recordObj;
        // The record reports how many bytes it read, and parse adds that to its offset.
        return recordObj.getSize();
    }

    /**
     * Searches the objects below objectId downward, then those above it from the end. The records
     * of objectId itself are never checked, and the null slots of unknown types are skipped.
     * Returns the first match, or null.
     */
    public final Record findRecord(int recordType, int objectId) {
        for (int i = objectId - 1; i >= 0; i--) {
            Record recordList[];
            if ((recordList = getRecords(i)) == null)
                continue;
            for (int j = 0; j < recordList.length; j++)
                if (recordList[j] != null && recordList[j].getType() == recordType)
                    return recordList[j];

        }

        for (int k = records.length - 1; k > objectId; k--) {
            Record recordList[];
            if ((recordList = getRecords(k)) == null)
                continue;
            for (int l = 0; l < recordList.length; l++)
                if (recordList[l] != null && recordList[l].getType() == recordType)
                    return recordList[l];

        }

        return null;
    }
}
