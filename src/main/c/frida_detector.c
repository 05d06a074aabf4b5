/*
 * libfrida-detector: the native side of com.velledex.cacheengine.AndroidDevicePosture.
 *
 * startFridaDetector(interval, sdk) starts one background thread that, every interval seconds,
 * looks for signs of Frida instrumentation in this process: agent libraries mapped into memory
 * (/proc/self/maps), its threads (/proc/self/task/<tid>/comm named gum-js-loop, gmain, gdbus,
 * pool-frida) and a listener on the default frida-server port 27042 (/proc/net/tcp). On a find it
 * calls the static Java method AndroidDevicePosture.instrumentationDetected(String cause).
 * setFridaDetectorInterval changes the period; a second start only updates it.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static JavaVM *vm;
static jclass posture_class;
static jmethodID detected_method;
static volatile int interval_seconds = 60;
static int started;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int file_contains(const char *path, const char *const *needles, char *found, size_t found_len)
{
    FILE *f = fopen(path, "re");
    if (f == NULL) return 0;
    char line[1024];
    int hit = 0;
    while (!hit && fgets(line, sizeof(line), f) != NULL) {
        for (int i = 0; needles[i] != NULL; i++) {
            if (strstr(line, needles[i]) != NULL) {
                snprintf(found, found_len, "%s in %s", needles[i], path);
                hit = 1;
                break;
            }
        }
    }
    fclose(f);
    return hit;
}

static int check(char *cause, size_t len)
{
    static const char *const libs[] = {"frida-agent", "frida-gadget", "libfrida", NULL};
    static const char *const threads[] = {"gum-js-loop", "gmain", "gdbus", "pool-frida", NULL};
    static const char *const port[] = {":69A2 ", NULL}; /* 27042 */
    if (file_contains("/proc/self/maps", libs, cause, len)) return 1;
    DIR *d = opendir("/proc/self/task");
    if (d != NULL) {
        struct dirent *e;
        while ((e = readdir(d)) != NULL) {
            if (e->d_name[0] == '.') continue;
            char path[300];
            snprintf(path, sizeof(path), "/proc/self/task/%s/comm", e->d_name);
            if (file_contains(path, threads, cause, len)) {
                closedir(d);
                return 1;
            }
        }
        closedir(d);
    }
    if (file_contains("/proc/net/tcp", port, cause, len)) return 1;
    return 0;
}

static void *run(void *arg)
{
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    for (;;) {
        char cause[512];
        if (check(cause, sizeof(cause))) {
            jstring s = (*env)->NewStringUTF(env, cause);
            (*env)->CallStaticVoidMethod(env, posture_class, detected_method, s);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, s);
        }
        int wait = interval_seconds;
        sleep((unsigned) (wait > 0 ? wait : 1));
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_velledex_cacheengine_AndroidDevicePosture_setFridaDetectorInterval(JNIEnv *env, jclass cls,
                                                                                                  jint seconds)
{
    interval_seconds = seconds > 0 ? seconds : 1;
}

JNIEXPORT void JNICALL Java_com_velledex_cacheengine_AndroidDevicePosture_startFridaDetector(JNIEnv *env, jclass cls,
                                                                                            jint seconds, jint sdk)
{
    interval_seconds = seconds > 0 ? seconds : 1;
    pthread_mutex_lock(&lock);
    if (!started) {
        (*env)->GetJavaVM(env, &vm);
        posture_class = (*env)->NewGlobalRef(env, cls);
        detected_method = (*env)->GetStaticMethodID(env, cls, "instrumentationDetected", "(Ljava/lang/String;)V");
        pthread_t t;
        if (detected_method != NULL && pthread_create(&t, NULL, run, NULL) == 0) {
            pthread_detach(t);
            started = 1;
        }
    }
    pthread_mutex_unlock(&lock);
}
