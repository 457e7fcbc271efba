/*
 * Opens the Info tab on a two-track library and checks the track count, and that the help text
 * scrolls out of view and back.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InfoTabTest {

        @Test
        void countsTheTracksAndScrollsTheHelp(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                // One OGG and one MP3 file, so both formats count toward the total of 2.
                TestGame.copy("tone.ogg", music.resolve("a.ogg"));
                TestGame.copy("tone.mp3", music.resolve("b.mp3"));
                TestGame game = TestGame.start();
                game.open();
                game.click("Info");

                game.find("How to Use the Metadata Editor");
                assertTrue(game.shows("Tracks found: 2"));
                assertFalse(game.shows("4. Press SAVE to apply changes."));
                // Seven full wheel steps down reach the last help step and push the count line off
                // the top.
                for (int i = 0; i < 7; i++)
                        game.scroll(300, 150, -1);
                assertTrue(game.shows("4. Press SAVE to apply changes."));
                assertFalse(game.shows("Tracks found: 2"));
                // Fourteen half steps add up to the same seven units, which brings the view back
                // to the count line.
                for (int i = 0; i < 14; i++)
                        game.scroll(300, 150, 0.5);
                assertTrue(game.shows("Tracks found: 2"));
        }
}
