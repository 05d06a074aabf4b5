/*
 * libmobo_prochelper_v2: the native side of com.velledex.proxyserver.stats.ProcFileHelper and
 * com.velledex.cacheengine.AndroidDirectoryReader.
 *
 * readFile(path, port, portOffset, uidOffset) scans a /proc/net/{tcp,udp,tcp6,udp6} table for the
 * socket whose local port is the given one and returns its uid (-1 when none). Offsets count
 * characters after the 5-character slot column ("%4d:" for tcp, so udp's wider "%5d:" shows as
 * one more): the local port is 4 hex digits at portOffset, the uid a decimal number at uidOffset.
 * findUid(port) tries the four tables in turn.
 * createIcmpSocketImpl/sendIcmpImpl/recvIcmpImpl/closeFileImpl use unprivileged ICMP ("ping")
 * datagram sockets; failures return -errno (or null for a receive).
 * openDirectory/readDirectory/closeDirectory list a directory through a DIR handle, giving each
 * read's duration in microseconds and nothing (null) once the timeout (ms, -1 for none) is passed.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <dirent.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define SLOT_COLUMN 5

static int scan_table(const char *path, int port, int port_off, int uid_off)
{
    FILE *f = fopen(path, "re");
    if (f == NULL) {
        return -1;
    }
    char line[512];
    int uid = -1;
    if (fgets(line, sizeof(line), f) == NULL) { /* header */
        fclose(f);
        return -1;
    }
    while (fgets(line, sizeof(line), f) != NULL) {
        size_t len = strlen(line);
        if (len < (size_t) (SLOT_COLUMN + uid_off + 1) || len < (size_t) (SLOT_COLUMN + port_off + 4)) {
            continue;
        }
        char hex[5];
        memcpy(hex, line + SLOT_COLUMN + port_off, 4);
        hex[4] = 0;
        char *end;
        long p = strtol(hex, &end, 16);
        if (*end != 0 || p != port) {
            continue;
        }
        const char *u = line + SLOT_COLUMN + uid_off;
        while (*u == ' ') u++;
        long v = strtol(u, &end, 10);
        if (end != u) {
            uid = (int) v;
            break;
        }
    }
    fclose(f);
    return uid;
}

JNIEXPORT jint JNICALL Java_com_velledex_proxyserver_stats_ProcFileHelper_readFile(JNIEnv *env, jclass cls, jstring path,
                                                                                 jint port, jint portOffset, jint uidOffset)
{
    if (path == NULL || portOffset < 0 || uidOffset < 0) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int uid = scan_table(p, port, portOffset, uidOffset);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return uid;
}

JNIEXPORT jint JNICALL Java_com_velledex_proxyserver_stats_ProcFileHelper_findUid(JNIEnv *env, jclass cls, jint port)
{
    int uid = scan_table("/proc/net/tcp", port, 10, 71);
    if (uid == -1) uid = scan_table("/proc/net/tcp6", port, 34, 119);
    if (uid == -1) uid = scan_table("/proc/net/udp", port, 11, 72);
    if (uid == -1) uid = scan_table("/proc/net/udp6", port, 35, 120);
    return uid;
}

JNIEXPORT jint JNICALL Java_com_velledex_proxyserver_stats_ProcFileHelper_createIcmpSocketImpl(JNIEnv *env, jclass cls,
                                                                                             jboolean ipv6)
{
    int fd = socket(ipv6 ? AF_INET6 : AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, ipv6 ? IPPROTO_ICMPV6 : IPPROTO_ICMP);
    return fd < 0 ? -errno : fd;
}

JNIEXPORT jint JNICALL Java_com_velledex_proxyserver_stats_ProcFileHelper_closeFileImpl(JNIEnv *env, jclass cls, jint fd,
                                                                                      jboolean ipv6)
{
    if (fd < 0) return -EBADF;
    shutdown(fd, SHUT_RDWR); /* wakes a reader blocked in recvIcmpImpl */
    return close(fd) == 0 ? 0 : -errno;
}

JNIEXPORT jint JNICALL Java_com_velledex_proxyserver_stats_ProcFileHelper_sendIcmpImpl(JNIEnv *env, jclass cls, jint fd,
                                                                                     jboolean ipv6, jstring host,
                                                                                     jbyteArray data, jint offset,
                                                                                     jint length)
{
    if (host == NULL || data == NULL || offset < 0 || length < 0
        || offset + length > (*env)->GetArrayLength(env, data)) return -EINVAL;
    struct sockaddr_storage ss;
    socklen_t sl;
    memset(&ss, 0, sizeof(ss));
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    int ok;
    if (ipv6) {
        struct sockaddr_in6 *a = (struct sockaddr_in6 *) &ss;
        a->sin6_family = AF_INET6;
        ok = inet_pton(AF_INET6, h, &a->sin6_addr);
        sl = sizeof(*a);
    } else {
        struct sockaddr_in *a = (struct sockaddr_in *) &ss;
        a->sin_family = AF_INET;
        ok = inet_pton(AF_INET, h, &a->sin_addr);
        sl = sizeof(*a);
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
    if (ok != 1) return -EINVAL;
    jbyte *buf = malloc((size_t) length + 1);
    if (buf == NULL) return -ENOMEM;
    (*env)->GetByteArrayRegion(env, data, offset, length, buf);
    ssize_t n = sendto(fd, buf, (size_t) length, 0, (struct sockaddr *) &ss, sl);
    int err = errno;
    free(buf);
    return n < 0 ? -err : (jint) n;
}

JNIEXPORT jbyteArray JNICALL Java_com_velledex_proxyserver_stats_ProcFileHelper_recvIcmpImpl(JNIEnv *env, jclass cls,
                                                                                           jint fd, jboolean ipv6,
                                                                                           jobject remoteOut,
                                                                                           jint timeout)
{
    if (timeout >= 0) {
        struct pollfd p = {fd, POLLIN, 0};
        if (poll(&p, 1, timeout) <= 0) return NULL;
    }
    unsigned char buf[65536];
    struct sockaddr_storage ss;
    socklen_t sl = sizeof(ss);
    ssize_t n;
    do {
        n = recvfrom(fd, buf, sizeof(buf), 0, (struct sockaddr *) &ss, &sl);
    } while (n < 0 && errno == EINTR);
    if (n <= 0) return NULL;
    if (remoteOut != NULL) {
        char text[INET6_ADDRSTRLEN] = "";
        if (ss.ss_family == AF_INET6) {
            inet_ntop(AF_INET6, &((struct sockaddr_in6 *) &ss)->sin6_addr, text, sizeof(text));
        } else {
            inet_ntop(AF_INET, &((struct sockaddr_in *) &ss)->sin_addr, text, sizeof(text));
        }
        jclass sb = (*env)->GetObjectClass(env, remoteOut);
        jmethodID append = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
        jstring s = (*env)->NewStringUTF(env, text);
        (*env)->CallObjectMethod(env, remoteOut, append, s);
    }
    jbyteArray out = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (jbyte *) buf);
    return out;
}

static int64_t now_us(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000 + ts.tv_nsec / 1000;
}

JNIEXPORT jlong JNICALL Java_com_velledex_cacheengine_AndroidDirectoryReader_openDirectory(JNIEnv *env, jclass cls,
                                                                                          jstring name)
{
    if (name == NULL) return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    DIR *d = opendir(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return d == NULL ? -1 : (jlong) (intptr_t) d;
}

JNIEXPORT jstring JNICALL Java_com_velledex_cacheengine_AndroidDirectoryReader_readDirectory(JNIEnv *env, jclass cls,
                                                                                            jlong handle, jstring name,
                                                                                            jlong timeoutMs,
                                                                                            jlongArray duration)
{
    if (handle == -1 || handle == 0) return NULL;
    DIR *d = (DIR *) (intptr_t) handle;
    int64_t start = now_us();
    struct dirent *e;
    do {
        errno = 0;
        e = readdir(d);
    } while (e != NULL && (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0));
    jlong spent = (jlong) (now_us() - start);
    if (duration != NULL && (*env)->GetArrayLength(env, duration) > 0) {
        (*env)->SetLongArrayRegion(env, duration, 0, 1, &spent);
    }
    if (e == NULL || (timeoutMs >= 0 && spent > timeoutMs * 1000)) return NULL;
    return (*env)->NewStringUTF(env, e->d_name);
}

JNIEXPORT void JNICALL Java_com_velledex_cacheengine_AndroidDirectoryReader_closeDirectory(JNIEnv *env, jclass cls,
                                                                                         jlong handle)
{
    if (handle != -1 && handle != 0) closedir((DIR *) (intptr_t) handle);
}
