/*
 * Takes one file path from the arguments and parses it once in onViewCreated into a WavFile. Two
 * seek bars give a start and an end in milliseconds, both ranging over the file's duration, and
 * showRange prints their values. Save checks the range on the main thread. SaveTask then, on a
 * pool thread, picks a free name with newRingtoneFile, has WavFile.cut copy the whole frames of
 * the range behind a new 44-byte header, inserts a Song into the ringtone table and asks the media
 * scanner to index the file. If a step fails, the new file is deleted and the listener hears
 * onError.
 */
package com.music.player.s20.ringdroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Ringtone editor opened on one audio file: the user picks a start and an end, and Save cuts that
 * part into a new file, records it in the ringtone table and reports onSaved (onError when the file
 * can't be read or cut, or the end is not after the start). Cutting works on PCM WAV files: the
 * chosen byte range of the samples under a fresh header.
 */
public class RingdroidEditor extends Fragment {

    /**
     * Results of Save, delivered on the main thread.
     */
    public interface Listener {
        void onSaved();

        void onError();
    }

    private static final String ARG_PATH = "ARG_PATH";

    /**
     * Set only by newFragment and not kept in the arguments, so an instance built any other way
     * has none and both results are dropped.
     */
    private Listener listener;
    private String path;
    /**
     * Null when the file could not be parsed; save then reports onError without cutting.
     */
    private WavFile wav;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private TextView lengthText;

    public static RingdroidEditor newFragment(String filePath, Listener listener) {
        RingdroidEditor editor = new RingdroidEditor();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PATH, filePath);
        editor.setArguments(bundle);
        editor.listener = listener;
        return editor;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringdroid_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        path = getArguments() != null ? getArguments().getString(ARG_PATH) : null;
        try {
            // A null path makes the File constructor throw NullPointerException, which lands in
            // the same catch.
            wav = WavFile.read(new File(path));
        } catch (IOException | RuntimeException e) {
            wav = null; // not a PCM WAV: Save reports onError
        }
        ((TextView) view.findViewById(R.id.tvTitleEditor)).setText(path == null ? "" : new File(path).getName());
        startText = view.findViewById(R.id.tvStartEditor);
        endText = view.findViewById(R.id.tvEndEditor);
        lengthText = view.findViewById(R.id.tvLengthEditor);
        startBar = view.findViewById(R.id.seekStartEditor);
        endBar = view.findViewById(R.id.seekEndEditor);
        // Duration in ms, capped to int for the seek bars. It is 0 when the file was not parsed,
        // which leaves both bars at 0 and Save failing.
        int duration = wav == null ? 0 : (int) Math.min(Integer.MAX_VALUE, wav.durationMs());
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end starts at the file's end, so the first selection is the whole file.
        endBar.setProgress(duration);
        // One listener for both bars redraws the texts on every change, including changes set in
        // code.
        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(onChange);
        endBar.setOnSeekBarChangeListener(onChange);
        showRange();
        view.findViewById(R.id.imgHideEditor).setOnClickListener(v -> requireActivity().onBackPressed());
        view.findViewById(R.id.btnSaveEditor).setOnClickListener(v -> save());
    }

    private void showRange() {
        startText.setText(getString(R.string.editor_start, formatTime(startBar.getProgress())));
        endText.setText(getString(R.string.editor_end, formatTime(endBar.getProgress())));
        // The length shows 0 while the end is before the start, a range that save also refuses.
        lengthText.setText(getString(R.string.editor_length, formatTime(Math.max(0, endBar.getProgress() - startBar.getProgress()))));
    }

    private static String formatTime(long ms) {
        // Minutes, seconds and tenths: 83456 ms prints as 1:23.4.
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, (ms / 1000) % 60, (ms / 100) % 10);
    }

    private void save() {
        final long start = startBar.getProgress();
        final long end = endBar.getProgress();
        // An equal start and end would cut nothing, so the range is refused here rather than in
        // the task.
        if (wav == null || end <= start) {
            if (listener != null) listener.onError();
            return;
        }
        // The application context keeps the task from holding the activity. The thread pool lets
        // the task run without waiting behind serially executed AsyncTasks.
        new SaveTask(requireContext().getApplicationContext(), start, end).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Writes the cut off the main thread, then records it; answers the listener on the main thread. */
    @SuppressLint("StaticFieldLeak")
    private final class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final long start;
        private final long end;

        SaveTask(Context context, long start, long end) {
            this.context = context;
            this.start = start;
            this.end = end;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays null until a name is chosen, so the catch only deletes a file this task set
            // out to write.
            File out = null;
            try {
                File source = new File(path);
                out = newRingtoneFile(context, source);
                wav.cut(out, start, end);
                // Album and artist come from the source song when the media library knows it, and
                // are Unknown otherwise.
                Song from = MediaLibrary.getSongFromPath(context, source.getPath());
                // Drops the ".wav" that newRingtoneFile always puts at the end of the name.
                String name = out.getName().substring(0, out.getName().length() - 4);
                Song song = new Song(name, from != null ? from.album : "Unknown", from != null ? from.artist : "Unknown",
                        out.getPath(), 0, 0, end - start, System.currentTimeMillis() / 1000,
                        MediaLibrary.formatFileSize(out.length()), "", System.currentTimeMillis());
                PlaylistDatabase database = new PlaylistDatabase(context);
                database.open();
                try {
                    database.insertSong(context, PlaylistDatabase.TABLE_RINGTONE, song);
                } finally {
                    // Closed in finally so that a failed insert still releases the database.
                    database.close();
                }
                // Indexes the new file so it shows up in the device's media store.
                MediaScannerConnection.scanFile(context, new String[]{out.getPath()}, null, null);
                return true;
            } catch (IOException | RuntimeException e) {
                // Removes a partial or unrecorded cut; the failure becomes onError.
                if (out != null) out.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the main thread after doInBackground; with no listener the result is
            // dropped.
            if (listener == null) return;
            if (saved) listener.onSaved();
            else listener.onError();
        }
    }

    /** "<name> ringtone.wav" (then " 2", " 3", ...) in the shared Ringtones folder, which the media scanner indexes. */
    static File newRingtoneFile(Context context, File source) throws IOException {
        // Falls back to a ringtones folder in app storage when there is no shared folder.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        if (dir == null) dir = new File(context.getFilesDir(), "ringtones");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        String base = source.getName();
        int dot = base.lastIndexOf('.');
        // Only a dot after the first character starts an extension, so ".ogg" keeps its whole
        // name.
        if (dot > 0) base = base.substring(0, dot);
        File out = new File(dir, base + " ringtone.wav");
        // Counts up until a name is free: with "Song ringtone.wav" taken, "Song ringtone 2.wav" is
        // tried next.
        for (int i = 2; out.exists(); i++) out = new File(dir, base + " ringtone " + i + ".wav");
        return out;
    }

    /** The parts of a PCM WAV file a cut needs: its format fields and where its samples lie. */
    static final class WavFile {
        final File file;
        int channels;
        int sampleRate;
        int byteRate;
        int blockAlign;
        int bitsPerSample;
        /**
         * File position of the first sample byte, just after the data chunk's header.
         */
        long dataOffset;
        /**
         * Number of sample bytes, cut down to what the file really holds when the header claims
         * more.
         */
        long dataSize;

        private WavFile(File file) {
            this.file = file;
        }

        static WavFile read(File file) throws IOException {
            WavFile wav = new WavFile(file);
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] head = new byte[12];
                in.readFully(head);
                if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                    throw new IOException("not a WAV file");
                }
                boolean fmt = false;
                long length = in.length();
                byte[] chunk = new byte[8];
                // Walks every chunk header; a later fmt or data chunk overwrites the values of an
                // earlier one.
                while (in.getFilePointer() + 8 <= length) {
                    in.readFully(chunk);
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    long size = le(chunk, 4, 4);
                    long body = in.getFilePointer();
                    if ("fmt ".equals(id)) {
                        // Only the 16 basic fmt bytes are read; any extension is skipped by the
                        // seek below.
                        byte[] f = new byte[16];
                        in.readFully(f);
                        // Format tag 1 is uncompressed PCM; any other encoding is refused.
                        if (le(f, 0, 2) != 1) throw new IOException("not PCM");
                        wav.channels = (int) le(f, 2, 2);
                        wav.sampleRate = (int) le(f, 4, 4);
                        wav.byteRate = (int) le(f, 8, 4);
                        wav.blockAlign = (int) le(f, 12, 2);
                        wav.bitsPerSample = (int) le(f, 14, 2);
                        fmt = true;
                    } else if ("data".equals(id)) {
                        wav.dataOffset = body;
                        wav.dataSize = Math.min(size, length - body);
                    }
                    // A body of odd size is followed by a pad byte, so size 17 moves 18 bytes past
                    // the body.
                    in.seek(body + size + (size & 1));
                }
                // A data chunk cannot start at 0, which lies inside the 12-byte header, so 0 means
                // none was found. A positive byteRate and blockAlign keep durationMs and cut from
                // dividing by zero.
                if (!fmt || wav.dataOffset == 0 || wav.byteRate <= 0 || wav.blockAlign <= 0) {
                    throw new IOException("no PCM samples");
                }
            }
            return wav;
        }

        long durationMs() {
            // 44100 Hz stereo 16-bit audio gives byteRate 176400, so 1764000 data bytes last 10000
            // ms.
            return dataSize * 1000 / byteRate;
        }

        /** Writes the samples from startMs to endMs (whole frames) as a new WAV file. */
        void cut(File out, long startMs, long endMs) throws IOException {
            // Milliseconds become a byte offset rounded down to a whole frame: at byteRate 176400
            // and blockAlign 4, 3 ms is 529 bytes, trimmed to 528.
            long from = Math.min(dataSize, startMs * byteRate / 1000 / blockAlign * blockAlign);
            long to = Math.min(dataSize, endMs * byteRate / 1000 / blockAlign * blockAlign);
            long size = to - from;
            // A range that rounds to no whole frame leaves nothing to write.
            if (size <= 0) throw new IOException("empty range");
            byte[] header = new byte[44];
            put(header, 0, "RIFF");
            // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
            // samples.
            le(header, 4, 4, 36 + size);
            put(header, 8, "WAVE");
            put(header, 12, "fmt ");
            // A plain 16-byte fmt chunk with tag 1 (PCM) that copies the source's format fields.
            le(header, 16, 4, 16);
            le(header, 20, 2, 1);
            le(header, 22, 2, channels);
            le(header, 24, 4, sampleRate);
            le(header, 28, 4, byteRate);
            le(header, 32, 2, blockAlign);
            le(header, 34, 2, bitsPerSample);
            put(header, 36, "data");
            le(header, 40, 4, size);
            try (RandomAccessFile in = new RandomAccessFile(file, "r");
                 RandomAccessFile dst = new RandomAccessFile(out, "rw")) {
                // Truncates the target in case it already holds longer content.
                dst.setLength(0);
                dst.write(header);
                in.seek(dataOffset + from);
                byte[] buffer = new byte[64 * 1024];
                for (long left = size; left > 0; ) {
                    // read may return fewer bytes than asked, so the loop counts down by the
                    // number it actually got.
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) throw new IOException("file ended early");
                    dst.write(buffer, 0, n);
                    left -= n;
                }
            }
        }

        private static long le(byte[] b, int at, int n) {
            long v = 0;
            // Reads n bytes little-endian, starting from the highest: bytes 0x10 0x00 give 16.
            for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[at + i] & 0xff);
            return v;
        }

        private static void le(byte[] b, int at, int n, long v) {
            // Writes the low n bytes of v, lowest byte first.
            for (int i = 0; i < n; i++) b[at + i] = (byte) (v >>> (8 * i));
        }

        private static void put(byte[] b, int at, String s) {
            // Writes the 4 characters of a chunk id as single bytes.
            for (int i = 0; i < 4; i++) b[at + i] = (byte) s.charAt(i);
        }
    }
}
