package app.imageload;

/**
 * Where a loaded image is kept, under its key.
 */
public class Cache {
    private String key;
    /**
     * Stays null until a successful response is stored by Engine.
     */
    private byte[] data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
