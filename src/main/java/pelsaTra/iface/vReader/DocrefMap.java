/*
 * Returns null for every docref; no lookup is performed.
 */
package pelsaTra.iface.vReader;

public class DocrefMap {
	public static DocumentId GetDocumentId(String docref)
	{		
		return null;
	}
}
