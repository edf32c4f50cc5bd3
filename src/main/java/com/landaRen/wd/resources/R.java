package com.landaRen.wd.resources;

public final class R {
    private R() {

    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131099755;
        public static final int jpush_notification_icon = 2131099761;
        private drawable() {

        }

    }
}
