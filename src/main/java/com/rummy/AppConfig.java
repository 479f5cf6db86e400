package com.rummy;

/**
 * The value 0 starts neither SDK, as the test checks.
 */
public class AppConfig {
    /**
     * The attribution SDK chosen by the manifest's ad_statistics_type: 1 AppsFlyer, 2 Adjust.
     */
    public static int sdkVersion;
}
