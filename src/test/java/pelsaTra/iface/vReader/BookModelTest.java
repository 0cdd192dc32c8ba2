/*
 * Unit checks for the book model and its readers. DocumentId packs a document type into the top
 * byte and an id into the low 24 bits. The calculator engine evaluates a byte-encoded program tree
 * against CalculatorParams. SuperDataInputStream reads zero-terminated UTF-8 labels. The node
 * helpers build the program bytes the engine walks, so each test's tree reads as nested node()
 * calls.
 */
package pelsaTra.iface.vReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelsaTra.iface.vReader.DocumentId.DocumentType;
import pelsaTra.vReader.SuperDataInputStream;

@RunWith(RobolectricTestRunner.class)
public class BookModelTest {

	@Test
	public void packedIdsCarryTheirTypeAndId() {
		for (DocumentType type : DocumentType.values()) {
			// Each type's code goes into the top byte and the same 24-bit id below it. Each type
			// must then read back unchanged, together with the id.
			DocumentId id = new DocumentId((type.i << 24) | 0x01A2B3);
			assertEquals(type, id.GetType());
			assertEquals(0x01A2B3, id.GetId());
			// the notes file name rebuilds the packed id from type and id
			assertEquals(id.packedId, (id.GetType().i << 24) | id.GetId());
		}
		// A top byte that matches no type gives dtUnknown instead of failing.
		assertEquals(DocumentType.dtUnknown, new DocumentId(0x7F000001).GetType());
		// Modules and calculator documents count as navigable; images and videos do not.
		assertTrue(new DocumentId(DocumentType.dtModule.i << 24).NavigableP());
		assertTrue(new DocumentId(DocumentType.dtCalculatorDocument.i << 24).NavigableP());
		assertFalse(new DocumentId(DocumentType.dtImage.i << 24).NavigableP());
		assertFalse(new DocumentId(DocumentType.dtVideo.i << 24).NavigableP());
	}

	/** A program node: opcode, children, operand, then text or children. */
	private static byte[] node(int opcode, int operand, byte[]... children) {
		// The children's bytes are concatenated into the body, and their number goes into the
		// count byte.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] child : children) {
			body.write(child, 0, child.length);
		}
		return node(opcode, children.length, operand, body.toByteArray());
	}

	/**
	 * Header layout: byte 0 is the opcode and byte 1 the child count. Bytes 2-3 hold the total
	 * length, low byte first, including the 8-byte header. Bytes 4-7 hold the operand, low byte
	 * first. The body follows. For example, text("BMI ") is 8 + 4 = 12 bytes, with length bytes 12
	 * and 0.
	 */
	private static byte[] node(int opcode, int count, int operand, byte[] body) {
		int length = 8 + body.length;
		byte[] node = new byte[length];
		node[0] = (byte) opcode;
		node[1] = (byte) count;
		node[2] = (byte) length;
		node[3] = (byte) (length >> 8);
		for (int i = 0; i < 4; i++) {
			node[4 + i] = (byte) (operand >> (8 * i));
		}
		System.arraycopy(body, 0, node, 8, body.length);
		return node;
	}

	private static byte[] text(String value) {
		// A 0x81 node with no children and no operand, whose body is the raw UTF-8 text.
		return node(0x81, 0, 0, value.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theCalculatorComputesFromNumericBooleanAndStringParameters() {
		// "BMI " + format(weight / (height * height), 1) + (metric ? " kg/m2" : " lb") + name
		byte[] bmi = node(0x06, 0, node(0x02, 0), node(0x05, 0, node(0x02, 1), node(0x02, 1)));
		byte[] program = node(0x83, 0, text("BMI "), node(0x84, 1, bmi),
				node(0x85, 0, node(0x41, 2), text(" kg/m2"), text(" lb")), node(0x82, 3));

		CalculatorParams inputs = new CalculatorParams(4);
		inputs.setParam(0, Double.valueOf(70));
		inputs.setParam(1, Double.valueOf(1.75));
		inputs.setParam(2, Boolean.TRUE);
		inputs.setParam(3, " for Ann");
		CalculatorEngine.CalculatorFunctions engine = new CalculatorEngine.CalculatorFunctions(inputs);
		// The engine is entered at the root's opcode, masked to 0-255 so the byte reads as
		// unsigned, at offset 0. With 70 and 1.75, 70 / 1.75² = 22.857, formatted to one decimal
		// gives "22.9", and true picks " kg/m2".
		assertEquals("BMI 22.9 kg/m2 for Ann", engine.jumpTable(program[0] & 0xff, program, 0));

		inputs.setParam(2, Boolean.FALSE);
		inputs.setParam(1, Double.valueOf(2));
		// With height 2, 70 / 4 = 17.5, and false now picks " lb".
		assertEquals("BMI 17.5 lb for Ann", engine.jumpTable(program[0] & 0xff, program, 0));

		// A float operand is stored as its raw IEEE bits in the 4-byte operand field.
		byte[] comparison = node(0x44, 0, node(0x42, 0, node(0x02, 1), node(0x01, Float.floatToIntBits(3f))),
				node(0x46, 0, node(0x48, 0)));
		assertEquals(Boolean.TRUE, engine.jumpTable(comparison[0] & 0xff, comparison, 0));
	}

	@Test
	public void aCalculatorLabelReadsBackWithItsSymbols() throws Exception {
		// Two labels, each ended by a zero byte. The superscript two and the degree sign take two
		// UTF-8 bytes each and must come back whole.
		byte[] labels = "kg/m\u00b2\0at 37 \u00b0C\0".getBytes(StandardCharsets.UTF_8);
		SuperDataInputStream in = new SuperDataInputStream(new ByteArrayInputStream(labels));
		assertEquals("kg/m\u00b2", in.readStringMy());
		assertEquals("at 37 \u00b0C", in.readStringMy());
	}
}
