package com.zalnolin.jreader.editingTools.figures;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The serializable wrapper to the Android {@link Paint} class
 * This wrapper is only for the Paint with STYLE==STROKE and some
 * smoothness qualities
 *
 */
public class SerializablePaintSmooth extends Paint implements Serializable {

    private static final long serialVersionUID = -123L;

    /**
     * @param flags - passed on to the superclass constructor
     */
    public SerializablePaintSmooth(int flags) {
        super(flags);
    }

    public SerializablePaintSmooth() {
        super();
    }

    public SerializablePaintSmooth(SerializablePaintSmooth paint) {
        super(paint);
    }

    /**
     * Helper methods to write all 'custom' data in this class
     * @param stream stream to write data to
     * @throws IOException if I/O error occurs
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Only color, alpha and stroke width are written. The remaining settings are fixed in
        // readObject.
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

        // These settings are reapplied on every read whatever they were before writing: stroke
        // style, round caps and joins, corner radius 15 and anti-aliasing.
        this.setStyle(Style.STROKE);
        this.setStrokeCap(Cap.ROUND);
        this.setStrokeJoin(Join.ROUND);
        this.setPathEffect(new CornerPathEffect(15));
        this.setAntiAlias(true);
    }

}
