package com.example.musicplayer.audio;

import com.example.musicplayer.IngameMusicPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Plays the library on the system's default audio output. Each playback runs on a thread of its
 * own that decodes the file and writes it to the output, so callers never wait on it and the
 * music goes on after the screen closes. Starting another playback bumps the session number,
 * which tells the older thread to stop.
 */
@Environment(EnvType.CLIENT)
public final class AudioPlayer {

        public enum RepeatMode {
                OFF,
                ALL,
                ONE
        }

        private static final int CHUNK_BYTES = 4096;
        private static AudioPlayer instance;

        private final Random random = new Random();
        private List<MusicTrack> playlist;
        private MusicTrack currentTrack;
        private RepeatMode repeatMode = RepeatMode.OFF;
        private boolean shuffle;
        private boolean playing;
        private volatile float volume = 0.75f;
        private int session;
        private Thread worker;
        /** Where in the track the current playback started, and how far it has played since, in seconds. */
        private float startSeconds;
        private float playedSeconds;

        private AudioPlayer() {
                this.playlist = TrackImportService.loadLibrary();
        }

        public static synchronized AudioPlayer getInstance() {
                if (instance == null)
                        instance = new AudioPlayer();
                return instance;
        }

        /** A copy, which the caller may change and hand back through updatePlaylist. */
        public synchronized List<MusicTrack> getPlaylist() {
                return new ArrayList<>(this.playlist);
        }

        /** Replaces the playlist; the current track is found again by its path. */
        public synchronized void updatePlaylist(List<MusicTrack> tracks) {
                this.playlist = new ArrayList<>(tracks);
                int index = indexOfCurrent();
                if (index >= 0)
                        this.currentTrack = this.playlist.get(index);
        }

        public synchronized void playTrack(int index) {
                if (index >= 0 && index < this.playlist.size())
                        start(this.playlist.get(index), 0.0f, true);
        }

        /** Pauses or resumes; with nothing loaded it plays the first track. */
        public synchronized void togglePlayPause() {
                if (this.currentTrack == null) {
                        playTrack(0);
                } else if (!this.worker.isAlive()) {
                        start(this.currentTrack, getCurrentPosition(), true);
                } else {
                        this.playing = !this.playing;
                        notifyAll();
                }
        }

        public synchronized void next() {
                if (!this.playlist.isEmpty())
                        start(this.playlist.get(this.shuffle ? randomIndex() : (indexOfCurrent() + 1) % this.playlist.size()),
                                        0.0f, true);
        }

        public synchronized void previous() {
                if (this.playlist.isEmpty())
                        return;
                int index = indexOfCurrent();
                start(this.playlist.get(index <= 0 ? this.playlist.size() - 1 : index - 1), 0.0f, true);
        }

        /** Moves to that share of the current track, playing or paused as before. */
        public synchronized void seek(float fraction) {
                if (this.currentTrack != null)
                        start(this.currentTrack, Math.max(0.0f, Math.min(1.0f, fraction)) * this.currentTrack.getDuration(),
                                        this.playing);
        }

        public synchronized void toggleShuffle() {
                this.shuffle = !this.shuffle;
        }

        public synchronized boolean isShuffle() {
                return this.shuffle;
        }

        /** OFF, then ALL, then ONE, then OFF again. */
        public synchronized void cycleRepeatMode() {
                this.repeatMode = RepeatMode.values()[(this.repeatMode.ordinal() + 1) % RepeatMode.values().length];
        }

        public synchronized RepeatMode getRepeatMode() {
                return this.repeatMode;
        }

        /** Clamped to 0..1; it applies to the next chunk of sound written. */
        public void setVolume(float volume) {
                this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        }

        public float getVolume() {
                return this.volume;
        }

        public synchronized MusicTrack getCurrentTrack() {
                return this.currentTrack;
        }

        public synchronized boolean isCurrentTrack(MusicTrack track) {
                return this.currentTrack != null && track != null && this.currentTrack.getFilePath().equals(track.getFilePath());
        }

        public synchronized boolean isPlaying() {
                return this.playing;
        }

        /** In seconds. */
        public synchronized float getCurrentPosition() {
                return this.startSeconds + this.playedSeconds;
        }

        /** In seconds; 0 when unknown or with nothing loaded. */
        public synchronized float getDuration() {
                return this.currentTrack == null ? 0.0f : this.currentTrack.getDuration();
        }

        /** The position over the duration, 0 when the duration is unknown. */
        public synchronized float getProgress() {
                float duration = getDuration();
                return duration > 0.0f ? Math.min(1.0f, getCurrentPosition() / duration) : 0.0f;
        }

        private void start(MusicTrack track, float fromSeconds, boolean play) {
                int id = ++this.session;
                this.currentTrack = track;
                this.playing = play;
                this.startSeconds = fromSeconds;
                this.playedSeconds = 0.0f;
                Thread previous = this.worker;
                this.worker = new Thread(() -> play(track, fromSeconds, id, previous), "Music player");
                this.worker.setDaemon(true);
                this.worker.start();
                // Wakes an older playback that waits while paused, so that it ends.
                notifyAll();
        }

        private void play(MusicTrack track, float fromSeconds, int id, Thread previous) {
                try {
                        // The older playback closes its output first.
                        if (previous != null)
                                previous.join();
                        if (!isSession(id))
                                return;
                        try (AudioInputStream encoded = AudioSystem.getAudioInputStream(track.getFilePath().toFile());
                                        AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm(encoded.getFormat()), encoded);
                                        SourceDataLine line = AudioSystem.getSourceDataLine(decoded.getFormat())) {
                                AudioFormat format = decoded.getFormat();
                                byte[] buffer = new byte[CHUNK_BYTES];
                                skip(decoded, (long) (fromSeconds * format.getFrameRate()) * format.getFrameSize(), buffer);
                                // An eighth of a second of buffer, so pause and volume are heard at once.
                                line.open(format, (int) (format.getFrameRate() / 8) * format.getFrameSize());
                                int read;
                                // The Vorbis decoder may read 0 bytes before its end; only -1 ends the stream.
                                while ((read = decoded.read(buffer)) != -1) {
                                        if (!waitWhilePaused(id, line))
                                                return;
                                        applyVolume(buffer, read, this.volume);
                                        line.write(buffer, 0, read);
                                        played(id, line.getLongFramePosition() / format.getFrameRate());
                                }
                                line.drain();
                        }
                        trackEnded(id);
                } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                } catch (Exception e) {
                        IngameMusicPlayer.LOGGER.error("Could not play {}", track.getFilePath(), e);
                        failed(id);
                }
        }

        /** Holds the output while paused; false once a newer playback has started. */
        private synchronized boolean waitWhilePaused(int id, SourceDataLine line) throws InterruptedException {
                while (id == this.session && !this.playing) {
                        line.stop();
                        wait();
                }
                if (id != this.session)
                        return false;
                line.start();
                return true;
        }

        private synchronized boolean isSession(int id) {
                return id == this.session;
        }

        private synchronized void played(int id, float seconds) {
                if (id == this.session)
                        this.playedSeconds = seconds;
        }

        private synchronized void failed(int id) {
                if (id == this.session)
                        this.playing = false;
        }

        /**
         * Repeat ONE plays the track again; otherwise shuffle picks another track at random, or
         * the next track plays, and after the last one ALL wraps to the first while OFF stops.
         */
        private synchronized void trackEnded(int id) {
                // Paused while the last of the track played out: it stays paused at the end.
                if (id != this.session || !this.playing)
                        return;
                int index = indexOfCurrent();
                if (this.repeatMode == RepeatMode.ONE) {
                        start(this.currentTrack, 0.0f, true);
                } else if (this.shuffle && !this.playlist.isEmpty()) {
                        start(this.playlist.get(randomIndex()), 0.0f, true);
                } else if (index >= 0 && index + 1 < this.playlist.size()) {
                        start(this.playlist.get(index + 1), 0.0f, true);
                } else if (this.repeatMode == RepeatMode.ALL && !this.playlist.isEmpty()) {
                        start(this.playlist.get(0), 0.0f, true);
                } else {
                        this.playing = false;
                        this.startSeconds = 0.0f;
                        this.playedSeconds = 0.0f;
                }
        }

        private int indexOfCurrent() {
                for (int i = 0; i < this.playlist.size(); i++) {
                        if (isCurrentTrack(this.playlist.get(i)))
                                return i;
                }
                return -1;
        }

        /** Any track but the current one, when there is another. */
        private int randomIndex() {
                int current = indexOfCurrent();
                if (this.playlist.size() == 1)
                        return 0;
                int index = this.random.nextInt(this.playlist.size() - (current >= 0 ? 1 : 0));
                return current >= 0 && index >= current ? index + 1 : index;
        }

        /** 16-bit signed little-endian PCM at the source's rate and channels. */
        private static AudioFormat pcm(AudioFormat source) {
                return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16, source.getChannels(),
                                source.getChannels() * 2, source.getSampleRate(), false);
        }

        private static void skip(AudioInputStream stream, long bytes, byte[] buffer) throws IOException {
                long remaining = bytes;
                int read;
                while (remaining > 0 && (read = stream.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1)
                        remaining -= read;
        }

        private static void applyVolume(byte[] buffer, int length, float volume) {
                for (int i = 0; i + 1 < length; i += 2) {
                        int sample = Math.round((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8)) * volume);
                        buffer[i] = (byte) sample;
                        buffer[i + 1] = (byte) (sample >> 8);
                }
        }
}
