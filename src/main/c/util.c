/*
 * Small helpers shared by the natives of libpfnt.
 */
#include <stdlib.h>
#include <string.h>
#include "pfnt.h"

void strbuf_add(strbuf *b, const char *s, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->data = realloc(b->data, b->cap);
	}
	memcpy(b->data + b->len, s, n);
	b->len += n;
	b->data[b->len] = 0;
}
