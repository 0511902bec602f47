/*
 * Wraps a possibly null object so it can travel through Java serialization, and get() returns it.
 * The object and its class are transient and are written by the write hook instead. The class goes
 * first, then the object: through SerializableHelper when the class is a Parcelable subclass, or
 * with plain writeObject otherwise. The read hook reads the class first so it takes the same
 * branch.
 */
package com.solvelin.appsupport.subclasses;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.SerializableHelper;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/***
 *
 * Objects that can be used in Serializable Hashmaps and Activity Extras and other places that require Serializable Object wrap...
 *
 * Supports Parcelables ( check isSubClassOfSuperClass(ObjectSerializable.this.cls, Parcelable.class) )
 *
 * Use get() to get Object from ObjectSerializable
 *
 */
public class ObjectSerializable<T> extends CustomSerializable implements Serializable {
    private static final long serialVersionUID = -1607058019469721003L;

    @Nullable
    transient private T object;
    transient private Class<?> cls;

    public ObjectSerializable(@Nullable T object) {
        this.object = object;
        this.cls = object != null ? object.getClass() : null;
    }


    @Nullable
    public T get() {
        return object;
    }

    @Override
    protected int getSerialVersion() {
        // The version is 0, and the read hook receives it but does not branch on it.
        return 0;
    }

    @Override
    void writeObjectsInSameOrder(ObjectOutputStream out) throws Exception {
        out.writeObject(cls);

        if (AH.isSubClassOfSuperClass(cls, Parcelable.class))
            SerializableHelper.writeParcelable(out, (Parcelable) object);
        else
            out.writeObject(object);
    }

    @Override
    @SuppressWarnings("unchecked")
    void readObjectsInSameOrder(ObjectInputStream in, int version) throws Exception {
        cls = (Class<?>) in.readObject();
        if (AH.isSubClassOfSuperClass(cls, Parcelable.class))
            object = (T) SerializableHelper.readParcelable(in);
        else
            object = (T) in.readObject();
    }


    @Override
    public String toString() {
        return "OS: " + (object != null ? object.toString() : "null");
    }

}
