// Stand-in for Google Play services' PendingResult (Play services is absent here).
package com.google.android.gms.common.api;

/** A result that is already known; the callback is called as soon as it is set. */
public class PendingResult<R extends Result>
{
    private final R result;

    public PendingResult(R result)
    {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback)
    {
        callback.onResult(result);
    }
}
