package com.solvelin.appsupport.helper;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class RH
	{
	/**
	 * Reads a field declared by declaringClass, private ones included.
	 */
	public static Object getField(Class<?> declaringClass, Object instance, String fieldName)
			throws NoSuchFieldException, IllegalAccessException
		{
		Field field = declaringClass.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(instance);
		}
	}
