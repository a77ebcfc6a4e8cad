/*
 * The TrueType to Type 42 converter of libpfnt (see ttconv.c).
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

/* Converts the TrueType font in file path to a Type 42 font program appended to out (strbuf from
 * pfnt.h). unicode[256] gives, for each code 0..255 of the Encoding, the Unicode value it stands
 * for (0: none, the code gets /.notdef). The font's PostScript name is copied to name (size n).
 * Returns 0 or a TT_ERR_ number. */
int tt_to_type42(const char *path, const unsigned short unicode[256], strbuf *out, char *name, size_t n);

#endif
