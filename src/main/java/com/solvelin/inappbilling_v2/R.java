package com.solvelin.inappbilling_v2;

public final class R {
	private R() {
	}
	
	public static final class array {
		private array() {
		}

		public static final int test_devices = 0x7f030004;

	}

	public static final class string {
		private string() {
		}

		public static final int debug_call_location = 0x7f0f0047;
	}

}
