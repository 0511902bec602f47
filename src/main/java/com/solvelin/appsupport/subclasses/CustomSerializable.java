/*
 * Java serialization calls the private writeObject and readObject hooks; they put the subclass's
 * version number first, then let the subclass write or read its objects, and turn any exception
 * other than IOException into an IOException, the only checked type these hooks declare.
 */
package com.solvelin.appsupport.subclasses;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable whose subclass writes and reads its own objects, in the same order, after a version
 * number that the reader gets back.
 */
public abstract class CustomSerializable implements Serializable {
    private static final long serialVersionUID = 3542087645187410214L;

    protected abstract int getSerialVersion();

    /**
     * Package-private, so only a subclass in this package can implement it.
     */
    abstract void writeObjectsInSameOrder(ObjectOutputStream out) throws Exception;

    abstract void readObjectsInSameOrder(ObjectInputStream in, int version) throws Exception;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getSerialVersion());
        try {
            writeObjectsInSameOrder(out);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        // The number the writing side stored, which can differ from this class's current
        // getSerialVersion.
        int version = in.readInt();
        try {
            readObjectsInSameOrder(in, version);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
