// Stand-in for the AppLovin SDK's configuration (no ad server can be reached here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
