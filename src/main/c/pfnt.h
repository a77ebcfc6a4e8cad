/*
 * Shared declarations of libpfnt, the native side of the font downloader.
 */
#ifndef PFNT_H
#define PFNT_H

#include <jni.h>
#include <stddef.h>

/* A growing, NUL-terminated byte buffer. */
typedef struct {
	char *data;
	size_t len, cap;
} strbuf;

void strbuf_add(strbuf *b, const char *s, size_t n);
char *pfnt_read_file(const char *path, size_t *len);

#define XLAT_NAME_LEN 128

/* The header of a translation table (see xlat.c). */
typedef struct {
	int src, dst;
	char srcShort[XLAT_NAME_LEN], dstShort[XLAT_NAME_LEN];
	char srcLong[XLAT_NAME_LEN], dstLong[XLAT_NAME_LEN];
} xlat_header;

int xlat_forall(int (*fn)(const char *file, xlat_header *h, void *arg), void *arg);
int xlat_load(int src, unsigned short unicode[256]);

/* The error numbers that PrinterProperties.getErrorMessage knows. */
#define PFNT_ERR_NOTFOUND 1
#define PFNT_ERR_NAME 2
#define PFNT_ERR_CONNECT 3
#define PFNT_ERR_SOCKET 4
#define PFNT_ERR_WRITE 5
#define PFNT_ERR_READ 7
#define PFNT_ERR_INTERNAL 8

/* Connects to the printer's port 9100, then sends one job and collects its answer (see net.c);
 * both return 0 or one of the error numbers above. */
int pfnt_connect(const char *printer, int timeout, int *fd);
int pfnt_send(int fd, int timeout, const char *job, size_t len, strbuf *out,
	      void (*progress)(size_t sent, size_t len, void *arg), void *arg);

/* JNI helpers (see util.c). */
char *pfnt_text(JNIEnv *env, int n);
void pfnt_textf(JNIEnv *env, char *buf, size_t size, int n, ...);
int pfnt_timeout(JNIEnv *env);
void pfnt_say(JNIEnv *env, jobject obj, const char *name, const char *text);
void pfnt_bar(JNIEnv *env, jobject pmd, int n);
void pfnt_keep_open(JNIEnv *env, jobject pmd);

/* PostScript jobs (see printer.c). */
void ps_string(strbuf *b, const char *s);
void ps_add(strbuf *b, const char *s);
void ps_exitserver(strbuf *b, const char *passwd);
char *ps_error(const char *out);
char *utf(JNIEnv *env, jstring s);
jstring error_reply(JNIEnv *env, int err);
jstring query(JNIEnv *env, const char *printer, jobject status, jobject pmd, int text);

#endif
