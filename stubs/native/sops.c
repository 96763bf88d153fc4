/*
 * Stand-in for libSOPS, the native library of the SOPS camera SDK (com.valdadex.sops.core.
 * SOPSNative), which is not in the tree. It does the plainest work on what it is given: a still is
 * the camera's picture (or a plain image, see frames.h), a view is filled edge to edge, and a
 * video's frames are the JPEG pictures the file holds (a motion-JPEG video); it decodes no other
 * codec.
 */
#include <stdio.h>
#include "frames.h"

#define FN(name) Java_com_valdadex_sops_core_SOPSNative_##name

static frame_store video;
static int image_format;
static int picture_wh[2];

JNIEXPORT void JNICALL FN(debugOn)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL FN(SInit)(JNIEnv *env, jclass cls) {
    frames_clear(&video);
}

JNIEXPORT jbyteArray JNICALL FN(takePictureFromCamera)(JNIEnv *env, jclass cls, jbyteArray src, jint w, jint h) {
    return take_picture(env, src, w, h, picture_wh);
}

JNIEXPORT jintArray JNICALL FN(takePictureFromCameraGetWH)(JNIEnv *env, jclass cls) {
    return int_array(env, picture_wh, 2);
}

JNIEXPORT jbyteArray JNICALL FN(getNextFrameResult)(JNIEnv *env, jclass cls) {
    return frames_next(env, &video);
}

/* One pass over the loaded video; {number of result frames}. */
JNIEXPORT jintArray JNICALL FN(processSlide)(JNIEnv *env, jclass cls, jint slideCount) {
    int out[1] = {video.count};
    return int_array(env, out, 1);
}

/* Reads the file and keeps each JPEG picture in it (from an FFD8 marker to the next FFD9). */
JNIEXPORT void JNICALL FN(loadVideo)(JNIEnv *env, jclass cls, jstring fileName) {
    frames_clear(&video);
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (f == NULL) {
        return;
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(size > 0 ? size : 1);
    long read = fread(data, 1, size, f);
    fclose(f);
    long start = -1;
    for (long i = 0; i + 1 < read; i++) {
        if (start < 0 && data[i] == 0xFF && data[i + 1] == 0xD8) {
            start = i;
        } else if (start >= 0 && data[i] == 0xFF && data[i + 1] == 0xD9) {
            frames_keep(&video, data + start, (int) (i + 2 - start));
            start = -1;
        }
    }
    free(data);
}

JNIEXPORT void JNICALL FN(setImageFormat)(JNIEnv *env, jclass cls, jint format) {
    image_format = format;
}

JNIEXPORT void JNICALL FN(resetData)(JNIEnv *env, jclass cls) {
    frames_clear(&video);
}

JNIEXPORT void JNICALL FN(resetView)(JNIEnv *env, jclass cls) {
}

/* {top, bottom, left, right} of the filled view: all of it. */
JNIEXPORT jintArray JNICALL FN(fillFullViewFromCamera)(JNIEnv *env, jclass cls, jbyteArray src, jint w, jint h, jint viewWidth, jint viewHeight) {
    int geometry[4] = {0, viewHeight, 0, viewWidth};
    return int_array(env, geometry, 4);
}

JNIEXPORT jintArray JNICALL FN(fillFullOphscopeViewFromCamera)(JNIEnv *env, jclass cls, jbyteArray src, jint w, jint h, jint viewWidth, jint viewHeight) {
    int geometry[4] = {0, viewHeight, 0, viewWidth};
    return int_array(env, geometry, 4);
}
