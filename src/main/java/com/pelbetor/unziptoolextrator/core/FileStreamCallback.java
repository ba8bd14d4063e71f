/*
 * Provides file I/O to the native archive code through ArchiveCallback. open chooses a read stream
 * or a write stream and keeps one FileChannel that seek, read, write and getPosition share. Write
 * streams go through the document provider when FileUtils.canWriteViaSaf allows it, and through a
 * plain file otherwise. Each open and mkdir first closes the previous channel and streams, so only
 * one file is held at a time. getFileDescriptor instead returns a raw descriptor that the caller
 * then owns.
 */
package com.pelbetor.unziptoolextrator.core;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.common.io.util.IoUtils;
import com.pelbetor.unziptoolextrator.file.DocumentFileOps;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.mystic.ArchiveCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileStreamCallback implements ArchiveCallback {
    private boolean dirty;
    /**
     * The channel of whichever stream is open; null when nothing is open or the last open failed.
     */
    private FileChannel channel;
    /**
     * The last path given to open or getFileDescriptor; getSize reports its length, and mkdir
     * clears it.
     */
    private File file;
    private FileInputStream inputStream;
    private boolean isWriting;
    private FileOutputStream outputStream;
    /**
     * Tracked offset, updated by seek, read and write; getPosition falls back to it only when no
     * channel is open.
     */
    private long position;

    public long getSize() {
        Logger.log("NdkFileStreamCallback", "getSize ");
        return this.file.length();
    }

    /**
     * Logs the request and returns 0 without resizing anything.
     */
    public long setSize(long size) {
        Logger.log("NdkFileStreamCallback", "setSize " + size);
        return 0;
    }

    /**
     * moveMethod 0 seeks from the start, 1 from the current offset and 2 from the end, so 2 with
     * -10 on a 100-byte file lands at 90; other values leave the offset as it is. With no channel
     * it returns 0 and leaves the tracked position alone; after an IOException it returns and
     * records 0.
     */
    public long seek(long position, int moveMethod) {
        Logger.log("NdkFileStreamCallback", "seek: position " + position + " moveMethod " + moveMethod);
        long pos = 0;
        if (this.channel != null) {
            try {
                if (moveMethod == 0) {
                    this.channel.position(position);
                } else if (moveMethod == 1) {
                    this.channel.position(this.channel.position() + position);
                } else if (moveMethod == 2) {
                    this.channel.position(this.channel.size() + position);
                }
                pos = this.channel.position();
            } catch (IOException e) {
                Logger.log("NdkFileStreamCallback", e.toString());
            }
            Logger.log("NdkFileStreamCallback", "seek: return position " + pos);
            this.position = pos;
        }
        return pos;
    }

    public long getPosition() {
        Logger.log("NdkFileStreamCallback", "getPosition");
        long pos = this.position;
        try {
            // When a channel is open, its live offset takes precedence over the tracked value.
            if (this.channel != null) {
                pos = this.channel.position();
            }
        } catch (IOException e) {
            Logger.log("NdkFileStreamCallback", e.toString());
        }
        return pos;
    }

    public int read(byte[] data, int size) {
        Logger.log("NdkFileStreamCallback", "read " + size);
        try {
            // Reads at most size bytes into the start of data. End of file and an IOException
            // return 0 and leave the tracked position unchanged.
            ByteBuffer buffer = ByteBuffer.allocate(size);
            int readBytes = Math.max(this.channel.read(buffer), 0);
            ((Buffer) buffer).flip();
            buffer.get(data, 0, readBytes);
            size = readBytes;
        } catch (IOException e) {
            Logger.log("NdkFileStreamCallback", e.toString());
            return 0;
        }
        // Example: asking for 4096 bytes with 1000 left returns 1000 and advances position by
        // 1000.
        this.position += (long) size;
        Logger.log("NdkFileStreamCallback", "read position " + this.position);
        return size;
    }

    /**
     * Copies the first size bytes of data into a fresh buffer and issues one channel write.
     * Returns 0 when no channel is open or the write throws, and size otherwise.
     */
    public int write(byte[] data, int size) {
        if (this.channel == null) {
            return 0;
        }
        try {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            buffer.put(data, 0, size);
            ((Buffer) buffer).flip();
            this.channel.write(buffer);
            this.dirty = false;
        } catch (IOException e) {
            Logger.log("NdkFileStreamCallback", e.toString());
            return 0;
        }
        this.position += (long) size;
        Logger.log("NdkFileStreamCallback", "write position " + this.position);
        return size;
    }

    /**
     * Sets file so that getSize reports this path. The descriptor is detached from its
     * ParcelFileDescriptor, so closing it is left to the caller; 0 comes back when nothing could
     * be opened.
     */
    public int getFileDescriptor(String path, String mode) {
        int i = 0;
        Logger.log("NdkFileStreamCallback", "getFileDescriptor: path - " + path + " mode - " + mode);
        ParcelFileDescriptor descriptor = null;
        try {
            this.file = new File(path);
            if (FileUtils.canWriteViaSaf(path)) {
                descriptor = DocumentFileOps.openDescriptor(path, mode);
            } else {
                int modeValue = 0;
                // No mode means read and write
                if (TextUtils.isEmpty(mode)) {
                    modeValue = 805306368;
                } else {
                    // Each character test ORs in its own flags, so a mode that passes both tests
                    // gets both sets.
                    if (mode.indexOf(119) >= 0) {
                        modeValue = 536870912 | 134217728 | 67108864;
                    }
                    if (mode.indexOf(114) >= 0) {
                        modeValue |= 268435456;
                    }
                }
                descriptor = ParcelFileDescriptor.open(this.file, modeValue);
            }
        } catch (FileNotFoundException e) {
            Logger.log("NdkFileStreamCallback", e.toString());
        }
        if (descriptor != null) {
            i = descriptor.detachFd();
        }
        return i;
    }

    /**
     * Returns 1 on success and -1 for an empty mode; in both cases the previous file is closed
     * first. When no channel could be made, it returns a fixed code.
     */
    public int open(String path, String mode) {
        int ret = 1;
        Logger.log("NdkFileStreamCallback", "open: path - " + path + " mode - " + mode);
        closeAll();
        if (TextUtils.isEmpty(mode)) {
            return -1;
        }
        try {
            this.position = 0;
            this.file = new File(path);
            OutputStream os;
            ParcelFileDescriptor pfd;
            if (mode.indexOf(119) >= 0) {
                this.isWriting = true;
                if (FileUtils.canWriteViaSaf(path)) {
                    os = DocumentFileOps.openOutputStream(path);
                    // Only a FileOutputStream exposes getChannel, so any other provider stream is
                    // closed and replaced by a stream over an "rw" descriptor; closing that stream
                    // also closes the descriptor.
                    if (os == null || !(os instanceof FileOutputStream)) {
                        if (os != null) {
                            IoUtils.closeQuietly((Closeable) os);
                        }
                        pfd = DocumentFileOps.openDescriptor(path, "rw");
                        if (pfd != null) {
                            this.outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                        }
                    } else {
                        this.outputStream = (FileOutputStream) os;
                    }
                } else {
                    this.outputStream = new FileOutputStream(this.file);
                }
                if (this.outputStream != null) {
                    this.channel = this.outputStream.getChannel();
                } else if (FileUtils.canWriteViaSaf(path)) {
                    ret = 16781568;
                } else {
                    ret = 16779520;
                }
            } else {
                this.isWriting = false;
                // Read mode always uses a plain FileInputStream, even for paths that are written
                // through the document provider.
                this.inputStream = new FileInputStream(this.file);
                this.channel = this.inputStream.getChannel();
            }
        } catch (FileNotFoundException e) {
            Logger.log("NdkFileStreamCallback", e.toString());
        }
        return this.channel != null ? ret : 16779520;
    }

    /**
     * Closes the channel before the streams and nulls each one, so repeated calls do nothing
     * further; position is left for the next open or mkdir to reset.
     */
    private void closeAll() {
        Logger.log("NdkFileStreamCallback", "closeALL");
        this.dirty = false;
        if (this.channel != null) {
            IoUtils.closeQuietly(this.channel);
            this.channel = null;
        }
        if (this.inputStream != null) {
            IoUtils.closeQuietly((Closeable) this.inputStream);
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            IoUtils.closeQuietly(this.outputStream);
            this.outputStream = null;
        }
    }

    @Override
    public void close() {
        Logger.log("NdkFileStreamCallback", "close");
        closeAll();
    }

    /**
     * Closes any open file and clears file before creating the directory, so getSize needs a later
     * open or getFileDescriptor first.
     */
    public boolean mkdir(String path) {
        Logger.log("NdkFileStreamCallback", "mkdir: path - " + path);
        closeAll();
        this.position = 0;
        this.file = null;
        return FileOps.makeDirectory(path);
    }
}
