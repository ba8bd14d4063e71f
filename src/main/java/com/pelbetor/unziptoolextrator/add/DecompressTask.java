/*
 * Extracts one or more archives as a background task, each into its own target folder, and also
 * serves as the engine's callback for progress, password and name-collision queries. run() adds
 * one section node per source under the total-progress root, then calls decompressItem on each
 * section in order. decompressItem opens the archive, adds a child node per entry, records the
 * expected output paths, extracts, and closes the archive. While extraction runs, the engine calls
 * onNotifyActivityStart, onNotifyActivityFinish and onNotifyProgress, which share the currentItem,
 * activeItem and progress fields that run() sets. Queries that need the user post a request and
 * block in postAndWait until onResult stores the answer.
 */
package com.pelbetor.unziptoolextrator.add;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.core.FileStreamCallback;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.task.BackgroundTask;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ArchiveCallback;
import com.dorvira.mystic.ArchiveOptions;
import com.dorvira.mystic.ResultCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DecompressTask extends BackgroundTask implements ArchiveOptions {
	private static final String TAG = "DecompressAsyncTask";

	private ExplorerArchive mEngine;

	
	private Node[] sources;
	private ArrayList progresses;
	private TransferProgress totalProgress;
	/**
	 * Makes the notification reset to 0% only before the first archive is extracted, not before
	 * later ones.
	 */
	private boolean isFirst;
	/**
	 * Storage-resolved output paths of extracted files, handed to resultListener in finishTask;
	 * queryDuplicate swaps in the new path when an entry is renamed.
	 */
	private List extractedPaths;

	private String nextFileName;
	/**
	 * Written by onResult and read by the engine callbacks, hence volatile; an empty value makes
	 * queryPassword ask the user.
	 */
	private volatile String password = "";
	private List itemNames;
	private List indices;
	private List depths;
	private String tempDir;
	private boolean isRootSelected;
	private TreeNode currentItem;
	private TransferProgress progress;
	private PathPairCallback resultListener;

	/**
	 * Set when the user cancels the password dialog, and reset at the start of each
	 * decompressItem.
	 */
	private volatile boolean cancelled2 = false;
	/**
	 * True only when the constructor created the engine, so finishTask and onTaskDone close only
	 * an engine this task made.
	 */
	private boolean ownsEngine;

	public DecompressTask(long requestCode, ProgressListener controller, ExtendedActionHandler handler,
							   ItemActionListener listener, ExplorerArchive archive, List fileNames, List indices, List items,
							   String tempDir) {
		super(requestCode, controller, handler, listener);
		mEngine = archive;
		// A caller-supplied engine is reused as-is, and it may already be open when decompressItem
		// runs.
		if (mEngine == null) {
			mEngine = new ExplorerArchive();
			ownsEngine = true;
		} else {
			ownsEngine = false;
		}
		mEngine.configure(this);
		this.itemNames = fileNames;
		// indexOf == 0 holds only when the temp directory is the first target name; in that case
		// no extracted paths are collected.
		if (itemNames.indexOf(AppPaths.getTempDir()) == 0) {
			isRootSelected = true;
		}
		this.indices = indices;

		// An empty depth list is treated like none, so depths stays null.
		if (items != null && !items.isEmpty()) {
			this.depths = items;
		}

		if (this.indices != null) {
			if (this.depths == null) {
				Collections.sort(this.indices);
			} else {
				// Indices and depths are paired before sorting so they stay aligned; for example,
				// indices [7, 2] with depths [1, 3] become [2, 7] and [3, 1]. Both lists are
				// refilled in place, so the caller's lists change.
				ArrayList temp = new ArrayList();

				for (int i = 0; i < this.indices.size(); i++) {
					SortEntry entry = new SortEntry(this, (Integer)this.indices.get(i), (Integer)this.depths.get(i));

					temp.add(entry);
				}

				Collections.sort(temp);

				this.indices.clear();
				this.depths.clear();

				for(Iterator iterator = temp.iterator(); iterator.hasNext();) {

					SortEntry entry = (SortEntry)iterator.next();

					this.indices.add(entry.position);
					this.depths.add(entry.depth);
				}
			}
		}

		progresses = new ArrayList();
		totalProgress = new TransferProgress();

		this.tempDir = tempDir;
		extractedPaths = new ArrayList();
		isFirst = true;
		// -1 means no entry is waiting on a collision with the archive itself.
		lastDuplicateId = -1;
	}

	public DecompressTask(long requestCode, ProgressListener controller, ExtendedActionHandler handler,
							   ItemActionListener listener, ExplorerArchive archive, List fileNames, List indices, List items,
							   String tempDir, String password) {
		this(requestCode, controller, handler, listener, archive, fileNames, indices, items, tempDir);

		this.password = password;
	}

	/**
	 * Sets the path change listener.
	 * @param lis The callback to receive path changes
	 */
	public void setListener(PathPairCallback lis) {
		resultListener = lis;
	}


	/**
	 * Sets the source archives to be decompressed.
	 * @param sources Array of source archives
	 */
	public void setSources(Node... sources) {
		this.sources = sources;
	}

	/**
	 * Stores the code as the task's defaultCode and as the node's level. When the engine has named
	 * a next archive file, that name also becomes the node's path.
	 */
	protected void setResult(TreeNode item, int errorCode) {
		defaultCode = errorCode;
		if (item != null) {
			item.setLevel(errorCode);

			if (nextFileName.isEmpty() == false) {
				item.setPath(nextFileName);
			}
		}
	}
	/**
	 * Returns 1 on success and 0 on failure. It returns 2 on cancellation: cancelled before
	 * starting, a failed open after the password dialog was cancelled, or the engine returning
	 * 3840, the code these callbacks return to stop.
	 */
	protected int decompressItem(TreeNode node) {
		if (isCancelled()) {
			return 2;
		}

		// Per-archive state is cleared so that a dialog or volume name from the previous archive
		// does not carry over.
		cancelled2 = false;
		nextFileName = "";
		postUpdate(progress, currentItem);


		int result = 0;
		FileInfo source = (FileInfo) node.getSource();
		FileItem targetFile = (FileItem) node.getTarget();


		// Sources of 0x80000000 bytes (2 GiB) or more are rejected unless their extension is
		// active; the result stays 0 and the node's flags are left unset.
		if (source.getSize() >= 0x80000000L && ExplorerArchive.isActiveExtension(source.getExtension()) == false) {
			setResult(node, 100664832);
		} else {

			Logger.write(DecompressTask.TAG, "decompressItem start - " + source.getName());
			// The archive is opened only if it is not already open. An open engine whose archive
			// file has disappeared is closed, and the node gets an error instead.
			if (mEngine.isOpen() == false) {
				int status = mEngine.openWithEncoding(source.getArchivePath(), tempDir);

				if (ResultCodes.isError(status)) {
					setResult(node, status);

					if(cancelled2) {
						result = 2;
						return result;
					} else {
						return result;
					}
				}
			} else if (FileUtil.fileExists(source.getArchivePath()) == false) {
				mEngine.closeArchive();
				setResult(node, 100663552);
				return result;
			}

			// With no index list, every entry becomes a child, and each file entry's path under
			// the target folder is recorded.
			if (indices == null || indices.isEmpty()) {
				int size = mEngine.countFiles();
				progress.addFolders(size);

				for (int i = 0; i < size; ++i) {
					FileInfo fileInfo = (FileInfo) mEngine.getFileInfo2(i, tempDir);


					node.addChild(new TreeNode(fileInfo, node.getTarget()));


					if (fileInfo != null && fileInfo.isFolder() == false && isRootSelected == false) {

						String filePath = FileUtil.resolveStoragePath(FormatUtil.joinPath(targetFile.getPath(), fileInfo.getRelativePath(), File.separatorChar));


						extractedPaths.add(filePath);
					}
				}

			} else {


				// With an index list, the starting depth is the number of segments in the source's
				// relative path; that many leading folders are stripped from each entry's path.
				int depth = FormatUtil.countPathSegments(source.getRelativePath());
				int size = indices.size();
				progress.addFolders(size);

				for (int i = 0; i < size; i++) {
					FileInfo fileInfo = mEngine.getFileInfo2(((Integer)indices.get(i)).intValue(), tempDir);


					node.addChild(new TreeNode(fileInfo, node.getTarget()));

					if (fileInfo.isFolder() == false && isRootSelected == false) {
						// a depth given for this entry also applies to the following ones
						if (depths != null && depths.size() > i) {
							depth = ((Integer)depths.get(i)).intValue();
						}
						String fullPath = fileInfo.getRelativePath();
						// The loop finds the depth-th separator. For "a/b/c.txt" at depth 1 it
						// stops at index 1, leaving "b/c.txt"; at depth 2 it stops at 3, leaving
						// "c.txt". If there are fewer separators than depth, or the separator is
						// the last character, the path is kept whole.
						if (depth > 0) {
							int len = -1;
							String separator = File.separator;
							for (int j = 0; j < depth; j++) {

								String separator2 = separator;
								len++;
								len = fullPath.indexOf(separator2, len);


								if (len == -1) {
									break;
								}
							}
							if (len != -1 && fullPath.length() > len + 1) {
								fullPath = fullPath.substring(len + 1);
							}
						}
						String filePath = FileUtil.resolveStoragePath(FormatUtil.joinPath(targetFile.getPath(), fullPath, File.separatorChar));


						extractedPaths.add(filePath);
					}
				}
			}
			Logger.write(DecompressTask.TAG, "decompressItem count - " + progress.getTotalCount());


			// The notification is reset to 0% only once, before the first archive is extracted.
			if (isFirst) {

				updateNotification("", 100, 0);
				isFirst = false;
			}

			int errorCode = 0;
			ArchiveCallback safCallback = null;

			// For target folders that FileUtils reports as writable via SAF, the engine writes
			// through a FileStreamCallback; otherwise the callback stays null.
			if (FileUtils.canWriteViaSaf(targetFile.getPath() )) {
				safCallback = new FileStreamCallback();
			}

			// Selected entries with depths use moveEntries, which takes one depth per entry.
			// Selected entries without depths use extractEntries with the single depth of the
			// source. No selection extracts everything.
			if (indices != null && indices.isEmpty() == false) {

				if (depths != null && depths.isEmpty() == false) {

					errorCode = mEngine.moveEntries(targetFile.getPath(), indices, depths, safCallback);

				} else {
					int depth = FormatUtil.countPathSegments(source.getRelativePath());
					errorCode = mEngine.extractEntries(targetFile.getPath(), indices, depth, safCallback);

				}

			} else {

				errorCode = mEngine.extractAll(targetFile.getPath(), safCallback);

			}

			// The password is cleared after each archive, so the next archive's password query
			// prompts again.
			password = "";


			if (safCallback != null) {
				// FileStreamCallback 인경우, 스트림 타입 close 처리 필요
				safCallback.close();
			}

			// The archive is closed after every item, so the next call to decompressItem opens its
			// own archive.
			mEngine.closeArchive();

			if (ResultCodes.isSuccess(errorCode)) {

				result = 1;

			} else if (errorCode == 3840) {

				result = 2;

			} else if (node.getLevel() == 0) {

				ErrorCodes.logErrorDetails(errorCode);
				setResult(node, errorCode);

			}

			node.setFlags(result);
		}
		return result;
	}

	/**
	 * Source i is extracted into the folder itemNames.get(i) and tracked by its own
	 * TransferProgress. The first cancellation submits 2 and stops. Otherwise the task submits 0
	 * if any archive failed, or the last result: results [1, 0, 1] submit 0. An empty sources
	 * array submits 0.
	 */
	@Override
	public void run() {
		postAdded(totalProgress);

		TreeNode root = (TreeNode) totalProgress.getRoot();
		TreeNode section;

		for (int i = 0; i < sources.length; i++) {
			progresses.add(new TransferProgress());
			File target = new File((String)itemNames.get(i));
			section = new TreeNode(sources[i], new FileItem(target));
			root.addChild(section);
		}

		totalProgress.addFolders(sources.length);
		postDone(totalProgress);

		int result = 0;
		int resultSuccess = 1;

		for (int i = 0; i < root.getChildCount(); i++) {
			section = (TreeNode) root.getChild(i);
			// currentItem and progress are fields because the engine callbacks made during
			// decompressItem read them.
			currentItem = section;

			progress = (TransferProgress) progresses.get(i);

			result = decompressItem(section);
			if (result == 2) {

				submitResult(Long.valueOf(result));
				return;

			} else {

				postChange(progress, section);
				totalProgress.incrementFiles();

				if (result == 0) {
					resultSuccess = 0;
				}

			}
		}

		if (resultSuccess == 0) {

			submitResult(Long.valueOf(0));

		} else {

			submitResult(Long.valueOf(result));

		}
	}

	/**
	 * Closes an engine this task created, and hands the collected output paths to the listener
	 * with null as the second argument.
	 */
	@Override
	protected void finishTask(Long aResult) {
		super.finishTask(aResult);

		if (ownsEngine) {
			mEngine.close2();
		}

		if (resultListener != null) {
			String[] array = (String[]) extractedPaths.toArray(new String[0]);
			resultListener.onPathsSelected(array, null);
		}

	}

	@Override
	public void onTaskDone(Long aResult) {
		super.onTaskDone(aResult);

		if (ownsEngine) {
			mEngine.close2();
		}

	}
	/**
	 * Returns 1 to continue, or 3840 once the task is cancelled. Type 0 sets the byte counters,
	 * type 1 updates the entry size and the notification, and type 3 does both.
	 */
	public int onNotifyProgress(int index, int taskType, long currentPad, long processedSize, boolean discard) {
		int result = 1;
		Logger.write(TAG, "onNotifyProgress (" + taskType + ") : index - " + index + " pos - " + processedSize + " max - " + currentPad);

		if (super.isCancelled()) {

			result = 3840;

		} else if (discard) {

		} else if (currentItem == null) {
			// 현재 처리중인 Item을 찾기 못한 경우 메시지 post를 수행하지 않음
		} else {

			// When currentPad differs from the stored processed bytes, they restart at currentPad
			// before processedSize becomes the new total.
			if (taskType == 0) {
				if (progress.getProcessedBytes() != currentPad) {
					progress.resetProcessedBytes();
					progress.addProcessedBytes(currentPad);
				}
				progress.setTotalSize(processedSize);

			} else if (taskType == 1) {

				currentItem.setSize(processedSize);

				long currentTime = SystemClock.elapsedRealtime();
				// For example, 512 of 2048 bytes gives round(25.0) = 25. The notification and
				// postFailure fire when the percentage differs from extraFlags; otherwise they
				// fire at most once per 3 seconds, measured from elapsedTime.
				int percentage = Math.round((float) progress.getProcessedBytes() / (float) progress.getTotalSize() * 100);

				if (extraFlags != percentage) {


					updateNotification(String.valueOf(percentage) + "%", 100, percentage);

					postFailure(progress, currentItem);

					elapsedTime = currentTime;
					extraFlags = percentage;

				} else if (currentTime - elapsedTime > 3000L) {

					elapsedTime = currentTime;

					postFailure(progress, currentItem);

				}

			} else if (taskType == 3) {

				if (progress.getProcessedBytes() != currentPad) {
					progress.resetProcessedBytes();
					progress.addProcessedBytes(currentPad);
				}

				progress.setTotalSize(processedSize);
				currentItem.setSize(processedSize);

				long currentTime = SystemClock.elapsedRealtime();
				int percentage = Math.round((float) progress.getProcessedBytes() / (float) progress.getTotalSize() * 100);

				if (extraFlags != percentage) {


					updateNotification(String.valueOf(percentage) + "%", 100, percentage);

					postFailure(progress, currentItem);

					elapsedTime = currentTime;
					extraFlags = percentage;

				} else if (currentTime - elapsedTime > 3000L) {

					elapsedTime = currentTime;

					postFailure(progress, currentItem);

				}

			}

		}

		return result;
	}

	/**
	 * After the dialog is cancelled, 3840 stops the engine. Otherwise the user is asked, and on 1
	 * the password is written into the engine buffer that pstrPassword addresses.
	 */
	public int onQueryPassword(int activityId, int retryCount, long pstrPassword) {
		int result = 0;
		if (cancelled2) {
			result = 3840;
		} else {
			result = queryPassword(activityId, retryCount);
			if (result == 1) {
				Archive.setString(pstrPassword, password);
			}
		}
		return result;
	}


	/**
	 * The dialog opens only when no password is held or retryCount exceeds 1. Otherwise the held
	 * password is reused and 1 is returned.
	 */
	public synchronized int queryPassword(int activityId, int retryCount) {
		Logger.write(TAG, "onQueryPassword : " + activityId + ", queryCount : " + retryCount);

		if (password.isEmpty() || retryCount > 1) {
			int percentage = Math.round(progress.getProcessedBytes() / (float) progress.getTotalSize() * 100);

			buildNotification(info, footer, String.valueOf(percentage) + "%", 100, percentage);

			password = "";
			if (activeItem == null) {

				// The dialog is tied to the entry being extracted; findItem falls back to the
				// archive section when no child matches.
				activeItem = findItem(activityId);
				if (activeItem == null) return 0;
			}

			activeItem.setOrder(retryCount);

			String itemName = activeItem.getSource().getName();

			activeItem.setLabel(itemName);

			// Posts a query of type 2 and blocks until onResult stores password and cancelled2.
			postAndWait(2, progress, activeItem);

			if (cancelled2) return 3840;

			// With elapsedTime at 0, the next unchanged-percentage progress callback is past the
			// 3-second window and posts at once.
			elapsedTime = 0;
		}

		return 1;
	}
	private TreeNode activeItem;
	private int lastDuplicateId;
	/**
	 * Returns 1 to proceed, 3840 to stop, or 257 when the entry is flagged 3 or when the
	 * destination is the archive itself.
	 */
	public synchronized int queryDuplicate(String sourcePath, long pstrDestPath) {
		if (isCancelled()) return 3840;

		Logger.write(TAG, "onQueryDuplicate : " + sourcePath);

		// A directory that already exists is accepted without asking, as long as an entry is
		// active.
		if (activeItem != null && FileUtil.isDirectory2(sourcePath)) return 1;

		// When the destination is the archive being read, the active entry's index is remembered;
		// onNotifyActivityFinish then reports that entry with a distinct error code.
		if (currentItem != null && ((FileInfo)currentItem.getSource()).getArchivePath().equalsIgnoreCase(sourcePath)) {
			Node item = activeItem.getSource();
			if (item != null && item instanceof FileInfo) {

				lastDuplicateId = ((FileInfo) item).getIndex();
			}
			return 257;
		}
		if (getListener() != null) {
			String newPath = FileUtil.getNextUniqueName(sourcePath);

			// Unless the user chose to apply a previous answer to all, a type 1 query shows the
			// source and a suggested unique name, and blocks until onResult calls readOptions.
			if (applyAll == false) {

				int percentage = Math
						.round(progress.getProcessedBytes() / (float) progress.getTotalSize() * 100);

				buildNotification(label,
						description,


						String.valueOf(percentage) + "%", 100, percentage);

				activeItem.setLabel(sourcePath);
				activeItem.setHint(newPath);
				postAndWait(1, progress, activeItem);
			}

			if (optionType == 4) {

				activeItem.setHint("");
				activeItem.setFlags(3);

				return 257;

			} else if (optionType == 3) {


				String oldPath = FileUtil.resolveStoragePath(sourcePath);
				extractedPaths.remove(oldPath);

				String newFilePath = FileUtil.resolveStoragePath(newPath);

				extractedPaths.add(newFilePath);

				Archive.setString(pstrDestPath, newPath);

				int percentage2 = Math.round(progress.getProcessedBytes() / (float) progress.getTotalSize() * 100);


				updateNotification(String.valueOf(percentage2) + "%", 100, percentage2);

			} else if (optionType == 2) {

				activeItem.setHint("");

				int percentage2 = Math.round(progress.getProcessedBytes() / (float) progress.getTotalSize() * 100);


				updateNotification(String.valueOf(percentage2) + "%", 100, percentage2);

			} else if (optionType == 5) {

				activeItem.setHint("");
				activeItem.setFlags(2);

				return 3840;
			}
		}

		if (isCancelled()) return 3840;

		return 1;
	}

	/**
	 * Missing keys default to option 2 and to not applying to all.
	 */
	private void readOptions(Bundle bundle) {
		optionType = bundle.getInt("option_type", 2);
		applyAll = bundle.getBoolean("appy_all", false);
	}


	/**
	 * Set by onResult through readOptions and read by queryDuplicate on the extracting thread,
	 * hence volatile.
	 */
	private volatile int optionType;
	private volatile boolean applyAll;
	@Override
	public void onResult(Bundle data) {

		// Query type 2 carries the password dialog's answer; type 1 carries the collision choice.
		// Both are stored before super.onResult is called.
		switch (data.getInt("query_type")) {
		case 2:
			cancelled2 = data.getBoolean("password_iscancel");
			password = data.getString("password");
			break;

		case 1:
			readOptions(data);
			break;
		}

		super.onResult(data);
	}

	@Override
	public int onFileNameCollision(String sourcePath, long pstrDestPath) {

		return queryDuplicate(sourcePath, pstrDestPath);
	}

	@Override
	public int onNameInArchiveCollision(String sourceName, long pstrDestName) {

		return 1;
	}

	@Override
	public int onQueryFileName(int activityId, long srcPtr, long destPtr) {

		return 1;
	}

	@Override
	public int onQueryNameInArchive(int activityId, long stringPtr) {

		return 0;
	}

	/**
	 * Matches a child of the current archive by entry index or by its selected flag. If nothing
	 * matches it returns the archive section itself, so the result is a node whenever currentItem
	 * is one.
	 */
	public TreeNode findItem(int index) {
		int max = currentItem.getChildCount();
		for (int i = 0; i < max; i++) {
			Section section =  currentItem.getChild(i);

			if (section != null) {
				FileInfo info = (FileInfo) section.getSource();
				if (info.getIndex() == index || info.isSelected2()) {
					return (TreeNode) section;
				}
			}
		}

		return currentItem;
	}
	public int onNotifyActivityStart(int activityId, int taskType, boolean discard) {
		Logger.write(TAG, "onNotifyActivityStart : " + activityId + " isNested :" + discard);
		if (discard == false) {
			// Each finished, non-discarded activity increments the file count, so the count is the
			// position of the next child in extraction order; the search runs only if that child's
			// index differs.
			int curIndex = (int) progress.getFileCount();
			Section section = (Section) currentItem.getChild(curIndex);

			if (section != null) {
				FileInfo info = (FileInfo) section.getSource();

				if (info.getIndex() == activityId) {

					activeItem = (TreeNode)section;
				} else {

					activeItem = findItem(activityId);
				}
			} else {
				Logger.write(TAG, "onNotifyActivityStart : cannot found current decompressedItem.");
			}

		}
		return 1;
	}


	/**
	 * Success with no pending duplicate marks the entry done unless it is flagged 3 (skipped). A failure
	 * marks both the entry and the archive section and counts an error. Every non-discarded
	 * activity counts as a file.
	 */
	public int onNotifyActivityFinish(int processedItems, int status, int errorCode, boolean discard) {

		Logger.write(TAG, "onNotifyActivityFinish : " + processedItems);


		if (discard == false) {

			if (activeItem != null) {

				// While a collision with the archive is pending, lastDuplicateId is not -1, so
				// even a success falls through to the failure branch below.
				if (ResultCodes.isSuccess(errorCode) && lastDuplicateId == -1) {

					if (activeItem.getFlags() != 3) {

						activeItem.setFlags(1);
					}
				} else if (errorCode == 3840) {


					activeItem.setFlags(2);
				} else {
					Logger.write(TAG, "onNotifyActivityFinish : Fail " + errorCode);

					// When 257 arrives for the very entry that collided with the archive, it
					// becomes a distinct code, and the pending id is cleared.
					if (errorCode == 257
							&& processedItems == lastDuplicateId) {
						errorCode = 16781312;
						lastDuplicateId = -1;
					}

					activeItem.setFlags(0);
					activeItem.setLevel(errorCode);
					if (nextFileName.isEmpty() == false) {
						activeItem.setPath(nextFileName);
					}
					// The archive section is marked too, so decompressItem sees a nonzero level
					// and keeps this code.
					currentItem.setFlags(0);
					currentItem.setLevel(errorCode);
					if (nextFileName.isEmpty() == false) {
						currentItem.setPath(nextFileName);
					}
					progress.incrementErrors();
				}
			}

			progress.incrementFiles();
		}


		return 1;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int onQueryNextArchiveFileName(int count, String name, long pstrNextSrcPath) {
		Logger.write(TAG, "onQueryNextArchiveFileName : " + count);
		if (currentItem != null ) {
			nextFileName = name;
			if (nextFileName != null && nextFileName.isEmpty() == false
					&& nextFileName.charAt(0) == File.separatorChar) {
				nextFileName = nextFileName.substring(1);
			}
		}

		return 0;
	}

}
