/*
 * Shared constants: a debug switch, open types, status codes, package names, ad source ids, show
 * states, ad types, template types and parser types. Every field is a static final primitive or
 * string constant, so classes reading them keep the values they were built with and must be
 * rebuilt after a change.
 */
package com.meldabex.adv.help;

public class AdvEnv {

	/**
	 * debug macro
	 */
	public final static boolean DEBUG = false;

	/** opentype */
	public final static int ADV_OPENTYPE_PREPARSE = 1;
	public final static int ADV_OPENTYPE_GOOGLEPLAY = 2; // 直接打开google play
	public final static int ADV_OPENTYPE_BROWSER = 3; // 浏览器打开

	/** STA */
	public final static int SUCCESS = 1;
	public final static int FAILED = 0;

	/** package name */
	public final static String PKG_GOOGLE_PLAY = "com.android.vending";
	public final static String PKG_FACE_BOOK = "com.facebook.katana";

	/**
	 * Source ids are non-contiguous numbers, and the deprecated ones still occupy their values.
	 */
	public final static int ADV_SID_SPARE = 0;
	public final static int ADV_SID_API = 2;
	public final static int ADV_SID_GOOGLE = 3;
	
	public final static int ADV_SID_UNITY_VIDEO = 15;
	public final static int ADV_SID_MOBVISTA = 16;
	
	@Deprecated
	public final static int ADV_SID_APPLOVIN = 4;
	public final static int ADV_SID_APPLOVIN_INTER = 58;
	public final static int ADV_SID_APPNEXT = 41;
	
	public final static int ADV_SID_INTOWOW = 60;
	public final static int ADV_SID_BAIDU = 40;
	
	public final static int ADV_SID_BATMOBI = 42;

	@Deprecated
	public final static int ADV_SID_UNITY = 18;
	public final static int ADV_SID_FACEBOOK = 1;
	public final static int ADV_SID_FACEBOOK_BANNER = 62;

	@Deprecated
	public final static int ADV_SID_FLURRY = 8;
	public final static int ADV_SID_GOOGLE_BANNER = 30;
	public final static int ADV_SID_GOOGLE_INTER = 31;
	
	public final static int ADV_SID_MOPUB = 27;
	public final static int ADV_SID_MOPUB_INTER = 56;
	public final static int ADV_SID_MOPUB_BANNER = 28;
	public final static int ADV_SID_MOPUB_BANNER_MEDIUM = 59;
	public final static int ADV_SID_MOPUB_BANNER_50 = 47;
	
	public final static int ADV_SID_PARBAT = 29;

	@Deprecated
	public final static int ADV_SID_INMOBI = 24;
	
	public final static int ADV_SID_FACEBOOK_INTER = 32;
	public final static int ADV_SID_PARBAT_DATA = 34;
	
	@Deprecated
	public final static int ADV_SID_NEND = 25;
	
	@Deprecated
	public final static int ADV_SID_ADCOLONY_FULL = 19;
	@Deprecated
	public final static int ADV_SID_ADCOLONY_INFO = 20;
	
	public final static int ADV_SID_APPNEXT_INTER = 57;
	public final static int ADV_SID_ADSENSE = 55;
	public final static int ADV_SID_TABOOLA = 54;
	public final static int ADV_SID_GOOGLE_REWARD = 53;
	public final static int ADV_SID_MOBPOWER = 43;
	public final static int ADV_SID_INNERAVTIVE_INTER = 46;
	public final static int ADV_SID_ADTIMING_NATIVE = 63;
	public final static int ADV_SID_ADTIMING_INTER = 64;
	
	@Deprecated
	public final static int ADV_SID_VUNGLE = 5;
	
	@Deprecated
	public final static int ADV_SID_UC = 6;
	@Deprecated
	public final static int ADV_SID_VK = 7;
	public final static int ADV_SID_GOOGLE_EXPRESS = 33;
	public final static int ADV_SID_PR = 100;

	public final static int ADV_STATE_HIDE = 0;
	public final static int ADV_STATE_SHOW = 1;

	public static final int ADV_TYPE_APP = 1;
	public static final int ADV_TYPE_LINK = 2;

	/**
	 * Template types start at 11; AdvDataHelper.applySource stores ADV_TP_ICON_ONLY through
	 * setClickCount for a material without creatives, and compares the layout type against the
	 * same literal 11.
	 */
	public static final int ADV_TP_ICON_ONLY = 11;
	public static final int ADV_TP_ICON_AND_BIGIMG = 12;
	public static final int ADV_TP_ICON_AND_BIGIMG_MIX = 13;

	/**
	 * Parser types reuse 1 to 3, as do the open types, the ADV_TYPE values and the lowest source
	 * ids, so a number means nothing without knowing which group its field belongs to.
	 */
	public static final int ADV_PARSER_TYPE_BROWSER = 1;
	public static final int ADV_PARSER_TYPE_PARALLEL = 2;
	public static final int ADV_PARSER_TYPE_SERIAL = 3;
}
