/*
 * Uses the Playing tab with two tracks. One has a long title, a PNG cover and forty lyric lines;
 * the other has only a JPEG cover. The test checks the details, cover pixels, lyric scrolling and
 * the title marquee.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayingTabTest {

        /**
         * Long enough to overflow the title column, which makes the title scroll.
         */
        private static final String LONG_TITLE = "An Exceptionally Long Song Title That Keeps Going On And On Until It No Longer Fits Its Column";

        @Test
        void showsTheCurrentTracksCoverDetailsAndLyrics(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                TestGame.copy("tone.ogg", music.resolve("a.ogg"));
                TestGame.copy("tone.mp3", music.resolve("b.mp3"));
                // The PNG is red and the JPEG blue, as the pixel checks below expect.
                TestGame.copy("cover.png", music.resolve("covers/red.png"));
                TestGame.copy("cover.jpg", music.resolve("covers/blue.jpg"));
                Files.createDirectories(music.resolve("lyrics"));
                Files.writeString(music.resolve("lyrics/a.txt"),
                                IntStream.rangeClosed(1, 40).mapToObj(i -> "Line " + i).collect(Collectors.joining("\n")));
                Files.writeString(music.resolve("metadata.json"), "{\"tracks\": {"
                                + "\"a.ogg\": {\"title\": \"" + LONG_TITLE + "\", \"artist\": \"Ann\","
                                + " \"thumbnail\": \"covers/red.png\", \"lyrics\": \"lyrics/a.txt\"},"
                                + "\"b.mp3\": {\"title\": \"Beta\", \"thumbnail\": \"covers/blue.jpg\"}}}");
                TestGame game = TestGame.start();
                game.open();
                game.click("Playing");
                game.find("Nothing playing");

                // Pausing at once keeps the status line fixed at paused.
                game.click("PLAY");
                game.click("PAUSE");
                game.find("Ann");
                game.find("Status: paused");
                game.find("Length: 0:02");
                // The cover fills the 202 px square at 102,52, once the tab's 180 ms fade-in is over.
                Thread.sleep(200L);
                // 203,153 is the square's center: 102 + 101 and 52 + 101.
                assertEquals(0xFFFF0000, game.pixel(203, 153));

                assertTrue(game.shows("Line 1"));
                game.scroll(400, 250, -1);
                assertFalse(game.shows("Line 1"));
                game.find("Line 2");
                // Half wheel steps, as a touchpad sends them, scroll 5 px each.
                game.scroll(400, 250, -0.5);
                game.scroll(400, 250, -0.5);
                assertFalse(game.shows("Line 2"));

                // The long title holds still for 2 s, then scrolls.
                int start = game.find(LONG_TITLE).x();
                // 2.5 s gives the marquee half a second past its 2 s hold.
                Thread.sleep(2500L);
                assertTrue(game.find(LONG_TITLE).x() < start);

                // NEXT moves to Beta, whose cover is the JPEG; because JPEG is lossy, the check
                // asks only for a high blue and a low red channel.
                game.click("NEXT");
                game.click("PAUSE");
                int jpegPixel = game.pixel(203, 153);
                assertTrue((jpegPixel & 0xFF) > 200 && (jpegPixel >> 16 & 0xFF) < 50, Integer.toHexString(jpegPixel));
                // Beta has no lyrics entry in metadata.json.
                game.find("No lyrics added");
        }
}
