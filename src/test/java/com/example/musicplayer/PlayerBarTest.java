package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.musicplayer.audio.AudioPlayer;
import com.mojang.blaze3d.systems.RenderSystem.DrawnText;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PlayerBarTest {

        @Test
        void controlsThePlaybackWhichGoesOnAfterTheScreenCloses(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                TestGame.copy("tone.ogg", music.resolve("a.ogg"));
                TestGame.copy("tone.mp3", music.resolve("b.mp3"));
                Files.writeString(music.resolve("metadata.json"), "{\"tracks\": {"
                                + "\"a.ogg\": {\"title\": \"Alpha\", \"artist\": \"Ann\"}, \"b.mp3\": {\"title\": \"Beta\"}}}");
                TestGame game = TestGame.start();
                AudioPlayer player = game.player();
                game.open();
                game.find("No track selected");

                game.click("PLAY");
                assertEquals("Alpha", player.getCurrentTrack().getTitle());
                game.click("PAUSE");
                assertFalse(player.isPlaying());
                // The player bar answers on the Theme and Json tabs too. At the top of the Theme
                // tab a hex field lies hidden under the lower half of PLAY.
                game.click("Theme");
                DrawnText play = game.find("PLAY");
                game.click(play.x() + 1, play.y() + 8);
                assertTrue(player.isPlaying());
                game.click("Json");
                game.click("PAUSE");
                assertFalse(player.isPlaying());
                game.click("Library");
                // The player bar shows title and artist below the list, at y 310 and more.
                assertTrue(game.render().stream().anyMatch(text -> text.text().equals("Ann") && text.y() > 310));

                // The progress bar spans x 24 to 616 at y 351 of the 640x400 screen.
                game.click(24 + 296, 352);
                assertEquals(1.0f, player.getCurrentPosition(), 0.01f);
                assertFalse(player.isPlaying());
                game.find("0:01");
                game.find("0:02");

                game.click("NEXT");
                assertEquals("Beta", player.getCurrentTrack().getTitle());
                assertTrue(player.isPlaying());
                game.click("PREV");
                assertEquals("Alpha", player.getCurrentTrack().getTitle());
                game.click("SHUF");
                assertTrue(player.isShuffle());
                game.click("RPT");
                game.click("ALL");
                assertEquals(AudioPlayer.RepeatMode.ONE, player.getRepeatMode());
                game.find("ONE");

                // The slider starts 28 px right of its label and is 86 px wide.
                DrawnText label = game.find("VOL");
                game.screen().method_25402(label.x() + 28 + 43, label.y() + 5, 0);
                assertEquals(0.5f, player.getVolume(), 0.001f);
                game.screen().method_25403(label.x() + 200, label.y() + 5, 0, 157, 0);
                assertEquals(1.0f, player.getVolume(), 0.001f);
                game.screen().method_25406(label.x() + 200, label.y() + 5, 0);
                game.screen().method_25403(label.x(), label.y() + 5, 0, -200, 0);
                assertEquals(1.0f, player.getVolume(), 0.001f);

                // Repeat ONE plays Alpha again after the screen has closed; Alpha lasts well
                // under a second on the test's sound device.
                game.key(GLFW.GLFW_KEY_ESCAPE, 0);
                Thread.sleep(1500L);
                assertEquals("Alpha", player.getCurrentTrack().getTitle());
                assertTrue(player.isPlaying());
        }
}
