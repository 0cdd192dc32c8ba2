/*
 * Stores one plain-text note per document, each in its own private app file whose name combines
 * the component id with the document's type and id. setNote writes the note's bytes, getNote reads
 * them back, and deleteNote empties the file. File errors are swallowed, so a failed read gives
 * callers an empty string.
 */
package pelsaTra.iface.vReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

public class NoteDatabase {
	/**
	 * %X prints the packed key in hex, with the type's i value in the bits from 24 up and GetId in
	 * the lower bits; for example, type 2 with id 0x15 gives 2000015.
	 */
	private static final String key_format = "%s.%X.notes";
	public static void deleteNote(DocumentId documentId) {
		try {
			// Opening for writing with mode 0 truncates the file, so a deleted note reads back as
			// an empty string while the file itself remains.
			pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID, (documentId.GetType().i << 24) | documentId.GetId()),0).close();
		} catch (FileNotFoundException e) {

		} catch ( IOException e) {

		}
	}
	public static String getNote(DocumentId documentId) {
			String result = "";
			try {
				 DataInputStream dis = new DataInputStream(pelsaTra_2.getInstance().getContext().openFileInput(String.format(key_format, vreader.componentUnicID, (documentId.GetType().i << 24) | documentId.GetId()))); 
				 // Sizes the buffer from available() and reads once, and the bytes are turned into
				 // text with the platform default charset, the same one getBytes uses in setNote.
				 final byte[] readBuffer = new byte[dis.available()];
				 dis.read(readBuffer);
				 dis.close();
				 result = new String(readBuffer);
			} 
			catch (FileNotFoundException e)  
			{ 
				result = ""; 
			}
			catch ( IOException e)  
			{ 
				result = ""; 
			}
		return result;
	}
	public static void setNote(DocumentId documentId, String note) {
		try {
			DataOutputStream dos = new DataOutputStream(pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID, (documentId.GetType().i << 24) | documentId.GetId()),0));
			dos.write(note.getBytes());
			dos.flush();
			dos.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	} 
}
