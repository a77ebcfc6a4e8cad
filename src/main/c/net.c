/*
 * The connection to the printer: one PostScript job over TCP port 9100. pfnt_connect opens it;
 * pfnt_send sends the job, shuts the sending side down to end it, collects all that the printer
 * writes back until it closes the connection, and closes it. Each wait lasts at most the timeout
 * that the caller gives, in seconds.
 */
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>
#include "pfnt.h"

#define PRINTER_PORT "9100"

/* Waits until fd is ready for events; returns 0, or -1 on a timeout or an error. */
static int wait_fd(int fd, short events, int timeout)
{
	struct pollfd p = { fd, events, 0 };
	int n;

	do
		n = poll(&p, 1, timeout * 1000);
	while (n < 0 && errno == EINTR);
	return n > 0 ? 0 : -1;
}

int pfnt_connect(const char *printer, int timeout, int *fd)
{
	struct addrinfo hints, *res, *ai;
	int rc, err = PFNT_ERR_CONNECT;

	if (printer == NULL || *printer == 0 || strpbrk(printer, " \t\r\n/"))
		return PFNT_ERR_NAME;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	rc = getaddrinfo(printer, PRINTER_PORT, &hints, &res);
	if (rc == EAI_NONAME || rc == EAI_FAIL || rc == EAI_AGAIN
#ifdef EAI_NODATA
	    || rc == EAI_NODATA
#endif
	    )
		return PFNT_ERR_NOTFOUND;
	if (rc != 0)
		return PFNT_ERR_NAME;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		int s = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		int soerr = 0;
		socklen_t len = sizeof(soerr);

		if (s < 0) {
			err = PFNT_ERR_SOCKET;
			continue;
		}
		fcntl(s, F_SETFL, O_NONBLOCK);
		if (connect(s, ai->ai_addr, ai->ai_addrlen) == 0
		    || (errno == EINPROGRESS && wait_fd(s, POLLOUT, timeout) == 0
			&& getsockopt(s, SOL_SOCKET, SO_ERROR, &soerr, &len) == 0 && soerr == 0)) {
			*fd = s;
			freeaddrinfo(res);
			return 0;
		}
		close(s);
		err = PFNT_ERR_CONNECT;
	}
	freeaddrinfo(res);
	return err;
}

int pfnt_send(int fd, int timeout, const char *job, size_t len, strbuf *out,
	      void (*progress)(size_t sent, size_t len, void *arg), void *arg)
{
	size_t sent = 0;

	while (sent < len) {
		ssize_t n;

		if (wait_fd(fd, POLLOUT, timeout) < 0) {
			close(fd);
			return PFNT_ERR_WRITE;
		}
		n = send(fd, job + sent, len - sent > 65536 ? 65536 : len - sent, MSG_NOSIGNAL);
		if (n < 0 && errno != EAGAIN && errno != EINTR) {
			close(fd);
			return PFNT_ERR_WRITE;
		}
		if (n > 0)
			sent += n;
		if (progress)
			progress(sent, len, arg);
	}
	shutdown(fd, SHUT_WR);
	for (;;) {
		char buf[4096];
		ssize_t n;

		if (wait_fd(fd, POLLIN, timeout) < 0) {
			close(fd);
			return PFNT_ERR_READ;
		}
		n = recv(fd, buf, sizeof(buf), 0);
		if (n == 0)
			break;
		if (n < 0) {
			if (errno == EAGAIN || errno == EINTR)
				continue;
			close(fd);
			return PFNT_ERR_READ;
		}
		strbuf_add(out, buf, n);
	}
	close(fd);
	if (out->data == NULL)
		strbuf_add(out, "", 0);
	return 0;
}
