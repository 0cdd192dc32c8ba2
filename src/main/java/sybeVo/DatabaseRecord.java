/*
 * A holder for a native record handle: native_this is zero after construction, and every
 * operation, including Lock and Unlock of the record bytes, is a native method.
 */
package sybeVo;

public class DatabaseRecord
{
	public long native_this;

	public DatabaseRecord ()
	{
		native_this = 0;
	}

	public native void CreateDatabaseRecord();

	public native void CreateDatabaseRecordFrom( long DatabaseRecord);

	public native void DestroyDatabaseRecord();

	public native void QueryRecord(long Database, int RecordID);

	public native void CopyDatabaseRecord(long DatabaseRecord);

	public native void Write(int Flags, Object ptr, int Offset);

	public native byte [] Lock();

	public native void Unlock();
}
