/*
 * Adds files and folders from the device into an existing archive as a background task, then can
 * delete the sources. run collects every selected item into fileTree and pendingList, opens the
 * archive and calls add with a temporary path beside it. During add the engine calls the on…
 * methods, which give source paths and in-archive names by pendingList index, report progress and
 * ask the user about name collisions. After a successful add the temporary archive is moved onto
 * the original path, and when keepSource is false the sources are deleted. Callbacks answer 1 to
 * go on, 0xF00 to cancel and 0 where no answer is given.
 */
package com.pelbetor.unziptoolextrator.add;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.core.FileStreamCallback;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.control.ProgressListener;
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

public class AddAsyncTask extends BackgroundTask implements ArchiveOptions {
	private ExplorerArchive archive;
	private String archivePath;
	/**
	 * Entry the engine is working on, set in onQueryNameInArchive and onNotifyProgress; the
	 * collision handlers dereference it, so it must be set before a collision is reported.
	 */
	private TreeNode currentNode;
	/**
	 * Every collected entry, folders included, in the order addEntry visits them (a folder before
	 * its contents); it is the progress root and is what the deletion pass and the final
	 * postChange walk.
	 */
	private TreeNode fileTree;
	/**
	 * Entries handed to the engine, holding the same node objects as fileTree; the index the
	 * engine passes to the query and progress callbacks is a position in this list, so it must not
	 * change once add starts.
	 */
	private TreeNode pendingList;
	private FileInfo sourceInfo;
	private Node[] sourceItems;
	private String tempPath;
	private TransferProgress totalProgress;
	/**
	 * Written by onResult when the collision prompt is answered and read by resolveDuplicate
	 * during add; volatile so a value written on another thread is seen there.
	 */
	private volatile boolean applyAll;
	/**
	 * When false, sources are deleted after the new archive has been moved over the old one.
	 */
	private boolean keepSource;
	private volatile int optionType;

	public AddAsyncTask(long handle, ProgressListener progressListener, ExtendedActionHandler actionHandler, ItemActionListener itemActionListener, ExplorerArchive archive, FileInfo sourceInfo,
			boolean keepSource) {
		super(handle, progressListener, actionHandler, itemActionListener);
		this.archive = archive;
		// A null archive is replaced by a fresh one, which run opens when isOpen reports false.
		if (this.archive == null) {
			this.archive = new ExplorerArchive();
		}

		// Hands this task to the archive as its ArchiveOptions, so the engine's queries during add
		// arrive at the on… methods below.
		this.archive.configure(this);
		this.sourceInfo = sourceInfo;
		this.archivePath = this.sourceInfo.getArchivePath();
		// Starts as the archive's parent folder; run later appends a temp folder name, so the new
		// archive is built next to the old one and then moved over it.
		this.tempPath = FormatUtil.getParentPath(this.sourceInfo.getArchivePath(), File.separatorChar);
		this.keepSource = keepSource;
		this.totalProgress = new TransferProgress();
		this.pendingList = new TreeNode();
	}

	/**
	 * Must be called before run, which reads this array's length and casts each element to
	 * FileItem.
	 */
	public void setSources(Node... nodes) {
		this.sourceItems = nodes;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Adds data to both lists, recursing into folders, and returns 2 when cancelled, otherwise 1.
	 * basePath (the in-archive folder) and prefixLength (length of the selected item's parent
	 * path) stay fixed through the recursion; targetIndex is the parent folder's fileTree index
	 * for a first child and -1 otherwise.
	 */
	private int addEntry(TreeNode data, String basePath, int prefixLength, int targetIndex) {
		int toAdd = 1;
		if (this.isCancelled()) {
			toAdd = 2;
		} else {
			FileItem sourceFileItem = (FileItem) data.getSource();
			this.fileTree.addChild(data);
			this.pendingList.addChild(data);
			// Only a folder's first child arrives with targetIndex set, and it flags that folder
			// 3, so run drops the folder from pendingList; only empty folders are written as
			// entries of their own.
			if (targetIndex >= 0) {
				Section targetSection = this.fileTree.getChild(targetIndex);
				TreeNode mFlag = (TreeNode) targetSection;
				if (data != null) {
					mFlag.setFlags(0x3);
				}
			}

			// Index of the node just added; passed to the first child only, then cleared to -1.
			int newIndex = this.fileTree.getChildCount() - 1;
			if (sourceFileItem.isFolder()) {
				File[] fileArray = (new File(sourceFileItem.getPath())).listFiles();
				if (fileArray != null) {
					File[] arrayedFiles = fileArray;
					for (File nextFile : arrayedFiles) {
						String newTarget;
						if (basePath.isEmpty()) {
							// Cuts the parent path and its separator: with parent /sdcard (length
							// 7), /sdcard/docs/a.txt becomes docs/a.txt, and with basePath sub it
							// is stored as sub/docs/a.txt.
							newTarget = nextFile.getPath().substring(prefixLength + 1);
						} else {
							newTarget = FormatUtil.joinPath(basePath, nextFile.getPath().substring(prefixLength + 1), File.separatorChar);
						}

						FileItem targetFileItem = new FileItem(newTarget, 0L, 0L, nextFile.isDirectory(), false);
						this.addEntry(new TreeNode(new FileItem(nextFile), targetFileItem), basePath, prefixLength, newIndex);
						newIndex = -1;
					}
				}
			} else {
				// Only files raise the pending count, while every entry, file or folder, raises
				// the counter below.
				this.totalProgress.incrementPending();
			}

			this.totalProgress.incrementFolders();
			toAdd = 1;
		}

		return toAdd;
	}

	/**
	 * Deletes one file's source: 2 when cancelled and nothing is deleted, 1 when the delete
	 * succeeds, 0 when it fails; the value becomes the node's flag.
	 */
	private int checkItem(TreeNode dataNode) {
		int success;
		if (this.isCancelled()) {
			success = 2;
		} else if (FileOps.deleteFile(dataNode.getSource().getPath())) {
			success = 1;
		} else {
			success = 0;
		}

		return success;
	}

	@Override
	public void run() {
		postAdded((TransferProgress) null);
		// When this check is true the task ends at once with an error code in defaultCode and
		// result 0, before any folder or archive is touched.
		if (FileUtils.isWritableOnLegacyExtSd(this.archivePath)) {
			this.defaultCode = 100664064;
			this.submitResult(Long.valueOf(0));
		} else {
			File tempDirectory = new File(this.tempPath);
			// The archive's parent folder must exist or be creatable; otherwise the result is 0
			// with no error code set.
			if (tempDirectory.exists() || FileOps.makeDirectory(tempDirectory.getAbsolutePath())) {
				this.fileTree = (TreeNode) this.totalProgress.getRoot();
				this.fileTree.setTarget(new FileItem(new File(this.sourceInfo.getPath())));
				this.pendingList.setTarget(new FileItem(new File(this.sourceInfo.getPath())));

				FileItem itemForProcess;
				String newBasePath;

				// Stays -1 when sourceItems is empty, which passes the check below, so an empty
				// selection still goes through the archive step.
				int processStatus = -1;

				collectLoop:
				for (int i = 0; i < this.sourceItems.length; ++i) {
					itemForProcess = (FileItem) this.sourceItems[i];
					String targetPath = this.sourceInfo.getRelativePath();
					if (targetPath.isEmpty()) {
						newBasePath = itemForProcess.getName();
					} else {
						newBasePath = FormatUtil.joinPath(targetPath, itemForProcess.getName(), File.separatorChar);
					}

					FileItem newFileItem = new FileItem(newBasePath, 0L, 0L, itemForProcess.isFolder(), false);
					String finalBasePath = FormatUtil.getParentPath(itemForProcess.getPath(), File.separatorChar);
					processStatus = this.addEntry(new TreeNode(itemForProcess, newFileItem), targetPath, finalBasePath.length(), -1);
					// Cancellation (2) stops collecting and is submitted as the result without the
					// archive being opened.
					switch (processStatus) {
						case 0:
						case 2:
							break collectLoop;
						default:
					}
				}

				if (processStatus != 0 && processStatus != 2) {
					this.postDone(this.totalProgress);
					if (!this.archive.isOpen()) {
						// The sourceInfo tag serves as the file-name encoding whether the archive
						// is opened here or was already open.
						int archiveOpenResult = this.archive.openWithEncoding(this.archivePath, this.sourceInfo.getTag());
						if (ResultCodes.isError(archiveOpenResult)) {
							this.defaultCode = archiveOpenResult;
							this.submitResult(Long.valueOf(0));
							return;
						}
					} else {
						this.archive.setFileEncoding(this.sourceInfo.getTag());
					}

					if (this.archive.isSpanned()) {
						this.defaultCode = 100663808;
						this.submitResult(Long.valueOf(0));
					} else {
						// From here tempPath names the temporary archive, which finishTask and
						// onTaskDone delete if it still exists.
						this.tempPath = FormatUtil.joinPath(this.tempPath, FormatUtil.getTempFolderName(), File.separatorChar);
						SharedPreferences savedPreferences = PreferenceManager.getDefaultSharedPreferences(ALZipAndroid.getAppContext());
						// commit writes synchronously, so the path is stored under key temp before
						// add starts writing to it.
						savedPreferences.edit().putString("temp", this.tempPath).commit();

						// entries flagged as skipped are not written to the archive
						for (int j = 0; j < this.pendingList.getChildCount(); ++j) {
							TreeNode sourceDataNode = (TreeNode) this.pendingList.getChild(j);
							if (sourceDataNode.getFlags() == 3) {
								this.pendingList.removeChild(sourceDataNode);
								this.totalProgress.decrementFolders();
								// Steps back after a removal so the entry that moved into slot j
								// is not skipped.
								--j;
							}
						}

						this.updateNotification("", 100, 0);
						ArchiveCallback archiveCallback;

						if (FileUtils.canWriteViaSaf(this.tempPath)) {
							archiveCallback = new FileStreamCallback();
						} else {
							archiveCallback = null;
						}

						// The count given is pendingList's size, so every index the engine then
						// queries falls inside that list.
						int operationTaskStatus = this.archive.add(this.tempPath, this.pendingList.getChildCount(), archiveCallback);
						int taskStatus;
						if (ResultCodes.isSuccess(operationTaskStatus)) {
							if (!FileUtil.fileExists(this.tempPath)) {
								Logger.log("AddAsyncTask", "not exist file." + this.tempPath);
							}

							// Sources are deleted only after this move succeeds; if it fails the
							// result is 0 and every source stays.
							if (FileOps.moveFile(new File(this.tempPath), new File(this.archivePath))) {
								if (!this.keepSource) {
									taskStatus = 1;

									// Files are handled before folders so that folders are already
									// emptied when they are removed. Files flagged 3
									// (skipped on collision) count as done and are not deleted. On
									// cancellation deletion stops and the result is 2.
									deleteLoop:
									for (int fileIndex = 0; fileIndex < this.fileTree.getChildCount(); ++fileIndex) {
										TreeNode currentDataNode = (TreeNode) this.fileTree.getChild(fileIndex);
										itemForProcess = (FileItem) currentDataNode.getSource();
										int checkItemStatus;
										if (!itemForProcess.isFolder()) {
											if (currentDataNode.getFlags() != 3) {
												checkItemStatus = this.checkItem(currentDataNode);
											} else {
												checkItemStatus = 1;
											}

											switch (checkItemStatus) {
												case 0:
													currentDataNode.setFlags(checkItemStatus);
													taskStatus = 0;
													break;
												case 2:
													currentDataNode.setFlags(checkItemStatus);
													taskStatus = checkItemStatus;
													break deleteLoop;

												default:
													currentDataNode.setFlags(checkItemStatus);
													break;
											}
										}
									}

									// Walks backwards because addEntry adds a folder before its
									// contents, so nested folders are tried before their parents;
									// after a cancelled file pass no folder is touched.
									for (int folderIndex = this.fileTree.getChildCount() - 1; taskStatus != 2 && folderIndex >= 0; --folderIndex) {
										TreeNode folderNode = (TreeNode) this.fileTree.getChild(folderIndex);
										FileItem folderFileItem = (FileItem) folderNode.getSource();
										if (folderFileItem.isFolder()) {
											// A folder still holding a skipped or undeleted file stays; a failed
											// file has already set the result to 0.
											new File(folderNode.getSource().getPath()).delete();
											folderNode.setFlags(1);
										}
									}
								} else {
									taskStatus = 1;
								}
							} else {
								Logger.log("AddAsyncTask", "Fail to renameTo");
								taskStatus = 0;
							}
						} else if (operationTaskStatus == 0xF00) {
							taskStatus = 2;
						} else {
							// Any other engine error is kept in defaultCode and logged, and the
							// result is 0.
							this.defaultCode = operationTaskStatus;
							ErrorCodes.logErrorDetails(this.defaultCode);
							taskStatus = 0;
						}

						if (archiveCallback != null) {
							archiveCallback.close();
						}

						this.archive.closeArchive();
						this.postChange(this.totalProgress, this.fileTree);
						this.submitResult(Long.valueOf(taskStatus));
					}
				} else {
					this.submitResult(Long.valueOf(processStatus));
				}

			} else {
				this.submitResult(Long.valueOf(0));
			}
		}
	}

	@Override
	protected void finishTask(Long taskResult) {
		super.finishTask(taskResult);
		this.archive.close2();
		this.archive = null;
		if (FileUtil.fileExists(this.tempPath)) {
			FileUtil.deleteFile(this.tempPath);
		}
	}

	@Override
	public void onTaskDone(Long taskResult) {
		super.onTaskDone(taskResult);
		this.archive.close2();
		this.archive = null;
		if (FileUtil.fileExists(this.tempPath)) {
			FileUtil.deleteFile(this.tempPath);
		}
	}

	private void readOptions(Bundle responseData) {
		// A reply without option_type counts as 2; with applyAll true, later collisions reuse this
		// option without prompting.
		this.optionType = responseData.getInt("option_type", 2);
		this.applyAll = responseData.getBoolean("appy_all", false);
	}

	@Override
	public void onResult(Bundle responseData) {
		// Only query type 1, the collision prompt posted by resolveDuplicate, carries options;
		// every reply still reaches the base class.
		switch (responseData.getInt("query_type")) {
		case 1:
			this.readOptions(responseData);
			break;

		default:
			break;
		}
		super.onResult(responseData);
	}

	@Override
	public int onNotifyProgress(int fileIndex, int type, long current, long total, boolean isIntermediate) {
		int statusCode;
		if (this.isCancelled()) {
			statusCode = 0xF00;
		} else if (isIntermediate) {
			statusCode = 1;
		} else {
			if (type == 0) {
				if (this.totalProgress.getProcessedBytes() != current) {
					this.totalProgress.resetProcessedBytes();
					this.totalProgress.addProcessedBytes(current);
					this.postUpdate(this.totalProgress, this.pendingList);
				}

				this.totalProgress.setTotalSize(total);
			} else if (type == 1) {
				// An index past pendingList is swallowed and leaves currentNode at the previous
				// entry.
				try {
					Section child = this.pendingList.getChild(fileIndex);
					TreeNode dataNode = (TreeNode) child;
					this.currentNode = dataNode;
					this.currentNode.setSize(total);
				} catch (IndexOutOfBoundsException e) {
				}

				if (this.currentNode != null) {
					long currentTime = SystemClock.elapsedRealtime();
					// Overall percent: 512 of 2048 bytes gives 25; with both values 0 the float
					// ratio is NaN and rounds to 0.
					float ratio = (float) this.totalProgress.getProcessedBytes() / this.totalProgress.getTotalSize() * 100.0F;
					int percentage = Math.round(ratio);
					// extraFlags holds the last percent shown: notification and node post happen
					// once per percent step, and otherwise the node is re-posted at most every
					// 3000 ms.
					if (this.extraFlags != percentage) {
						this.updateNotification(String.valueOf(percentage) + "%", 100, percentage);
						this.postFailure(this.totalProgress, this.currentNode);
						this.elapsedTime = currentTime;
						this.extraFlags = percentage;
					} else if (currentTime - this.elapsedTime > 3000L) {
						this.elapsedTime = currentTime;
						this.postFailure(this.totalProgress, this.currentNode);
					}
				}
			}

			statusCode = 1;
		}

		return statusCode;
	}

	@Override
	public int onQueryPassword(int type, int attempt, long result) {
		// No password is supplied; the engine is told to go on, or 0xF00 when cancelled.
		return this.isCancelled() ? 0xF00 : 1;
	}

	@Override
	public int onFileNameCollision(String collidingName, long fileIndex) {
		return this.resolveDuplicate(collidingName, fileIndex);
	}

	@Override
	public int onNameInArchiveCollision(String archiveName, long fileIndex) {
		FileItem currentFileItem = (FileItem) this.currentNode.getSource();
		// Folders never prompt and answer 1.
		return currentFileItem.isFolder() ? 1 : this.resolveDuplicate(archiveName, fileIndex);
	}

	/**
	 * synchronized so only one collision prompt runs at a time. Without a listener it answers 1.
	 * Unless applyAll is set, it shows the current percent, puts the colliding name and a unique
	 * alternative on currentNode as label and hint, and posts query 1; onResult stores the reply
	 * in optionType, which picks the answer below.
	 */
	public synchronized int resolveDuplicate(String archiveName, long fileIndex) {
		Logger.log("AddAsyncTask", "onQueryDuplicate : " + archiveName);
		int resolveStatus;
		if (this.getListener() == null) {
			resolveStatus = 1;
		} else {
			if (!this.applyAll) {
				float progressRatio = (float) this.totalProgress.getProcessedBytes() / this.totalProgress.getTotalSize() * 100.0F;
				int progressPercent = Math.round(progressRatio);
				this.buildNotification(this.label, this.description, String.valueOf(progressPercent) + "%", 100, progressPercent);
				String uniqueName = this.archive.getUniqueName(archiveName);
				this.currentNode.setLabel(archiveName);
				this.currentNode.setHint(uniqueName);
				this.postAndWait(1, this.totalProgress, this.currentNode);
			}

			// Option 4 flags the node 3 and returns 257; that flag also stops its source from
			// being deleted later.
			if (this.optionType == 4) {
				this.currentNode.setHint("");
				this.currentNode.setFlags(3);
				resolveStatus = 257;
			} else if (this.optionType == 3) {
				float progressRatio = (float) this.totalProgress.getProcessedBytes() / this.totalProgress.getTotalSize() * 100.0F;
				int progressPercent = Math.round(progressRatio);
				this.updateNotification(String.valueOf(progressPercent) + "%", 100, progressPercent);
				// Option 3 writes the unique name into the engine's slot for fileIndex and goes
				// on.
				Archive.setString(fileIndex, this.archive.getUniqueName(archiveName));
				resolveStatus = 1;
			} else if (this.optionType == 2) {
				float progressRatio = (float) this.totalProgress.getProcessedBytes() / this.totalProgress.getTotalSize() * 100.0F;
				int progressPercent = Math.round(progressRatio);
				this.updateNotification(String.valueOf(progressPercent) + "%", 100, progressPercent);
				this.currentNode.setHint("");
				resolveStatus = 1;
			} else if (this.optionType == 5) {
				this.currentNode.setHint("");
				this.currentNode.setFlags(2);
				resolveStatus = 0xF00;
			} else {
				resolveStatus = 1;
			}
		}

		return resolveStatus;
	}

	@Override
	public int onQueryFileName(int index, long fileName, long process) {
		Logger.log("AddAsyncTask", "onQueryFileName (" + index + ") : name - " + fileName);
		int resultStatus;
		if (this.isCancelled()) {
			resultStatus = 0xF00;
		} else if (index >= this.pendingList.getChildCount()) {
			resultStatus = 0;
		} else {
			Section pendingNode = this.pendingList.getChild(index);
			String filePath = pendingNode.getSource().getPath();
			Archive.setString(fileName, filePath);
			Logger.log("AddAsyncTask", "onQueryFileName (" + index + ") : name - " + filePath);
			resultStatus = 1;
		}

		return resultStatus;
	}

	@Override
	public int onQueryNextArchiveFileName(int type, String nextFileName, long nextProcess) {
		return 0;
	}

	@Override
	public int onQueryNameInArchive(int index, long nameInArchive) {
		Logger.log("AddAsyncTask", "onQueryNameInArchive (" + index + ") : nameInArchive - " + nameInArchive);
		int resultStatus;
		if (this.isCancelled()) {
			resultStatus = 0xF00;
		} else if (index >= this.pendingList.getChildCount()) {
			resultStatus = 0;
		} else {
			this.currentNode = (TreeNode) this.pendingList.getChild(index);
			Section pendingNode = this.pendingList.getChild(index);
			String targetName = pendingNode.getTarget().getPath();
			Archive.setString(nameInArchive, targetName);
			Logger.log("AddAsyncTask", "onQueryNameInArchive (" + index + ") : nameInArchive - " + targetName);
			resultStatus = 1;
		}

		return resultStatus;
	}

	@Override
	public int onNotifyActivityStart(int eventType, int activityType, boolean isTopActivity) {
		// Activity start and finish notices are both acknowledged with 1.
		return 1;
	}

	@Override
	public int onNotifyActivityFinish(int eventType, int activityType, int finishCode, boolean isTopActivity) {
		return 1;
	}
}
