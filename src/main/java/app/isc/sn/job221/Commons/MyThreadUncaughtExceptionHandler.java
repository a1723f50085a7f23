/*
 * Logs an uncaught throwable with its message, thread name and stack trace at error level, and
 * does nothing else.
 */
package app.isc.sn.job221.Commons;

import android.util.Log;

public class MyThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    @Override
    public void uncaughtException(final Thread thread, final Throwable ex)
    {
        Log.e("MY MESSAGE", "Received exception \'" + ex.getMessage() + "\' from thread " + thread.getName(), ex);
    }
}
