/*
 * Stand-in for the app's own native library (libnative-lib.so), which is not in the sources: the
 * live-feed snapshot and recording of VideoRecording, and the LAN probe packets of UDPDialConnect.
 * No real video reaches the stand-in, so snapshots and recordings show a fixed test frame
 * (standin_frame_jpeg.h).
 *
 * Loaded by VideoRecording (System.loadLibrary("native-lib")). Build:
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libnative-lib.so native_lib.c
 *
 * LAN probe packet (UDP port 54780), 14 bytes, big-endian:
 *   0..3  "NTFY"
 *   4     version 1
 *   5     command: 0x01 probe (phone -> any device), 0x81 reply (device -> phone)
 *   6..11 MAC of the device asked for (the reply carries its own MAC)
 *   12..13 checksum: sum of bytes 0..11
 * A reply may carry more bytes after these 14; they are ignored.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#include "standin_frame_jpeg.h"

#define PROBE_PORT 54780
#define PROBE_LEN 14
#define PROBE_CMD 0x01
#define PROBE_REPLY 0x81
#define PROBE_ROUNDS 40
#define PROBE_WAIT_MS 50

#define RECORD_FPS 5
#define RECORD_MAX_SECONDS 600

/* ---------------------------------------------------------------- LAN probe */

/* 12 hex digits, separators ':' '-' '.' skipped; 0 when the text is no MAC. */
static int parse_mac(const char *text, unsigned char mac[6])
{
    int n = 0;
    memset(mac, 0, 6);
    if (text == NULL)
        return 0;
    for (const char *p = text; *p; p++) {
        int v;
        if (*p == ':' || *p == '-' || *p == '.')
            continue;
        if (*p >= '0' && *p <= '9') v = *p - '0';
        else if (*p >= 'a' && *p <= 'f') v = *p - 'a' + 10;
        else if (*p >= 'A' && *p <= 'F') v = *p - 'A' + 10;
        else return 0;
        if (n >= 12)
            return 0;
        mac[n / 2] = (unsigned char)((mac[n / 2] << 4) | v);
        n++;
    }
    return n == 12;
}

static unsigned checksum(const unsigned char *b, int len)
{
    unsigned sum = 0;
    for (int i = 0; i < len; i++)
        sum += b[i];
    return sum & 0xffff;
}

static void make_packet(unsigned char out[PROBE_LEN], unsigned char cmd, const unsigned char mac[6])
{
    unsigned sum;
    memcpy(out, "NTFY", 4);
    out[4] = 1;
    out[5] = cmd;
    memcpy(out + 6, mac, 6);
    sum = checksum(out, 12);
    out[12] = (unsigned char)(sum >> 8);
    out[13] = (unsigned char)(sum & 0xff);
}

/* 1 when buf is a well-formed reply from the device with this MAC. */
static int is_reply(const unsigned char *buf, int len, const unsigned char mac[6])
{
    unsigned sum;
    if (buf == NULL || len < PROBE_LEN)
        return 0;
    if (memcmp(buf, "NTFY", 4) != 0 || buf[4] != 1 || buf[5] != PROBE_REPLY)
        return 0;
    if (memcmp(buf + 6, mac, 6) != 0)
        return 0;
    sum = checksum(buf, 12);
    return buf[12] == (unsigned char)(sum >> 8) && buf[13] == (unsigned char)(sum & 0xff);
}

static const char *utf(JNIEnv *env, jstring s)
{
    return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL && c != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

/* app_cmd_packet_maker(mac): the probe asking the device with this MAC to answer. */
JNIEXPORT jbyteArray JNICALL Java_com_braredex_notifisystem_SipRepository_UDPDialConnect_app_1cmd_1packet_1maker
  (JNIEnv *env, jclass cls, jstring jmac)
{
    unsigned char mac[6];
    unsigned char packet[PROBE_LEN];
    const char *text = utf(env, jmac);
    jbyteArray out;
    (void)cls;
    parse_mac(text, mac); /* an unreadable MAC asks for 00:00:00:00:00:00, which no device has */
    release(env, jmac, text);
    make_packet(packet, PROBE_CMD, mac);
    out = (*env)->NewByteArray(env, PROBE_LEN);
    if (out != NULL)
        (*env)->SetByteArrayRegion(env, out, 0, PROBE_LEN, (const jbyte *)packet);
    return out;
}

/* app_cmd_packet_rsp_parser(mac, buf, len): true when the first len bytes are that device's reply. */
JNIEXPORT jboolean JNICALL Java_com_braredex_notifisystem_SipRepository_UDPDialConnect_app_1cmd_1packet_1rsp_1parser
  (JNIEnv *env, jclass cls, jstring jmac, jbyteArray jbuf, jint len)
{
    unsigned char mac[6];
    unsigned char buf[PROBE_LEN];
    const char *text = utf(env, jmac);
    int ok;
    (void)cls;
    ok = parse_mac(text, mac);
    release(env, jmac, text);
    if (!ok || jbuf == NULL || len < PROBE_LEN || (*env)->GetArrayLength(env, jbuf) < PROBE_LEN)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, jbuf, 0, PROBE_LEN, (jbyte *)buf);
    return is_reply(buf, PROBE_LEN, mac) ? JNI_TRUE : JNI_FALSE;
}

/*
 * sendUDPToNetwork(dst, broadcast, mac): the probe sent PROBE_ROUNDS times to port PROBE_PORT,
 * alternately to dst and to the broadcast address, waiting PROBE_WAIT_MS for a reply after each;
 * the address of the first device that replies, or null.
 */
JNIEXPORT jstring JNICALL Java_com_braredex_notifisystem_SipRepository_UDPDialConnect_sendUDPToNetwork
  (JNIEnv *env, jclass cls, jstring jdst, jstring jbroadcast, jstring jmac)
{
    unsigned char mac[6];
    unsigned char packet[PROBE_LEN];
    unsigned char buf[100];
    struct sockaddr_in targets[2];
    char found[INET_ADDRSTRLEN] = "";
    const char *dst = utf(env, jdst);
    const char *bcast = utf(env, jbroadcast);
    const char *text = utf(env, jmac);
    int have[2] = {0, 0};
    int fd = -1, on = 1;
    struct timeval tv = {0, PROBE_WAIT_MS * 1000};
    (void)cls;

    parse_mac(text, mac);
    make_packet(packet, PROBE_CMD, mac);
    for (int i = 0; i < 2; i++) {
        const char *ip = i == 0 ? dst : bcast;
        memset(&targets[i], 0, sizeof targets[i]);
        targets[i].sin_family = AF_INET;
        targets[i].sin_port = htons(PROBE_PORT);
        have[i] = ip != NULL && inet_pton(AF_INET, ip, &targets[i].sin_addr) == 1;
    }
    release(env, jdst, dst);
    release(env, jbroadcast, bcast);
    release(env, jmac, text);
    if (!have[0] && !have[1])
        return NULL;

    fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0)
        return NULL;
    setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    for (int round = 0; round < PROBE_ROUNDS && found[0] == 0; round++) {
        int which = round % 2;
        struct sockaddr_in from;
        socklen_t fromlen = sizeof from;
        ssize_t n;
        if (!have[which])
            which = 1 - which;
        sendto(fd, packet, PROBE_LEN, 0, (struct sockaddr *)&targets[which], sizeof targets[which]);
        n = recvfrom(fd, buf, sizeof buf, 0, (struct sockaddr *)&from, &fromlen);
        if (n > 0 && is_reply(buf, (int)n, mac))
            inet_ntop(AF_INET, &from.sin_addr, found, sizeof found);
    }
    close(fd);
    return found[0] ? (*env)->NewStringUTF(env, found) : NULL;
}

/* ---------------------------------------------------------------- snapshot and recording */

static pthread_mutex_t rec_lock = PTHREAD_MUTEX_INITIALIZER;
static char work_dir[4096] = "";
static int recording = 0;
static int push_to_talk = 0;
static struct timespec rec_start;

/* mkdir -p */
static int make_dirs(const char *path)
{
    char tmp[4096];
    size_t len = strlen(path);
    if (len == 0 || len >= sizeof tmp)
        return -1;
    memcpy(tmp, path, len + 1);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(tmp, 0775) != 0 && errno != EEXIST)
                return -1;
            *p = '/';
        }
    }
    if (mkdir(tmp, 0775) != 0 && errno != EEXIST)
        return -1;
    return 0;
}

static int write_all(FILE *f, const void *b, size_t n)
{
    return fwrite(b, 1, n, f) == n ? 0 : -1;
}

static int put32(FILE *f, unsigned v)
{
    unsigned char b[4] = {(unsigned char)v, (unsigned char)(v >> 8), (unsigned char)(v >> 16), (unsigned char)(v >> 24)};
    return write_all(f, b, 4);
}

static int put16(FILE *f, unsigned v)
{
    unsigned char b[2] = {(unsigned char)v, (unsigned char)(v >> 8)};
    return write_all(f, b, 2);
}

static int fourcc(FILE *f, const char *c)
{
    return write_all(f, c, 4);
}

/* An AVI file (Motion-JPEG) of `frames` copies of the stand-in frame at RECORD_FPS. */
static int write_avi(const char *file, unsigned frames)
{
    const unsigned w = STANDIN_FRAME_WIDTH, h = STANDIN_FRAME_HEIGHT;
    const unsigned jpeg = sizeof standin_frame_jpeg;
    const unsigned chunk = 8 + jpeg + (jpeg & 1);
    const unsigned movi = 4 + frames * chunk;
    const unsigned idx = frames * 16;
    const unsigned strl = 4 + (8 + 56) + (8 + 40);
    const unsigned hdrl = 4 + (8 + 56) + (8 + strl);
    const unsigned riff = 4 + (8 + hdrl) + (8 + movi) + (8 + idx);
    int rc = 0;
    FILE *f = fopen(file, "wb");
    if (f == NULL)
        return -1;

    rc |= fourcc(f, "RIFF"); rc |= put32(f, riff); rc |= fourcc(f, "AVI ");
    rc |= fourcc(f, "LIST"); rc |= put32(f, hdrl); rc |= fourcc(f, "hdrl");
    /* main header */
    rc |= fourcc(f, "avih"); rc |= put32(f, 56);
    rc |= put32(f, 1000000 / RECORD_FPS);   /* microseconds per frame */
    rc |= put32(f, chunk * RECORD_FPS);     /* max bytes per second */
    rc |= put32(f, 0);                      /* padding granularity */
    rc |= put32(f, 0x10);                   /* AVIF_HASINDEX */
    rc |= put32(f, frames);
    rc |= put32(f, 0);                      /* initial frames */
    rc |= put32(f, 1);                      /* streams */
    rc |= put32(f, chunk);                  /* suggested buffer size */
    rc |= put32(f, w); rc |= put32(f, h);
    for (int i = 0; i < 4; i++) rc |= put32(f, 0);
    /* the video stream */
    rc |= fourcc(f, "LIST"); rc |= put32(f, strl); rc |= fourcc(f, "strl");
    rc |= fourcc(f, "strh"); rc |= put32(f, 56);
    rc |= fourcc(f, "vids"); rc |= fourcc(f, "MJPG");
    rc |= put32(f, 0);                      /* flags */
    rc |= put16(f, 0); rc |= put16(f, 0);   /* priority, language */
    rc |= put32(f, 0);                      /* initial frames */
    rc |= put32(f, 1); rc |= put32(f, RECORD_FPS); /* scale, rate */
    rc |= put32(f, 0); rc |= put32(f, frames);     /* start, length */
    rc |= put32(f, chunk);
    rc |= put32(f, 0xffffffffu);            /* quality: default */
    rc |= put32(f, 0);                      /* sample size */
    rc |= put16(f, 0); rc |= put16(f, 0); rc |= put16(f, w); rc |= put16(f, h);
    rc |= fourcc(f, "strf"); rc |= put32(f, 40);
    rc |= put32(f, 40); rc |= put32(f, w); rc |= put32(f, h);
    rc |= put16(f, 1); rc |= put16(f, 24);
    rc |= fourcc(f, "MJPG");
    rc |= put32(f, w * h * 3);
    rc |= put32(f, 0); rc |= put32(f, 0); rc |= put32(f, 0); rc |= put32(f, 0);
    /* the frames */
    rc |= fourcc(f, "LIST"); rc |= put32(f, movi); rc |= fourcc(f, "movi");
    for (unsigned i = 0; i < frames && rc == 0; i++) {
        rc |= fourcc(f, "00dc"); rc |= put32(f, jpeg);
        rc |= write_all(f, standin_frame_jpeg, jpeg);
        if (jpeg & 1) rc |= write_all(f, "", 1);
    }
    /* index: offsets from the "movi" fourcc */
    rc |= fourcc(f, "idx1"); rc |= put32(f, idx);
    for (unsigned i = 0; i < frames && rc == 0; i++) {
        rc |= fourcc(f, "00dc"); rc |= put32(f, 0x10); /* AVIIF_KEYFRAME */
        rc |= put32(f, 4 + i * chunk); rc |= put32(f, jpeg);
    }
    if (fclose(f) != 0)
        rc = -1;
    if (rc != 0)
        remove(file);
    return rc;
}

/* init(dir): the app's files directory, kept as the working directory of the recorder. */
JNIEXPORT void JNICALL Java_com_braredex_notifisystem_SipRepository_VideoRecording_init
  (JNIEnv *env, jobject self, jstring jdir)
{
    const char *dir = utf(env, jdir);
    (void)self;
    pthread_mutex_lock(&rec_lock);
    snprintf(work_dir, sizeof work_dir, "%s", dir != NULL ? dir : "");
    pthread_mutex_unlock(&rec_lock);
    release(env, jdir, dir);
}

/* livefeedCapture(dir, name): writes the current frame as the JPEG dir/name; true when written. */
JNIEXPORT jboolean JNICALL Java_com_braredex_notifisystem_SipRepository_VideoRecording_livefeedCapture
  (JNIEnv *env, jobject self, jstring jdir, jstring jname)
{
    const char *dir = utf(env, jdir);
    const char *name = utf(env, jname);
    char path[4096];
    int ok = 0;
    (void)self;
    if (dir != NULL && name != NULL && make_dirs(dir) == 0
            && snprintf(path, sizeof path, "%s/%s", dir, name) < (int)sizeof path) {
        FILE *f = fopen(path, "wb");
        if (f != NULL) {
            ok = write_all(f, standin_frame_jpeg, sizeof standin_frame_jpeg) == 0;
            if (fclose(f) != 0)
                ok = 0;
        }
    }
    release(env, jdir, dir);
    release(env, jname, name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* startRecording(): starts a recording; nothing happens while one is going on. */
JNIEXPORT void JNICALL Java_com_braredex_notifisystem_SipRepository_VideoRecording_startRecording
  (JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&rec_lock);
    if (!recording) {
        recording = 1;
        clock_gettime(CLOCK_MONOTONIC, &rec_start);
    }
    pthread_mutex_unlock(&rec_lock);
}

/* sendPushToTalkFlag(talking): whether the phone's own voice goes into the call (and recording). */
JNIEXPORT void JNICALL Java_com_braredex_notifisystem_SipRepository_VideoRecording_sendPushToTalkFlag
  (JNIEnv *env, jobject self, jboolean talking)
{
    (void)env;
    (void)self;
    pthread_mutex_lock(&rec_lock);
    push_to_talk = talking ? 1 : 0;
    pthread_mutex_unlock(&rec_lock);
}

/*
 * endRecording(dir): ends the recording and writes it as dir/<yyyyMMddHHmmss>.avi (one frame per
 * 1/RECORD_FPS s recorded, at least one); returns that path. Returns "" when no recording was
 * going on or the file could not be written.
 */
JNIEXPORT jstring JNICALL Java_com_braredex_notifisystem_SipRepository_VideoRecording_endRecording
  (JNIEnv *env, jobject self, jstring jdir)
{
    const char *dir = utf(env, jdir);
    char path[4096] = "";
    struct timespec now;
    int was;
    double seconds;
    (void)self;

    pthread_mutex_lock(&rec_lock);
    was = recording;
    recording = 0;
    clock_gettime(CLOCK_MONOTONIC, &now);
    seconds = (now.tv_sec - rec_start.tv_sec) + (now.tv_nsec - rec_start.tv_nsec) / 1e9;
    pthread_mutex_unlock(&rec_lock);

    if (was && dir != NULL && make_dirs(dir) == 0) {
        time_t t = time(NULL);
        struct tm tm;
        char stamp[32];
        unsigned frames;
        if (seconds > RECORD_MAX_SECONDS)
            seconds = RECORD_MAX_SECONDS;
        frames = (unsigned)(seconds * RECORD_FPS);
        if (frames < 1)
            frames = 1;
        localtime_r(&t, &tm);
        strftime(stamp, sizeof stamp, "%Y%m%d%H%M%S", &tm);
        if (snprintf(path, sizeof path, "%s/%s.avi", dir, stamp) >= (int)sizeof path
                || write_avi(path, frames) != 0)
            path[0] = 0;
    }
    release(env, jdir, dir);
    return (*env)->NewStringUTF(env, path);
}
