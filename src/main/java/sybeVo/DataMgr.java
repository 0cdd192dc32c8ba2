/*
 * Wraps one native call taking a path string; no Java state.
 */
package sybeVo;

public class DataMgr
{
	public DataMgr ()
	{
	}

	public native void DmSetDbRoot(String path);
}
