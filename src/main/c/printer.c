/*
 * PrinterProperties natives: each connects to the printer named in the table on port 9100, sends
 * a PostScript job and reads the printer's answer. A reply that worked is '+' and the property
 * list that PrinterProperties.ArrayToProps reads, in StringParser's syntax; one that failed is '-'
 * and an error number of PrinterProperties.getErrorMessage.
 *
 * Fonts in RAM are those defined in local VM (downloaded after exitserver) whose dictionary is in
 * local VM too, as the printer's own fonts are global. The printer's disk keeps fonts as
 * %disk0%fonts/NAME, CID fonts and CMaps as %disk0%Resource/CATEGORY/NAME.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "PrinterProperties.h"
#include "pfnt.h"

/* Procedures of the jobs that list fonts: fdl-s prints a value as (string); fdl-fonts calls
 * fdl-emit with name, FontType and location (8 disk, 9 RAM, 10 ROM) for each font. */
static const char PS_FONTS[] =
	"/fdl-s { dup type /stringtype ne { 256 string cvs } if (\\() print print (\\)) print } bind def\n"
	"/fdl-cat { /fdl-b exch def /fdl-a exch def fdl-a length fdl-b length add string\n"
	"  dup 0 fdl-a putinterval dup fdl-a length fdl-b putinterval } bind def\n"
	"/fdl-emit1 { /fdl-loc exch def /fdl-name exch def\n"
	"  mark fdl-name { /Font findresource dup /FontType get exch gcheck } stopped\n"
	"  { cleartomark } { { fdl-loc 9 eq { /fdl-loc 10 def } if } if /fdl-type exch def cleartomark\n"
	"    fdl-name fdl-type fdl-loc fdl-emit } ifelse } bind def\n"
	"/fdl-fonts { /fdl-emit exch def /fdl-ondisk 64 dict def\n"
	"  mark (%disk0%fonts/*) { 13 1 index length 13 sub getinterval cvn fdl-ondisk exch true put }\n"
	"  256 string { filenameforall } stopped cleartomark\n"
	"  fdl-ondisk { pop dup 256 string cvs (%disk0%fonts/) exch fdl-cat\n"
	"    mark exch { run } stopped cleartomark 8 fdl-emit1 } forall\n"
	"  [ (*) { cvn dup /Font resourcestatus { pop } { -1 } ifelse 2 array astore } 256 string /Font resourceforall ]\n"
	"  { aload pop exch dup fdl-ondisk exch known { pop pop } { exch 0 eq { 9 } { 10 } ifelse fdl-emit1 } ifelse } forall\n"
	"} bind def\n";

/* The property list, in ArrayToProps' order, between %%FDL[ and %%FDL]. */
static const char PS_QUERY[] =
	"/fdl-resources { /fdl-category exch def (\\[) print\n"
	"  [ (*) { cvn dup fdl-category resourcestatus { pop 0 eq { 256 string cvs } { pop } ifelse } { pop } ifelse }\n"
	"    256 string fdl-category resourceforall ] { fdl-s } forall\n"
	"  (%disk0%Resource/) fdl-category 256 string cvs fdl-cat (/) fdl-cat dup length /fdl-plen exch def (*) fdl-cat\n"
	"  mark exch { fdl-plen 1 index length fdl-plen sub getinterval fdl-s } 256 string { filenameforall } stopped cleartomark\n"
	"  (\\]) print } bind def\n"
	"(%%FDL[) print\n"
	"version fdl-s product fdl-s languagelevel fdl-s\n"
	"42 /FontType resourcestatus { pop pop true } { false } ifelse fdl-s\n"
	"mark { 2 /CIDFontType resourcestatus { pop pop true } { false } ifelse } stopped\n"
	"  { cleartomark languagelevel 3 ge } { exch pop } ifelse fdl-s\n"
	"vmstatus /fdl-max exch def /fdl-used exch def pop fdl-max fdl-s fdl-max fdl-used sub fdl-s\n"
	"mark { (%disk0%) devstatus } stopped { cleartomark mark false } if\n"
	"{ /fdl-size exch def /fdl-free exch def /fdl-block exch def cleartomark (1) fdl-s\n"
	"  fdl-size fdl-block mul 1024 div cvi fdl-s fdl-free fdl-block mul 1024 div cvi fdl-s }\n"
	"{ cleartomark (0) fdl-s (0) fdl-s (0) fdl-s } ifelse\n"
	"statusdict /pagecount known { statusdict /pagecount get exec } { 0 } ifelse fdl-s\n"
	"(\\[) print { (\\[) print 3 array astore { fdl-s } forall (\\]) print } fdl-fonts (\\]) print\n"
	"/CIDFont fdl-resources /CMap fdl-resources\n"
	"(%%FDL]) print flush\n";

/* A page, or more, with a line for each font: name, FontType and location. */
static const char PS_LIST[] =
	"/fdl-top 756 def /fdl-y fdl-top def /fdl-text /Courier findfont 10 scalefont def\n"
	"{ /fdl-where exch def /fdl-t exch def /fdl-n exch def fdl-text setfont\n"
	"  fdl-y 36 lt { showpage /fdl-y fdl-top def } if\n"
	"  36 fdl-y moveto fdl-n 256 string cvs show\n"
	"  360 fdl-y moveto (Type ) show fdl-t 8 string cvs show\n"
	"  450 fdl-y moveto fdl-where 8 eq { (Disk) } { fdl-where 9 eq { (RAM) } { (ROM) } ifelse } ifelse show\n"
	"  /fdl-y fdl-y 12 sub def } fdl-fonts showpage\n";

/* A page with the font's 256 codes, each cell with its glyph and its code in the radix fdl-radix;
 * a composite font gets two-byte codes. Needs fdl-w, fdl-h, fdl-radix and fdl-name. */
static const char PS_SAMPLE[] =
	"<< /PageSize [fdl-w fdl-h] >> setpagedevice\n"
	"/fdl-cw fdl-w 72 sub 16 div def /fdl-ch fdl-h 144 sub 16 div def\n"
	"/Helvetica findfont 14 scalefont setfont 36 fdl-h 54 sub moveto fdl-name 256 string cvs show\n"
	"/fdl-font fdl-name findfont def /fdl-two fdl-font /FontType get 0 eq def\n"
	"/fdl-glyph fdl-font fdl-cw fdl-ch lt { fdl-cw } { fdl-ch } ifelse 0.5 mul scalefont def\n"
	"/fdl-label /Helvetica findfont 6 scalefont def 0.3 setlinewidth\n"
	"0 1 255 { /fdl-code exch def\n"
	"  /fdl-x fdl-code 16 mod fdl-cw mul 36 add def\n"
	"  /fdl-y fdl-h 72 sub fdl-code 16 idiv 1 add fdl-ch mul sub def\n"
	"  fdl-x fdl-y fdl-cw fdl-ch rectstroke\n"
	"  fdl-label setfont fdl-x 2 add fdl-y 2 add moveto fdl-code fdl-radix 8 string cvrs show\n"
	"  fdl-glyph setfont fdl-x fdl-cw 4 div add fdl-y fdl-ch 3 div add moveto\n"
	"  fdl-two { 2 string dup 1 fdl-code put } { 1 string dup 0 fdl-code put } ifelse\n"
	"  mark exch { show } stopped cleartomark\n"
	"} for showpage\n";

/* Appends s as a PostScript string. */
void ps_string(strbuf *b, const char *s)
{
	strbuf_add(b, "(", 1);
	for (; *s; s++) {
		if (*s == '(' || *s == ')' || *s == '\\')
			strbuf_add(b, "\\", 1);
		strbuf_add(b, s, 1);
	}
	strbuf_add(b, ")", 1);
}

void ps_add(strbuf *b, const char *s)
{
	strbuf_add(b, s, strlen(s));
}

/* Leaves the server loop with the password, a number when it is all digits, so that what follows
 * stays until the printer is reset. */
void ps_exitserver(strbuf *b, const char *passwd)
{
	ps_add(b, "serverdict begin ");
	if (*passwd && strspn(passwd, "0123456789") == strlen(passwd))
		ps_add(b, passwd);
	else
		ps_string(b, passwd);
	ps_add(b, " exitserver\n");
}

/* The printer's error message in its answer, as "%%[ Error: ... ]%%", or NULL. */
char *ps_error(const char *out)
{
	const char *start = strstr(out, "%%[ Error"), *end;

	if (start == NULL)
		return NULL;
	end = strstr(start, "]%%");
	return strndup(start, end ? (size_t)(end + 3 - start) : strlen(start));
}

char *utf(JNIEnv *env, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *res = strdup(c);

	(*env)->ReleaseStringUTFChars(env, s, c);
	return res;
}

/* Sends job to the printer and collects the answer in out; returns 0 or an error number. */
static int run_job(JNIEnv *env, const char *printer, strbuf *job, strbuf *out)
{
	int fd, timeout = pfnt_timeout(env), err = pfnt_connect(printer, timeout, &fd);

	return err ? err : pfnt_send(fd, timeout, job->data, job->len, out, NULL, NULL);
}

jstring error_reply(JNIEnv *env, int err)
{
	char s[16];

	snprintf(s, sizeof(s), "-%d", err);
	return (*env)->NewStringUTF(env, s);
}

/* Reads the printer's property list, after showing text number text in the status bar or the
 * progress dialog. */
jstring query(JNIEnv *env, const char *printer, jobject status, jobject pmd, int text)
{
	strbuf job = { 0 }, out = { 0 };
	char *say = pfnt_text(env, text);
	int fd, timeout = pfnt_timeout(env), err;
	jstring res;

	pfnt_say(env, status, "displayStatus", say);
	pfnt_say(env, pmd, "setMessageNL", say);
	free(say);
	if ((err = pfnt_connect(printer, timeout, &fd)) == 0) {
		ps_add(&job, PS_FONTS);
		ps_add(&job, PS_QUERY);
		err = pfnt_send(fd, timeout, job.data, job.len, &out, NULL, NULL);
	}
	if (err)
		res = error_reply(env, err);
	else {
		char *start = strstr(out.data, "%%FDL["), *end = start ? strstr(start, "%%FDL]") : NULL;

		if (end == NULL)
			res = error_reply(env, PFNT_ERR_INTERNAL);
		else {
			start[5] = '+';
			*end = 0;
			res = (*env)->NewStringUTF(env, start + 5);
		}
	}
	free(job.data);
	free(out.data);
	return res;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_queryPrinterProps(JNIEnv *env, jobject self,
	jstring printer, jobject status)
{
	char *p = utf(env, printer), *say = pfnt_text(env, 1);
	jstring res;

	pfnt_say(env, status, "displayStatus", say);
	free(say);
	res = query(env, p, status, NULL, 4);
	free(p);
	return res;
}

/*
 * Runs one job per item, each after exitserver with the password; code writes the PostScript that
 * does the work on the item and shows what it does. A printer error is shown and kept open in the
 * progress dialog and stops the rest. Returns the new property list.
 */
static jstring for_each(JNIEnv *env, jstring printer, jstring passwd, jobjectArray items, jobject pmd,
	void (*code)(JNIEnv *env, jobject pmd, jobject item, strbuf *job))
{
	char *p = utf(env, printer), *pw = utf(env, passwd), *say = pfnt_text(env, 1);
	int i, n = (*env)->GetArrayLength(env, items), err = 0;
	jstring res;

	pfnt_say(env, pmd, "setMessageNL", say);
	free(say);
	for (i = 0; i < n && !err; i++) {
		strbuf job = { 0 }, out = { 0 };
		char *error;

		ps_exitserver(&job, pw);
		code(env, pmd, (*env)->GetObjectArrayElement(env, items, i), &job);
		err = run_job(env, p, &job, &out);
		if (!err && (error = ps_error(out.data)) != NULL) {
			pfnt_say(env, pmd, "setMessageNL", error);
			pfnt_keep_open(env, pmd);
			free(error);
			err = -1;
		}
		pfnt_bar(env, pmd, (i + 1) * 100 / n);
		free(job.data);
		free(out.data);
	}
	res = err > 0 ? error_reply(env, err) : query(env, p, NULL, pmd, 8);
	free(p);
	free(pw);
	return res;
}

/* Shows text number n with the name in the progress dialog. */
static void say_item(JNIEnv *env, jobject pmd, int n, const char *name)
{
	char *say = pfnt_text(env, n), *line = malloc(strlen(say) + strlen(name) + 2);

	sprintf(line, "%s %s", say, name);
	pfnt_say(env, pmd, "setMessageNL", line);
	free(line);
	free(say);
}

/* Appends the file name folder + name on the printer's disk as a PostScript string. */
static void ps_disk_file(strbuf *job, const char *folder, const char *name)
{
	char *file = malloc(strlen(folder) + strlen(name) + 1);

	sprintf(file, "%s%s", folder, name);
	ps_string(job, file);
	free(file);
}

/* A font in RAM is undefined, one on the disk is deleted; ROM fonts stay. */
static void remove_font(JNIEnv *env, jobject pmd, jobject font, strbuf *job)
{
	jclass cls = (*env)->GetObjectClass(env, font);
	char *name = utf(env, (*env)->GetObjectField(env, font, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;")));
	int where = (*env)->GetIntField(env, font, (*env)->GetFieldID(env, cls, "where", "I"));

	if (where == 9) {
		say_item(env, pmd, 2, name);
		ps_string(job, name);
		ps_add(job, " cvn /Font undefineresource\n");
	} else if (where == 8) {
		say_item(env, pmd, 3, name);
		ps_disk_file(job, "%disk0%fonts/", name);
		ps_add(job, " deletefile\n");
	}
	free(name);
}

/* Removes a resource of the category from RAM and from the disk, wherever it is. */
static void remove_resource(strbuf *job, const char *category, const char *name)
{
	char folder[64];

	ps_string(job, name);
	ps_add(job, " cvn dup /");
	ps_add(job, category);
	ps_add(job, " resourcestatus { pop pop /");
	ps_add(job, category);
	ps_add(job, " undefineresource } { pop } ifelse\n");
	snprintf(folder, sizeof(folder), "%%disk0%%Resource/%s/", category);
	ps_disk_file(job, folder, name);
	ps_add(job, " dup status { pop pop pop pop deletefile } { pop } ifelse\n");
}

static void remove_cid(JNIEnv *env, jobject pmd, jobject file, strbuf *job)
{
	char *name = utf(env, file);

	say_item(env, pmd, 6, name);
	remove_resource(job, "CIDFont", name);
	free(name);
}

static void remove_cmap(JNIEnv *env, jobject pmd, jobject file, strbuf *job)
{
	char *name = utf(env, file);

	say_item(env, pmd, 7, name);
	remove_resource(job, "CMap", name);
	free(name);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_RemoveFonts(JNIEnv *env, jobject self,
	jstring printer, jstring passwd, jobjectArray fonts, jobject pmd)
{
	return for_each(env, printer, passwd, fonts, pmd, remove_font);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_RemoveCIDFiles(JNIEnv *env, jobject self,
	jstring printer, jstring passwd, jobjectArray files, jobject pmd)
{
	return for_each(env, printer, passwd, files, pmd, remove_cid);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_RemoveCMapFiles(JNIEnv *env, jobject self,
	jstring printer, jstring passwd, jobjectArray files, jobject pmd)
{
	return for_each(env, printer, passwd, files, pmd, remove_cmap);
}

/* The status bar of the main frame that this PrinterProperties belongs to. */
static jobject status_panel(JNIEnv *env, jobject self)
{
	jobject frame = (*env)->GetObjectField(env, self,
		(*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "parent", "LFontDownloaderMainFrame;"));

	return (*env)->GetObjectField(env, frame,
		(*env)->GetFieldID(env, (*env)->GetObjectClass(env, frame), "statusPanel", "LStatusBarPanel;"));
}

/*
 * Sends one job that may need exitserver (passwd not NULL). Progress texts go to the status bar;
 * a printer error is shown there too. Returns 0, -1 for a printer error, or an error number.
 */
static int simple_job(JNIEnv *env, jobject status, const char *printer, const char *passwd, const char *code)
{
	strbuf job = { 0 }, out = { 0 };
	char *error;
	int err;

	if (passwd)
		ps_exitserver(&job, passwd);
	ps_add(&job, code);
	err = run_job(env, printer, &job, &out);
	if (!err && (error = ps_error(out.data)) != NULL) {
		pfnt_say(env, status, "displayStatus", error);
		free(error);
		err = -1;
	}
	free(job.data);
	free(out.data);
	return err;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_FormatDisk(JNIEnv *env, jobject self,
	jstring printer, jstring passwd)
{
	char *p = utf(env, printer), *pw = utf(env, passwd);
	jobject status = status_panel(env, self);
	int err = simple_job(env, status, p, pw, "(%disk0%) 0 1 devformat\n");
	jstring res = err > 0 ? error_reply(env, err) : query(env, p, err ? NULL : status, NULL, 8);

	free(p);
	free(pw);
	return res;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_ResetPrinter(JNIEnv *env, jobject self,
	jstring printer, jstring passwd, jobject status)
{
	char *p = utf(env, printer), *pw = utf(env, passwd), *say = pfnt_text(env, 5);
	int err;

	pfnt_say(env, status, "displayStatus", say);
	free(say);
	err = simple_job(env, status, p, pw, "systemdict /quit get exec\n");
	free(p);
	free(pw);
	return err ? error_reply(env, err > 0 ? err : PFNT_ERR_INTERNAL) : (*env)->NewStringUTF(env, "+");
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_PrintFontList(JNIEnv *env, jobject self, jstring printer)
{
	char *p = utf(env, printer);
	strbuf code = { 0 };
	int err;

	ps_add(&code, PS_FONTS);
	ps_add(&code, PS_LIST);
	err = simple_job(env, status_panel(env, self), p, NULL, code.data);
	free(code.data);
	free(p);
	return err ? error_reply(env, err > 0 ? err : PFNT_ERR_INTERNAL) : (*env)->NewStringUTF(env, "+");
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_PrintSample(JNIEnv *env, jobject self, jstring printer,
	jstring fontname, jint radix, jint width, jint height)
{
	char *p = utf(env, printer), *name = utf(env, fontname), head[128];
	strbuf code = { 0 };
	int err;

	snprintf(head, sizeof(head), "/fdl-w %d def /fdl-h %d def /fdl-radix %d def /fdl-name ",
		 (int)width, (int)height, radix == 1 ? 16 : 10);
	ps_add(&code, head);
	ps_string(&code, name);
	ps_add(&code, " cvn def\n");
	ps_add(&code, PS_SAMPLE);
	err = simple_job(env, status_panel(env, self), p, NULL, code.data);
	free(code.data);
	free(name);
	free(p);
	return err ? error_reply(env, err > 0 ? err : PFNT_ERR_INTERNAL) : (*env)->NewStringUTF(env, "+");
}
