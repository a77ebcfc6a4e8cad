/*
 * The download natives of PrinterProperties: GetFileType tells a font file's kind from its
 * contents; Download sends font files to the printer, each as one job, to RAM (after exitserver,
 * so that it stays until the printer is reset) or to the printer's disk, where the printer finds
 * it again; DownloadProgress tells how much of the current file has been sent.
 */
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

static volatile int progress;

/* Runs the data that follows it, up to %%FDL-EOF, or writes it to the file fdl-file when that is
 * not null. */
static const char PS_SEND[] =
	"userdict /fdl-job 4 dict put fdl-job begin\n"
	"/fdl-send { currentfile 0 (%%FDL-EOF) /SubFileDecode filter fdl-file null eq { cvx exec }\n"
	"  { fdl-file (w) file /fdl-out exch def 4096 string\n"
	"    { 2 copy readstring exch fdl-out exch writestring not { exit } if } loop\n"
	"    pop pop fdl-out closefile } ifelse } bind def\n";

/* Reads the whole file; NULL when it can't be read. */
static char *read_file(const char *path, size_t *len)
{
	FILE *f = fopen(path, "rb");
	strbuf b = { 0 };
	char buf[65536];
	size_t n;

	if (f == NULL)
		return NULL;
	while ((n = fread(buf, 1, sizeof(buf), f)) > 0)
		strbuf_add(&b, buf, n);
	fclose(f);
	if (b.data == NULL)
		strbuf_add(&b, "", 0);
	*len = b.len;
	return b.data;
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
		return FTYPE_TYPE1_ASCII;
	return -1;
}

JNIEXPORT jint JNICALL Java_PrinterProperties_GetFileType(JNIEnv *env, jclass cls, jstring path)
{
	char *p = utf(env, path), *d;
	size_t len;
	int type = -1;

	if ((d = read_file(p, &len)) != NULL)
		type = file_type(d, len);
	free(d);
	free(p);
	return type;
}

JNIEXPORT jint JNICALL Java_PrinterProperties_DownloadProgress(JNIEnv *env, jobject self)
{
	return progress;
}

/* Type 1 binary (PFB segments) in its ASCII form, the binary segments as hex lines. */
static int pfb_to_pfa(const unsigned char *d, size_t len, strbuf *out)
{
	static const char hex[] = "0123456789abcdef";
	size_t pos = 0;

	while (pos + 6 <= len && d[pos] == 0x80 && (d[pos + 1] == 1 || d[pos + 1] == 2)) {
		size_t n = d[pos + 2] | d[pos + 3] << 8 | d[pos + 4] << 16 | (size_t)d[pos + 5] << 24, i;

		pos += 6;
		if (n > len - pos)
			return -1;
		if (d[pos - 5] == 1)
			strbuf_add(out, (const char *)d + pos, n);
		else
			for (i = 0; i < n; i++) {
				char c[3] = { hex[d[pos + i] >> 4], hex[d[pos + i] & 15], '\n' };

				strbuf_add(out, c, i % 32 == 31 || i == n - 1 ? 3 : 2);
			}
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
	default: return 28;
	}
}

/*
 * Builds the program of one entry in prog and its name; folder is where it goes on the disk.
 * Returns 0, or -1 after telling the user why it can't be sent.
 */
static int program(JNIEnv *env, jobject pmd, jobject entry, const char *file, strbuf *prog,
		   char *name, size_t n, const char **folder)
{
	size_t len;
	char *d = read_file(file, &len), line[1024], *text;
	int type = d ? file_type(d, len) : -1, rc = 0, c;
	unsigned short unicode[256];

	*folder = "%disk0%fonts/";
	pfnt_textf(env, line, sizeof(line), type == FTYPE_TRUETYPE ? 9 : type == FTYPE_CID ? 14
		   : type == FTYPE_CMAP ? 15 : 13, file);
	pfnt_say(env, pmd, "setMessageNL", line);
	switch (type) {
	case FTYPE_TRUETYPE:
		if (xlat_load(int_field(env, entry, "encodingID"), unicode) < 0)
			for (c = 0; c < 256; c++)
				unicode[c] = c;
		if ((rc = tt_to_type42(file, unicode, prog, name, n)) != 0) {
			pfnt_textf(env, line, sizeof(line), 18, rc);
			text = pfnt_text(env, tt_error_text(rc));
			strncat(line, text, sizeof(line) - strlen(line) - 1);
			free(text);
			complain(env, pmd, line);
		}
		break;
	case FTYPE_TYPE1_BIN:
		if ((rc = pfb_to_pfa((unsigned char *)d, len, prog)) == 0)
			rc = find_name(prog->data, "/FontName", name, n);
		break;
	case FTYPE_TYPE1_ASCII:
	case FTYPE_TYPE42:
	case FTYPE_CID:
	case FTYPE_CMAP:
		strbuf_add(prog, d, len);
		*folder = type == FTYPE_CID ? "%disk0%Resource/CIDFont/" : type == FTYPE_CMAP ? "%disk0%Resource/CMap/" : *folder;
		rc = find_name(d, type == FTYPE_CID ? "/CIDFontName" : type == FTYPE_CMAP ? "/CMapName" : "/FontName", name, n);
		break;
	default:
		rc = -1;
	}
	if (rc && type != FTYPE_TRUETYPE) {
		text = pfnt_text(env, 28);
		complain(env, pmd, text);
		free(text);
	}
	free(d);
	return rc ? -1 : 0;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_Download(JNIEnv *env, jobject self, jstring printer,
	jstring passwd, jobjectArray entries, jstring path, jobject pmd)
{
	char *p = utf(env, printer), *pw = utf(env, passwd), *say = pfnt_text(env, 1);
	int i, n = (*env)->GetArrayLength(env, entries), err = 0, timeout = pfnt_timeout(env);
	struct bar bar = { env, pmd };
	jstring res;

	pfnt_say(env, pmd, "setMessageNL", say);
	free(say);
	for (i = 0; i < n && !err; i++) {
		jobject entry = (*env)->GetObjectArrayElement(env, entries, i);
		char *file = string_field(env, entry, "fontpathstr"), name[256], line[1024], *error;
		strbuf prog = { 0 }, job = { 0 }, out = { 0 };
		const char *folder;
		int dest = int_field(env, entry, "destination"), fd;

		progress = 0;
		pfnt_textf(env, line, sizeof(line), 10, i + 1, n);
		pfnt_say(env, pmd, "setMessageNL", line);
		if (program(env, pmd, entry, file, &prog, name, sizeof(name), &folder) == 0) {
			ps_exitserver(&job, pw);
			ps_add(&job, PS_SEND);
			if (dest == DEST_RAM)
				ps_add(&job, "/fdl-file null def\n");
			else {
				char *disk = malloc(strlen(folder) + strlen(name) + 1);

				sprintf(disk, "%s%s", folder, name);
				ps_add(&job, dest == DEST_DISK ? "/fdl-file " :
				       "/fdl-file mark { (%disk0%) devstatus } stopped { cleartomark null }\n"
				       "  { { cleartomark ");
				ps_string(&job, disk);
				ps_add(&job, dest == DEST_DISK ? " def\n" : " } { cleartomark null } ifelse } ifelse def\n");
				free(disk);
			}
			ps_add(&job, "fdl-send\n");
			strbuf_add(&job, prog.data, prog.len);
			ps_add(&job, "\n%%FDL-EOF\nend\n");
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
		free(prog.data);
		free(job.data);
		free(out.data);
		free(file);
	}
	progress = 100;
	res = err ? error_reply(env, err) : query(env, p, NULL, pmd, 8);
	free(p);
	free(pw);
	return res;
}
