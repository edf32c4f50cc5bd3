// Stand-in for xCrash's xcrash.TombstoneManager (xcrash-android-lib, an AAR with native parts, not served as a jar):
// works on the tombstone files the stand-in XCrash writes into its log directory.
package xcrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public final class TombstoneManager {
    private static final String SUFFIX = ".xcrash";

    private TombstoneManager() {
    }

    /** Appends an "extra data:" section, one "key: 'value'" line per entry, to the tombstone at path. */
    public static void appendExtraData(String path, Map<String, String> data) throws IOException {
        StringBuilder section = new StringBuilder("extra data:\n");
        for (Map.Entry<String, String> e : data.entrySet()) {
            section.append(e.getKey()).append(": '").append(e.getValue()).append("'\n");
        }
        section.append('\n');
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(section.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The tombstones in the log directory, oldest first (none before XCrash.init). */
    public static File[] getAllTombstones() {
        File[] files = XCrash.logDir == null ? null : new File(XCrash.logDir).listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Deletes every tombstone in the log directory; false when one could not be deleted. */
    public static boolean clearAllTombstones() {
        boolean all = true;
        for (File file : getAllTombstones()) {
            all &= file.delete();
        }
        return all;
    }
}
