/*
 * Shared declarations of libpfnt, the native side of the font downloader.
 */
#ifndef PFNT_H
#define PFNT_H

#include <stddef.h>

/* A growing, NUL-terminated byte buffer. */
typedef struct {
	char *data;
	size_t len, cap;
} strbuf;

void strbuf_add(strbuf *b, const char *s, size_t n);

#define XLAT_NAME_LEN 128

/* The header of a translation table (see xlat.c). */
typedef struct {
	int src, dst;
	char srcShort[XLAT_NAME_LEN], dstShort[XLAT_NAME_LEN];
	char srcLong[XLAT_NAME_LEN], dstLong[XLAT_NAME_LEN];
} xlat_header;

int xlat_forall(int (*fn)(const char *file, xlat_header *h, void *arg), void *arg);

#endif
