/*
 * Keeps small integer values keyed by a numeric state id, each in its own private app file named
 * from the component id and that id. Set writes one int, Get reads it back and returns -1 when the
 * file is missing, empty or unreadable, and Clear truncates the file so later calls to Get return
 * -1.
 */
package pelsaTra.iface.vReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

public class PersistentState {
	private static final String key_format = "%s.%s.persistentState";
	public static void Clear(int stateid) {
		try {
			pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID, stateid),0).close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	static public int Get(int stateid)
	{
		// -1 also means "not set", so a stored -1 can't be told apart from a missing value.
		int result = -1;
		try {
			DataInputStream dis = new DataInputStream(pelsaTra_2.getInstance().getContext().openFileInput(String.format(key_format, vreader.componentUnicID, stateid)));
			try {
				result = dis.readInt();
			} finally {
				dis.close();
			}
		} catch (FileNotFoundException e) {
		} catch ( IOException e) {
		}
		return result;
	}
	static public void Set(int stateid, int value)
	{
		try {
			DataOutputStream dos = new DataOutputStream(pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID, stateid),0));
			dos.writeInt(value);
			dos.flush();
			dos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
}
