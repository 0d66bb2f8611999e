package com.lb.library;

public final class R {

    public static final class string {
        public static final int common_share_prefix_msg = 2131099694;
        public static final int common_share_title = 2131099695;
    }
}
