/*
 * An ArrayAdapter that also carries expanded, loading and selected flags for its callers; the
 * adapter never reads these flags itself, and isItemSelectable reports every position as
 * selectable.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SelectableListAdapter<T> extends ArrayAdapter<T> {

    private boolean expanded = false;
    private boolean loading = false;
    private boolean selected = false;

    public SelectableListAdapter(Context context, int layout, List<T> data) {
        super(context, layout, data);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Returns true for any position; subclasses can override it to exclude rows.
     */
    public boolean isItemSelectable(int position) {
        return true;
    }
}
