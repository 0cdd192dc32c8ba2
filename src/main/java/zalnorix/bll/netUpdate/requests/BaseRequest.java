/*
 * Builds a request body once, on first demand, by pointing an XMLWriter at a byte buffer or at the
 * file xmlPath and then calling the subclass's _generateXML, which writes through the xmlWriter
 * field. Subclasses set updateId, xmlPath and isDryRun before the first call to xmlData() or
 * xmlPath(); changes made after that are not written.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/**
 * The XML body of an update request, written by the subclass's _generateXML into memory, or into
 * the file xmlPath when the subclass sets one (then xmlData() is null).
 */
public abstract class BaseRequest {

	protected XMLWriter xmlWriter;
	protected String updateId;
	protected String xmlPath;
	public boolean isDryRun;
	private byte[] data;
	/**
	 * Set before writing starts, so after a failure later calls return without writing again.
	 */
	private boolean generated;

	public abstract void _generateXML() throws IOException;

	public String[] DRYRUN_ATTR() {
		return new String[] { "dryrun", isDryRun ? "yes" : "no" };
	}

	public String[] UPDATE_ID_ATTR() {
		return new String[] { "update-id", updateId };
	}

	public byte[] xmlData() {
		if (xmlPath != null) {
			return null;
		}
		generate();
		return data;
	}

	public String xmlPath() {
		if (xmlPath != null) {
			generate();
		}
		return xmlPath;
	}

	/**
	 * Synchronized, so two threads asking at the same time still write the body only once.
	 */
	private synchronized void generate() {
		if (generated) {
			return;
		}
		generated = true;
		try {
			OutputStream out = xmlPath == null ? new ByteArrayOutputStream() : new FileOutputStream(xmlPath);
			xmlWriter = new XMLWriter(out);
			_generateXML();
			// Closing flushes the UTF-8 writer into the stream, so the buffered bytes are complete
			// only after this line.
			xmlWriter.close();
			if (out instanceof ByteArrayOutputStream) {
				data = ((ByteArrayOutputStream) out).toByteArray();
			}
		} catch (IOException e) {
			// IOException becomes unchecked here because xmlData() and xmlPath() declare none.
			throw new IllegalStateException("cannot write " + getClass().getSimpleName(), e);
		}
	}

	/** Writes UTF-8 XML: a declaration, tags with attributes given as {name, value} pairs, text. */
	public static class XMLWriter {

		private final Writer out;

		XMLWriter(OutputStream out) throws IOException {
			this.out = new OutputStreamWriter(out, "UTF-8");
		}

		public void writeXMLHead() throws IOException {
			out.write("<?xml version=\"1.0\"?>\n");
		}

		public void writeXMLHead(String encoding) throws IOException {
			out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		}

		public void writeStartTag(String name) throws IOException {
			writeTag(name, null, ">");
		}

		public void writeStartTag(String name, String[] attribute) throws IOException {
			writeTag(name, Arrays.asList(new String[][] { attribute }), ">");
		}

		public void writeStartTag(String name, List<String[]> attributes) throws IOException {
			writeTag(name, attributes, ">");
		}

		public void writeEmptyTag(String name, String[] attribute) throws IOException {
			writeTag(name, Arrays.asList(new String[][] { attribute }), "/>");
		}

		public void writeEmptyTag(String name, List<String[]> attributes) throws IOException {
			writeTag(name, attributes, "/>");
		}

		public void writeCloseTag(String name) throws IOException {
			out.write("</" + name + ">");
		}

		public void writeString(String text) throws IOException {
			out.write(escape(text));
		}

		private void writeTag(String name, List<String[]> attributes, String end) throws IOException {
			out.write("<" + name);
			if (attributes != null) {
				for (String[] attribute : attributes) {
					// Values are escaped first and then have their quotes replaced, so a"b<c is
					// written as a&quot;b&lt;c.
					out.write(" " + attribute[0] + "=\"" + escape(attribute[1]).replace("\"", "&quot;") + "\"");
				}
			}
			out.write(end);
		}

		private static String escape(String text) {
			// Ampersands are replaced first so the entities added after them are not escaped
			// twice. Null becomes empty, so a null update id writes update-id="".
			return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		void close() throws IOException {
			out.close();
		}
	}
}
