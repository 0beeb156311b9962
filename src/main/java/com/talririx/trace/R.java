package com.talririx.trace;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int sensors_analytics_tag_view_fragment_name = 2131363627;
        public static final int sensors_analytics_tag_view_fragment_name2 = 2131363628;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886167;
    }
}
