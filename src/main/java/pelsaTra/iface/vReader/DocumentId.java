package pelsaTra.iface.vReader;

import java.io.Serializable;

/**
 * A packed book id: the document type's code in bits 24-31 and the id in bits 0-23,
 * packedId = (type.i << 24) | id. A module's id holds the module in bits 12-23 and its index in
 * bits 0-11.
 */
public class DocumentId implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The type codes that the book database's packed ids carry. */
	public enum DocumentType {
		dtUnknown(0),
		dtDocument(1),
		dtTabbedDocument(2),
		dtIndexDocument(3),
		dtAlgorithmStart(4),
		dtAlgorithmStep(5),
		dtAlgorithmEnd(6),
		dtImageDocument(7),
		dtCalculatorDocument(8),
		dtModuleList(9),
		dtModule(10),
		dtImage(11),
		dtVideo(12);

		public int i;

		DocumentType(int i) {
			this.i = i;
		}
	}

	public int packedId;

	public DocumentId(int packedId) {
		this.packedId = packedId;
	}

	/** The type of the code in bits 24-31; dtUnknown for a code no type has. */
	public DocumentType GetType() {
		int code = packedId >>> 24;
		for (DocumentType type : DocumentType.values()) {
			if (type.i == code) {
				return type;
			}
		}
		return DocumentType.dtUnknown;
	}

	public int GetId() {
		return packedId & 0xFFFFFF;
	}

	/** True for what the reader shows through a navigation entry: documents, modules, the module list. */
	public boolean NavigableP() {
		DocumentType type = GetType();
		return type != DocumentType.dtUnknown && type != DocumentType.dtImage && type != DocumentType.dtVideo;
	}
}
