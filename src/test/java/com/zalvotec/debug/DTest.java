/*
 * Checks that D.getExceptionInfo, given false, writes the class, the quoted message and every
 * frame as class.method():line, separated by commas.
 */
package com.zalvotec.debug;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DTest {

	@Test
	public void exceptionInfoListsEveryFrame() {
		IllegalStateException e = new IllegalStateException("x");
		e.setStackTrace(new StackTraceElement[]{
				new StackTraceElement("a.B", "c", "B.java", 1),
				new StackTraceElement("a.B", "d", "B.java", 2),
				new StackTraceElement("a.C", "e", "C.java", 3)});
		assertEquals("java.lang.IllegalStateException \"x\" at a.B.c():1, a.B.d():2, a.C.e():3",
				D.getExceptionInfo(e, false));
	}
}
