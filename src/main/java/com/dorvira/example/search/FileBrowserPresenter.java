/*
 * Keeps an in-memory tree of FileItem nodes rooted at "/" and tracks background tasks for a file
 * browser. startTask registers each task by id, with its FileOperation stored in an ItemHolder, in
 * a map that code synchronizes on. onProgress drops the task when it reports it finished. Paths
 * are resolved by splitting on the separator and matching child names level by level, optionally
 * creating missing nodes. Name lookups, unique-name generation and sorting all work on the
 * children of currentFolder, which must be set first; subclasses supply startListing.
 */
package com.dorvira.example.search;

import android.annotation.SuppressLint;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.FileOperation;
import com.dorvira.example.data.SortType;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.c.BundleCallback;
import com.dorvira.lib.baseexplorer.d.ItemsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

public abstract class FileBrowserPresenter implements ProgressListener, ItemsProvider{
	
	/**
	 * Replaced by a new item on each reset, which drops the whole previously built tree.
	 */
	public FileItem rootItem;
	/**
	 * getCurrentPath returns an empty string while this is null, whereas indexOfName and sortBy
	 * dereference it directly.
	 */
	public FileItem currentFolder;
	
    public boolean showHidden;
    public ItemFilter viewFilter;
    
	/**
	 * Starts at 1, so ids drawn from it stay clear of the 0 that findTaskId returns for no match.
	 */
	protected final AtomicLong taskIdCounter = new AtomicLong(1L);
    /**
     * Maps a task id to an ItemHolder whose item is that task's FileOperation; registration,
     * removal and the iterating queries synchronize on this map.
     */
    private Map runningTasks = new HashMap();
    
    /**
     * Maps a task id to a BundleCallback, filled by setTask and read by getTask; unlike
     * runningTasks it is used without locking.
     */
    protected Map itemViews = new HashMap();

    
	public FileBrowserPresenter() {
		this.reset();
	}
	
    protected void reset() {
        this.rootItem = new FileItem("/", 0, 0, true, false);
        currentFolder = null;
        showHidden = false;
        viewFilter = ItemFilter.ALL;
    }
    
    public void onInit() {
    	
    }
    
    /**
     * The holder is looked up under the lock, but hasItem is called after the lock is released; an
     * unknown id is ignored.
     */
    public void cancelTask(long taskId) {
    	ItemHolder holder = null;
        synchronized(runningTasks) {
        	holder = (ItemHolder) runningTasks.get(taskId);
        }
        
        if(holder != null) {
            Logger.log("Presenter", "Task ("+taskId+") request cancel");
    		holder.hasItem();
        }
    }
    
    /**
     * Holds the lock for the whole walk, so startTask and onProgress on other threads wait until
     * hasItem has been called on every holder.
     */
    public void cancelAllTasks() {
        synchronized(runningTasks) {
            Iterator<Long> tasks = runningTasks.keySet().iterator();
        	while(tasks.hasNext()) {
        		long taskId = tasks.next();
        		ItemHolder holder = (ItemHolder) runningTasks.get(taskId);

        		if(holder != null) {
                    Logger.log("Presenter", "Task ("+taskId+","+holder.getItem()+") request cancel");
            		holder.hasItem();
        		}
        	}
        }
    }
    
    /**
     * True when any registered task carries exactly this FileOperation, background listings
     * included; an empty map returns early without taking the lock.
     */
    public boolean isTypeRunning(FileOperation type) {
    	if(runningTasks.size() == 0) {
    		return false;
    	} else {
    		synchronized(runningTasks) {
                Logger.log("core", "working task - " + runningTasks.keySet());
    			
                Iterator<Long> tasks = runningTasks.keySet().iterator();
            	while(tasks.hasNext()) {
            		long taskId = tasks.next();
            		ItemHolder holder = (ItemHolder) runningTasks.get(taskId);
            		FileOperation item = (FileOperation) holder.getItem();
                    if(item == type) {
                    	return true;
                    }
            	}
    		}
    	}
    	
        return false;
    }    
    
    /**
     * Skips BACKGROUP_RECURSIVE_GETLIST tasks, so a presenter whose only tasks are background
     * listings reports nothing running.
     */
    public boolean hasRunningTask() {
    	if(runningTasks.size() == 0) {
    		return false;
    	} else {
    		synchronized(runningTasks) {
                Logger.log("core", "working task - " + runningTasks.keySet());
                Iterator<Long> tasks = runningTasks.keySet().iterator();
            	while(tasks.hasNext()) {
            		long taskId = tasks.next();
            		ItemHolder holder = (ItemHolder) runningTasks.get(taskId);
            		FileOperation item = (FileOperation) holder.getItem();

                    if(item != FileOperation.BACKGROUP_RECURSIVE_GETLIST) {
                    	Logger.log("core", "working task - " + item.toString());
                    	return true;
                    }
            	}
    		}
    	}
    	
        return false;
    }
    
    /**
     * Returns the id of the first task of this type in map order, or 0. It first asks
     * hasRunningTask, so a BACKGROUP_RECURSIVE_GETLIST task is not found when background listings
     * are the only tasks registered.
     */
    public long findTaskId(FileOperation type) {
    	if(hasRunningTask()) {
    		synchronized(runningTasks) {
                Iterator<Long> tasks = runningTasks.keySet().iterator();
            	while(tasks.hasNext()) {
            		long taskId = tasks.next();
            		ItemHolder holder = (ItemHolder) runningTasks.get(taskId);
            		FileOperation item = (FileOperation) holder.getItem();
                    if(item == type) {
                    	return taskId;
                    }
            	}
    		}
    	}
    	
        return 0;
    }
    
    /**
     * Returns the type of the first non-background task in HashMap iteration order, which is
     * unspecified, so with several such tasks the choice is arbitrary; NONE when there is none.
     */
    public FileOperation getRunningType() {
    	FileOperation item = FileOperation.NONE;
    	if(hasRunningTask()) {
    		synchronized(runningTasks) {
                Iterator<Long> tasks = runningTasks.keySet().iterator();
            	while(tasks.hasNext()) {
            		long taskId = tasks.next();
            		ItemHolder holder = (ItemHolder) runningTasks.get(taskId);
            		FileOperation type = (FileOperation) holder.getItem();
            		if(type != FileOperation.BACKGROUP_RECURSIVE_GETLIST) { 
                        Logger.log("core", "working task - " + type.toString());
                    	return type;
            		}
            	}
    		}
    	}
    	
        return item;
    }
    
    // *********************************************************************
    // Methods
    // *********************************************************************
    
    public boolean isShowHidden() {
        return showHidden;
    }

    public void setShowHidden(boolean show) {
        this.showHidden = show;
    }

    public void setViewFilter(ItemFilter filter) {
        this.viewFilter = filter;
    }
	
    /**
     * Unknown paths are ignored, and resolveItem runs without creation, so the tree is not
     * extended.
     */
    public void expandPath(String path) {
        FileItem target = getItemByPath(path);
        if(target == null) {
            return;
        }
        expandRecursively(target);
    }
 
    /**
     * Works depth first: each folder or archive is marked selected and refreshed before its
     * children, and plain files end the recursion without being touched.
     */
    public void expandRecursively(FileItem item) {
    	
        if((item == null) || (!item.isFolder() && !item.isArchive())) {
            return;
        }

        item.setSelected(true);
       
        item.refreshFolderCount();
        item.refreshModified();
        
        int childCount = item.getChildCount();
        for(int index = 0; index < childCount; index++) {
        	FileItem child = (FileItem) item.getChild(index);           
            expandRecursively(child);
        }
    }
    
    /**
     * A trailing separator is stripped first, so "/a/b/" and "/a/b" find the same node; only that
     * node is refreshed, not its subtree.
     */
    public void expandFolder(String name) {
    	String path = FormatUtil.removeTrailingSeparator(name, File.separatorChar);
    
    	FileItem item = resolveItem(path, false);
    	if(item != null) {
    		item.setSelected(true);
    		item.refreshFolderCount();
            item.refreshModified();
    	}
    }
    
    public FileItem getRootItem2() {
    	return rootItem;
    }
    
    public String getCurrentPath() {
        return currentFolder != null ? currentFolder.getPath() : "";
    }    
    
    public void setTask(long taskId, BundleCallback listener) {
    	itemViews.put(taskId, listener);
    }
    
    public BundleCallback getTask(long taskId) {
        return (BundleCallback) itemViews.get(taskId);
    }
    
    // *********************************************************************
    // ProgressListener
    // *********************************************************************

	@Override
	public void onProgress(long taskId) {
		// Treats this callback as task completion: the task is dropped under the lock, and
		// ALZipAndroid is told afterwards, outside the lock.
		synchronized(runningTasks) {
			runningTasks.remove(taskId);
			Logger.log("Presenter", "finish task("+taskId+")");
		}
		
		ALZipAndroid.getInstance().onTaskFinished();
	}

    /**
     * The holder is tagged with its operation before it is put in the map, so the type queries
     * never meet an untyped holder; a null holder registers nothing.
     */
    protected void startTask(long taskId, ItemHolder holder, FileOperation type) {
    	if(holder != null) {
        	holder.setItem(type);
            synchronized(runningTasks) {
            	runningTasks.put(taskId, holder);
            }
    	}
    }
    
	// *********************************************************************
    // Find Methods
    // *********************************************************************
	 
	protected boolean isAbsolutePath (String path) {
		// An empty string is not absolute; otherwise only the first character is checked.
		boolean hasLeadingSlash = !path.isEmpty() && (path.charAt(0) == File.separatorChar);
		return hasLeadingSlash;
	}
	
	/**
	 * resolveItem runs with creation on, so missing components are added to the tree as a side
	 * effect. The result is true when nothing resolves or the item is selected, and false for an
	 * existing unselected item.
	 */
	public boolean isFolderOrMissing(String path) {
		FileItem item = resolveItem(path, true);
		if(item == null) {
			return true;
		}
		if(item.isSelected() == true) {
			return true;
		}
		return false;
	}
	
	/**
	 * Walks from the root by child name and returns true at the first component that is missing or
	 * selected; a selected root answers true at once. Example: for "/a/b", with /a present and
	 * unselected and b absent, the result is true. The result is false only when every component
	 * exists and none is selected.
	 */
	public boolean isTraversable(String path) {
        StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
        StringBuilder builder = new StringBuilder(File.separator);

        FileItem parentItem = rootItem;
		if(parentItem.isSelected() == true) {
			return true;
		}
        while(tokenizer.hasMoreElements()) {
			String token = (String) tokenizer.nextElement();
	    	if(parentItem.getPath().compareTo(new String(File.separator)) == 0)
	    		builder.append(token);
	    	else
	    		builder.append(File.separator+token);

			FileItem childItem = findChildByName(parentItem, token);
			if(childItem == null) {
				return true;
			}
			if(childItem.isSelected()) {
				return true;
			}
			parentItem = childItem;
		}
        
		return false;
	}

	public FileItem getItemByPath(String path) {
		return resolveItem(path, false);
	}
	
	// Walks down the tree one path component at a time; when shouldCreate is set,
	// the missing components are added as new items.
	protected FileItem resolveItem(String path, boolean shouldCreate) {
		// The root path short-circuits before the trailing separator is stripped.
		if(path.compareTo(rootItem.getPath()) == 0) {
			return rootItem;
		}
		path = FormatUtil.removeTrailingSeparator(path, File.separatorChar);
		if(path.isEmpty() == true) {
			return null;
		}
		FileItem parentItem = rootItem;
		FileItem resultItem = null;
		
		List<String> tokens = new ArrayList<String>();
		{
	        StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
	        while(tokenizer.hasMoreElements()) {
	        	String token = (String) tokenizer.nextElement();
	        	tokens.add(token);
	        }
	        if(tokens.isEmpty() == true) {
	        	return null;
	        }
		}

		int tokenCount = tokens.size();
		boolean found = false;
		int index = 0;
		// At each level the token is matched against the last path segment of each child, skipping
		// upper-folder entries. A child whose full path equals the whole request ends the loop as
		// the result; otherwise it becomes the next parent. On a miss the loop breaks before index
		// is incremented, so index stays on the first unmatched token.
		for(index = 0; resultItem == null && index < tokenCount; index++) {
			String token = (String) tokens.get(index);

			found = false;
            int childCount = parentItem.getChildCount();
            for(int i = 0; i < childCount; i++) {
            	FileItem child = (FileItem) parentItem.getChild(i);
                if(child.isUpperFolder() == true) {
                	continue;
                }
                
                String name = FormatUtil.getFileName(child.getPath(), '/', true);
                int compareTo = name.compareTo(token);
                if(compareTo == 0) {
            		found = true;
            		
                	if(path.compareTo(parentItem.getChild(i).getPath()) == 0) {
                		resultItem = (FileItem) parentItem.getChild(i);
                		found = true;
                	}
                	parentItem = (FileItem) parentItem.getChild(i);
                	break;
                }
            }
            if(found == false) {
            	break;
            }
		}
		// Every token matched but no child's path equalled the request exactly, so the deepest
		// matched node is taken.
		if(found == true && resultItem == null) {
			resultItem = parentItem;
		}
		// Example: the tree holds /a and the request is /a/b/c with creation on. b misses at index
		// 1, so /a/b is added under /a and /a/b/c under it, and /a/b/c is returned. Without
		// creation a miss returns null.
		if(found == false && shouldCreate == true) {
			for(; index<tokenCount; index++) {
				String token = (String) tokens.get(index);
            
				String fullPath = FormatUtil.appendSeparator(parentItem.getPath(), File.separatorChar);
				fullPath += token;
				resultItem = new FileItem(new File(fullPath));
				parentItem.addChild(resultItem);
				
				// When hidden items are off, a newly created hidden child marks its parent
				// selected.
				if(resultItem.isHidden() == true && this.showHidden == false) {
					parentItem.setSelected(true);
				}
				parentItem = resultItem;
			}
		}
		
		return resultItem;
	}
	
    /**
     * Compares getName exactly and case sensitively, unlike resolveItem, which compares the last
     * segment of getPath.
     */
    public FileItem findChildByName(FileItem parentItem, String name) {
    	FileItem child;
    	
        int size = parentItem.getChildCount();
        for(int i = 0; i < size; i++) {
        	child = (FileItem) parentItem.getChild(i);
            if(child.isUpperFolder() == true) {
            	continue;
            }
            
            int compareTo = child.getName().compareTo(name);
            if(compareTo == 0) {
                return child;
            }
        }
        
        return null;
    }

    public boolean hasName(String name, boolean ignoreCase) {
    	return indexOfName(name, ignoreCase) != -1;
    }
    
    /**
     * Suffixes always count from the original name: if "Doc" and "Doc (1)" exist, the result is
     * "Doc (2)", never "Doc (1) (1)".
     */
    @SuppressLint("DefaultLocale")
	public String makeUniqueName(String name, boolean ignoreCase) {
    	int postfix = 1;
    	String newName = name;
    	
    	while(hasName(newName, ignoreCase)) {
    		newName = String.format("%s (%d)", name, postfix);
    		
    		postfix++;
    	}
    	
    	return newName;
    }

    /**
     * Tries the names in random order, each once per round: round 0 uses them as given, and round
     * n appends " (n)". Example with names A and B both taken: the next round tries "A (1)" or "B
     * (1)", whichever comes up first. Matching ignores case.
     */
    public String pickUniqueName(String[] names) {
        Random random = new Random();
        
        Set set = new LinkedHashSet();
        int seed = 0;
        while(true) {
            while(set.size() < names.length) {
            	Integer key = random.nextInt(names.length);
            	if(set.add(key) == false) {
            		continue;
            	}
            	
                String newName = seed == 0 ? names[key] : String.format("%s (%d)", names[key], seed);
        		if(indexOfName(newName, true) == -1) {
        			return newName;
        		}
            }
            
            seed++;
            
            set.clear();
        }
    }
    
    /**
     * A staged search across the candidate lists, used only when contacts, maskedUsers and
     * maskedContacts are all non-null and non-empty; otherwise it falls back to pickUniqueName
     * over users. Every availability check goes through indexOfName with case ignored.
     */
    public String pickUniqueNameFromCandidates(String[] users, String[] contacts, String[] maskedUsers, String[] maskedContacts, String scenario, String prefix) {
    	if(contacts != null && maskedUsers != null && maskedContacts != null) {
    		if(contacts.length != 0 && maskedUsers.length != 0 && maskedContacts.length != 0) {
                // Starting stage: 4 when every masked contact is taken, 2 when some masked contact
                // is free but every contact is taken, otherwise 0.
                int stage = 0;
                boolean allTaken = true;
                for(String contact : maskedContacts) {
                    if(indexOfName(contact, true) != -1) {
                    	continue;
                    }
                    
                    allTaken = false;
                    break;
                }
                if(allTaken != true) {
                    allTaken = true;
                    for(String contact : contacts) {
                        if(indexOfName(contact, true) != -1) {
                        	continue;
                        }
                        
                        allTaken = false;
                        break;
                    }
                    if(allTaken) {
                        stage = 2;
                    }
                } else {
                    stage = 4;
                }
                
                Random random = new Random();
                Set set = new LinkedHashSet();
                // Taken names are rewritten with the prefix in these copies, so the caller's
                // arrays keep their values.
                String[] cloneUsers = users.clone();
                String[] cloneFixedUsers = maskedUsers.clone();
                
        		// Failure counts per slot; once any single slot has failed five times, the stage
        		// advances.
        		List<Integer> randomNumbers = new ArrayList<Integer>(cloneUsers.length);
        		for(int i=0; i<cloneUsers.length; i++) {
        			randomNumbers.add(0);
        		}
        		List<Integer> fixedRandomNumbers = new ArrayList<Integer>(cloneFixedUsers.length);
        		for(int i=0; i<cloneFixedUsers.length; i++) {
        			fixedRandomNumbers.add(0);
        		}
        		
        		int retryCount = 0;
                while(true) {
                    set.clear();
                	// Stage 0 returns a random user if that name is free; otherwise the slot is
                	// prefixed, so the next hit on it tries a new variant. Example with prefix
                	// "Dr": "Ann" is taken, so the slot tries "Dr Ann", then "Dr Dr Ann".
                	if(stage == 0) {
                        Integer index = random.nextInt(cloneUsers.length);
                        String newTitle = cloneUsers[index];
                		if(indexOfName(newTitle, true) == -1) {
                			return newTitle;
                		}

                		newTitle = String.format("%s %s", prefix, newTitle);
                		cloneUsers[index] = newTitle;
                		
                		int updatedQuantity = randomNumbers.get(index)+1;
                		randomNumbers.set(index, updatedQuantity);
                		if(Collections.max(randomNumbers) >= 5) {
                			stage++;
                		}
                	} else if(stage == 1) { 
                        for(int i=0; i<contacts.length; i++) {
                        	String newTitle = contacts[i];
                    		if(indexOfName(newTitle, true) == -1) {
                    			return newTitle;
                    		}
                        }
                        stage++;
                	} else if(stage == 2) {
                        Integer index = random.nextInt(cloneFixedUsers.length);
                        String newTitle = cloneFixedUsers[index];
                		if(indexOfName(newTitle, true) == -1) {
                			return newTitle;
                		}

                		newTitle = String.format("%s %s", prefix, newTitle);
                		cloneFixedUsers[index] = newTitle;
                		
                		int updatedQuantity = fixedRandomNumbers.get(index)+1;
                		fixedRandomNumbers.set(index, updatedQuantity);
                		if(Collections.max(fixedRandomNumbers) >= 5) {
                			stage++;
                		}
                	} else if(stage == 3) {
                        for(int i=0; i<maskedContacts.length; i++) {
                        	String newTitle = maskedContacts[i];
                    		if(indexOfName(newTitle, true) == -1) {
                    			return newTitle;
                    		}
                        }
                        stage++;
                	} else {
                		// Stage 4 never advances: it tries the scenario text, then "scenario X 1",
                		// "scenario X 2" and so on until one is free.
                		String newTitle;
                		if(retryCount == 0)
                			newTitle = scenario;
                		else
                			newTitle = String.format("%s X %d", scenario, retryCount);
                		
                		if(indexOfName(newTitle, true) == -1) {
                    		return newTitle;
                		}
                		retryCount++;
                	}
                }
    		}
    	}
    	
		String title = pickUniqueName(users);
    	return title;
    }
    
    /**
     * A linear scan of currentFolder's children that returns the first position whose name
     * matches, or -1; currentFolder must be non-null.
     */
    public int indexOfName(String name, boolean ignoreCase) {
        for(int i=0; i<currentFolder.getChildCount(); i++) {
        	Node child = currentFolder.getChild(i);
        	
        	boolean compareTo;
            if(ignoreCase) {
            	compareTo = child.getName().compareToIgnoreCase(name) == 0;
            } else {
            	compareTo = child.getName().compareTo(name) == 0;
            }
            if(compareTo) {
                return i;
            }
        }

        return -1;
    }
    
    // *********************************************************************
    // Sort Methods
    // *********************************************************************
    
	public void sortBy(SortType type, boolean ascending) {
    	// Sorts the list returned by currentFolder.getChildren with Collections.sort; a SortType
    	// outside these four leaves the list untouched.
    	if(type == SortType.NAME) {
    		sortByName(currentFolder.getChildren(), ascending);
    	} else if(type == SortType.SIZE) {
    		sortBySize(currentFolder.getChildren(), ascending);
    	} else if(type == SortType.TIME) {
    		sortByTime(currentFolder.getChildren(), ascending);
    	} else if(type == SortType.TYPE) {
    		sortByType(currentFolder.getChildren(), ascending);
    	}
    }
	
    public static void sortFolderFirst(List items, boolean ascending) {
        Collections.sort(items, new FolderFirstComparator(ascending));
    }

    public static void sortByName(List fileList, boolean ascending) {
        Collections.sort(fileList, new NameComparator(ascending));
    }
    
    protected static void sortBySize(List fileList, boolean ascending) {
        Collections.sort(fileList, new SizeComparator(ascending));
    }

    protected static void sortByTime(List fileList, boolean ascending) {
        Collections.sort(fileList, new TimeComparator(ascending));
    }

    protected static void sortByType(List fileList, boolean ascending) {
        Collections.sort(fileList, new TypeComparator(ascending));
    }

	public abstract long startListing(String path, ActionHandler listener);
}
