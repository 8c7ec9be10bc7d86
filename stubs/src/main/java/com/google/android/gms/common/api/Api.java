// Stand-in for Google Play services' Api (Play services is absent here).
package com.google.android.gms.common.api;

/** Names a service a GoogleApiClient is built with. */
public final class Api
{
}
