/*
 * Native part of com.renvevik.utils.SysInfo for Linux: reads the process
 * information from /proc.
 */
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

/* Reads /proc/<pid>/stat; fills the fields after the command name, field 3 first. */
static int read_stat(const char *pid, char fields[][32], int nfields)
{
    char path[300], buf[1024];
    FILE *f;
    char *p, *tok;
    int n = 0;

    snprintf(path, sizeof(path), "/proc/%s/stat", pid);
    f = fopen(path, "r");
    if (f == NULL)
        return -1;
    if (fgets(buf, sizeof(buf), f) == NULL) {
        fclose(f);
        return -1;
    }
    fclose(f);
    /* The command name is in parentheses and may hold blanks. */
    p = strrchr(buf, ')');
    if (p == NULL)
        return -1;
    for (tok = strtok(p + 1, " \n"); tok != NULL && n < nfields; tok = strtok(NULL, " \n")) {
        strncpy(fields[n], tok, 31);
        fields[n][31] = '\0';
        n++;
    }
    return n;
}

#define STAT_FIELD(fields, k) ((fields)[(k) - 3])

static long long ticks_to_ms(long long ticks)
{
    return ticks * 1000LL / sysconf(_SC_CLK_TCK);
}

/* Seconds since 1970 at which the machine booted (btime of /proc/stat). */
static long long boot_time(void)
{
    char line[256];
    long long btime = 0;
    FILE *f = fopen("/proc/stat", "r");

    if (f == NULL)
        return 0;
    while (fgets(line, sizeof(line), f) != NULL) {
        if (strncmp(line, "btime ", 6) == 0) {
            btime = atoll(line + 6);
            break;
        }
    }
    fclose(f);
    return btime;
}

static long long cpu_time_ms(void)
{
    char fields[20][32];

    if (read_stat("self", fields, 20) < 13)
        return -1;
    return ticks_to_ms(atoll(STAT_FIELD(fields, 14)) + atoll(STAT_FIELD(fields, 15)));
}

static long long creation_time_ms(void)
{
    char fields[20][32];

    if (read_stat("self", fields, 20) < 20)
        return -1;
    return boot_time() * 1000LL + ticks_to_ms(atoll(STAT_FIELD(fields, 22)));
}

JNIEXPORT jint JNICALL Java_com_renvevik_utils_SysInfo_getProcessID(JNIEnv *env, jclass cls)
{
    return (jint) getpid();
}

JNIEXPORT jlong JNICALL Java_com_renvevik_utils_SysInfo_getProcessCPUTime(JNIEnv *env, jclass cls)
{
    return (jlong) cpu_time_ms();
}

JNIEXPORT jlong JNICALL Java_com_renvevik_utils_SysInfo_getProcessCreationTime(JNIEnv *env, jclass cls)
{
    return (jlong) creation_time_ms();
}

JNIEXPORT jdouble JNICALL Java_com_renvevik_utils_SysInfo_getProcessCPUUsage(JNIEnv *env, jclass cls)
{
    struct timeval now;
    long long elapsed;

    gettimeofday(&now, NULL);
    elapsed = now.tv_sec * 1000LL + now.tv_usec / 1000 - creation_time_ms();
    if (elapsed <= 0)
        return 0.0;
    return (jdouble) cpu_time_ms() / (jdouble) elapsed;
}

JNIEXPORT void JNICALL Java_com_renvevik_utils_SysInfo_enumProcesses(JNIEnv *env, jclass cls, jobject target)
{
    jclass piClass = (*env)->FindClass(env, "com/renvevik/utils/ProcessInfo");
    jmethodID ctor, setPid, setExeFile, setNumThreads, onEnum;
    DIR *proc;
    struct dirent *entry;

    if (piClass == NULL)
        return;
    ctor = (*env)->GetMethodID(env, piClass, "<init>", "()V");
    setPid = (*env)->GetMethodID(env, piClass, "setPid", "(I)V");
    setExeFile = (*env)->GetMethodID(env, piClass, "setExeFile", "(Ljava/lang/String;)V");
    setNumThreads = (*env)->GetMethodID(env, piClass, "setNumThreads", "(I)V");
    onEnum = (*env)->GetStaticMethodID(env, cls, "onEnumProcess",
                                       "(Ljava/lang/Object;Lcom/renvevik/utils/ProcessInfo;)V");
    if (ctor == NULL || setPid == NULL || setExeFile == NULL || setNumThreads == NULL || onEnum == NULL)
        return;

    proc = opendir("/proc");
    if (proc == NULL)
        return;
    while ((entry = readdir(proc)) != NULL) {
        char fields[20][32], path[300], exe[4096];
        ssize_t len;
        jobject pi;
        jstring exeFile;

        if (!isdigit((unsigned char) entry->d_name[0]))
            continue;
        if (read_stat(entry->d_name, fields, 20) < 18)
            continue; /* the process has ended */
        snprintf(path, sizeof(path), "/proc/%s/exe", entry->d_name);
        len = readlink(path, exe, sizeof(exe) - 1);
        exe[len > 0 ? len : 0] = '\0';

        pi = (*env)->NewObject(env, piClass, ctor);
        exeFile = (*env)->NewStringUTF(env, exe);
        (*env)->CallVoidMethod(env, pi, setPid, (jint) atoi(entry->d_name));
        (*env)->CallVoidMethod(env, pi, setExeFile, exeFile);
        (*env)->CallVoidMethod(env, pi, setNumThreads, (jint) atoi(STAT_FIELD(fields, 20)));
        (*env)->CallStaticVoidMethod(env, cls, onEnum, target, pi);
        (*env)->DeleteLocalRef(env, exeFile);
        (*env)->DeleteLocalRef(env, pi);
        if ((*env)->ExceptionCheck(env))
            break;
    }
    closedir(proc);
}
