/*
 * Models one node of a browsed file tree that can be passed between Android components as a
 * Parcelable. Entry kinds (folder, archive, hidden, link, the ".." upper entry, inside-archive)
 * are bit flags packed into one long, and every is* query tests its own bit. Children are added
 * through addChild, which sets their parent, passes the in-archive flag down and keeps folderCount
 * in step. A synthetic ".." entry is inserted at most once per load, guarded by childrenLoaded,
 * and the count methods subtract it when asked. The compareBy* methods give the orderings used to
 * sort a listing.
 */
package com.dorvira.example.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.search.FileBrowserPresenter;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.example.util.NaturalOrderComparator;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class FileItem implements Parcelable, Node
{
    protected String path = "";
    protected long modified;
    protected long size;
    // Bit set of EntryType flag values. Use the mark/set methods or OR in a flag so existing bits
    // are kept.
    protected long attributes;
    protected boolean selected;
    // Raw list of FileItem nodes. The ".." upper entry, when present, is stored here like any
    // other child.
    protected ArrayList children = new ArrayList();
    protected FileItem parent;
    // True once a ".." entry has been added for the current children. It stops addParentEntry from
    // inserting a second one, and it tells the count methods that one child is that entry.
    protected boolean childrenLoaded;
    protected boolean showHidden;
    // Counts folder children, including the ".." entry, which is created as a directory.
    protected int folderCount;

    // Name shown for a link entry in place of the file name, when it is not empty.
    protected String linkTarget = "";

    public FileItem(String fullpath, long entry_modified, long entry_size, boolean isDirectory, boolean isHidden)
    {
        this.init(fullpath, entry_modified, entry_size, isDirectory, isHidden);
    }
    
    public FileItem (FileItem rh) {
        this(rh, true);
    }
    
    public FileItem (FileItem rh, boolean copyChildren) {
        // Scalar fields are copied. linkTarget is not copied and keeps its initial empty value.
        this.path = rh.getPath();
        this.modified = rh.getDate();
        this.size = rh.getSize();
        this.attributes = rh.getAttributes();
        
        if (copyChildren) {
            // The child objects are shared, not cloned. addChild re-points each one's parent to
            // this new copy, so the source item no longer owns them.
            for (FileItem i : (ArrayList<FileItem>) rh.children)
                this.addChild(i);
        }
        
        this.selected = rh.isSelected();
        this.parent = (FileItem) rh.getParent();
        // Reset after the loop, even if an upper-folder child set it to true during addChild.
        this.childrenLoaded = false;
        this.showHidden = rh.isShowHidden();
        // Replaces the count that addChild built up in the loop with the source's count.
        this.folderCount = rh.folderCount;
    }
    
    public FileItem(File f) {
        init(f.getAbsolutePath(), f.lastModified(), f.length(), f.isDirectory(), f.isHidden());
    }

    public FileItem(Parcel in) {
        readFromParcel(in);
    }
    
    // Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
    // must be done in both methods or the stream goes out of step.
    public void readFromParcel(Parcel in) {
        path = in.readString();
        modified = in.readLong();
        size = in.readLong();
        attributes = in.readLong();
        
        // Uses this class's loader so the nested FileItem children can be rebuilt. Each child is
        // added through addChild, so parent links and folderCount are rebuilt as well.
        Parcelable[] tmpChildren = in.readParcelableArray(getClass().getClassLoader());
        if (tmpChildren != null)
        {
            for (Parcelable child : tmpChildren) {
                addChild((FileItem) child);
            }
        }
        
        // Each boolean was written as its own one-element array, so one buffer is reused for three
        // separate reads.
        boolean[] tmpBool = new boolean[1];
        in.readBooleanArray(tmpBool);
        selected = tmpBool[0];
        
        in.readBooleanArray(tmpBool);
        childrenLoaded = tmpBool[0];
        
        in.readBooleanArray(tmpBool);
        showHidden = tmpBool[0];
        
        folderCount = in.readInt();
        
        linkTarget = in.readString();
    }
    
    private void init (String fullpath, long entry_modified, long entry_size, boolean isDirectory, boolean isHidden) {
        setPath(fullpath);
        setModified(entry_modified);
        setSize(entry_size);
        if (isDirectory) {
            // Assigned, not ORed: an item gets exactly one of FOLDER, FILE or ARCHIVE as its base
            // kind.
            attributes = EntryType.FOLDER.getFlagValue();
        } else {
            attributes = EntryType.FILE.getFlagValue();
            
            if (fullpath != null) {
                String filename = FormatUtil.getFileName(fullpath, File.separatorChar, true);
                // A file whose name FormatUtil judges extractable has its FILE flag replaced by
                // ARCHIVE.
                if (FormatUtil.isExtractableFile(filename)) {
                    attributes = EntryType.ARCHIVE.getFlagValue();
                }
            }
        }
        
        if (isHidden)
            attributes |= EntryType.HIDDEN.getFlagValue();

        // New items start out selected. The copyChildrenFrom and assignChildrenFrom methods clear
        // this on the receiving folder.
        selected = true;
        folderCount = 0;

        childrenLoaded = false;
        showHidden = false;
    }
    
    public String getExtension() {
        if (isFolder())
            return "";
        
        String parentPath = FormatUtil.getFileName(path, File.separatorChar, true);
        return FormatUtil.getExtension(parentPath);
    }
    
    public void setModified(long time) {
        this.modified = time;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String fullpath) {
        this.path = fullpath;
    }

    // Takes one off for the ".." entry when it has been loaded. For example, three real folders
    // plus ".." give folderCount 4, and getFolderCount(true) returns 3.
    public int getFolderCount (boolean alwaysExcludesParent) {
        if (alwaysExcludesParent && isChildrenLoaded()) {
            return this.folderCount - 1;
        }

        return this.folderCount;
    }

    // Example: children are "..", three folders and two files. countChildren(true) is 5 and
    // getFolderCount(true) is 3, so 2 files.
    public int getFileCount (boolean alwaysExcludesParent) {
        return countChildren(alwaysExcludesParent) - getFolderCount(alwaysExcludesParent);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getDate() {
        return modified;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getName() {
        // The upper entry's path is the parent directory, so its display name is fixed to "..".
        if (isUpperFolder())
            return "..";

        if (isLink() && (linkTarget.isEmpty() == false))
            return linkTarget;

        return FormatUtil.getFileName(path, File.separatorChar, true);
    }
    
    public long getAttributes() {
        return attributes;
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public Node getChild(int i) {
        return (Node) children.get(i);
    }

    @Override
    public int getChildCount() {
        return countChildren(false);
    }
    
    public int countChildren (boolean skipUpper) {
        // Subtracts one only when the ".." entry is marked as loaded. With skipUpper false the raw
        // list size is returned.
        if (isChildrenLoaded() && skipUpper) {
            return children.size() - 1;
        } else {
            return children.size();
        }
    }

    public boolean isHidden() {
        return ((attributes & EntryType.HIDDEN.getFlagValue()) == EntryType.HIDDEN.getFlagValue());
    }

    public boolean isFolder() {
        return ((attributes & EntryType.FOLDER.getFlagValue()) == EntryType.FOLDER.getFlagValue());
    }
    
    public boolean isUpperFolder() {
        return ((attributes & EntryType.UPPERFOLDER.getFlagValue()) == EntryType.UPPERFOLDER.getFlagValue());
    }

    public boolean isArchive() {
        return ((attributes & EntryType.ARCHIVE.getFlagValue()) == EntryType.ARCHIVE.getFlagValue());
    }

    public boolean isInArchive() {
        return ((attributes & EntryType.INARCHIVE.getFlagValue()) == EntryType.INARCHIVE.getFlagValue());
    }

    public boolean isLink() {
        return ((attributes & EntryType.LINK.getFlagValue()) == EntryType.LINK.getFlagValue());
    }

    public String getDisplayPath() {
        // Folders show their name. Files go through getFileName with false rather than true.
        return (isFolder()) ? getName() : FormatUtil.getFileName(path, File.separatorChar, false);
    }

    public void addParentEntry(String path) {
        // Runs only once per load. clearChildren resets the flag so the next load can add a fresh
        // entry.
        if (childrenLoaded == false) {
            childrenLoaded = true;
            
            // The parent is worked out with '/' as the separator, whatever the platform separator
            // is.
            String parentPath = FormatUtil.getParentPath(path, '/');
            // The upper entry is a directory, so the addChild below also raises folderCount by
            // one.
            FileItem upperFolder = new FileItem(parentPath, 0, 0, true, false);
            upperFolder.markUpperFolder();
            upperFolder.setShowHidden(showHidden);
            addChild(upperFolder);
        }
    }

    public void addChild(FileItem child) {
        child.setParent(this);
        
        // Any child of an archive or of an entry inside one is flagged INARCHIVE, so the flag
        // spreads down the tree as it is built.
        if (isArchive() || isInArchive())
            child.markInArchive();
        
        children.add(child);
        
        if (child.isFolder())
            folderCount++;
        
        // Adding an upper entry directly, for example while copying children, marks the ".." entry
        // as present, so a later addParentEntry does not add another.
        if (child.isUpperFolder())
            childrenLoaded = true;
    }

    public void setParent(FileItem parent) {
        this.parent = parent;
    }

    /**
     * flag : UPPERFOLDER
     */
    protected void markUpperFolder() {
        attributes |= EntryType.UPPERFOLDER.getFlagValue();
    }
    
    /**
     * flag : INARCHIVE
     */
    public void markInArchive() {
        attributes |= EntryType.INARCHIVE.getFlagValue();
    }
    
    /**
     * flag : ARCHIVE
     * @param setArchive - archive일 경우 true
     */
    public void setArchive(boolean setArchive) {
        if (setArchive)
            attributes |= EntryType.ARCHIVE.getFlagValue();
        else
            attributes &= ~EntryType.ARCHIVE.getFlagValue();
    }

    /**
     * 현재 경로가 루트("/")인지 확인
     */
    public boolean isRoot() {
        String rootPath = "/";
        String myPath = getPath();
        // Exact string match on "/". Paths with a trailing separator or other roots do not count.
        return (myPath.compareTo(rootPath) == 0);
    }
    
    // Refills this node with the real folders of rhs, plus FileInfo entries that are not app
    // packages. The ".." entry is left out. Items go straight into the list, so parent links and
    // folderCount are not updated here.
    public void copyFoldersFrom (FileItem rhs) {
        clearChildren();
        
        for (int i = 0, iSize = rhs.countChildren(false); i < iSize; i++) {
            FileItem rItem = (FileItem) rhs.getChild(i);
            
            if (rItem.isFolder() && !rItem.isUpperFolder()) {
                children.add(rItem);
            } else if (rItem instanceof FileInfo && !((FileInfo) rItem).isAppPackage()) {
                children.add(rItem);
            }
        }

        if (rhs.countChildren(false) > 0) {
            // Sorts by name in ascending order, only when rhs had any children.
            FileBrowserPresenter.sortByName(children, true);
        }
    }
    
    public void copyChildrenFrom (FileItem rhs) {
        clearChildren();
        
        for (int i = 0, iSize = rhs.countChildren(false); i < iSize; i++) {
            FileItem rItem = (FileItem) rhs.getChild(i);
            
            // Each child is a shallow copy made without its own children, so this node gets new
            // objects while rhs keeps its originals.
            FileItem child = new FileItem(rItem, false);
            addChild(child);
        }

        // Outside the root, both this node and rhs get a ".." entry. Each call is skipped if that
        // node already has one.
        if (isRoot() == false) {
            addParentEntry(rhs.getPath());
        
            rhs.addParentEntry(rhs.getPath());
        }
        
        // Select 정보 초기화.
        this.setSelected(false);
        
        this.setShowHidden(rhs.isShowHidden());
    }
    
    // Unlike copyChildrenFrom, this moves the same child objects across. addChild re-points their
    // parent to this node while rhs still lists them.
    public void assignChildrenFrom (FileItem rhs) {
        clearChildren();
        
        for (int i = 0, iSize = rhs.countChildren(false); i < iSize; i++) {
            FileItem rItem = (FileItem) rhs.getChild(i);
            
            addChild(rItem);
        }
        
        if (isRoot() == false) {
            addParentEntry(rhs.getPath());
        
            rhs.addParentEntry(rhs.getPath());
        }
        
        // Select 정보 초기화.
        this.setSelected(false);
        
        this.setShowHidden(rhs.isShowHidden());
    }
    
    public void removeChild (String name) {
        // Removes only the first child whose display name matches. For a link that name is
        // linkTarget, not the file name.
        for (int ii = 0, size = getChildCount(); ii < size; ii++) {
            FileItem tmpItem = (FileItem) children.get(ii);
            
            if (tmpItem.getName().equals(name)) {
                children.remove(ii);

                if (tmpItem.isFolder())
                    folderCount--;

                break;
            }
        }
    }

    public void renameChild (int index, String newPath) {
        FileItem tmpItem = (FileItem) children.get(index);
        if (tmpItem != null) {
            tmpItem.setPath(newPath);
        }
    }
    
    public void removeChildAt (int index) {
        // ArrayList.remove throws when the index is out of range, so callers must pass a valid
        // index. Removing the ".." entry leaves folderCount unchanged.
        FileItem tmpItem = (FileItem) children.remove(index);
        
        if (tmpItem != null && !tmpItem.isUpperFolder()) {
            if (tmpItem.isFolder())
                folderCount--;
        }
    }
    
    public void clearChildren() {
        children.clear();
        folderCount = 0;
        // Also allows the next addParentEntry call to insert a new ".." entry.
        childrenLoaded = false;
    }
    
    public ArrayList getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return path;
    }

    @Override
    public boolean equals(Object anObject)
    {
        boolean result;
        
        if (anObject instanceof FileItem)
        {
            FileItem target = (FileItem) anObject;
            
            // Equal only when the paths match and the display names match too. The name check
            // tells apart links that share a path but point to different targets. A String
            // argument is compared by path only.
            if (FormatUtil.isSamePath(getPath(), target.getPath())) {
                result = (getName().compareTo(target.getName()) == 0);
            } else {
                result = false;
            }
        }
        else if (anObject instanceof String)
        {
            result = FormatUtil.isSamePath(getPath(), (String) anObject);
        }
        else
        {
            result = false;
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Matches equals: links also mix in the display name, and other entries hash by path
        // alone.
        if (isLink()) {
            return getPath().hashCode() + getName().hashCode();
        } else {
            return getPath().hashCode();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order is the read order in readFromParcel and must stay in step with it.
        out.writeString(path);
        out.writeLong(modified);
        out.writeLong(size);
        out.writeLong(attributes);


        // The whole subtree is written recursively through each child's own writeToParcel.
        out.writeParcelableArray((FileItem[]) children.toArray(new FileItem[children.size()]), 0);
        out.writeBooleanArray(new boolean[] { selected });
        out.writeBooleanArray(new boolean[] { childrenLoaded });
        out.writeBooleanArray(new boolean[] { showHidden });
        out.writeInt(folderCount);
        
        out.writeString(linkTarget);
    }

    public static final Parcelable.Creator CREATOR = new FileItemCreator();

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public int compareByName(FileItem compVal, boolean ascending) {
        // Case-insensitive and flipped for descending order. Unlike the other compareBy* methods,
        // this one gives the ".." entry no special place.
        int rtn = getName().compareToIgnoreCase(compVal.getName());
        
        if (!ascending)
            rtn *= -1;
        
        return rtn;
    }
    
    public int compareByType(FileItem compVal, boolean ascending) {
        int rtn = -1; // 리턴 값 default
        
        // When this item is the upper entry, rtn stays at -1 and is not flipped, so ".." sorts
        // first in both directions.
        if (isUpperFolder()) {
            
        } else if (compVal.isUpperFolder()) {
            rtn = 1;
        } else {
            // Folders come before files in ascending order. The flip below applies here too, so in
            // descending order folders follow files.
            if (isFolder() != compVal.isFolder()) {
                if (isFolder()) {
                    rtn = -1;
                } else
                    rtn = 1;
            } else {
                // Natural order compares numbers inside names by value, so "file2" sorts before
                // "file10".
                rtn = NaturalOrderComparator.compareNatural(getName(), compVal.getName());
            }
            
            if (!ascending)
                rtn *= -1;
        }
        
        return rtn;
    }
    
    public int compareByPath(FileItem compVal, boolean ascending) {
        int rtn = -1; // 아래 조건문에 걸리지 않는다면 default로 -1 리턴, 즉 먼저 정렬_오름_이다.
        
        if (isUpperFolder()) {
            
        } else if (compVal.isUpperFolder()) {
            rtn = 1;
        } else {
            if (isFolder() != compVal.isFolder()) {
                if (isFolder()) {
                    rtn = -1;
                } else
                    rtn = 1;
            } else {
                // Despite the variable names, these hold the extensions. Items are grouped by
                // extension, case-insensitively, and then by name.
                String parentPath = getExtension();
                String compParentPath = compVal.getExtension();
                
                rtn = parentPath.compareToIgnoreCase(compParentPath);
                
                if (rtn == 0) {
                    rtn = getName().compareToIgnoreCase(compVal.getName());
                }
            }
            
            if (!ascending)
                rtn *= -1;
        }
        
        return rtn;
    }
    
    public int compareByModified(FileItem compVal, boolean ascending) {
        int rtn = -1;
        
        if (isUpperFolder()) {
            
        } else if (compVal.isUpperFolder()) {
            rtn = 1;
        } else {
            if (isFolder() != compVal.isFolder()) {
                if (isFolder()) {
                    rtn = -1;
                } else
                    rtn = 1;
            } else {
                // Older first in ascending order: equal dates give 0, a later date 1, and an
                // earlier one keeps the default -1.
                if (getDate() == compVal.getDate()) {
                    rtn = 0;
                } else if (getDate() > compVal.getDate()) {
                    rtn = 1;
                }
            }
            
            if (!ascending)
                rtn *= -1;
        }
        
        return rtn;
    }
    
    public int compareBySize(FileItem compVal, boolean ascending) {
        int rtn = -1;
        
        if (isUpperFolder()) {
            
        } else if (compVal.isUpperFolder()) {
            rtn = 1;
        } else {
            if (isFolder() != compVal.isFolder()) {
                if (isFolder()) {
                    rtn = -1;
                } else
                    rtn = 1;
            } else {
                // Smaller first in ascending order. An equal size gives 0, so those items keep
                // their order under a stable sort.
                if (getSize() == compVal.getSize()) {
                    rtn = 0;
                } else if (getSize() > compVal.getSize()) {
                    rtn = 1;
                }
            }
            
            if (!ascending)
                rtn *= -1;
        }
        
        return rtn;
    }
    

    public boolean isChildrenLoaded() {
        return childrenLoaded;
    }
    

    public void setShowHidden (boolean flag) {
        showHidden = flag;
    }
    
    public boolean isShowHidden() {
        return showHidden;
    }
    

    public void setAttributes(long attributes) {
        this.attributes = attributes;
    }
    

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public void recountFolders () {
        this.folderCount = 0;
        // Rebuilds the count from the list after direct edits such as copyFoldersFrom. The ".."
        // entry is a folder, so it is counted.
        for (int i = 0; i < children.size(); i++) {
            if (((FileItem)children.get(i)).isFolder()) {
                this.folderCount++;
            }
        }
    }

    public void refreshModified () {
        String nodePath = this.getPath();

        if (nodePath == null || nodePath.isEmpty()) {
            return;
        }

        File localFile = new File(nodePath);
        if (localFile != null) {
            // File.lastModified returns 0 when the file does not exist or cannot be read.
            setModified(localFile.lastModified());
        }
    }

    public void refreshFolderCount () {
        setFolderCount(0);

        // The count is left at 0 for plain files and for the ".." entry.
        if (!this.isFolder() || this.isUpperFolder()) {
            return;
        }

        String path = this.getPath();
        File dir = new File(path);

        // listFiles returns null when the path is not a readable directory, and the count then
        // stays 0.
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }

        int folderCount = 0;
        for (File child : list) {
            // Every listed entry is counted, files included. Hidden ones are skipped unless
            // showHidden is set.
            if (!showHidden && child.isHidden()) {
                continue;
            }

            ++folderCount;
        }
        this.setFolderCount(folderCount);
    }
}
