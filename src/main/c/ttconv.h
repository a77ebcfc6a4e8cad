/*
 * The TrueType to Type 42 and to CIDFontType 2 converters of libpfnt (see ttconv.c), and the CMap
 * parser that the CID conversion uses (see cmap.c).
 */
#ifndef TTCONV_H
#define TTCONV_H

#include <stddef.h>
#include "pfnt.h"

/* Error numbers of the conversion (0 = done). */
#define TT_ERR_READ 1      /* the file can't be read or is no TrueType font */
#define TT_ERR_TABLES 2    /* 'name' or 'head' table is missing */
#define TT_ERR_NONAME 3    /* no PostScript name in the 'name' table */
#define TT_ERR_CMAP 4      /* the 'cmap' table can't be used (no Unicode/Windows subtable) */
#define TT_ERR_TOOBIG 5    /* a table too big to send (a single glyph or non-glyf table over the 65534-byte string limit that can't be split) */
#define TT_ERR_NOCMAP 6    /* the CMap file is no CMap at all */
#define TT_ERR_NOMAPS 7    /* the CMap defines no CID mappings */
#define TT_ERR_SYNTAX 8    /* the CMap doesn't parse: cmapinfo has the message, file and line */

/* Converts the TrueType font in file path to a Type 42 font program appended to out (strbuf from
 * pfnt.h). unicode[256] gives, for each code 0..255 of the Encoding, the Unicode value it stands
 * for (0: none, the code gets /.notdef). The font's PostScript name is copied to name (size n).
 * Returns 0 or a TT_ERR_ number. */
int tt_to_type42(const char *path, const unsigned short unicode[256], strbuf *out, char *name, size_t n);

/* The most CMap files that one CMap may be made of (itself and those it uses). */
#define CMAP_MAXFILES 8

/* CID mappings of a CMap: codes lo..hi of nbytes bytes each to CIDs cid, cid + 1, ... */
typedef struct {
	unsigned long lo, hi;
	unsigned cid;
	int nbytes;
} cmap_range;

/* A CMap as cmap_load reads it. */
typedef struct {
	char name[128], registry[64], ordering[64];
	int supplement, utf8;
	unsigned maxcid;
	cmap_range *map;
	size_t nmap, cap;
	int nfiles;                          /* the files read, used CMaps first, with their CMapNames */
	char file[CMAP_MAXFILES][1024], fname[CMAP_MAXFILES][128];
	char error[256], where[1024];        /* for TT_ERR_SYNTAX: message, file and line */
	int line;
} cmapinfo;

/* Reads the CMap named name from the colon-separated folders of path, or the CMap file file (name
 * NULL); CMaps that it uses come from file's folder or path. Returns 0 or a TT_ERR_ number; call
 * cmap_free in any case. */
int cmap_load(const char *name, const char *file, const char *path, cmapinfo *cm);
void cmap_free(cmapinfo *cm);

/* Calls fn with each code that the CMap maps, as a Unicode value (at most 0x10FFFF), and its CID. */
void cmap_forall(const cmapinfo *cm, void (*fn)(unsigned long u, unsigned cid, void *arg), void *arg);

/* Converts the TrueType font in file path to a CIDFontType 2 CIDFont program appended to out,
 * whose CIDMap comes from the CMap's codes through the font's Unicode 'cmap'. The CIDFont's name,
 * the font's PostScript name, is copied to name (size n). Returns 0 or a TT_ERR_ number. */
int tt_to_cid(const char *path, const cmapinfo *cm, strbuf *out, char *name, size_t n);

#endif
