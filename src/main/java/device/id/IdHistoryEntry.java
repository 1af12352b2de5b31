package device.id;

/**
 * One change of a device id: which id, its old and new value, and when.
 */
public class IdHistoryEntry {
    String key;
    private String oldValue;
    private String newValue;
    private long timestamp;

    public void setKey(String key) {
        this.key = key;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
