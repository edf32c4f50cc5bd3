// Stand-in for xCrash's xcrash.ILogger (xcrash-android-lib, an AAR with native parts): only the levels the stand-in uses.
package xcrash;

public interface ILogger {
    void i(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
