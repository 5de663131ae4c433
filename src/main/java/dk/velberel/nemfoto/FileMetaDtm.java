package dk.velberel.nemfoto;

/**
 * Where a saved file is and how many bytes it has.
 */
public class FileMetaDtm {
    private final String path;
    private final long size;

    public FileMetaDtm(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
