package com.lanrotra.libs.seekbarlibrary;

public final class R {
    public static final class dimen {
        public static final int pop_Padding = 2131362004;
        public static final int pop_height = 2131362005;
    }

    public static final class string {
        public static final int app_name = 2131296347;
    }
}
