/*
 * Stand-in for the native library "mystic", the archive engine that com.dorvira.mystic.Archive
 * loads with System.loadLibrary (no registry serves it). Each native method of Archive hands its
 * arguments to the static method of the same name in com.dorvira.mystic.engine.ZipEngine
 * (stubs/java), which does the archive work with zip4j.
 */
#include <jni.h>

#define ENGINE "com/dorvira/mystic/engine/ZipEngine"
#define S "Ljava/lang/String;"
#define CB "Lcom/dorvira/mystic/ArchiveCallback;"

static jclass engine(JNIEnv *e, jmethodID *m, const char *name, const char *sig) {
    jclass c = (*e)->FindClass(e, ENGINE);
    *m = c ? (*e)->GetStaticMethodID(e, c, name, sig) : NULL;
    return *m ? c : NULL;
}

#define CALL(kind, fail, name, sig, ...) \
    jmethodID m; jclass k = engine(e, &m, name, sig); \
    return k ? (*e)->CallStatic##kind##Method(e, k, m, ##__VA_ARGS__) : fail;
#define CALL_VOID(name, sig, ...) \
    jmethodID m; jclass k = engine(e, &m, name, sig); \
    if (k) (*e)->CallStaticVoidMethod(e, k, m, ##__VA_ARGS__);
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dorvira_mystic_Archive_##name

FN(jint, initialize)(JNIEnv *e, jclass c, jlong a, jobject options) {
    CALL(Int, 0, "initialize", "(JLcom/dorvira/mystic/ArchiveOptions;)I", a, options)
}
FN(jlong, createArchive)(JNIEnv *e, jclass c) {
    CALL(Long, 0, "createArchive", "()J")
}
FN(void, freeArchive)(JNIEnv *e, jclass c, jlong a) {
    CALL_VOID("freeArchive", "(J)V", a)
}
FN(jboolean, isOpened)(JNIEnv *e, jclass c, jlong a) {
    CALL(Boolean, JNI_FALSE, "isOpened", "(J)Z", a)
}
FN(void, finalize)(JNIEnv *e, jclass c, jlong a) {
    CALL_VOID("finalize", "(J)V", a)
}
FN(void, setString)(JNIEnv *e, jclass c, jlong pointer, jstring value) {
    CALL_VOID("setString", "(J" S ")V", pointer, value)
}
FN(void, setEncoding)(JNIEnv *e, jclass c, jlong a, jstring encoding) {
    CALL_VOID("setEncoding", "(J" S ")V", a, encoding)
}
FN(jint, open)(JNIEnv *e, jclass c, jlong a, jstring fileName, jboolean flag) {
    CALL(Int, 0, "open", "(J" S "Z)I", a, fileName, flag)
}
FN(jint, createEx)(JNIEnv *e, jclass c, jlong a, jstring name, jstring sfx, jint fileSize, jint blockSize,
                   jint flags, jint level, jobject callback, jboolean overwrite) {
    CALL(Int, 0, "createEx", "(J" S S "IIII" CB "Z)I", a, name, sfx, fileSize, blockSize, flags, level, callback, overwrite)
}
FN(jint, close)(JNIEnv *e, jclass c, jlong a) {
    CALL(Int, 0, "close", "(J)I", a)
}
FN(jint, extractAllEx)(JNIEnv *e, jclass c, jlong a, jstring out, jobject callback) {
    CALL(Int, 0, "extractAllEx", "(J" S CB ")I", a, out, callback)
}
FN(jint, extractEx)(JNIEnv *e, jclass c, jlong a, jstring out, jintArray indices, jintArray depths, jobject callback) {
    CALL(Int, 0, "extractEx", "(J" S "[I[I" CB ")I", a, out, indices, depths, callback)
}
FN(jint, deleteEx)(JNIEnv *e, jclass c, jlong a, jstring out, jintArray indices, jobject callback) {
    CALL(Int, 0, "deleteEx", "(J" S "[I" CB ")I", a, out, indices, callback)
}
FN(jint, renameEx)(JNIEnv *e, jclass c, jlong a, jstring out, jintArray indices, jobject callback) {
    CALL(Int, 0, "renameEx", "(J" S "[I" CB ")I", a, out, indices, callback)
}
FN(jint, addEx)(JNIEnv *e, jclass c, jlong a, jstring out, jint index, jint mode, jint level, jobject callback) {
    CALL(Int, 0, "addEx", "(J" S "III" CB ")I", a, out, index, mode, level, callback)
}
FN(jint, getFileInfo)(JNIEnv *e, jclass c, jlong a, jint index, jobject info) {
    CALL(Int, 0, "getFileInfo", "(JILcom/dorvira/mystic/FileInfo;)I", a, index, info)
}
FN(jint, getFileCount)(JNIEnv *e, jclass c, jlong a) {
    CALL(Int, 0, "getFileCount", "(J)I", a)
}
FN(jboolean, fileNameExists)(JNIEnv *e, jclass c, jlong a, jstring fileName) {
    CALL(Boolean, JNI_FALSE, "fileNameExists", "(J" S ")Z", a, fileName)
}
FN(jint, getArchiveInfo)(JNIEnv *e, jclass c, jlong a, jobject info) {
    CALL(Int, 0, "getArchiveInfo", "(JLcom/dorvira/mystic/ArchiveInfo;)I", a, info)
}
FN(jint, initializeEnv)(JNIEnv *e, jclass c, jstring libraryDirectory, jstring tempDirectory) {
    CALL(Int, 0, "initializeEnv", "(" S S ")I", libraryDirectory, tempDirectory)
}
