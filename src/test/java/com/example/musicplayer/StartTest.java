/*
 * The M key opens the player screen with the library track listed and the accent color from a
 * saved theme.json, and Escape closes it.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.musicplayer.screen.MusicPlayerScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class StartTest {

        @Test
        void theKeyOpensThePlayerWithTheLibraryAndTheSavedTheme(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                TestGame.copy("tone.ogg", music.resolve("Night Drive.ogg"));
                // Written before the game starts, so the screen opens with this accent.
                Files.writeString(music.resolve("theme.json"), "{\n  \"accent\": \"FF5555\"\n}");
                TestGame game = TestGame.start();
                assertNull(game.screen());

                assertInstanceOf(MusicPlayerScreen.class, game.open());
                game.find("Night Drive");
                // The title is drawn in the accent with full alpha added as FF.
                assertEquals(0xFFFF5555, game.find("In-Game Music Player").color());

                game.key(GLFW.GLFW_KEY_ESCAPE, 0);
                assertNull(game.screen());
        }
}
