/*
 * Database wrapper with a logical record view: native_this starts at zero, and the searches,
 * counts, queries and the logical-to-physical index mapping are all native methods that need a
 * loaded library.
 */
package sybeVo;

public class NVFSDatabase
{
	public long native_this;

	public NVFSDatabase ()
	{
		native_this = 0;
	}

	public native void CreateNVFSDatabase(String path, int mode);

	public native void DestroyNVFSDatabase();

	public native int LogicalBinarySearchString(String key, int offset);

	public native int LogicalBinarySearchChar(char key, int offset);

	public native int LogicalBinarySearchUInt16(int key, int offset);

	public native int LogicalBinarySearchUInt32(int key, int offset);

	public native int PhysicalForLogical(int recordID);

	public native int NumLogicalRecords();

	public native byte [] QueryLogicalRecord(int recordID);
}
