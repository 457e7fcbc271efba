/*
 * Drives the shared audio player directly, with no screen, on a library of three tone files. It
 * covers track ends under the repeat and shuffle settings, wrapping of next and previous, clamped
 * seek and volume, playlist updates and an unplayable file. One player instance serves every test,
 * so each test starts with shuffle and repeat off and restores any playlist it changes.
 */
package com.example.musicplayer.audio;

import static com.example.musicplayer.TestGame.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.musicplayer.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each track lasts well under a second on the test's sound device, which takes audio at once. */
class AudioPlayerTest {

        /**
         * JUnit fills this static field once for the class, before the BeforeAll method runs.
         */
        @TempDir
        static Path runDir;
        /**
         * The single instance every test drives; its state carries over between tests.
         */
        static AudioPlayer player;

        @BeforeAll
        static void loadTheLibrary() throws Exception {
                // The run directory must be set before the first getInstance, which loads the
                // library from its config/music_player folder.
                System.setProperty("game.runDir", runDir.toString());
                Path music = runDir.resolve("config/music_player");
                // The tests treat a, b and c as playlist indices 0, 1 and 2.
                TestGame.copy("tone.ogg", music.resolve("a.ogg"));
                TestGame.copy("tone.mp3", music.resolve("b.mp3"));
                TestGame.copy("tone.ogg", music.resolve("c.ogg"));
                player = AudioPlayer.getInstance();
        }

        @AfterAll
        static void stop() {
                // Pauses if still playing, since the player outlives the tests.
                if (player.isPlaying())
                        player.togglePlayPause();
        }

        @BeforeEach
        void noShuffleNoRepeat() {
                if (player.isShuffle())
                        player.toggleShuffle();
                // Repeat only cycles, so the loop steps until it reaches OFF.
                while (player.getRepeatMode() != AudioPlayer.RepeatMode.OFF)
                        player.cycleRepeatMode();
        }

        @Test
        void theEndOfATrackFollowsTheRepeatAndShuffleRules() throws Exception {
                player.playTrack(0);
                // With repeat OFF, the end of track 0 moves on to track 1.
                waitUntil(() -> player.isCurrentTrack(track(1)));

                player.playTrack(2);
                // At the end of the last track with repeat OFF, playback stops on it at position
                // 0.
                waitUntil(() -> !player.isPlaying());
                assertTrue(player.isCurrentTrack(track(2)));
                assertEquals(0.0f, player.getCurrentPosition());

                // One cycle from OFF makes the end of track 2 wrap to track 0.
                player.cycleRepeatMode();
                player.playTrack(2);
                waitUntil(() -> player.isCurrentTrack(track(0)));

                player.cycleRepeatMode();
                player.cycleRepeatMode();
                // Two more cycles leave that mode; with shuffle on, the end of track 2 goes to
                // another track and keeps playing.
                player.toggleShuffle();
                player.playTrack(2);
                waitUntil(() -> !player.isCurrentTrack(track(2)));
                assertTrue(player.isPlaying());
        }

        @Test
        void nextAndPreviousWrapAtBothEnds() {
                player.playTrack(2);
                // Next past the last track wraps to 0 and previous before the first wraps to 2;
                // with shuffle on, next avoids the current track.
                player.next();
                assertTrue(player.isCurrentTrack(track(0)));
                player.previous();
                assertTrue(player.isCurrentTrack(track(2)));
                player.toggleShuffle();
                player.next();
                assertFalse(player.isCurrentTrack(track(2)));
        }

        @Test
        void seekAndVolumeAreClampedAndSeekKeepsThePause() {
                player.playTrack(1);
                player.togglePlayPause();
                assertFalse(player.isPlaying());
                // Seeking beyond 1 stops at the duration and below 0 at the start, and the paused
                // track stays paused.
                player.seek(2.0f);
                assertEquals(player.getDuration(), player.getCurrentPosition());
                assertEquals(1.0f, player.getProgress());
                player.seek(-1.0f);
                assertEquals(0.0f, player.getCurrentPosition());
                assertFalse(player.isPlaying());
                player.togglePlayPause();
                assertTrue(player.isPlaying());

                // Volume is held to the range 0 to 1.
                player.setVolume(1.5f);
                assertEquals(1.0f, player.getVolume());
                player.setVolume(-0.5f);
                assertEquals(0.0f, player.getVolume());
        }

        @Test
        void anUpdatedPlaylistKeepsTheCurrentTrackByItsPath() {
                List<MusicTrack> library = player.getPlaylist();
                player.playTrack(1);
                player.togglePlayPause();
                List<MusicTrack> tracks = player.getPlaylist();
                // A new object with another title that shares the file path of track b.
                MusicTrack renamed = new MusicTrack(tracks.get(1).getFilePath(), "Renamed", "", null, null, 2.0f);
                tracks.set(1, renamed);
                tracks.remove(0);
                player.updatePlaylist(tracks);
                // The current track is found again by its path, so the renamed object becomes
                // current. With a removed, the list is b, c, and next gives c, titled by its file
                // name.
                assertSame(renamed, player.getCurrentTrack());
                player.next();
                assertEquals("c", player.getCurrentTrack().getTitle());
                // Restores the full library for the other tests.
                player.updatePlaylist(library);
        }

        @Test
        void aFileThatCannotBePlayedStopsThePlayback() throws Exception {
                Path broken = Files.writeString(runDir.resolve("broken.ogg"), "not audio");
                List<MusicTrack> tracks = player.getPlaylist();
                // Plain text under a .ogg name, added as index 3.
                tracks.add(new MusicTrack(broken, "Broken", "", null, null, 0.0f));
                player.updatePlaylist(tracks);
                player.playTrack(3);
                waitUntil(() -> !player.isPlaying());
                // The failed track stays current after playback stops.
                assertEquals("Broken", player.getCurrentTrack().getTitle());
                tracks.remove(3);
                player.updatePlaylist(tracks);
        }

        private static MusicTrack track(int index) {
                // Reads the player's list on each call, so it follows any update.
                return player.getPlaylist().get(index);
        }
}
