package com.zalvolio.firebase.core;

/**
 * Plain string codes; renaming a value changes every place that matches on it.
 */
public class Constants {
    public static String ANE_NAME = "com.zalvolio.air.extensions.firebase.core";

    public static String GOOGLE_AVAILABILITY = "onGoogleAvailability";

    public static String MAKE_GOOGLE_AVAILABLE  = "onMakeGoogleAvailable";

    public static String FIS_TOKEN  = "onInstallationsToken";

    public static String FIS_FID  = "onInstallationsId";
}
