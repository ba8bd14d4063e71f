/*
 * Tracks the current folder of a browser along with its path segments, every visit and a
 * recent-history list capped at 20 entries. navigateTo is the one place that changes current, and
 * it refreshes segments, visited and history together. Segments are the path split on the
 * separator, and buildPathTo joins a prefix of them back into a path. The state travels as a
 * Parcelable, but the history slot is always written empty, so history must be brought back with
 * restoreHistory.
 */
package com.dorvira.example.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class NaviInfo implements Parcelable
{
    protected PathInfo current;
    protected ArrayList segments;
    protected ArrayList visited;
    protected ArrayList history;
    protected boolean busy;
    protected int selectedIndex;

    public NaviInfo()
    {
        init("", false);
    }

    public NaviInfo(Parcel in) {
        // Fields are read in the order writeToParcel writes them: current, busy, selectedIndex,
        // then the segments, visited and history lists.
        current = new PathInfo(in);
        
        boolean[] tmpBool = new boolean[1];
        in.readBooleanArray(tmpBool);
        busy = tmpBool[0];

        selectedIndex = in.readInt();
        segments = new ArrayList();
        visited = new ArrayList();
        in.readTypedList(segments, PathInfo.CREATOR);
        in.readTypedList(visited, PathInfo.CREATOR);

        ArrayList temp = new ArrayList();
        in.readTypedList(temp, PathInfo.CREATOR);
        // The history slot holds the empty list that writeToParcel wrote, so history comes out
        // empty here.
        history = new ArrayList(temp);
    }

    public PathInfo getCurrent() {
        return current;
    }

    public List getHistory() { return history; }

    public void removeHistoryAt(int index) { history.remove(index); }

    public void clearHistory() { history.clear(); }

    public PathInfo getSegment(int index) {
        return ((PathInfo) segments.get(index));
    }

    public String buildPathTo(int index) {
        StringBuilder sb = new StringBuilder();
        // Each segment gets a leading separator. For segments storage, emulated, 0 and index 1
        // this gives "/storage/emulated".
        for (int i = 0; i <= index; i++) {
            sb.append(File.separator);
            sb.append(((PathInfo) segments.get(i)).getPath());
        }
        return FormatUtil.removeTrailingSeparator(sb.toString(), File.separatorChar);
    }

    public int getSegmentCount() {
        return segments.size();
    }

    protected void init(String fullpath, boolean isDirectory) {
        current = new PathInfo(fullpath, isDirectory);
        segments = new ArrayList();
        visited = new ArrayList();
        history = new ArrayList();

        // -1 means no item selected.
        selectedIndex = -1;
    }

    public void restoreHistory(List savedHistories) {
        if (savedHistories != null) {
            for (PathInfo item : (List<PathInfo>)savedHistories)
                this.history.add(item);
        }
    }

    public void onPathChanged(String fullpath) {

    }

    /**
     * 다른 폴더로 이동
     * 
     * @param destination - 목적지 폴더
     */
    public void navigateTo(PathInfo destination ) {
        // 목적지가 없거나, 이동하려고 하는 폴더가 현재의 폴더와 같다면 무시.
        if (destination.isEmpty() || destination.equals(current))
            return;

        current = destination;
        segments = splitPath(current);

        // visited grows on every navigation and is never de-duplicated here, unlike history.
        visited.add(current);
        
        // PathInfo equality is by path, so an older entry for the same folder is replaced by the
        // new one with its fresh timestamp.
        if (history.contains(current))
            history.remove(current); // 만일 이미 있다면 중복 방지를 위해 지워준다.
        
        history.add(current);
        
        Collections.sort(history, new PathInfoComparator(this));

        // Trims from the end after sorting, so the entries that PathInfoComparator puts last are
        // dropped.
        while (history.size() > 20) // 20개 까지만 저장
            history.remove(history.size() - 1);
    }

    /**
     * 경로를 디렉토리별로 분리
     */
    public ArrayList splitPath(PathInfo pathObj) {
        ArrayList result = new ArrayList();

        // StringTokenizer skips empty tokens, so "/storage/emulated/0" gives "storage", "emulated"
        // and "0". Each segment takes on the directory flag of the whole path.
        StringTokenizer st = new StringTokenizer(pathObj.getPath(), File.separator);
        while (st.hasMoreElements()) {
            result.add(new PathInfo((String) st.nextElement(), pathObj.isDirectory()));
        }

        // The root "/" yields no tokens, so a single "/" segment stands in for it.
        if (result.isEmpty()) {
            result.add(new PathInfo(new String(File.separator), pathObj.isDirectory()));
        }
        return result;
    }
    
    public void setBusy (boolean busy) {
        this.busy = busy;
    }
    public boolean isBusy() {
        return busy;
    }

    @Override
    public String toString() {
        return current.getPath();
    }

    @Override
    public boolean equals(Object anObject)
    {
        boolean result = false;
        if (anObject instanceof String)
        {
            result = FormatUtil.isSamePath(current.getPath(), (String) anObject);
        }
        else if (anObject instanceof NaviInfo)
        {
            result = FormatUtil.isSamePath(getCurrent().getPath(), ((NaviInfo) anObject).getCurrent().getPath());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return getCurrent().getPath().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new NaviInfoCreator();

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        current.writeToParcel(out, flags);

        out.writeBooleanArray(new boolean[] { busy });
        out.writeInt(selectedIndex);

        out.writeTypedList(segments);
        out.writeTypedList(visited);
        // An empty list takes the history slot, so the read side always gets an empty history.
        out.writeTypedList(new ArrayList());
    }
}
