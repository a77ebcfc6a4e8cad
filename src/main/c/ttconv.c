/*
 * TrueType to Type 42 (Adobe TN 5012): the font program that is sent to the printer. The outlines
 * and hints go unchanged into /sfnts, as a new sfnt of only the tables that Type 42 needs; the
 * Encoding comes from the translation table's Unicode values through the font's 'cmap', and the
 * glyph names from 'post' or, without them, from the cmap.
 *
 * TrueType to CIDFontType 2 (TN 5012, PLRM3 5.11): the same /sfnts, with tables longer than a
 * string cut anywhere but glyf; the CIDMap gives each CID of a CMap the glyph of the Unicode
 * value that the CMap maps to it.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ttconv.h"

/* The longest string of /sfnts, with its pad byte: an even number of font bytes plus a 0. */
#define TT_MAXSTR 65534
#define TT_MAXDATA ((TT_MAXSTR - 1) & ~1)

/* The most CIDs in one string of /CIDMap, at 2 bytes (GDBytes) each. */
#define CID_PERSTR (TT_MAXSTR / 2)

/* The tables that go into /sfnts, in the order of their tags. */
static const char keep[][5] = { "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "prep", "vhea", "vmtx" };

/* The standard Macintosh glyph order, which 'post' formats 1.0 and 2.0 name by index. */
static const char *const mac_names[258] = {
	".notdef", ".null", "nonmarkingreturn", "space", "exclam", "quotedbl", "numbersign", "dollar",
	"percent", "ampersand", "quotesingle", "parenleft", "parenright", "asterisk", "plus", "comma",
	"hyphen", "period", "slash", "zero", "one", "two", "three", "four", "five", "six", "seven",
	"eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question", "at",
	"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
	"T", "U", "V", "W", "X", "Y", "Z", "bracketleft", "backslash", "bracketright", "asciicircum",
	"underscore", "grave", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
	"o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "braceleft", "bar", "braceright",
	"asciitilde", "Adieresis", "Aring", "Ccedilla", "Eacute", "Ntilde", "Odieresis", "Udieresis",
	"aacute", "agrave", "acircumflex", "adieresis", "atilde", "aring", "ccedilla", "eacute",
	"egrave", "ecircumflex", "edieresis", "iacute", "igrave", "icircumflex", "idieresis", "ntilde",
	"oacute", "ograve", "ocircumflex", "odieresis", "otilde", "uacute", "ugrave", "ucircumflex",
	"udieresis", "dagger", "degree", "cent", "sterling", "section", "bullet", "paragraph",
	"germandbls", "registered", "copyright", "trademark", "acute", "dieresis", "notequal", "AE",
	"Oslash", "infinity", "plusminus", "lessequal", "greaterequal", "yen", "mu", "partialdiff",
	"summation", "product", "pi", "integral", "ordfeminine", "ordmasculine", "Omega", "ae",
	"oslash", "questiondown", "exclamdown", "logicalnot", "radical", "florin", "approxequal",
	"Delta", "guillemotleft", "guillemotright", "ellipsis", "nonbreakingspace", "Agrave", "Atilde",
	"Otilde", "OE", "oe", "endash", "emdash", "quotedblleft", "quotedblright", "quoteleft",
	"quoteright", "divide", "lozenge", "ydieresis", "Ydieresis", "fraction", "currency",
	"guilsinglleft", "guilsinglright", "fi", "fl", "daggerdbl", "periodcentered", "quotesinglbase",
	"quotedblbase", "perthousand", "Acircumflex", "Ecircumflex", "Aacute", "Edieresis", "Egrave",
	"Iacute", "Icircumflex", "Idieresis", "Igrave", "Oacute", "Ocircumflex", "apple", "Ograve",
	"Uacute", "Ucircumflex", "Ugrave", "dotlessi", "circumflex", "tilde", "macron", "breve",
	"dotaccent", "ring", "cedilla", "hungarumlaut", "ogonek", "caron", "Lslash", "lslash", "Scaron",
	"scaron", "Zcaron", "zcaron", "brokenbar", "Eth", "eth", "Yacute", "yacute", "Thorn", "thorn",
	"minus", "multiply", "onesuperior", "twosuperior", "threesuperior", "onehalf", "onequarter",
	"threequarters", "franc", "Gbreve", "gbreve", "Idotaccent", "Scedilla", "scedilla", "Cacute",
	"cacute", "Ccaron", "ccaron", "dcroat"
};

/* The font file in memory. */
typedef struct {
	unsigned char *buf;
	size_t size;
} ttfile;

static unsigned g16(const unsigned char *p)
{
	return p[0] << 8 | p[1];
}

static unsigned long g32(const unsigned char *p)
{
	return (unsigned long)p[0] << 24 | (unsigned long)p[1] << 16 | p[2] << 8 | p[3];
}

static void p16(unsigned char *p, unsigned v)
{
	p[0] = v >> 8;
	p[1] = v;
}

static void p32(unsigned char *p, unsigned long v)
{
	p[0] = v >> 24;
	p[1] = v >> 16;
	p[2] = v >> 8;
	p[3] = v;
}

/* Appends printf-style text to out. */
static void addf(strbuf *out, const char *fmt, ...)
{
	char buf[512];
	va_list ap;
	int n;

	va_start(ap, fmt);
	n = vsnprintf(buf, sizeof(buf), fmt, ap);
	va_end(ap);
	strbuf_add(out, buf, n < (int)sizeof(buf) ? (size_t)n : sizeof(buf) - 1);
}

/* Reads the file and checks its table directory; returns 0 when it is a TrueType font. */
static int load(const char *path, ttfile *f)
{
	FILE *fp = fopen(path, "rb");
	long size = 0;
	unsigned i, nt;

	f->buf = NULL;
	if (fp == NULL)
		return -1;
	if (fseek(fp, 0, SEEK_END) == 0 && (size = ftell(fp)) >= 12 && fseek(fp, 0, SEEK_SET) == 0
	    && (f->buf = malloc(size)) != NULL && fread(f->buf, 1, size, fp) != (size_t)size) {
		free(f->buf);
		f->buf = NULL;
	}
	fclose(fp);
	if (f->buf == NULL)
		return -1;
	f->size = size;
	if (g32(f->buf) != 0x00010000 && memcmp(f->buf, "true", 4))
		return -1;
	nt = g16(f->buf + 4);
	if (12 + 16 * nt > f->size)
		return -1;
	for (i = 0; i < nt; i++) {
		unsigned long off = g32(f->buf + 12 + 16 * i + 8), len = g32(f->buf + 12 + 16 * i + 12);

		if (off > f->size || len > f->size - off)
			return -1;
	}
	return 0;
}

/* Returns the table tag and its length, or NULL when the font has none. */
static const unsigned char *find_table(const ttfile *f, const char *tag, size_t *len)
{
	unsigned i, nt = g16(f->buf + 4);

	for (i = 0; i < nt; i++) {
		const unsigned char *d = f->buf + 12 + 16 * i;

		if (!memcmp(d, tag, 4)) {
			*len = g32(d + 12);
			return f->buf + g32(d + 8);
		}
	}
	return NULL;
}

/* Copies name id from the 'name' table t into buf, from a Windows record (English first), else a
 * Macintosh one. ps keeps only the characters allowed in a PostScript name; else characters
 * beyond Latin-1 become '?'. Returns the length copied. */
static size_t get_name(const unsigned char *t, size_t len, unsigned id, char *buf, size_t size, int ps)
{
	const unsigned char *r, *best = NULL;
	unsigned i, count, base, score, bestscore = 0;
	size_t k = 0, j, n;

	if (len < 6)
		return 0;
	count = g16(t + 2);
	base = g16(t + 4);
	for (i = 0, r = t + 6; i < count && r + 12 <= t + len; i++, r += 12) {
		if (g16(r + 6) != id || base + g16(r + 10) + g16(r + 8) > len)
			continue;
		if (g16(r) == 3)
			score = g16(r + 4) == 0x409 ? 4 : 3;
		else if (g16(r) == 1 && g16(r + 2) == 0)
			score = g16(r + 4) == 0 ? 2 : 1;
		else
			continue;
		if (score > bestscore) {
			bestscore = score;
			best = r;
		}
	}
	if (best == NULL)
		return 0;
	r = t + base + g16(best + 10);
	n = g16(best + 8);
	for (j = 0; j < n && k + 1 < size; ) {
		unsigned c = g16(best) == 3 ? (j + 1 < n ? g16(r + j) : 0) : r[j];

		j += g16(best) == 3 ? 2 : 1;
		if (ps && (c <= 32 || c >= 127 || strchr("()<>[]{}/%", c)))
			continue;
		buf[k++] = c > 255 ? '?' : c;
	}
	buf[k] = 0;
	return k;
}

/* Appends s as a PostScript string. */
static void put_string(strbuf *out, const char *s)
{
	strbuf_add(out, "(", 1);
	for (; *s; s++) {
		unsigned char c = *s;

		if (c == '(' || c == ')' || c == '\\')
			addf(out, "\\%c", c);
		else if (c < 32 || c > 126)
			addf(out, "\\%03o", c);
		else
			strbuf_add(out, (char *)&c, 1);
	}
	strbuf_add(out, ")", 1);
}

/* Notes that the cmap maps code c to glyph g: the first glyph of a code and the first code of a glyph count. */
static void map(unsigned long c, unsigned g, unsigned short *glyph_of, unsigned long nc, unsigned long *uni_of, unsigned ng)
{
	if (g == 0 || g >= ng)
		return;
	if (c < nc && glyph_of[c] == 0)
		glyph_of[c] = g;
	if (uni_of[g] == 0)
		uni_of[g] = c;
}

/* Reads the best subtable of 'cmap': (3,10) format 12, (3,1) format 4, a Unicode one (platform 0),
 * else (3,0) Symbol, into glyph_of (code -> glyph, for codes below nc) and uni_of (glyph -> code).
 * Returns -1 without one, 1 for a Symbol font, else 0. */
static int read_cmap(const unsigned char *t, size_t len, unsigned short *glyph_of, unsigned long nc,
		     unsigned long *uni_of, unsigned ng)
{
	const unsigned char *s = NULL, *end;
	unsigned i, pid, eid, fmt, score, bestscore = 0, symbol = 0;
	unsigned long c, k, off;

	for (i = 0; len >= 4 && i < g16(t + 2) && 12 + 8 * i <= len; i++) {
		pid = g16(t + 4 + 8 * i);
		eid = g16(t + 6 + 8 * i);
		off = g32(t + 8 + 8 * i);
		if (off + 16 > len)
			continue;
		fmt = g16(t + off);
		score = fmt == 12 && pid == 3 && eid == 10 ? 5 : fmt == 4 && pid == 3 && eid == 1 ? 4
			: (fmt == 4 || fmt == 12) && pid == 0 ? 3 : fmt == 4 && pid == 3 && eid == 0 ? 1 : 0;
		if (score > bestscore) {
			bestscore = score;
			s = t + off;
			symbol = score == 1;
		}
	}
	if (s == NULL)
		return -1;
	end = t + len;
	if (g16(s) == 4) {
		unsigned seg2 = g16(s + 6), st, e, d, ro;

		if (s + 16 + 4 * seg2 > end)
			return -1;
		for (i = 0; i < seg2; i += 2) {
			e = g16(s + 14 + i);
			st = g16(s + 16 + seg2 + i);
			d = g16(s + 16 + 2 * seg2 + i);
			ro = g16(s + 16 + 3 * seg2 + i);
			for (c = st; c <= e && c < 0xFFFF; c++) {
				const unsigned char *p = s + 16 + 3 * seg2 + i + ro + 2 * (c - st);

				if (ro == 0)
					map(c, (c + d) & 0xFFFF, glyph_of, nc, uni_of, ng);
				else if (p + 2 <= end && g16(p) != 0)
					map(c, (g16(p) + d) & 0xFFFF, glyph_of, nc, uni_of, ng);
			}
		}
	} else {
		unsigned long n = g32(s + 12);

		for (k = 0; k < n && s + 28 + 12 * k <= end; k++) {
			const unsigned char *grp = s + 16 + 12 * k;

			for (c = g32(grp); c <= g32(grp + 4) && c < 0x110000 && g32(grp + 8) + c - g32(grp) < ng; c++)
				map(c, g32(grp + 8) + c - g32(grp), glyph_of, nc, uni_of, ng);
		}
	}
	return symbol;
}

/* Adds name s of glyph g to the pool (off[g] is where) unless the hash table tab already holds it; returns -1 then. */
static int add_name(strbuf *pool, int *tab, unsigned mask, size_t *off, const char *s, unsigned g)
{
	unsigned h = 2166136261u;
	const char *p;

	for (p = s; *p; p++)
		h = (h ^ (unsigned char)*p) * 16777619u;
	for (h &= mask; tab[h] >= 0; h = (h + 1) & mask)
		if (!strcmp(pool->data + off[tab[h]], s))
			return -1;
	tab[h] = g;
	off[g] = pool->len;
	strbuf_add(pool, s, strlen(s) + 1);
	return 0;
}

/* Names the ng glyphs into pool and off: from 'post' format 1.0 or 2.0, else uniXXXX from the
 * cmap, else gN. Glyph 0 is .notdef; a name that is no PostScript name or comes twice gives way to gN. */
static void glyph_names(const unsigned char *post, size_t plen, const unsigned long *uni_of, unsigned ng,
			strbuf *pool, size_t *off)
{
	const unsigned char **str = NULL;
	unsigned g, i, nstr = 0, np = 0, mask = 1, k;
	unsigned long fmt = post && plen >= 32 ? g32(post) : 0;
	int *tab;
	char nm[300];

	if (fmt == 0x20000 && plen >= 34 && 34 + 2 * (size_t)g16(post + 32) <= plen) {
		const unsigned char *p = post + 34 + 2 * g16(post + 32);

		np = g16(post + 32);
		str = malloc((np + 1) * sizeof(*str));
		for (; nstr < np && p < post + plen && p + 1 + *p <= post + plen; p += 1 + *p)
			str[nstr++] = p;
	}
	while (mask < 2 * ng)
		mask <<= 1;
	tab = malloc(mask * sizeof(*tab));
	memset(tab, -1, mask * sizeof(*tab));
	mask--;
	for (g = 0; g < ng; g++) {
		nm[0] = 0;
		if (fmt == 0x10000 && g < 258)
			strcpy(nm, mac_names[g]);
		else if (g < np && (i = g16(post + 34 + 2 * g)) < 258)
			strcpy(nm, mac_names[i]);
		else if (g < np && i - 258 < nstr)
			snprintf(nm, sizeof(nm), "%.*s", *str[i - 258], (char *)str[i - 258] + 1);
		for (i = 0; nm[i]; i++)
			if (nm[i] <= 32 || nm[i] >= 127 || strchr("()<>[]{}/%", nm[i]))
				nm[0] = 0;
		if (g == 0)
			strcpy(nm, ".notdef");
		else if (nm[0] == 0 || strlen(nm) > 127)
			snprintf(nm, sizeof(nm), uni_of[g] > 0xFFFF ? "u%lX" : uni_of[g] ? "uni%04lX" : "g%lu",
				 uni_of[g] ? uni_of[g] : g);
		for (k = 0; add_name(pool, tab, mask, off, nm, g); k++)
			snprintf(nm, sizeof(nm), k ? "g%u.%u" : "g%u", g, k);
	}
	free(tab);
	free(str);
}

/* Appends n bytes as a hex string, with a pad byte 0 when pad is set (font data). */
static void put_hex(strbuf *out, const unsigned char *p, size_t n, int pad)
{
	static const char hex[] = "0123456789ABCDEF";
	char line[80];
	size_t i, k = 1;

	line[0] = '<';
	for (i = 0; i < n + pad; i++) {
		unsigned c = i < n ? p[i] : 0;

		line[k++] = hex[c >> 4];
		line[k++] = hex[c & 15];
		if (k >= 72 && i + 1 < n + pad) {
			line[k++] = '\n';
			strbuf_add(out, line, k);
			k = 0;
		}
	}
	line[k++] = '>';
	line[k++] = '\n';
	strbuf_add(out, line, k);
}

/* Writes the Fixed number at p as e.g. 1.0 or 2.37. */
static void fixed_str(const unsigned char *p, char *buf, size_t size)
{
	char *e;

	snprintf(buf, size, "%.3f", (long)(int)g32(p) / 65536.0);
	for (e = buf + strlen(buf) - 1; *e == '0' && e[-1] != '.'; e--)
		*e = 0;
}

/* Builds the new sfnt of the tables Type 42 needs into *sf; cuts it into strings of at most
 * TT_MAXDATA bytes at table and glyph boundaries, or with split anywhere (at an even offset) in a
 * table other than glyf; the ends go to cut. Returns the number of strings, or -1 when a table or
 * a glyph is too long. */
static int build_sfnt(const ttfile *f, unsigned ng, int split, unsigned char **sf, size_t *len, size_t *cut)
{
	const unsigned char *t, *loca;
	unsigned char *s, *head = NULL, *sp;
	size_t l, lloca, pos, total = 12, *bp, start, last;
	unsigned i, j, nt = 0, sr = 1, es = 0, nbp = 0, ncut = 0, lf;
	unsigned long sum;

	for (i = 0; i < sizeof(keep) / sizeof(keep[0]); i++)
		if (find_table(f, keep[i], &l)) {
			nt++;
			total += 16 + ((l + 3) & ~3);
		}
	while (sr * 2 <= nt) {
		sr *= 2;
		es++;
	}
	*sf = s = calloc(total, 1);
	*len = total;
	bp = malloc((nt + ng + 2) * sizeof(*bp));
	sp = calloc(nt + ng + 2, 1);
	p32(s, 0x00010000);
	p16(s + 4, nt);
	p16(s + 6, 16 * sr);
	p16(s + 8, es);
	p16(s + 10, 16 * (nt - sr));
	loca = find_table(f, "loca", &lloca);
	lf = g16(find_table(f, "head", &l) + 50);
	pos = 12 + 16 * nt;
	for (i = 0, j = 0; i < sizeof(keep) / sizeof(keep[0]); i++) {
		unsigned char *d = s + 12 + 16 * j;
		size_t k;

		if ((t = find_table(f, keep[i], &l)) == NULL)
			continue;
		memcpy(s + pos, t, l);
		memcpy(d, keep[i], 4);
		p32(d + 8, pos);
		p32(d + 12, l);
		sp[nbp] = split && strcmp(keep[i], "glyf");
		bp[nbp++] = pos;
		if (!strcmp(keep[i], "head"))
			memset((head = s + pos) + 8, 0, 4);
		if (!strcmp(keep[i], "glyf") && lloca >= (ng + 1) * (lf ? 4 : 2))
			for (k = 1; k <= ng; k++) {
				size_t o = pos + (lf ? g32(loca + 4 * k) : 2 * g16(loca + 2 * k));

				if (o % 2 == 0 && o > bp[nbp - 1] && o < pos + l)
					bp[nbp++] = o;
			}
		pos += (l + 3) & ~3;
		j++;
	}
	bp[nbp++] = total;
	for (j = 0; j < nt; j++) {
		unsigned char *d = s + 12 + 16 * j;

		for (sum = 0, pos = g32(d + 8); pos < g32(d + 8) + g32(d + 12); pos += 4)
			sum += g32(s + pos);
		p32(d + 4, sum);
	}
	for (sum = 0, pos = 0; pos < total; pos += 4)
		sum += g32(s + pos);
	p32(head + 8, 0xB1B0AFBA - sum);
	/* sp[i]: the piece from bp[i] to bp[i + 1] may be cut anywhere */
	for (i = 0, start = last = 0; i < nbp; i++) {
		while (bp[i] - start > TT_MAXDATA) {
			if (i > 0 && sp[i - 1])
				start += TT_MAXDATA;
			else if (last == start)
				break;
			else
				start = last;
			cut[ncut++] = start;
		}
		if (bp[i] - start > TT_MAXDATA)
			break;
		last = bp[i];
	}
	cut[ncut++] = total;
	free(bp);
	free(sp);
	return i < nbp ? -1 : (int)ncut;
}

/* Reads the font and checks the tables that every conversion needs; copies its PostScript name to
 * ps. Returns 0 or a TT_ERR_ number. */
static int open_font(const char *path, ttfile *f, char *ps, size_t size)
{
	const unsigned char *maxp, *nm;
	size_t l, lnm;

	if (load(path, f))
		return TT_ERR_READ;
	if (!find_table(f, "head", &l) || l < 54 || (nm = find_table(f, "name", &lnm)) == NULL)
		return TT_ERR_TABLES;
	if ((maxp = find_table(f, "maxp", &l)) == NULL || l < 6 || g16(maxp + 4) == 0
	    || !find_table(f, "loca", &l) || !find_table(f, "glyf", &l)
	    || !find_table(f, "hhea", &l) || !find_table(f, "hmtx", &l))
		return TT_ERR_READ;
	if (get_name(nm, lnm, 6, ps, size, 1) == 0)
		return TT_ERR_NONAME;
	return 0;
}

/* Appends /FontBBox from 'head', in units of the em as /FontMatrix is the identity. */
static void put_bbox(strbuf *out, const unsigned char *head)
{
	unsigned upem = g16(head + 18) ? g16(head + 18) : 1000;

	addf(out, "/FontBBox [%g %g %g %g] def\n",
	     (short)g16(head + 36) / (double)upem, (short)g16(head + 38) / (double)upem,
	     (short)g16(head + 40) / (double)upem, (short)g16(head + 42) / (double)upem);
}

/* Appends /FontInfo with the names of the 'name' table nm. */
static void put_info(strbuf *out, const unsigned char *nm, size_t lnm)
{
	static const struct { unsigned id; const char *key; } info[] = {
		{ 4, "FullName" }, { 1, "FamilyName" }, { 0, "Notice" }, { 5, "version" }
	};
	unsigned i, ninfo = 0;
	char text[512];

	for (i = 0; i < sizeof(info) / sizeof(info[0]); i++)
		ninfo += get_name(nm, lnm, info[i].id, text, sizeof(text), 0) > 0;
	addf(out, "/FontInfo %u dict dup begin\n", ninfo);
	for (i = 0; i < sizeof(info) / sizeof(info[0]); i++)
		if (get_name(nm, lnm, info[i].id, text, sizeof(text), 0) > 0) {
			addf(out, "/%s ", info[i].key);
			put_string(out, text);
			addf(out, " readonly def\n");
		}
	addf(out, "end readonly def\n");
}

int tt_to_type42(const char *path, const unsigned short unicode[256], strbuf *out, char *name, size_t n)
{
	ttfile f;
	const unsigned char *head, *nm, *cmap, *post;
	size_t lhead, lnm, lcmap, lpost, l, sflen, *off = NULL, *cut = NULL, mark = out->len;
	unsigned short *glyph_of = NULL;
	unsigned long *uni_of = NULL;
	unsigned char *sf = NULL;
	unsigned ng, g, c, i;
	int err, symbol, ncut;
	strbuf pool = { NULL, 0, 0 };
	char ps[128], ver[32], rev[32];

	if ((err = open_font(path, &f, ps, sizeof(ps))) != 0)
		goto done;
	head = find_table(&f, "head", &lhead);
	nm = find_table(&f, "name", &lnm);
	ng = g16(find_table(&f, "maxp", &l) + 4);
	if (n > 0)
		snprintf(name, n, "%s", ps);
	glyph_of = calloc(0x10000, sizeof(*glyph_of));
	uni_of = calloc(ng, sizeof(*uni_of));
	if ((cmap = find_table(&f, "cmap", &lcmap)) == NULL
	    || (symbol = read_cmap(cmap, lcmap, glyph_of, 0x10000, uni_of, ng)) < 0) {
		err = TT_ERR_CMAP;
		goto done;
	}
	cut = malloc((ng + 16) * sizeof(*cut));
	if ((ncut = build_sfnt(&f, ng, 0, &sf, &sflen, cut)) < 0) {
		err = TT_ERR_TOOBIG;
		goto done;
	}
	off = malloc(ng * sizeof(*off));
	post = find_table(&f, "post", &lpost);
	glyph_names(post, post ? lpost : 0, uni_of, ng, &pool, off);

	fixed_str(head, ver, sizeof(ver));
	fixed_str(head + 4, rev, sizeof(rev));
	addf(out, "%%!PS-TrueTypeFont-%s-%s\n11 dict begin\n/FontName /%s def\n/FontType 42 def\n", ver, rev, ps);
	addf(out, "/FontMatrix [1 0 0 1 0 0] def\n/PaintType 0 def\n");
	put_bbox(out, head);
	put_info(out, nm, lnm);
	addf(out, "/Encoding 256 array\n0 1 255 {1 index exch /.notdef put} for\n");
	for (c = 0; c < 256; c++) {
		g = symbol ? (glyph_of[0xF000 + c] ? glyph_of[0xF000 + c] : glyph_of[c])
			: unicode[c] ? glyph_of[unicode[c]] : 0;
		if (g)
			addf(out, "dup %u /%s put\n", c, pool.data + off[g]);
	}
	addf(out, "readonly def\n/CharStrings %u dict dup begin\n", ng);
	for (g = 0; g < ng; g++)
		addf(out, "/%s %u def\n", pool.data + off[g], g);
	addf(out, "end readonly def\n/sfnts [\n");
	for (i = 0; i < (unsigned)ncut; i++)
		put_hex(out, sf + (i ? cut[i - 1] : 0), cut[i] - (i ? cut[i - 1] : 0), 1);
	addf(out, "] def\nFontName currentdict end definefont pop\n");
done:
	if (err && out->data) {
		out->len = mark;
		out->data[mark] = 0;
	}
	free(f.buf);
	free(glyph_of);
	free(uni_of);
	free(sf);
	free(cut);
	free(off);
	free(pool.data);
	return err;
}

/* What cmap_forall needs to fill the CIDMap. */
struct cidmap {
	const unsigned short *glyph_of;
	unsigned char *map;
	int symbol;
};

/* Gives the CID the glyph of Unicode value u, unless it has one already; a Symbol font's glyphs
 * stand at 0xF000 + u. */
static void put_cid(unsigned long u, unsigned cid, void *arg)
{
	struct cidmap *m = arg;
	unsigned g = m->glyph_of[u];

	if (g == 0 && m->symbol && u < 0x100)
		g = m->glyph_of[0xF000 + u];
	if (g && g16(m->map + 2 * cid) == 0)
		p16(m->map + 2 * cid, g);
}

int tt_to_cid(const char *path, const cmapinfo *cm, strbuf *out, char *name, size_t n)
{
	ttfile f;
	const unsigned char *head, *nm, *cmap;
	size_t lhead, lnm, lcmap, l, sflen, *cut = NULL, mark = out->len;
	unsigned short *glyph_of = NULL;
	unsigned long *uni_of = NULL;
	unsigned char *sf = NULL, *map = NULL;
	unsigned ng, i, count = cm->maxcid + 1;
	int err, ncut;
	struct cidmap m;
	char ps[128], rev[32];

	if ((err = open_font(path, &f, ps, sizeof(ps))) != 0)
		goto done;
	head = find_table(&f, "head", &lhead);
	nm = find_table(&f, "name", &lnm);
	ng = g16(find_table(&f, "maxp", &l) + 4);
	if (n > 0)
		snprintf(name, n, "%s", ps);
	glyph_of = calloc(0x110000, sizeof(*glyph_of));
	uni_of = calloc(ng, sizeof(*uni_of));
	if ((cmap = find_table(&f, "cmap", &lcmap)) == NULL
	    || (m.symbol = read_cmap(cmap, lcmap, glyph_of, 0x110000, uni_of, ng)) < 0) {
		err = TT_ERR_CMAP;
		goto done;
	}
	cut = malloc((ng + 32 + f.size / TT_MAXDATA) * sizeof(*cut));
	if ((ncut = build_sfnt(&f, ng, 1, &sf, &sflen, cut)) < 0) {
		err = TT_ERR_TOOBIG;
		goto done;
	}
	m.glyph_of = glyph_of;
	m.map = map = calloc(count, 2);
	cmap_forall(cm, put_cid, &m);

	fixed_str(head + 4, rev, sizeof(rev));
	addf(out, "%%!PS-Adobe-3.0 Resource-CIDFont\n%%%%BeginResource: CIDFont (%s)\n", ps);
	addf(out, "%%%%Title: (%s %s %s %d)\n%%%%Version: %s\n%%%%EndComments\n",
	     ps, cm->registry, cm->ordering, cm->supplement, rev);
	addf(out, "20 dict begin\n/CIDFontName /%s def\n/CIDFontType 2 def\n/CIDSystemInfo 3 dict dup begin\n", ps);
	addf(out, "/Registry ");
	put_string(out, cm->registry);
	addf(out, " def\n/Ordering ");
	put_string(out, cm->ordering);
	addf(out, " def\n/Supplement %d def\nend readonly def\n", cm->supplement);
	addf(out, "/FontMatrix [1 0 0 1 0 0] def\n/PaintType 0 def\n");
	put_bbox(out, head);
	put_info(out, nm, lnm);
	addf(out, "/CIDCount %u def\n/GDBytes 2 def\n/CIDMap [\n", count);
	for (i = 0; i < count; i += CID_PERSTR)
		put_hex(out, map + 2 * i, 2 * (count - i < CID_PERSTR ? count - i : CID_PERSTR), 0);
	addf(out, "] def\n/CharStrings 1 dict dup begin /.notdef 0 def end readonly def\n/sfnts [\n");
	for (i = 0; i < (unsigned)ncut; i++)
		put_hex(out, sf + (i ? cut[i - 1] : 0), cut[i] - (i ? cut[i - 1] : 0), 1);
	addf(out, "] def\nCIDFontName currentdict end /CIDFont defineresource pop\n%%%%EndResource\n%%%%EOF\n");
done:
	if (err && out->data) {
		out->len = mark;
		out->data[mark] = 0;
	}
	free(f.buf);
	free(glyph_of);
	free(uni_of);
	free(sf);
	free(cut);
	free(map);
	return err;
}
