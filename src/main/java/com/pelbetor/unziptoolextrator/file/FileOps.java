/*
 * Performs delete, move, directory creation and opening for write on a path, choosing per call
 * between plain java.io.File operations and DocumentFileOps. The choice comes from
 * needsDocumentAccess, which defers to FileUtils.canWriteViaSaf, so every public method here
 * branches on the same test. Each method returns a success flag, except openOutputStream, which
 * returns the stream and lets failures propagate.
 */
package com.pelbetor.unziptoolextrator.file;

import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileOps {

    public static boolean needsDocumentAccess(String path) {
        return FileUtils.canWriteViaSaf(path);
    }

    public static boolean deleteFile(String source) {
        boolean success = true;

        if (!needsDocumentAccess(source)) {
            final File file = new File(source);
            success = file.delete();
        } else {
            success = DocumentFileOps.delete(source);
        }

        return success;
    }

    /**
     * Under document access only a rename inside the same parent folder is attempted, so a move to
     * another folder returns false. For plain files the result is whatever File.renameTo reports.
     */
    public static boolean moveFile(File srcFile, File dstFile) {
        boolean success = false;

        if (!needsDocumentAccess(srcFile.getAbsolutePath())) {
            success = srcFile.renameTo(dstFile);
        } else {
            final String srcPath = srcFile.getAbsolutePath();
            final String srcParentPath = FormatUtil.getParentPath(srcPath, File.separatorChar);
            final String dstParentPath = FormatUtil.getParentPath(dstFile.getAbsolutePath(), File.separatorChar);
            if (FileUtil.isSamePath(srcParentPath, dstParentPath)) {
                success = DocumentFileOps.rename(srcPath, dstFile.getName());
            }
        }

        return success;
    }

    /**
     * A path that already exists counts as success and nothing is created. Only one level is made
     * (mkdir, not mkdirs), so a missing parent makes the plain branch fail.
     */
    public static boolean makeDirectory(String targetPath) {
        boolean success = true;

        if (!FileUtil.fileExists(targetPath)) {
            if (!needsDocumentAccess(targetPath)) {
                success = (new File(targetPath)).mkdir();
            } else {
                final Object dir = DocumentFileOps.createDocument(targetPath, true);
                if (dir == null) {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Any failure, including a FileNotFoundException, leaves as the original throwable instead of
     * a null return; the leading throw only tells the compiler that this line never completes
     * normally.
     */
    public static OutputStream openOutputStream(String path) {
        try {
            if (!needsDocumentAccess(path)) {
                return new FileOutputStream(path);
            } else {
                return DocumentFileOps.openOutputStream(path);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
