package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The serializable wrapper to the Android {@link Paint} class
 * This wrapper is only for the Paint with STYLE==Fill.
 *
 */
public class SerializablePaintFill extends Paint implements Serializable {

    private static final long serialVersionUID = -133L;

    /**
     * @param flags - passed on to the superclass constructor
     */
    public SerializablePaintFill(int flags) {
        super(flags);
    }

    public SerializablePaintFill() {
        super();
    }

    public SerializablePaintFill(SerializablePaintFill paint) {
        super(paint);
    }

    /**
     * Helper methods to write all 'custom' data in this class
     * @param stream stream to write data to
     * @throws IOException if I/O error occurs
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Only color, alpha and stroke width are kept. Everything else comes from the no-arg Paint
        // constructor on read.
        stream.defaultWriteObject();

        // Custom serialization code
        stream.writeInt(this.getColor());
        stream.writeInt(this.getAlpha());
        stream.writeFloat(this.getStrokeWidth());
    }

    /**
     * Helper methods to read all 'custom' data in this class
     * @param stream stream to read data from
     * @throws IOException if I/O error occurs
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();

        // Must read in the same order writeObject writes.
        this.setColor(stream.readInt());
        this.setAlpha(stream.readInt());
        this.setStrokeWidth(stream.readFloat());

        // Style and anti-aliasing are not stored but forced on read, so the result is always FILL
        // with anti-aliasing.
        this.setStyle(Style.FILL);
        this.setAntiAlias(true);
    }
}
