/*
 * Keeps one engine per handle from createArchive in a shared map, and most entry points look the
 * handle up and give INVALID_FILE, false or 0 when it is unknown. Open fills headers from zip4j
 * or, when zip4j rejects the file, from ReadOnlyArchive; the index-based calls address that list,
 * so open must come first. Add, delete and rename change the zip at the output path, copying the
 * open one there first unless it is the same file, and then read the entries again. Questions go
 * through ask, whose fresh pointer lets setString store only live answers; 1 accepts, and ABORT
 * from a query or a start or progress callback stops the work.
 */
package com.dorvira.mystic.engine;

import com.dorvira.mystic.ArchiveCallback;
import com.dorvira.mystic.ArchiveInfo;
import com.dorvira.mystic.ArchiveOptions;
import com.dorvira.mystic.FileInfo;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the archive engine of the native library "mystic" that com.dorvira.mystic.Archive
 * loads (no registry serves it). stubs/mystic.c is that JNI library: it hands every native method
 * of Archive, with its arguments, to the static method of the same name here, and zip4j does the
 * zip work. Zip is read and written; tar, gzip, bzip2, 7z and rar are only read (ReadOnlyArchive),
 * and writing into them answers UNSUPPORTED; any other format (alz, egg, lzh, ...) answers UNSUPPORTED.
 * The engine talks back through the ArchiveOptions given to initialize; a query's answer is the
 * string that Archive.setString writes for the pointer handed out with it. Files are read and
 * written directly, so the ArchiveCallback (stream I/O for Storage Access Framework paths) is not
 * used. A password is asked for at most three times per entry.
 */
public final class ZipEngine {
    static final int OK = 0;
    static final int SKIP = 257;
    static final int ABORT = 3840;
    static final int INVALID_FILE = 16777472;
    static final int FILE_NOT_FOUND = 16777728;
    static final int ALREADY_EXISTS = 16777984;
    static final int WRITE_FAIL = 16779520;
    static final int READ_FAIL = 16779776;
    static final int CRC = 33554432;
    static final int WRONG_PASSWORD = 33554688;
    static final int BAD_DATA = 33555200;
    static final int UNSUPPORTED_ENCRYPTION = 33555968;
    static final int UNKNOWN_CODER = 33556224;
    static final int NEXT_VOLUME_MISSING = 33557760;
    static final int UNSUPPORTED = 33558016;

    private static final int TYPE_ADD = 0;
    private static final int TYPE_EXTRACT = 1;
    private static final int PASSWORD_TRIES = 3;

    private static final AtomicLong ids = new AtomicLong(1);
    private static final Map<Long, ZipEngine> engines = new ConcurrentHashMap<>();
    /** The strings Archive.setString writes, per pointer handed out with a query. */
    private static final Map<Long, String> strings = new ConcurrentHashMap<>();

    private ArchiveOptions options;
    private Charset charset = StandardCharsets.UTF_8;
    private ZipFile zip;
    /** The open archive when it is of a format that is only read; zip is null then. */
    private ReadOnlyArchive other;
    private List<FileHeader> headers;
    private long processed;
    private long total;

    private interface Query {
        int ask(long pointer);
    }

    /** One file or folder to write: the caller's index, its name in the archive and its source. */
    private static final class Entry {
        final int index;
        final String name;
        final File source;

        Entry(int index, String name, File source) {
            this.index = index;
            this.name = name;
            this.source = source;
        }
    }

    // ---- the native methods of Archive ----

    public static int initializeEnv(String libraryDirectory, String tempDirectory) {
        return OK;
    }

    public static long createArchive() {
        long id = ids.getAndIncrement();
        engines.put(id, new ZipEngine());
        return id;
    }

    public static void freeArchive(long archive) {
        engines.remove(archive);
    }

    public static int initialize(long archive, ArchiveOptions options) {
        ZipEngine engine = engines.get(archive);
        if (engine == null) {
            return INVALID_FILE;
        }
        engine.options = options;
        return OK;
    }

    public static boolean isOpened(long archive) {
        ZipEngine engine = engines.get(archive);
        return engine != null && engine.headers != null;
    }

    public static void finalize(long archive) {
        close(archive);
    }

    public static void setString(long pointer, String value) {
        if (strings.containsKey(pointer)) {
            strings.put(pointer, value == null ? "" : value);
        }
    }

    public static void setEncoding(long archive, String encoding) {
        ZipEngine engine = engines.get(archive);
        if (engine != null) {
            engine.setCharset(encoding);
        }
    }

    public static int open(long archive, String fileName, boolean largeFile) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.open(fileName);
    }

    public static int close(long archive) {
        ZipEngine engine = engines.get(archive);
        if (engine != null) {
            engine.closeArchive();
        }
        return OK;
    }

    public static int createEx(long archive, String archiveName, String type, int entryCount, int encrypt,
                               int split, int level, ArchiveCallback callback, boolean overwrite) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.create(archiveName, type, entryCount, encrypt != 0, level, overwrite);
    }

    public static int extractAllEx(long archive, String outputDirectory, ArchiveCallback callback) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.extract(outputDirectory, null, null);
    }

    public static int extractEx(long archive, String outputDirectory, int[] indices, int[] depths, ArchiveCallback callback) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.extract(outputDirectory, indices, depths);
    }

    public static int deleteEx(long archive, String outputArchive, int[] indices, ArchiveCallback callback) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.delete(outputArchive, indices);
    }

    public static int renameEx(long archive, String outputArchive, int[] indices, ArchiveCallback callback) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.rename(outputArchive, indices);
    }

    public static int addEx(long archive, String outputArchive, int entryCount, int mode, int level, ArchiveCallback callback) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.add(outputArchive, entryCount, level);
    }

    public static int getFileInfo(long archive, int index, FileInfo info) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.fill(index, info);
    }

    public static int getFileCount(long archive) {
        ZipEngine engine = engines.get(archive);
        return engine == null || engine.headers == null ? 0 : engine.headers.size();
    }

    public static boolean fileNameExists(long archive, String fileName) {
        ZipEngine engine = engines.get(archive);
        return engine != null && engine.headers != null && engine.names().contains(trimSlash(fileName));
    }

    public static int getArchiveInfo(long archive, ArchiveInfo info) {
        ZipEngine engine = engines.get(archive);
        return engine == null ? INVALID_FILE : engine.fill(info);
    }

    // ---- the work ----

    /** An empty or unknown encoding keeps the current one. */
    private synchronized void setCharset(String encoding) {
        Charset next;
        try {
            next = Charset.forName(encoding);
        } catch (RuntimeException e) {
            return;
        }
        if (!next.equals(charset)) {
            charset = next;
            if (headers != null) {
                open(zip != null ? zip.getFile().getPath() : other.file.getPath());
            }
        }
    }

    private synchronized int open(String fileName) {
        closeArchive();
        File file = new File(fileName);
        if (!file.isFile()) {
            return FILE_NOT_FOUND;
        }
        ZipFile opened = new ZipFile(file);
        opened.setCharset(charset);
        try {
            List<FileHeader> list = opened.getFileHeaders();
            if (opened.isSplitArchive()) {
                for (File part : opened.getSplitZipFiles()) {
                    if (!part.exists()) {
                        ask(pointer -> options.onQueryNextArchiveFileName(0, part.getName(), pointer), new String[1]);
                        return NEXT_VOLUME_MISSING;
                    }
                }
            }
            zip = opened;
            headers = new ArrayList<>(list);
            return OK;
        } catch (ZipException e) {
            return openOther(file);
        }
    }

    private int openOther(File file) {
        try {
            other = ReadOnlyArchive.open(file, charset);
        } catch (IOException e) {
            return BAD_DATA;
        }
        if (other == null) {
            return UNSUPPORTED;
        }
        headers = other.headers;
        return OK;
    }

    private synchronized void closeArchive() {
        zip = null;
        other = null;
        headers = null;
    }

    private synchronized int fill(int index, FileInfo info) {
        if (headers == null || index < 0 || index >= headers.size()) {
            return INVALID_FILE;
        }
        FileHeader header = headers.get(index);
        info.setFileName(trimSlash(header.getFileName()));
        info.setUnpackedSize(header.getUncompressedSize());
        info.setPackedSize(header.getCompressedSize());
        info.setModificationTime(header.getLastModifiedTimeEpoch() / 1000);
        info.setCryptMethod(!header.isEncrypted() ? 0 : header.getEncryptionMethod() == EncryptionMethod.AES ? 2 : 1);
        info.setAttributes((header.isDirectory() ? FileInfo.COMMON_FILE_ATTRIBUTE_DIRECTORY : 0)
                | (header.isEncrypted() ? FileInfo.COMMON_FILE_ATTRIBUTE_ENCRYPTED : 0));
        return OK;
    }

    private synchronized int fill(ArchiveInfo info) {
        if (headers == null) {
            return INVALID_FILE;
        }
        try {
            info.setSpanned(zip != null && zip.isSplitArchive());
        } catch (ZipException e) {
            return BAD_DATA;
        }
        info.setSolid(false);
        info.setFileCount(headers.size());
        return OK;
    }

    private Set<String> names() {
        Set<String> names = new HashSet<>();
        for (FileHeader header : headers) {
            names.add(trimSlash(header.getFileName()));
        }
        return names;
    }

    private synchronized int extract(String outputDirectory, int[] indices, int[] depths) {
        if (headers == null) {
            return INVALID_FILE;
        }
        int count = indices == null ? headers.size() : indices.length;
        processed = 0;
        total = 0;
        for (int k = 0; k < count; k++) {
            int index = indices == null ? k : indices[k];
            if (index >= 0 && index < headers.size()) {
                total += headers.get(index).getUncompressedSize();
            }
        }
        int result = OK;
        for (int k = 0; k < count; k++) {
            int index = indices == null ? k : indices[k];
            if (index < 0 || index >= headers.size()) {
                result = INVALID_FILE;
                continue;
            }
            FileHeader header = headers.get(index);
            // One depth per index; the path loses that many leading folders.
            int depth = depths == null || depths.length == 0 ? 0 : depths[Math.min(k, depths.length - 1)];
            if (start(index, TYPE_EXTRACT) == ABORT
                    || progress(index, 1, 0, header.getUncompressedSize()) == ABORT) {
                return ABORT;
            }
            int code = extractEntry(index, header, outputDirectory, depth);
            finish(index, TYPE_EXTRACT, code);
            if (code == ABORT) {
                return ABORT;
            }
            if (code != OK && code != SKIP) {
                result = code;
            }
        }
        return result;
    }

    private int extractEntry(int index, FileHeader header, String outputDirectory, int depth) {
        String name = trimSlash(header.getFileName());
        if (header.isDirectory() && name.split("/").length <= depth) {
            return OK;
        }
        File target = new File(outputDirectory, strip(name, depth));
        if (header.isDirectory()) {
            return target.isDirectory() || target.mkdirs() ? OK : WRITE_FAIL;
        }
        if (target.exists()) {
            String[] renamed = new String[1];
            String path = target.getPath();
            int answer = ask(pointer -> options.onFileNameCollision(path, pointer), renamed);
            if (answer != 1) {
                return answer == ABORT || answer == SKIP ? answer : ALREADY_EXISTS;
            }
            if (!renamed[0].isEmpty()) {
                target = new File(renamed[0]);
            }
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return WRITE_FAIL;
        }
        if (!header.isEncrypted()) {
            return copyEntry(index, header, null, target);
        }
        for (int tries = 1; ; tries++) {
            String[] password = new String[1];
            int retry = tries;
            int answer = ask(pointer -> options.onQueryPassword(index, retry, pointer), password);
            if (answer == ABORT) {
                return ABORT;
            }
            if (answer != 1 || password[0].isEmpty()) {
                return WRONG_PASSWORD;
            }
            int code = copyEntry(index, header, password[0].toCharArray(), target);
            if (code != WRONG_PASSWORD || tries == PASSWORD_TRIES) {
                return code;
            }
        }
    }

    /** Drops the first depth folders of an entry path, as DecompressTask records the result. */
    static String strip(String path, int depth) {
        int cut = -1;
        for (int j = 0; j < depth; j++) {
            cut = path.indexOf('/', cut + 1);
            if (cut == -1) {
                break;
            }
        }
        return depth > 0 && cut != -1 && path.length() > cut + 1 ? path.substring(cut + 1) : path;
    }

    private int copyEntry(int index, FileHeader header, char[] password, File target) {
        long before = processed;
        InputStream in;
        try {
            if (other != null) {
                in = other.open(index, password);
            } else {
                zip.setPassword(password);
                in = zip.getInputStream(header);
            }
        } catch (ZipException e) {
            return codeOf(e, password);
        } catch (IOException e) {
            return READ_FAIL;
        }
        int code = OK;
        boolean writing = true;
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while (true) {
                writing = false;
                read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                writing = true;
                out.write(buffer, 0, read);
                processed += read;
                if (progress(index, 0, processed, total) == ABORT) {
                    code = ABORT;
                    break;
                }
            }
        } catch (ZipException e) {
            code = codeOf(e, password);
        } catch (IOException e) {
            // undecodable data of an encrypted entry means a password that passed the header check
            code = writing ? WRITE_FAIL : password != null ? WRONG_PASSWORD : READ_FAIL;
        }
        if (code != OK) {
            target.delete();
            processed = before;
        } else {
            target.setLastModified(header.getLastModifiedTimeEpoch());
        }
        return code;
    }

    private static int codeOf(ZipException e, char[] password) {
        switch (e.getType()) {
            case WRONG_PASSWORD:
                return WRONG_PASSWORD;
            case CHECKSUM_MISMATCH:
                return password != null ? WRONG_PASSWORD : CRC;
            case UNSUPPORTED_ENCRYPTION:
                return UNSUPPORTED_ENCRYPTION;
            case UNKNOWN_COMPRESSION_METHOD:
                return UNKNOWN_CODER;
            default:
                return BAD_DATA;
        }
    }

    private synchronized int create(String archiveName, String type, int entryCount, boolean encrypt, int level, boolean overwrite) {
        if (!"zip".equalsIgnoreCase(type)) {
            return UNSUPPORTED;
        }
        File file = new File(archiveName);
        if (file.exists() && !overwrite) {
            return ALREADY_EXISTS;
        }
        String[] password = {""};
        if (encrypt && ask(pointer -> options.onQueryPassword(0, 1, pointer), password) == ABORT) {
            return ABORT;
        }
        List<Entry> entries = new ArrayList<>();
        if (collect(entryCount, new HashSet<>(), entries, new ArrayList<>()) == ABORT) {
            return ABORT;
        }
        startTotals(entries);
        int result = OK;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file),
                password[0].isEmpty() ? null : password[0].toCharArray(), charset)) {
            for (Entry entry : entries) {
                if (start(entry.index, TYPE_ADD) == ABORT || progress(entry.index, 1, 0, sizeOf(entry.source)) == ABORT) {
                    result = ABORT;
                    break;
                }
                int code = writeEntry(out, entry, level, password[0]);
                finish(entry.index, TYPE_ADD, code);
                if (code == ABORT || code == READ_FAIL || code == WRITE_FAIL) {
                    result = code;
                    break;
                }
                if (code != OK) {
                    result = code;
                }
            }
        } catch (IOException e) {
            result = WRITE_FAIL;
        }
        if (result == ABORT) {
            file.delete();
        }
        return result;
    }

    private int writeEntry(ZipOutputStream out, Entry entry, int level, String password) {
        if (entry.source.isDirectory()) {
            try {
                out.putNextEntry(parameters(entry.name + "/", level, ""));
                out.closeEntry();
                return OK;
            } catch (IOException e) {
                return WRITE_FAIL;
            }
        }
        if (!entry.source.isFile()) {
            return FILE_NOT_FOUND;
        }
        ZipParameters parameters = parameters(entry.name, level, password);
        parameters.setEntrySize(entry.source.length());
        parameters.setLastModifiedFileTime(entry.source.lastModified());
        boolean writing = false;
        try (InputStream in = new FileInputStream(entry.source)) {
            writing = true;
            out.putNextEntry(parameters);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while (true) {
                writing = false;
                read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                writing = true;
                out.write(buffer, 0, read);
                processed += read;
                if (progress(entry.index, 0, processed, total) == ABORT) {
                    return ABORT;
                }
            }
            writing = true;
            out.closeEntry();
            return OK;
        } catch (IOException e) {
            return writing ? WRITE_FAIL : READ_FAIL;
        }
    }

    private static ZipParameters parameters(String name, int level, String password) {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(name);
        if (level == 0) {
            parameters.setCompressionMethod(CompressionMethod.STORE);
        } else {
            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(level == 1 ? CompressionLevel.FASTEST : level == 2 ? CompressionLevel.FAST
                    : level == 4 ? CompressionLevel.MAXIMUM : level >= 5 ? CompressionLevel.ULTRA : CompressionLevel.NORMAL);
        }
        if (!password.isEmpty()) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        return parameters;
    }

    /**
     * Asks for the source path and the name in the archive of each new entry. A name already in
     * the archive (existing) or among the new ones goes to onNameInArchiveCollision: 1 overwrites
     * (or takes the name written back), 257 skips the entry, 3840 aborts.
     */
    private int collect(int entryCount, Set<String> existing, List<Entry> entries, List<String> replaced) {
        for (int i = 0; i < entryCount; i++) {
            int index = i;
            String[] path = new String[1];
            int answer = ask(pointer -> options.onQueryFileName(index, pointer, 0), path);
            if (answer == ABORT) {
                return ABORT;
            }
            if (answer != 1) {
                break;
            }
            File source = new File(path[0]);
            String[] name = new String[1];
            answer = ask(pointer -> options.onQueryNameInArchive(index, pointer), name);
            if (answer == ABORT) {
                return ABORT;
            }
            String entryName = trimSlash((answer == 1 && !name[0].isEmpty() ? name[0] : source.getName()).replace(File.separatorChar, '/'));
            Entry earlier = null;
            for (Entry entry : entries) {
                if (entry.name.equals(entryName)) {
                    earlier = entry;
                }
            }
            if (earlier != null || existing.contains(entryName)) {
                String[] renamed = new String[1];
                String collided = entryName;
                answer = ask(pointer -> options.onNameInArchiveCollision(collided, pointer), renamed);
                if (answer == ABORT) {
                    return ABORT;
                }
                if (answer != 1) {
                    continue;
                }
                if (!renamed[0].isEmpty()) {
                    entryName = trimSlash(renamed[0]);
                } else if (source.isDirectory()) {
                    // the folder is already there
                    continue;
                } else if (earlier != null) {
                    entries.remove(earlier);
                } else {
                    replaced.add(entryName);
                }
            }
            entries.add(new Entry(index, entryName, source));
        }
        return OK;
    }

    private void startTotals(List<Entry> entries) {
        processed = 0;
        total = 0;
        for (Entry entry : entries) {
            total += sizeOf(entry.source);
        }
    }

    /** Copies the open archive to outputArchive, unless that is the open archive itself. */
    private ZipFile copyTo(String outputArchive) throws IOException {
        File target = new File(outputArchive);
        if (!isOpenArchive(target)) {
            Files.copy(zip.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ZipFile copy = new ZipFile(target);
        copy.setCharset(charset);
        return copy;
    }

    private boolean isOpenArchive(File file) throws IOException {
        return file.getCanonicalPath().equals(zip.getFile().getCanonicalPath());
    }

    /** After a change written over the open archive itself, reads its entries again. */
    private void reopenIfChanged(ZipFile written) throws IOException {
        if (isOpenArchive(written.getFile())) {
            open(zip.getFile().getPath());
        }
    }

    private static long sizeOf(File file) {
        return file.isFile() ? file.length() : 0;
    }

    private synchronized int add(String outputArchive, int entryCount, int level) {
        if (zip == null) {
            return other != null ? UNSUPPORTED : INVALID_FILE;
        }
        List<Entry> entries = new ArrayList<>();
        List<String> replaced = new ArrayList<>();
        if (collect(entryCount, names(), entries, replaced) == ABORT) {
            return ABORT;
        }
        startTotals(entries);
        int result = OK;
        ZipFile target;
        boolean inPlace;
        try {
            inPlace = isOpenArchive(new File(outputArchive));
            target = copyTo(outputArchive);
            if (!replaced.isEmpty()) {
                target.removeFiles(replaced);
            }
        } catch (IOException e) {
            return WRITE_FAIL;
        }
        for (Entry entry : entries) {
            long size = sizeOf(entry.source);
            if (start(entry.index, TYPE_ADD) == ABORT || progress(entry.index, 1, 0, size) == ABORT) {
                result = ABORT;
                break;
            }
            int code = OK;
            boolean folder = entry.source.isDirectory();
            ZipParameters parameters = parameters(folder ? entry.name + "/" : entry.name, level, "");
            if (!folder && !entry.source.isFile()) {
                code = FILE_NOT_FOUND;
            } else {
                parameters.setEntrySize(size);
                parameters.setLastModifiedFileTime(entry.source.lastModified());
                try (InputStream in = folder ? InputStream.nullInputStream() : new FileInputStream(entry.source)) {
                    target.addStream(in, parameters);
                } catch (IOException e) {
                    code = WRITE_FAIL;
                }
            }
            finish(entry.index, TYPE_ADD, code);
            processed += size;
            if (code != OK) {
                result = code;
            }
            if (progress(entry.index, 0, processed, total) == ABORT) {
                result = ABORT;
                break;
            }
        }
        if (result == ABORT && !inPlace) {
            target.getFile().delete();
        } else if (inPlace) {
            open(outputArchive);
        }
        return result;
    }

    private synchronized int delete(String outputArchive, int[] indices) {
        if (zip == null) {
            return other != null ? UNSUPPORTED : INVALID_FILE;
        }
        List<String> removed = new ArrayList<>();
        processed = 0;
        total = 0;
        for (int index : indices) {
            if (index >= 0 && index < headers.size()) {
                total += headers.get(index).getCompressedSize();
            }
        }
        for (int index : indices) {
            if (index < 0 || index >= headers.size()) {
                return INVALID_FILE;
            }
            FileHeader header = headers.get(index);
            removed.add(header.getFileName());
            processed += header.getCompressedSize();
            if (progress(index, 1, 0, header.getCompressedSize()) == ABORT || progress(index, 0, processed, total) == ABORT) {
                return ABORT;
            }
        }
        try {
            ZipFile target = copyTo(outputArchive);
            target.removeFiles(removed);
            reopenIfChanged(target);
        } catch (IOException e) {
            return WRITE_FAIL;
        }
        return OK;
    }

    /**
     * The new name of each entry comes from onQueryNameInArchive(its position in indices); a name
     * already in the archive goes to onNameInArchiveCollision as in collect. A folder takes the
     * entries under it along.
     */
    private synchronized int rename(String outputArchive, int[] indices) {
        if (zip == null) {
            return other != null ? UNSUPPORTED : INVALID_FILE;
        }
        Set<String> existing = names();
        Map<String, String> renames = new LinkedHashMap<>();
        List<String> replaced = new ArrayList<>();
        for (int k = 0; k < indices.length; k++) {
            int position = k;
            if (indices[k] < 0 || indices[k] >= headers.size()) {
                return INVALID_FILE;
            }
            FileHeader header = headers.get(indices[k]);
            String[] name = new String[1];
            int answer = ask(pointer -> options.onQueryNameInArchive(position, pointer), name);
            if (answer == ABORT) {
                return ABORT;
            }
            if (answer != 1 || name[0].isEmpty()) {
                continue;
            }
            String newName = trimSlash(name[0].replace(File.separatorChar, '/'));
            if (existing.contains(newName)) {
                String[] renamed = new String[1];
                answer = ask(pointer -> options.onNameInArchiveCollision(newName, pointer), renamed);
                if (answer == ABORT) {
                    return ABORT;
                }
                if (answer != 1) {
                    continue;
                }
                if (!renamed[0].isEmpty()) {
                    renames.put(header.getFileName(), trimSlash(renamed[0]) + (header.isDirectory() ? "/" : ""));
                    continue;
                }
                replaced.add(newName);
            }
            renames.put(header.getFileName(), newName + (header.isDirectory() ? "/" : ""));
        }
        try {
            ZipFile target = copyTo(outputArchive);
            if (!replaced.isEmpty()) {
                target.removeFiles(replaced);
            }
            if (!renames.isEmpty()) {
                target.renameFiles(renames);
            }
            reopenIfChanged(target);
        } catch (IOException e) {
            return WRITE_FAIL;
        }
        return OK;
    }

    // ---- talking back ----

    /** Hands a fresh string pointer to the query; answer[0] gets what setString wrote ("" if nothing). */
    private int ask(Query query, String[] answer) {
        long pointer = ids.getAndIncrement();
        strings.put(pointer, "");
        try {
            return options == null ? 0 : query.ask(pointer);
        } finally {
            answer[0] = strings.remove(pointer);
        }
    }

    private int start(int index, int type) {
        return options == null ? 1 : options.onNotifyActivityStart(index, type, false);
    }

    private void finish(int index, int type, int code) {
        if (options != null) {
            options.onNotifyActivityFinish(index, type, code, false);
        }
    }

    private int progress(int index, int type, long done, long size) {
        return options == null ? 1 : options.onNotifyProgress(index, type, done, size, false);
    }

    private static String trimSlash(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }
}
