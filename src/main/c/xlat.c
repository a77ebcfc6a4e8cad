/*
 * XlatManager natives: the translation-table path and the list of tables found on it.
 *
 * A translation table is a text file named NNNN.xlt in one of the path's folders. Lines that start
 * with '#' are comments. The header lines come first, as key=value:
 *   src=1100             the number of the source encoding
 *   dst=...              the number of the destination encoding
 *   srcShort=, dstShort= short names of both
 *   srcLong=, dstLong=   long names of both
 * followed by one line per code: the source code and the Unicode value it maps to, e.g. "0x41 0x0041".
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "XlatManager.h"
#include "pfnt.h"

#ifndef FDL_TABLE_DIR
#define FDL_TABLE_DIR "/usr/dt/lib/fdl/tables"
#endif

static char *xlat_path = NULL;

JNIEXPORT jstring JNICALL Java_XlatManager_GetPlatformDefaultPath(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, FDL_TABLE_DIR);
}

JNIEXPORT void JNICALL Java_XlatManager_setpath(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);

	free(xlat_path);
	xlat_path = strdup(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

/* Reads the header of a table; returns 0 when the file is a table. */
static int read_header(FILE *f, xlat_header *h)
{
	char line[512];
	int found = 0;

	memset(h, 0, sizeof(*h));
	while (fgets(line, sizeof(line), f)) {
		char *eq = strchr(line, '=');
		char *field = NULL;

		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || line[0] == 0)
			continue;
		if (eq == NULL)
			break;
		*eq++ = 0;
		if (!strcmp(line, "src")) {
			h->src = atoi(eq);
			found |= 1;
		} else if (!strcmp(line, "dst")) {
			h->dst = atoi(eq);
			found |= 2;
		} else if (!strcmp(line, "srcShort"))
			field = h->srcShort;
		else if (!strcmp(line, "dstShort"))
			field = h->dstShort;
		else if (!strcmp(line, "srcLong"))
			field = h->srcLong;
		else if (!strcmp(line, "dstLong"))
			field = h->dstLong;
		if (field)
			snprintf(field, XLAT_NAME_LEN, "%s", eq);
	}
	return found == 3 ? 0 : -1;
}

/* Calls fn for each table found on the path, with its file name and header; stops when fn returns nonzero. */
int xlat_forall(int (*fn)(const char *file, xlat_header *h, void *arg), void *arg)
{
	char *path, *dir, *save = NULL;
	int stop = 0;

	if (xlat_path == NULL)
		return 0;
	path = strdup(xlat_path);
	for (dir = strtok_r(path, ":", &save); dir && !stop; dir = strtok_r(NULL, ":", &save)) {
		DIR *d = opendir(dir);
		struct dirent *e;

		if (d == NULL)
			continue;
		while (!stop && (e = readdir(d)) != NULL) {
			char file[4096];
			size_t n = strlen(e->d_name);
			xlat_header h;
			FILE *f;

			if (n < 5 || strcmp(e->d_name + n - 4, ".xlt"))
				continue;
			snprintf(file, sizeof(file), "%s/%s", dir, e->d_name);
			if ((f = fopen(file, "r")) == NULL)
				continue;
			if (read_header(f, &h) == 0)
				stop = fn(file, &h, arg);
			fclose(f);
		}
		closedir(d);
	}
	free(path);
	return stop;
}

static int list_table(const char *file, xlat_header *h, void *arg)
{
	strbuf *b = arg;
	char num[32];

	strbuf_add(b, "[", 1);
	snprintf(num, sizeof(num), "%d", h->src);
	ps_string(b, num);
	snprintf(num, sizeof(num), "%d", h->dst);
	ps_string(b, num);
	ps_string(b, h->srcShort);
	ps_string(b, h->dstShort);
	ps_string(b, h->srcLong);
	ps_string(b, h->dstLong);
	strbuf_add(b, "]", 1);
	return 0;
}

JNIEXPORT jstring JNICALL Java_XlatManager_getXStr(JNIEnv *env, jclass cls)
{
	strbuf b = { 0 };
	jstring res;

	strbuf_add(&b, "[", 1);
	xlat_forall(list_table, &b);
	strbuf_add(&b, "]", 1);
	res = (*env)->NewStringUTF(env, b.data);
	free(b.data);
	return res;
}

struct load_arg {
	int src;
	unsigned short *unicode;
	int found;
};

static int load_table(const char *file, xlat_header *h, void *arg)
{
	struct load_arg *a = arg;
	char line[256];
	FILE *f;

	if (h->src != a->src || (f = fopen(file, "r")) == NULL)
		return 0;
	while (fgets(line, sizeof(line), f)) {
		unsigned code, value;

		if (!strncmp(line, "0x", 2) && sscanf(line, "%x %x", &code, &value) == 2 && code < 256)
			a->unicode[code] = value;
	}
	fclose(f);
	a->found = 1;
	return 1;
}

/* Fills unicode[256] from the table whose source is src, found on the path; a code the table
 * does not map stays 0. Returns 0, or -1 when no such table is on the path. */
int xlat_load(int src, unsigned short unicode[256])
{
	struct load_arg a = { src, unicode, 0 };

	memset(unicode, 0, 256 * sizeof(unicode[0]));
	xlat_forall(load_table, &a);
	return a.found ? 0 : -1;
}
