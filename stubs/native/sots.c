/*
 * Stand-in for libSOTS, the native library of the SOTS camera SDK (com.pelnotro.de.sots.core.
 * SOTSNative), which is not in the tree. It does the plainest work on what it is given: a still is
 * the camera's picture (or a plain image, see frames.h), a view is filled edge to edge, the frames
 * of a video pass through unchanged and are kept as its result, focus is asked at the centre, the
 * light-source commands are the pwm value's bytes mixed with the passphrase.
 */
#include "frames.h"

#define FN(name) Java_com_pelnotro_de_sots_core_SOTSNative_##name

static frame_store video;
static int image_format;
static int picture_wh[2];
static int input_para[5];
static unsigned char passphrase[16];
static int passphrase_length;

JNIEXPORT void JNICALL FN(SInit)(JNIEnv *env, jclass cls) {
    frames_clear(&video);
    picture_wh[0] = picture_wh[1] = 0;
}

JNIEXPORT void JNICALL FN(setImageFormat)(JNIEnv *env, jclass cls, jint format) {
    image_format = format;
}

JNIEXPORT jbyteArray JNICALL FN(takePictureFromCamera)(JNIEnv *env, jclass cls, jbyteArray buffer, jint w, jint h) {
    return take_picture(env, buffer, w, h, picture_wh);
}

JNIEXPORT jintArray JNICALL FN(takePictureFromCameraGetWH)(JNIEnv *env, jclass cls) {
    return int_array(env, picture_wh, 2);
}

/* {top, bottom, left, right} of the filled view: all of it. */
JNIEXPORT jintArray JNICALL FN(fillFullViewFromCamera)(JNIEnv *env, jclass cls, jbyteArray buffer, jint w, jint h, jint viewWidth, jint viewHeight) {
    int geometry[4] = {0, viewHeight, 0, viewWidth};
    return int_array(env, geometry, 4);
}

/* {top, bottom, left, right} of the asked rectangle. */
JNIEXPORT jintArray JNICALL FN(fillFullOphscopeViewFromCamera)(JNIEnv *env, jclass cls, jbyteArray buffer, jint w, jint h, jint posX, jint posY, jint rectWidth, jint rectHeight) {
    int geometry[4] = {posY, posY + rectHeight, posX, posX + rectWidth};
    return int_array(env, geometry, 4);
}

JNIEXPORT jbyteArray JNICALL FN(getNextFrameResult)(JNIEnv *env, jclass cls) {
    return frames_next(env, &video);
}

/* One decoded frame of the video: kept for the result and returned unchanged. */
JNIEXPORT jbyteArray JNICALL FN(processFrame)(JNIEnv *env, jclass cls, jbyteArray frame, jint index) {
    if (frame == NULL) {
        return NULL;
    }
    int length = (*env)->GetArrayLength(env, frame);
    jbyte *in = (*env)->GetByteArrayElements(env, frame, NULL);
    frames_keep(&video, (const unsigned char *) in, length);
    (*env)->ReleaseByteArrayElements(env, frame, in, JNI_ABORT);
    return frame;
}

JNIEXPORT void JNICALL FN(resetData)(JNIEnv *env, jclass cls) {
    frames_clear(&video);
}

JNIEXPORT void JNICALL FN(resetView)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jbyteArray JNICALL FN(getRandCommand)(JNIEnv *env, jclass cls) {
    unsigned char command[8];
    for (int i = 0; i < 8; i++) {
        command[i] = (unsigned char) (rand() & 0xff);
    }
    jbyteArray out = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, out, 0, 8, (const jbyte *) command);
    return out;
}

JNIEXPORT jbyteArray JNICALL FN(encryptPWM)(JNIEnv *env, jclass cls, jfloat pwm) {
    unsigned char bytes[4];
    memcpy(bytes, &pwm, 4);
    for (int i = 0; i < 4 && passphrase_length > 0; i++) {
        bytes[i] ^= passphrase[i % passphrase_length];
    }
    jbyteArray out = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, out, 0, 4, (const jbyte *) bytes);
    return out;
}

JNIEXPORT void JNICALL FN(updatePassphrase)(JNIEnv *env, jclass cls, jbyteArray value) {
    if (value == NULL) {
        return;
    }
    int length = (*env)->GetArrayLength(env, value);
    passphrase_length = length < 16 ? length : 16;
    (*env)->GetByteArrayRegion(env, value, 0, passphrase_length, (jbyte *) passphrase);
}

/* {colorFormat, height, width, frameRate, frameCount} of the input video. */
JNIEXPORT void JNICALL FN(setInputVideoPara)(JNIEnv *env, jclass cls, jintArray para) {
    int n = (*env)->GetArrayLength(env, para);
    (*env)->GetIntArrayRegion(env, para, 0, n < 5 ? n : 5, (jint *) input_para);
}

/* {height, width, frameRate, bitRate} of the output video: the input's. */
JNIEXPORT jintArray JNICALL FN(getOutputVideoPara)(JNIEnv *env, jclass cls) {
    int out[4] = {input_para[1], input_para[2], input_para[3], input_para[1] * input_para[2] * 4};
    return int_array(env, out, 4);
}

/* {number of result frames}. */
JNIEXPORT jintArray JNICALL FN(getMetaResult)(JNIEnv *env, jclass cls) {
    int out[1] = {video.count};
    return int_array(env, out, 1);
}

/* {top, bottom, left, right} in camera area units (-1000..1000): a square at the centre. */
JNIEXPORT jintArray JNICALL FN(getFocusAreas)(JNIEnv *env, jclass cls, jint w, jint h, jfloat figure) {
    int out[4] = {-100, 100, -100, 100};
    return int_array(env, out, 4);
}

JNIEXPORT void JNICALL FN(debugOn)(JNIEnv *env, jclass cls) {
}
