/*
 * Walks a directory tree depth first from the path given to runSearch and collects every item
 * whose lowercased name contains the lowercased keyword. searchItem fills each folder through
 * addChildren, or each archive through searchArchive. It then scans the children, adds matches to
 * resultBatch, recurses into folders and archives, and finally clears the children it listed.
 * visitedPaths is shared across the whole recursion, so no path is searched twice. The archive
 * must be created in onPreExecute before runSearch runs, and it is closed with close2 in onResult
 * or finishCancelled.
 */
package com.pelbetor.unziptoolextrator.presenter;

import android.os.SystemClock;
import android.util.Log;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.search.ItemFilter;
import com.dorvira.example.task.BaseTask2;
import com.dorvira.example.util.FileUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.mystic.ResultCodes;
import com.dorvira.mystic.ArchiveOptions;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Searches a folder recursively, archive contents included, for items whose name contains the keyword.
 * <p>
 * Matches are collected and published in batches, at most once every 3 seconds while searching
 * and once more at the end.
 * </p>
 */
class SearchTask
	extends BaseTask2
	implements ArchiveOptions
{
    final ArchivePresenter presenter;

    /**
     * Matches found since the last publish. runSearch creates it before searchItem starts, and
     * each publish moves its children into a new TreeNode and empties it.
     */
    private TreeNode resultBatch;
    /**
     * Elapsed-realtime milliseconds of the last publish. It is set in the constructor, so the
     * first timed batch waits at least 3 seconds from construction.
     */
    private long lastSendTime;
    /**
     * Its root's source is set to presenter.currentItem in the constructor, and it is passed with
     * every batch to postEntryBegin.
     */
    private TransferProgress publisher = new TransferProgress();

	/**
	 * 압축파일의 내용을 읽기 위한 archive.
	 */
	private ExplorerArchive archive;

	/**
	 * 이미 검색한 경로
	 */
	private Set visitedPaths;

	/**
	 * 소문자로 변환된 검색어
	 */
	private String keyword;

	/**
	 * /proc 아래의 자기 프로세스 경로를 제외하기 위한 "pid/" 문자열
	 */
	private String pidPrefix;

    /**
     * Constructor
     */
    public SearchTask(ArchivePresenter presenter,
                final long timeout, final ProgressListener notifier,
                final ExtendedActionHandler passwordCallback,
                String text)
    {
        super(timeout, notifier, passwordCallback);


        this.presenter = presenter;


        ((TreeNode) publisher.getRoot()).setSource(presenter.currentItem);
        // Lowercased once here; searchItem lowercases each name before indexOf, so matching
        // ignores case.
        this.keyword = text.toLowerCase();
        // With pid 1234 this gives "1234/", and searchItem then skips any path that starts with
        // "/proc/1234/".
        this.pidPrefix = String.format("%d/", android.os.Process.myPid());
        // Holds path strings: canonical paths for symlinks and plain paths for everything else.
        this.visitedPaths = new HashSet();
        this.lastSendTime = SystemClock.elapsedRealtime();
    }

    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask2#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object... arg0)
    {
        return this.runSearch((String[]) arg0);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled(java.lang.Object)
     */
    @Override
    public void onCancelled(Object result)
    {
        this.finishCancelled((Long) result);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result)
    {
        this.onResult((Long) result);
    }

    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask2#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // A fresh archive per task, with configure(this) so that this task answers its callbacks.
        // searchArchive depends on this having run first.
        archive = new ExplorerArchive();
        archive.configure(this);
    }


    /**
	 * Adds to the folder item all files of the directory that are shown with the current filter
	 * and hidden file setting.
	 *
	 * @param dir directory to list
	 * @param folder {@link FileItem} object to add children to
	 * @return {@code false} if list of files in {@code dir} cannot be built
	 */
	protected boolean addChildren(File dir, FileItem folder)
	{
		File[] files = dir.listFiles();
		boolean isAdded = false;

		if (files != null)
		{
			for (int i = 0, length = files.length; i < length; i++)
			{
				File file = files[i];
				if (presenter.viewFilter == ItemFilter.FOLDER)
				{
					if (!file.isDirectory()) continue;
				}

				// With showHidden false this skips exactly the hidden files; with showHidden true
				// the second test is false, so nothing is skipped.
				if (!presenter.showHidden && presenter.showHidden != file.isHidden()) continue;

				FileItem tmp = presenter.newFileItem(file);
				folder.addChild(tmp);
			}

			// True even for an empty directory; false only when listFiles returns null, as for a
			// plain file or an unreadable directory.
			isAdded = true;
		}

		return isAdded;
	}

    public boolean searchArchive(String archivePath, String name, FileItem archiveItem) {
        boolean isOpen = false;
        int nFileNum = 0;

        // The default encoding is used unless the presenter already holds an unselected archive
        // item for this path, in which case that item's tag is reused.
        String tag = ExplorerArchive.defaultEncoding();
        FileItem tmpFileItem = presenter.getItemByPath(archivePath);
        if (tmpFileItem != null && !tmpFileItem.isSelected() && tmpFileItem.isArchive()) {
            tag = ((FileInfo) tmpFileItem).getTag();
        }

        int ret = archive.openWithEncoding(archivePath, tag);
        isOpen = !ResultCodes.isError(ret);
        // An open error returns false, and searchItem then returns 0 for this archive.
        if (!isOpen) return false;

        nFileNum = archive.countFiles();
        // Every entry is added directly under archiveItem as one flat list, without rebuilding
        // folders.
        for (int i = 0; i < nFileNum; i++)
        {
            archiveItem.addChild(archive.getFileInfo2(i, tag));
        }

        // 취소된 경우
        if (isCancelled()) {
            archive.closeArchive();
            return false;
        }

        // Locked on the item while setting its level to the entry count, its tag, and its spanned
        // flag.
        synchronized (archiveItem) {
            archiveItem.setSelected(false);
            ((FileInfo) archiveItem).setLevel(nFileNum);
            ((FileInfo) archiveItem).setTag(tag);
            ((FileInfo) archiveItem).setEncrypted(archive.isSpanned());
        }

        archive.closeArchive();
        return true;
    }

    /**
     * Returns 2 when cancelled, 0 when the folder or archive could not be read, and 1 otherwise,
     * including already-visited and excluded paths.
     */
    private int searchItem(FileItem fileItem, boolean compareSymlink)
	{
	    if (isCancelled()) return 2;

        // Symlinks are recorded by canonical path, so two links to one target are searched once;
        // add returns false for a path seen before.
        if (FileUtil.isSymlink(fileItem.getPath())) {
            if (!visitedPaths.add(FileUtil.toCanonicalPath(fileItem.getPath()))) {
                Logger.log("SearchAsyncTask", "already search path: " + FileUtil.toCanonicalPath(fileItem.getPath()) + ", " + fileItem.getPath());
                return 1;
            } else {
                Logger.log("SearchAsyncTask", "add sympath: "
                        + FileUtil.toCanonicalPath(fileItem.getPath()) + ", " + fileItem.getPath());
            }
        } else {
            if (!visitedPaths.add(fileItem.getPath())) {
                Logger.log("SearchAsyncTask", "already search path: " + FileUtil.toCanonicalPath(fileItem.getPath()) + ", " + fileItem.getPath());
                return 1;
            }
        }

        // Archives that are app packages are not opened and fall to the directory branch. Items
        // already inside an archive are not listed again.
        if (fileItem.isArchive() && !((FileInfo) fileItem).isAppPackage()) {
            if (!searchArchive(fileItem.getPath(), "", fileItem)) return 0;
        } else if (!fileItem.isInArchive()) {
            // 잘못된 접근을 방지하기 위한 예외처리
            if (fileItem.getPath().indexOf("/proc/" + pidPrefix) == 0) {
                Log.d("SearchAsyncTask", "excluded path:" + fileItem.getPath());
                return 1;
            }

            // 디렉토리의 하위 항목을 추가
            File file = new File(fileItem.getPath());
            // A plain file reaches here as well, and its null listing makes this return 0.
            if (!addChildren(file, fileItem)) return 0;
        }

        List list = fileItem.getChildren();
        if (list != null) {
            // path 경로 리스트를 구한다.
            Iterator iterator = list.iterator();
            FileItem tmp;
            FileItem item;
            while (iterator.hasNext()) {
                tmp = (FileItem) iterator.next();

                // 탐색을 cancel시킨다.
                if (isCancelled()) {
                    fileItem.clearChildren();
                    return 2;
                }

                if (tmp.isUpperFolder()) continue;

                if (tmp.getName().toLowerCase().indexOf(keyword) != -1) {
                    // A matched folder gets its entry count for display. Only hidden entries are
                    // excluded here; the folder-only filter is not applied.
                    if (tmp.isFolder() == true) {
                        File tmpfolder = new File(tmp.getPath());
                        File[] files = tmpfolder.listFiles();
                        if (files != null) {
                            int cnt = 0;
                            int length = files.length;
                            for (int i = 0; i < length; ++i) {
                                File curr = files[i];

                                // hidden 파일 처리
                                if (!presenter.showHidden && presenter.showHidden != curr.isHidden()) continue;
                                ++cnt;
                            }

                            tmp.setFolderCount(cnt);
                        }
                    }

                    // For a match inside an archive, the item published is the archive file on
                    // disk, taken from getArchivePath.
                    item = tmp.isArchive() ?
                            new FileInfo((FileInfo) tmp) : tmp.isInArchive() ?
                            presenter.newFileItem(new File(((FileInfo) tmp).getArchivePath())) : new FileItem(tmp);
                    // Each match is wrapped in its own TreeNode with a null second argument.
                    resultBatch.addChild(new TreeNode(item, null));
                    long sendTime = SystemClock.elapsedRealtime();
                    // Example: last send at 10000 ms and a match at 13500 ms gives 3500 > 3000, so
                    // the batch is published and lastSendTime becomes 13500; a match at 12900 ms
                    // stays batched.
                    if ((sendTime - lastSendTime) > 3000) {
                        lastSendTime = sendTime;

                        // The children are copied into a new node before clearing, so later
                        // matches do not change the batch already handed to postEntryBegin.
                        TreeNode clonedNode = new TreeNode();
                        for (int i = 0; i < resultBatch.getChildCount(); i++) {
                            clonedNode.addChild((TreeNode) resultBatch.getChild(i));
                        }
                        resultBatch.clearChildren();

                        Log.d("SearchAsyncTask", "sended!!");

                        postEntryBegin(publisher, clonedNode);
                    }

                    // A matched archive is published but not opened, so its entries are not
                    // searched.
                    if (tmp.isArchive()) continue;
                    // After the first matching entry of an archive, the remaining entries are
                    // skipped, so that archive file is published once.
                    if (tmp.isInArchive()) break;
                }

                // 하위 파일이 있을 경우
                if (tmp.isFolder() || tmp.isArchive()) {
                    boolean currSymLink = FileUtil.isSymlink(tmp.getPath());
                    // When this path was already reached through a symlink, a further symlink is
                    // skipped, so at most one symlink level is followed.
                    if (compareSymlink && currSymLink) {
                        // symlink inside a symlinked path
                        Log.d("SearchAsyncTask", "2nd symlink:" + tmp.getPath());
                        continue;
                    }

                    // Once true, the flag stays true for every descendant.
                    if (compareSymlink) currSymLink = compareSymlink;

                    // The child's result code is not checked; the loop goes on with the next
                    // sibling.
                    searchItem(tmp, currSymLink);
                }
            }

            // Children are dropped after the scan so the listing is not kept in memory.
            fileItem.clearChildren();
        }

        return 1;
	}

    /**
     * Runs the search from the path in params[0] and publishes the remaining results.
     */
    protected Long runSearch(String... params)
    {
        Logger.log("SearchTask", "start!");

        String path = params[0];

        // Must be created before searchItem, which adds matches to it.
        resultBatch = new TreeNode();
        // The starting item counts as symlinked when the start path itself is a symlink.
        int resultCode = searchItem(presenter.newFileItem(new File(path)), FileUtil.isSymlink(path));

        // Publishes whatever is left over after the last timed send, even when that was under 3
        // seconds ago.
        if (resultBatch.getChildCount() > 0) {
            TreeNode clonedNode = new TreeNode();
            for (int i = 0; i < resultBatch.getChildCount(); i++) {
                clonedNode.addChild((TreeNode) resultBatch.getChild(i));
            }
            resultBatch.clearChildren();
            Logger.log("SearchAsyncTask", "sended!!");

            postEntryBegin(publisher, clonedNode);
        }

        // The code 2, 1 or 0 from searchItem is boxed as Long, because onResult and
        // finishCancelled cast the result to Long.
        return Long.valueOf(resultCode);
    }

    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask2#onResult(java.lang.Long)
     */
    @Override
    protected void onResult(Long result)
    {
        Logger.log("SearchTask", "complete!");
        super.onResult(result);
        // The archive is closed after the base completion handling; finishCancelled does the same
        // on cancellation.
        archive.close2();
    }

    @Override
    public void finishCancelled(Long result)
    {
        Logger.log("SearchTask", "cancel!");
        super.finishCancelled(result);
        archive.close2();
    }

	@Override
    public boolean hasItem()
    {
        // Cancels the task, interrupting it, and returns cancel's own result.
        return super.cancel(true);
    }

	/* (non-Javadoc)
	 * @see com.dorvira.mystic.ArchiveOptions#onNotifyActivityFinish(int, int, int, boolean)
	 */
	@Override
	public int onNotifyActivityFinish(int reserved, int total, int completed,
			boolean isFolder) {
		return 1;
	}


	/* (non-Javadoc)
	 * @see com.dorvira.mystic.ArchiveOptions#onNotifyActivityStart(int, int, boolean)
	 */
	@Override
	public int onNotifyActivityStart(int reserved, int total, boolean isFolder) {
		return 1;
	}


	/* (non-Javadoc)
	 * @see com.dorvira.mystic.ArchiveOptions#onNotifyProgress(int, int, long, long, boolean)
	 */
	@Override
	public int onNotifyProgress(final int reserved0, final int reserved1,
			final long reserved2, final long reserved3, final boolean isDone)
	{
		if (isCancelled())
		{
			Logger.log("Presenter", "onNotifyProgress canceled");
			// Returned once the task is cancelled; onQueryPassword returns the same value at every
			// call, so no password is ever supplied.
			return 3840;
		}

		return 1;
	}


	/* (non-Javadoc)
	 * @see com.dorvira.mystic.ArchiveOptions#onQueryFileName(int, long, long)
	 */
	@Override
	public int onQueryFileName(int reserved, long reserved2, long reserved3)
	{
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.dorvira.mystic.ArchiveOptions#onQueryNameInArchive(int, long)
	 */
	@Override
	public int onQueryNameInArchive(int reserved0, long reserved1)
	{
	    return 0;
	}


	/* (non-Javadoc)
	 * @see com.dorvira.mystic.ArchiveOptions#onQueryPassword(int, int, long)
	 */
	@Override
	public int onQueryPassword(final int reserved0, final int reserved1,
			final long resultStringLocalPointer2) {
		return 3840;
	}


	@Override
	public int onFileNameCollision(String fileName,
			long resultStringLocalPointer) {
		return 1;
	}


	@Override
	public int onNameInArchiveCollision(String nameInArchive,
			long resultStringLocalPointer) {
		return 1;
	}


	@Override
	public int onQueryNextArchiveFileName(int reserved,
			String nextArtchiveFileName, long resultStringLocalPointer) {
		return 0;
	}

}
