package sybeVo;

public class Database
{
	/**
	 * Zero after construction; only native code can change it.
	 */
	public long native_this;

	public Database ()
	{
		native_this = 0;
	}

	public native void CreateDatabase(String path, int mode);

	public native void DestroyDatabase();

	/**
	 * Test if the database has opened.
	 */
	public native boolean IsOpened();

	/**
	 * Get the record's content according to its id.
	 *
	 * @param recordID: The record's id.
	 * @param buffer: The record's content.
	 * @param index: The starting index in the buffer of the byte buffer array.
	 */
	public native boolean GetRecord(int recordID, byte [] buffer, int index);

	/**
	 * Get the record count of the database.
	 *
	 * @return: The record's number.
	 */
	public native int GetRecordCount();

	/**
	 * Like GetRecord, but takes no start index into the buffer.
	 */
	public native boolean GetRecord_Short(int recordID, byte [] buffer);

	/**
	 * Get the record data associated with the given index.
	 *
	 * @param recordID: The index associated to the desired record.
	 *
	 * @return: The data associated with this record index.
	 */
	public native byte [] QueryRecord(int recordID);

	public native int GetRecordLength(int recordID);

	/**
	 * Get the number of records in the database.
	 */
	public native int NumRecords();

	/**
	 * Do a binary search on String keys of the records.
	 *
	 * @param key: The search key.
	 * @param offset: The offset to seek a match within the record's data.
	 *
	 * @return: The index of the matched record.
	 */
	public native int BinarySearchString(String key, int offset);

	/**
	 * A Java char is an unsigned 16-bit value.
	 */
	public native int BinarySearchChar(char key, int offset);

	public native int BinarySearchUInt16(int key, int offset);

	/**
	 * A Java int is signed, so a UInt32 key of 2147483648 or more arrives negative; for example,
	 * 0x80000000 is -2147483648.
	 */
	public native int BinarySearchUInt32(int key, int offset);

	/**
	 * Unlike the binary searches, this reports only found or not found, with no index.
	 */
	public native boolean LinearSearch(Object key, int keySize, Object offset, int beginIndex);

	public native boolean GetAppInfoBlock( byte [] buffer);

	public native int GetAppInfoBlockLength();
}
