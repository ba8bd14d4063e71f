package com.pelbetor.unziptoolextrator.file;

import com.dorvira.example.util.FileUtil;

/**
 * Deletes files and folders, folders with everything in them. Missing paths are skipped.
 */
public final class FileCleaner {
    private FileCleaner() {
    }

    public static void deleteAll(String[] paths) {
        for (String path : paths) {
            if (FileUtil.isDirectory2(path)) {
                FileUtil.deleteDirectoryRecursive(path);
            } else if (FileUtil.fileExists(path)) {
                FileUtil.deleteFile(path);
            }
        }
    }
}
