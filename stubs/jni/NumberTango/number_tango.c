/*
 * Stand-in for the vendor's native number engine libNumberTango (offline white/black number files),
 * implementing the native members of com.vivo.jalsavel.engine.NumberTango that the app calls, over a
 * plain file format of its own:
 *
 * tango file (files/tango_w.bin, files/tango_b.bin): UTF-8 text, one record a line, fields split by TAB.
 *   line 1: "TANGO" TAB kind ("W" white or "B" black) TAB version
 *   white record: number TAB detail (description) TAB desc (name shown) TAB logo TAB vip ("1" or "0")
 *   black record: number TAB type (flag code "1".."12") TAB count
 * patch file: line 1 "TANGOPATCH" TAB kind TAB new version, then one line per change:
 *   "+" record (adds the record, or replaces the one with that number in place) or "-" number (removes it).
 *   applyPatch writes the base's records in order with those changes, then the added records in patch
 *   order, under the new version; either argument order of base and patch is accepted.
 * Numbers are matched exactly, in the form the app stores (normalized, "+" written as "00").
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { RESULT_OK = 0, RESULT_ERR_UNKNOWN = 1, RESULT_ERR_NOT_FOUND = 3, RESULT_ERR_FILE = 4, RESULT_ERR_NUM = 5 };
enum { LOG_ERROR = 8 };
static int log_level = LOG_ERROR;

static void log_error(const char *what, const char *path) {
    if (log_level & LOG_ERROR) fprintf(stderr, "NumberTango: %s %s\n", what, path);
}

/* Reads a line of any length without its line end; -1 at the end of the file. */
static long read_line(FILE *f, char **buf, size_t *cap) {
    long n = (long) getline(buf, cap, f);
    if (n < 0) return -1;
    while (n > 0 && ((*buf)[n - 1] == '\n' || (*buf)[n - 1] == '\r')) (*buf)[--n] = 0;
    return n;
}

/* Splits a line at its tabs, in place, into max fields; missing fields are "". */
static void split(char *line, char **fields, int max) {
    int n = 0;
    fields[n++] = line;
    for (char *p = line; *p && n < max; p++) {
        if (*p == '\t') { *p = 0; fields[n++] = p + 1; }
    }
    while (n < max) fields[n++] = "";
}

/* Opens a tango file of that kind and reads its header; NULL if it is missing or not one. */
static FILE *open_tango(const char *path, const char *magic, char *kind, long long *version) {
    FILE *f = fopen(path, "r");
    char *line = NULL, *fl[3];
    size_t cap = 0;
    if (!f) return NULL;
    if (read_line(f, &line, &cap) < 0) fl[0] = "";
    else split(line, fl, 3);
    if (strcmp(fl[0], magic) || strlen(fl[1]) != 1 || (*kind && *kind != fl[1][0])) {
        free(line);
        fclose(f);
        return NULL;
    }
    *kind = fl[1][0];
    if (version) *version = atoll(fl[2]);
    free(line);
    return f;
}

static void set_string(JNIEnv *env, jobject obj, jclass c, const char *name, const char *value) {
    jstring s = NULL;
    if (*value) {
        size_t len = strlen(value);
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
        jclass string_class = (*env)->FindClass(env, "java/lang/String");
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) value);
        s = (*env)->NewObject(env, string_class, (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V"),
                              bytes, (*env)->NewStringUTF(env, "UTF-8"));
    }
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
}

static jint check(JNIEnv *env, jstring jpath, jobject obj, char kind) {
    if (!jpath || !obj) return RESULT_ERR_UNKNOWN;
    jclass c = (*env)->GetObjectClass(env, obj);
    jstring jnum = (jstring) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, c, "num", "Ljava/lang/String;"));
    if (!jnum) return RESULT_ERR_NUM;
    const char *num = (*env)->GetStringUTFChars(env, jnum, NULL);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char *line = NULL, *f[5];
    size_t cap = 0;
    int rc = RESULT_ERR_NUM;
    if (*num) {
        FILE *file = open_tango(path, "TANGO", &kind, NULL);
        rc = file ? RESULT_ERR_NOT_FOUND : RESULT_ERR_FILE;
        while (file && read_line(file, &line, &cap) >= 0) {
            split(line, f, kind == 'W' ? 5 : 3);
            if (strcmp(f[0], num) == 0) { rc = RESULT_OK; break; }
        }
        if (file) fclose(file);
        else log_error("cannot read", path);
    }
    if (rc == RESULT_OK && kind == 'W') {
        set_string(env, obj, c, "detail", f[1]);
        set_string(env, obj, c, "desc", f[2]);
        set_string(env, obj, c, "logo", f[3]);
        (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, c, "is_vip", "Z"), strcmp(f[4], "1") == 0);
    } else if (rc == RESULT_OK) {
        set_string(env, obj, c, "type", f[1]);
        (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, c, "cnt", "J"), atoll(f[2]));
    }
    free(line);
    (*env)->ReleaseStringUTFChars(env, jnum, num);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return rc;
}

static jint version(JNIEnv *env, jstring jpath, jobject ver, char kind) {
    if (!jpath || !ver) return RESULT_ERR_UNKNOWN;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    long long v = 0;
    FILE *f = open_tango(path, "TANGO", &kind, &v);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!f) return RESULT_ERR_FILE;
    fclose(f);
    jclass c = (*env)->GetObjectClass(env, ver);
    (*env)->SetLongField(env, ver, (*env)->GetFieldID(env, c, "version", "J"), (jlong) v);
    return RESULT_OK;
}

/* Record number length: up to the first tab (a "-" change holds only the number). */
static size_t key_len(const char *record) {
    return strcspn(record, "\t");
}

static int patch_files(const char *a, const char *b, const char *out_path) {
    char kind = 0, *line = NULL, **changes = NULL;
    size_t cap = 0, count = 0;
    long long new_version = 0;
    const char *base_path = b;
    FILE *patch = open_tango(a, "TANGOPATCH", &kind, &new_version);
    if (!patch) {
        base_path = a;
        patch = open_tango(b, "TANGOPATCH", &kind, &new_version);
    }
    FILE *base = patch ? open_tango(base_path, "TANGO", &kind, NULL) : NULL;
    FILE *out = base ? fopen(out_path, "w") : NULL;
    if (!out) {
        if (patch) fclose(patch);
        if (base) fclose(base);
        log_error("cannot patch", base_path);
        return RESULT_ERR_FILE;
    }
    while (read_line(patch, &line, &cap) >= 0) {
        if (line[0] != '+' && line[0] != '-') continue;
        changes = realloc(changes, (count + 1) * sizeof(char *));
        changes[count++] = strdup(line);
    }
    fprintf(out, "TANGO\t%c\t%lld\n", kind, new_version);
    while (read_line(base, &line, &cap) >= 0) {
        size_t i, n = key_len(line);
        for (i = 0; i < count; i++) {
            if (changes[i] && key_len(changes[i] + 1) == n && strncmp(changes[i] + 1, line, n) == 0) break;
        }
        if (i == count) fprintf(out, "%s\n", line);
        else if (changes[i][0] == '+') fprintf(out, "%s\n", changes[i] + 1);
        if (i < count) {
            free(changes[i]);
            changes[i] = NULL;
        }
    }
    for (size_t i = 0; i < count; i++) {
        if (changes[i] && changes[i][0] == '+') fprintf(out, "%s\n", changes[i] + 1);
        free(changes[i]);
    }
    free(changes);
    free(line);
    fclose(patch);
    fclose(base);
    return fclose(out) == 0 ? RESULT_OK : RESULT_ERR_FILE;
}

JNIEXPORT void JNICALL Java_com_vivo_jalsavel_engine_NumberTango_setLogLevel(JNIEnv *env, jobject thiz, jint level) {
    log_level = level;
}

JNIEXPORT jint JNICALL Java_com_vivo_jalsavel_engine_NumberTango_checkBlack(JNIEnv *env, jobject thiz, jstring path, jobject num) {
    return check(env, path, num, 'B');
}

JNIEXPORT jint JNICALL Java_com_vivo_jalsavel_engine_NumberTango_checkWhite(JNIEnv *env, jobject thiz, jstring path, jobject num) {
    return check(env, path, num, 'W');
}

JNIEXPORT jint JNICALL Java_com_vivo_jalsavel_engine_NumberTango_getWhiteVersion(JNIEnv *env, jobject thiz, jstring path, jobject ver) {
    return version(env, path, ver, 'W');
}

JNIEXPORT jint JNICALL Java_com_vivo_jalsavel_engine_NumberTango_getBlackVersion(JNIEnv *env, jobject thiz, jstring path, jobject ver) {
    return version(env, path, ver, 'B');
}

JNIEXPORT jint JNICALL Java_com_vivo_jalsavel_engine_NumberTango_applyPatch(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring out) {
    if (!a || !b || !out) return RESULT_ERR_UNKNOWN;
    const char *pa = (*env)->GetStringUTFChars(env, a, NULL);
    const char *pb = (*env)->GetStringUTFChars(env, b, NULL);
    const char *po = (*env)->GetStringUTFChars(env, out, NULL);
    int rc = patch_files(pa, pb, po);
    (*env)->ReleaseStringUTFChars(env, a, pa);
    (*env)->ReleaseStringUTFChars(env, b, pb);
    (*env)->ReleaseStringUTFChars(env, out, po);
    return rc;
}
