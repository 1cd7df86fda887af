package cn.elreza.common.model;

/**
 * One storage root: its path, without a trailing slash, and its available bytes.
 */
public final class StorageEntry {

    private final String path;
    private final long availableSize;

    public StorageEntry(String path, long availableSize) {
        this.path = path;
        this.availableSize = availableSize;
    }

    public String getPath() {
        return path;
    }

    public long getAvailableSize() {
        return availableSize;
    }
}
