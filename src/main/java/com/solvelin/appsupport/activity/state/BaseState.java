/*
 * Base for state objects stored in a Parcel. writeStateToParcel writes one byte naming the
 * persistence method, then the state in that form. readStateFromParcel reads the byte back and
 * decodes to match. Subclasses choose the form by overriding getPersistenceMethod.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.solvelin.appsupport.helper.ParcelHelper;
import com.zalvotec.analytics.A;

import java.io.Serializable;

public abstract class BaseState implements Serializable {
	private static final long serialVersionUID = 5005131293771505567L;

	/**
	 * These values are the tag written first in every parcel; changing them breaks reading parcels
	 * saved earlier.
	 */
	public static final byte PERSISTENCE_METHOD_SERIALIZABLE = 1;
	public static final byte PERSISTENCE_METHOD_PARCELABLE = 2;

	public static void writeStateToParcel(@NonNull BaseState state, @NonNull Parcel parcel) {
		try {
			byte persistenceMethod = state.getPersistenceMethod();
			parcel.writeByte(persistenceMethod);

			if (persistenceMethod == PERSISTENCE_METHOD_SERIALIZABLE) {
				parcel.writeSerializable(state);

			} else if (persistenceMethod == PERSISTENCE_METHOD_PARCELABLE) {
				// PARCELABLE is only what getPersistenceMethod reports, so it is checked against
				// the object's actual type.
				if (!(state instanceof Parcelable))
					throw new IllegalStateException("State object with PARCELABLE persistence-method must implement Parcelable: " + state);
				ParcelHelper.writeGenericParcelable(parcel, (Parcelable) state);

			} else
				throw new IllegalStateException("Unexpected persistence method: " + persistenceMethod);

		} catch (Throwable t) {
			A.sendErrorDebugEvent("BaseState", "writeStateToParcel", t);
			throw t;
		}
	}

	@NonNull
	public static <S extends BaseState> S readStateFromParcel(@NonNull Parcel parcel) {
		BaseState state;
		try {
			// The tag byte must be read first, in the same order writeStateToParcel wrote it.
			byte persistenceMethod = parcel.readByte();

			if (persistenceMethod == PERSISTENCE_METHOD_SERIALIZABLE) {
				state = (BaseState) parcel.readSerializable();

			} else if (persistenceMethod == PERSISTENCE_METHOD_PARCELABLE) {
				state = (BaseState) ParcelHelper.readGenericParcelable(parcel);

			} else
				throw new IllegalStateException("Unexpected persistence method: " + persistenceMethod);

			if (state == null)
				throw new IllegalStateException("State object was read as null");

		} catch (Throwable t) {
			A.sendErrorDebugEvent("BaseState", "readStateFromParcel", t);
			throw t;
		}
		return (S) state;
	}


	protected BaseState() {
	}

	@Override
	@NonNull
	public String toString() {
		return getClass().getSimpleName() + "(" + getPropertiesDebug() + ")";
	}

	/**
	 * Serializable by default; a subclass that returns PARCELABLE must also implement Parcelable.
	 */
	public byte getPersistenceMethod() {
		return PERSISTENCE_METHOD_SERIALIZABLE;
	}

	public String getPropertiesDebug() {
		return "";
	}
}
