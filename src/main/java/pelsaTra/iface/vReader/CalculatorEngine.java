package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.nio.charset.Charset;
import java.util.Locale;

import pelsaTra.vReader.SQLiteImpl;

/**
 * Runs the program of a calculator's output control. The programs are in the table this reader
 * defines: calculator_program(function_id INTEGER, program BLOB).
 *
 * A program is a tree of nodes, each (little-endian):
 * byte 0 opcode, byte 1 number of children, bytes 2-3 the node's whole length, bytes 4-7 an
 * operand (int32, or float32 for a number), then for a string constant its UTF-8 text, or else
 * the children nodes from byte 8 on. The opcode's class (by range) gives the value's kind:
 * 0x00-0x3F numeric (Double), 0x40-0x7F boolean, 0x80-0xBF string.
 *
 * Numeric: 0x01 constant, 0x02 parameter (operand = index), 0x03 add, 0x04 subtract,
 * 0x05 multiply, 0x06 divide, 0x07 if(bool, a, b), 0x08 power.
 * Boolean: 0x41 parameter, 0x42 a &lt; b, 0x43 a &gt; b, 0x44 and, 0x45 or, 0x46 not,
 * 0x47 a == b, 0x48 constant (operand 0 or 1).
 * String: 0x81 constant, 0x82 parameter, 0x83 concatenation, 0x84 number as text with operand
 * decimals, 0x85 if(bool, a, b).
 *
 * Parameters are the output control's inputs (CalculatorParams): Double, Boolean or String. The
 * program's result is the output's HTML; a numeric or boolean result is shown as text.
 */
public class CalculatorEngine {

	public static String runCalculatorProgram(int function, CalculatorParams params) {
		byte[] program = null;
		Cursor cursor = SQLiteImpl.executeRequest("SELECT program FROM calculator_program WHERE function_id = ?",
				String.valueOf(function));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				program = cursor.getBlob(0);
			}
			cursor.close();
		}
		if (program == null) {
			return "";
		}
		Object result = new CalculatorFunctions(params).jumpTable(program[0] & 0xff, program, 0);
		if (result instanceof Double) {
			return CalculatorFunctions.format((Double) result, 2);
		}
		return String.valueOf(result);
	}

	/** Evaluates program nodes against one set of input parameters. */
	public static class CalculatorFunctions {

		public enum CalculatorOpcodeClass {
			OpcodeClassNumeric, OpcodeClassBoolean, OpcodeClassString
		}

		private final CalculatorParams inputs;

		public CalculatorFunctions(CalculatorParams inputs) {
			this.inputs = inputs;
		}

		public static CalculatorOpcodeClass opcodeToClass(int opcode) {
			if (opcode < 0x40) {
				return CalculatorOpcodeClass.OpcodeClassNumeric;
			}
			return opcode < 0x80 ? CalculatorOpcodeClass.OpcodeClassBoolean : CalculatorOpcodeClass.OpcodeClassString;
		}

		private static int operand(byte[] prog, int off) {
			return (prog[off + 4] & 0xff) | (prog[off + 5] & 0xff) << 8 | (prog[off + 6] & 0xff) << 16 | (prog[off + 7] & 0xff) << 24;
		}

		static String format(double value, int decimals) {
			return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
		}

		/** The value of the node at off, a Double, Boolean or String by the opcode's class. */
		public Object jumpTable(int op, byte[] prog, int off) {
			int count = prog[off + 1] & 0xff;
			CalculatorParams args = new CalculatorParams(this, count, prog, off);
			switch (op) {
			case 0x01:
				return Double.valueOf(Float.intBitsToFloat(operand(prog, off)));
			case 0x02:
			case 0x41:
			case 0x82:
				return inputs.paramAtIndex(operand(prog, off));
			case 0x03:
				return num(args, 0) + num(args, 1);
			case 0x04:
				return num(args, 0) - num(args, 1);
			case 0x05:
				return num(args, 0) * num(args, 1);
			case 0x06:
				return num(args, 0) / num(args, 1);
			case 0x07:
			case 0x85:
				return bool(args, 0) ? args.paramAtIndex(1) : args.paramAtIndex(2);
			case 0x08:
				return Math.pow(num(args, 0), num(args, 1));
			case 0x42:
				return num(args, 0) < num(args, 1);
			case 0x43:
				return num(args, 0) > num(args, 1);
			case 0x44:
				return bool(args, 0) && bool(args, 1);
			case 0x45:
				return bool(args, 0) || bool(args, 1);
			case 0x46:
				return !bool(args, 0);
			case 0x47:
				return num(args, 0) == num(args, 1);
			case 0x48:
				return operand(prog, off) != 0;
			case 0x81:
				int length = ((prog[off + 3] & 0xff) << 8 | (prog[off + 2] & 0xff)) - 8;
				return new String(prog, off + 8, length, Charset.forName("UTF-8"));
			case 0x83:
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < count; i++) {
					text.append(args.paramAtIndex(i));
				}
				return text.toString();
			case 0x84:
				return format(num(args, 0), operand(prog, off));
			default:
				throw new IllegalArgumentException("unknown calculator opcode " + op);
			}
		}

		private static double num(CalculatorParams args, int index) {
			return (Double) args.paramAtIndex(index);
		}

		private static boolean bool(CalculatorParams args, int index) {
			return (Boolean) args.paramAtIndex(index);
		}
	}
}
