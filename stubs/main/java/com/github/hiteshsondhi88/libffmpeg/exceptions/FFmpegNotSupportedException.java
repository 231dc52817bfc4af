/*
 * Stand-in for the FFmpeg loader library (com.github.hiteshsondhi88.libffmpeg). The served library
 * only unpacks ffmpeg binaries built for phone CPUs and probes the CPU through a JNI library; this
 * one installs the ffmpeg of the machine it runs on instead. Only the members the app calls exist.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Thrown by FFmpeg.loadBinary where ffmpeg cannot run. */
public class FFmpegNotSupportedException extends Exception {
}
