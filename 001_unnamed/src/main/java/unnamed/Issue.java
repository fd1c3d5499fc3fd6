/*
 * Contract for one reported issue: its category, hidden flag, key, integer value and named event
 * listeners.
 */
package unnamed;

import java.util.EventListener;
import java.util.Map;

public abstract interface Issue
{

    public abstract IssueCategory getCategory();

    public abstract boolean isHidden();

    public abstract String getKey();

    public abstract int getValue();

    public abstract Map<String, EventListener> getListeners();
}
