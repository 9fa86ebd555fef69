package com.valvirix.sactin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valvirix.sactin.demoschool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demoschool";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.29";
  public static final String BASE_URL = "https://demoschool.portal.example";
  public static final String DB_NAME = "demoschool5ghjd5fh";
  public static final String PG_API_KEY = "";
  public static final String WEBRTC_BASE_URL = "wss://stream.example:5443/WebRTCAppEE/websocket";
  public static final String WEBRTC_LIVE_APP_BASE_URL = "ws://stream.example:5080/LiveApp/websocket";
  public static final String HLS_BASE_URL = "http://stream.example:5080/";
  public static final String RTMP_URL = "rtmp://stream.example/LiveApp/";
  public static final boolean HAS_BULK_VOICE = Boolean.parseBoolean("false");
  public static final boolean HAS_DOWNLOAD_OPTION = Boolean.parseBoolean("true");
}
