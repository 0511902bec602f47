/*
 * Makes a SparseArray of Serializable values serializable so it can go into a Bundle. It writes a
 * count followed by value-then-key pairs, which readObject appends back in that order. A
 * constructor flag decides how a failing entry is handled: by default the error is rethrown as a
 * RuntimeException, and with ignoreSerializationErrors set it is logged and that entry is skipped.
 */
package com.solvelin.appsupport.subclasses;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.zalvotec.debug.D;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SparseArray that can be serialized to be added in Bundles
 *
 */
public class SerializableSparseArray<E extends Serializable> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = 824056059663678000L;

    /**
     * writeObject does not write this field, so a deserialized instance holds false here.
     */
    private boolean ignoreSerializationErrors = false;


    public SerializableSparseArray() {
        super();
    }

    public SerializableSparseArray(int size) {
        super(size);
    }

    public SerializableSparseArray(boolean ignoreSerializationErrors) {
        super();
        this.ignoreSerializationErrors = ignoreSerializationErrors;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Each value is first written to a scratch stream; with errors ignored, one that fails there
        // is logged and left out, so the count written up front matches the entries that follow.
        SparseArray<E> writable = new SparseArray<>();
        for (int i = 0; i < size(); i++) try {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(valueAt(i));
            writable.append(keyAt(i), valueAt(i));
        } catch (Throwable t) {
            _handleSerializationError(t);
        }
        // The count comes from the filtered copy. With three entries where the second value fails
        // the scratch write, 2 is written and only those two pairs follow.
        int size = writable.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) try {
            out.writeObject(writable.valueAt(i));
            out.writeInt(writable.keyAt(i));
        } catch (Throwable t) {
            _handleSerializationError(t);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int size = in.readInt();
        for (int i = 0; i < size; i++) try {
            E e = (E) in.readObject();
            int key = in.readInt();
            append(key, e);
        } catch (Throwable t) {
            _handleSerializationError(t);
        }
    }


    private void _handleSerializationError(@NonNull Throwable t) throws RuntimeException {
        // When ignoring errors, the method returns normally so the calling loop moves on to the
        // next entry.
        if (!ignoreSerializationErrors)
            throw new RuntimeException(t);
        D.w("[SerializableSparseArray] serialization error: " + t.getMessage() + " inside this=" + this);
        t.printStackTrace();
    }

}
