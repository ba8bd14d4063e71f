package com.pelbetor.unziptoolextrator.presenter;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.BaseTask;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ResultCodes;
import com.dorvira.mystic.ArchiveOptions;

import java.io.File;
import java.util.StringTokenizer;

/**
 * open archive / navigate into directory inside an archive.
 */
class OpenArchiveTask
	extends BaseTask
	implements ArchiveOptions
{
	final ArchivePresenter presenter;

	/**
	 * 비밀번호 입력이 취소되었으면 true 이며, 이 경우 암호 요청을 취소한다.
	 */
	private volatile boolean passwordCancelled = false;

	/**
	 * 암호가 걸린 압축파일일 경우 설정된 비밀번호.
	 */
	private volatile String password = "";

	/**
	 * Starts empty and is filled by onQueryNextArchiveFileName while the archive opens.
	 * openArchive reads it after a failed open.
	 */
	private String nextArchiveName;
	private String entryRoot;

	/**
	 * Recorded by openArchive so that publishResult, which runs after it, can find the same items
	 * in the presenter tree again.
	 */
	private String archivePath;
	private String entryPath;


	/**
	 * Constructor
	 */
	public OpenArchiveTask(final ArchivePresenter presenter,
			final String encoding,
			final boolean isPasswordCancelled,
			final String password,
			final long numAccurateTimeout, final ProgressListener notifier,
			final ActionHandler passwordCallback)
	{
		super(numAccurateTimeout, notifier, passwordCallback);

        this.presenter = presenter;
        // entryRoot holds the encoding passed in. The same value is used to open the archive, to
        // read every entry, and as the tag on every built item.
        this.entryRoot = encoding;
        this.nextArchiveName = "";

        this.passwordCancelled = isPasswordCancelled;
        this.password = password;
	}


    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object... arg0)
    {
        return this.openArchive((String[]) arg0);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled(java.lang.Object)
     */
    @Override
    public void onCancelled(Object result)
    {
        this.cancelOpen((Node) result);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result)
    {
        this.publishResult((Node) result);
    }


    /* (non-Javadoc)
     * @see com.dorvira.example.task.BaseTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Logger.log("Presenter", "inCompressedFile");
        // A single ExplorerArchive is kept on the presenter and reused across tasks.
        // configure(this) runs on every execution so the archive calls back into this task, for
        // progress, password and next volume, and not into an earlier one.
        if (presenter.archiveTask == null)
        {
            presenter.archiveTask = new ExplorerArchive();
        }

        presenter.archiveTask.configure(this);
    }


	/**
	 * 압축 파일내에 탐색된 파일 정보를 이용해 ${code:FileInfo} tree 를 생성한다.
	 *
	 * @param archivePath 압축파일의 경로
	 * @param fileInfos 파일정보 리스트
	 * @param rootFile tree 의 root 가 되는 압축파일 항목
	 * @param encoding 압축파일의 인코딩
	 * @return {@code rootFile}, 취소되었으면 <code>null</code>
	 */
	private FileInfo buildFileInfoTree(String archivePath, FileInfo[] fileInfos, FileInfo rootFile, String encoding)
	{
		rootFile.setEncrypted(true);
		rootFile.setPath2(archivePath);

		// add parent path to parent entries
		rootFile.addParentEntry(archivePath);
		rootFile.setTag(encoding);

		FileInfo currentFile = rootFile;

		// iterate over all FileInfo and add it to tree
		for (FileInfo fi : fileInfos)
		{
			if (fi == null)
			{
				Logger.log("Presenter", "makeFileInfoTree() Fileinfo is null");
				// Entries that could not be read are skipped. Each one lowers the root level,
				// which openArchive set to the entry count. For example, 10 entries with 2 null
				// leave a level of 8.
				rootFile.decrementLevel();
				continue;
			}

			// Cancellation is checked once per entry. Returning null makes openArchive return
			// null, with mode 2 marking the cancel.
			if (isCancelled())
			{
				Logger.log("Presenter", "inCompressedFile Canceled");
				mode = 2;
				return null;
			}

			// get parent path
			String parentPath = FormatUtil.getParentPath(fi.getPath(), File.separatorChar);

			// if parent is not currentFile, find or create the parent folders from the root
			if (!currentFile.getPath().equals(parentPath))
			{
				String relativePath = fi.getRelativePath();
				if (relativePath.isEmpty())
				{
					// An entry with an empty relative path has no place in the tree. It is skipped
					// like a null entry, and the next entry starts from the root.
					rootFile.decrementLevel();
					currentFile = rootFile;
					continue;
				}
				else
				{
					StringTokenizer st = new StringTokenizer(relativePath, File.separator);

					currentFile = rootFile;

					// All tokens but the last are folder names. The last one is the entry itself,
					// which is added further down. For example, "a/b/c.txt" walks or creates "a",
					// then "b".
					while (st.hasMoreTokens() && st.countTokens() > 1)
					{
						String dirPath = (String) st.nextElement();
						FileInfo childDir = null;

						int length = currentFile.getChildCount();

						for (int i = 0; i < length; i++)
						{
							FileItem f = (FileItem) currentFile.getChild(i);
							if (!f.isUpperFolder())
							{
								if (f.isFolder())
								{
									childDir = (FileInfo) f;
									if (childDir.getName().equals(dirPath))
									{
										break;
									}
								}
							}

							// childDir is reset after every child that does not match. It is
							// therefore non-null after the loop only when a folder with that name
							// was found.
							childDir = null;
						}

						if (childDir == null)
						{
							String abstractPath = FormatUtil.joinPath(currentFile.getPath(),
									dirPath, File.separatorChar);
							// Creates a folder that the archive has not listed yet, or never
							// lists, so that its contents still have a parent.
							childDir = FileInfo.createEntry(abstractPath);
							childDir.setPath2(archivePath);
							childDir.setTag(encoding);

							// add parent path to parent entries
							childDir.addParentEntry(abstractPath);
							currentFile.addChild(childDir);

							childDir.setSelected(false);
						}

						currentFile = childDir;
					}
				}
			}

			// add FileInfo to currentFile
			if (fi.isFolder())
			{
				boolean isExist = false;

				int index = currentFile.getChildCount();
				String cmpName = fi.getName();

				for (int i = 0; i < index; i++)
				{
					FileItem f = (FileItem) currentFile.getChild(i);
					if (!f.isUpperFolder())
					{
						if (f.isFolder())
						{
							FileInfo finfo = (FileInfo) f;
							if (finfo.getName().equals(cmpName))
							{
								isExist = true;

								// The folder already exists. If it has a negative index and this
								// entry has a real one, it takes that index and date. Otherwise
								// the duplicate entry is dropped.
								if ( (fi.getIndex() >= 0) && (finfo.getIndex() < 0))
								{
									// 폴더가 만들어진 후에, 해당 폴더에 대한 정보가 추가됨
									finfo.setIndex(fi.getIndex());
									finfo.setModified(fi.getDate());
								}

								break;
							}
						}
					}
				}

				if (!isExist)
				{
					fi.addParentEntry(fi.getPath());
					currentFile.addChild(fi);
					fi.setSelected(false);
				}
			}
			else
			{
				// Only file entries add to the root size. Folder entries never do.
				rootFile.addSize(fi.getSize2());
				currentFile.addChild(fi);
			}
		}

		rootFile.setFileName(archivePath);
		return rootFile;
	}


	/**
	 * Opens the archive, if it is not open yet, and builds the tree of its entries.
	 *
	 * @param params archive path and entry path inside the archive
	 * @return the archive item with its entries, or <code>null</code>
	 */
	protected FileInfo openArchive(String... params)
	{
		FileInfo newArchiveItem = null;

		String archivePath = params[0];
		String entryPath = params[1];

		this.entryPath = entryPath;
		this.archivePath = archivePath;


		// The archive is reopened only when nothing is open or a different archive is open. Moving
		// between folders of the same archive reuses the open archive.
		if (!presenter.archiveTask.isOpen() ||
				!archivePath.equals(presenter.archiveTask.getArchivePath()))
		{
			// open a new archive
			String realEncoding = entryRoot;

			int archiveError = presenter.archiveTask.openWithEncoding(archivePath, realEncoding);
			if (ResultCodes.isError(archiveError))
			{
				// The error code is kept in result. For a missing volume, the name of that volume
				// is reported. The library supplies this name through onQueryNextArchiveFileName
				// during the open.
				result = archiveError;
				// a further volume of the archive is needed
				if (result == 33557760)
				{
					publishMessage(nextArchiveName);
				}
				return newArchiveItem;
			}
		}

		Logger.log("Presenter", "inCompressedFile opend");


		// cancel this task if necessary
		if (isCancelled())
		{
			Logger.log("Presenter", "inCompressedFile Canceled");
			mode = 2;
			return null;
		}

		// The encoding is set before the entries are read. Each entry is also read with the same
		// encoding.
		presenter.archiveTask.setFileEncoding(entryRoot);
		int size = presenter.archiveTask.countFiles();
		FileInfo[] fileInfos = new FileInfo[size];
		for (int i = 0; i < size; i++)
		{
			fileInfos[i] = presenter.archiveTask.getFileInfo2(i, entryRoot);
			// Null slots stay in the array. buildFileInfoTree skips them and lowers the level for
			// each one.
			if (fileInfos[i] == null)
			{
				Logger.log("dev", "fail to getFileInfo() index - " + i);
				continue;
			}
		}

		Logger.log("Presenter", "inCompressedFile getfileinfos");


		// cancel this task if necessary
		if (isCancelled())
		{
			Logger.log("Presenter", "inCompressedFile Canceled");
			mode = 2;
			return null;
		}


		mode = 1;
		// The archive must already be an item in the presenter tree. If it is not, nothing is
		// built and null is returned.
		FileInfo fi = (FileInfo) presenter.resolveItem(archivePath, false);
		if (fi != null)
		{
			// A new item is built off the UI thread. publishResult later puts it in place of the
			// existing one.
			newArchiveItem = new FileInfo(fi.getPath(), fi.getDate(), fi.getSize(), false, fi.isHidden());
			newArchiveItem.setPath2(fi.getPath());
			newArchiveItem.setEncrypted(true);

			// The level starts at the entry count. buildFileInfoTree lowers it for each skipped
			// entry.
			newArchiveItem.setLevel(size);

			if (buildFileInfoTree(archivePath, fileInfos, newArchiveItem, entryRoot) == null)
			{
				return null;
			}


			// After the tree is built, the size is set to the length of the archive file on disk.
			newArchiveItem.setSize(new File(archivePath).length());

			newArchiveItem.setSelected(false);
			newArchiveItem.setTag(entryRoot);
			newArchiveItem.setEncrypted(presenter.archiveTask.isSpanned());
		}
		else
		{
			newArchiveItem = null;
		}

		return newArchiveItem;
	}


    /**
     * Replaces the archive item in the tree with the opened one and moves the presenter to the entry path.
     */
    protected void publishResult(Node node)
    {
        if (node != null)
        {
            FileInfo oldNode = (FileInfo) presenter.resolveItem(archivePath, false);
            if (oldNode != null)
            {
                // The old archive item is emptied and removed from its parent by name. The new
                // item is added in its place.
                oldNode.clearChildren();
                FileItem parent = (FileItem) oldNode.getParent();
                parent.removeChild(oldNode.getName());
                parent.addChild((FileInfo) node);


                String targetPath = this.archivePath;
                // entryPath is appended as is, so it must carry its own leading separator. For
                // example, "/sdcard/a.zip" + "/dir" gives "/sdcard/a.zip/dir".
                if (!this.entryPath.isEmpty())
                {
                    targetPath += entryPath;
                }

                oldNode = (FileInfo) presenter.resolveItem(targetPath, false);
                // If the entry path cannot be resolved, the archive root becomes the current
                // folder.
                if (oldNode == null) oldNode = (FileInfo) node;

                if (presenter.currentFolder != null)
                {
                    // The lock is held on the previous folder object while the field is replaced.
                    // With no previous folder, no lock is taken.
                    synchronized (presenter.currentFolder)
                    {
                        presenter.currentFolder = oldNode;
                    }
                }
                else
                {
                    presenter.currentFolder = oldNode;
                }
            }


            ThumbnailExtractor extractor = ThumbnailExtractor.getInstance();
            if (extractor != null)
            {
                extractor.setCurrentFile(oldNode);
            }
        }

        super.onPostExecute(node);
    }

    /**
     * Called when the task is cancelled; releases the presenter.
     */
    public void cancelOpen(Node node)
    {
        Logger.log("Presenter", "Canceled");
        presenter.release();

        super.onCancelled(node);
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
			final long resultStringLocalPointer2)
	{
		if (passwordCancelled)
		{
			// Returns 3840 instead of 1 when password input was cancelled. The same value is
			// returned by onNotifyProgress after a cancel.
			return 3840;
		}
		else
		{
			// With an empty password, nothing is written back, but 1 is still returned.
			if (!password.isEmpty())
			{
				Archive.setString(resultStringLocalPointer2, password);
			}

		    return 1;
		}
	}


	@Override
	public int onFileNameCollision(String fileName,
			long resultStringLocalPointer)
	{
		return 1;
	}


	@Override
	public int onNameInArchiveCollision(String nameInArchive,
			long resultStringLocalPointer)
	{
		return 1;
	}


	@Override
	public int onQueryNextArchiveFileName(int reserved,
			String nextArtchiveFileName, long resultStringLocalPointer)
	{
	    this.nextArchiveName = nextArtchiveFileName;

	    // A single leading separator is removed. For example, "/a.z02" becomes "a.z02". A null
	    // name is stored as null.
	    if (this.nextArchiveName != null && !this.nextArchiveName.isEmpty() &&
	            this.nextArchiveName.charAt(0) == File.separatorChar)
        {
	        this.nextArchiveName = this.nextArchiveName.substring(1);
        }

		return 0;
	}

}
