package com.brivovex.mobile.android.lib.bamnet_services;

public final class R {
    public static final class raw {
        public static final int datarequestconfig_base = 0x7f060000;
        public static final int in_app_purchase_identity_format = 0x7f060005;
    }
    public static final class drawable {
            public static final int ic_launcher = 0x7f0200b4;
            public static final int progressbar_dark = 0x7f020104;
            public static final int progressbar_light = 0x7f020105;
        }
    public static final class string {
    	public static final int versionprefix = 0x7f0e010a;
    	public static final int osVersionPreference = 0x7f0e00ce;
        public static final int deviceModelPreference = 0x7f0e0075;
        public static final int deviceManufacturerPreference = 0x7f0e0074;
        public static final int version = 0x7f0e0108;

        //Shared Prefs
    	public static final int audioFeedSelectedPref = 0x7f0e0027;
    	public static final int audioLowMemSelectedPref = 0x7f0e0028;
    	public static final int scoreboardRefreshSelectedPref = 0x7f0e00f9;
    	public static final int widgetRefreshSelectedPref = 0x7f0e010d;
    	public static final int flashVersionPreference = 0x7f0e0094;
    	public static final int mlbExtrasPrefKey = 0x7f0e00bf;
    	public static final int mlbTVMockPref = 0x7f0e00c1;
    	public static final int mlbTVMockPrefSelectedVal = 0x7f0e00c2;
    	public static final int mediapluginSelectedPref = 0x7f0e00bd;
    	public static final int trackingSuite = 0x7f0e0106;
    	public static final int appRevisionPreference = 0x7f0e0023;
    	public static final int appVersionPreference = 0x7f0e0024;
    	public static final int mlbTVMockLocationPrefKey = 0x7f0e00c0;
    	public static final int applicationENV = 0x7f0e0026;
    	public static final int passwordResetTask_InvalidEmail = 0x7f0e00d0;
    	public static final int passwordResetTask_ConnectionError = 0x7f0e00cf;
    }
}
