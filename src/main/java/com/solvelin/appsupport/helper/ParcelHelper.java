package com.solvelin.appsupport.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Parcels objects that have no CREATOR: the class name is written before the object's own
 * writeToParcel, and reading calls the class's (Parcel) constructor, which may be protected.
 */
public class ParcelHelper
	{
	public static void writeGenericParcelable(Parcel parcel, Parcelable value)
		{
		parcel.writeString(value != null ? value.getClass().getName() : null);
		if(value != null)
			value.writeToParcel(parcel, 0);
		}

	public static Parcelable readGenericParcelable(Parcel parcel)
		{
		String className = parcel.readString();
		if(className == null)
			return null;
		try
			{
			Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(Parcel.class);
			constructor.setAccessible(true);
			return (Parcelable) constructor.newInstance(parcel);
			}
		catch(Exception e)
			{
			throw new RuntimeException("Can not read " + className + " from parcel", e);
			}
		}

	/**
	 * Each item must be Parcelable.
	 */
	public static <T> void writeGenericList(Parcel parcel, List<T> list)
		{
		parcel.writeInt(list.size());
		for(T item : list)
			writeGenericParcelable(parcel, (Parcelable) item);
		}

	/**
	 * Fills list in place, after clearing it.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void readGenericList(Parcel parcel, List<T> list)
		{
		list.clear();
		int size = parcel.readInt();
		for(int i = 0; i < size; i++)
			list.add((T) readGenericParcelable(parcel));
		}

	public static byte[] getBytes(Parcelable value)
		{
		Parcel parcel = Parcel.obtain();
		try
			{
			writeGenericParcelable(parcel, value);
			return parcel.marshall();
			}
		finally
			{
			parcel.recycle();
			}
		}

	public static Parcelable getParcelable(byte[] data)
		{
		Parcel parcel = Parcel.obtain();
		try
			{
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			return readGenericParcelable(parcel);
			}
		finally
			{
			parcel.recycle();
			}
		}
	}
