package com.zalvotec.classes;

/**
 * Class containing the general resource
 * ID's used within an android application.
 * 
 * This is also a final class that one can not modify or extend
 */
public final class R {
	
	/**
	 * Private, unused constructor
	 */
	private R() {}
	
	/**
	 * Array resources
	 */
	public static final class array {
		/**
		 * Private, unused constructor
		 */
		private array() {}
		
		/**
		 * Array of test devices
		 */
		public final static int test_devices = 0x7f030004;
	}
	
	/**
	 * String resources
	 */
	public static final class string {
		/**
		 * The string ID holding
		 * debug's call-location association
		 */
		public final static int debug_call_location = 0x7f0f0047;

		/**
		 * Private, unused constructor
		 */
		private string() {}
	}
}
