/*
 * Keeps one Serializable value in memory and mirrors it to its own file in the application's
 * persist directory, stored as a marshalled Parcel. set writes the file at once when autoPersist
 * is on; otherwise persist must be called. Java serialization carries only the file path and the
 * flag, because the value is transient, so a copy reloads the value lazily in get. The static
 * helpers read and write whole files as byte arrays or Parcels, and BaseApplicationState reuses
 * them.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseApplication;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class AutoPersistable<V extends Serializable> implements Serializable {
	/**
	 * Every persist file name starts with this prefix, which lets deleteAllPersistFiles pick these
	 * files out from anything else in the directory.
	 */
	private static final String FILENAME_PREFIX = "autoParcel_";
	private static final long serialVersionUID = 1916853402553578645L;

	public static void deleteAllPersistFiles(@NonNull BaseApplication application) {
		// listFiles returns null when the directory is missing or unreadable, and then nothing is
		// deleted; a file that fails to delete is reported and the loop moves on.
		File[] files = application.getPersistDir().listFiles();
		if (files != null)
			for (File file : files)
				if (file.getName().startsWith(FILENAME_PREFIX))
					if (!file.delete()) {
						D.e("Could not delete persist file: " + file.getAbsolutePath());
						A.sendDebugEvent("AutoPersistable.deleteAllPersistFiles() failed delete", "file=" + file);
					}
	}

	@NonNull
	private File persistFile;
	private final boolean autoPersist;
	@Nullable
	private transient V value;
	/** Set once written or read by serialization: copies read the same file, so it must outlive this instance. */
	private transient boolean shared;

	public AutoPersistable(@NonNull BaseApplication application) {
		this(application, true);
	}

	public AutoPersistable(@NonNull BaseApplication application, boolean autoPersist) {
		this(application, autoPersist, null);
	}

	public AutoPersistable(@NonNull BaseApplication application, boolean autoPersist, @Nullable V value) {
		// For example, an id of 7 gives the file autoParcel_7.obj in the persist directory.
		int uniquePersistId = application.getNextPersistUniqueId();
		persistFile = new File(application.getPersistDir(), FILENAME_PREFIX + uniquePersistId + ".obj");

		// set sees a null field here, so a null starting value returns at once and no file is
		// touched; a non-null value is written straight away if autoPersist is on.
		this.autoPersist = autoPersist;
		set(value);
	}

	@Nullable
	public V get() {
		// A null field with an existing file means the value lives only on disk, as after
		// deserialization. The read must yield non-null or this throws, and read errors surface as
		// RuntimeException.
		if (value == null && persistFile.exists()) {
			// try to read persisted value
			readPersistFile();
			if (value == null)
				throw new IllegalStateException("Could not read persisted value");
		}
		return value;
	}

	public void set(@Nullable V value) {
		// Equal values skip the write, so set does not save a value that was changed in place;
		// persist forces the write.
		if (Objects.equals(value, this.value))
			return; // same
		this.value = value;
		if (autoPersist)
			writePersistFile();
	}

	public void persist() {
		writePersistFile();
	}

	public void clear() {
		set(null);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		shared = true;
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		shared = true;
		in.defaultReadObject();
	}

	/**
	 * Clearing deletes the file only when autoPersist is on, the value is not already null and the
	 * instance was never serialized or deserialized. Errors are swallowed so finalization continues.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (!shared)
				clear();
		} catch (Throwable t) {
		}
		super.finalize();
	}

	private void readPersistFile() {
		Parcel parcel = null;
		try {
			parcel = readParcelFromFile(persistFile);
			Serializable c = parcel.readSerializable();
			// A leading Class supplies the class loader for the value that follows it; any other
			// serializable is taken as the value itself.
			if (c instanceof Class)
				value = (V) parcel.readValue(((Class) c).getClassLoader());
			else
				value = (V) c;

		} catch (Throwable e) {
			throw new RuntimeException(e);

		} finally {
			if (parcel != null)
				parcel.recycle();
		}
	}

	private void writePersistFile() {
		// A null value removes the file instead of writing one, so a later get returns null rather
		// than an older value.
		if (value != null) {
			Parcel parcel = Parcel.obtain();
			parcel.writeSerializable(value);

			try {
				writeParcelToFile(persistFile, parcel);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				parcel.recycle();
			}
		} else
			persistFile.delete();
	}

	@NonNull
	public static Parcel readParcelFromFile(@NonNull File file) throws IOException {
		Parcel parcel = Parcel.obtain();

		byte[] buff = readBytesFromFile(file);
		parcel.unmarshall(buff, 0, buff.length);
		// Rewinds so that reads start at the first unmarshalled byte.
		parcel.setDataPosition(0);

		return parcel;
	}

	@NonNull
	public static byte[] readBytesFromFile(@NonNull File file) throws IOException {
		byte[] r = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The channel size is truncated to int and must be filled by a single read; a shorter
			// read throws instead of returning partial data.
			int size = (int) fis.getChannel().size();
			r = new byte[size];
			int read = fis.read(r, 0, size);
			if (read != size)
				throw new IllegalStateException("Unexpected state file length");

		} finally {
			if (fis != null)
				fis.close();
		}
		return r;
	}

	public static void writeParcelToFile(@NonNull File file, @NonNull Parcel parcel) throws IOException {
		writeBytesToFile(file, parcel.marshall());
	}

	/**
	 * Creates any missing parent directories, then replaces the file's contents with buff.
	 */
	public static void writeBytesToFile(@NonNull File file, @NonNull byte[] buff) throws IOException {
		// make sure parent dir exists
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(buff);
			fos.flush();

		} finally {
			if (fos != null)
				fos.close();
		}
	}

	@Override
	@NonNull
	public String toString() {
		return getClass().getSimpleName() + "(" + getPropertiesDebug() + ")";
	}

	public String getPropertiesDebug() {
		return "autoPersist=" + autoPersist + ", value=" + value;
	}

}
