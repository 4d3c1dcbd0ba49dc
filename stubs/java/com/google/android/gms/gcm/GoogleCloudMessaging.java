// Stand-in for Google Play services' GoogleCloudMessaging: the type only; no push service here.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
