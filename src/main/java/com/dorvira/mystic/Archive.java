package com.dorvira.mystic;

/**
 * Archive wrapper class.
 */
public class Archive {
    static {
        // Runs once when the class is initialized. Every native method below depends on it; if the
        // library is missing, UnsatisfiedLinkError is thrown before any Archive can be used.
        System.loadLibrary("mystic");
    }

    /**
     * Native archive pointer, where 0 means none. Only configure sets it and only close clears it.
     */
    private long nativeHandle;

    public Archive() {
        nativeHandle = 0;
    }

    private static native int initialize(long archive, ArchiveOptions options);
    private static native long createArchive();
    private static native void freeArchive(long archive);
    private static native boolean isOpened(long archive);
    /**
     * This static overload takes the handle. It is separate from the instance finalize() below,
     * which calls close2().
     */
    private static native void finalize(long archive);

    /**
     * Assigns a string value.
     * @param _archive
     * @param _value
     */
    public static native void setString(long _archive, String _value);

    /**
     * @param _archive Native archive pointer.
     * @param _encoding 인코딩 문자열
     */
    private static native void setEncoding(long _archive, String _encoding);

    /**
     * Opens the archive.
     * @param _archive A descriptor of the current archive.
     * @param _fileName Path to the archive.
     * @param _forceOpen
     */
    private static native int open(long _archive, String _fileName, boolean _forceOpen);

    /**
     * Crea un paquete nuevo.
     */
    private static native int createEx(long _archive, String _archiveName, String _sfxFile, int _fileSize, int _blockSize, int _flags, int _compressionLevel, ArchiveCallback _callback, boolean _forceOverwrite);

    /**
     * Cierra el paquete.
     * @param _archive A descriptor of the current object.
     */
    private static native int close(long _archive);

    /**
     * 모두 풀기
     * @param _archive  A descriptor of the current object.
     * @param _outputDirectory  Path to the output directory.
     * @param _callback   Callback notified during extraction.
     */
    private static native int extractAllEx(long _archive, String _outputDirectory, ArchiveCallback _callback);

    /**
     * 인덱스 풀기
     * @param _archive A descriptor of the current object.
     * @param _outputDirectory Path to the output directory.
     * @param _indices Array que contiene índices de archivo.
     * @param _passwords One value for each index, or null.
     * @param _callback Callback notified during extraction.
     */
    private static native int extractEx(long _archive, String _outputDirectory, int[] _indices, int[] _passwords, ArchiveCallback _callback);

    /**
     * Elimina todos los archivos especificados.
     * @param _archive A descriptor of the current object.
     * @param _indices    Array of file indices to be removed.
     * @param _callback Callback notified during deletion.
     */
    private static native int deleteEx(long _archive, String _openedArchive, int[] _indices, ArchiveCallback _callback);

    /**
     * 여러 파일명 변경
     * @param _archive A descriptor of the current object.
     * @param _fileName new file name
     * @param _indices   File indices to be renamed.
     * @param _callback Callback notified during renaming.
     */
    private static native int renameEx(long _archive, String _fileName, int[] _indices, ArchiveCallback _callback);

    /**
     * 파일 추가
     * @param _archive A descriptor of the current object.
     * @param _fileName File path name.
     * @param _callback Callback notified during adding.
     */
    private static native int addEx(long _archive, String _fileName, int _index, int _mode, int _compressionLevel, ArchiveCallback _callback);

    /**
     * @param _descriptor A handle to current object.
     * @param _index The 0-based file index.
     * @param _fileInfo Storage to receive file information data.
     * @return Error code
     */
    private static native int getFileInfo(long _descriptor, int _index, FileInfo _fileInfo);

    /**
     * @param _descriptor A handle to current object.
     */
    private static native int getFileCount(long _descriptor);

    /**
     * @param _descriptor A handle to current object.
     * @param _fileName File name to query.
     */
    private static native boolean fileNameExists(long _descriptor, String _fileName);


    /**
     * @param _descriptor A handle to current object.
     * @param _archiveInfo  storage to receive archive information data.
     */
    private static native int getArchiveInfo(long _descriptor, ArchiveInfo _archiveInfo);

    /**
     * Initialize environment
     *
     * @param libraryDirectory
     * @param tempDirectory
     */
    public static native int initializeEnv(String libraryDirectory, String tempDirectory);

    /**
     * Configure current archive
     *
     * @param options
     * @return Result code
     */
    public int configure(ArchiveOptions options) {
        // The native archive is created only once. Later calls run initialize again on the same
        // handle with the new options.
        if (nativeHandle == 0) {
            nativeHandle = createArchive();
        }
        int retValue = initialize(nativeHandle, options);
        return retValue;
    }

    /**
     * Releases the native side if the owner never called close2(). Since close2() zeroes the handle,
     * running it again here does nothing.
     */
    @Override
    protected void finalize() throws Throwable {
        close2();
        super.finalize();
    }

    /**
     * Releases the native archive
     */
    public void close2() {
        if (nativeHandle != 0) {
            // finalize must run before freeArchive, while the handle is still valid.
            finalize(nativeHandle);
            freeArchive(nativeHandle);
            // Zeroing the handle makes a second close2() skip both native calls, so the handle is
            // never freed twice.
            nativeHandle = 0;
        }
    }

    /**
     * @return Whether the current archive is opened
     */
    public boolean isOpen() {
        // The handle is passed as is, so before configure or after close this sends 0 to the
        // native side.
        return isOpened(nativeHandle);
    }

    /**
     * The default archive file encoding
     *
     * @param encoding
     */
    public void setFileEncoding(String encoding) {
        setEncoding(nativeHandle, encoding);
    }

    /**
     * @param fileName
     * @param largeFile
     * @return Error code
     */
    public int open2(String fileName, boolean largeFile) {
        return open(nativeHandle, fileName, largeFile);
    }

    /**
     * @param archiveName
     * @param sfxFile
     * @param fileSize
     * @param blockSize
     * @param flags
     * @param compressionLevel
     * @param callback
     * @param overwrite
     * @return
     */
    public int create(String archiveName, String sfxFile, int fileSize,
                      int blockSize, int flags, int compressionLevel,
                      ArchiveCallback callback, boolean overwrite) {
        return createEx(nativeHandle, archiveName, sfxFile, fileSize, blockSize, flags, compressionLevel, callback, overwrite);
    }

    /**
     * Close the currently opened archive
     *
     * @return Error code
     */
    public int closeArchive() {
        // Leaves nativeHandle set; only close2() frees and zeroes it.
        return close(nativeHandle);
    }

    /**
     * @param outputDirectory
     * @param callback
     * @return
     */
    public int extractAll(String outputDirectory, ArchiveCallback callback) {
        return extractAllEx(nativeHandle, outputDirectory, callback);
    }

    /**
     * Extract the archive indices
     *
     * @param outputDirectory Destination directory
     * @param indices         Indices of the file to be extracted
     * @return Error code
     */
    public int extract(String outputDirectory, int[] indices, ArchiveCallback callback) {
        // A null passwords array means no per-file values, as the extractEx parameter docs allow.
        return extractEx(nativeHandle, outputDirectory, indices, null, callback);
    }

    /**
     * Extract the archive indices
     *
     * @param outputDirectory Destination directory
     * @param indices         Indices of the file to be extracted
     * @param password        The value to be used for all extracted files
     * @return Error code
     */
    public int extractWithFill(String outputDirectory, int[] indices,
                               int password, ArchiveCallback callback) {
        // One copy of password per index keeps both arrays the same length. For example, indices
        // {3, 7} with password 5 sends {5, 5}. A null indices array throws NullPointerException
        // here.
        int[] passwords = new int[indices.length];
        for (int i = 0; i < indices.length; i++)
            passwords[i] = password;

        return extractEx(nativeHandle, outputDirectory, indices, passwords, callback);
    }

    /**
     * Extract the archive indices
     *
     * @param outputDirectory Destination directory
     * @param indices         Indices of the file to be extracted
     * @param passwords       One value for each extracted file
     * @return Error code
     */
    public int extractPerFile(String outputDirectory, int[] indices,
                              int[] passwords, ArchiveCallback callback) {
        // Passwords are passed unchecked, so callers must supply one entry per index.
        return extractEx(nativeHandle, outputDirectory, indices, passwords, callback);
    }

    /**
     * Delete a group of items at a given indices
     *
     * @param openedArchive
     * @param indices
     * @param callback
     * @return
     */
    public int delete(String openedArchive, int[] indices, ArchiveCallback callback) {
        return deleteEx(nativeHandle, openedArchive, indices, callback);
    }

    /**
     * @param replacingFileName
     * @param indices
     * @param callback
     * @return
     */
    public int rename(String replacingFileName, int[] indices, ArchiveCallback callback) {
        return renameEx(nativeHandle, replacingFileName, indices, callback);
    }

    /**
     * @param fileName
     * @param replaceIfExists
     * @param callback
     * @return
     */
    public int add(String fileName, int replaceIfExists, ArchiveCallback callback) {
        // replaceIfExists goes into the native _index slot. Mode is fixed at 0 and compression
        // level at -1.
        return addEx(nativeHandle, fileName, replaceIfExists, 0, -1, callback);
    }

    /**
     * Get the archive file at a given index
     *
     * @param index
     * @return
     */
    public FileInfo getFile(int index) {
        FileInfo fileInfo = new FileInfo();
        // Any non-success code yields null, so callers cannot tell which error occurred.
        if (!ResultCodes.isSuccess(getFileInfo(nativeHandle, index, fileInfo))) {
            return null;
        }
        return fileInfo;
    }

    /**
     * Counts the archive files
     *
     * @return The number of files within the currently opened archive
     */
    public int countFiles() {
        return getFileCount(nativeHandle);
    }

    /**
     * Test whether the file within the current archive exists
     *
     * @param fileName The searching name
     * @return Whether the file exists within the current archive
     */
    public boolean fileExists(String fileName) {
        return fileNameExists(nativeHandle, fileName);
    }


    /**
     * Gets current archive information
     *
     * @return Content description
     */
    public ArchiveInfo getInfo() {
        ArchiveInfo archiveInfo = new ArchiveInfo();
        // As in getFile, a failed call returns null and never a partly filled object.
        if (!ResultCodes.isSuccess(getArchiveInfo(nativeHandle, archiveInfo))) {
            return null;
        }
        return archiveInfo;
    }
}
