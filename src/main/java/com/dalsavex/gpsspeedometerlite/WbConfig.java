/*
 * Holds shared constant strings for store links, a feedback address and the app's identity;
 * appLink appends packageName to a store search query.
 */
package com.dalsavex.gpsspeedometerlite;

public class WbConfig {

    public static final String moreAppsLink = "https://play.google.com/store/search?q=samplestudio";
    public static final String suggestionEmail = "feedback@speedometer.example";
    public static final String packageName = "com.dalsavex.gpsspeedometerlitee";
    public static final String appName = "GPS Speedometer Litee";
    public static final String appLink = "https://play.google.com/store/search?q="+packageName;
}
