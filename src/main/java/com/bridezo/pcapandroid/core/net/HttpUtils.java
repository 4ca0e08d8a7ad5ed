package com.bridezo.pcapandroid.core.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bridezo.pcapandroid.util.AppUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

    public static String API_CLIENT;
    public static String DEFAULT_USER_AGENT;
    public static int NETWORK_REQUEST_DEFAULT_READ_TIMEOUT = 45 * 1000;
    public static int NETWORK_REQUEST_MAX_READ_TIMEOUT = 45 * 1000;
    public static int NETWORK_REQUEST_MIN_READ_TIMEOUT = 10 * 1000;

    public static final String CSRF = "csrf";

    // ---------------------------------------------------------------------------------------
    // Initialize the device's API client
    // ---------------------------------------------------------------------------------------
    public static void initializeApiClient(Context context) {
        if (API_CLIENT == null) {
            // API client type.
            API_CLIENT = DeviceUtils.isTablet(context) ? "ANDROID_TABLET" : "ANDROID";
        }
    }

    public static String getApiClient() {
        return API_CLIENT;
    }

    // ---------------------------------------------------------------------------------------
    // Initialize the device's default user agent
    // ---------------------------------------------------------------------------------------
    public static void initializeDefaultUserAgent(Context context) {
        if (DEFAULT_USER_AGENT == null) {
            StringBuilder userAgent = new StringBuilder("Personal Capital");
            // Version name - i.e. (X.X.X)
            String versionName = AppUtils.getVersionName(context);
            if (!TextUtils.isEmpty(versionName)) {
                userAgent.append(" " + versionName);
            }
            // Version code - i.e. (rv:X)
            String versionCode = AppUtils.getVersionCode(context);
            if (!TextUtils.isEmpty(versionCode)) {
                userAgent.append(" rv:" + versionCode);
            }
            // Device brand and model
            String deviceBrand = DeviceUtils.getDeviceBrand() + " " + DeviceUtils.getDeviceModel() + "; ";
            // Platform information
            String versionInformation = "Platform Version " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;

            // Platform
            String platform = API_CLIENT;
            userAgent.append(" (").append(deviceBrand).append(versionInformation).append(") " + platform);
            DEFAULT_USER_AGENT = userAgent.toString();
        }
    }

    public static String getDefaultUserAgent() {
        return DEFAULT_USER_AGENT;
    }

    public static String UTF8() {
        return "UTF-8";
    }

    // -------------------------------------------------------------------------------------
    // TLS support for devices running API 19 (Android 4.4) and below, which may have
    // outdated cipher suites.
    // -------------------------------------------------------------------------------------
    public static void httpURLConnectionWithTSLSupport(HttpURLConnection urlConnection) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if(urlConnection instanceof HttpsURLConnection) {
                try {
                    ((HttpsURLConnection)urlConnection).setSSLSocketFactory(new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
