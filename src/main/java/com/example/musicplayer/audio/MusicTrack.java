package com.example.musicplayer.audio;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One audio file of the library with what metadata.json says of it. The path is absolute and
 * normalized, so tracks can be compared by path.
 */
@Environment(EnvType.CLIENT)
public class MusicTrack {

        private final Path filePath;
        private final float duration;
        private String title;
        private String artist;
        private Path thumbnailPath;
        private Path lyricsPath;

        /**
         * duration is in seconds, 0 when unknown; the artist is empty when unknown, and the cover
         * and lyrics paths null when there are none.
         */
        public MusicTrack(Path filePath, String title, String artist, Path thumbnailPath, Path lyricsPath,
                        float duration) {
                this.filePath = filePath.toAbsolutePath().normalize();
                this.duration = duration;
                setTitle(title);
                setArtist(artist);
                this.thumbnailPath = thumbnailPath;
                this.lyricsPath = lyricsPath;
        }

        public Path getFilePath() {
                return this.filePath;
        }

        public float getDuration() {
                return this.duration;
        }

        public String getTitle() {
                return this.title;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public String getArtist() {
                return this.artist;
        }

        public void setArtist(String artist) {
                this.artist = artist == null ? "" : artist;
        }

        public Path getThumbnailPath() {
                return this.thumbnailPath;
        }

        public void setThumbnailPath(Path thumbnailPath) {
                this.thumbnailPath = thumbnailPath;
        }

        public Path getLyricsPath() {
                return this.lyricsPath;
        }

        public void setLyricsPath(Path lyricsPath) {
                this.lyricsPath = lyricsPath;
        }

        /** "Artist - Title", or the title alone when the artist is blank. */
        public String getDisplayName() {
                return this.artist.isBlank() ? this.title : this.artist + " - " + this.title;
        }
}
