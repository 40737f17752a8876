package com.evrerix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /**
         * <p>
         * May be an integer value, such as "<code>100</code>".
         */
        public static final int adSize = 0x7f010000;
        /**
         * <p>
         * Must be a string value, using '\\;' to escape characters such as '\\n'
         * or '\\uxxxx' for a unicode character.
         */
        public static final int adUnitId = 0x7f010001;
        /**
         * <p>
         * May be a float value, such as "<code>100.0</code>".
         */
        public static final int cameraBearing = 0x7f010003;
        /**
         * <p>
         * May be a float value, such as "<code>100.0</code>".
         */
        public static final int cameraTargetLat = 0x7f010004;
        /**
         * <p>
         * May be a float value, such as "<code>100.0</code>".
         */
        public static final int cameraTargetLng = 0x7f010005;
        /**
         * <p>
         * May be a float value, such as "<code>100.0</code>".
         */
        public static final int cameraTilt = 0x7f010006;
        /**
         * <p>
         * May be a float value, such as "<code>100.0</code>".
         */
        public static final int cameraZoom = 0x7f010007;
        /**
         * <p>
         * May be an integer value, such as "<code>100</code>".
         */
        public static final int mapType = 0x7f010002;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int uiCompass = 0x7f010008;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int uiRotateGestures = 0x7f010009;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int uiScrollGestures = 0x7f01000a;

        public static final int uiTiltGestures = 0x7f01000b;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int uiZoomControls = 0x7f01000c;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int uiZoomGestures = 0x7f01000d;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int useViewLifecycle = 0x7f01000e;
        /**
         * <p>
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int zOrderOnTop = 0x7f01000f;
    }

    public static final class color {
        public static final int busy_indicator = 0x7f06000a;
        public static final int common_action_bar_splitter = 0x7f060009;
        public static final int common_signin_btn_dark_text_default = 0x7f060000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f060002;
        public static final int common_signin_btn_dark_text_focused = 0x7f060003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f060001;
        public static final int common_signin_btn_default_background = 0x7f060008;
        public static final int common_signin_btn_light_text_default = 0x7f060004;
        public static final int common_signin_btn_light_text_disabled = 0x7f060006;
        public static final int common_signin_btn_light_text_focused = 0x7f060007;
        public static final int common_signin_btn_light_text_pressed = 0x7f060005;
        public static final int common_signin_btn_text_dark = 0x7f06003b;
        public static final int common_signin_btn_text_light = 0x7f06003c;
    }

    public static final class drawable {
        public static final int busy = 0x7f02001c;
        public static final int common_signin_btn_icon_dark = 0x7f02001e;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f02001f;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020020;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020021;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020022;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020023;
        public static final int common_signin_btn_icon_focus_light = 0x7f020024;
        public static final int common_signin_btn_icon_light = 0x7f020025;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020026;
        public static final int common_signin_btn_icon_normal_light = 0x7f020027;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020028;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020029;
        public static final int common_signin_btn_text_dark = 0x7f02002a;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02002b;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02002c;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02002d;
        public static final int common_signin_btn_text_disabled_light = 0x7f02002e;
        public static final int common_signin_btn_text_focus_dark = 0x7f02002f;
        public static final int common_signin_btn_text_focus_light = 0x7f020030;
        public static final int common_signin_btn_text_light = 0x7f020031;
        public static final int common_signin_btn_text_normal_dark = 0x7f020032;
        public static final int common_signin_btn_text_normal_light = 0x7f020033;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020034;
        public static final int common_signin_btn_text_pressed_light = 0x7f020035;
        public static final int ic_plusone_medium_off_client = 0x7f02004e;
        public static final int ic_plusone_small_off_client = 0x7f02004f;
        public static final int ic_plusone_standard_off_client = 0x7f020050;
        public static final int ic_plusone_tall_off_client = 0x7f020051;
    }

    public static final class id {
        public static final int hybrid = 0x7f070004;
        /**
         * None - no base map tiles.
         */
        public static final int none = 0x7f070000;
        /**
         * Normal - map tiles only.
         */
        public static final int normal = 0x7f070001;
        /**
         * Satellite - satellite imagery only.
         */
        public static final int satellite = 0x7f070002;
        /**
         * Terrain - map tiles representing landforms, vegetation and manmade
         * features.
         */
        public static final int terrain = 0x7f070003;
        public static final int webview = 0x7f07008a;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }

    public static final class layout {
        public static final int print_dialog = 0x7f030030;
        public static final int textentry = 0x7f030033;
    }

    public static final class string {
        public static final int auth_client_needs_enabling_title = 0x7f080015;
        public static final int auth_client_needs_installation_title = 0x7f080016;
        public static final int auth_client_needs_update_title = 0x7f080017;
        public static final int auth_client_play_services_err_notification_msg = 0x7f080018;
        public static final int auth_client_requested_by_msg = 0x7f080019;
        public static final int auth_client_using_bad_version_title = 0x7f080014;
        public static final int cancel = 0x7f08001c;
        public static final int cannot_open_buffer = 0x7f080023;
        public static final int cannot_open_file_Path = 0x7f080022;
        public static final int choose_value = 0x7f080026;
        /**
         * Button to accept enabling the API.
         */
        public static final int common_google_play_services_enable_button = 0x7f080006;
        /**
         * Text to indicate that the API needs to be enabled in the settings to
         * be used.
         */
        public static final int common_google_play_services_enable_text = 0x7f080005;
        public static final int common_google_play_services_enable_title = 0x7f080004;
        /**
         * Button to accept start of an installation dialog.
         */
        public static final int common_google_play_services_install_button = 0x7f080003;
        /**
         * Text to indicate that the device needs to install the API for it to be
         * used.
         */
        public static final int common_google_play_services_install_text_phone = 0x7f080001;
        /**
         * Text to indicate that the device needs to install the API for it to be
         * used.
         */
        public static final int common_google_play_services_install_text_tablet = 0x7f080002;
        public static final int common_google_play_services_install_title = 0x7f080000;

        public static final int common_google_play_services_invalid_account_text = 0x7f08000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f08000b;
        /**
         * Text to indicate that an issue with the network connection exists and
         * needs resolution in order to proceed.
         */
        public static final int common_google_play_services_network_error_text = 0x7f08000a;
        public static final int common_google_play_services_network_error_title = 0x7f080009;
        /**
         * Text to indicate that an unknown issue with Google Play Services exist
         * and that a resolution may be prsent for the issue.
         */
        public static final int common_google_play_services_unknown_issue = 0x7f08000d;
        public static final int common_google_play_services_unsupported_date_text = 0x7f080010;
        public static final int common_google_play_services_unsupported_text = 0x7f08000f;
        /**
         * Text to indicate that the devices does not support the Google Play
         * Services.
         */
        public static final int common_google_play_services_unsupported_title = 0x7f08000e;
        /**
         * Button to accept to update an application.
         */
        public static final int common_google_play_services_update_button = 0x7f080011;
        /**
         * Text to indicate that the API needs to be updated in the settings to
         * be used.
         */
        public static final int common_google_play_services_update_text = 0x7f080008;
        public static final int common_google_play_services_update_title = 0x7f080007;
        public static final int common_signin_button_text = 0x7f080012;
        public static final int common_signin_button_text_long = 0x7f080013;
        public static final int dismiss = 0x7f080021;
        public static final int fill_out_text_field = 0x7f080024;
        public static final int gcm_project_id = 0x7f080027;

        public static final int new_relic_id = 0x7f080028;
        public static final int nccn_guideline_index_link = 0x7f08001b;
        public static final int no_further_occurrences_found = 0x7f080020;
        public static final int ok = 0x7f08001d;
        public static final int okay = 0x7f080025;
        public static final int searching_ = 0x7f08001f;
        public static final int text_not_found = 0x7f08001e;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a AdsAttrs.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #AdsAttrs_adSize com.evrerix:adSize}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #AdsAttrs_adUnitId com.evrerix:adUnitId}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * 
         * @see #AdsAttrs_adSize
         * @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001 };
        /**
         * <p>
         * This symbol is the offset where the {@link com.evrerix.R.attr#adSize}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         * 
         * @attr name com.evrerix:adSize
         */
        public static final int AdsAttrs_adSize = 0;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#adUnitId} attribute's value can be found in the
         * {@link #AdsAttrs} array.
         * 
         * @attr name com.evrerix:adUnitId
         */
        public static final int AdsAttrs_adUnitId = 1;
        /**
         * Attributes that can be used with a MapAttrs.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_cameraBearing com.evrerix:cameraBearing}</code></td>
         * <td>May be a float value, such as "<code>100.0</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_cameraTargetLat com.evrerix:cameraTargetLat}</code></td>
         * <td>May be a float value, such as "<code>100.0</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_cameraTargetLng com.evrerix:cameraTargetLng}</code></td>
         * <td>May be a float value, such as "<code>100.0</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_cameraTilt com.evrerix:cameraTilt}</code></td>
         * <td>May be a float value, such as "<code>100.0</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_cameraZoom com.evrerix:cameraZoom}</code></td>
         * <td>May be a float value, such as "<code>100.0</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_mapType com.evrerix:mapType}</code></td>
         * <td>May be an integer value, such as "<code>100</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_uiCompass com.evrerix:uiCompass}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_uiRotateGestures com.evrerix:uiRotateGestures}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_uiScrollGestures com.evrerix:uiScrollGestures}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_uiTiltGestures com.evrerix:uiTiltGestures}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_uiZoomControls com.evrerix:uiZoomControls}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_uiZoomGestures com.evrerix:uiZoomGestures}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_useViewLifecycle com.evrerix:useViewLifecycle}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * <tr>
         * <td><code>{@link #MapAttrs_zOrderOnTop com.evrerix:zOrderOnTop}</code></td>
         * <td>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".</td>
         * </tr>
         * </table>
         * 
         * @see #MapAttrs_cameraBearing
         * @see #MapAttrs_cameraTargetLat
         * @see #MapAttrs_cameraTargetLng
         * @see #MapAttrs_cameraTilt
         * @see #MapAttrs_cameraZoom
         * @see #MapAttrs_mapType
         * @see #MapAttrs_uiCompass
         * @see #MapAttrs_uiRotateGestures
         * @see #MapAttrs_uiScrollGestures
         * @see #MapAttrs_uiTiltGestures
         * @see #MapAttrs_uiZoomControls
         * @see #MapAttrs_uiZoomGestures
         * @see #MapAttrs_useViewLifecycle
         * @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = { 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
                0x7f01000e, 0x7f01000f };
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#cameraBearing} attribute's value can be found
         * in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:cameraBearing
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#cameraTargetLat} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:cameraTargetLat
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#cameraTargetLng} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:cameraTargetLng
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#cameraTilt} attribute's value can be found in
         * the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:cameraTilt
         */
        public static final int MapAttrs_cameraTilt = 4;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#cameraZoom} attribute's value can be found in
         * the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:cameraZoom
         */
        public static final int MapAttrs_cameraZoom = 5;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#mapType} attribute's value can be found in
         * the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:mapType
         */
        public static final int MapAttrs_mapType = 0;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#uiCompass} attribute's value can be found in
         * the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:uiCompass
         */
        public static final int MapAttrs_uiCompass = 6;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#uiRotateGestures} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:uiRotateGestures
         */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#uiScrollGestures} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:uiScrollGestures
         */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#uiTiltGestures} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:uiTiltGestures
         */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#uiZoomControls} attribute's value can be found
         * in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:uiZoomControls
         */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#uiZoomGestures} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:uiZoomGestures
         */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#useViewLifecycle} attribute's value can be
         * found in the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:useViewLifecycle
         */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
         * <p>
         * This symbol is the offset where the
         * {@link com.evrerix.R.attr#zOrderOnTop} attribute's value can be found in
         * the {@link #MapAttrs} array.
         * 
         * @attr name com.evrerix:zOrderOnTop
         */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
