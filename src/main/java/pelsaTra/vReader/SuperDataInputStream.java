/*
 * Extends DataInputStream with little-endian reads, marked by the Revers suffix, and a reader for
 * zero-terminated strings. The plain readUnsignedInt keeps the inherited big-endian order.
 */
package pelsaTra.vReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SuperDataInputStream extends DataInputStream {

	public SuperDataInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Assembles eight big-endian bytes into IEEE 754 bits. The top byte needs no mask because its
	 * sign-extended bits shift out past bit 63.
	 */
	public static double byteToDouble(byte[] bdouble) {
		long longBits = 0;
		longBits |= (((long) bdouble[0]) << 56);
		longBits |= (((long) bdouble[1] & 0xFF) << 48);
		longBits |= (((long) bdouble[2] & 0xFF) << 40);
		longBits |= (((long) bdouble[3] & 0xFF) << 32);
		longBits |= (((long) bdouble[4] & 0xFF) << 24);
		longBits |= (((long) bdouble[5] & 0xFF) << 16);
		longBits |= (((long) bdouble[6] & 0xFF) << 8);
		longBits |= (((long) bdouble[7] & 0xFF) << 0);
		return Double.longBitsToDouble(longBits);
	}

	public double readDoubleRevers() throws IOException {
		byte[] data_ = new byte[8];
		// Filling the array from the end turns little-endian stream order into the big-endian
		// order that byteToDouble expects.
		for (int i = data_.length - 1; i >= 0; i--)
			data_[i] = readByte();
		return byteToDouble(data_);
	}

	// read unsigned int32 (big-endian)
	public long readUnsignedInt() throws IOException {
		int b1 = this.readUnsignedByte();
		int b2 = this.readUnsignedByte();
		int b3 = this.readUnsignedByte();
		int b4 = this.readUnsignedByte();
		// The 32-bit mask keeps a first byte of 0x80 or more from giving a negative result.
		long val = ((b1 << 24) | (b2 << 16) | (b3 << 8) | b4) & 0xFFFFFFFFL;
		return val;
	}

	// read unsigned int32 (little-endian)
	public long readUnsignedIntRevers() throws IOException {
		int b1 = this.readUnsignedByte();
		int b2 = this.readUnsignedByte();
		int b3 = this.readUnsignedByte();
		int b4 = this.readUnsignedByte();
		long val = ((b4 << 24) | (b3 << 16) | (b2 << 8) | b1) & 0xFFFFFFFFL;
		return val;
	}

	public int readUnsignedShortRevers() throws IOException {
		int b1 = this.readUnsignedByte();
		int b2 = this.readUnsignedByte();
		int val = (int) ((b2 << 8) | b1);
		return val;
	}

	public short readShortRevers() throws IOException {
		int b1 = this.readUnsignedByte();
		int b2 = this.readUnsignedByte();
		// The short cast restores the sign: bytes FE FF give -2, whereas readUnsignedShortRevers
		// returns 65534.
		short val = (short) ((b2 << 8) | b1);
		return val;
	}

	public String readStringMy() throws IOException {
		ArrayList<Byte> bytea = new ArrayList<Byte>();

		byte b;
		// Reads up to the zero byte, which is left out, and decodes with the platform default
		// charset. A stream that ends first throws EOFException.
		while ((b = this.readByte()) != 0x00) {
			if (b == 0xC2) {
				System.out.println("f#ck !");
				continue;
			}
			bytea.add(b);
		}

		byte[] array = new byte[bytea.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = bytea.get(i);
		}
		return new String(array);
	}

}
