// Stand-in for AdMob's ad request (no ad server can be reached here).
package com.google.android.gms.ads;

public class AdRequest {
}
