/*
 * Small helpers shared by the natives of libpfnt.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "pfnt.h"

void strbuf_add(strbuf *b, const char *s, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->data = realloc(b->data, b->cap);
	}
	memcpy(b->data + b->len, s, n);
	b->len += n;
	b->data[b->len] = 0;
}

/* Reads the whole file, NUL-terminated; NULL when it can't be read. */
char *pfnt_read_file(const char *path, size_t *len)
{
	FILE *f = fopen(path, "rb");
	strbuf b = { 0 };
	char buf[65536];
	size_t n;

	if (f == NULL)
		return NULL;
	while ((n = fread(buf, 1, sizeof(buf), f)) > 0)
		strbuf_add(&b, buf, n);
	if (ferror(f)) {
		free(b.data);
		b.data = NULL;
	} else if (b.data == NULL)
		strbuf_add(&b, "", 0);
	fclose(f);
	*len = b.len;
	return b.data;
}

/* Returns PrinterProperties.sN in UTF-8; the caller frees it. */
char *pfnt_text(JNIEnv *env, int n)
{
	char name[8];
	jclass cls = (*env)->FindClass(env, "PrinterProperties");
	jfieldID fid;
	jstring s;
	const char *c;
	char *res;

	snprintf(name, sizeof(name), "s%d", n);
	fid = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");
	s = (*env)->GetStaticObjectField(env, cls, fid);
	c = (*env)->GetStringUTFChars(env, s, NULL);
	res = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return res;
}

/* Formats PrinterProperties.sN with the arguments given, into buf. */
void pfnt_textf(JNIEnv *env, char *buf, size_t size, int n, ...)
{
	char *fmt = pfnt_text(env, n);
	va_list ap;

	va_start(ap, n);
	vsnprintf(buf, size, fmt, ap);
	va_end(ap);
	free(fmt);
}

/* FontDownloaderMainFrame.CTimeOut: how many seconds the printer has to answer. */
int pfnt_timeout(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "FontDownloaderMainFrame");

	return (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "CTimeOut", "I"));
}

/* Calls obj's void method name with one String, e.g. displayStatus of a StatusBarPanel, or
 * setMessage and setMessageNL of a ProgressMonitorDialog; a null obj is skipped. */
void pfnt_say(JNIEnv *env, jobject obj, const char *name, const char *text)
{
	jclass cls;
	jstring s;

	if (obj == NULL)
		return;
	cls = (*env)->GetObjectClass(env, obj);
	s = (*env)->NewStringUTF(env, text);
	(*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V"), s);
	(*env)->DeleteLocalRef(env, s);
}

/* Sets the bar of a ProgressMonitorDialog, 0 to 100. */
void pfnt_bar(JNIEnv *env, jobject pmd, int n)
{
	if (pmd != NULL)
		(*env)->CallVoidMethod(env, pmd, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pmd), "setBar", "(I)V"), n);
}

/* Keeps a ProgressMonitorDialog open until the user closes it, so a failure can be read. */
void pfnt_keep_open(JNIEnv *env, jobject pmd)
{
	if (pmd != NULL)
		(*env)->CallVoidMethod(env, pmd, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pmd), "keepOpen", "()V"));
}
