// Stand-in for Google Play services' ConnectionResult (Play services is absent here).
package com.google.android.gms.common;

/** Why a GoogleApiClient could not connect. */
public class ConnectionResult
{
    private final int errorCode;

    public ConnectionResult(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
