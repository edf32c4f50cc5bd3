// Stand-in for xCrash's xcrash.ICrashCallback (xcrash-android-lib, an AAR with native parts, not served as a jar).
package xcrash;

/** Told of each captured crash: the tombstone's path, or (when it could not be written) the emergency text. */
public interface ICrashCallback {
    void onCrash(String logPath, String emergency) throws Exception;
}
