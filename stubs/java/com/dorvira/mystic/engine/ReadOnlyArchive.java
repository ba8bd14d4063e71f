package com.dorvira.mystic.engine;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.util.Zip4jUtil;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native archive engine (see ZipEngine): the formats that the engine
 * only reads. tar, gzip and bzip2 (alone, or around a tar) and 7z come from commons-compress (with
 * xz for 7z's LZMA coders), rar (RAR 4) from junrar. Each entry is described with zip4j's
 * FileHeader, the model that ZipEngine reports and extracts from, so listing, progress, name
 * clashes, path-strip depth, passwords and abort work as for zip. A lone gzip or bzip2 file holds
 * one entry, named as the file without its extension.
 */
final class ReadOnlyArchive {
    private static final int TAR = 0;
    private static final int COMPRESSED = 1;
    private static final int SEVEN_Z = 2;
    private static final int RAR = 3;
    private static final int NONE = 0;
    private static final int GZIP = 1;
    private static final int BZIP2 = 2;

    final File file;
    final List<FileHeader> headers = new ArrayList<>();
    private final int format;
    private final int compression;
    private final Charset charset;

    private ReadOnlyArchive(File file, int format, int compression, Charset charset) {
        this.file = file;
        this.format = format;
        this.compression = compression;
        this.charset = charset;
    }

    /** Reads the entries of the file, or returns null when it is none of these formats. */
    static ReadOnlyArchive open(File file, Charset charset) throws IOException {
        byte[] head = new byte[512];
        int length;
        try (InputStream in = new FileInputStream(file)) {
            length = in.readNBytes(head, 0, head.length);
        }
        ReadOnlyArchive archive;
        if (SevenZFile.matches(head, length)) {
            archive = new ReadOnlyArchive(file, SEVEN_Z, NONE, charset);
        } else if (length >= 6 && new String(head, 0, 6, "ISO-8859-1").equals("Rar!\u001a\u0007")) {
            archive = new ReadOnlyArchive(file, RAR, NONE, charset);
        } else if (GzipCompressorInputStream.matches(head, length) || BZip2CompressorInputStream.matches(head, length)) {
            int compression = GzipCompressorInputStream.matches(head, length) ? GZIP : BZIP2;
            archive = new ReadOnlyArchive(file, COMPRESSED, compression, charset);
            try (InputStream in = archive.decompressed()) {
                length = in.readNBytes(head, 0, head.length);
            }
            if (TarArchiveInputStream.matches(head, length)) {
                archive = new ReadOnlyArchive(file, TAR, compression, charset);
            }
        } else if (TarArchiveInputStream.matches(head, length)) {
            archive = new ReadOnlyArchive(file, TAR, NONE, charset);
        } else {
            return null;
        }
        try {
            archive.list();
        } catch (RarException e) {
            // RAR 5 and damaged archives: junrar does not read them
            return null;
        }
        return archive;
    }

    private void list() throws IOException, RarException {
        switch (format) {
            case SEVEN_Z:
                try (SevenZFile sevenZ = SevenZFile.builder().setFile(file).get()) {
                    // getNextEntry, unlike getEntries, gives each entry its coders
                    for (SevenZArchiveEntry entry = sevenZ.getNextEntry(); entry != null; entry = sevenZ.getNextEntry()) {
                        boolean encrypted = false;
                        for (SevenZMethodConfiguration method : entry.hasStream() ? entry.getContentMethods() : List.<SevenZMethodConfiguration>of()) {
                            encrypted |= method.getMethod() == SevenZMethod.AES256SHA256;
                        }
                        add(entry.getName(), entry.isDirectory(), entry.getSize(), entry.getSize(),
                                entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : file.lastModified(), encrypted);
                    }
                }
                break;
            case RAR:
                try (Archive rar = new Archive(file)) {
                    for (com.github.junrar.rarfile.FileHeader entry : rar.getFileHeaders()) {
                        add(entry.getFileName().replace('\\', '/'), entry.isDirectory(), entry.getFullUnpackSize(),
                                entry.getFullPackSize(), entry.getMTime().getTime(), entry.isEncrypted());
                    }
                }
                break;
            case TAR:
                try (TarArchiveInputStream tar = tar()) {
                    for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
                        add(entry.getName(), entry.isDirectory(), entry.getSize(), entry.getSize(), entry.getModTime().getTime(), false);
                    }
                }
                break;
            default:
                long size;
                try (InputStream in = decompressed()) {
                    size = in.transferTo(OutputStream.nullOutputStream());
                }
                String name = file.getName();
                add(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name, false, size, file.length(),
                        file.lastModified(), false);
        }
    }

    private void add(String name, boolean folder, long size, long packed, long time, boolean encrypted) {
        FileHeader header = new FileHeader();
        header.setFileName(folder && !name.endsWith("/") ? name + "/" : name);
        header.setDirectory(folder);
        header.setUncompressedSize(size);
        header.setCompressedSize(packed);
        header.setLastModifiedTime(Zip4jUtil.epochToExtendedDosTime(time));
        header.setEncrypted(encrypted);
        header.setEncryptionMethod(encrypted ? EncryptionMethod.AES : EncryptionMethod.NONE);
        headers.add(header);
    }

    /** The data of the entry at index; the password is used for 7z and rar (null for none). */
    InputStream open(int index, char[] password) throws IOException {
        switch (format) {
            case SEVEN_Z: {
                SevenZFile sevenZ = SevenZFile.builder().setFile(file).setPassword(password).get();
                int position = 0;
                for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                    if (position++ == index) {
                        return closing(sevenZ.getInputStream(entry), sevenZ);
                    }
                }
                sevenZ.close();
                throw new ZipException("no entry " + index);
            }
            case RAR:
                // junrar writes an entry out in one call; its errors (a wrong password among them)
                // come from that call, so the data is read into memory first
                try (Archive rar = new Archive(file, password == null ? null : new String(password))) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    rar.extractFile(rar.getFileHeaders().get(index), data);
                    return new ByteArrayInputStream(data.toByteArray());
                } catch (RarException e) {
                    throw new ZipException(e.getMessage(), password != null ? ZipException.Type.WRONG_PASSWORD : ZipException.Type.UNKNOWN);
                }
            case TAR: {
                TarArchiveInputStream tar = tar();
                for (int i = 0; i <= index; i++) {
                    tar.getNextEntry();
                }
                return tar;
            }
            default:
                return decompressed();
        }
    }

    private InputStream decompressed() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        return compression == GZIP ? new GzipCompressorInputStream(in, true)
                : compression == BZIP2 ? new BZip2CompressorInputStream(in, true) : in;
    }

    private TarArchiveInputStream tar() throws IOException {
        return new TarArchiveInputStream(decompressed(), charset.name());
    }

    /** The stream, which also closes the archive it comes from. */
    private static InputStream closing(InputStream in, Closeable archive) {
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    archive.close();
                }
            }
        };
    }
}
