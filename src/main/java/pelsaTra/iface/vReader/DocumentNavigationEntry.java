/*
 * Each entry records the document it opens and is tagged etDocument through NavigationEntry, so
 * the three subclasses are told apart by their Java class, not by the entry type. All fields are
 * public and kept through Java serialization of the history.
 */
package pelsaTra.iface.vReader;

/**
 * A document screen. Rich-text documents keep the section shown, index documents only their id,
 * algorithm steps the score their answer adds.
 */
public class DocumentNavigationEntry extends NavigationEntry {

	private static final long serialVersionUID = 1L;

	public DocumentId document_id_;

	public DocumentNavigationEntry(DocumentId documentId) {
		super(EntryType.etDocument);
		document_id_ = documentId;
	}

	public static class RichtextDocumentNavigationEntry extends DocumentNavigationEntry {

		private static final long serialVersionUID = 1L;

		/**
		 * The constructor does not set this, so it stays 0 until a caller assigns it.
		 */
		public int section_;
		public String section_name_;

		public RichtextDocumentNavigationEntry(DocumentId documentId, String sectionName) {
			super(documentId);
			section_name_ = sectionName;
		}
	}

	public static class IndexDocumentNavigationEntry extends DocumentNavigationEntry {

		private static final long serialVersionUID = 1L;

		public IndexDocumentNavigationEntry(DocumentId documentId) {
			super(documentId);
		}
	}

	public static class AlgorithmDocumentNavigationEntry extends DocumentNavigationEntry {

		private static final long serialVersionUID = 1L;

		public long score_;

		public AlgorithmDocumentNavigationEntry(DocumentId documentId, long score) {
			super(documentId);
			score_ = score;
		}
	}
}
