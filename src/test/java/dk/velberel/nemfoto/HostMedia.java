package dk.velberel.nemfoto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Test helper: the host's media provider ("media"), in place of the empty one Robolectric has. It
 * lists the test's files in the device's album and serves each by the uri the photo picker hands
 * back: its row and its content.
 */
public class HostMedia extends ContentProvider {
    private static final List<String> COLUMNS = List.of(FileColumns._ID, FileColumns.DATA, FileColumns.DATE_ADDED, FileColumns.MEDIA_TYPE, FileColumns.MIME_TYPE);
    private final Map<Uri, Object[]> rows = new LinkedHashMap<>();
    /** The descriptors handed out, so that a test sees whether the app closed them. */
    public final List<ParcelFileDescriptor> opened = new java.util.ArrayList<>();

    public static HostMedia register() {
        return Robolectric.setupContentProvider(HostMedia.class, "media");
    }

    /** Adds the file and returns the uri the photo picker gives for it. */
    public Uri add(File file, int mediaType, String mimeType) {
        long id = rows.size() + 1;
        Uri uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/" + id);
        rows.put(uri, new Object[]{id, file.getAbsolutePath(), id, mediaType, mimeType});
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Uri, Object[]> row : rows.entrySet()) {
            if (uri.equals(row.getKey()) || uri.equals(MediaStore.Files.getContentUri("external"))) {
                cursor.addRow(Arrays.stream(columns).map(column -> row.getValue()[COLUMNS.indexOf(column)]).toArray());
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File((String) rows.get(uri)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
        opened.add(descriptor);
        return descriptor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
