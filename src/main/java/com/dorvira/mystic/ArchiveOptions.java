package com.dorvira.mystic;

/**
 * Handed to the native initialize; the engine calls these back while it works. Every method
 * returns 1 to go on, 0 for no answer or failure, 257 to skip and 3840 to abort. The long
 * arguments of the queries and collisions are engine strings that an answer is written into with
 * Archive.setString.
 */
public interface ArchiveOptions {
    int onNotifyProgress(int index, int type, long processed, long total, boolean intermediate);

    int onNotifyActivityStart(int index, int type, boolean nested);

    int onNotifyActivityFinish(int index, int type, int code, boolean nested);

    int onQueryPassword(int index, int retryCount, long password);

    int onFileNameCollision(String path, long newPath);

    int onNameInArchiveCollision(String nameInArchive, long newName);

    int onQueryFileName(int index, long fileName, long encoding);

    int onQueryNameInArchive(int index, long nameInArchive);

    int onQueryNextArchiveFileName(int index, String name, long nextName);
}
