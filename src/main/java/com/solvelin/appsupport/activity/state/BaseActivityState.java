/*
 * Activity-level state that carries pending request callbacks, a screen orientation value and a
 * recreated flag, and moves itself into and out of a Bundle or an Intent. Each writer stores the
 * persistence-method byte under the key plus ':serializationMethod' and the object under the key
 * itself, in the Serializable or Parcelable form that byte names. Each reader reads the byte first
 * and uses the matching getter. It throws if the byte is unknown or the object comes back null.
 */
package com.solvelin.appsupport.activity.state;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.solvelin.appsupport.subclasses.SerializableSparseArray;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

public class BaseActivityState extends BaseState {
	private static final long serialVersionUID = 5280176261355715928L;

	public final SerializableSparseArray<StaticRequestCallback> requestCallbacks = new SerializableSparseArray<>(true);

	public int screenOrientation = 0;
	public boolean recreated = false;


	// activity bundle method
	public static void writeStateToBundle(@NonNull BaseActivityState state, @NonNull Bundle bundle, @NonNull String key) {
		// For the key "state", the method byte goes under "state:serializationMethod" and the
		// object under "state".
		byte persistenceMethod = state.getPersistenceMethod();

		bundle.putByte(key + SERIALIZATION_METHOD_SUFFIX, persistenceMethod);

		if (persistenceMethod == PERSISTENCE_METHOD_SERIALIZABLE) {
			bundle.putSerializable(key, state);

		} else if (persistenceMethod == PERSISTENCE_METHOD_PARCELABLE) {
			if (!(state instanceof Parcelable))
				throw new IllegalStateException("State object with PARCELABLE persistence-method must implement Parcelable: " + state);
			bundle.putParcelable(key, (Parcelable) state);

		} else
			throw new IllegalStateException("Unexpected persistence method: " + persistenceMethod);
	}

	@NonNull
	public static <S extends BaseActivityState> S readStateFromBundle(@NonNull Bundle bundle, @NonNull String key) {
		BaseActivityState state;

		// Bundle.getByte returns 0 for a missing key, which matches neither method, so an absent
		// entry throws below.
		byte persistenceMethod = bundle.getByte(key + SERIALIZATION_METHOD_SUFFIX);

		if (persistenceMethod == PERSISTENCE_METHOD_SERIALIZABLE) {
			state = (BaseActivityState) bundle.getSerializable(key);

		} else if (persistenceMethod == PERSISTENCE_METHOD_PARCELABLE) {
			state = (BaseActivityState) bundle.getParcelable(key);

		} else
			throw new IllegalStateException("Unexpected persistence method: " + persistenceMethod);

		if (state == null)
			throw new IllegalStateException("State object was read as null");

		// The cast is unchecked; a wrong subtype fails with ClassCastException where the caller
		// assigns the result.
		return (S) state;
	}

	// activity intent method
	private static final String SERIALIZATION_METHOD_SUFFIX = ":serializationMethod";

	public static void writeStateToIntent(@NonNull BaseActivityState state, @NonNull Intent intent, @NonNull String key) {
		byte persistenceMethod = state.getPersistenceMethod();

		intent.putExtra(key + SERIALIZATION_METHOD_SUFFIX, persistenceMethod);

		if (persistenceMethod == PERSISTENCE_METHOD_SERIALIZABLE) {
			intent.putExtra(key, state);

		} else if (persistenceMethod == PERSISTENCE_METHOD_PARCELABLE) {
			intent.putExtra(key, (Parcelable) state);

		} else
			throw new IllegalStateException("Unexpected persistence method: " + persistenceMethod);
	}

	@NonNull
	public static <S extends BaseActivityState> S readStateFromIntent(@NonNull Intent intent, @NonNull String key) {
		BaseActivityState state;

		// A missing extra yields -1, which matches neither method and so throws below.
		byte persistenceMethod = intent.getByteExtra(key + SERIALIZATION_METHOD_SUFFIX, (byte) -1);

		if (persistenceMethod == PERSISTENCE_METHOD_SERIALIZABLE) {
			state = (BaseActivityState) intent.getSerializableExtra(key);

		} else if (persistenceMethod == PERSISTENCE_METHOD_PARCELABLE) {
			state = (BaseActivityState) intent.getParcelableExtra(key);

		} else
			throw new IllegalStateException("Unexpected persistence method: " + persistenceMethod);

		if (state == null)
			throw new IllegalStateException("State object was read as null");

		return (S) state;
	}
}
