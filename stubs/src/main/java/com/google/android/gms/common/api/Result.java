// Stand-in for Google Play services' Result (Play services is absent here).
package com.google.android.gms.common.api;

/** The outcome of a Play services call. */
public interface Result
{
    Status getStatus();
}
