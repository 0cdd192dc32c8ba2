/*
 * Loads a rich-text document as an ordered list of sections, each with a title, a content string
 * and optional min and max values, from the richtext_document_section table when it is
 * constructed. For book version 17 and up, section content comes from a per-section file, read
 * from app assets when the component is preinstalled and from its install path otherwise; older
 * versions take it from the table's content column through getContentZiped. A second query fills
 * the initially-expanded flags, and the shared CSS and JavaScript are read once into static
 * fields.
 */
package pelsaTra.iface.vReader;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader.pelsaTra_2;

public class RichtextDocument extends Document {
	/**
	 * sections_, sectionTitles_ and minMaxData_ are filled together, one element per row, so a
	 * single index addresses the same section in all three.
	 */
	private Vector<String> sections_ = new Vector<String>();
	private Vector<String> sectionTitles_ = new Vector<String>();
	private Vector<SectionMinMaxData> minMaxData_ = new Vector<SectionMinMaxData>();
	/**
	 * Stays null when the expanded query fails or returns no rows, and sectionIsInitiallyExpanded
	 * then falls back to opening only section 0.
	 */
	private Vector<Integer> sectionsInitiallyExpanded_ = null;
	/**
	 * Static caches shared by every document: null means not yet loaded, and an empty string means
	 * loaded with no rows.
	 */
	public static String docCSS;
	public static String docJS;

	public RichtextDocument(DocumentId docId) {
		super(docId);

		Cursor cursor = SQLiteImpl.executeRequest(
				"SELECT * FROM richtext_document_section WHERE document_id="
						+ documentId_.packedId + " ORDER BY section_id;");
		if (cursor != null && cursor.moveToFirst()) {
			
			int titleIndex = cursor.getColumnIndex("title");
			int minIndex = cursor.getColumnIndex("min");
			int maxIndex = cursor.getColumnIndex("max");
			int section_IdIndex = cursor.getColumnIndex("section_id");

			do {

				String title = cursor.getString(titleIndex);
				// A zero in min or max marks the bound as absent, so 0 itself can't be a bound.
				boolean valid_min = (cursor.getInt(minIndex) != 0) ? true
						: false;
				boolean valid_max = (cursor.getInt(maxIndex) != 0) ? true
						: false;
				int section_Id = cursor.getInt(section_IdIndex);
				int min = 0;
				int max = 0;
				if (valid_min)
					min = cursor.getInt(minIndex);
				if (valid_max)
					max = cursor.getInt(maxIndex);
				String content = "";
				if (pelsaTra_2.getInstance().getBookVersion() >= 17) {
					content = getRichDocumentContentFromFile(docId, section_Id, content);
				} else {
					content = getContentZiped(cursor.getBlob(cursor.getColumnIndex("content")));
				}
				
				
				SectionMinMaxData sectionMinMaxData = new SectionMinMaxData(min,
						max, valid_min, valid_max);
				sectionTitles_.add(title);
				sections_.add(content);
				minMaxData_.add(sectionMinMaxData);
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		if (cursor != null)
			cursor.close();
		// Set when any section row has a non-zero expanded value.
		boolean isExpanded = false;
		try {
			cursor = SQLiteImpl
					.executeRequest("SELECT expanded FROM richtext_document_section WHERE document_id="
							+ documentId_.packedId + " ORDER BY section_id;");
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		if (cursor != null && cursor.moveToFirst()) {
			int init_section_expanded = cursor.getColumnIndex("expanded");
			do {
				int expandedInt = cursor.getInt(init_section_expanded);
				if (sectionsInitiallyExpanded_ == null)
					sectionsInitiallyExpanded_ = new Vector<Integer>();
				if (expandedInt != 0)
					isExpanded = true;
				sectionsInitiallyExpanded_.add(expandedInt);
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		if (cursor != null)
			cursor.close();
		if (!pelsaTra_2.getInstance().component.get_vReader_SectionsCanAllBeClosed() && !isExpanded
				&& sectionsInitiallyExpanded_ != null)
			// sections may not all be closed, so keep the first one expanded
			try {
				sectionsInitiallyExpanded_.set(0, 1);
			} catch (ArrayIndexOutOfBoundsException exception) {

			}

		// Set even when the document has no section rows.
		valid_ = true;
	}
	
	private String getRichDocumentContentFromFile(DocumentId docId, int section_Id, String content) {
		// Splits packedId into its bits above the low five and its low five bits; for example,
		// packedId 0x123 with section 4 gives /richtext/r00009/03/004.
		String fileName = String.format("/richtext/r%05x/%02x/%03x" , (docId.packedId) >> 5, docId.packedId & 0x1f, (section_Id));
		// If the file is missing or a read fails, the passed-in content, an empty string from the
		// constructor, is returned unchanged.
		if(pelsaTra_2.getInstance().component.isPreInstalled) {
			String assetName = new StringBuilder(String.valueOf(pelsaTra_2.getInstance().component.componentPath)).append(fileName).toString();
			try {
				final byte[] bts = readFromAsset(assetName);
				content = getContent(bts);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			File file = new File(pelsaTra_2.getInstance().component.componentPath, fileName);
			if (file.exists()) {
				try {
					final byte[] bts = read(file);
					content = getContent(bts);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}
	
	private byte[] getbyteFromFile() {
		return null;
	}
	
	/**
	 * Turns the whole byte array into text as UTF-8.
	 */
	private String getContent(byte[] bts) {
		String content = "";
		int count = bts.length;
		try {
			content = new String(bts, 0, bts.length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	// XOR-decodes the blob with a key derived from the document id, up to the first zero byte
	private String getContentZiped(byte[] bts) {
		
		String content = "";
		int count = bts.length;
		// keyI walks the four key bytes from the highest down (3, 2, 1, 0) and then wraps back to
		// 3, so blob byte n is combined with key byte 3 - (n mod 4).
		int keyI=3;
		int key = 0x2B212B35;
		// The mask depends on the document's packedId as well as on the constant.
		key ^= documentId_.packedId;
		while (count > 0) {
			bts[bts.length - count] ^= (key >> (keyI * 8)) & 0xFF;
			// On a zero byte the loop stops before count is decremented, so bts.length - count is
			// the index of that zero and the string ends just before it; with no zero byte, count
			// reaches 0 and every byte is used.
			if (bts[bts.length - count] == 0)
				break;
			keyI--;
			if (keyI == -1)
				keyI = 3;
			count--;
		}
		try {
			content = new String(bts, 0, (bts.length - count), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Joins the first column of every row in the javascript table in query order, loading only on
	 * the first call; getCSS does the same with the css table.
	 */
	public String getJS() {
		if (docJS == null) {
			Cursor cursor = SQLiteImpl.executeRequest("SELECT * FROM javascript");
			docJS = "";
			if (cursor != null && cursor.moveToFirst()) {
				do {
					docJS += cursor.getString(0);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
			if (cursor != null)
				cursor.close();
		}
		return docJS;
	}
	public String getCSS() {
		if (docCSS == null) {
			Cursor cursor = SQLiteImpl.executeRequest("SELECT * FROM css");
			docCSS = "";
			if (cursor != null && cursor.moveToFirst()) {
				do {
					docCSS += cursor.getString(0);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
			if (cursor != null)
				cursor.close();
		}
		return docCSS;
	}
	
	/**
	 * Fills a buffer sized from the file's length with a single read call, and throws only when
	 * the stream is already at its end.
	 */
	public byte[] read(File aFile)
		  throws IOException {
		    byte[] bytes = new byte[(int) aFile.length()];
		    InputStream fis = null;
		    try {
		      fis = new FileInputStream(aFile);
		      if (fis.read(bytes) == -1) {
		    	  throw new IOException("EOF reached while trying to read the whole file");
		      }
		    }
		    finally {
		      if (fis != null) {
		    	  try {
					fis.close();
				} catch (IOException e) {

				}
		      }
		    }
		    return bytes;
	}

	
	/**
	 * Copies the asset into memory in 16 KB chunks; an open or read failure is logged, and
	 * whatever was read so far, possibly nothing, is returned instead of thrown.
	 */
	public byte[] readFromAsset(String asset)
			  throws IOException {
			final AssetManager am = pelsaTra_2.getInstance().getContext().getAssets();
			final ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream is = null;
			try {
				is = am.open(asset);
				byte[] data = new byte[16384];
				while (true) {
					int nRead = is.read(data, 0, data.length);
					if (nRead == -1) {
						break;
					}
					result.write(data, 0, nRead);
				}
				result.flush();
			} catch (IOException e) {
				Log.e("message: ", e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {

					}
				}
			}
			return result.toByteArray();
		}


	public int numSections() {
		return sections_.size();
	}

	public String titleForSection(int __section) {
		return sectionTitles_.get(__section);
	}

	public String section(int __section) {
		return sections_.get(__section);
	}

	public SectionMinMaxData minMaxForSection(int __section) {
		return minMaxData_.get(__section);
	}

	/**
	 * A missing flag list or a bad index falls back to the rule that only the first section starts
	 * open.
	 */
	public boolean sectionIsInitiallyExpanded(int __section) {
		try {
			if (sectionsInitiallyExpanded_ != null)
				return sectionsInitiallyExpanded_.get(__section) != 0;
		} catch (Exception e) {

		}

		return __section == 0;
	}

		
	/**
	 * Logs each title at verbose level, then returns the field's own vector rather than a copy.
	 */
	public Vector<String> getSectionTitles_() {
		for (int i = 0; i < sectionTitles_.size(); i++)
			Log.v("title", i + "= " + sectionTitles_.get(i));
		return sectionTitles_;
	}

	/**
	 * The *_valid flags say whether min and max hold a value; when a flag is false, its number is
	 * 0.
	 */
	public static class SectionMinMaxData {
		public SectionMinMaxData(int _min, int _max, boolean _min_valid,
				boolean _max_valid) {
			min = _min;
			max = _max;
			max_valid = _max_valid;
			min_valid = _min_valid;

		}

		public int min;
		public int max;
		public boolean max_valid;
		public boolean min_valid;
	};
}
