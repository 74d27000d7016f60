package com.garrafen.jdsmart.common;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131427347;

        private string() {
        }
    }
}
