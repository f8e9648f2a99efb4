package ru.rustore.unitysdk.review;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int default_open_error = 2131820651;

        private string() {
        }
    }
}
