package device.id;

import java.util.List;
import java.util.Map;

/**
 * Saved device ids an IdentifierProvider restores from: the current record of each id by its key,
 * and the history of changes of all ids.
 */
public class SlideItemView {
    private Map<String, IdRecord> records;
    private List<IdHistoryEntry> history;

    public Map<String, IdRecord> getRecords() {
        return records;
    }

    public List<IdHistoryEntry> getHistory() {
        return history;
    }
}
