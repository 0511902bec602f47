/*
 * Checks the support helpers. AH.getArray must turn a list into a typed array, and IS must read
 * bytes from a file URL and from a content URI. SerializableHelper must validate objects and
 * round-trip them, including a sparse array set to ignore errors, which drops the entries that
 * fail to serialize.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.net.Uri;

import com.solvelin.appsupport.subclasses.SerializableSparseArray;
import com.solvelin.arguments.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The support library's helpers: lists to arrays, reading files and content, serialization.
 */
public class HelperTest extends AppTest {
	@Test
	public void getArrayTakesTheElementsClass() {
		// The result is assigned to String[] without passing a class, so the element type must
		// come from the list's elements.
		String[] array = AH.getArray(Arrays.asList("a", "b"));
		assertArrayEquals(new String[] { "a", "b" }, array);
	}

	@Test
	public void fileUrlIsReadAsTheFile() throws Exception {
		File file = File.createTempFile("helper", ".txt");
		Files.write(file.toPath(), "text".getBytes());
		// Uri.fromFile gives a file: URL string, and reading it must return the file's bytes.
		assertEquals("text", new String(IS.getByteArrayFromFile(Uri.fromFile(file).toString())));
	}

	@Test
	public void contentUriStreamIsClosedAfterReading() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Uri.parse("content://helper.test/text");
		final boolean[] closed = { false };
		// The registered stream records close(), so the test can see that the reader closes it
		// after reading.
		shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("text".getBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		assertEquals("text", new String(IS.getByteArrayFromContentUri(uri, context, null)));
		assertTrue(closed[0]);
	}

	/**
	 * Holder is Serializable, but its array holds a plain Object, which is not, so serializing a
	 * Holder fails.
	 */
	static class Holder implements Serializable {
		Object[] items = { "kept", new Object() };
	}

	@Test
	public void validationChecksArrayElements() {
		// Validation must look inside array elements to find the object that cannot be serialized.
		assertThrows(RuntimeException.class, () -> SerializableHelper.validateSerializable(new Holder(), "holder"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sparseArrayIgnoringErrorsKeepsTheEntriesThatSerialize() {
		// true sets the array to ignore errors; entry 2 fails to serialize, so the round trip
		// keeps entries 1 and 3 and the size drops to 2.
		SerializableSparseArray<Serializable> array = new SerializableSparseArray<>(true);
		array.put(1, "one");
		array.put(2, new Holder());
		array.put(3, "three");
		SerializableSparseArray<Serializable> read = (SerializableSparseArray<Serializable>)
				SerializableHelper.toObject(SerializableHelper.toByteArray(array));
		assertEquals(2, read.size());
		assertEquals("one", read.get(1));
		assertEquals("three", read.get(3));
	}
}
