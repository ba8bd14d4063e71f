/*
 * Wraps a NaviInfo that holds the navigation history and the current path, and passes changes on
 * to registered ActionListener objects. pushPath notifies each listener of the new path, removeAt
 * and reset send onClear, and setBusy sends onEnabledChanged. setPath and setList update NaviInfo
 * without notifying anyone. Listeners are called in the order they were added, on the calling
 * thread.
 */
package com.dorvira.example.search;

import com.pelbetor.unziptoolextrator.actions.ActionListener;
import com.dorvira.example.data.NaviInfo;
import com.dorvira.example.data.PathInfo;

import java.util.ArrayList;
import java.util.List;

public class NaviManager {
    protected NaviInfo naviInfo = new NaviInfo();
    protected List listeners = new ArrayList();

    /**
     * There is no duplicate check, so a listener added twice is notified twice.
     */
    public void addListener(ActionListener actionListener) {
        this.listeners.add(actionListener);
    }

    public String getCurrentPath() {
        return getCurrentInfo().getPath();
    }

    public String getPathAt(int i) {
        return this.naviInfo.getSegment(i).getPath();
    }

    public String getNameAt(int i) {
        // Returns NaviInfo's buildPathTo result for segment i rather than a value read from the
        // segment itself.
        return this.naviInfo.buildPathTo(i);
    }

    public int getSize() {
        return this.naviInfo.getSegmentCount();
    }

    public void setList(List list) {
        this.naviInfo.restoreHistory(list);
    }

    public void pushPath(String str, boolean z) {
        this.naviInfo.navigateTo(new PathInfo(str, z));
        for (ActionListener listener : (List<ActionListener>) this.listeners) {
            listener.onPathChanged(str);
        }
    }

    public void setPath(String str) {
        this.naviInfo.onPathChanged(str);
    }

    public PathInfo getCurrentInfo() {
        return this.naviInfo.getCurrent();
    }

    public List getHistory() {
        return this.naviInfo.getHistory();
    }

    public void removeAt(int i) {
        this.naviInfo.removeHistoryAt(i);
        for (ActionListener listener : (List<ActionListener>) this.listeners) {
            listener.onClear();
        }
    }

    public void reset() {
        this.naviInfo.clearHistory();
        for (ActionListener listener : (List<ActionListener>) this.listeners) {
            listener.onClear();
        }
    }

    public void setBusy(boolean z) {
        this.naviInfo.setBusy(z);
        for (ActionListener listener : (List<ActionListener>) this.listeners) {
            listener.onEnabledChanged(z);
        }
    }

    public boolean isBusy() {
        return this.naviInfo.isBusy();
    }
}
