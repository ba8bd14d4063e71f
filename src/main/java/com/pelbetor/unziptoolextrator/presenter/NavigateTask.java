package com.pelbetor.unziptoolextrator.presenter;

import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.search.ItemFilter;
import com.dorvira.example.task.BaseTask;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.mystic.ArchiveOptions;
import com.pelbetor.unziptoolextrator.file.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * navigates presenter tree.
 * It moves down from the root item of the presenter item by item, listing
 * each directory on the way when needed, and returns the item denoted by the given path.
 */
class NavigateTask
	extends BaseTask
	implements ArchiveOptions
{
	final ArchivePresenter presenter;


	/**
	 * Constructor
	 *
	 * @param numAccurateTimeout
	 * @param notifier
	 * @param passwordCallback
	 */
	public NavigateTask (ArchivePresenter presenter,
				final long numAccurateTimeout, final ProgressListener notifier,
				final ActionHandler passwordCallback)
	{
		super(numAccurateTimeout, notifier, passwordCallback);

        this.presenter = presenter;
	}


    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object... arg0)
    {
        return this.navigateTo((String[]) arg0);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled(java.lang.Object)
     */
    @Override
    public void onCancelled(Object result)
    {
        this.cancelNavigation((Node) result);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result)
    {
        this.publishNavigation((Node) result);
    }


    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

	/**
	 * Merges the current contents of the directory on disk into its tree item, and for all folders
	 * in it counts the children that are shown.
	 * @param dir directory on disk
	 * @param item tree item of the directory
	 * @return {@code false} if the directory cannot be listed
	 */
	protected boolean populateChildren(File dir, FileItem item)
	{
		// A null listing, meaning the directory cannot be read, makes this method return false and
		// leaves the item untouched.
		File[] files = dir.listFiles();
		boolean isListed = true;

		if (files != null)
		{
			boolean resort = false;
			item.setShowHidden(presenter.showHidden);
			item.recountFolders();

			FileItem list = presenter.newFileItem(dir);
			list.setShowHidden(presenter.showHidden);
			for (File file : files)
			{
				if (presenter.viewFilter == ItemFilter.FOLDER)
				{
					if (!file.isDirectory()) continue;
				}

				// This condition skips hidden files only while hidden files are not shown.
				if (!presenter.showHidden && presenter.showHidden != file.isHidden()) continue;


				FileItem f = presenter.newFileItem(file);
				list.addChild(f);

				if (file.isDirectory())
				{
					// Each shown subfolder gets a count of its own children, using the same
					// filters. This costs one more listing per subfolder.
					File[] children = file.listFiles();
					if (children != null)
					{
						int nFolder = 0;
						for (File curr : children)
						{
							if (presenter.viewFilter == ItemFilter.FOLDER && !curr.isDirectory())
								continue;
							if (!presenter.showHidden && presenter.showHidden != curr.isHidden())
								continue;
							++nFolder;
						}

						f.setFolderCount(nFolder);
					}
				}
			}

			// Both lists are sorted folder first, so the two merges below can walk them in one
			// forward pass.
			ArchivePresenter.sortFolderFirst(list.getChildren(), true);

			synchronized (item)
			{
				// The children are copied first so that items can be removed from the item while
				// this copy is iterated.
				FileItem parent = new FileItem(item.getPath(), 0, 0, true, false);
				parent.copyChildrenFrom(item);

				// remove the items that are no longer on disk
				ArchivePresenter.sortFolderFirst(parent.getChildren(), true);
				boolean isSelected = false;
				int parentIdx = 0;
				for (FileItem o : (ArrayList<FileItem>) parent.getChildren())
				{
					if (o.isUpperFolder()) continue;
					// When hidden items are off, a hidden child that is already in the tree is
					// kept. The item is then flagged as selected, and navigateTo lists a directory
					// again only while that flag is set.
					if (!presenter.showHidden && o.isHidden()) {
						isSelected = true;
						continue;
					}

					boolean isContain = false;
					// parentIdx carries over between tree items, so each disk entry is looked at
					// once. Names are compared ignoring case first, and then by exact case to
					// break ties.
					for (; parentIdx < list.getChildCount(); ++parentIdx)
					{
						String curi = ((FileItem) list.getChild(parentIdx)).getName();
						String curj = o.getName();

						int result = curi.compareToIgnoreCase(curj);
						if (result < 0) continue;
						if (result > 0) break;

						result = curi.compareTo(curj);
						if (result < 0) continue;
						if (result > 0) break;

						isContain = true;
						break;
					}

					if (!isContain)
					{
						item.removeChild(o.getName());
						resort = true;
					}
				}

				// After removals the copy is rebuilt, so that the add pass below sees the current
				// children.
				if (resort)
				{
					parent.copyChildrenFrom(item);
					ArchivePresenter.sortFolderFirst(parent.getChildren(), true);
				}

				int i = 0, j = 0;
				for (FileItem o : (ArrayList<FileItem>) parent.getChildren())
				{
					if (o.isUpperFolder()) continue;

					// i also carries over between tree items. Disk entries left after the last
					// tree item are appended by the loop below.
					for (; i < list.getChildCount(); ++i)
					{
						FileItem a = (FileItem) list.getChild(i);
						String curi = a.getName();
						String curj = o.getName();

						int result = curi.compareToIgnoreCase(curj);
						if (result < 0)
						{
							item.addChild(a);
						}
						else if (result > 0)
						{
							// o is not on disk; a is matched against the next tree item.
							break;
						}
						else if (result == 0)
						{
							++i;
							break;
						}
					}
				}

				for (j = i; j < list.getChildCount(); ++j)
				{
					item.addChild((FileItem) list.getChild(j));
				}

				if (!item.isRoot())
				{
					item.addParentEntry(item.getPath());
				}

				item.setSelected(isSelected);
                isListed = true;

            }


		}
		else
		{
			isListed = false;
		}

		return isListed;
	}


	/**
	 * @param params params[0] is the full path of the directory to navigate into
	 * @return {@link FileItem} denoted by the path or <code>null</code>
	 */
	protected Node navigateTo(String... params)
	{
		// parse path to dirs and filename
		String path = params[0];
		StringTokenizer st = new StringTokenizer(path, File.separator);
		// The disk path is rebuilt from "/", one token at a time. For example, "/sdcard/Download"
		// gives "/sdcard" and then "/sdcard/Download".
		StringBuilder name = new StringBuilder(File.separator);
		File rootFile = new File(name.toString());

		FileItem currentFile = presenter.rootItem;
		// The root is listed again only while it is flagged as selected. If that listing fails,
		// the result is null.
		if (!currentFile.isSelected() || populateChildren(rootFile, currentFile))
		{
			// list all nodes of the path if needed
			if (!isCancelled())
			{
				while (st.hasMoreElements())
				{
					String filename = (String) st.nextElement();
					FileItem parentFile = currentFile;
					// No separator is added after the root, which avoids a path such as
					// "//sdcard".
					if (!(parentFile.getPath().compareTo(new String(File.separator)) == 0)) // current 가 root 가 아닐때
						name.append(File.separator + filename);
					else
						name.append(filename);
					currentFile = presenter.findChildByName(parentFile, filename);


					if (currentFile == null)
					{
						File itemFile = new File(name.toString());

						// A hidden directory that exists is missing from the tree while hidden
						// items are off. It is added on demand so that an explicit path to it can
						// still be opened.
						if (itemFile.exists() && !presenter.showHidden && itemFile.isHidden()) // 해당패스를 찾았지만 숨김폴더일때 예외처리
						{
							currentFile = presenter.newFileItem(itemFile);
							currentFile.setShowHidden(presenter.showHidden);
							parentFile.addChild(currentFile);
						}
						else
						{
							// path not found --> return null
							return null;
						}

					}

					if (isCancelled())
					{
				        // On cancel, the item reached so far is returned, with mode 2.
				        mode = 2;
						return currentFile;
					}

					if (currentFile.isSelected() && !populateChildren(new File(name.toString()), currentFile))
					{
						return null;
					}
				}

				if (currentFile != null)
				{
				    mode = 1;
				}
			}
			else
			{
			    mode = 2;
			}
		}
		else
		{
		    currentFile = null;
		}

        return currentFile;
	}

	protected void publishNavigation(Node node)
	{
	    if (mode == 1 && presenter.resolveItem(node.getPath(), false) != null)
	    {
	    }

        super.onPostExecute(node);
	}

    /**
     * Called when the task is cancelled.
     */
    public void cancelNavigation(Node node)
    {
        super.onCancelled(node);
    }


    @Override
    public boolean hasItem()
    {
        // cancel(true) also interrupts the background thread.
        return super.cancel(true);
    }

	@Override
	public int onNotifyActivityFinish (int arg0, int arg1, int arg2, boolean arg3)
	{
		return 1;
	}


	@Override
	public int onNotifyActivityStart (int arg0, int arg1, boolean arg2)
	{
		return 1;
	}

	@Override
	public int onNotifyProgress (int arg0, int arg1, long arg2, long arg3, boolean arg4)
	{
        if (isCancelled())
        {
            Logger.log("Presenter", "onNotifyProgress canceled");
            return 3840;
        }

        return 1;
	}


	@Override
	public int onQueryFileName(int arg0, long arg1, long arg2)
	{
		return 0;
	}


	@Override
	public int onQueryNameInArchive(int arg0, long arg1)
	{
		return 0;
	}


	@Override
	public int onQueryPassword(int arg0, int arg1, long arg2)
	{
		return 0;
	}


	@Override
	public int onFileNameCollision(final String reserved, final long hagSession)
	{
		return 1;
	}


	@Override
	public int onQueryNextArchiveFileName(int arg0, String arg1, long arg2)
	{
		return 0;
	}


	@Override
	public int onNameInArchiveCollision(String reserved, long hagSession)
	{
		return 1;
	}
}
