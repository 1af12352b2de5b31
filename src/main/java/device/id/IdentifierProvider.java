/*
 * Tracks one device identifier under a key name. Subclasses supply the raw value through
 * fetchRawId, and refresh normalizes it and records changes. Each accepted change updates the
 * current record's value, timestamp and change count, and appends an old-to-new entry to a history
 * capped at ten. State can be seeded from a stored view with restoreFrom or the setters before
 * refreshing.
 */
package device.id;

import cn.jiajixin.nuwa.Hack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class IdentifierProvider {
    private final int maxHistorySize = 10;
    private final int staleThreshold = 20;
    private final String keyName;
    private IdRecord currentRecord;
    private List<IdHistoryEntry> history;

    public IdentifierProvider(String keyName) {
        this.keyName = keyName;
        Class<Hack> hackClass = Hack.class;
    }

    public boolean refresh() {
        return updateRecord();
    }

    public String getKeyName() {
        return keyName;
    }

    public boolean needsRefresh() {
        // True when there is no record yet or the record has changed at most 20 times; a record
        // with 21 changes returns false.
        return currentRecord == null || currentRecord.getChangeCount() <= 20;
    }

    private boolean updateRecord() {
        String previousValue = currentRecord == null ? null : currentRecord.getValue();
        int currentCount = currentRecord == null ? 0 : currentRecord.getChangeCount();
        String rawId = normalizeId(fetchRawId());

        // Returns false without touching any state when the normalized value is null or equals the
        // stored one, so repeated refreshes of a stable ID add no history.
        if (rawId == null || rawId.equals(previousValue)) {
            return false;
        }

        // The existing record object is updated in place rather than replaced, so callers already
        // holding it see the new value.
        IdRecord updatedRecord = currentRecord;
        if (updatedRecord == null) {
            updatedRecord = new IdRecord();
        }
        updatedRecord.setValue(rawId);
        updatedRecord.setTimestamp(System.currentTimeMillis());
        updatedRecord.setChangeCount(currentCount + 1);

        // Create history entry
        IdHistoryEntry historyEntry = new IdHistoryEntry();
        historyEntry.setKey(keyName);
        historyEntry.setNewValue(rawId);
        historyEntry.setOldValue(previousValue);
        historyEntry.setTimestamp(updatedRecord.getTimestamp());

        if (history == null) {
            history = new ArrayList<>(2);
        }
        history.add(historyEntry);

        // Trim history if it exceeds max size
        if (history.size() > maxHistorySize) {
            // Only one entry is dropped per call. A history that grows one entry at a time
            // therefore stays at ten: the eleventh add removes the oldest.
            history.remove(0);
        }

        currentRecord = updatedRecord;
        return true;
    }

    public IdRecord getCurrentRecord() {
        return currentRecord;
    }

    public void setCurrentRecord(IdRecord record) {
        currentRecord = record;
    }

    public List<IdHistoryEntry> getHistory() {
        return history;
    }

    public void setHistory(List<IdHistoryEntry> history) {
        this.history = history;
    }

    public abstract String fetchRawId();

    public String normalizeId(String rawId) {
        if (rawId == null) {
            return null;
        }

        String trimmed = rawId.trim();
        // For example, " Unknown " and " 0 " both become null, while " abc " becomes "abc".
        if (trimmed.length() == 0 || "0".equals(trimmed) || "unknown".equals(trimmed.toLowerCase(Locale.US))) {
            return null;
        }

        return trimmed;
    }

    public void restoreFrom(SlideItemView itemView) {
        // Replaces the current record, with null if the view holds none for this key. Matching
        // history entries are appended to any existing list without trimming.
        currentRecord = (IdRecord) itemView.getRecords().get(keyName);

        List<IdHistoryEntry> allHistory = itemView.getHistory();
        if (allHistory != null && allHistory.size() > 0) {
            if (history == null) {
                history = new ArrayList();
            }
            for (IdHistoryEntry entry : allHistory) {
                if (keyName.equals(entry.key)) {
                    history.add(entry);
                }
            }
        }
    }
}
