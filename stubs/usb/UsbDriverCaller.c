/*
 * Stand-in for the USB driver library UsbDriverCaller and the instrument behind it. It is NOT the
 * real driver: it talks to no USB device, it answers the natives of the Java class UsbDriverCaller
 * (as Usb, ReadDialog and WriteDialog call them) from a device file, so the program can read and
 * write an instrument in tests and by hand.
 *
 * The device file is named by the environment variable USB_DEVICE_FILE. Without the variable, or
 * with no such file, open() gives an invalid handle: no instrument connected. The file is read
 * again at every open(), so a test can change it between reads.
 *
 * Device file format: UTF-8 text, one "key value" per line; empty lines and lines starting with
 * '#' are skipped, a missing key reads as 0.
 *   product 60                 product id (the program takes only 60)
 *   version 256                product version (256 or 512)
 *   model 1                    model: 1 or 2 (cells of 300 or 301 bytes), others are refused
 *   autorun 0.05               autorun force (float), the first point of every signal
 *   fastener-length 17         bytes of one fastener name on the device, its first byte included
 *   fastener 0 2 Anchor M10    device name 2 (0..5) in language 0 (Cp1251) or 1 (Cp1250); no
 *                              line or no name: empty. A cell's fastener byte n >= 2 means
 *                              device name n - 2 (0 and 1 are the program's fixed names)
 *   cells-address 4096         flash address of cell 0
 *   first-cell 0               cell the chain starts with
 *   used-cells 3               cells in the chain (each names the next at byte 8)
 *   cell 0 1A 02 1A 0E 1E ...  bytes of cell 0 in hex, spaces optional; the rest of the cell and
 *                              all flash outside the cells read as FF; the cell layout
 *                              is the one DeviceModel, Model001 and Model002 decode
 *   read-timeout 1             every bulk read waits its time-out and fails with error 500, the
 *                              receive time-out that ReadDialog retries
 * The flash never changes during a read (VENDOR_GET_FLASH_CHANGED answers 0). Writing fastener
 * names (VENDOR_SET_FASTENER) replaces or adds their "fastener" line in the file.
 */
#include <jni.h>
#include <iconv.h>
#include <locale.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define INVALID_HANDLE -1
#define ERROR_UNKNOWN 2
#define USB_VER 0x0A
#define LANGS 2
#define NAMES 16
#define NAME_SIZE 256

enum {
	VENDOR_START_BULK = 0x00, VENDOR_GET_PRODUCT_SPECIFICATION = 0x01,
	VENDOR_GET_FASTENER_LENGTH = 0x07, VENDOR_GET_FASTENER = 0x08, VENDOR_SET_FASTENER = 0x09,
	VENDOR_GET_FLASH_CHANGED = 0x0B, VENDOR_CLEAR_FLASH_CHANGED = 0x0C, VENDOR_SET_BULK_SIZE = 0x0D,
	VENDOR_GET_USED_CELLS = 0x11, VENDOR_GET_FIRST_CELL = 0x12, VENDOR_GET_CELLS_ADDRESS = 0x13,
	VENDOR_GET_AUTORUN = 0x14
};

struct cell {
	int len;
	unsigned char b[512];
};

/* The one instrument, loaded from the device file at open(). */
static struct {
	int product, version, model, fastener_length, cells_address, first_cell, used_cells, read_timeout;
	float autorun;
	char names[LANGS][NAMES][NAME_SIZE];
	struct cell *cells;
	int ncells;
	/* answer of executeCommand, taken by readCommandData */
	unsigned char command_data[256];
	int command_data_len;
	/* bulk transfer started by VENDOR_START_BULK, taken by read */
	unsigned int bulk_address, bulk_size, bulk_left;
} dev;

static int last_error = 0;

static const char *codepage(int lang) {
	return lang == 0 ? "CP1251" : "CP1250";
}

/* Converts between the file's UTF-8 and a device code page; returns the output length. */
static size_t convert(const char *to, const char *from, const char *in, size_t inlen, char *out,
		size_t outlen) {
	iconv_t cd = iconv_open(to, from);
	char *ip = (char *) in, *op = out;
	size_t left = outlen;
	if (cd == (iconv_t) -1)
		return 0;
	iconv(cd, &ip, &inlen, &op, &left);
	iconv_close(cd);
	return outlen - left;
}

static int hex(int c) {
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

static void trim(char *s) {
	size_t n = strlen(s);
	while (n > 0 && (s[n - 1] == '\n' || s[n - 1] == '\r' || s[n - 1] == ' '))
		s[--n] = 0;
}

static int cell_size(void) {
	return dev.model == 2 ? 301 : 300;
}

static void add_cell(int index, const char *p) {
	struct cell *c;
	if (index < 0)
		return;
	if (index >= dev.ncells) {
		dev.cells = realloc(dev.cells, (index + 1) * sizeof(struct cell));
		memset(dev.cells + dev.ncells, 0, (index + 1 - dev.ncells) * sizeof(struct cell));
		dev.ncells = index + 1;
	}
	c = &dev.cells[index];
	c->len = 0;
	while (*p && c->len < (int) sizeof(c->b)) {
		if (hex(p[0]) >= 0 && hex(p[1]) >= 0) {
			c->b[c->len++] = (unsigned char) (hex(p[0]) * 16 + hex(p[1]));
			p += 2;
		} else {
			p++;
		}
	}
}

static void unload(void) {
	free(dev.cells);
	memset(&dev, 0, sizeof(dev));
}

static int load(void) {
	const char *name = getenv("USB_DEVICE_FILE");
	FILE *f = name ? fopen(name, "r") : NULL;
	char line[2048], key[32], *v;
	int n, l, i;
	locale_t c_locale, old_locale;
	unload();
	if (!f)
		return 0;
	/* the autorun force is written with a point whatever the program's locale */
	c_locale = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
	old_locale = uselocale(c_locale);
	while (fgets(line, sizeof(line), f)) {
		trim(line);
		if (sscanf(line, "%31s %n", key, &n) < 1 || key[0] == '#')
			continue;
		v = line + n;
		if (!strcmp(key, "product")) dev.product = atoi(v);
		else if (!strcmp(key, "version")) dev.version = atoi(v);
		else if (!strcmp(key, "model")) dev.model = atoi(v);
		else if (!strcmp(key, "autorun")) dev.autorun = strtof(v, NULL);
		/* one byte on the device */
		else if (!strcmp(key, "fastener-length")) dev.fastener_length = atoi(v) & 0xFF;
		else if (!strcmp(key, "cells-address")) dev.cells_address = atoi(v);
		else if (!strcmp(key, "first-cell")) dev.first_cell = atoi(v);
		else if (!strcmp(key, "used-cells")) dev.used_cells = atoi(v);
		else if (!strcmp(key, "read-timeout")) dev.read_timeout = atoi(v);
		else if (!strcmp(key, "fastener") && sscanf(v, "%d %d %n", &l, &i, &n) >= 2
				&& l >= 0 && l < LANGS && i >= 0 && i < NAMES)
			snprintf(dev.names[l][i], NAME_SIZE, "%s", v + n);
		else if (!strcmp(key, "cell") && sscanf(v, "%d %n", &i, &n) >= 1)
			add_cell(i, v + n);
	}
	uselocale(old_locale);
	freelocale(c_locale);
	fclose(f);
	return 1;
}

static int flash_byte(unsigned int a) {
	unsigned int c, o;
	if (a < (unsigned int) dev.cells_address)
		return 0xFF;
	c = (a - dev.cells_address) / cell_size();
	o = (a - dev.cells_address) % cell_size();
	if (c < (unsigned int) dev.ncells && o < (unsigned int) dev.cells[c].len)
		return dev.cells[c].b[o];
	return 0xFF;
}

static int put_int(unsigned char *out, unsigned int v, int bytes) {
	int i;
	for (i = 0; i < bytes; i++)
		out[i] = (unsigned char) (v >> (8 * i));
	return bytes;
}

/* Writes one name back into the device file, in place of its old line or at the end. */
static void save_name(int lang, int index) {
	const char *name = getenv("USB_DEVICE_FILE");
	FILE *f = fopen(name, "r");
	char *text, *p, *end;
	long size;
	int done = 0, l, i;
	if (!f)
		return;
	fseek(f, 0, SEEK_END);
	size = ftell(f);
	rewind(f);
	text = malloc(size + 1);
	size = (long) fread(text, 1, size, f);
	text[size] = 0;
	fclose(f);
	f = fopen(name, "w");
	for (p = text; *p; p = end) {
		end = strchr(p, '\n');
		end = end ? end + 1 : p + strlen(p);
		if (!done && sscanf(p, "fastener %d %d", &l, &i) == 2 && l == lang && i == index) {
			fprintf(f, "fastener %d %d %s\n", lang, index, dev.names[lang][index]);
			done = 1;
		} else {
			fwrite(p, 1, end - p, f);
		}
	}
	if (!done)
		fprintf(f, "%sfastener %d %d %s\n", size > 0 && text[size - 1] != '\n' ? "\n" : "",
				lang, index, dev.names[lang][index]);
	fclose(f);
	free(text);
}

/* The answer to a vendor command, in out; returns its length or -1 for a command not answered. */
static int answer(int command, int index, int value, unsigned char *out) {
	union { float f; unsigned int i; } autorun;
	char *name;
	switch (command) {
	case VENDOR_GET_PRODUCT_SPECIFICATION:
		put_int(out, dev.product, 2);
		put_int(out + 2, dev.version, 2);
		return 4 + put_int(out + 4, dev.model, 2);
	case VENDOR_GET_FLASH_CHANGED:
		out[0] = 0;
		return 1;
	case VENDOR_CLEAR_FLASH_CHANGED:
		return 0;
	case VENDOR_GET_CELLS_ADDRESS:
		return put_int(out, dev.cells_address, 4);
	case VENDOR_GET_USED_CELLS:
		return put_int(out, dev.used_cells, 2);
	case VENDOR_GET_FIRST_CELL:
		return put_int(out, dev.first_cell, 2);
	case VENDOR_GET_AUTORUN:
		autorun.f = dev.autorun;
		return put_int(out, autorun.i, 4);
	case VENDOR_GET_FASTENER_LENGTH:
		out[0] = (unsigned char) dev.fastener_length;
		return 1;
	case VENDOR_GET_FASTENER:
		if (index < 0 || index >= LANGS || value < 0 || value >= NAMES)
			return -1;
		name = dev.names[index][value];
		memset(out, ' ', dev.fastener_length);
		out[0] = name[0] ? 0 : 0xFF;
		convert(codepage(index), "UTF-8", name, strlen(name), (char *) out + 1,
				dev.fastener_length > 1 ? dev.fastener_length - 1 : 0);
		return dev.fastener_length;
	case VENDOR_SET_BULK_SIZE:
		dev.bulk_size = (unsigned int) index;
		return 0;
	case VENDOR_START_BULK:
		dev.bulk_address = (unsigned int) (index & 0xFFFF) | ((unsigned int) value << 16);
		dev.bulk_left = dev.bulk_size;
		return 0;
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_getDebugValue(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT jstring JNICALL Java_UsbDriverCaller_getDebugString(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_getInvalidHandleValue(JNIEnv *env, jclass cls) {
	return INVALID_HANDLE;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_getError(JNIEnv *env, jclass cls) {
	return last_error;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_getUsbVer(JNIEnv *env, jclass cls) {
	return USB_VER;
}

JNIEXPORT jobject JNICALL Java_UsbDriverCaller_open(JNIEnv *env, jclass cls, jintArray deviceIndex) {
	static const char *fields[] = { "readCommandHandle", "writeCommandHandle", "readHandle", "writeHandle" };
	jclass handleClass = (*env)->FindClass(env, "UsbDriverCaller$Handle");
	jobject handle = (*env)->NewObject(env, handleClass,
			(*env)->GetMethodID(env, handleClass, "<init>", "()V"));
	int i;
	/* without a device file the new handle keeps its invalid values */
	if (handle && load())
		for (i = 0; i < 4; i++)
			(*env)->SetIntField(env, handle, (*env)->GetFieldID(env, handleClass, fields[i], "I"), i + 1);
	return handle;
}

JNIEXPORT void JNICALL Java_UsbDriverCaller_close(JNIEnv *env, jclass cls, jobject handle) {
	unload();
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_read(JNIEnv *env, jclass cls, jobject handle,
		jbyteArray buffer, jint bufferSize, jint timeOut) {
	jbyte b[0x4000];
	int n = 0;
	if (dev.read_timeout) {
		usleep(timeOut * 1000);
		last_error = 500;
		return -1;
	}
	if (dev.bulk_left == 0) {
		last_error = ERROR_UNKNOWN;
		return -1;
	}
	while (n < bufferSize && n < (int) sizeof(b) && dev.bulk_left > 0) {
		b[n++] = (jbyte) flash_byte(dev.bulk_address++);
		dev.bulk_left--;
	}
	(*env)->SetByteArrayRegion(env, buffer, 0, n, b);
	return n;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_write(JNIEnv *env, jclass cls, jobject handle,
		jbyteArray buffer, jint bufferSize, jint timeOut) {
	return -1;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_executeCommand(JNIEnv *env, jclass cls, jobject handle,
		jint command, jint index, jint value, jint timeOut) {
	int n = answer(command, index, value, dev.command_data);
	dev.command_data_len = n > 0 ? n : 0;
	return n < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_executeCommandGetData(JNIEnv *env, jclass cls,
		jobject handle, jint command, jint index, jint value, jbyteArray buffer, jint bufferSize,
		jint timeOut) {
	unsigned char out[256];
	int n = answer(command, index, value, out);
	if (n > bufferSize)
		n = bufferSize;
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *) out);
	return n;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_executeCommandSetData(JNIEnv *env, jclass cls,
		jobject handle, jint command, jint index, jint value, jbyteArray buffer, jint bufferSize,
		jint timeOut) {
	char in[256];
	size_t n;
	if (command != VENDOR_SET_FASTENER || index < 0 || index >= LANGS || value < 0
			|| value >= NAMES || bufferSize < 1 || bufferSize > (jint) sizeof(in))
		return -1;
	(*env)->GetByteArrayRegion(env, buffer, 0, bufferSize, (jbyte *) in);
	n = 0;
	if ((unsigned char) in[0] != 0xFF)
		n = convert("UTF-8", codepage(index), in + 1, bufferSize - 1, dev.names[index][value],
				NAME_SIZE - 1);
	dev.names[index][value][n] = 0;
	trim(dev.names[index][value]);
	save_name(index, value);
	return bufferSize;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_readCommandData(JNIEnv *env, jclass cls, jobject handle,
		jbyteArray buffer, jint bufferSize, jint timeOut) {
	int n = dev.command_data_len < bufferSize ? dev.command_data_len : bufferSize;
	(*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *) dev.command_data);
	return n;
}

JNIEXPORT jint JNICALL Java_UsbDriverCaller_writeCommandData(JNIEnv *env, jclass cls,
		jobject handle, jbyteArray buffer, jint bufferSize, jint timeOut) {
	return -1;
}
