/*
 * Opening the player on an empty music folder shows a message that names the folder.
 */
package com.example.musicplayer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmptyLibraryTest {

        @Test
        void anEmptyMusicFolderSaysSo(@TempDir Path runDir) throws Exception {
                TestGame.musicDir(runDir);
                // The game starts only after the folder exists, since the library is read from it
                // at start.
                TestGame game = TestGame.start();
                game.open();
                game.find("No OGG tracks found in config/music_player");
        }
}
