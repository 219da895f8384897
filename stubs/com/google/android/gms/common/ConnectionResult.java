// Stand-in for Google Play services' ConnectionResult: the real one needs the Play services app,
// which no host here has. The location stand-in never fails, so nothing creates it.
package com.google.android.gms.common;

public class ConnectionResult {
}
