/*
 * libvpnhelper: the native side of com.velledex.cacheengine.vpn.VPNHelper.
 *
 * Writes whole packets to the tun file descriptor (from heap arrays or direct buffers, one part
 * or a header plus a payload in one writev), waits until the tun is readable (interruptible
 * through a pipe that init() creates and interrupt() signals), and computes the ones' complement
 * sum used by IP/TCP/UDP/ICMP checksums over a direct buffer.
 * Writes return the byte count or -errno; isReadable returns 1 (readable), 0 (interrupted) or
 * -errno.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdint.h>
#include <string.h>
#include <sys/uio.h>
#include <unistd.h>

static int wake_pipe[2] = {-1, -1};

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_init(JNIEnv *env, jclass cls)
{
    if (wake_pipe[0] >= 0) {
        return 0;
    }
    if (pipe(wake_pipe) != 0) {
        return -errno;
    }
    for (int i = 0; i < 2; i++) {
        fcntl(wake_pipe[i], F_SETFL, fcntl(wake_pipe[i], F_GETFL) | O_NONBLOCK);
        fcntl(wake_pipe[i], F_SETFD, FD_CLOEXEC);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_interrupt(JNIEnv *env, jclass cls)
{
    if (wake_pipe[1] < 0) {
        return -EBADF;
    }
    char c = 1;
    if (write(wake_pipe[1], &c, 1) < 0 && errno != EAGAIN) {
        return -errno;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_isReadable(JNIEnv *env, jclass cls, jint fd)
{
    struct pollfd fds[2];
    int n = 1;
    fds[0].fd = fd;
    fds[0].events = POLLIN;
    if (wake_pipe[0] >= 0) {
        fds[1].fd = wake_pipe[0];
        fds[1].events = POLLIN;
        n = 2;
    }
    for (;;) {
        int r = poll(fds, n, -1);
        if (r < 0) {
            if (errno == EINTR) continue;
            return -errno;
        }
        if (n == 2 && (fds[1].revents & POLLIN)) {
            char buf[64];
            while (read(wake_pipe[0], buf, sizeof(buf)) > 0) {
            }
            return 0;
        }
        if (fds[0].revents & (POLLERR | POLLNVAL)) {
            return -EIO;
        }
        if (fds[0].revents & (POLLIN | POLLHUP)) {
            return 1;
        }
    }
}

static jint do_writev(int fd, struct iovec *iov, int cnt)
{
    for (;;) {
        ssize_t w = writev(fd, iov, cnt);
        if (w >= 0) return (jint) w;
        if (errno != EINTR) return -errno;
    }
}

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_writeHeap(JNIEnv *env, jclass cls, jint fd,
                                                                            jbyteArray data, jint count)
{
    if (data == NULL || count < 0 || count > (*env)->GetArrayLength(env, data)) return -EINVAL;
    jbyte *p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    struct iovec iov = {p, (size_t) count};
    jint r = do_writev(fd, &iov, 1);
    (*env)->ReleasePrimitiveArrayCritical(env, data, p, JNI_ABORT);
    return r;
}

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_writeHeapV(JNIEnv *env, jclass cls, jint fd,
                                                                             jbyteArray data0, jint count0,
                                                                             jbyteArray data1, jint count1,
                                                                             jint offset1)
{
    if (data0 == NULL || data1 == NULL || count0 < 0 || count1 < 0 || offset1 < 0
        || count0 > (*env)->GetArrayLength(env, data0)
        || offset1 + count1 > (*env)->GetArrayLength(env, data1)) return -EINVAL;
    jbyte *p0 = (*env)->GetByteArrayElements(env, data0, NULL);
    jbyte *p1 = (*env)->GetByteArrayElements(env, data1, NULL);
    struct iovec iov[2] = {{p0, (size_t) count0}, {p1 + offset1, (size_t) count1}};
    jint r = do_writev(fd, iov, 2);
    (*env)->ReleaseByteArrayElements(env, data1, p1, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data0, p0, JNI_ABORT);
    return r;
}

static jbyte *direct(JNIEnv *env, jobject buf, jlong need)
{
    if (buf == NULL) return NULL;
    jbyte *p = (*env)->GetDirectBufferAddress(env, buf);
    if (p == NULL || (*env)->GetDirectBufferCapacity(env, buf) < need) return NULL;
    return p;
}

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_writeDirect(JNIEnv *env, jclass cls, jint fd,
                                                                              jobject data, jint count)
{
    jbyte *p = count < 0 ? NULL : direct(env, data, count);
    if (p == NULL) return -EINVAL;
    struct iovec iov = {p, (size_t) count};
    return do_writev(fd, &iov, 1);
}

JNIEXPORT jint JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_writeDirectV(JNIEnv *env, jclass cls, jint fd,
                                                                               jobject data0, jint count0,
                                                                               jobject data1, jint offset1,
                                                                               jint count1)
{
    if (count0 < 0 || count1 < 0 || offset1 < 0) return -EINVAL;
    jbyte *p0 = direct(env, data0, count0);
    jbyte *p1 = direct(env, data1, (jlong) offset1 + count1);
    if (p0 == NULL || p1 == NULL) return -EINVAL;
    struct iovec iov[2] = {{p0, (size_t) count0}, {p1 + offset1, (size_t) count1}};
    return do_writev(fd, iov, 2);
}

/* Same arithmetic as OnesComplementChecksum: big-endian 16-bit words, carry folded back at once. */
JNIEXPORT jlong JNICALL Java_com_velledex_cacheengine_vpn_VPNHelper_onesSum(JNIEnv *env, jclass cls, jlong sum,
                                                                           jobject data, jint offset, jint count)
{
    if (offset < 0 || count < 0) return -1;
    const uint8_t *p = (const uint8_t *) direct(env, data, (jlong) offset + count);
    if (p == NULL) return -1;
    p += offset;
    uint64_t s = (uint64_t) sum;
    while (count > 1) {
        s += ((uint64_t) p[0] << 8) | p[1];
        if (s & ~(uint64_t) 0xFFFF) {
            s = (s & 0xFFFF) + 1;
        }
        p += 2;
        count -= 2;
    }
    if (count > 0) {
        s += (uint64_t) p[0] << 8;
        if (s & ~(uint64_t) 0xFFFF) {
            s = (s & 0xFFFF) + 1;
        }
    }
    return (jlong) s;
}
