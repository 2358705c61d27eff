/*
 * A bound service whose capture thread starts in onCreate and runs until onDestroy clears running
 * and interrupts it. The thread reads frames from AudioRecord and hands each one to onFrame, which
 * reduces it and posts the result to the main looper. The binder sets the callback, palette and
 * correction in volatile fields that the capture thread reads, so a change takes effect from the
 * next frame. If the microphone cannot be opened, the thread logs the failure and ends, and the
 * callback never fires.
 */
package com.welrerio.wifi.Record;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import color.ColorTools;
import utils.AppLog;

/**
 * Captures the microphone (44.1 kHz mono, 16 bit) while bound and turns each 50 ms frame into a
 * level, a colour and a waveform for its callback, on the main thread. The level is the frame's
 * peak amplitude times the correction's gain (correction / 45, so 45 is 1.0), capped at 1. The
 * colour is the palette colour at the level's place in the palette (quiet: the first, loud: the
 * last) scaled by the level. The waveform holds each sample's magnitude (0..127), 512 of them.
 */
public class RecordService extends Service {
    private static final int SAMPLE_RATE = 44100;
    /**
     * 44100 / 20 = 2205 samples, which is 50 ms of mono audio.
     */
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 20;
    private static final int WAVE_POINTS = 512;

    public interface AudioCallback {
        void onAudioData(int color, float level, byte[] waveform);
    }

    public class RecordBinder extends Binder {
        public void setCallback(AudioCallback callback) {
            RecordService.this.callback = callback;
        }

        public void setColors(int[] colors) {
            // The array is cloned, so a caller that later changes its own array does not alter the
            // palette that frames use.
            RecordService.this.colors = colors.clone();
        }

        public void setCorrection(int correction) {
            RecordService.this.correction = correction;
        }
    }

    private final RecordBinder binder = new RecordBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AudioCallback callback;
    private volatile int[] colors = {Color.WHITE};
    private volatile int correction = 45;
    private volatile boolean running;
    private Thread captureThread;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        captureThread = new Thread(this::capture, "RecordService");
        captureThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (captureThread != null) captureThread.interrupt();
        super.onDestroy();
    }

    private void capture() {
        // The buffer is at least one frame in bytes (2205 samples × 2 bytes = 4410). A negative
        // error value from getMinBufferSize also falls back to this size.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                AppLog.log("RecordService: the microphone cannot be opened");
                record.release();
                return;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            AppLog.log("RecordService: " + e);
            return;
        }
        short[] frame = new short[FRAME_SAMPLES];
        try {
            while (running) {
                int read = record.read(frame, 0, frame.length);
                // A zero or negative result (AudioRecord reports errors as negative codes) ends
                // the loop, and the finally block still stops and releases the recorder.
                if (read <= 0) break;
                onFrame(frame, read);
            }
        } finally {
            record.stop();
            record.release();
        }
    }

    private void onFrame(short[] samples, int count) {
        int peak = 0;
        byte[] wave = new byte[WAVE_POINTS];
        for (int i = 0; i < count; i++) {
            int magnitude = Math.abs((int) samples[i]);
            peak = Math.max(peak, magnitude);
            // Spreads count samples over 512 points. With 2205 samples, i*512/2205 puts samples 0
            // to 4 on point 0 and sample 2204 on point 511. Each point keeps the largest magnitude
            // of its samples shifted right by 8 bits, capped at 127 because -32768 would give 128.
            int point = (int) ((long) i * WAVE_POINTS / count);
            wave[point] = (byte) Math.max(wave[point], Math.min(127, magnitude >> 8));
        }
        // Example: a peak of 16384 with correction 90 gives 0.5 × 2 = 1.0, and with correction 45
        // it gives 0.5.
        float level = Math.min(1f, peak / 32768f * correction / 45f);
        int[] palette = colors;
        // Picks the palette entry nearest the level. With 5 colours and level 0.6, round(0.6 × 4)
        // = 2, which is the third colour. An empty palette falls back to white.
        int color = palette.length == 0 ? Color.WHITE : palette[Math.round(level * (palette.length - 1))];
        int scaled = ColorTools.scale(color, level);
        AudioCallback target = callback;
        if (target != null) {
            mainHandler.post(() -> {
                // The callback is read again on the main thread, so a frame queued before
                // setCallback replaced or cleared it is dropped instead of reaching the old
                // target.
                if (callback == target) target.onAudioData(scaled, level, wave);
            });
        }
    }
}
