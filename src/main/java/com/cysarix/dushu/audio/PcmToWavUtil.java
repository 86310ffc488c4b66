package com.cysarix.dushu.audio;

import android.media.AudioFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns raw PCM (as AudioRecord writes it) into a WAV file: a 44-byte RIFF header, then the data.
 */
public class PcmToWavUtil {

    public interface OnComplete {
        /** The WAV file is written, at wavPath. */
        void complete(String wavPath);
    }

    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    /**
     * @param sampleRate    samples per second, e.g. 16000
     * @param channelConfig AudioFormat.CHANNEL_IN_MONO (16) or CHANNEL_IN_STEREO
     * @param audioEncoding AudioFormat.ENCODING_PCM_16BIT (2) or ENCODING_PCM_8BIT
     */
    public PcmToWavUtil(int sampleRate, int channelConfig, int audioEncoding) {
        this.sampleRate = sampleRate;
        this.channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        this.bitsPerSample = audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    /**
     * Writes outWavPath from inPcmPath on the calling thread, then calls back with outWavPath.
     */
    public void pcmToWav(String inPcmPath, String outWavPath, OnComplete onComplete) {
        try (FileInputStream in = new FileInputStream(inPcmPath);
             FileOutputStream out = new FileOutputStream(outWavPath)) {
            long dataLength = in.getChannel().size();
            out.write(header(dataLength));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (onComplete != null) {
            onComplete.complete(outWavPath);
        }
    }

    /** The canonical 44-byte header of a PCM WAV file; all numbers little-endian. */
    private byte[] header(long dataLength) {
        int blockAlign = channels * bitsPerSample / 8;
        long byteRate = (long) sampleRate * blockAlign;
        byte[] h = new byte[44];
        ascii(h, 0, "RIFF");
        le(h, 4, 36 + dataLength, 4);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        le(h, 16, 16, 4);               // size of the fmt chunk
        le(h, 20, 1, 2);                // PCM
        le(h, 22, channels, 2);
        le(h, 24, sampleRate, 4);
        le(h, 28, byteRate, 4);
        le(h, 32, blockAlign, 2);
        le(h, 34, bitsPerSample, 2);
        ascii(h, 36, "data");
        le(h, 40, dataLength, 4);
        return h;
    }

    private static void ascii(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] h, int at, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            h[at + i] = (byte) (value >> (8 * i));
        }
    }
}
