// Stand-in for Google Mobile Ads' InitializationStatus (no member of it is in use).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
