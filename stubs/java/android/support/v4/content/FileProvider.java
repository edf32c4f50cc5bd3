// Stand-in for the Android Support Library's android.support.v4.content.FileProvider (support-core-utils 28, served
// only as an AAR): shares the app's own files (files, cache and external files directories) with other apps as
// content://<authority>/root/<file path> URIs, served read or write through openFile. The library's version reads
// its path roots from an XML resource; this one takes those three directories.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The library's attachInfo throws SecurityException when the provider is exported or lacks
 * grantUriPermissions; this stub has no attachInfo and checks neither.
 */
public class FileProvider extends ContentProvider {

    private static final String ROOT = "/root";

    /** The content URI of file; a file outside the app's directories throws IllegalArgumentException. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(ROOT + Uri.encode(shared(context, file).getPath(), "/")).build();
    }

    private static File shared(Context context, File file) {
        try {
            File canonical = file.getCanonicalFile();
            for (File dir : new File[]{context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null)}) {
                if (dir != null && canonical.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return canonical;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private File fileOf(Uri uri) {
        String path = uri.getPath();
        if (path == null || !path.startsWith(ROOT + "/")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return shared(getContext(), new File(path.substring(ROOT.length())));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        // The projection is ignored here and both columns always come back, whereas the library
        // returns only the requested ones of these two.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileOf(uri).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileOf(uri).delete() ? 1 : 0;
    }
}
