/*
 * Pairs of write/read helpers move Rect, Uri and Parcelable values through Java object streams,
 * and each read has to be called at the same stream position as its matching write. toByteArray
 * and toObject turn a whole object graph into an in-memory byte array and back, wrapping checked
 * exceptions in RuntimeException. validateSerializable walks an object graph by reflection before
 * it is serialized. _validateSerializable and _checkValueSerializable call each other recursively
 * and share a list of the objects on the current path, which stops cycles. A failure throws with
 * an indented trace of the field names that lead to the bad value.
 */
package com.solvelin.appsupport.helper;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.subclasses.SerializableSparseArray;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Special "extensions" to Serializable available methods
 */
public class SerializableHelper {

    /**
     * Writes the four coordinates as raw ints in the order left, top, right, bottom, so a Rect
     * takes 16 bytes with no class header; readRect must read them back in the same order.
     */
    public static void writeRect(@NonNull ObjectOutputStream oos, @NonNull Rect value) throws IOException {
        oos.writeInt(value.left);
        oos.writeInt(value.top);
        oos.writeInt(value.right);
        oos.writeInt(value.bottom);
    }

    @NonNull
    public static Rect readRect(@NonNull ObjectInputStream ois) throws IOException {
        // Java evaluates constructor arguments left to right, so the four reads map to left, top,
        // right and bottom exactly as writeRect wrote them.
        return new Rect(ois.readInt(), ois.readInt(), ois.readInt(), ois.readInt());
    }

    /**
     * @deprecated Use URI.toString() and URI.parse(String) instead
     */
    @Deprecated
    public static void writeUri(@NonNull ObjectOutputStream oos, @Nullable Uri value) throws IOException {
        // A null Uri is written as a null object, so readUri gets null back and returns null
        // instead of parsing.
        oos.writeObject(value != null
                ? value.toString()
                : null);
    }

    /**
     * @deprecated Use URI.toString() and URI.parse(String) instead
     */
    @Deprecated
    public static Uri readUri(@NonNull ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // The cast expects the String or null written by writeUri; any other object at this stream
        // position throws ClassCastException.
        String s = (String) ois.readObject();
        return s != null
                ? Uri.parse(s)
                : null;
    }

    public static void writeParcelable(ObjectOutputStream oos, Parcelable value) throws IOException {
        // ParcelHelper flattens the parcelable to bytes, and the bytes are stored as one byte
        // array object, which readParcelable reads back at the same position.
        byte[] data = com.solvelin.appsupport.helper.ParcelHelper.getBytes(value);
        oos.writeObject(data);
    }

    public static Parcelable readParcelable(ObjectInputStream ois) throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
        byte[] data = (byte[]) ois.readObject();
        return com.solvelin.appsupport.helper.ParcelHelper.getParcelable(data);
    }

    /**
     * Converts the specified object to byte array
     *
     * @param o Serializable object
     * @return serialized object byte array
     */
    public static byte[] toByteArray(@NonNull Object o) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // ObjectOutputStream writes its stream header when it is constructed; the flush pushes
            // any buffered block data into baos before its bytes are copied out.
            ObjectOutput out = new ObjectOutputStream(baos);
            out.writeObject(o);
            out.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers get either the full byte array or
            // an exception and never a partial array.
            throw new RuntimeException(e);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Converts the specified byte array to object
     *
     * @param b Object in serialized form
     * @return de-serialized object
     */
    @NonNull
    public static Object toObject(@NonNull byte[] b) {
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bais);
            // A truncated array, or one that is not an object stream, fails here or in the
            // constructor and is rethrown as a RuntimeException.
            return in.readObject();
        } catch (ClassNotFoundException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // in stays null when the ObjectInputStream constructor throws, so this check keeps
                // the finally block from throwing a NullPointerException.
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Recursively checks that the object can be serialized; throws a RuntimeException describing the failing path otherwise
     */
    public static void validateSerializable(@Nullable Object o, @NonNull String traceBase) {
        // Starts with an empty path list and an empty iterLog; the trace base is indented by four
        // spaces to line up with the "    [F]" lines that each deeper level puts in front of it.
        _validateSerializable(o, new ArrayList<Object>(), "", "    " + traceBase);
        D.i("SERIALIZATION OBJECT CHECK COMPLETED SUCCESSFULLY");
    }

    private static void _validateSerializable(@Nullable Object o, @NonNull List<Object> calls, @NonNull String iterLog, @NonNull String traceBase) {
        if (o == null)
            return;
        // calls holds only the objects on the current descent path, not every object visited.
        // contains compares with equals, so an object that is equal to an ancestor also ends the
        // descent.
        if (calls.contains(o)) {
            D.v("Serialization check recursion: " + o + ", trace=" + traceBase);
            return;
        }
        // Inserting at index 0 pairs with remove(0) in the finally block, which keeps the list
        // balanced even when a check throws.
        calls.add(0, o);

        try {
            /**
             * Objects with custom serialization methods
             */
            if (o instanceof StaticRequestCallback) {
                // a StaticRequestCallback must implement readObject() or writeObject()
                if (!_hasMethod(o, "readObject", ObjectInputStream.class)) {
                    {
                        // Throws only when the object's own class declares neither readObject nor
                        // writeObject, because _hasMethod does not look at superclasses.
                        if (!_hasMethod(o, "writeObject", ObjectOutputStream.class))
                            throw new RuntimeException("StaticRequestCallback did not implement writeObject() which will lead to error on de-serialization: " + o + "\n\n" + traceBase + "\n\n");
                    }
                }
            } else {
                /**
                 * All other classes having custom writeObject() implementations are validated to be in one of the allowed classes
                 */
                if (_hasMethod(o, "writeObject", ObjectOutputStream.class)) {
                    // Only types that declare a custom writeObject reach this chain; each allowed
                    // kind has its elements checked instead of its fields.
                    if (o instanceof File) {
                        // File is serializable; nothing to check
                    } else if (o instanceof Iterable) {
                        Iterable it = (Iterable) o;
                        int i = 0;
                        for (Object object : it) {
                            _checkValueSerializable(object, calls, iterLog, traceBase, "[" + (i++) + "]");
                        }
                    } else if (o instanceof Map) {
                        Map<?, ?> map = (Map<?, ?>) o;
                        Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            Map.Entry<?, ?> e = it.next();
                            _checkValueSerializable(e.getKey(), calls, iterLog, traceBase, "[" + i + "].key");
                            // i grows once per entry, so both parts of an entry carry its index.
                            _checkValueSerializable(e.getValue(), calls, iterLog, traceBase, "[" + (i++) + "].value");
                        }
                    } else if (o instanceof SerializableSparseArray) {
                        SparseArray sa = (SparseArray) o;
                        for (int i = 0; i < sa.size(); i++) {
                            _checkValueSerializable(sa.valueAt(i), calls, iterLog, traceBase, "[" + i + "]");
                        }
                    } else {
                        throw new RuntimeException("Object implements custom writeObject() and is not in [Iterable, Map, SerializableSparseArray]: " + o + "\n\n" + traceBase + "\n\n");
                    }
                    // Returning here skips the array and field checks below for every type that
                    // declares writeObject.
                    return;
                }
            }

            /**
             * Arrays have no declared fields; their elements are checked instead
             */
            if (o instanceof Object[]) {
                // Primitive arrays are not Object[], so their elements are not visited. Array
                // classes declare no fields, so the field walk below does nothing for them.
                Object[] array = (Object[]) o;
                for (int i = 0; i < array.length; i++) {
                    _checkValueSerializable(array[i], calls, iterLog, traceBase, "[" + i + "]");
                }
            }

            /**
             * Check every non-static, non-transient field of the class hierarchy
             */
            {
                Class<?> cls = o.getClass();
                try {
                    // Walks from the runtime class up to, but not including, Object, so inherited
                    // fields are checked at every level.
                    while (cls != Object.class) {
                        Field[] fields = cls.getDeclaredFields();
                        for (Field field : fields) {
                            Class<?> type = field.getType();
                            field.setAccessible(true);
                            // The value is read before the modifiers are tested, so static fields
                            // are read as well; a null value is skipped whatever its declared
                            // type.
                            Object val = field.get(o);
                            if (val == null)
                                continue;
                            int mods = field.getModifiers();
                            boolean isStatic = java.lang.reflect.Modifier.isStatic(mods);
                            boolean isTransient = java.lang.reflect.Modifier.isTransient(mods);

                            // Primitive, static and transient fields are skipped, and so is any
                            // field whose type is sun.misc.Unsafe.
                            if (!type.isPrimitive() && !isStatic && !isTransient && !type.getName().equals("sun.misc.Unsafe")) {
                                // A field declared as an interface passes here because its runtime
                                // value is checked next. For example, a List field that holds an
                                // ArrayList recurses into the ArrayList, while a field declared as
                                // a non-Serializable class throws as soon as it holds a value.
                                if (type.isInterface() || Serializable.class.isAssignableFrom(type)) {
                                    _checkValueSerializable(val, calls, iterLog, traceBase, field.getName());
                                } else {
                                    // field type is neither an interface nor Serializable
                                    throw new RuntimeException("Field type is not serializable: " + field + "\n\n" + traceBase + "\n\n");
                                }
                            }
                        }
                        cls = cls.getSuperclass();
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        } finally {
            calls.remove(0);
        }
    }


    private static void _checkValueSerializable(Object val, List<Object> calls, String iterLog, String traceBase, String fldName) {
        if (val == null)
            return;
        Class<?> type = val.getClass();
        // This line is put in front of the parent trace, so the finished message lists the deepest
        // field first and the root object last.
        String trace = "    [F] " + _clsName(type) + " " + fldName + " = " + _clsName(val.getClass()) + "\n" + traceBase;
        if (Serializable.class.isAssignableFrom(type)) {
            // iterLog grows by four spaces for each level of nesting.
            _validateSerializable(val, calls, iterLog + "    ", trace);
        } else {
            Class<?> sup1 = val.getClass().getSuperclass();
            // The message names two levels of superclass to help place an anonymous or generated
            // class.
            throw new RuntimeException("Instance field value is not serializable: " + val + "\n\n" + trace + "\n\n"
                    + "sup1=" + _clsName(sup1) + ", sup2=" + (sup1 != null ? _clsName(sup1.getSuperclass()) : "?"));
        }
    }

    private static String _clsName(Class<?> cls) {
        if (cls == null)
            return "null";
        // getSimpleName is empty for anonymous classes, so those fall back to the binary name, for
        // example Outer$1, along with the interface flag.
        String name = cls.getSimpleName();
        if (!Str.isEmpty(name))
            return name;
        return cls.getName() + " [isInterface=" + cls.isInterface() + "]";
    }


    private static boolean _hasMethod(@NonNull Object object, @NonNull String methodName, @NonNull Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod searches only the object's own class, so a readObject or
            // writeObject inherited from a superclass counts as absent.
            object.getClass().getDeclaredMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

}
