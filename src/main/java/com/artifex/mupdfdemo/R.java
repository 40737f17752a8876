package com.artifex.mupdfdemo;

public final class R {

    /**
     * Color keys.
     */
    public static final class color {
        public static final int busy_indicator = 2131099658;
    }

    /**
     * Drawable keys.
     */
    public static final class drawable {
        public static final int busy = 2130837532;
    }

    /**
     * Identifier keys.
     */
    public static final class id {
        public static final int webview = 2131165322;
    }

    /**
     * Layout keys.
     */
    public static final class layout {
        public static final int print_dialog = 2130903088;
        public static final int textentry = 2130903091;
    }

    /**
     * String table keys.
     */
    public static final class string {
        public static final int cancel = 2131230748;
        public static final int cannot_open_buffer = 2131230755;
        public static final int cannot_open_file_Path = 2131230754;
        public static final int choose_value = 2131230758;
        public static final int dismiss = 2131230753;
        public static final int fill_out_text_field = 2131230756;
        public static final int nccn_guideline_index_link = 2131230747;
        public static final int no_further_occurrences_found = 2131230752;
        public static final int ok = 2131230749;
        public static final int okay = 2131230757;
        public static final int searching_ = 2131230751;
        public static final int text_not_found = 2131230750;
    }
}
