#!/usr/bin/env python3
"""A stand-in for a network PostScript printer, with no real device attached.

It listens on 127.0.0.1, TCP port 9100 (the raw "AppSocket" port of real printers), and hands each
job to one long-lived Ghostscript interpreter that runs as a job server.  What the interpreter
writes for a job (print, ==, error messages) goes back to the client; printed pages become PNG
files.  It has one "disk", %disk0%, kept in a folder, and it can be reset by a job.  See README.md.

Start:  python3 stubs/printer/printer.py [--port 9100] [--disk DIR] [--pages DIR] [-v] &
When it is ready it prints "listening on 127.0.0.1:PORT" to stdout.
"""
import argparse
import os
import queue
import re
import secrets
import select
import signal
import socket
import subprocess
import sys
import threading

HERE = os.path.dirname(os.path.abspath(__file__))
EOT = b"\x04"  # Ctrl-D: ends a job

# PostScript run once by each new interpreter, before the first job.  Ghostscript runs with
# -dDELAYBIND, so its internal operators (.forceput, odef, .runexec, ...) are still there until
# .bindnow; they are captured with // in the procedures below.  @NAME@ are filled in by Python.
PS_INIT = r"""
serverdict begin 0 exitserver   % leave the job that gs starts with: all of this stays
true setglobal                  % our procedures live in global VM
40 dict begin                   % private dictionary, only used while this is read

% ---- %disk0%: file names (%disk0%NAME) map to files in the disk folder (ROOT).  NAME may
% hold '/', which the folder can't, so '%' is stored as %25 and '/' as %2F (flat folder).
/ROOT @ROOT@ def
/d0cat {                        % s1 s2 -> s1s2 (a new string)
  1 index length 1 index length add string
  dup 0 4 index putinterval dup 3 index length 3 index putinterval
  3 1 roll pop pop
} bind def
/d0repl {                       % string pattern replacement -> string with each pattern replaced
  () 4 1 roll                   % acc string pattern replacement
  { 2 index 2 index search
    { exch pop 6 -1 roll exch //d0cat exec 2 index //d0cat exec   % s pat rep post acc'
      5 -1 roll pop 4 1 roll 3 1 roll }                            % acc' post pat rep
    { pop pop pop //d0cat exec exit } ifelse
  } loop
} bind def
/d0enc { (%) (%25) //d0repl exec (/) (%2F) //d0repl exec } bind def
/d0dec { (%2F) (/) //d0repl exec (%25) (%) //d0repl exec } bind def
/d0map {                        % string -> osname true | string false
  dup length 7 ge { dup 0 7 getinterval (%disk0%) eq } { //false } ifelse
  { dup length 7 sub 7 exch getinterval //d0enc exec //ROOT exch //d0cat exec //true }
  { //false } ifelse
} bind def
/d0arg { dup type /stringtype eq { //d0map exec pop } if } bind def
/d0fncb {                       % osname proc scratch -> calls proc with (%disk0%NAME)
  3 -1 roll dup length //ROOT length sub //ROOT length exch getinterval
  //d0dec exec (%disk0%) exch //d0cat exec exch copy exch exec
} bind def
/d0used {                       % -> pages of 1024 bytes used in the disk folder
  0 //ROOT (*) //d0cat exec
  { //status { pop pop exch pop 1023 add 1024 idiv add } if } 4096 string //filenameforall
} bind def
/d0size @DISKPAGES@ def
/d0free { //d0size //d0used exec sub dup 0 lt { pop 0 } if } bind def
/d0format {                     % deletes every file of the disk
  [ //ROOT (*) //d0cat exec { dup length string copy } 4096 string //filenameforall ]
  { { //deletefile } //.internalstopped exec { pop } if } forall
} bind def
% Resources on the disk: fonts as %disk0%fonts/NAME, CID fonts and CMaps as
% %disk0%Resource/CATEGORY/NAME.  d0res loads one that isn't in VM yet by running its file.
/D0DIRS << /Font (fonts/) /CIDFont (Resource/CIDFont/) /CMap (Resource/CMap/) >> def
/d0resfile {                    % key category -> osname
  //D0DIRS exch get exch dup type /stringtype ne { 256 string cvs } if //d0cat exec
  (%disk0%) exch //d0cat exec //d0map exec pop
} bind def
/d0res {                        % key category -> key category
  //D0DIRS 1 index known {
    2 copy //resourcestatus { pop 0 eq } { //false } ifelse not {
      2 copy //d0resfile exec dup //status { pop pop pop pop //run } { pop } ifelse
    } if
  } if
} bind def

% ---- The replacements, collected in NEW and put into systemdict at the end (after .bindnow,
% so Ghostscript's own procedures keep the original operators).  odef makes operators of
% them, so that errors name the operator (OffendingCommand: file).
/NEW 20 dict def
/newop { bind 1 dict begin //odef exec currentdict end { //NEW 3 1 roll put } forall } bind def

/file { 1 index type /stringtype eq { exch //d0arg exec exch } if //file } newop
/deletefile {                   % a missing file is an undefinedfilename, as in the PLRM
  //d0arg exec dup //status { pop pop pop pop } { /deletefile cvx /undefinedfilename signalerror } ifelse
  //deletefile
} newop
/renamefile { //d0arg exec exch //d0arg exec exch //renamefile } newop
/status { //d0arg exec //status } newop
/run { //d0arg exec //run } newop
/filenameforall {               % template proc scratch filenameforall -
  2 index type /stringtype eq { 2 index //d0map exec } { //null //false } ifelse
  { 4 -1 roll pop 3 1 roll [ 3 1 roll //d0fncb /exec load ] cvx 4096 string //filenameforall }
  { pop //filenameforall } ifelse
} newop
% (%disk0%) devstatus -> searchable writable hasNamedFiles deviceable blockSize freePages size true
/devstatus {
  dup (%disk0%) eq
  { pop //true //true //true //false 1024 //d0free exec //d0size //true } { //devstatus } ifelse
} newop
% (%disk0%) pages action devformat -   (or (%disk0%) pages devformat): deletes all files
/devformat {
  count 3 ge { 2 index (%disk0%) eq } { //false } ifelse
  { pop pop pop //d0format exec }
  { count 2 ge { 1 index (%disk0%) eq } { //false } ifelse
    { pop pop //d0format exec } { /devformat cvx /undefinedfilename signalerror } ifelse
  } ifelse
} newop
/currentdevparams {
  dup (%disk0%) eq
  { pop << /Type /FileSystem /Searchable //true /Writeable //true /HasNames //true
           /Mounted //true /Removable //false /SearchOrder 1 /BlockSize 1024
           /Free //d0free exec /LogicalSize //d0size /InitializeAction 0 >> }
  { //currentdevparams } ifelse
} newop
/findresource { //d0res exec //findresource } newop
/resourcestatus {
  2 copy //resourcestatus
  { 4 2 roll pop pop //true }
  { //D0DIRS 1 index known
    { //d0resfile exec //status { pop pop pop pop 1 -1 //true } { //false } ifelse }
    { pop pop //false } ifelse
  } ifelse
} newop
//NEW /findfont { /Font //d0res exec pop //findfont exec } bind put   % a procedure (Red Book)

% Ghostscript's exitserver, but it says so, as printers do; a wrong password is an invalidaccess.
/exitserver {
  //true exch
  { //.startnewjob exec (%%[ exitserver: permanent state may be changed ]%%\n) print flush }
  //.startjob not { /exitserver cvx /invalidaccess signalerror } if
} bind def
% Pages printed: those of earlier interpreters (PAGEBASE) and those of this one.
/pagecount { @PAGEBASE@ currentpagedevice /PageCount get add } bind def

/forceput { //.forceput } bind executeonly def
/install {
  //NEW { //systemdict 3 1 roll //forceput exec } forall
  serverdict /exitserver //exitserver //forceput exec     % (these two dicts are local VM)
  statusdict /pagecount //pagecount //forceput exec
} bind executeonly def
/job 1 dict def                 % the current job's input, in /in
/stdin (%stdin) (r) file def    % Python's pipe: 'J', the job, Ctrl-D, 'J', ...
/eod (\004) def

% ---- The job loop: one job per Python 'J'.  The job is read through a filter that ends at
% Ctrl-D, run in a save (encapsulated) as gs does with -dJOBSERVER; exitserver/startjob inside
% it leave the save.  Errors are reported and the rest of the job flushed, then the marker
% line tells Python that the job is over.
/jobloop {
  { clear cleardictstack //true 0 //.startnewjob exec    % end of the last job: restore
    //stdin read not { //quit exec } if pop              % 'J' (or the end of input: quit)
    //job /in //stdin 0 //eod /SubFileDecode filter put  % made before the save: survives exitserver
    //false 0 //.startnewjob exec                        % save: the job is encapsulated
    initgraphics erasepage
    { { //job /in get } //.runexec exec } stopped
    { $error /newerror get          % ($error is local VM: by name)
      { //handleerror exec
        (%%[ Flushing: rest of job (to end-of-file) will be ignored ]%%\n) print flush } if
    } if
    //job /in get dup flushfile closefile
    (@MARKER@\n) print flush
  } loop
} bind def

.bindnow
install
<< /StartJobPassword (0) /SystemParamsPassword (0) >> setsystemparams   % password 0
currentdict end false setglobal
(@MARKER@\n) print flush        % ready
/jobloop get exec
"""


def log(args, *msg):
    if args.verbose:
        print("printer:", *msg, file=sys.stderr, flush=True)


def ps_hex(path):
    """A PostScript hex string for path, safe whatever the characters."""
    return "<" + path.encode().hex() + ">"


class Interpreter:
    """One Ghostscript process run as a job server; its stdout goes into a queue."""

    def __init__(self, args):
        self.args = args
        self.marker = ("%%[ stub " + secrets.token_hex(8) + " ]%%\n").encode()

    def start(self):
        a = self.args
        pagebase = next_page_number(a.pages) - 1
        cmd = ["gs", "-q", "-dJOBSERVER", "-dSHORTERRORS", "-dDELAYBIND", "-dNOPAUSE",
               "--permit-file-all=" + a.disk + "/", "-sDEVICE=png16m", "-r%d" % a.dpi,
               "-sPAPERSIZE=" + a.paper, "-sOutputFile=" + os.path.join(a.pages, ".gs-%06d.png"),
               "-"]
        log(a, "starting", " ".join(cmd))
        self.proc = subprocess.Popen(cmd, stdin=subprocess.PIPE, stdout=subprocess.PIPE,
                                     stderr=None if a.verbose else subprocess.DEVNULL)
        self.out = queue.Queue()
        threading.Thread(target=self._read, daemon=True).start()
        init = (PS_INIT.replace("@ROOT@", ps_hex(a.disk + "/"))
                .replace("@DISKPAGES@", str(a.disk_mb * 1024))
                .replace("@PAGEBASE@", str(pagebase))
                .replace("@MARKER@", self.marker[:-1].decode()))
        self.write(init.encode())
        # Skip what gs says before it is ready (a warning about DELAYBIND) up to the marker.
        if self.collect(lambda data: None, timeout=60) != "done":
            raise RuntimeError("Ghostscript did not start (try -v)")
        log(a, "interpreter ready, pid", self.proc.pid)

    def _read(self):
        fd = self.proc.stdout.fileno()
        while True:
            data = os.read(fd, 65536)
            self.out.put(data or None)
            if not data:
                return

    def write(self, data):
        """Sends data to gs; False if gs is gone."""
        try:
            self.proc.stdin.write(data)
            self.proc.stdin.flush()
            return True
        except (BrokenPipeError, OSError):
            return False

    def collect(self, send, timeout=None):
        """Passes the output of one job to send() until the marker line: "done";
        "reset" when gs ended (the job quit), "timeout" if nothing came for too long."""
        keep = len(self.marker) - 1
        pending = b""
        while True:
            try:
                data = self.out.get(timeout=timeout)
            except queue.Empty:
                send(pending)
                return "timeout"
            if data is None:
                send(pending)
                self.proc.wait()
                return "reset"
            pending += data
            i = pending.find(self.marker)
            if i >= 0:
                send(pending[:i])
                return "done"
            # Send all but a tail that may be the start of the marker.
            hold = next((k for k in range(min(len(pending), keep), 0, -1)
                         if self.marker.startswith(pending[-k:])), 0)
            send(pending[:len(pending) - hold])
            pending = pending[len(pending) - hold:]

    def stop(self):
        if self.proc.poll() is None:
            self.proc.kill()
        self.proc.wait()


def next_page_number(pages):
    """One more than the highest page-NNNN.png in the pages folder."""
    numbers = [int(m.group(1)) for m in map(re.compile(r"page-(\d+)\.png$").match, os.listdir(pages)) if m]
    return max(numbers, default=0) + 1


def file_pages(pages):
    """Gives the pages that gs wrote (.gs-NNNNNN.png) their lasting names, page-NNNN.png."""
    n = next_page_number(pages)
    for name in sorted(f for f in os.listdir(pages) if f.startswith(".gs-") and f.endswith(".png")):
        os.replace(os.path.join(pages, name), os.path.join(pages, "page-%04d.png" % n))
        n += 1


def serve_job(args, gs, conn):
    """One connection = one job: what the client sends until EOF or Ctrl-D goes to gs, what gs
    writes for the job comes back.  Returns the result of Interpreter.collect."""
    alive = [True]  # False once the client is gone: its output is dropped

    def send(data):
        if data and alive[0]:
            try:
                conn.sendall(data)
            except OSError:
                alive[0] = False

    result = []
    out = threading.Thread(target=lambda: result.append(gs.collect(send)), daemon=True)
    gs.write(b"J")
    out.start()
    idle = 0.0
    while out.is_alive():          # gs may end the job first (quit)
        ready = select.select([conn], [], [], 0.2)[0]
        if not ready:
            idle += 0.2
            if args.timeout and idle >= args.timeout:
                log(args, "client sent nothing for", args.timeout, "s: job ends")
                break
            continue
        idle = 0.0
        try:
            data = conn.recv(65536)
        except OSError:
            data = b""
        end = EOT in data
        data = data.split(EOT)[0]
        if data and not gs.write(data):
            break
        if end or not data:
            break
    gs.write(EOT)
    out.join(args.timeout or None)
    if out.is_alive():             # the job runs too long: reset the printer
        log(args, "job timed out: reset")
        gs.stop()
        out.join()
        send(b"%%[ Error: timeout; OffendingCommand: timeout ]%%\n")
    return result[0]


def main():
    p = argparse.ArgumentParser(description="Stand-in for a network PostScript printer (Ghostscript).")
    p.add_argument("--port", type=int, default=9100, help="TCP port (default 9100)")
    p.add_argument("--disk", default=os.path.join(HERE, "disk0"), help="folder holding %%disk0%%")
    p.add_argument("--pages", default=os.path.join(HERE, "pages"), help="folder for printed pages")
    p.add_argument("--disk-mb", type=int, default=64, help="size of %%disk0%% in MB (default 64)")
    p.add_argument("--dpi", type=int, default=72, help="resolution of the page images (default 72)")
    p.add_argument("--paper", default="a4", help="default paper size (default a4)")
    p.add_argument("--timeout", type=float, default=300,
                   help="seconds a job may wait for input or run before a reset; 0: none (default 300)")
    p.add_argument("-v", "--verbose", action="store_true", help="log to stderr")
    args = p.parse_args()
    args.disk, args.pages = os.path.abspath(args.disk), os.path.abspath(args.pages)
    os.makedirs(args.disk, exist_ok=True)
    os.makedirs(args.pages, exist_ok=True)

    # SIGTERM ends the program like Ctrl-C, so that the finally below stops gs.
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    gs = Interpreter(args)
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    try:
        gs.start()
        server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        server.bind(("127.0.0.1", args.port))     # loopback only
        server.listen(5)
        print("listening on 127.0.0.1:%d" % args.port, flush=True)
        while True:                # one job at a time, as a printer does
            conn, peer = server.accept()
            log(args, "job from", peer)
            try:
                result = serve_job(args, gs, conn)
            finally:
                file_pages(args.pages)     # the job's pages are there when the client sees its end
                try:
                    conn.shutdown(socket.SHUT_RDWR)
                except OSError:
                    pass
                conn.close()
            log(args, "job", result)
            if result != "done":   # the job ended the interpreter (or took too long): restart
                gs.stop()
                file_pages(args.pages)
                gs.start()
    except KeyboardInterrupt:
        pass
    finally:
        server.close()
        if hasattr(gs, "proc"):
            gs.stop()
            file_pages(args.pages)


if __name__ == "__main__":
    main()
