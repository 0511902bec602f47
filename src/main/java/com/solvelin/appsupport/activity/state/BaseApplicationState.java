/*
 * Application-level state with file persistence. Reading loads the whole file into a Parcel,
 * rewinds it and decodes it with readStateFromParcel. Writing encodes through writeStateToParcel
 * and then replaces the file's bytes.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseApplicationState extends BaseState {
	private static final long serialVersionUID = -6462832370711797602L;

	@NonNull
	public static <S extends BaseState> S readStateFromFile(@NonNull File file) {
		BaseState state = null;
		Parcel parcel = Parcel.obtain();
		try {
			byte[] buff = AutoPersistable.readBytesFromFile(file);
			parcel.unmarshall(buff, 0, buff.length);
			parcel.setDataPosition(0);
			state = readStateFromParcel(parcel);

		} catch (Throwable e) {
			// Any read or decode failure, a missing file included, becomes a RuntimeException; the
			// parcel is recycled either way.
			throw new RuntimeException(e);
		} finally {
			parcel.recycle();
		}
		return (S) state;
	}

	public static void writeStateToFile(@NonNull BaseState state, @NonNull File file) {
		Parcel parcel = Parcel.obtain();
		try {
			// Encoding runs before the file is opened, so a failed encode leaves an existing file
			// untouched.
			writeStateToParcel(state, parcel);

			// make sure parent dir exists
			file.getParentFile().mkdirs();

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(parcel.marshall());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			parcel.recycle();
		}
	}

	@Override
	@NonNull
	public String toString() {
		return getClass().getSimpleName() + "(" + getPropertiesDebug() + ")";
	}

	@Override
	public String getPropertiesDebug() {
		return "";
	}
}
