/*
 * Stand-in for the native SIP library (libpjsua2.so), which is not served here. The Java side of
 * the SIP stack is stood in by stubs/java/org/pjsip/pjsua2; this library carries only the app's
 * own native calls that the real library had: the sound "silence" switches of the live feed.
 *
 * Loaded by MyApp (System.loadLibrary("pjsua2")). Build:
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libpjsua2.so pjsua2_standin.c
 */
#include <jni.h>

/* Values as NotifiApp names them: 1 = sound open, 0 = closed (silenced). */
#define SND_OPEN 1
#define SND_CLOSE 0
#define SND_TX 0 /* what the phone sends: the microphone */
#define SND_RX 1 /* what the phone plays: the speaker */

static int snd_tx = SND_OPEN;
static int snd_rx = SND_OPEN;

/*
 * pjsua_get_snd_silence_setting(which): the current switch of the direction, SND_TX (0) or
 * SND_RX (1); -1 for any other value.
 */
JNIEXPORT jint JNICALL Java_com_braredex_notifisystem_SipRepository_NotifiApp_pjsua_1get_1snd_1silence_1setting
  (JNIEnv *env, jclass cls, jint which)
{
    (void)env;
    (void)cls;
    if (which == SND_TX)
        return __atomic_load_n(&snd_tx, __ATOMIC_SEQ_CST);
    if (which == SND_RX)
        return __atomic_load_n(&snd_rx, __ATOMIC_SEQ_CST);
    return -1;
}

/*
 * pjsua_set_snd_silence_setting(tx, rx): sets both switches at once, the send (microphone)
 * switch first, the receive (speaker) switch second; callers keep one as it is by passing the
 * value they read with the getter. Any non-zero value opens.
 */
JNIEXPORT void JNICALL Java_com_braredex_notifisystem_SipRepository_NotifiApp_pjsua_1set_1snd_1silence_1setting
  (JNIEnv *env, jclass cls, jint tx, jint rx)
{
    (void)env;
    (void)cls;
    __atomic_store_n(&snd_tx, tx ? SND_OPEN : SND_CLOSE, __ATOMIC_SEQ_CST);
    __atomic_store_n(&snd_rx, rx ? SND_OPEN : SND_CLOSE, __ATOMIC_SEQ_CST);
}
