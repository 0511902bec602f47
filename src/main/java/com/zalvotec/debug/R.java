package com.zalvotec.debug;

public final class R {
    private R() {}

    public static final class array {
        public static final int test_devices = 0x7f030004;

        private array() {}
    }

    public static final class string {
        public static final int debug_call_location = 0x7f0f0047;

        private string() {}
    }
}
