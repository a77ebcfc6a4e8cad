/*
 * The download natives of PrinterProperties: GetFileType tells a font file's kind from its
 * contents; Download sends font files to the printer, each as one job, to RAM (after exitserver,
 * so that it stays until the printer is reset) or to the printer's disk, where the printer finds
 * it again; DownloadProgress tells how much of the current file has been sent.
 *
 * A TrueType font converted to CID goes as the sections of one job: the CMap (and those it uses)
 * when the entry includes it, the CIDFont, and the composite font of the two.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "PrinterProperties.h"
#include "pfnt.h"
#include "ttconv.h"

/* The constants of PrinterProperties and DownloadProperties. */
enum { FTYPE_TRUETYPE, FTYPE_TYPE1_ASCII, FTYPE_TYPE1_BIN, FTYPE_TYPE42, FTYPE_CID, FTYPE_CMAP };
enum { DEST_RAM = 1, DEST_DISK, DEST_DISK_OR_RAM };
enum { CONV_AUTOMATIC, CONV_TYPE42, CONV_CID };
enum { CMAP_NONE, CMAP_CUSTOM, CMAP_STANDARD };

/* A part of a job: a program, and the file on the printer's disk that takes it. */
typedef struct {
	strbuf prog;
	char file[512];
} section;

#define MAX_SECTIONS (CMAP_MAXFILES + 2)

static volatile int progress;

/* Runs the data that follows it, up to %%FDL-EOF, or writes it to the file fdl-file when that is
 * not null. */
static const char PS_SEND[] =
	"userdict /fdl-job 4 dict put fdl-job begin\n"
	"/fdl-send { currentfile 0 (%%FDL-EOF) /SubFileDecode filter fdl-file null eq { cvx exec }\n"
	"  { fdl-file (w) file /fdl-out exch def 4096 string\n"
	"    { 2 copy readstring exch fdl-out exch writestring not { exit } if } loop\n"
	"    pop pop fdl-out closefile } ifelse } bind def\n";

/* Where the eexec part of a Type 1 font that starts as text begins, when it is binary; 0 when
 * the font has none or has it in hex. */
static size_t binary_eexec(const char *d, size_t len)
{
	const char *e = memmem(d, len, "eexec", 5);
	size_t pos, i;

	if (e == NULL)
		return 0;
	for (pos = e + 5 - d; pos < len && (d[pos] == '\r' || d[pos] == '\n' || d[pos] == ' '); pos++)
		;
	for (i = pos; i < pos + 4 && i < len; i++)
		if (!strchr("0123456789abcdefABCDEF", d[i]) || d[i] == 0)
			return pos;
	return 0;
}

/* The FTYPE_ that the contents show, or -1. */
static int file_type(const char *d, size_t len)
{
	char head[4097];

	if (len >= 4 && (!memcmp(d, "\0\1\0\0", 4) || !memcmp(d, "true", 4)))
		return FTYPE_TRUETYPE;
	if (len >= 2 && (unsigned char)d[0] == 0x80 && d[1] == 1)
		return FTYPE_TYPE1_BIN;
	if (len < 2 || strncmp(d, "%!", 2))
		return -1;
	snprintf(head, sizeof(head), "%.*s", (int)(len < 4096 ? len : 4096), d);
	if (strstr(head, "Resource-CMap") || strstr(head, "begincmap"))
		return FTYPE_CMAP;
	if (strstr(head, "Resource-CIDFont") || strstr(head, "/CIDFontType"))
		return FTYPE_CID;
	if (!strncmp(head, "%!PS-TrueTypeFont", 17) || strstr(head, "/FontType 42"))
		return FTYPE_TYPE42;
	if (!strncmp(head, "%!PS-AdobeFont", 14) || !strncmp(head, "%!FontType1", 11) || strstr(head, "eexec"))
		return binary_eexec(d, len) ? FTYPE_TYPE1_BIN : FTYPE_TYPE1_ASCII;
	return -1;
}

JNIEXPORT jint JNICALL Java_PrinterProperties_GetFileType(JNIEnv *env, jclass cls, jstring path)
{
	char *p = utf(env, path), *d;
	size_t len;
	int type = -1;

	if ((d = pfnt_read_file(p, &len)) != NULL)
		type = file_type(d, len);
	free(d);
	free(p);
	return type;
}

JNIEXPORT jint JNICALL Java_PrinterProperties_DownloadProgress(JNIEnv *env, jobject self)
{
	return progress;
}

static void add_hex(strbuf *out, const unsigned char *p, size_t n)
{
	static const char hex[] = "0123456789abcdef";
	size_t i;

	for (i = 0; i < n; i++) {
		char c[3] = { hex[p[i] >> 4], hex[p[i] & 15], '\n' };

		strbuf_add(out, c, i % 32 == 31 || i == n - 1 ? 3 : 2);
	}
}

/* Type 1 binary in its ASCII form: the binary parts, PFB segments or the eexec part of a font that
 * starts as text, in hex lines, since a binary part may hold the byte that ends a job. */
static int t1_to_ascii(const unsigned char *d, size_t len, strbuf *out)
{
	size_t pos = 0, end;

	if (len < 2 || d[0] != 0x80) {
		const char *trailer = NULL, *p;

		pos = binary_eexec((const char *)d, len);
		for (p = (const char *)d; (p = memmem(p, len - (p - (const char *)d), "cleartomark", 11)) != NULL; p++)
			trailer = p;
		if (pos == 0 || trailer == NULL)
			return -1;
		for (end = trailer - (const char *)d; end > pos && strchr("0\r\n ", d[end - 1]); end--)
			;
		strbuf_add(out, (const char *)d, pos);
		add_hex(out, d + pos, end - pos);
		strbuf_add(out, (const char *)d + end, len - end);
		return 0;
	}
	while (pos + 6 <= len && d[pos] == 0x80 && (d[pos + 1] == 1 || d[pos + 1] == 2)) {
		size_t n = d[pos + 2] | d[pos + 3] << 8 | d[pos + 4] << 16 | (size_t)d[pos + 5] << 24;

		pos += 6;
		if (n > len - pos)
			return -1;
		if (d[pos - 5] == 1)
			strbuf_add(out, (const char *)d + pos, n);
		else
			add_hex(out, d + pos, n);
		pos += n;
	}
	return pos + 2 <= len && d[pos] == 0x80 && d[pos + 1] == 3 ? 0 : -1;
}

/* The name that a program defines with key, as in "/FontName /Times-Roman def"; 0 when found. */
static int find_name(const char *text, const char *key, char *name, size_t n)
{
	const char *s = strstr(text, key);
	size_t len;

	if (s == NULL || (s = strchr(s + strlen(key), '/')) == NULL)
		return -1;
	len = strcspn(++s, " \t\r\n/[]{}()<>%");
	snprintf(name, n, "%.*s", (int)len, s);
	return len ? 0 : -1;
}

struct bar {
	JNIEnv *env;
	jobject pmd;
};

static void show_progress(size_t sent, size_t len, void *arg)
{
	struct bar *b = arg;

	progress = len ? (int)(sent * 100 / len) : 100;
	pfnt_bar(b->env, b->pmd, progress);
}

/* Shows a printer or conversion problem in the progress dialog, which then stays open. */
static void complain(JNIEnv *env, jobject pmd, const char *text)
{
	pfnt_say(env, pmd, "setMessageNL", text);
	pfnt_keep_open(env, pmd);
}

static int int_field(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static char *string_field(JNIEnv *env, jobject o, const char *name)
{
	return utf(env, (*env)->GetObjectField(env, o,
		(*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;")));
}

/* The text that goes with a conversion error. */
static int tt_error_text(int rc)
{
	switch (rc) {
	case TT_ERR_TABLES: return 22;
	case TT_ERR_NONAME: return 23;
	case TT_ERR_CMAP: return 26;
	case TT_ERR_TOOBIG: return 27;
	case TT_ERR_NOCMAP: return 25;
	case TT_ERR_NOMAPS: return 24;
	default: return 28;
	}
}

/* A copy of the string field without the blanks and quotes (of DownloadProperties.decode) around it. */
static char *trimmed_field(JNIEnv *env, jobject o, const char *name, const char *strip)
{
	char *s = string_field(env, o, name), *p = s + strspn(s, strip), *e = p + strlen(p);

	while (e > p && strchr(strip, e[-1]))
		e--;
	*e = 0;
	memmove(s, p, e - p + 1);
	return s;
}

/*
 * The composite font of the CIDFont and the CMap. It gets them, and first the CMaps that the CMap
 * uses, from findresource, which also searches the printer's disk; those that this loads into RAM
 * (local VM) are undefined again after, even on an error, so that only what was downloaded lists
 * as being in RAM.
 */
static void composite(strbuf *out, const char *font, const cmapinfo *cm)
{
	char line[1024];
	int k;

	snprintf(line, sizeof(line), "%%!PS-Adobe-3.0 Resource-Font\n%%%%DocumentNeededResources: CMap (%s)\n"
		 "%%%%+ CIDFont (%s)\n%%%%EndComments\n4 dict begin /un %d array def /n 0 def\n",
		 cm->name, font, cm->nfiles + 1);
	ps_add(out, line);
	ps_add(out, "/res { 2 copy resourcestatus { pop 0 ne } { true } ifelse 3 1 roll 2 copy findresource 4 1 roll\n"
	       "  2 copy resourcestatus { pop 0 eq } { false } ifelse 4 -1 roll and\n"
	       "  { 2 array astore un n 3 -1 roll put /n n 1 add def } { pop pop } ifelse } def\n{\n");
	for (k = 0; k < cm->nfiles - 1; k++) {
		snprintf(line, sizeof(line), "/%s /CMap res pop\n", cm->fname[k]);
		ps_add(out, line);
	}
	snprintf(line, sizeof(line), "/%s-%s /%s /CMap res [/%s /CIDFont res] composefont pop\n} stopped\n"
		 "un 0 n getinterval { aload pop undefineresource } forall end { stop } if\n", font, cm->name, cm->name, font);
	ps_add(out, line);
}

/*
 * The sections of a TrueType font converted to CID with the entry's CMap: the CMap files if the
 * entry includes them, the CIDFont and the composite font. Returns 0, or a TT_ERR_ number after
 * telling the user why it can't be converted.
 */
static int cid_program(JNIEnv *env, jobject pmd, jobject entry, const char *file, const char *path,
		       section *sec, int *nsec)
{
	int state = int_field(env, entry, "cmapstate"), rc = TT_ERR_NOCMAP, k;
	char *cmname = trimmed_field(env, entry, "cmapname", " \t\"");
	char *cmfile = trimmed_field(env, entry, "cmapfile", " \t");
	char line[2048], font[256], *text;
	cmapinfo cm;
	size_t len;

	memset(&cm, 0, sizeof(cm));
	if (state == CMAP_STANDARD || state == CMAP_CUSTOM)
		rc = cmap_load(state == CMAP_STANDARD ? cmname : NULL, state == CMAP_STANDARD ? NULL : cmfile, path, &cm);
	if (rc == 0) {
		text = pfnt_text(env, 19);
		snprintf(line, sizeof(line), "%s %s", text, cm.name);
		free(text);
		pfnt_say(env, pmd, "setMessageNL", line);
		for (k = 0; int_field(env, entry, "includeCMap") && k < cm.nfiles; k++) {
			if ((text = pfnt_read_file(cm.file[k], &len)) == NULL) {
				snprintf(cm.error, sizeof(cm.error), "cannot read the file");
				snprintf(cm.where, sizeof(cm.where), "%s", cm.file[k]);
				cm.line = 0;
				rc = TT_ERR_SYNTAX;
				break;
			}
			strbuf_add(&sec[*nsec].prog, text, len);
			free(text);
			snprintf(sec[(*nsec)++].file, sizeof(sec[0].file), "%%disk0%%Resource/CMap/%s", cm.fname[k]);
		}
	}
	if (rc == 0 && (rc = tt_to_cid(file, &cm, &sec[*nsec].prog, font, sizeof(font))) == 0) {
		snprintf(sec[(*nsec)++].file, sizeof(sec[0].file), "%%disk0%%Resource/CIDFont/%s", font);
		composite(&sec[*nsec].prog, font, &cm);
		snprintf(sec[(*nsec)++].file, sizeof(sec[0].file), "%%disk0%%fonts/%s-%s", font, cm.name);
	}
	if (rc) {
		text = pfnt_text(env, tt_error_text(rc));
		pfnt_textf(env, line, sizeof(line), 21, rc, rc == TT_ERR_SYNTAX ? "CMapError" : text);
		free(text);
		if (rc == TT_ERR_SYNTAX)
			pfnt_textf(env, line + strlen(line), sizeof(line) - strlen(line), 20, cm.error, cm.where, cm.line);
		complain(env, pmd, line);
	}
	cmap_free(&cm);
	free(cmname);
	free(cmfile);
	return rc;
}

/*
 * Builds the sections of one entry's job, each a program and the file on the disk where it goes;
 * path holds the CMap folders. Returns 0, or -1 after telling the user why it can't be sent.
 */
static int program(JNIEnv *env, jobject pmd, jobject entry, const char *file, const char *path,
		   section *sec, int *nsec)
{
	size_t len;
	char *d = pfnt_read_file(file, &len), line[1024], *text, name[256];
	int type = d ? file_type(d, len) : -1, rc = 0, c, conv = int_field(env, entry, "conversion");
	int cid = type == FTYPE_TRUETYPE && (conv == CONV_CID || (conv == CONV_AUTOMATIC
			&& int_field(env, entry, "cmapstate") != CMAP_NONE));
	unsigned short unicode[256];
	const char *folder = "%disk0%fonts/";
	strbuf *prog = &sec[0].prog;

	*nsec = 0;
	pfnt_textf(env, line, sizeof(line), type == FTYPE_TRUETYPE ? (cid ? 12 : 9) : type == FTYPE_CID ? 14
		   : type == FTYPE_CMAP ? 15 : 13, file);
	pfnt_say(env, pmd, "setMessageNL", line);
	if (cid)
		rc = cid_program(env, pmd, entry, file, path, sec, nsec);
	else switch (type) {
	case FTYPE_TRUETYPE:
		if (xlat_load(int_field(env, entry, "encodingID"), unicode) < 0)
			for (c = 0; c < 256; c++)
				unicode[c] = c;
		if ((rc = tt_to_type42(file, unicode, prog, name, sizeof(name))) != 0) {
			pfnt_textf(env, line, sizeof(line), 18, rc);
			text = pfnt_text(env, tt_error_text(rc));
			strncat(line, text, sizeof(line) - strlen(line) - 1);
			free(text);
			complain(env, pmd, line);
		}
		break;
	case FTYPE_TYPE1_BIN:
		if ((rc = t1_to_ascii((unsigned char *)d, len, prog)) == 0)
			rc = find_name(prog->data, "/FontName", name, sizeof(name));
		break;
	case FTYPE_TYPE1_ASCII:
	case FTYPE_TYPE42:
	case FTYPE_CID:
	case FTYPE_CMAP:
		strbuf_add(prog, d, len);
		folder = type == FTYPE_CID ? "%disk0%Resource/CIDFont/" : type == FTYPE_CMAP ? "%disk0%Resource/CMap/" : folder;
		rc = find_name(d, type == FTYPE_CID ? "/CIDFontName" : type == FTYPE_CMAP ? "/CMapName" : "/FontName", name, sizeof(name));
		break;
	default:
		rc = -1;
	}
	if (rc && type != FTYPE_TRUETYPE) {
		text = pfnt_text(env, 28);
		complain(env, pmd, text);
		free(text);
	}
	if (rc == 0 && !cid) {
		snprintf(sec[0].file, sizeof(sec[0].file), "%s%s", folder, name);
		*nsec = 1;
	}
	free(d);
	return rc ? -1 : 0;
}

/* Appends a section to the job: to run it (RAM) or to write it to its file on the disk. */
static void add_section(strbuf *job, int dest, const section *s)
{
	if (dest == DEST_RAM)
		ps_add(job, "/fdl-file null def\n");
	else {
		ps_add(job, dest == DEST_DISK ? "/fdl-file " :
		       "/fdl-file mark { (%disk0%) devstatus } stopped { cleartomark null }\n"
		       "  { { cleartomark ");
		ps_string(job, s->file);
		ps_add(job, dest == DEST_DISK ? " def\n" : " } { cleartomark null } ifelse } ifelse def\n");
	}
	ps_add(job, "fdl-send\n");
	strbuf_add(job, s->prog.data, s->prog.len);
	ps_add(job, "\n%%FDL-EOF\n");
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_Download(JNIEnv *env, jobject self, jstring printer,
	jstring passwd, jobjectArray entries, jstring path, jobject pmd)
{
	char *p = utf(env, printer), *pw = utf(env, passwd), *say = pfnt_text(env, 1);
	char *cpath = path ? utf(env, path) : strdup("");
	int i, n = (*env)->GetArrayLength(env, entries), err = 0, timeout = pfnt_timeout(env);
	struct bar bar = { env, pmd };
	jstring res;

	pfnt_say(env, pmd, "setMessageNL", say);
	free(say);
	for (i = 0; i < n && !err; i++) {
		jobject entry = (*env)->GetObjectArrayElement(env, entries, i);
		char *file = string_field(env, entry, "fontpathstr"), line[1024], *error;
		strbuf job = { 0 }, out = { 0 };
		section sec[MAX_SECTIONS];
		int dest = int_field(env, entry, "destination"), fd, nsec, k;

		progress = 0;
		memset(sec, 0, sizeof(sec));
		pfnt_textf(env, line, sizeof(line), 10, i + 1, n);
		pfnt_say(env, pmd, "setMessageNL", line);
		if (program(env, pmd, entry, file, cpath, sec, &nsec) == 0) {
			ps_exitserver(&job, pw);
			ps_add(&job, PS_SEND);
			for (k = 0; k < nsec; k++)
				add_section(&job, dest, &sec[k]);
			ps_add(&job, "end\n");
			if ((err = pfnt_connect(p, timeout, &fd)) == 0)
				err = pfnt_send(fd, timeout, job.data, job.len, &out, show_progress, &bar);
			if (err) {
				pfnt_textf(env, line, sizeof(line), 17, err);
				complain(env, pmd, line);
			} else if ((error = ps_error(out.data)) != NULL) {
				complain(env, pmd, error);
				free(error);
			}
		}
		for (k = 0; k < MAX_SECTIONS; k++)
			free(sec[k].prog.data);
		free(job.data);
		free(out.data);
		free(file);
	}
	progress = 100;
	res = err ? error_reply(env, err) : query(env, p, NULL, pmd, 8);
	free(p);
	free(pw);
	free(cpath);
	return res;
}
