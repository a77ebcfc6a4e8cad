/*
 * The CMap parser of libpfnt (Adobe TN 5014, TN 5099), for the CID conversion of TrueType fonts.
 * It reads a CMap resource file as PostScript tokens and keeps the CMap's name, its CIDSystemInfo
 * and its CID mappings (begincidrange, begincidchar), those of the CMap it uses (usecmap) first.
 * Codespace ranges are checked only; notdef and bf mappings are skipped. The codes of a Unicode
 * CMap are Unicode values (UCS-2, UTF-32), UTF-16 surrogate pairs, or UTF-8 byte sequences when
 * the CMap's name says UTF8.
 */
#define _GNU_SOURCE
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include "ttconv.h"

/* The tokens of a CMap file. */
enum { T_EOF, T_NAME, T_WORD, T_STRING, T_HEX, T_DELIM, T_BAD };

/* A token: its text (names without '/', strings without brackets; the message for T_BAD). */
typedef struct {
	int type, line;
	const char *s;
	size_t n;
} token;

typedef struct {
	const char *start, *p, *end;
	int line;
} scanner;

/* The blocks of mappings that a CMap may have. */
static const char *const blocks[] = {
	"codespacerange", "cidrange", "cidchar", "notdefrange", "notdefchar", "bfrange", "bfchar"
};

/* Records a parse error at line of file; returns TT_ERR_SYNTAX. */
static int fail(cmapinfo *cm, const char *file, int line, const char *fmt, ...)
{
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(cm->error, sizeof(cm->error), fmt, ap);
	va_end(ap);
	snprintf(cm->where, sizeof(cm->where), "%s", file);
	cm->line = line;
	return TT_ERR_SYNTAX;
}

static int is_space(int c)
{
	return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f' || c == 0;
}

static int is_delim(int c)
{
	return is_space(c) || strchr("()<>[]{}/%", c) != NULL;
}

/* Moves past the character at the scanner, counting lines (LF, CR or CR LF). */
static void step(scanner *sc)
{
	if (*sc->p == '\n' || (*sc->p == '\r' && (sc->p + 1 >= sc->end || sc->p[1] != '\n')))
		sc->line++;
	sc->p++;
}

/* Reads the next token into t; returns its type. */
static int next(scanner *sc, token *t)
{
	int depth = 1;

	for (;;) {
		while (sc->p < sc->end && is_space(*sc->p))
			step(sc);
		if (sc->p >= sc->end || *sc->p != '%')
			break;
		while (sc->p < sc->end && *sc->p != '\n' && *sc->p != '\r')
			sc->p++;
	}
	t->line = sc->line;
	t->s = sc->p;
	t->n = 1;
	if (sc->p >= sc->end) {
		if (sc->p > sc->start && (sc->p[-1] == '\n' || sc->p[-1] == '\r') && t->line > 1)
			t->line--;
		return t->type = T_EOF;
	}
	switch (*sc->p) {
	case '(':
		for (t->s = ++sc->p; sc->p < sc->end && depth > 0; step(sc))
			if (*sc->p == '\\' && sc->p + 1 < sc->end)
				step(sc);
			else
				depth += *sc->p == '(' ? 1 : *sc->p == ')' ? -1 : 0;
		if (depth > 0) {
			t->s = "unterminated string";
			return t->type = T_BAD;
		}
		t->n = sc->p - 1 - t->s;
		return t->type = T_STRING;
	case '<':
		if (sc->p + 1 < sc->end && sc->p[1] == '<') {
			sc->p += 2;
			t->n = 2;
			return t->type = T_DELIM;
		}
		for (t->s = ++sc->p; sc->p < sc->end && *sc->p != '>'; step(sc))
			if (!is_space(*sc->p) && !strchr("0123456789abcdefABCDEF", *sc->p)) {
				t->s = "bad character in hex string";
				return t->type = T_BAD;
			}
		if (sc->p >= sc->end) {
			t->s = "unterminated hex string";
			return t->type = T_BAD;
		}
		t->n = sc->p++ - t->s;
		return t->type = T_HEX;
	case '>':
		if (sc->p + 1 < sc->end && sc->p[1] == '>') {
			sc->p += 2;
			t->n = 2;
			return t->type = T_DELIM;
		}
		t->s = "unexpected '>'";
		return t->type = T_BAD;
	case ')':
		t->s = "unexpected ')'";
		return t->type = T_BAD;
	case '[': case ']': case '{': case '}':
		sc->p++;
		return t->type = T_DELIM;
	case '/':
		sc->p += sc->p + 1 < sc->end && sc->p[1] == '/' ? 2 : 1;
		for (t->s = sc->p; sc->p < sc->end && !is_delim(*sc->p); sc->p++)
			;
		t->n = sc->p - t->s;
		return t->type = T_NAME;
	}
	while (sc->p < sc->end && !is_delim(*sc->p))
		sc->p++;
	t->n = sc->p - t->s;
	return t->type = T_WORD;
}

static int is(const token *t, int type, const char *s)
{
	return t->type == type && t->n == strlen(s) && !memcmp(t->s, s, t->n);
}

/* Copies the token's text into buf, cut to size. */
static void text(const token *t, char *buf, size_t size)
{
	snprintf(buf, size, "%.*s", (int)t->n, t->s);
}

/* The code in a hex string token and its number of bytes (1 to 4); 0 or less when it is none. */
static int hex_code(const token *t, unsigned long *code)
{
	size_t i, digits = 0;

	if (t->type != T_HEX)
		return 0;
	for (*code = 0, i = 0; i < t->n; i++)
		if (!is_space(t->s[i])) {
			*code = *code << 4 | (t->s[i] <= '9' ? t->s[i] - '0' : (t->s[i] | 0x20) - 'a' + 10);
			if (++digits > 8)
				return -2;
		}
	return digits % 2 ? -1 : (int)(digits / 2);
}

/* The block kind of a word like begincidrange (skip: 5) or endcidrange (skip: 3), or NULL. */
static const char *block_kind(const token *t, size_t skip)
{
	size_t i;

	if (t->type != T_WORD || t->n <= skip || memcmp(t->s, skip == 5 ? "begin" : "end", skip))
		return NULL;
	for (i = 0; i < sizeof(blocks) / sizeof(blocks[0]); i++)
		if (t->n - skip == strlen(blocks[i]) && !memcmp(t->s + skip, blocks[i], t->n - skip))
			return blocks[i];
	return NULL;
}

/* A CID token's value, or -1. */
static long cid_value(const token *t)
{
	long v = 0;
	size_t i;

	if (t->type != T_WORD || t->n == 0 || t->n > 6)
		return -1;
	for (i = 0; i < t->n; i++) {
		if (t->s[i] < '0' || t->s[i] > '9')
			return -1;
		v = v * 10 + t->s[i] - '0';
	}
	return v;
}

/* Reads the entries of a begin...end block up to its end; kind is the word after "begin". */
static int block(cmapinfo *cm, scanner *sc, const char *kind, const char *file)
{
	int cidrange = !strcmp(kind, "cidrange"), cidchar = !strcmp(kind, "cidchar");
	int space = !strcmp(kind, "codespacerange"), n = cidrange ? 3 : cidchar || space ? 2 : 0, i, k, len;
	char end[32];
	token t[3];
	unsigned long lo, hi = 0;
	long cid;

	snprintf(end, sizeof(end), "end%s", kind);
	for (;;) {
		for (i = 0; i < (n ? n : 1); i++) {
			next(sc, &t[i]);
			if (t[i].type == T_BAD)
				return fail(cm, file, t[i].line, "%s", t[i].s);
			if (t[i].type == T_EOF)
				return fail(cm, file, t[i].line, "%s missing", end);
			if ((block_kind(&t[i], 5) || block_kind(&t[i], 3) || is(&t[i], T_WORD, "endcmap"))
			    && !is(&t[i], T_WORD, end))
				return fail(cm, file, t[i].line, "%s missing", end);
			if (is(&t[i], T_WORD, end)) {
				if (i > 0)
					return fail(cm, file, t[i].line, "incomplete %s entry", kind);
				return 0;
			}
		}
		if (n == 0)
			continue;
		if ((len = hex_code(&t[0], &lo)) <= 0)
			return fail(cm, file, t[0].line, len == -1 ? "odd number of hex digits" : len == -2
				    ? "code longer than 4 bytes" : "hex code expected");
		if (cidrange || space) {
			if ((k = hex_code(&t[1], &hi)) <= 0)
				return fail(cm, file, t[1].line, k == -1 ? "odd number of hex digits" : k == -2
					    ? "code longer than 4 bytes" : "hex code expected");
			if (k != len)
				return fail(cm, file, t[1].line, "codes of different lengths");
			if (hi < lo)
				return fail(cm, file, t[1].line, "range goes backwards");
		} else
			hi = lo;
		if (space)
			continue;
		if ((cid = cid_value(&t[n - 1])) < 0)
			return fail(cm, file, t[n - 1].line, "CID expected");
		if (cid + (hi - lo) > 65535)
			return fail(cm, file, t[n - 1].line, "CID out of range");
		if (cm->nmap == cm->cap) {
			cm->cap = cm->cap ? 2 * cm->cap : 1024;
			cm->map = realloc(cm->map, cm->cap * sizeof(*cm->map));
		}
		cm->map[cm->nmap].lo = lo;
		cm->map[cm->nmap].hi = hi;
		cm->map[cm->nmap].cid = cid;
		cm->map[cm->nmap++].nbytes = len;
		if (cid + (hi - lo) > cm->maxcid)
			cm->maxcid = cid + (hi - lo);
	}
}

/* Finds the file of the CMap name in folder dir (if any), then in the folders of path; 0 if found. */
static int find(const char *name, const char *dir, const char *path, char *found, size_t size)
{
	const char *p = path ? path : "";
	struct stat st;
	size_t n;

	if (!*name || strchr(name, '/') || !strcmp(name, ".") || !strcmp(name, ".."))
		return -1;
	if (dir) {
		snprintf(found, size, "%s/%s", dir, name);
		if (stat(found, &st) == 0 && S_ISREG(st.st_mode))
			return 0;
	}
	for (; *p; p += n + (p[n] == ':')) {
		n = strcspn(p, ":");
		snprintf(found, size, "%.*s/%s", (int)n, p, name);
		if (n && stat(found, &st) == 0 && S_ISREG(st.st_mode))
			return 0;
	}
	return -1;
}

/* Parses the CMap file; CMaps that it uses are looked for in dir, then path. */
static int parse(cmapinfo *cm, const char *file, const char *dir, const char *path, int depth)
{
	size_t len;
	char *d = pfnt_read_file(file, &len), name[128] = "", reg[64] = "", ord[64] = "", found[1024], word[128];
	const char *kind;
	scanner sc;
	token t, prev = { T_EOF };
	int rc = 0, begun = 0, ended = 0, sup = -1;

	if (d == NULL)
		return fail(cm, file, 0, "cannot read the file");
	if (!memmem(d, len, "begincmap", 9) && !memmem(d, len, "/CMapName", 9)) {
		free(d);
		return TT_ERR_NOCMAP;
	}
	sc.start = sc.p = d;
	sc.end = d + len;
	sc.line = 1;
	while (rc == 0 && next(&sc, &t) != T_EOF) {
		if (t.type == T_BAD)
			rc = fail(cm, file, t.line, "%s", t.s);
		else if (t.type == T_NAME && is(&prev, T_NAME, "CMapName") && !name[0])
			text(&t, name, sizeof(name));
		else if (t.type == T_STRING && is(&prev, T_NAME, "Registry") && !reg[0])
			text(&t, reg, sizeof(reg));
		else if (t.type == T_STRING && is(&prev, T_NAME, "Ordering") && !ord[0])
			text(&t, ord, sizeof(ord));
		else if (is(&prev, T_NAME, "Supplement") && sup < 0 && cid_value(&t) >= 0)
			sup = cid_value(&t);
		else if (is(&t, T_WORD, "usecmap")) {
			text(&prev, word, sizeof(word));
			if (prev.type != T_NAME)
				rc = fail(cm, file, t.line, "usecmap without a CMap name");
			else if (depth + 1 >= CMAP_MAXFILES || cm->nfiles + 1 >= CMAP_MAXFILES)
				rc = fail(cm, file, t.line, "usecmap nested too deeply");
			else if (find(word, dir, path, found, sizeof(found)))
				rc = fail(cm, file, t.line, "usecmap: CMap %s not found", word);
			else if ((rc = parse(cm, found, dir, path, depth + 1)) == TT_ERR_NOCMAP)
				rc = fail(cm, file, t.line, "usecmap: %s is no CMap", word);
		} else if (is(&t, T_WORD, "begincmap"))
			begun = 1;
		else if (is(&t, T_WORD, "endcmap"))
			ended = 1;
		else if ((kind = block_kind(&t, 5)) != NULL)
			rc = block(cm, &sc, kind, file);
		else if ((kind = block_kind(&t, 3)) != NULL)
			rc = fail(cm, file, t.line, "end%s without begin%s", kind, kind);
		prev = t;
	}
	if (rc == 0 && !begun)
		rc = fail(cm, file, t.line, "begincmap missing");
	else if (rc == 0 && !ended)
		rc = fail(cm, file, t.line, "endcmap missing");
	else if (rc == 0 && !name[0])
		rc = fail(cm, file, t.line, "CMapName missing");
	if (rc == 0) {
		snprintf(cm->file[cm->nfiles], sizeof(cm->file[0]), "%s", file);
		snprintf(cm->fname[cm->nfiles++], sizeof(cm->fname[0]), "%s", name);
		strcpy(cm->name, name);
		if (reg[0])
			strcpy(cm->registry, reg);
		if (ord[0])
			strcpy(cm->ordering, ord);
		if (sup >= 0)
			cm->supplement = sup;
	}
	free(d);
	return rc;
}

int cmap_load(const char *name, const char *file, const char *path, cmapinfo *cm)
{
	char found[1024], *dir = NULL, *slash;
	int rc;

	memset(cm, 0, sizeof(*cm));
	if (file == NULL && find(name, NULL, path, found, sizeof(found)))
		return fail(cm, name ? name : "", 0, "CMap not found");
	if (file) {
		snprintf(found, sizeof(found), "%s", file);
		dir = strdup(file);
		if ((slash = strrchr(dir, '/')) != NULL)
			*(slash == dir ? slash + 1 : slash) = 0;
		else
			strcpy(dir, ".");
	}
	rc = parse(cm, found, dir, path, 0);
	free(dir);
	if (rc == 0 && cm->nmap == 0)
		rc = TT_ERR_NOMAPS;
	cm->utf8 = strstr(cm->name, "UTF8") != NULL;
	if (!cm->registry[0])
		strcpy(cm->registry, "Adobe");
	if (!cm->ordering[0])
		strcpy(cm->ordering, "Identity");
	return rc;
}

void cmap_free(cmapinfo *cm)
{
	free(cm->map);
	cm->map = NULL;
	cm->nmap = cm->cap = 0;
}

/* The Unicode value of a code of n bytes, or 0xFFFFFFFF. */
static unsigned long unicode(unsigned long c, int n, int utf8)
{
	static const unsigned char lead[5] = { 0, 0x00, 0xC0, 0xE0, 0xF0 };
	unsigned long u;
	int i;

	if (utf8) {
		if ((c >> 8 * (n - 1) & (n == 1 ? 0x80 : 0xFF ^ 0xFF >> (n + 1))) != lead[n])
			return 0xFFFFFFFF;
		u = c >> 8 * (n - 1) & 0x7F >> (n == 1 ? 0 : n);
		for (i = n - 2; i >= 0; i--) {
			if ((c >> 8 * i & 0xC0) != 0x80)
				return 0xFFFFFFFF;
			u = u << 6 | (c >> 8 * i & 0x3F);
		}
		return u;
	}
	if (n == 4 && (c >> 16 & 0xFC00) == 0xD800 && (c & 0xFC00) == 0xDC00)
		return 0x10000 + ((c >> 16 & 0x3FF) << 10) + (c & 0x3FF);
	return c;
}

void cmap_forall(const cmapinfo *cm, void (*fn)(unsigned long u, unsigned cid, void *arg), void *arg)
{
	const cmap_range *r;
	unsigned long k, u;

	for (r = cm->map; r < cm->map + cm->nmap; r++)
		for (k = 0; k <= r->hi - r->lo && k < 0x110000; k++)
			if ((u = unicode(r->lo + k, r->nbytes, cm->utf8)) <= 0x10FFFF)
				fn(u, r->cid + k, arg);
}
