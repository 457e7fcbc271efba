/*
 * Draws and runs a music player panel with a search header, a scrollable tab sidebar, a content
 * area for the selected tab, and a player bar. updateLayoutSize recomputes the panel rectangle
 * before every frame, click and scroll. Each mouse handler repeats its renderer's geometry, so a
 * layout change needs the same change in its handler. Tabs browse and play AudioPlayer's playlist,
 * import tracks, edit a track into metadata.json, set theme colours saved to theme.json, and edit
 * either JSON file as text with undo. Cover textures and lyrics are cached in static maps keyed by
 * normalized path and refreshed when a file's modification time changes.
 */
package com.example.musicplayer.screen;

import com.example.musicplayer.IngameMusicPlayer;
import com.example.musicplayer.audio.AudioPlayer;
import com.example.musicplayer.audio.MusicTrack;
import com.example.musicplayer.audio.TrackImportService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only screen. Theme colours, layout sizes and every form's text live in instance fields.
 * The thumbnail and lyrics caches are static, so they outlive one instance of the screen and are
 * shared by the next.
 */
@Environment(EnvType.CLIENT)
public class MusicPlayerScreen extends class_437 {

        /**
         * Pretty-printing Gson used only by updateTrackMetadata. Each key of metadata.json written
         * from the Edit tab lands on its own line, which keeps the file readable when it is opened
         * in the Json tab editor.
         */
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

        /**
         * Fixed sidebar width. The content area always starts at panel x + 82 and gets the rest of
         * backgroundWidth, in the renderers and in every click handler.
         */
        private static final int SIDEBAR_WIDTH = 82;
        /**
         * Header and player bar together take 110 px, so the sidebar and the content area are
         * backgroundHeight − 110 tall. At the default height of 276 that leaves 166 px.
         */
        private static final int HEADER_HEIGHT = 32;
        private static final int PLAYER_BAR_HEIGHT = 78;
        /**
         * Height of one Library row. scrollOffset counts in these rows, not in pixels, and
         * handleTrackListClick divides by it to find the row under the mouse.
         */
        private static final int ROW_HEIGHT = 24;
        /**
         * Gap kept between the panel and each screen edge. It is subtracted twice from the
         * available space in updateLayoutSize and is also the smallest panel x and y.
         */
        private static final int PANEL_MARGIN = 12;
        /**
         * Preferred panel size range. updateLayoutSize clamps the available space into it, but a
         * screen too small for the minimum still shrinks the panel below these values.
         */
        private static final int MIN_PANEL_WIDTH = 320;
        private static final int MAX_PANEL_WIDTH = 640;
        private static final int MIN_PANEL_HEIGHT = 228;
        private static final int MAX_PANEL_HEIGHT = 380;

        /**
         * Per-frame copies of the theme* fields that every draw call reads. updateTheme refreshes
         * them at the start of each frame. COLOR_BORDER and COLOR_DIM have no theme slot of their
         * own and are made by blending.
         */
        private int COLOR_ROW_HOVER;
        private int COLOR_BORDER;
        private int COLOR_DIM;
        private int COLOR_PANEL;
        private int COLOR_CONTENT_BACKGROUND;
        private int COLOR_DARK;
        private int COLOR_ROW;
        private int COLOR_ACCENT;
        private int COLOR_HIGHLIGHT;
        private int COLOR_PICKER_PANEL;
        private int COLOR_PICKER_HOVER;
        private int COLOR_DROP_AREA;
        private int COLOR_TEXT;
        private int COLOR_MUTED;

        /**
         * Registered texture identifier for each cover image. THUMBNAIL_SIZES holds its pixel size
         * and THUMBNAIL_LAST_MODIFIED the file's modification time. All three maps share the
         * normalized absolute path as key, and forgetThumbnail clears them together.
         */
        private static final Map<Path, class_2960> THUMBNAIL_TEXTURES = new HashMap<>();
        private static final Map<Path, int[]> THUMBNAIL_SIZES = new HashMap<>();
        private static final Map<Path, Long> THUMBNAIL_LAST_MODIFIED = new HashMap<>();
        /**
         * Lyrics text cache. LYRICS_LAST_MODIFIED holds the modification time the text was read
         * at, and LYRICS_NEXT_CHECK the earliest time the file may be checked again, so each file
         * is checked at most once per LYRICS_CHECK_INTERVAL_MS.
         */
        private static final Map<Path, String> LYRICS_CACHE = new HashMap<>();
        private static final Map<Path, Long> LYRICS_LAST_MODIFIED = new HashMap<>();
        private static final Map<Path, Long> LYRICS_NEXT_CHECK = new HashMap<>();
        /**
         * One second between file checks per lyrics path. Within that window readLyricsFile
         * returns the cached text without touching the disk, so an edit made outside the game
         * shows up about a second late at most.
         */
        private static final long LYRICS_CHECK_INTERVAL_MS = 1000L;

        /**
         * Width of the line-number gutter in the Json editor. The text area starts this far right
         * of the gutter's left edge, in both renderMetadata and handleMetadataClick.
         */
        private static final int LINE_NUMBER_WIDTH = 28;
        /**
         * Vertical pitch of each Json editor line. handleMetadataClick divides by it to map a y
         * position back to a line.
         */
        private static final int EDITOR_LINE_HEIGHT = 10;
        /**
         * Height of the breadcrumb bar above the editor. getEditorContentTop places the editor
         * text 3 px below it, and the file dropdown opens right at its bottom.
         */
        private static final int BREADCRUMB_H = 12;
        /**
         * Line pitch of the Info tab. buildInfoLines adds it after each line in both its measuring
         * and its drawing pass.
         */
        private static final int INFO_LINE_HEIGHT = 10;

        /**
         * Taken once from AudioPlayer.getInstance(). Playback, playlist and volume state are read
         * from it each frame and not kept in this screen.
         */
        private final AudioPlayer audioPlayer;

        /**
         * Starting panel size, overwritten by updateLayoutSize before any frame, click or scroll
         * uses it.
         */
        private int backgroundWidth = 480;
        private int backgroundHeight = 276;

        /**
         * Library list scroll in whole rows. maxScroll is recomputed by renderTrackList from the
         * filtered list, so the wheel handler uses the limit from the last drawn frame.
         */
        private int scrollOffset = 0;
        private int maxScroll = 0;
        private Tab selectedTab = Tab.LIBRARY;
        /**
         * Current search text, at most 64 characters after replaceSearchText. An empty string
         * means no filter and makes the header show the Search placeholder.
         */
        private String searchQuery = "";
        /**
         * True while the search box takes keyboard input. It comes last in the focus order of
         * method_25404 and method_25400, so any other focused field is served first.
         */
        private boolean searchFocused = false;
        /**
         * Set by a press on the volume slider and cleared by any left-button release. While it is
         * set, every drag event updates the volume, even after the mouse leaves the slider.
         */
        private boolean volumeDragging = false;
        /**
         * Sidebar scroll target in pixels. sidebarVisualScrollOffset eases toward it by 28% of the
         * gap each frame for a smooth scroll, while sidebar clicks test against the target value.
         */
        private int sidebarScrollOffset = 0;
        private float sidebarVisualScrollOffset = 0.0f;
        /**
         * Start times for the 260 ms intro and the 180 to 210 ms tab-change animations.
         * method_25426 resets both, and a sidebar click that changes the tab resets tabChangedAt.
         */
        private long screenOpenedAt = System.currentTimeMillis();
        private long tabChangedAt = System.currentTimeMillis();
        /**
         * Eased copies of the player's progress and volume that the bars draw, so a jump such as a
         * seek slides over a few frames instead of snapping.
         */
        private float animatedProgress = 0.0f;
        private float animatedVolume = 0.75f;

        /**
         * Add tab form: the last dropped audio, cover and lyrics files, the typed title, artist
         * and lyrics, and the focused field (-1 none, 0 title, 1 artist, 2 lyrics). addMessage
         * shows for four seconds after addMessageTime.
         */
        private Path addDroppedAudioPath;
        private Path addDroppedCoverPath;
        private Path addDroppedLyricsPath;
        private String addTitle = "";
        private String addArtist = "";
        private String addLyricsText = "";
        private boolean addLyricsSelectAll = false;
        private int addFocusedField = -1;
        private String addMessage = "";
        private long addMessageTime = 0L;

        /**
         * Edit tab state. editSelectedTrackIndex indexes the playlist, or is -1 for none, and the
         * other fields hold the unsaved form. editCoverRemoved and editLyricsRemoved mark a
         * pending removal that saveEditedTrack applies.
         */
        private int editSelectedTrackIndex = -1;
        private int editScrollOffset = 0;
        private Path editCoverPath;
        private boolean editCoverRemoved = false;
        private Path editLyricsPath;
        private String editLyricsText = "";
        private boolean editLyricsSelectAll = false;
        private boolean editLyricsRemoved = false;
        private String editTitle = "";
        private String editArtist = "";
        private int editFocusedField = -1;
        private String editMessage = "";
        private long editMessageTime = 0L;

        /**
         * Pixel scroll offsets for the Info and Theme tabs. The wheel only stops them at 0; their
         * render methods clamp the top end to the content height measured that frame.
         */
        private int infoScrollOffset = 0;
        private int customizeScrollOffset = 0;
        /**
         * The marquee clock restarts whenever the Playing tab sees a title that differs from
         * lastMarqueeTitle.
         */
        private long marqueeStartTime = System.currentTimeMillis();
        private String lastMarqueeTitle = "";

        /**
         * Pixel scroll of the lyrics panel on the Playing tab. It is reset to 0 on a title change
         * and clamped when the panel is drawn.
         */
        private int playingLyricsScrollOffset = 0;

        /**
         * Json tab editor. metadataText is the working text and metadataOriginal the text last
         * loaded or saved; the status line shows unsaved exactly when the two differ.
         */
        private String metadataText = "";
        private String metadataOriginal = "";
        /**
         * Whole-text snapshots. push adds at the head, so pop returns the newest state, and
         * metadataPushUndo drops from the tail to keep 100 entries.
         */
        private final Deque<String> undoStack = new ArrayDeque<>();
        private final Deque<String> redoStack = new ArrayDeque<>();
        private boolean metadataFocused = false;
        /**
         * Cursor as a char index into metadataText, from 0 to its length. Line and column are
         * derived from it with posToLineCol every frame.
         */
        private int metadataCursorPos = 0;
        /**
         * First visible editor line, and a horizontal shift in pixels that is subtracted from the
         * x of every drawn line and of the cursor.
         */
        private int metadataScrollLine = 0;
        private int metadataScrollCol = 0;
        /**
         * The cursor position that the editor view last scrolled to.
         */
        private int metadataScrolledCursorPos = -1;
        /**
         * Save or load result shown for three seconds in the editor's status line, in place of the
         * saved or unsaved marker.
         */
        private String metadataSaveMessage = "";
        private long metadataSaveMessageTime = 0L;
        /**
         * Reference time for every blinking cursor. The cursor shows during the first 500 ms of
         * each second after it, and key presses reset it so the cursor is visible while typing.
         */
        private long cursorBlinkStart = 0L;
        /**
         * Last text copied or read. readClipboard returns it when neither system clipboard source
         * gives a string.
         */
        private String clipboard = "";
        /**
         * Select-all flags set by ctrl+A for each text area. With one set, the next typed
         * character, paste, backspace or Enter replaces the whole field instead of acting at the
         * end or cursor.
         */
        private boolean searchSelectAll = false;
        private boolean addFieldSelectAll = false;
        private boolean editFieldSelectAll = false;
        private boolean metadataSelectAll = false;
        private boolean customFieldSelectAll = false;
        /**
         * Open state of the breadcrumb file menu, and whether the Json editor holds theme.json
         * (true) or metadata.json (false). editingTheme also picks the file that SAVE and RELOAD
         * use.
         */
        private boolean jsonDropdownOpen = false;
        private boolean editingTheme = false;

        /**
         * Current theme as ARGB ints. applyCustomField writes them from customFieldValues, and
         * updateTheme copies them into the COLOR_* fields each frame.
         */
        private int themeAccent = 0xFF1DB954;
        private int themeHighlight = 0xFF1DB954;
        private int themeDark = 0xFF0D0D0D;
        private int themePanel = 0xF0181818;
        private int themeContentBackground = 0xFF181818;
        private int themeRow = 0xFF1A1A1A;
        private int themeText = 0xFFFFFFFF;
        private int themeMuted = 0xFF888888;
        private int themePickerPanel = 0xFF202020;
        private int themePickerHover = 0xFF2A2A2A;
        private int themeDropArea = 0xFF143522;

        /**
         * Index into customFieldValues of the hex box being typed into, or -1 when none is
         * focused.
         */
        private int customFocusedField = -1;
        /**
         * Hex strings without '#' for the eleven theme slots. The index order matches
         * customFieldLabels, ThemePreset.colors, the applyCustomField switch and the keys of
         * saveTheme and loadTheme, so all of them must change together.
         */
        private String[] customFieldValues = {
            "1DB954",
            "1DB954",
            "0D0D0D",
            "181818",
            "1A1A1A",
            "FFFFFF",
            "888888",
            "202020",
            "2A2A2A",
            "143522",
            "181818"
        };

        /**
         * Labels drawn beside each hex box, in the same slot order as customFieldValues.
         */
        private final String[] customFieldLabels = {
            "Accent / Buttons",
            "Selected Highlight",
            "Dark Background",
            "Panel Background",
            "Row Background",
            "Text Color",
            "Muted Text",
            "Picker Background",
            "Picker Hover",
            "Drop Area Filled",
            "Content Background"
        };

        /**
         * Built-in palettes for the Theme tab grid. findMatchingThemePreset highlights a tile only
         * when all eleven of its values equal the current customFieldValues, ignoring case.
         */
        private static final ThemePreset[] THEME_PRESETS = {
            new ThemePreset("Default Green", "1DB954", "1DB954", "0D0D0D", "181818", "1A1A1A", "FFFFFF", "888888", "202020", "2A2A2A", "143522", "181818"),
            new ThemePreset("Minecraft Black", "AAAAAA", "2A2A2A", "050505", "111111", "1A1A1A", "FFFFFF", "909090", "161616", "242424", "242424", "111111"),
            new ThemePreset("Minecraft Dark Blue", "5555FF", "0000AA", "070913", "111428", "171B33", "EAF0FF", "99A7D6", "111428", "1E2348", "1E2348", "111428"),
            new ThemePreset("Minecraft Dark Green", "55FF55", "00AA00", "061006", "102010", "162816", "EEFFEE", "9ACB9A", "102010", "1D341D", "1D341D", "102010"),
            new ThemePreset("Minecraft Dark Aqua", "55FFFF", "00AAAA", "061111", "102323", "173030", "EEFFFF", "98D2D2", "102323", "204040", "204040", "102323"),
            new ThemePreset("Minecraft Dark Red", "FF5555", "AA0000", "120606", "261010", "321717", "FFECEC", "D49A9A", "261010", "3F2020", "3F2020", "261010"),
            new ThemePreset("Minecraft Dark Purple", "FF55FF", "AA00AA", "120612", "261026", "321732", "FFE8FF", "D49AD4", "261026", "3F203F", "3F203F", "261026"),
            new ThemePreset("Minecraft Gold", "FFAA00", "FFAA00", "151006", "2A2110", "352817", "FFF5E3", "D9BF87", "2A2110", "473617", "473617", "2A2110"),
            new ThemePreset("Minecraft Gray", "AAAAAA", "AAAAAA", "0E0E0E", "1E1E1E", "292929", "FFFFFF", "B8B8B8", "242424", "333333", "333333", "1E1E1E"),
            new ThemePreset("Minecraft Dark Gray", "AAAAAA", "555555", "090909", "171717", "202020", "EEEEEE", "9A9A9A", "171717", "292929", "292929", "171717"),
            new ThemePreset("Minecraft Blue", "5555FF", "5555FF", "090A18", "151638", "1D1F48", "F0F0FF", "AAADEC", "151638", "292B63", "292B63", "151638"),
            new ThemePreset("Minecraft Green", "55FF55", "55FF55", "071408", "123218", "1A4221", "F0FFF0", "A8E8A8", "123218", "245A2D", "245A2D", "123218"),
            new ThemePreset("Minecraft Aqua", "55FFFF", "55FFFF", "071414", "123434", "1A4444", "EFFFFF", "A8EDED", "123434", "266060", "266060", "123434"),
            new ThemePreset("Minecraft Red", "FF5555", "FF5555", "160808", "361616", "451E1E", "FFF0F0", "EDAAAA", "361616", "5C2929", "5C2929", "361616"),
            new ThemePreset("Minecraft Light Purple", "FF55FF", "FF55FF", "160816", "361636", "451E45", "FFF0FF", "EDADED", "361636", "5C295C", "5C295C", "361636"),
            new ThemePreset("Minecraft Yellow", "FFFF55", "FFFF55", "161608", "363616", "45451E", "FFFFF0", "EDEDAD", "363616", "5C5C29", "5C5C29", "363616"),
            new ThemePreset("Minecraft White", "FFFFFF", "FFFFFF", "0C0C0C", "202020", "2A2A2A", "FFFFFF", "CFCFCF", "2C2C2C", "3A3A3A", "3A3A3A", "202020")
        };

        /**
         * Pairs a display label with eleven hex strings. The constructor takes them in slot order
         * and stores them in that order, so colors[i] lines up with customFieldValues[i].
         */
        @Environment(EnvType.CLIENT)
        private static final class ThemePreset {

                private final String label;
                private final String[] colors;

                private ThemePreset(
                                String label,
                                String accent,
                                String highlight,
                                String dark,
                                String panel,
                                String row,
                                String text,
                                String muted,
                                String pickerPanel,
                                String pickerHover,
                                String dropArea,
                                String contentBackground) {
                        this.label = label;
                        // applyThemePreset clones this array, so later typing into a hex box never
                        // changes the preset itself.
                        this.colors = new String[] { accent, highlight, dark, panel, row, text, muted, pickerPanel, pickerHover,
                                        dropArea, contentBackground };
                }
        }

        /**
         * Sidebar tabs. values() order sets both the drawn order and the hit-test order, and label
         * is the text drawn on each tab.
         */
        @Environment(EnvType.CLIENT)
        private enum Tab {
                LIBRARY("Library"),
                NOW_PLAYING("Playing"),
                ADD("Add"),
                EDIT("Edit"),
                CUSTOMIZE("Theme"),
                METADATA("Json"),
                INFO("Info");

                final String label;

                Tab(String label) {
                        this.label = label;
                }
        }

        public MusicPlayerScreen(class_2561 title) {
                super(title);
                this.audioPlayer = AudioPlayer.getInstance();
        }

        /**
         * Loads theme.json into the form and theme fields, restarts the intro and tab animations,
         * and seeds the eased progress, volume and sidebar offset with their current targets so
         * nothing sweeps in from a stale value.
         */
        @Override
        protected void method_25426() {
                super.method_25426();
                loadTheme();
                this.screenOpenedAt = System.currentTimeMillis();
                this.tabChangedAt = this.screenOpenedAt;
                this.animatedProgress = this.audioPlayer.getProgress();
                this.animatedVolume = this.audioPlayer.getVolume();
                this.sidebarVisualScrollOffset = this.sidebarScrollOffset;
        }

        /**
         * Draws one frame. Theme colours and panel size are refreshed first because every later
         * draw call reads them. The panel starts 10 px low and rises during the 260 ms intro,
         * while a dark overlay over it fades out.
         */
        @Override
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
                DrawContext context = new DrawContext(matrices);
                updateTheme();
                updateLayoutSize();
                // Eases toward the player's values each frame. A factor of 0.18 closes 18% of the
                // gap, so a jump from 0 to 1 reads 0.18, then 0.33, then 0.45.
                this.animatedProgress = approach(this.animatedProgress, this.audioPlayer.getProgress(), 0.18f);
                this.animatedVolume = approach(this.animatedVolume, this.audioPlayer.getVolume(), 0.20f);
                // easeOutCubic of elapsed time over 260 ms. Halfway through, at 0.5, it gives
                // 0.875, so most of the motion happens early.
                float intro = easeOutCubic(animationProgress(this.screenOpenedAt, 260L));

                int x = getPanelX();
                int y = getPanelY() + Math.round((1.0f - intro) * 10.0f);

                drawPanelBackground(context, x, y);
                renderHeader(context, x, y);
                renderSidebar(context, x, y, mouseX, mouseY);
                renderMainContent(context, x, y, mouseX, mouseY);
                renderPlayerBar(context, x, y, mouseX, mouseY);

                // Drawn last so it covers every section. Its alpha is COLOR_DARK's alpha times up
                // to 0.55, falling to nothing as the intro ends.
                if (intro < 1.0f) {
                        context.fill(x, y, x + this.backgroundWidth, y + this.backgroundHeight,
                                        withAlpha(this.COLOR_DARK, (1.0f - intro) * 0.55f));
                }
        }

        @Override
        public boolean method_25421() {
                return false;
        }

        /**
         * Copies the theme into the COLOR_* fields. Row hover reuses the picker hover colour, the
         * border is the row colour moved 22% toward text, and dim text is the dark colour moved
         * 40% toward text, so these follow any theme without their own slot.
         */
        private void updateTheme() {
                this.COLOR_PANEL = this.themePanel;
                this.COLOR_CONTENT_BACKGROUND = this.themeContentBackground;
                this.COLOR_DARK = this.themeDark;
                this.COLOR_ROW = this.themeRow;
                this.COLOR_ACCENT = this.themeAccent;
                this.COLOR_HIGHLIGHT = this.themeHighlight;
                this.COLOR_PICKER_PANEL = this.themePickerPanel;
                this.COLOR_PICKER_HOVER = this.themePickerHover;
                this.COLOR_DROP_AREA = this.themeDropArea;
                this.COLOR_TEXT = this.themeText;
                this.COLOR_MUTED = this.themeMuted;
                this.COLOR_ROW_HOVER = this.themePickerHover;
                this.COLOR_BORDER = blendColor(this.themeRow, this.themeText, 0.22f);
                this.COLOR_DIM = blendColor(this.themeDark, this.themeText, 0.40f);
        }

        /**
         * Fits the panel to the sizes in field_22789 and field_22790 minus a 12 px margin on each
         * side. Example: 300 wide gives 276 available, the clamp raises that to 320, and the final
         * check pulls it back to 276. Available space never drops below 260 by 190, so on very
         * small screens the panel can reach past the edge.
         */
        private void updateLayoutSize() {
                int availableWidth = Math.max(260, this.field_22789 - PANEL_MARGIN * 2);
                int availableHeight = Math.max(190, this.field_22790 - PANEL_MARGIN * 2);
                this.backgroundWidth = Math.min(MAX_PANEL_WIDTH, Math.max(MIN_PANEL_WIDTH, availableWidth));
                this.backgroundHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(MIN_PANEL_HEIGHT, availableHeight));

                if (this.backgroundWidth > availableWidth)
                        this.backgroundWidth = availableWidth;
                if (this.backgroundHeight > availableHeight)
                        this.backgroundHeight = availableHeight;
        }

        /**
         * Centres the panel but never puts it closer than PANEL_MARGIN to the left or top edge.
         */
        private int getPanelX() {
                return Math.max(PANEL_MARGIN, (this.field_22789 - this.backgroundWidth) / 2);
        }

        private int getPanelY() {
                return Math.max(PANEL_MARGIN, (this.field_22790 - this.backgroundHeight) / 2);
        }

        /**
         * Fills the panel and draws a one-pixel frame outside it. Only the top edge pulses toward
         * the accent, by at most 18%.
         */
        private void drawPanelBackground(DrawContext context, int x, int y) {
                context.fill(x, y, x + this.backgroundWidth, y + this.backgroundHeight, this.COLOR_PANEL);
                int animatedBorder = blendColor(this.COLOR_BORDER, this.COLOR_ACCENT, softPulse(0.18f));
                context.fill(x - 1, y - 1, x + this.backgroundWidth + 1, y, animatedBorder);
                context.fill(x - 1, y + this.backgroundHeight, x + this.backgroundWidth + 1, y + this.backgroundHeight + 1,
                                this.COLOR_BORDER);
                context.fill(x - 1, y, x, y + this.backgroundHeight, this.COLOR_BORDER);
                context.fill(x + this.backgroundWidth, y, x + this.backgroundWidth + 1, y + this.backgroundHeight,
                                this.COLOR_BORDER);
        }

        /**
         * Draws the title in the accent when it contrasts enough with the header, then the search
         * box sized by getSearchBoxWidth and anchored 12 px from the panel's right edge, the same
         * rectangle handleSearchClick tests.
         */
        private void renderHeader(DrawContext context, int x, int y) {
                context.fill(x, y, x + this.backgroundWidth, y + HEADER_HEIGHT, this.COLOR_DARK);
                context.drawText(this.field_22793, "In-Game Music Player", x + 10, y + 11, readableAccentOn(this.COLOR_DARK),
                                true);
                int searchBoxX = getSearchBoxX(x);
                int searchBoxY = getSearchBoxY(y);
                int searchBoxWidth = getSearchBoxWidth();
                int searchBoxHeight = 16;

                context.fill(searchBoxX, searchBoxY, searchBoxX + searchBoxWidth, searchBoxY + searchBoxHeight,
                                this.searchFocused ? this.COLOR_PICKER_HOVER : this.COLOR_ROW);
                context.fill(searchBoxX, searchBoxY, searchBoxX + searchBoxWidth, searchBoxY + 1,
                                this.searchFocused ? this.COLOR_ACCENT : this.COLOR_BORDER);

                String displayText = this.searchQuery.isEmpty() ? "Search" : this.searchQuery;
                int textColor = this.searchQuery.isEmpty() ? this.COLOR_DIM : this.COLOR_TEXT;
                // The query is cut to the box width by trim, and the cursor goes after the shown
                // text, so after a long query it sits after the '...' rather than at the true end.
                String shown = trim(displayText, searchBoxWidth - 8);
                context.drawText(this.field_22793, shown, searchBoxX + 4, searchBoxY + 4, textColor, false);
                if (this.searchFocused) {
                        boolean cursorVisible = ((System.currentTimeMillis() - this.cursorBlinkStart) % 1000L) < 500L;
                        if (cursorVisible) {
                                int cursorX = this.searchQuery.isEmpty() ? searchBoxX + 4
                                                : searchBoxX + 4 + this.field_22793.method_1727(shown);
                                context.drawText(this.field_22793, "|", cursorX, searchBoxY + 4, this.COLOR_TEXT, false);
                        }
                }
        }

        private void renderSidebar(DrawContext context, int x, int y, int mouseX, int mouseY) {
                int sidebarY = y + HEADER_HEIGHT;
                int sidebarHeight = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;

                context.fill(x, sidebarY, x + SIDEBAR_WIDTH, sidebarY + sidebarHeight, this.COLOR_DARK);

                int maxSidebarScroll = getSidebarMaxScroll();
                // Clamped here because the panel height, and with it the maximum scroll, can
                // change between frames after a resize.
                this.sidebarScrollOffset = Math.max(0, Math.min(this.sidebarScrollOffset, maxSidebarScroll));
                this.sidebarVisualScrollOffset = approach(this.sidebarVisualScrollOffset, this.sidebarScrollOffset, 0.28f);

                context.enableScissor(x, sidebarY, x + SIDEBAR_WIDTH, sidebarY + sidebarHeight);

                // Tabs start 8 px below the sidebar top with a 34 px pitch, the same numbers
                // handleSidebarClick and getSidebarMaxScroll use.
                int tabY = sidebarY + 8 - Math.round(this.sidebarVisualScrollOffset);
                float tabEase = easeOutCubic(animationProgress(this.tabChangedAt, 210L));

                for (Tab tab : Tab.values()) {
                        // Tabs wholly outside the sidebar skip drawing, but tabY still advances
                        // below so the later tabs land in the right place.
                        boolean visible = tabY + 28 >= sidebarY && tabY <= sidebarY + sidebarHeight;
                        boolean selected = tab == this.selectedTab;
                        boolean hovered = visible && mouseX >= x && mouseX <= x + SIDEBAR_WIDTH && mouseY >= tabY
                                        && mouseY <= tabY + 28;

                        // The selected tab's background blends from the hover colour to the
                        // highlight over 210 ms after a tab change, while the tab slides in from 9
                        // px to the right.
                        int bgColor = selected ? blendColor(this.COLOR_ROW_HOVER, this.COLOR_HIGHLIGHT, tabEase)
                                        : (hovered ? this.COLOR_ROW_HOVER : this.COLOR_DARK);
                        int textColor = selected ? readableTextOn(bgColor) : (hovered ? 0xFFBBBBBB : this.COLOR_MUTED);

                        if (visible) {
                                int slide = selected ? Math.round((1.0f - tabEase) * 9.0f) : 0;
                                context.fill(x + 6 + slide, tabY, x + SIDEBAR_WIDTH - 6, tabY + 28, bgColor);

                                if (selected) {
                                        context.fill(x + 6 + slide, tabY, x + 9 + slide, tabY + 28, textColor);
                                }

                                context.drawText(this.field_22793, tab.label, x + 12 + slide, tabY + 10, textColor, false);
                        }

                        tabY += 28 + 6;
                }

                context.disableScissor();

                // Thumb height is the visible share of the tab column. Example: sidebar 166 px
                // with 80 px of scroll gives 166·166/246 = 112 px, never under 16.
                if (maxSidebarScroll > 0) {
                        int trackX = x + SIDEBAR_WIDTH - 4;
                        int thumbHeight = Math.max(16, sidebarHeight * sidebarHeight / (sidebarHeight + maxSidebarScroll));
                        int thumbY = sidebarY + (int) ((sidebarHeight - thumbHeight)
                                        * ((float) this.sidebarScrollOffset / maxSidebarScroll));
                        context.fill(trackX, sidebarY, trackX + 2, sidebarY + sidebarHeight, this.COLOR_BORDER);
                        context.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, this.COLOR_ACCENT);
                }
        }

        /**
         * Fills the content area and dispatches to the selected tab's renderer. A RuntimeException
         * from any tab is logged and replaced by a message, so one failing tab does not stop the
         * player bar from drawing.
         */
        private void renderMainContent(DrawContext context, int x, int y, int mouseX, int mouseY) {
                int contentX = x + SIDEBAR_WIDTH;
                int contentY = y + HEADER_HEIGHT;
                int contentWidth = this.backgroundWidth - SIDEBAR_WIDTH;
                int contentHeight = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;

                context.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight,
                                this.COLOR_CONTENT_BACKGROUND);

                try {
                        switch (this.selectedTab) {
                                case LIBRARY -> renderTrackList(context, contentX, contentY, contentWidth, contentHeight,
                                                mouseX, mouseY);
                                case NOW_PLAYING -> {
                                        // Only the Playing tab gets an outer clip here; the other
                                        // renderers set their own scissor regions.
                                        context.enableScissor(contentX, contentY, contentX + contentWidth,
                                                        contentY + contentHeight);
                                        renderNowPlaying(context, contentX, contentY, contentWidth, contentHeight);
                                        context.disableScissor();
                                }
                                case ADD -> renderAddTrack(context, contentX, contentY, contentWidth, contentHeight, mouseX,
                                                mouseY);
                                case EDIT -> renderEditTrack(context, contentX, contentY, contentWidth, contentHeight, mouseX,
                                                mouseY);
                                case CUSTOMIZE -> renderCustomize(context, contentX, contentY, contentWidth, contentHeight,
                                                mouseX, mouseY);
                                case METADATA -> renderMetadata(context, contentX, contentY, contentWidth, contentHeight,
                                                mouseX, mouseY);
                                case INFO -> renderInfo(context, contentX, contentY, contentWidth, contentHeight);
                        }

                        // Dark fade over the content for 180 ms after a tab change, starting at
                        // 45% of COLOR_DARK's alpha.
                        float transitionShade = 1.0f - easeOutCubic(animationProgress(this.tabChangedAt, 180L));
                        if (transitionShade > 0.0f) {
                                context.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight,
                                                withAlpha(this.COLOR_DARK, transitionShade * 0.45f));
                        }
                } catch (RuntimeException e) {
                        IngameMusicPlayer.LOGGER.error("Music player screen failed to render tab {}", this.selectedTab, e);
                        drawCenteredText(context, "Could not render this tab", contentX,
                                        contentY + contentHeight / 2 - 6,
                                        contentWidth, this.COLOR_DIM);
                }
        }

        /**
         * Draws the filtered playlist as rows of title, artist and duration. Rows are laid out
         * from scrollOffset·24 px above the list top, rows outside the list skip drawing, and the
         * scissor clips partial ones. Example: at width 398 the artist column starts 222 px in and
         * the duration 46 px from the right.
         */
        private void renderTrackList(DrawContext context, int x, int y, int width, int height, int mouseX, int mouseY) {
                List<MusicTrack> tracks = getFilteredTracks();
                // Only whole rows below the 24 px column heading count as visible.
                int visibleRows = Math.max(1, (height - 24) / ROW_HEIGHT);
                // Example: 166 px of content gives (166 − 24)/24 = 5 whole rows, so 12 tracks
                // allow scrollOffset from 0 to 7.
                this.maxScroll = Math.max(0, tracks.size() - visibleRows);
                this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScroll));

                int artistX = x + Math.max(128, width * 56 / 100);
                int durationX = x + width - 46;
                // Floors of 72 and 48 px keep some title and artist text visible even when the
                // columns get narrow.
                int titleMaxWidth = Math.max(72, artistX - x - 54);
                int artistMaxWidth = Math.max(48, durationX - artistX - 8);

                context.drawText(this.field_22793, "Title", x + 10, y + 8, this.COLOR_MUTED, false);
                context.drawText(this.field_22793, "Artist", artistX, y + 8, this.COLOR_MUTED, false);
                context.fill(x + 8, y + 20, x + width - 8, y + 21, this.COLOR_BORDER);

                int listY = y + 24;
                int listHeight = height - 24;
                context.enableScissor(x, listY, x + width, y + height);

                int rowY = listY - this.scrollOffset * ROW_HEIGHT;
                for (int i = 0; i < tracks.size(); i++) {
                        MusicTrack track = tracks.get(i);
                        if (rowY + ROW_HEIGHT < listY || rowY > y + height) {
                                rowY += ROW_HEIGHT;
                                continue;
                        }

                        boolean hovered = mouseX >= x + 6 && mouseX <= x + width - 6 && mouseY >= rowY
                                        && mouseY <= rowY + ROW_HEIGHT;
                        boolean current = this.audioPlayer.isCurrentTrack(track);

                        // 20% accent brightness for active row background
                        int ar = ((this.themeAccent >> 16) & 0xFF) / 5;
                        int ag = ((this.themeAccent >> 8)  & 0xFF) / 5;
                        int ab = (this.themeAccent         & 0xFF) / 5;
                        // Example: accent 1DB954 gives 29/5, 185/5 and 84/5, that is 5, 37 and 16,
                        // so the row is 0xFF052510, always opaque.
                        int activeRowColor = 0xFF000000 | (ar << 16) | (ag << 8) | ab;

                        int rowColor = current ? activeRowColor
                                        : (hovered ? this.COLOR_ROW_HOVER : this.COLOR_ROW);
                        context.fill(x + 6, rowY, x + width - 6, rowY + ROW_HEIGHT - 2, rowColor);

                        if (hovered && !current) {
                                context.fill(x + 6, rowY, x + width - 6, rowY + 1, withAlpha(this.COLOR_ACCENT, 0.22f));
                        }

                        // The current track gets a pulsing stripe at its left edge and, while
                        // audio plays, the animated bars indicator.
                        if (current) {
                                int pulseColor = blendColor(this.COLOR_ACCENT, this.COLOR_TEXT, softPulse(0.18f));
                                context.fill(x + 6, rowY, x + 9, rowY + ROW_HEIGHT - 2, pulseColor);
                                if (this.audioPlayer.isPlaying()) {
                                        drawPlayingIndicator(context, x + 14, rowY + 7);
                                }
                        }

                        // The title moves from x + 14 to x + 30 only while the current track
                        // plays, leaving room for the 10 px wide indicator drawn at x + 14.
                        int titleX = (current && this.audioPlayer.isPlaying()) ? x + 30 : x + 14;
                        context.drawText(this.field_22793, trim(track.getTitle(), titleMaxWidth), titleX, rowY + 7,
                                        current ? this.COLOR_ACCENT : this.COLOR_TEXT, false);
                        context.drawText(this.field_22793, trim(track.getArtist(), artistMaxWidth), artistX, rowY + 7,
                                        0xFFBBBBBB, false);
                        // Durations of zero or less, or not a number, show as --:--.
                        context.drawText(this.field_22793, formatOptionalTime(track.getDuration()), durationX, rowY + 7,
                                        this.COLOR_MUTED, false);

                        rowY += ROW_HEIGHT;
                }

                context.disableScissor();

                // The empty message tells apart a search that filtered everything out from an
                // empty playlist.
                if (tracks.isEmpty()) {
                        String message = this.searchQuery.isEmpty() ? "No OGG tracks found in config/music_player"
                                        : "No tracks match your search";
                        drawCenteredText(context, message, x, y + 58, width, this.COLOR_DIM);
                }

                // renderScrollBar divides by maxScroll, so this check also keeps it from dividing
                // by zero.
                if (this.maxScroll > 0) {
                        renderScrollBar(context, x + width - 5, listY, listHeight);
                }
        }

        /**
         * Thumb height is the visible share of totalHeight, at least 16 px. Math.max(1, …) keeps
         * the position division defined when content barely exceeds the view.
         */
        private void renderInfoScrollBar(DrawContext context, int x, int y, int viewHeight, int totalHeight) {
                context.fill(x, y, x + 2, y + viewHeight, this.COLOR_BORDER);
                int thumbHeight = Math.max(16, viewHeight * viewHeight / totalHeight);
                int thumbY = y + (int) ((viewHeight - thumbHeight)
                                * ((float) this.infoScrollOffset / Math.max(1, totalHeight - viewHeight)));
                context.fill(x, thumbY, x + 2, thumbY + thumbHeight, this.COLOR_ACCENT);
        }

        /**
         * Library scroll bar in row units: thumb = height·rows / (maxScroll + rows). Example: 142
         * px with 5 rows and maxScroll 7 gives 142·5/12 = 59 px. The caller must ensure maxScroll
         * is above 0 for the position division.
         */
        private void renderScrollBar(DrawContext context, int x, int y, int height) {
                // background track
                context.fill(x, y, x + 2, y + height, this.COLOR_BORDER);
                // thumb
                int thumbHeight = Math.max(16, height * (height / ROW_HEIGHT) / (this.maxScroll + height / ROW_HEIGHT));
                int thumbY = y + (int) ((height - thumbHeight) * ((float) this.scrollOffset / this.maxScroll));
                context.fill(x, thumbY, x + 2, thumbY + thumbHeight, this.COLOR_ACCENT);
        }

        /**
         * Puts the cover box on the left and title, artist, status and length to its right, then
         * fills the rest of that column with lyrics. When the text column would be under 100 px
         * wide, the text moves below the cover and spans the full width.
         */
        private void renderNowPlaying(DrawContext context, int x, int y, int width, int height) {
                MusicTrack current = this.audioPlayer.getCurrentTrack();
                if (current == null) {
                        drawCenteredText(context, "Nothing playing", x, y + height / 2 - 5, width, this.COLOR_DIM);
                        return;
                }

                String title = safeText(current.getTitle(), "Unknown Track");
                String artist = safeText(current.getArtist(), "Unknown Artist");
                boolean playing = this.audioPlayer.isPlaying();
                float trackDuration = this.audioPlayer.getDuration();

                // Cover side: 38% of the width but at least 150, capped at height − 24, then
                // raised to at least 96. Example: width 398, height 166 gives max(150, 151) = 151,
                // then min(142, 151) = 142.
                int boxSize = Math.min(height - 24, Math.max(150, width * 38 / 100));
                boxSize = Math.max(96, boxSize);

                int boxX = x + 8;
                int boxY = y + 8;

                context.fill(boxX, boxY, boxX + boxSize, boxY + boxSize, this.COLOR_ROW);
                context.fill(boxX, boxY, boxX + boxSize, boxY + 3, this.COLOR_ACCENT);
                // Falls back to a PLAYING or PAUSED label when the track has no cover or it fails
                // to load.
                if (!drawThumbnail(context, current, boxX, boxY, boxSize)) {
                        drawCenteredText(context, playing ? "PLAYING" : "PAUSED", boxX, boxY + boxSize / 2 - 14,
                                        boxSize, playing ? this.COLOR_ACCENT : this.COLOR_MUTED);
                }

                int textX = boxX + boxSize + 16;
                // Example: width 398 with a 142 px cover leaves 398 − 8 − 142 − 16 − 12 = 220 px
                // for text.
                int textMaxWidth = x + width - textX - 12;
                int ty = boxY + 12;

                if (textMaxWidth < 100) {
                        textX = x + 8;
                        textMaxWidth = width - 16;
                        ty = boxY + boxSize + 10;
                }

                // Title + artist with marquee scrolling
                int lineH = 20;
                // A new title restarts the marquee and returns the lyrics panel to the top, so a
                // track change never keeps the old song's lyric scroll.
                if (!title.equals(this.lastMarqueeTitle)) {
                        this.lastMarqueeTitle = title;
                        this.marqueeStartTime = System.currentTimeMillis();
                        this.playingLyricsScrollOffset = 0;
                }
                int titleW = this.field_22793.method_1727(title);
                // Titles wider than the column scroll: 2 s still, then 1 px per 40 ms until the
                // end shows with 8 px spare, 2 s still, then a jump back. Example: a 300 px title
                // in 220 px scrolls 88 px over a 2000 + 3520 + 2000 = 7520 ms cycle; 3000 ms in,
                // the offset is 25 px.
                if (titleW <= textMaxWidth) {
                        context.drawText(this.field_22793, title, textX, ty, this.COLOR_TEXT, true);
                } else {
                        long elapsed = System.currentTimeMillis() - this.marqueeStartTime;
                        int pauseMs = 2000;
                        int scrollPx = titleW - textMaxWidth + 8;
                        int cycleDuration = pauseMs + scrollPx * 40 + pauseMs;
                        int phase = (int) (elapsed % cycleDuration);
                        int offset;
                        if (phase < pauseMs) offset = 0;
                        else if (phase < pauseMs + scrollPx * 40) offset = (phase - pauseMs) / 40;
                        else offset = scrollPx;
                        context.enableScissor(textX, ty - 1, textX + textMaxWidth, ty + lineH + 1);
                        context.drawText(this.field_22793, title, textX - offset, ty, this.COLOR_TEXT, true);
                        context.disableScissor();
                }
                ty += lineH + 6;
                int artistW = this.field_22793.method_1727(artist);
                // The artist uses the same clock as the title, so both pause together while each
                // scrolls its own distance.
                if (artistW <= textMaxWidth) {
                        context.drawText(this.field_22793, artist, textX, ty, 0xFFCCCCCC, false);
                } else {
                        long elapsed = System.currentTimeMillis() - this.marqueeStartTime;
                        int pauseMs = 2000;
                        int scrollPx = artistW - textMaxWidth + 8;
                        int cycleDuration = pauseMs + scrollPx * 40 + pauseMs;
                        int phase = (int) (elapsed % cycleDuration);
                        int offset;
                        if (phase < pauseMs) offset = 0;
                        else if (phase < pauseMs + scrollPx * 40) offset = (phase - pauseMs) / 40;
                        else offset = scrollPx;
                        context.enableScissor(textX, ty - 1, textX + textMaxWidth, ty + lineH + 1);
                        context.drawText(this.field_22793, artist, textX - offset, ty, 0xFFCCCCCC, false);
                        context.disableScissor();
                }
                ty += lineH + 4;

                context.drawText(this.field_22793, playing ? "Status: playing" : "Status: paused", textX, ty,
                                this.COLOR_MUTED, false);
                ty += lineH;
                context.drawText(this.field_22793, "Length: " + formatTime(trackDuration), textX, ty, this.COLOR_MUTED,
                                false);
                ty += lineH + 4;

                // Lyrics fill the remaining panel height
                int lyricsH = (y + height) - ty - 6;
                if (lyricsH >= 34) renderLyricsPanel(context, current, textX, ty, textMaxWidth, lyricsH);
        }

        /**
         * Draws (draw=true) or only measures (draw=false) the info content starting at y.
         * Returns total content height.
         */
        private int buildInfoLines(DrawContext context, int x, int y, int width, boolean draw) {
                // The same sequence of ly steps runs in both passes, so measuring and drawing
                // always agree on height. A new line needs its ly step outside the if (draw).
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                int lx = x + 12;
                int lh = INFO_LINE_HEIGHT;
                int sh = 4; // section gap
                int ly = y + 8;

                // Library
                if (draw)
                        context.drawText(this.field_22793, "Library", lx, ly, this.COLOR_ACCENT, true);
                ly += lh + sh;
                if (draw)
                        context.drawText(this.field_22793, "Tracks found: " + tracks.size(), lx, ly, 0xFFBBBBBB, false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "Folder: config/music_player", lx, ly, 0xFFBBBBBB, false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "Format: OGG Vorbis / MP3", lx, ly, 0xFFBBBBBB, false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "Audio output: system default", lx, ly, 0xFFBBBBBB, false);
                ly += lh + 8;

                // Separator
                if (draw)
                        context.fill(lx, ly, x + width - 12, ly + 1, this.COLOR_BORDER);
                ly += 6;

                // Help section
                if (draw)
                        context.drawText(this.field_22793, "How to Use the Metadata Editor", lx, ly, this.COLOR_ACCENT,
                                        true);
                ly += lh + sh;
                if (draw)
                        context.drawText(this.field_22793, "Give your tracks titles, artists, cover art, and lyrics",
                                        lx, ly, 0xFFBBBBBB, false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "instead of showing raw filenames.", lx, ly, 0xFFBBBBBB,
                                        false);
                ly += lh + sh;
                if (draw)
                        context.drawText(this.field_22793, "JSON structure example:", lx, ly, this.COLOR_TEXT, true);
                ly += lh + 2;

                // JSON block with background
                int blockX = lx;
                int blockW = width - 24;
                int blockLines = 10;
                int blockH = blockLines * lh + 4;
                if (draw) {
                        context.fill(blockX, ly, blockX + blockW, ly + blockH, 0xFF0D0D0D);
                        context.fill(blockX, ly, blockX + blockW, ly + 1, this.COLOR_BORDER);
                        context.fill(blockX, ly + blockH - 1, blockX + blockW, ly + blockH, this.COLOR_BORDER);
                        int jx = blockX + 4;
                        int jy = ly + 3;
                        context.drawText(this.field_22793, "{", jx, jy, 0xFFFFFFFF, false);
                        jy += lh;
                        context.drawText(this.field_22793, "  \"tracks\": {", jx, jy, 0xFFFFFFFF, false);
                        jy += lh;
                        context.drawText(this.field_22793, "    \"song.ogg\": {", jx, jy, 0xFF88CC88, false);
                        jy += lh;
                        context.drawText(this.field_22793, "      \"title\": \"My Song\",", jx, jy, 0xFFFFCC88, false);
                        jy += lh;
                        context.drawText(this.field_22793, "      \"artist\": \"Artist\",", jx, jy, 0xFFFFCC88, false);
                        jy += lh;
                        context.drawText(this.field_22793, "      \"thumbnail\": \"covers/img.png\",", jx, jy, 0xFFFFCC88, false);
                        jy += lh;
                        context.drawText(this.field_22793, "      \"lyrics\": \"lyrics/song.txt\"", jx, jy, 0xFFFFCC88, false);
                        jy += lh;
                        context.drawText(this.field_22793, "    }", jx, jy, 0xFFFFFFFF, false);
                        jy += lh;
                        context.drawText(this.field_22793, "  }", jx, jy, 0xFFFFFFFF, false);
                        jy += lh;
                        context.drawText(this.field_22793, "}", jx, jy, 0xFFFFFFFF, false);
                }
                ly += blockH + sh;

                // Rules
                if (draw)
                        context.drawText(this.field_22793, "Rules:", lx, ly, this.COLOR_TEXT, true);
                ly += lh + 2;
                if (draw)
                        context.drawText(this.field_22793, "1. File name MUST include .ogg or .mp3 extension", lx, ly,
                                        0xFFBBBBBB, false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "   Correct: song.ogg / song.mp3   Wrong: song",
                                        lx, ly, this.COLOR_MUTED, false);
                ly += lh + 2;
                if (draw)
                        context.drawText(this.field_22793, "2. Everything is case-sensitive.", lx, ly, 0xFFBBBBBB,
                                        false);
                ly += lh + 2;
                if (draw)
                        context.drawText(this.field_22793, "3. Paths are relative to config/music_player", lx, ly,
                                        0xFFBBBBBB, false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "   Covers: covers/image.png", lx, ly, this.COLOR_MUTED,
                                        false);
                ly += lh;
                if (draw)
                        context.drawText(this.field_22793, "   Lyrics: lyrics/song.txt", lx, ly, this.COLOR_MUTED,
                                        false);
                ly += lh + 2;
                if (draw)
                        context.drawText(this.field_22793, "4. Press SAVE to apply changes.", lx, ly, 0xFFBBBBBB, false);

                ly += lh + 12;
                // Height relative to the starting y, which lets renderInfo measure with y = 0.
                return ly - y;
        }

        /**
         * Measures first with a null context, which buildInfoLines does not touch while draw is
         * false, then draws shifted up by the clamped scroll inside a scissor.
         */
        private void renderInfo(DrawContext context, int x, int y, int width, int height) {
                int totalHeight = buildInfoLines(null, x, 0, width, false);
                int maxInfoScroll = Math.max(0, totalHeight - height);
                this.infoScrollOffset = Math.max(0, Math.min(this.infoScrollOffset, maxInfoScroll));

                context.enableScissor(x, y, x + width, y + height);
                buildInfoLines(context, x, y - this.infoScrollOffset, width, true);
                context.disableScissor();

                if (maxInfoScroll > 0) {
                        renderInfoScrollBar(context, x + width - 5, y, height, totalHeight);
                }
        }

        /**
         * Top of the editor text area: the breadcrumb bar plus a 3 px gap. Both renderMetadata and
         * handleMetadataClick use it.
         */
        private int getEditorContentTop(int editorTop) {
                return editorTop + BREADCRUMB_H + 3;
        }

        /**
         * Same two-pass pattern as renderInfo: measure, clamp customizeScrollOffset, then draw
         * shifted and clipped. The scroll bar uses the same thumb formula as renderInfoScrollBar,
         * with the Theme offset.
         */
        private void renderCustomize(DrawContext context, int x, int y, int width, int height, int mouseX, int mouseY) {
                int totalHeight = buildCustomizeLines(context, x, y, width, height, mouseX, mouseY, false);
                int maxCustomizeScroll = Math.max(0, totalHeight - height);
                this.customizeScrollOffset = Math.max(0, Math.min(this.customizeScrollOffset, maxCustomizeScroll));

                context.enableScissor(x, y, x + width, y + height);
                buildCustomizeLines(context, x, y - this.customizeScrollOffset, width, height, mouseX, mouseY, true);
                context.disableScissor();

                if (maxCustomizeScroll > 0) {
                        int thumbHeight = Math.max(16, height * height / totalHeight);
                        int thumbY = y + (int) ((height - thumbHeight) * ((float) this.customizeScrollOffset
                                        / Math.max(1, totalHeight - height)));
                        context.fill(x + width - 5, y, x + width - 3, y + height, this.COLOR_BORDER);
                        context.fill(x + width - 5, thumbY, x + width - 3, thumbY + thumbHeight, this.COLOR_ACCENT);
                }
        }

        /**
         * Lays out the heading, preset grid, hex field grid, notes and reset button.
         * handleCustomizeClick repeats these offsets (52 px to the grid, 8 px after it, 42 px from
         * the fields to the button), so both must change together. Hover tests use the shifted y,
         * so they match what is drawn.
         */
        private int buildCustomizeLines(DrawContext context, int x, int y, int width, int height, int mouseX, int mouseY,
                        boolean draw) {
                int lx = x + 12;
                int ly = y + 10;
                int fieldW = 80;
                int fieldH = 14;
                int rowH = 22;

                if (draw)
                        context.drawText(this.field_22793, "Theme Customization", lx, ly, this.COLOR_ACCENT, true);
                ly += 14;

                if (draw)
                        context.drawText(this.field_22793, "Edit hex color codes below (without #)", lx, ly,
                                        this.COLOR_MUTED, false);
                ly += 14;

                if (draw) context.drawText(this.field_22793, "Theme Presets", lx, ly, this.COLOR_TEXT, true);
                ly += 14;
                int pickerX = lx;
                int pickerW = width - 24;
                int pickerGap = 4;
                int pickerTileH = 18;
                int pickerCols = getThemePresetColumns(width);
                // Example: width 398 gives pickerW 374, two columns and tiles of (374 − 4)/2 = 185
                // px. Under 340 there is one column, at least 92 px wide.
                int pickerTileW = Math.max(92, (pickerW - pickerGap * (pickerCols - 1)) / pickerCols);
                // −1 when the current colours match no preset, in which case no tile is
                // highlighted.
                int selectedPreset = findMatchingThemePreset();
                for (int i = 0; i < THEME_PRESETS.length; i++) {
                        int col = i % pickerCols;
                        int row = i / pickerCols;
                        int tileX = pickerX + col * (pickerTileW + pickerGap);
                        int tileY = ly + row * (pickerTileH + pickerGap);
                        boolean selected = i == selectedPreset;
                        boolean hovered = mouseX >= tileX && mouseX <= tileX + pickerTileW
                                        && mouseY >= tileY && mouseY <= tileY + pickerTileH;
                        if (draw) {
                                int bg = selected ? this.COLOR_HIGHLIGHT
                                                : hovered ? this.COLOR_PICKER_HOVER : this.COLOR_PICKER_PANEL;
                                context.fill(tileX, tileY, tileX + pickerTileW, tileY + pickerTileH, bg);
                                context.fill(tileX, tileY, tileX + pickerTileW, tileY + 1,
                                                selected ? readableTextOn(bg) : this.COLOR_BORDER);
                                // Two swatches per tile show the preset's accent and highlight,
                                // forced opaque.
                                context.fill(tileX + 4, tileY + 4, tileX + 10, tileY + 12, 0xFF000000 | parseHex(THEME_PRESETS[i].colors[0]));
                                context.fill(tileX + 11, tileY + 4, tileX + 17, tileY + 12, 0xFF000000 | parseHex(THEME_PRESETS[i].colors[1]));
                                context.drawText(this.field_22793, trim(THEME_PRESETS[i].label, pickerTileW - 24),
                                                tileX + 22, tileY + 5,
                                                selected ? readableTextOn(bg) : this.COLOR_TEXT, false);
                        }
                }
                // Ceiling division, so a partly filled last row still takes its full height.
                int pickerRows = (THEME_PRESETS.length + pickerCols - 1) / pickerCols;
                ly += pickerRows * (pickerTileH + pickerGap) + 8;

                int fieldGridX = lx;
                int fieldGridW = width - 24;
                // Example: grid width 374 gives two columns of (374 − 12)/2 = 181 px, and boxW =
                // min(80, max(68, 60)) = 68, right-aligned in each column.
                int fieldCols = fieldGridW >= 330 ? 2 : 1;
                int fieldGap = fieldCols > 1 ? 12 : 0;
                int fieldColW = (fieldGridW - fieldGap * (fieldCols - 1)) / fieldCols;
                int boxW = Math.min(fieldW, Math.max(68, fieldColW / 3));
                int fieldRows = (this.customFieldLabels.length + fieldCols - 1) / fieldCols;
                for (int i = 0; i < this.customFieldLabels.length; i++) {
                        int col = i % fieldCols;
                        int row = i / fieldCols;
                        int fieldX = fieldGridX + col * (fieldColW + fieldGap);
                        int fieldY = ly + row * rowH;
                        int boxX = fieldX + fieldColW - boxW;
                        int labelMaxW = Math.max(24, boxX - fieldX - 18);
                        boolean focused = this.customFocusedField == i;

                        if (draw) {
                                // The swatch shows the parsed value forced opaque. A partly typed
                                // value parses as a smaller number, so 'FFF' shows as 0x000FFF.
                                int swatchColor = 0xFF000000 | parseHex(this.customFieldValues[i]);
                                context.fill(fieldX, fieldY + 2, fieldX + 10, fieldY + fieldH - 1, swatchColor);
                                context.fill(fieldX, fieldY + 2, fieldX + 10, fieldY + 3, this.COLOR_BORDER);
                                context.fill(fieldX, fieldY + fieldH - 2, fieldX + 10, fieldY + fieldH - 1, this.COLOR_BORDER);
                                context.fill(fieldX, fieldY + 2, fieldX + 1, fieldY + fieldH - 1, this.COLOR_BORDER);
                                context.fill(fieldX + 9, fieldY + 2, fieldX + 10, fieldY + fieldH - 1, this.COLOR_BORDER);
                                context.drawText(this.field_22793, trim(this.customFieldLabels[i], labelMaxW), fieldX + 14, fieldY + 3, this.COLOR_TEXT, false);

                                context.fill(boxX, fieldY, boxX + boxW, fieldY + fieldH, focused ? this.COLOR_PICKER_HOVER : this.COLOR_ROW);
                                context.fill(boxX, fieldY, boxX + boxW, fieldY + 1, focused ? this.COLOR_ACCENT : this.COLOR_BORDER);
                                String display = "#" + this.customFieldValues[i];
                                context.drawText(this.field_22793, display, boxX + 4, fieldY + 3, focused ? this.COLOR_TEXT : this.COLOR_MUTED, false);

                                if (focused) {
                                        boolean cursorVisible = ((System.currentTimeMillis() - this.cursorBlinkStart)
                                                        % 1000L) < 500L;
                                        if (cursorVisible) {
                                                // The cursor goes after the '#'-prefixed text, since
                                                // characters are only ever added at the end of a hex
                                                // box.
                                                int cursorX = boxX + 4 + this.field_22793.method_1727(display);
                                                context.fill(cursorX, fieldY + 2, cursorX + 1, fieldY + fieldH - 2, this.COLOR_TEXT);
                                        }
                                }
                        }
                }
                ly += fieldRows * rowH;

                ly += 8;
                if (draw)
                        context.fill(lx, ly, x + width - 12, ly + 1, this.COLOR_BORDER);
                ly += 8;
                if (draw)
                        context.drawText(this.field_22793, "Changes apply instantly as you type.", lx, ly,
                                        this.COLOR_MUTED, false);
                ly += 12;
                if (draw)
                        context.drawText(this.field_22793, "Click a field, type 6-char hex, press Enter.", lx, ly,
                                        this.COLOR_MUTED, false);
                ly += 14;
                String resetLabel = "Restore default colors";
                int resetW = this.field_22793.method_1727(resetLabel) + 8;
                if (draw)
                        drawTextButton(context, lx, ly, resetW, 16, resetLabel, false, mouseX, mouseY);

                ly += 20;
                // Height relative to the start y, which renderCustomize uses to clamp the scroll.
                return ly - y;
        }

        /**
         * Draws the Json editor: breadcrumb bar, line-number gutter, coloured text, status line
         * and buttons, with the file dropdown on top. The layout numbers (24 px button bar, 12 px
         * status bar, 4 px insets) are repeated in handleMetadataClick.
         */
        private void renderMetadata(DrawContext context, int x, int y, int width, int height, int mouseX, int mouseY) {
                int buttonBarHeight = 24;
                int statusBarHeight = 12;
                int editorTop = y + 4;
                int editorBottom = y + height - buttonBarHeight - statusBarHeight - 4;
                int contentTop = getEditorContentTop(editorTop);
                int buttonY = y + height - buttonBarHeight - 2;

                // Breadcrumb bar
                context.fill(x + 4, editorTop, x + width - 4, editorTop + BREADCRUMB_H, 0xFF0A0A0F);
                String currentFile = this.editingTheme ? "theme.json" : "metadata.json";
                String breadcrumb = "config \u203a music_player \u203a " + currentFile + "  \u25be";
                boolean breadcrumbHovered = mouseX >= x + 8 && mouseX <= x + 8 + this.field_22793.method_1727(breadcrumb)
                                && mouseY >= editorTop + 1 && mouseY <= editorTop + BREADCRUMB_H;
                // Muted path segments, current file in accent color, brighter file name and arrow on hover
                context.drawText(this.field_22793, "config", x + 8, editorTop + 2, 0xFF555577, false);
                // Each segment's x is the running width of the earlier segments plus a trailing
                // space, so the coloured pieces line up as the single breadcrumb string would.
                int bx = x + 8 + this.field_22793.method_1727("config ");
                context.drawText(this.field_22793, "\u203a", bx, editorTop + 2, 0xFF444466, false);
                bx += this.field_22793.method_1727("\u203a ");
                context.drawText(this.field_22793, "music_player", bx, editorTop + 2, 0xFF555577, false);
                bx += this.field_22793.method_1727("music_player ");
                context.drawText(this.field_22793, "\u203a", bx, editorTop + 2, 0xFF444466, false);
                bx += this.field_22793.method_1727("\u203a ");
                context.drawText(this.field_22793, currentFile, bx, editorTop + 2, breadcrumbHovered ? 0xFFAABBFF : this.COLOR_ACCENT, false);
                bx += this.field_22793.method_1727(currentFile + "  ");
                context.drawText(this.field_22793, "\u25be", bx, editorTop + 2, breadcrumbHovered ? this.COLOR_TEXT : this.COLOR_MUTED, false);

                // Editor background
                context.fill(x + 4, contentTop, x + width - 4, editorBottom, 0xFF0E0E14);
                context.fill(x + 4, contentTop, x + width - 4, contentTop + 1,
                                this.metadataFocused ? this.COLOR_ACCENT : 0xFF2A2A3A);

                // Line number gutter
                int gutterX = x + 4;
                int textAreaX = gutterX + LINE_NUMBER_WIDTH;
                context.fill(gutterX, contentTop + 1, textAreaX, editorBottom, 0xFF0A0A10);
                context.fill(textAreaX, contentTop + 1, textAreaX + 1, editorBottom, 0xFF222233);

                // Split text into lines
                String[] lines = this.metadataText.split("\n", -1);
                int editorContentHeight = editorBottom - contentTop;
                // Example: 100 px of editor content gives (100 − 4)/10 = 9 visible lines.
                int maxVisibleLines = Math.max(1, (editorContentHeight - 4) / EDITOR_LINE_HEIGHT);

                // Clamp scroll
                this.metadataScrollLine = Math.max(0, Math.min(this.metadataScrollLine,
                                Math.max(0, lines.length - maxVisibleLines)));

                // Cursor line/col
                int[] cursorLC = posToLineCol(this.metadataText, this.metadataCursorPos);
                int cursorLine = cursorLC[0];
                int cursorCol = cursorLC[1];

                // Auto-scroll to keep cursor visible. It runs only on the frame after the cursor
                // moves, so a wheel scroll that takes the cursor's line out of view stays put.
                boolean cursorMoved = this.metadataCursorPos != this.metadataScrolledCursorPos;
                this.metadataScrolledCursorPos = this.metadataCursorPos;
                if (cursorMoved && cursorLine < this.metadataScrollLine) {
                        this.metadataScrollLine = cursorLine;
                } else if (cursorMoved && cursorLine >= this.metadataScrollLine + maxVisibleLines) {
                        this.metadataScrollLine = cursorLine - maxVisibleLines + 1;
                }

                // --- Pass 1: draw line numbers (clipped to gutter) ---
                int visibleEnd = Math.min(lines.length, this.metadataScrollLine + maxVisibleLines);
                // Line numbers and text use separate scissors, so text shifted left by
                // metadataScrollCol is clipped at the gutter edge instead of drawing over the
                // numbers.
                context.enableScissor(gutterX, contentTop + 1, textAreaX, editorBottom);
                for (int i = this.metadataScrollLine; i < visibleEnd; i++) {
                        int lineY = contentTop + 2 + (i - this.metadataScrollLine) * EDITOR_LINE_HEIGHT;
                        boolean isCursorLine = (i == cursorLine && this.metadataFocused);
                        if (isCursorLine) context.fill(gutterX, lineY - 1, textAreaX, lineY + EDITOR_LINE_HEIGHT - 1, 0xFF141420);
                        String lineNumStr = String.valueOf(i + 1);
                        // Numbers are right-aligned 4 px from the text area edge.
                        int lineNumX = textAreaX - 4 - this.field_22793.method_1727(lineNumStr);
                        context.drawText(this.field_22793, lineNumStr, lineNumX, lineY, isCursorLine ? 0xFF8888AA : 0xFF444466, false);
                }
                context.disableScissor();

                // --- Pass 2: draw text content (clipped to text area) ---
                context.enableScissor(textAreaX + 1, contentTop + 1, x + width - 4, editorBottom);
                for (int i = this.metadataScrollLine; i < visibleEnd; i++) {
                        int lineY = contentTop + 2 + (i - this.metadataScrollLine) * EDITOR_LINE_HEIGHT;
                        boolean isCursorLine = (i == cursorLine && this.metadataFocused);
                        if (isCursorLine) context.fill(textAreaX + 1, lineY - 1, x + width - 4, lineY + EDITOR_LINE_HEIGHT - 1, 0xFF16162A);
                        drawJsonLine(context, lines[i], textAreaX + 2 - this.metadataScrollCol, lineY);
                        // --- Cursor ---
                        if (isCursorLine) {
                                boolean cursorVisible = ((System.currentTimeMillis() - this.cursorBlinkStart) % 1000L) < 500L;
                                if (cursorVisible) {
                                        // The column is clamped to the line length before
                                        // measuring, and the pixel x uses the same
                                        // metadataScrollCol shift as the text.
                                        String beforeCursor = lines[i].substring(0, Math.min(cursorCol, lines[i].length()));
                                        int cursorPixelX = textAreaX + 2 + this.field_22793.method_1727(beforeCursor) - this.metadataScrollCol;
                                        context.fill(cursorPixelX, lineY - 1, cursorPixelX + 1, lineY + EDITOR_LINE_HEIGHT - 1, this.COLOR_TEXT);
                                }
                        }
                }
                context.disableScissor();

                // --- Status bar ---
                int statusY = editorBottom + 2;
                // The status line shows a recent save or load message for 3 s; otherwise it
                // compares the text with metadataOriginal to show unsaved or saved.
                if (!this.metadataSaveMessage.isEmpty() && System.currentTimeMillis() - this.metadataSaveMessageTime < 3000L) {
                        context.drawText(this.field_22793, this.metadataSaveMessage, x + 6, statusY, this.COLOR_ACCENT, false);
                } else if (!this.metadataText.equals(this.metadataOriginal)) {
                        context.drawText(this.field_22793, "\u25cf unsaved", x + 6, statusY, 0xFFFFAA00, false);
                } else {
                        context.drawText(this.field_22793, "\u25cf saved", x + 6, statusY, 0xFF448844, false);
                }

                // Cursor position indicator (right side)
                String posInfo = "Ln " + (cursorLine + 1) + "  Col " + (cursorCol + 1) + "  " + lines.length + " lines";
                context.drawText(this.field_22793, posInfo, x + width - 4 - this.field_22793.method_1727(posInfo), statusY,
                                0xFF666688, false);

                // --- Buttons ---
                drawTextButton(context, x + 6, buttonY, 44, 16, "UNDO", !this.undoStack.isEmpty(), mouseX, mouseY);
                drawTextButton(context, x + 56, buttonY, 44, 16, "REDO", !this.redoStack.isEmpty(), mouseX, mouseY);
                drawTextButton(context, x + width - 116, buttonY, 52, 16, "RELOAD", false, mouseX, mouseY);
                drawTextButton(context, x + width - 58, buttonY, 52, 16, "SAVE", !this.metadataText.equals(this.metadataOriginal),
                                mouseX, mouseY);

                // --- Dropdown overlay ---
                if (this.jsonDropdownOpen) {
                        int dropX = x + 8;
                        int dropY = editorTop + BREADCRUMB_H;
                        int dropW = 210;
                        int dropH = 20;
                        String[] options = {
                                        "config \u203a music_player \u203a metadata.json",
                                        "config \u203a music_player \u203a theme.json"
                        };
                        context.fill(dropX - 1, dropY - 1, dropX + dropW + 1, dropY + options.length * dropH + 1,
                                        this.COLOR_BORDER);
                        for (int i = 0; i < options.length; i++) {
                                boolean sel = (i == 0 && !this.editingTheme) || (i == 1 && this.editingTheme);
                                boolean hov = mouseX >= dropX && mouseX <= dropX + dropW && mouseY >= dropY + i * dropH
                                                && mouseY <= dropY + (i + 1) * dropH;
                                int bg = sel ? this.COLOR_HIGHLIGHT : (hov ? blendColor(0xFF111118, this.COLOR_TEXT, 0.10f) : 0xFF111118);
                                context.fill(dropX, dropY + i * dropH, dropX + dropW, dropY + (i + 1) * dropH, bg);
                                if (sel) context.fill(dropX, dropY + i * dropH, dropX + 2, dropY + (i + 1) * dropH, readableTextOn(bg));
                                context.drawText(this.field_22793, options[i], dropX + 6, dropY + i * dropH + 6,
                                                sel ? readableTextOn(bg) : (hov ? this.COLOR_TEXT : 0xFF9999BB), false);
                        }
                }
        }

        /**
         * Colours one JSON line by scanning left to right. Quoted strings count as keys when the
         * next non-space char is ':'. Punctuation is drawn alone, and any other run up to ',', '}'
         * or ']' is a value. No state carries between lines. Each branch advances i by at least
         * one char, so the loop always ends.
         */
        private void drawJsonLine(DrawContext context, String line, int x, int y) {
                int i = 0;
                int len = line.length();
                int cx = x;
                while (i < len) {
                        char c = line.charAt(i);
                        if (c == ' ' || c == '\t') {
                                cx += this.field_22793.method_1727(String.valueOf(c));
                                i++;
                                continue;
                        }
                        if (c == '"') {
                                int end = i + 1;
                                while (end < len && line.charAt(end) != '"') {
                                        // A backslash skips the next char, so an escaped quote
                                        // does not end the string. end may pass len, which the min
                                        // below caps.
                                        if (line.charAt(end) == '\\') end++;
                                        end++;
                                }
                                // Includes the closing quote; an unterminated string takes the
                                // rest of the line.
                                end = Math.min(end + 1, len);
                                String token = line.substring(i, end);
                                int afterEnd = end;
                                while (afterEnd < len && line.charAt(afterEnd) == ' ') afterEnd++;
                                boolean isKey = afterEnd < len && line.charAt(afterEnd) == ':';
                                int color = isKey ? 0xFF88BBFF : 0xFFCE9178;
                                context.drawText(this.field_22793, token, cx, y, color, false);
                                cx += this.field_22793.method_1727(token);
                                i = end;
                        } else if (c == ':' || c == ',' || c == '{' || c == '}' || c == '[' || c == ']') {
                                String token = String.valueOf(c);
                                context.drawText(this.field_22793, token, cx, y, 0xFF888899, false);
                                cx += this.field_22793.method_1727(token);
                                i++;
                        } else {
                                // Bare tokens such as numbers, true or null run up to the next
                                // ',', '}' or ']', spaces included.
                                int start = i;
                                while (i < len && line.charAt(i) != ',' && line.charAt(i) != '}' && line.charAt(i) != ']') i++;
                                String token = line.substring(start, i);
                                context.drawText(this.field_22793, token, cx, y, 0xFFB5CEA8, false);
                                cx += this.field_22793.method_1727(token);
                        }
                }
        }

        private int[] posToLineCol(String text, int pos) {
                pos = Math.max(0, Math.min(pos, text.length()));
                int line = 0;
                int lineStart = 0;
                for (int i = 0; i < pos; i++) {
                        if (text.charAt(i) == '\n') { line++; lineStart = i + 1; }
                }
                return new int[] { line, pos - lineStart };
        }

        private int lineColToPos(String text, int targetLine, int targetCol) {
                String[] lines = text.split("\n", -1);
                targetLine = Math.max(0, Math.min(targetLine, lines.length - 1));
                int pos = 0;
                for (int i = 0; i < targetLine; i++) pos += lines[i].length() + 1;
                targetCol = Math.max(0, Math.min(targetCol, lines[targetLine].length()));
                return pos + targetCol;
        }

        private void renderPlayerBar(DrawContext context, int x, int y, int mouseX, int mouseY) {
                int barY = y + this.backgroundHeight - PLAYER_BAR_HEIGHT;
                context.fill(x, barY, x + this.backgroundWidth, y + this.backgroundHeight, this.COLOR_DARK);
                context.fill(x, barY, x + this.backgroundWidth, barY + 1, this.COLOR_BORDER);

                MusicTrack current = this.audioPlayer.getCurrentTrack();
                if (current != null) {
                        // Title and artist are cut at 190 px so they stay left of the controls.
                        context.drawText(this.field_22793, trim(current.getTitle(), 190), x + 12, barY + 9, this.COLOR_TEXT,
                                        true);
                        context.drawText(this.field_22793, trim(current.getArtist(), 190), x + 12, barY + 22, 0xFFBBBBBB,
                                        false);
                } else {
                        context.drawText(this.field_22793, "No track selected", x + 12, barY + 16, this.COLOR_DIM, false);
                }

                int controlsY = getControlsY(barY);
                // The progress bar sits 41 px below the bar top, the same offset
                // handleProgressBarClick uses.
                renderProgressBar(context, x + 12, barY + 41, this.backgroundWidth - 24, mouseX, mouseY);
                renderControls(context, x + this.backgroundWidth / 2, controlsY, mouseX, mouseY);
                renderVolumeControl(context, x + this.backgroundWidth - 124, controlsY + 15, mouseX, mouseY);
        }

        /**
         * Filled width follows the eased progress. A pulsing glow 1 px taller shows while playing,
         * and the handle appears only on hover, within 3 px above or below the bar.
         */
        private void renderProgressBar(DrawContext context, int x, int y, int width, int mouseX, int mouseY) {
                int barHeight = 3;
                context.fill(x, y, x + width, y + barHeight, this.COLOR_BORDER);

                // Example: a 456 px bar at progress 0.25 fills 114 px.
                int filledWidth = (int) (width * this.animatedProgress);
                if (this.audioPlayer.isPlaying() && filledWidth > 0) {
                        context.fill(x, y - 1, x + filledWidth, y + barHeight + 1,
                                        withAlpha(this.COLOR_ACCENT, 0.16f + softPulse(0.10f)));
                }

                context.fill(x, y, x + filledWidth, y + barHeight, this.COLOR_ACCENT);

                boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y - 3 && mouseY <= y + barHeight + 3;
                if (hovered) {
                        int handleX = x + filledWidth - 2;
                        context.fill(handleX, y - 2, handleX + 5, y + barHeight + 2, this.COLOR_TEXT);
                }

                context.drawText(this.field_22793, formatTime(this.audioPlayer.getCurrentPosition()), x, y + 7, 0xFFBBBBBB,
                                false);
                String totalTime = formatTime(this.audioPlayer.getDuration());
                context.drawText(this.field_22793, totalTime, x + width - this.field_22793.method_1727(totalTime), y + 7,
                                0xFFBBBBBB, false);
        }

        /**
         * Lays out five buttons in a 210 px row centred on the panel, clamped to end at least 138
         * px from the right edge so it clears the volume control. Example: on a 480 px panel the
         * centred start is x + 135, the limit x + 480 − 138 − 210 = x + 132, so the row starts at
         * x + 132. handleControlsClick repeats this formula.
         */
        private void renderControls(DrawContext context, int centerX, int y, int mouseX, int mouseY) {
                int leftEdge = getPanelX() + 12;
                int rightEdge = getPanelX() + this.backgroundWidth - 138;
                int totalWidth = 210;
                int startX = Math.max(leftEdge, Math.min(centerX - totalWidth / 2, rightEdge - totalWidth));

                drawTextButton(context, startX, y, 34, 16, "SHUF", this.audioPlayer.isShuffle(), mouseX, mouseY);
                drawTextButton(context, startX + 40, y, 34, 16, "PREV", false, mouseX, mouseY);
                drawTextButton(context, startX + 84, y, 44, 16,
                                this.audioPlayer.isPlaying() ? "PAUSE" : "PLAY", true, mouseX, mouseY);
                drawTextButton(context, startX + 136, y, 34, 16, "NEXT", false, mouseX, mouseY);
                String repeatText = switch (this.audioPlayer.getRepeatMode()) {
                        case OFF -> "RPT";
                        case ALL -> "ALL";
                        case ONE -> "ONE";
                };
                drawTextButton(context, startX + 176, y, 34, 16, repeatText,
                                this.audioPlayer.getRepeatMode() != AudioPlayer.RepeatMode.OFF,
                                mouseX, mouseY);
        }

        /**
         * Draws only; each click handler tests the same rectangle on its own. Active buttons pulse
         * from the accent up to 8% toward text, take readable text, and get a brighter top line
         * than hovered ones.
         */
        private void drawTextButton(DrawContext context, int x, int y, int width, int height, String text, boolean active,
                                    int mouseX, int mouseY) {
                boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
                int activeColor = blendColor(this.COLOR_ACCENT, this.COLOR_TEXT, softPulse(0.08f));
                int bgColor = active ? activeColor : (hovered ? blendColor(this.COLOR_ROW_HOVER, this.COLOR_ACCENT, 0.12f) : this.COLOR_ROW);
                int textColor = active ? readableTextOn(bgColor) : (hovered ? this.COLOR_TEXT : 0xFFBBBBBB);

                context.fill(x, y, x + width, y + height, bgColor);
                if (hovered || active) {
                        context.fill(x, y, x + width, y + 1, withAlpha(this.COLOR_TEXT, active ? 0.28f : 0.16f));
                }
                // Text is centred by half the spare width.
                context.drawText(this.field_22793, text, x + (width - this.field_22793.method_1727(text)) / 2, y + 5,
                                textColor, false);
        }

        /**
         * The slider is 86 px wide, starting 28 px right of x. With x at panel x + width − 124, it
         * starts at panel x + width − 96, the same x that handleVolumeClick and method_25403 use.
         */
        private void renderVolumeControl(DrawContext context, int x, int y, int mouseX, int mouseY) {
                context.drawText(this.field_22793, "VOL", x, y - 3, 0xFFBBBBBB, false);

                int sliderX = x + 28;
                int sliderWidth = 86;
                int sliderHeight = 3;
                int sliderY = y + 2;

                context.fill(sliderX, sliderY, sliderX + sliderWidth, sliderY + sliderHeight, this.COLOR_BORDER);
                int filledWidth = (int) (sliderWidth * this.animatedVolume);
                context.fill(sliderX, sliderY, sliderX + filledWidth, sliderY + sliderHeight, this.COLOR_ACCENT);

                int handleX = sliderX + filledWidth - 2;
                context.fill(handleX, sliderY - 3, handleX + 5, sliderY + sliderHeight + 3, this.COLOR_TEXT);
        }

        /**
         * Three bars 2 px wide, each 3 to 8 px tall, with sine phases 1.2 rad apart so they bounce
         * out of step.
         */
        private void drawPlayingIndicator(DrawContext context, int x, int y) {
                long time = System.currentTimeMillis();
                int bar1 = (int) (3 + Math.abs(Math.sin(time / 180.0) * 5));
                int bar2 = (int) (3 + Math.abs(Math.sin(time / 180.0 + 1.2) * 5));
                int bar3 = (int) (3 + Math.abs(Math.sin(time / 180.0 + 2.4) * 5));

                context.fill(x, y + 10 - bar1, x + 2, y + 10, this.COLOR_ACCENT);
                context.fill(x + 4, y + 10 - bar2, x + 6, y + 10, this.COLOR_ACCENT);
                context.fill(x + 8, y + 10 - bar3, x + 10, y + 10, this.COLOR_ACCENT);
        }

        /**
         * Letterboxes the cover in a square of side size, keeping the aspect recorded in
         * THUMBNAIL_SIZES. Example: a 200×100 image in 142 px has aspect 2, so it is drawn 142×71
         * and moved down 35 px. Returns false without a texture so the caller can draw a label.
         */
        private boolean drawThumbnail(DrawContext context, MusicTrack track, int x, int y, int size) {
                class_2960 texture = getThumbnailTexture(track);
                if (texture == null) return false;
                Path p = track.getThumbnailPath() != null ? track.getThumbnailPath().toAbsolutePath().normalize() : null;
                int texW = size, texH = size;
                if (p != null && THUMBNAIL_SIZES.containsKey(p)) { int[] wh = THUMBNAIL_SIZES.get(p); texW = wh[0]; texH = wh[1]; }
                float aspect = (float) texW / texH;
                int drawW = size, drawH = size;
                if (aspect > 1.0f) drawH = (int)(size / aspect);
                else if (aspect < 1.0f) drawW = (int)(size * aspect);
                int offsetX = x + (size - drawW) / 2;
                int offsetY = y + (size - drawH) / 2;
                context.drawTexture(texture, offsetX, offsetY, drawW, drawH, 0, 0, texW, texH, texW, texH);
                return true;
        }

        /**
         * Returns the cached identifier while the file's modification time matches the stored one;
         * otherwise decodes the file and registers a new texture. A failed stat or load is logged
         * and not cached, so it is tried again on the next frame.
         */
        private class_2960 getThumbnailTexture(MusicTrack track) {
                Path thumbnailPath = track.getThumbnailPath();
                if (thumbnailPath == null || !Files.isRegularFile(thumbnailPath))
                        return null;
                Path normalizedPath = thumbnailPath.toAbsolutePath().normalize();
                long lastModified;
                try {
                        lastModified = Files.getLastModifiedTime(normalizedPath).toMillis();
                } catch (IOException e) {
                        IngameMusicPlayer.LOGGER.warn("Could not stat music thumbnail: {}", normalizedPath, e);
                        return null;
                }
                class_2960 cached = THUMBNAIL_TEXTURES.get(normalizedPath);
                Long cachedLastModified = THUMBNAIL_LAST_MODIFIED.get(normalizedPath);
                if (cached != null && cachedLastModified != null && cachedLastModified == lastModified) return cached;
                try (InputStream input = Files.newInputStream(normalizedPath);
                        class_1011 original = class_1011.method_4309(input)) {
                        int w = original.method_4307(), h = original.method_4323();
                        class_1011 image = new class_1011(original.method_4318(), w, h, false);
                        for (int row = 0; row < h; row++)
                                for (int col = 0; col < w; col++)
                                        image.method_4305(col, row, original.method_4315(col, row));
                        class_1043 texture = new class_1043(image);
                        class_2960 identifier = new class_2960("musicplayer",
                                        "thumbnail/" + Integer.toHexString(normalizedPath.toString().hashCode()));
                        class_310.method_1551().method_1531().method_4616(identifier, texture);
                        THUMBNAIL_TEXTURES.put(normalizedPath, identifier);
                        THUMBNAIL_SIZES.put(normalizedPath, new int[]{w, h});
                        THUMBNAIL_LAST_MODIFIED.put(normalizedPath, lastModified);
                        return identifier;
                } catch (IOException | RuntimeException e) {
                        IngameMusicPlayer.LOGGER.warn("Could not load music thumbnail: {}", normalizedPath, e);
                        return null;
                }
        }

        /**
         * Drops the cache entries so the next frame reloads the file. The path is normalized as in
         * getThumbnailTexture so the keys match.
         */
        private void forgetThumbnail(Path thumbnailPath) {
                if (thumbnailPath == null)
                        return;

                Path normalizedPath = thumbnailPath.toAbsolutePath().normalize();
                THUMBNAIL_TEXTURES.remove(normalizedPath);
                THUMBNAIL_SIZES.remove(normalizedPath);
                THUMBNAIL_LAST_MODIFIED.remove(normalizedPath);
        }

        /**
         * Writes the eleven hex strings as flat JSON to config/music_player/theme.json, creating
         * the folder if needed. Each key is written as "key": " so loadTheme's search for "key":
         * finds it. Errors are logged and swallowed.
         */
        private void saveTheme() {
                try {
                        Path themeFile = FabricLoader.getInstance().getConfigDir().resolve("music_player/theme.json");
                        Files.createDirectories(themeFile.getParent());
                        String json = "{\n" +
                                        "  \"accent\": \"" + this.customFieldValues[0] + "\",\n" +
                                        "  \"highlight\": \"" + this.customFieldValues[1] + "\",\n" +
                                        "  \"dark\": \"" + this.customFieldValues[2] + "\",\n" +
                                        "  \"panel\": \"" + this.customFieldValues[3] + "\",\n" +
                                        "  \"row\": \"" + this.customFieldValues[4] + "\",\n" +
                                        "  \"text\": \"" + this.customFieldValues[5] + "\",\n" +
                                        "  \"muted\": \"" + this.customFieldValues[6] + "\",\n" +
                                        "  \"pickerPanel\": \"" + this.customFieldValues[7] + "\",\n" +
                                        "  \"pickerHover\": \"" + this.customFieldValues[8] + "\",\n" +
                                        "  \"dropArea\": \"" + this.customFieldValues[9] + "\",\n" +
                                        "  \"contentBackground\": \"" + this.customFieldValues[10] + "\"\n" +
                                        "}";
                        Files.writeString(themeFile, json, StandardCharsets.UTF_8);
                } catch (Exception e) {
                        IngameMusicPlayer.LOGGER.warn("Could not save theme: {}", e.getMessage());
                }
        }

        /**
         * Reads theme.json with plain string searches instead of a JSON parser: for each key it
         * takes the text between the next two quotes after "key":, upper-cased. A missing
         * highlight copies the accent, a missing content background copies the panel, and the
         * picker and drop-area slots get fixed defaults; other missing keys keep their values. No
         * file changes nothing.
         */
        private void loadTheme() {
                try {
                        Path themeFile = FabricLoader.getInstance().getConfigDir().resolve("music_player/theme.json");
                        if (!Files.exists(themeFile))
                                return;
                        String json = Files.readString(themeFile, StandardCharsets.UTF_8);
                        String[] keys = { "accent", "highlight", "dark", "panel", "row", "text", "muted", "pickerPanel",
                                        "pickerHover", "dropArea", "contentBackground" };
                        for (int i = 0; i < keys.length; i++) {
                                String key = "\"" + keys[i] + "\":";
                                int idx = json.indexOf(key);
                                if (idx >= 0) {
                                        // indexOf gives −1 when no quote follows, making start 0,
                                        // which the start > 0 test rejects. Example: "accent":
                                        // "1DB954" yields 1DB954.
                                        int start = json.indexOf('"', idx + key.length()) + 1;
                                        int end = json.indexOf('"', start);
                                        if (start > 0 && end > start) {
                                                this.customFieldValues[i] = json.substring(start, end).toUpperCase();
                                                applyCustomField(i, false);
                                        }
                                } else if (i == 1) {
                                        this.customFieldValues[i] = this.customFieldValues[0];
                                        applyCustomField(i, false);
                                } else if (i == 7) {
                                        this.customFieldValues[i] = "202020";
                                        applyCustomField(i, false);
                                } else if (i == 8) {
                                        this.customFieldValues[i] = "2A2A2A";
                                        applyCustomField(i, false);
                                } else if (i == 9) {
                                        this.customFieldValues[i] = "143522";
                                        applyCustomField(i, false);
                                } else if (i == 10) {
                                        this.customFieldValues[i] = this.customFieldValues[3];
                                        applyCustomField(i, false);
                                }
                        }
                } catch (Exception e) {
                        IngameMusicPlayer.LOGGER.warn("Could not load theme: {}", e.getMessage());
                }
        }

        /**
         * Restores the defaults in customFieldValues and in the theme ints directly. This keeps
         * the 0xF0 alpha of the panel, which applyCustomField would force to 0xFF. Then saves.
         */
        private void resetTheme() {
                this.customFieldValues = new String[] {
                                "1DB954", "1DB954", "0D0D0D", "181818", "1A1A1A", "FFFFFF", "888888", "202020",
                                "2A2A2A", "143522", "181818"
                };
                this.themeAccent = 0xFF1DB954;
                this.themeHighlight = 0xFF1DB954;
                this.themeDark = 0xFF0D0D0D;
                this.themePanel = 0xF0181818;
                this.themeContentBackground = 0xFF181818;
                this.themeRow = 0xFF1A1A1A;
                this.themeText = 0xFFFFFFFF;
                this.themeMuted = 0xFF888888;
                this.themePickerPanel = 0xFF202020;
                this.themePickerHover = 0xFF2A2A2A;
                this.themeDropArea = 0xFF143522;
                saveTheme();
        }

        /**
         * Preset grid columns: two from 340 px of content width, else one. Both
         * buildCustomizeLines and handleCustomizeClick use it.
         */
        private int getThemePresetColumns(int width) {
                return width >= 340 ? 2 : 1;
        }

        private String currentThemePresetLabel() {
                int preset = findMatchingThemePreset();
                return preset >= 0 ? THEME_PRESETS[preset].label : "Custom";
        }

        /**
         * Index of the first preset whose eleven values all equal customFieldValues ignoring case,
         * or −1. One changed hex digit is enough to make the current theme custom.
         */
        private int findMatchingThemePreset() {
                for (int i = 0; i < THEME_PRESETS.length; i++) {
                        boolean matches = true;
                        for (int color = 0; color < this.customFieldValues.length; color++) {
                                if (!this.customFieldValues[color].equalsIgnoreCase(THEME_PRESETS[i].colors[color])) {
                                        matches = false;
                                        break;
                                }
                        }
                        if (matches) return i;
                }
                return -1;
        }

        /**
         * Copies the preset with clone so later typing never edits the preset, applies each slot
         * without saving, then writes theme.json once.
         */
        private void applyThemePreset(int index) {
                if (index < 0 || index >= THEME_PRESETS.length) return;
                this.customFieldValues = THEME_PRESETS[index].colors.clone();
                for (int i = 0; i < this.customFieldValues.length; i++) {
                        applyCustomField(i, false);
                }
                saveTheme();
        }

        /**
         * Loads the chosen file into the editor, or a skeleton if the file does not exist. It
         * resets cursor, scroll, history and the saved marker. On a read error the open file stays
         * in the editor as it was, and the status line tells of the failure.
         */
        private void loadJsonFile(boolean theme) {
                try {
                        String filename = theme ? "theme.json" : "metadata.json";
                        Path file = FabricLoader.getInstance().getConfigDir().resolve("music_player/" + filename);
                        this.metadataText = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8)
                                        : (theme ? "{\n}" : "{\n  \"tracks\": {}\n}");
                        this.metadataOriginal = this.metadataText;
                        this.metadataCursorPos = 0;
                        this.metadataScrollLine = 0;
                        this.metadataScrollCol = 0;
                        this.undoStack.clear();
                        this.redoStack.clear();
                        this.metadataSaveMessage = "";
                        this.cursorBlinkStart = System.currentTimeMillis();
                        this.editingTheme = theme;
                } catch (Exception e) {
                        this.metadataSaveMessage = "Load failed: " + e.getMessage();
                        this.metadataSaveMessageTime = System.currentTimeMillis();
                }
        }

        /**
         * Writes the editor text, exactly as typed and without parsing it, to the file
         * editingTheme names. On success the text becomes the new saved baseline. On failure the
         * message shows the reason and the baseline stays, so the status keeps showing unsaved.
         */
        private void saveMetadataText() {
                try {
                        String filename = this.editingTheme ? "theme.json" : "metadata.json";
                        Path metaFile = FabricLoader.getInstance().getConfigDir().resolve("music_player/" + filename);
                        Files.writeString(metaFile, this.metadataText, StandardCharsets.UTF_8);
                        this.metadataOriginal = this.metadataText;
                        this.metadataSaveMessage = "Saved!";
                        this.metadataSaveMessageTime = System.currentTimeMillis();
                } catch (Exception e) {
                        this.metadataSaveMessage = "Save failed: " + e.getMessage();
                        this.metadataSaveMessageTime = System.currentTimeMillis();
                }
        }

        /**
         * Called before each edit with the text as it was. After 101 edits the oldest snapshot has
         * been dropped. Any new edit clears redo.
         */
        private void metadataPushUndo() {
                this.undoStack.push(this.metadataText);
                if (this.undoStack.size() > 100) {
                        // Drop the oldest undo state
                        this.undoStack.removeLast();
                }
                this.redoStack.clear();
                this.cursorBlinkStart = System.currentTimeMillis();
        }

        /**
         * Reads up to six hex digits as RGB without alpha. Short input is not expanded: 'FFF'
         * gives 0x000FFF. Text that does not parse falls back to 0x1DB954, the default accent, so
         * a half-typed field never throws.
         */
        private int parseHex(String hex) {
                try {
                        if (hex.length() > 6)
                                hex = hex.substring(0, 6);
                        return (int) Long.parseLong(hex.toUpperCase(), 16);
                } catch (NumberFormatException e) {
                        return 0x1DB954;
                }
        }

        /**
         * Dark text on backgrounds with luma of 150 or more, white otherwise. Example: 1DB954 has
         * luma 126, so it gets white text.
         */
        private int readableTextOn(int background) {
                return brightness(background) >= 150 ? 0xFF111111 : 0xFFFFFFFF;
        }

        /**
         * Keeps the accent when its luma differs from the background's by at least 70, else uses
         * readableTextOn. Example: accent luma 126 over 0D0D0D with luma 13 differs by 113, so the
         * accent stays.
         */
        private int readableAccentOn(int background) {
                return Math.abs(brightness(this.COLOR_ACCENT) - brightness(background)) >= 70 ? this.COLOR_ACCENT
                                : readableTextOn(background);
        }

        /**
         * Weighted luma with the 299/587/114 weights, 0 to 255, ignoring alpha. Example: 1DB954
         * gives (29·299 + 185·587 + 84·114)/1000 = 126.
         */
        private int brightness(int color) {
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                return (r * 299 + g * 587 + b * 114) / 1000;
        }

        /**
         * Applies one slot and saves theme.json. It runs on each edit of a hex box, so every
         * keystroke rewrites the file.
         */
        private void applyCustomField(int index) {
                applyCustomField(index, true);
        }

        /**
         * Forces alpha to FF and stores the colour in the theme field for that index. An index
         * outside 0 to 10 changes nothing but still saves when asked.
         */
        private void applyCustomField(int index, boolean save) {
                int color = 0xFF000000 | parseHex(this.customFieldValues[index]);
                switch (index) {
                        case 0 -> this.themeAccent = color;
                        case 1 -> this.themeHighlight = color;
                        case 2 -> this.themeDark = color;
                        case 3 -> this.themePanel = color;
                        case 4 -> this.themeRow = color;
                        case 5 -> this.themeText = color;
                        case 6 -> this.themeMuted = color;
                        case 7 -> this.themePickerPanel = color;
                        case 8 -> this.themePickerHover = color;
                        case 9 -> this.themeDropArea = color;
                        case 10 -> this.themeContentBackground = color;
                        default -> {}
                }
                if (save) saveTheme();
        }

        /**
         * Case-insensitive substring match on title or artist using Locale.ROOT. An empty query
         * returns the playlist list itself, otherwise a new list in playlist order.
         * handleTrackListClick uses this same list, so row i on screen is element i.
         */
        private List<MusicTrack> getFilteredTracks() {
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                if (this.searchQuery.isEmpty()) {
                        return tracks;
                }

                List<MusicTrack> filtered = new ArrayList<>();
                String query = this.searchQuery.toLowerCase(Locale.ROOT);
                for (MusicTrack track : tracks) {
                        if (track.getTitle().toLowerCase(Locale.ROOT).contains(query)
                                        || track.getArtist().toLowerCase(Locale.ROOT).contains(query)) {
                                filtered.add(track);
                        }
                }
                return filtered;
        }

        /**
         * Cuts text to maxWidth pixels. safeText first strips control and surrogate chars. Text
         * that fits is returned whole; otherwise the method_27523 result for maxWidth minus the
         * '...' width gets '...' appended. If even '...' does not fit the result is empty. A
         * RuntimeException falls back to 24 chars plus '...'.
         */
        private String trim(String text, int maxWidth) {
                if (text == null || maxWidth <= 0)
                        return "";

                String clean = safeText(text, "");
                if (clean.isEmpty())
                        return "";

                if (this.field_22793.method_1727(clean) <= maxWidth) {
                        return clean;
                }

                int ellipsisWidth = this.field_22793.method_1727("...");
                if (maxWidth <= ellipsisWidth)
                        return "";

                try {
                        return this.field_22793.method_27523(clean, maxWidth - ellipsisWidth) + "...";
                } catch (RuntimeException e) {
                        return clean.length() > 24 ? clean.substring(0, 24) + "..." : clean;
                }
        }

        /**
         * Drops ISO control and surrogate chars, so characters outside the basic plane, such as
         * most emoji, vanish, then trims. Null, blank, or nothing left gives the fallback.
         */
        private String safeText(String text, String fallback) {
                if (text == null || text.isBlank())
                        return fallback;

                StringBuilder builder = new StringBuilder(text.length());
                for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (!Character.isISOControl(c) && !Character.isSurrogate(c)) {
                                builder.append(c);
                        }
                }

                String clean = builder.toString().trim();
                return clean.isEmpty() ? fallback : clean;
        }

        /**
         * NaN, infinite and negative values count as 0 so time formatting never shows a negative
         * or odd value.
         */
        private float safeSeconds(float seconds) {
                if (Float.isNaN(seconds) || Float.isInfinite(seconds) || seconds < 0.0f) {
                        return 0.0f;
                }
                return seconds;
        }

        /**
         * Unknown or zero length shows --:-- instead of 0:00.
         */
        private String formatOptionalTime(float seconds) {
                return safeSeconds(seconds) <= 0.0f ? "--:--" : formatTime(seconds);
        }

        /**
         * Formats m:ss with seconds truncated; minutes are not split into hours. Example: 125.7
         * gives 2:05 and 3725 gives 62:05.
         */
        private String formatTime(float seconds) {
                int totalSeconds = (int) safeSeconds(seconds);
                return String.format(Locale.ROOT, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
        }

        /**
         * Tries the clipboard reached through class_310.method_1551() first, then AWT's system
         * clipboard, and last the text this screen copied or read before. Every failure is
         * ignored, so a paste never throws, and a successful read also updates the fallback.
         */
        private String readClipboard() {
                try {
                        class_310 client = class_310.method_1551();
                        if (client != null && client.field_1774 != null) {
                                String text = client.field_1774.method_1460();
                                if (text != null) { this.clipboard = text; return text; }
                        }
                } catch (Exception ignored) {}
                try {
                        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                        if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                                Object data = cb.getData(DataFlavor.stringFlavor);
                                if (data instanceof String text) { this.clipboard = text; return text; }
                        }
                } catch (Exception ignored) {}
                return this.clipboard;
        }

        /**
         * Stores the text as the fallback first, then writes to the first reachable clipboard. AWT
         * is tried only when the first route is unavailable or throws.
         */
        private void writeClipboard(String text) {
                this.clipboard = text == null ? "" : text;
                try {
                        class_310 client = class_310.method_1551();
                        if (client != null && client.field_1774 != null) {
                                client.field_1774.method_1455(this.clipboard);
                                return;
                        }
                } catch (Exception ignored) {}
                try {
                        Toolkit.getDefaultToolkit().getSystemClipboard()
                                .setContents(new StringSelection(this.clipboard), null);
                } catch (Exception ignored) {}
        }

        /**
         * Math.max(0, …) keeps text wider than the area starting at x instead of left of it.
         */
        private void drawCenteredText(DrawContext context, String text, int x, int y, int width, int color) {
                String clean = safeText(text, "");
                context.drawText(this.field_22793, clean, x + Math.max(0, (width - this.field_22793.method_1727(clean)) / 2), y,
                                color, false);
        }

        /**
         * Stacks the Add form from the top: heading (14), audio drop box 34 tall (40), title and
         * artist inputs (30 each), cover box 30 tall (36), then the lyrics box down to 8 px above
         * the buttons, at least 38 px. handleAddTrackClick recomputes these offsets, so change
         * both together.
         */
        private void renderAddTrack(DrawContext context, int x, int y, int width, int height, int mouseX, int mouseY) {
                int lx = x + 12;
                int fullW = width - 24;
                int cy = y + 10;
                int buttonY = y + height - 24;

                context.drawText(this.field_22793, "Add Music", lx, cy, this.COLOR_ACCENT, true);
                cy += 14;

                drawAddBox(context, lx, cy, fullW, 34, "Drop OGG/MP3 file here", this.addDroppedAudioPath, mouseX, mouseY);
                cy += 40;

                drawAddInput(context, lx, cy, fullW, "Title", this.addTitle, this.addFocusedField == 0);
                cy += 30;
                drawAddInput(context, lx, cy, fullW, "Artist", this.addArtist, this.addFocusedField == 1);
                cy += 30;

                drawAddBox(context, lx, cy, fullW, 30, "Optional cover: drop PNG/JPG here", this.addDroppedCoverPath,
                                mouseX, mouseY);
                cy += 36;

                int lyricsH = Math.max(38, buttonY - cy - 8);
                drawLyricsBox(context, lx, cy, fullW, lyricsH, "Optional lyrics: paste text or drop TXT here",
                                this.addLyricsText, this.addDroppedLyricsPath, this.addFocusedField == 2, mouseX,
                                mouseY);

                drawTextButton(context, lx, buttonY, 48, 16, "CLEAR", false, mouseX, mouseY);
                // ADD is drawn active only when canSubmitAddTrack holds, the same test
                // submitAddTrack applies.
                drawTextButton(context, x + width - 94, buttonY, 82, 16, "ADD", canSubmitAddTrack(), mouseX, mouseY);
                // The message shows for four seconds, cut to fit between CLEAR and ADD.
                if (!this.addMessage.isEmpty() && System.currentTimeMillis() - this.addMessageTime < 4000L) {
                        context.drawText(this.field_22793, trim(this.addMessage, fullW - 110), lx + 58, buttonY + 5,
                                        this.COLOR_MUTED, false);
                }
        }

        /**
         * A drop target only; clicking it does nothing. Once a path is set the box takes the
         * drop-area colour and shows the file name on a second line.
         */
        private void drawAddBox(DrawContext context, int x, int y, int width, int height, String label, Path path,
                        int mouseX, int mouseY) {
                boolean hovered = isWithinRect(mouseX, mouseY, x, y, width, height);
                int bg = path != null ? this.COLOR_DROP_AREA
                                : (hovered ? this.COLOR_ROW_HOVER : this.COLOR_ROW);
                context.fill(x, y, x + width, y + height, bg);
                context.fill(x, y, x + width, y + 1, path != null ? this.COLOR_ACCENT : this.COLOR_BORDER);
                context.drawText(this.field_22793, label, x + 8, y + 7, path != null ? readableTextOn(bg) : this.COLOR_TEXT,
                                false);
                if (path != null && path.getFileName() != null) {
                        context.drawText(this.field_22793, trim(path.getFileName().toString(), width - 16), x + 8, y + 20,
                                        readableTextOn(bg), false);
                }
        }

        /**
         * Draws a label above a 16 px box that starts 10 px lower, which is where the click
         * handlers' y + 10 hit box comes from. An empty value shows Required. The cursor follows
         * the trimmed value, so it marks the true end only while the text fits.
         */
        private void drawAddInput(DrawContext context, int x, int y, int width, String label, String value,
                        boolean focused) {
                context.drawText(this.field_22793, label, x, y, this.COLOR_MUTED, false);
                int boxY = y + 10;
                context.fill(x, boxY, x + width, boxY + 16, focused ? this.COLOR_PICKER_HOVER : this.COLOR_ROW);
                context.fill(x, boxY, x + width, boxY + 1, focused ? this.COLOR_ACCENT : this.COLOR_BORDER);
                String shown = value.isEmpty() ? "Required" : value;
                context.drawText(this.field_22793, trim(shown, width - 12), x + 6, boxY + 5,
                                value.isEmpty() ? this.COLOR_DIM : this.COLOR_TEXT, false);
                if (focused && ((System.currentTimeMillis() - this.cursorBlinkStart) % 1000L) < 500L) {
                        int cursorX = x + 6 + this.field_22793.method_1727(trim(value, width - 12));
                        context.fill(cursorX, boxY + 3, cursorX + 1, boxY + 13, this.COLOR_TEXT);
                }
        }

        /**
         * Shows the dropped file's name, then up to two lines of the text while they fit 7 px
         * above the bottom. Lyrics count as present with either a file or non-blank text.
         */
        private void drawLyricsBox(DrawContext context, int x, int y, int width, int height, String label, String text,
                        Path path, boolean focused, int mouseX, int mouseY) {
                boolean hovered = isWithinRect(mouseX, mouseY, x, y, width, height);
                boolean hasLyrics = path != null || (text != null && !text.isBlank());
                int bg = hasLyrics ? this.COLOR_DROP_AREA
                                : (hovered || focused ? this.COLOR_ROW_HOVER : this.COLOR_ROW);
                context.fill(x, y, x + width, y + height, bg);
                context.fill(x, y, x + width, y + 1, focused ? this.COLOR_ACCENT : (hasLyrics ? this.COLOR_ACCENT : this.COLOR_BORDER));
                context.drawText(this.field_22793, label, x + 8, y + 6, hasLyrics ? readableTextOn(bg) : this.COLOR_TEXT,
                                false);
                int previewY = y + 19;
                if (path != null && path.getFileName() != null) {
                        context.drawText(this.field_22793, trim(path.getFileName().toString(), width - 16), x + 8, previewY,
                                        readableTextOn(bg), false);
                        previewY += 10;
                }
                if (text != null && !text.isBlank() && previewY < y + height - 7) {
                        String[] lines = normalizeLineEndings(text).split("\n", -1);
                        for (int i = 0; i < lines.length && i < 2 && previewY < y + height - 7; i++, previewY += 10) {
                                context.drawText(this.field_22793, trim(lines[i], width - 16), x + 8, previewY,
                                                hasLyrics ? readableTextOn(bg) : this.COLOR_MUTED, false);
                        }
                } else if (!hasLyrics && previewY < y + height - 7) {
                        context.drawText(this.field_22793, "No lyrics selected", x + 8, previewY, this.COLOR_DIM, false);
                }
        }

        /**
         * Hit-tests the Add form with renderAddTrack's offsets: title box at content top + 74,
         * artist at + 104, lyrics from + 160. A click anywhere else clears focus and returns false
         * so the later handlers still run.
         */
        private boolean handleAddTrackClick(double mouseX, double mouseY, int x, int y) {
                int contentX = x + SIDEBAR_WIDTH;
                int contentY = y + HEADER_HEIGHT;
                int width = this.backgroundWidth - SIDEBAR_WIDTH;
                int height = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;
                int lx = contentX + 12;
                int fullW = width - 24;
                int buttonY = contentY + height - 24;
                int titleY = contentY + 10 + 14 + 40;
                int artistY = titleY + 30;
                int coverY = artistY + 30;
                int lyricsY = coverY + 36;
                int lyricsH = Math.max(38, buttonY - lyricsY - 8);

                if (isWithinRect(mouseX, mouseY, lx, titleY + 10, fullW, 16)) {
                        clearAddSelection();
                        this.addFocusedField = 0;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, lx, artistY + 10, fullW, 16)) {
                        clearAddSelection();
                        this.addFocusedField = 1;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, lx, lyricsY, fullW, lyricsH)) {
                        clearAddSelection();
                        this.addFocusedField = 2;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, lx, buttonY, 48, 16)) {
                        clearAddForm();
                        setAddMessage("Cleared");
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, contentX + width - 94, buttonY, 82, 16)) {
                        submitAddTrack();
                        return true;
                }

                this.addFocusedField = -1;
                return false;
        }

        /**
         * Sorts each dropped path by TrackImportService type; a later file of a type replaces an
         * earlier one. A lyrics file is read into the text at once, so the box previews it and it
         * can be edited.
         */
        private void handleAddDroppedFiles(List<Path> paths) {
                boolean accepted = false;
                for (Path path : paths) {
                        if (TrackImportService.isAudioFile(path)) {
                                this.addDroppedAudioPath = path;
                                fillTitleArtistFromFile(path);
                                accepted = true;
                        } else if (TrackImportService.isCoverFile(path)) {
                                this.addDroppedCoverPath = path;
                                accepted = true;
                        } else if (TrackImportService.isLyricsFile(path)) {
                                this.addDroppedLyricsPath = path;
                                this.addLyricsText = readLyricsFile(path);
                                accepted = true;
                        }
                }
                // The nudge toward cover and lyrics shows only when audio is set and both are
                // still absent.
                if (accepted && this.addDroppedAudioPath != null && this.addDroppedCoverPath == null
                                && this.addLyricsText.isBlank()) {
                        setAddMessage("Cover and lyrics are optional. Add them now or submit without them.");
                } else {
                        setAddMessage(accepted ? "File accepted" : "Drop OGG/MP3 audio, PNG/JPG cover, or TXT lyrics");
                }
        }

        /**
         * Fills title and artist from the audio file name while the title is blank. A .ogg or .mp3
         * ending is removed, then the name splits on the first " - "; without one, underscores
         * become spaces. Examples: 'Band - Song.ogg' gives artist Band and title Song;
         * 'my_song.mp3' gives title 'my song'.
         */
        private void fillTitleArtistFromFile(Path path) {
                if (path == null || path.getFileName() == null || !this.addTitle.isBlank()) {
                        return;
                }
                String name = path.getFileName().toString();
                String lowerName = name.toLowerCase(Locale.ROOT);
                if (lowerName.endsWith(".ogg") || lowerName.endsWith(".mp3")) {
                        name = name.substring(0, name.length() - 4);
                }
                int separator = name.indexOf(" - ");
                // separator > 0 rejects a name starting with " - ", and the upper bound needs at
                // least one char after it.
                if (separator > 0 && separator < name.length() - 3) {
                        this.addArtist = name.substring(0, separator).trim();
                        this.addTitle = name.substring(separator + 3).trim();
                } else {
                        this.addTitle = name.replace('_', ' ').trim();
                }
        }

        /**
         * Cover and lyrics are optional; only audio, title and artist are required.
         */
        private boolean canSubmitAddTrack() {
                return this.addDroppedAudioPath != null && !this.addTitle.isBlank() && !this.addArtist.isBlank();
        }

        /**
         * Imports through TrackImportService. On the list getPlaylist returned it removes any
         * entry with the same file path before appending, so importing a file again replaces its
         * entry, then hands the list to updatePlaylist. Any exception leaves the form as it was
         * and shows the message.
         */
        private void submitAddTrack() {
                if (!canSubmitAddTrack()) {
                        setAddMessage("Audio file, title and artist are required");
                        return;
                }

                try {
                        MusicTrack imported = TrackImportService.importTrack(
                                        this.addDroppedAudioPath,
                                        this.addDroppedCoverPath,
                                        this.addDroppedLyricsPath,
                                        this.addLyricsText,
                                        this.addTitle,
                                        this.addArtist);
                        List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                        tracks.removeIf(track -> track.getFilePath().equals(imported.getFilePath()));
                        tracks.add(imported);
                        this.audioPlayer.updatePlaylist(tracks);
                        // Read before clearAddForm so the message still names the track.
                        String displayName = imported.getDisplayName();
                        clearAddForm();
                        setAddMessage("Added: " + displayName);
                } catch (Exception e) {
                        setAddMessage("Import failed: " + e.getMessage());
                        IngameMusicPlayer.LOGGER.warn("Could not import music track", e);
                }
        }

        /**
         * Resets every Add input and unfocuses. The message and its time are kept, so the caller
         * can set a new one afterwards.
         */
        private void clearAddForm() {
                this.addDroppedAudioPath = null;
                this.addDroppedCoverPath = null;
                this.addDroppedLyricsPath = null;
                this.addTitle = "";
                this.addArtist = "";
                this.addLyricsText = "";
                this.addFocusedField = -1;
        }

        private void setAddMessage(String message) {
                this.addMessage = message;
                this.addMessageTime = System.currentTimeMillis();
        }

        /**
         * Newlines become spaces so pasted text stays on one line, then the text is cut to
         * maxLength chars. Example: "a\r\nb" becomes "a  b".
         */
        private String cleanSingleLineInput(String text, int maxLength) {
                String clean = text == null ? "" : text.replace("\r", " ").replace("\n", " ");
                return trimToLength(clean, maxLength);
        }

        /**
         * Keeps only hex digits, upper-cased, at most six. Example: '#1db9-54ff' becomes '1DB954'.
         */
        private String cleanHexInput(String text) {
                String hex = text == null ? "" : text.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
                return trimToLength(hex, 6);
        }

        /**
         * Every search change jumps the list back to the first row, since the old offset may
         * exceed the shorter filtered list.
         */
        private void replaceSearchText(String text) {
                this.searchQuery = cleanSingleLineInput(text, 64);
                this.scrollOffset = 0;
                this.searchSelectAll = false;
        }

        /**
         * Text of the focused Add field for copy and cut; empty when none is focused.
         */
        private String getAddFocusedText() {
                if (this.addFocusedField == 0) return this.addTitle;
                if (this.addFocusedField == 1) return this.addArtist;
                if (this.addFocusedField == 2) return this.addLyricsText;
                return "";
        }

        /**
         * Replaces the whole focused field. Title and artist go through cleanSingleLineInput with
         * 80 chars; lyrics get normalized line endings and a 12000-char cap. Any change to the
         * lyrics text unlinks the dropped lyrics file, so the typed text is what gets imported.
         */
        private void replaceAddFocusedText(String text) {
                if (this.addFocusedField == 0) {
                        this.addTitle = cleanSingleLineInput(text, 80);
                } else if (this.addFocusedField == 1) {
                        this.addArtist = cleanSingleLineInput(text, 80);
                } else if (this.addFocusedField == 2) {
                        this.addLyricsText = trimToLength(normalizeLineEndings(text == null ? "" : text), 12000);
                        this.addDroppedLyricsPath = null;
                }
                clearAddSelection();
        }

        /**
         * ctrl+A marks the field; only the flag changes, and the next edit replaces the whole
         * field.
         */
        private void selectAddFieldAll() {
                this.addFieldSelectAll = true;
                if (this.addFocusedField == 2) this.addLyricsSelectAll = true;
                this.cursorBlinkStart = System.currentTimeMillis();
        }

        private void clearAddSelection() {
                this.addFieldSelectAll = false;
                this.addLyricsSelectAll = false;
        }

        private String getEditFocusedText() {
                if (this.editFocusedField == 0) return this.editTitle;
                if (this.editFocusedField == 1) return this.editArtist;
                if (this.editFocusedField == 2) return this.editLyricsText;
                return "";
        }

        /**
         * Same as replaceAddFocusedText, and it also clears editLyricsRemoved, so typing lyrics
         * cancels a pending removal.
         */
        private void replaceEditFocusedText(String text) {
                if (this.editFocusedField == 0) {
                        this.editTitle = cleanSingleLineInput(text, 80);
                } else if (this.editFocusedField == 1) {
                        this.editArtist = cleanSingleLineInput(text, 80);
                } else if (this.editFocusedField == 2) {
                        this.editLyricsText = trimToLength(normalizeLineEndings(text == null ? "" : text), 12000);
                        this.editLyricsPath = null;
                        this.editLyricsRemoved = false;
                }
                clearEditSelection();
        }

        private void selectEditFieldAll() {
                this.editFieldSelectAll = true;
                if (this.editFocusedField == 2) this.editLyricsSelectAll = true;
                this.cursorBlinkStart = System.currentTimeMillis();
        }

        private void clearEditSelection() {
                this.editFieldSelectAll = false;
                this.editLyricsSelectAll = false;
        }

        /**
         * Empty when no valid field is focused, so copy and cut then give empty text.
         */
        private String getCustomFocusedText() {
                return this.customFocusedField >= 0 && this.customFocusedField < this.customFieldValues.length
                                ? this.customFieldValues[this.customFocusedField] : "";
        }

        /**
         * Cleans the text to hex, applies the slot and saves theme.json at once, which is why
         * colour changes show as you type.
         */
        private void replaceCustomFocusedText(String text) {
                if (this.customFocusedField >= 0 && this.customFocusedField < this.customFieldValues.length) {
                        this.customFieldValues[this.customFocusedField] = cleanHexInput(text);
                        applyCustomField(this.customFocusedField);
                }
                this.customFieldSelectAll = false;
        }

        /**
         * Characters are only added at the end. Title and artist map newlines to spaces and cap at
         * 80. Lyrics under select-all are cleared first, then the text is appended with line
         * endings normalized and a 12000 cap.
         */
        private void appendAddText(String text) {
                if (this.addFocusedField == 0) {
                        this.addTitle = trimToLength(this.addTitle + text.replace("\n", " ").replace("\r", " "), 80);
                } else if (this.addFocusedField == 1) {
                        this.addArtist = trimToLength(this.addArtist + text.replace("\n", " ").replace("\r", " "), 80);
                } else if (this.addFocusedField == 2) {
                        if (this.addLyricsSelectAll) { this.addLyricsText = ""; this.addLyricsSelectAll = false; }
                        this.addLyricsText = trimToLength(this.addLyricsText + normalizeLineEndings(text), 12000);
                        this.addDroppedLyricsPath = null;
                }
        }

        /**
         * Removes the last char. In the lyrics field with select-all it clears everything. Any
         * lyrics edit unlinks the dropped file.
         */
        private void backspaceAddText() {
                if (this.addFocusedField == 0 && !this.addTitle.isEmpty()) {
                        this.addTitle = this.addTitle.substring(0, this.addTitle.length() - 1);
                } else if (this.addFocusedField == 1 && !this.addArtist.isEmpty()) {
                        this.addArtist = this.addArtist.substring(0, this.addArtist.length() - 1);
                } else if (this.addFocusedField == 2 && !this.addLyricsText.isEmpty()) {
                        if (this.addLyricsSelectAll) { this.addLyricsText = ""; this.addLyricsSelectAll = false; }
                        else this.addLyricsText = this.addLyricsText.substring(0, this.addLyricsText.length() - 1);
                        this.addDroppedLyricsPath = null;
                }
        }

        /**
         * Cuts by char count, not pixels.
         */
        private String trimToLength(String text, int maxLength) {
                return text.length() > maxLength ? text.substring(0, maxLength) : text;
        }

        /**
         * Fraction of durationMs since startTime, clamped to 0 to 1; a zero duration counts as
         * finished. Example: 130 ms into 260 gives 0.5.
         */
        private float animationProgress(long startTime, long durationMs) {
                if (durationMs <= 0L)
                        return 1.0f;
                return Math.max(0.0f, Math.min(1.0f,
                                (float) (System.currentTimeMillis() - startTime) / durationMs));
        }

        /**
         * 1 − (1 − t)³ on t clamped to 0 to 1: fast at first, slow at the end.
         */
        private float easeOutCubic(float value) {
                float clamped = Math.max(0.0f, Math.min(1.0f, value));
                float inverse = 1.0f - clamped;
                return 1.0f - inverse * inverse * inverse;
        }

        /**
         * Closes a fixed fraction of the remaining gap each call, so motion slows near the target
         * and its speed depends on the frame rate.
         */
        private float approach(float current, float target, float strength) {
                return current + (target - current) * Math.max(0.0f, Math.min(1.0f, strength));
        }

        /**
         * Ranges from 0 to amount on a sine with a period of about 2π·260 ≈ 1634 ms. Every caller
         * reads the same clock, so all pulses stay in step.
         */
        private float softPulse(float amount) {
                return (0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 260.0)) * amount;
        }

        /**
         * Scales the colour's own alpha instead of replacing it. Example: alpha FF at 0.55 gives
         * round(140.25) = 140, 0x8C.
         */
        private int withAlpha(int color, float alphaMultiplier) {
                int alpha = Math.max(0, Math.min(255, Math.round(((color >>> 24) & 0xFF) * alphaMultiplier)));
                return (alpha << 24) | (color & 0x00FFFFFF);
        }

        /**
         * Linear per-channel mix, alpha included, with t clamped to 0 to 1. Example: black to
         * white at 0.5 gives round(127.5) = 128 in each channel.
         */
        private int blendColor(int from, int to, float amount) {
                float t = Math.max(0.0f, Math.min(1.0f, amount));
                int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
                int r = Math.round(((from >>> 16) & 0xFF) + (((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * t);
                int g = Math.round(((from >>> 8) & 0xFF) + (((to >>> 8) & 0xFF) - ((from >>> 8) & 0xFF)) * t);
                int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
                return (a << 24) | (r << 16) | (g << 8) | b;
        }

        /**
         * Left: a scrollable list of playlist titles in 20 px rows under a 15 px heading. Right:
         * the edit form for the selected track. An index past the end of a shrunken playlist is
         * reset before drawing. Form offsets are repeated in handleEditTrackClick.
         */
        private void renderEditTrack(DrawContext context, int x, int y, int width, int height, int mouseX, int mouseY) {
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                if (tracks.isEmpty()) {
                        drawCenteredText(context, "No tracks in your library", x, y + height / 2 - 5, width, this.COLOR_DIM);
                        return;
                }

                if (this.editSelectedTrackIndex >= tracks.size()) {
                        this.editSelectedTrackIndex = -1;
                        this.editFocusedField = -1;
                }

                // List width is 42% of the content width, kept between 118 and 172 px; the form
                // takes the rest but never less than 96 px.
                int listWidth = Math.min(172, Math.max(118, width * 42 / 100));
                int listX = x + 8;
                int listY = y + 8;
                int listHeight = height - 16;
                int formX = listX + listWidth + 10;
                int formW = Math.max(96, x + width - formX - 10);

                context.drawText(this.field_22793, "Tracks", listX, listY, this.COLOR_ACCENT, true);
                int rowTop = listY + 15;
                int rowHeight = 20;
                // Example: content height 166 gives (150 − 17)/20 = 6 rows.
                int visibleRows = Math.max(1, (listHeight - 17) / rowHeight);
                int maxEditScroll = Math.max(0, tracks.size() - visibleRows);
                this.editScrollOffset = Math.max(0, Math.min(this.editScrollOffset, maxEditScroll));

                context.enableScissor(listX, rowTop, listX + listWidth, y + height - 8);
                int rowY = rowTop;
                // Only the visible slice of the playlist is walked.
                for (int i = this.editScrollOffset; i < tracks.size() && i < this.editScrollOffset + visibleRows; i++) {
                        MusicTrack track = tracks.get(i);
                        boolean selected = i == this.editSelectedTrackIndex;
                        boolean hovered = isWithinRect(mouseX, mouseY, listX, rowY, listWidth, rowHeight - 2);
                        int bg = selected ? this.COLOR_HIGHLIGHT : (hovered ? this.COLOR_ROW_HOVER : this.COLOR_ROW);
                        context.fill(listX, rowY, listX + listWidth, rowY + rowHeight - 2, bg);
                        if (selected) {
                                context.fill(listX, rowY, listX + 2, rowY + rowHeight - 2, readableTextOn(bg));
                        }
                        context.drawText(this.field_22793, trim(track.getTitle(), listWidth - 12), listX + 6, rowY + 6,
                                        selected ? readableTextOn(bg) : this.COLOR_TEXT, false);
                        rowY += rowHeight;
                }
                context.disableScissor();
                if (maxEditScroll > 0) {
                        int barX = listX + listWidth - 3;
                        int barY = rowTop;
                        int barH = Math.max(16, listHeight - 17);
                        // Thumb height is the visible share of the playlist, at least 14 px.
                        int thumbH = Math.max(14, barH * visibleRows / tracks.size());
                        int thumbY = barY + (int) ((barH - thumbH) * ((float) this.editScrollOffset / maxEditScroll));
                        context.fill(barX, barY, barX + 2, barY + barH, this.COLOR_BORDER);
                        context.fill(barX, thumbY, barX + 2, thumbY + thumbH, this.COLOR_ACCENT);
                }

                MusicTrack selectedTrack = getEditSelectedTrack();
                if (selectedTrack == null) {
                        drawCenteredText(context, "Select a track to edit", formX, y + height / 2 - 5, formW, this.COLOR_DIM);
                        return;
                }

                int buttonY = y + height - 24;
                int cy = y + 10;
                context.drawText(this.field_22793, "Edit Track", formX, cy, this.COLOR_ACCENT, true);
                cy += 16;
                drawAddInput(context, formX, cy, formW, "Title", this.editTitle, this.editFocusedField == 0);
                cy += 30;
                drawAddInput(context, formX, cy, formW, "Artist", this.editArtist, this.editFocusedField == 1);
                cy += 30;
                // While a removal is pending the box is drawn as empty, since null is passed for
                // its path.
                String coverLabel = this.editCoverRemoved ? "Cover will be removed" : "Drop new PNG/JPG cover here";
                drawAddBox(context, formX, cy, formW, 30, coverLabel, this.editCoverRemoved ? null : this.editCoverPath,
                                mouseX, mouseY);
                cy += 36;
                String lyricsLabel = this.editLyricsRemoved ? "Lyrics will be removed" : "Paste lyrics or drop TXT here";
                int statusY = buttonY - 13;
                // The lyrics box fills the space down to 4 px above the status line, at least 34
                // px.
                int lyricsH = Math.max(34, statusY - cy - 4);
                drawLyricsBox(context, formX, cy, formW, lyricsH, lyricsLabel,
                                this.editLyricsRemoved ? "" : this.editLyricsText,
                                this.editLyricsRemoved ? null : this.editLyricsPath, this.editFocusedField == 2, mouseX,
                                mouseY);

                drawTextButton(context, formX, buttonY, 44, 16, "RESET", false, mouseX, mouseY);
                drawTextButton(context, formX + 50, buttonY, 64, 16, "NO COVER", this.editCoverRemoved, mouseX, mouseY);
                drawTextButton(context, formX + 120, buttonY, 54, 16, "NO LYR", this.editLyricsRemoved, mouseX, mouseY);
                drawTextButton(context, x + width - 70, buttonY, 58, 16, "SAVE", canSubmitEditTrack(), mouseX, mouseY);
                if (!this.editMessage.isEmpty() && System.currentTimeMillis() - this.editMessageTime < 4000L) {
                        context.drawText(this.field_22793, trim(this.editMessage, formW - 130), formX, statusY,
                                        this.COLOR_MUTED, false);
                }
        }

        /**
         * A click in the list column picks the row under the mouse if that row shows a track.
         * Otherwise the form is tested with renderEditTrack's offsets: title box at content top +
         * 36, artist + 66, lyrics from + 122, buttons 24 px above the bottom. Other clicks unfocus
         * and return false so the later handlers run.
         */
        private boolean handleEditTrackClick(double mouseX, double mouseY, int x, int y) {
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                int contentX = x + SIDEBAR_WIDTH;
                int contentY = y + HEADER_HEIGHT;
                int width = this.backgroundWidth - SIDEBAR_WIDTH;
                int height = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;
                int listWidth = Math.min(172, Math.max(118, width * 42 / 100));
                int listX = contentX + 8;
                int listY = contentY + 8;
                int rowTop = listY + 15;
                int rowHeight = 20;
                // height − 33 equals renderEditTrack's listHeight − 17, so drawing and clicking
                // agree on the row count.
                int visibleRows = Math.max(1, (height - 33) / rowHeight);

                if (mouseX >= listX && mouseX <= listX + listWidth && mouseY >= rowTop
                                && mouseY <= contentY + height - 8) {
                        // Example: rowTop 100, mouse y 145 and offset 3 give 3 + 45/20 = 5.
                        int clickedIndex = this.editScrollOffset + (int) ((mouseY - rowTop) / rowHeight);
                        if (clickedIndex >= 0 && clickedIndex < tracks.size() && clickedIndex < this.editScrollOffset + visibleRows) {
                                selectEditTrack(clickedIndex);
                                return true;
                        }
                }

                int formX = listX + listWidth + 10;
                int formW = Math.max(96, contentX + width - formX - 10);
                int buttonY = contentY + height - 24;
                int titleY = contentY + 10 + 16;
                int artistY = titleY + 30;
                int coverY = artistY + 30;
                int lyricsY = coverY + 36;
                int lyricsH = Math.max(34, buttonY - 13 - lyricsY - 4);
                if (getEditSelectedTrack() == null) {
                        this.editFocusedField = -1;
                        return false;
                }
                if (isWithinRect(mouseX, mouseY, formX, titleY + 10, formW, 16)) {
                        clearEditSelection();
                        this.editFocusedField = 0; this.cursorBlinkStart = System.currentTimeMillis(); return true;
                }
                if (isWithinRect(mouseX, mouseY, formX, artistY + 10, formW, 16)) {
                        clearEditSelection();
                        this.editFocusedField = 1; this.cursorBlinkStart = System.currentTimeMillis(); return true;
                }
                if (isWithinRect(mouseX, mouseY, formX, lyricsY, formW, lyricsH)) {
                        clearEditSelection();
                        this.editFocusedField = 2; this.cursorBlinkStart = System.currentTimeMillis(); return true;
                }
                // RESET re-reads the selected track, dropping every unsaved change in the form.
                if (isWithinRect(mouseX, mouseY, formX, buttonY, 44, 16)) {
                        selectEditTrack(this.editSelectedTrackIndex);
                        setEditMessage("Reset changes");
                        return true;
                }
                // NO COVER only marks the removal; saveEditedTrack carries it out.
                if (isWithinRect(mouseX, mouseY, formX + 50, buttonY, 64, 16)) {
                        this.editCoverPath = null;
                        this.editCoverRemoved = true;
                        setEditMessage("Cover will be removed on save");
                        return true;
                }
                // NO LYR clears the text at once but removes the file entry only on save.
                if (isWithinRect(mouseX, mouseY, formX + 120, buttonY, 54, 16)) {
                        this.editLyricsPath = null;
                        this.editLyricsText = "";
                        this.editLyricsRemoved = true;
                        setEditMessage("Lyrics will be removed on save");
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, contentX + width - 70, buttonY, 58, 16)) {
                        saveEditedTrack();
                        return true;
                }
                this.editFocusedField = -1;
                return false;
        }

        /**
         * Takes the first cover or lyrics file in the drop and ignores the rest; audio files are
         * not accepted here. A lyrics file is read into the editable text and focuses the lyrics
         * field.
         */
        private void handleEditDroppedFiles(List<Path> paths) {
                if (getEditSelectedTrack() == null) {
                        setEditMessage("Select a track first");
                        return;
                }
                for (Path path : paths) {
                        if (TrackImportService.isCoverFile(path)) {
                                this.editCoverPath = path;
                                this.editCoverRemoved = false;
                                setEditMessage("Cover selected");
                                return;
                        }
                        if (TrackImportService.isLyricsFile(path)) {
                                this.editLyricsPath = path;
                                this.editLyricsText = readLyricsFile(path);
                                this.editLyricsRemoved = false;
                                this.editFocusedField = 2;
                                setEditMessage("Lyrics selected");
                                return;
                        }
                }
                setEditMessage("Drop a PNG/JPG cover or TXT lyrics");
        }

        /**
         * Loads the form from the track; an out-of-range index clears the selection. Lyrics come
         * through the cache, so the text may be up to a second behind the file.
         */
        private void selectEditTrack(int index) {
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                if (index < 0 || index >= tracks.size()) {
                        this.editSelectedTrackIndex = -1;
                        this.editFocusedField = -1;
                        return;
                }
                MusicTrack track = tracks.get(index);
                this.editSelectedTrackIndex = index;
                this.editTitle = safeText(track.getTitle(), "");
                this.editArtist = safeText(track.getArtist(), "");
                this.editCoverPath = track.getThumbnailPath();
                this.editCoverRemoved = false;
                this.editLyricsPath = track.getLyricsPath();
                this.editLyricsText = readLyricsFile(this.editLyricsPath);
                this.editLyricsRemoved = false;
                this.editFocusedField = -1;
                this.cursorBlinkStart = System.currentTimeMillis();
        }

        /**
         * Re-checks the index against the current playlist on every call, since the playlist can
         * change while the screen is open.
         */
        private MusicTrack getEditSelectedTrack() {
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                if (this.editSelectedTrackIndex < 0 || this.editSelectedTrackIndex >= tracks.size()) {
                        return null;
                }
                return tracks.get(this.editSelectedTrackIndex);
        }

        private boolean canSubmitEditTrack() {
                return getEditSelectedTrack() != null && !this.editTitle.isBlank() && !this.editArtist.isBlank();
        }

        /**
         * Order: copy new files into the music folder, write metadata.json, update the in-memory
         * track and playlist, then drop cached textures and lyrics for old and new paths so the
         * next frame reloads them. If a step throws, the rest is skipped and the error shows;
         * files copied before it stay on disk.
         */
        private void saveEditedTrack() {
                MusicTrack selectedTrack = getEditSelectedTrack();
                if (selectedTrack == null) {
                        setEditMessage("Select a track first");
                        return;
                }
                if (!canSubmitEditTrack()) {
                        setEditMessage("Title and artist are required");
                        return;
                }

                try {
                        Path oldCoverPath = selectedTrack.getThumbnailPath();
                        Path oldLyricsPath = selectedTrack.getLyricsPath();
                        Path finalCoverPath = null;
                        if (!this.editCoverRemoved && this.editCoverPath != null) {
                                finalCoverPath = copyEditCoverIfNeeded(this.editCoverPath);
                        }
                        Path finalLyricsPath = null;
                        // Blank lyrics text makes copyEditLyricsIfNeeded return null, which the
                        // call below treats as a removal.
                        if (!this.editLyricsRemoved) {
                                finalLyricsPath = copyEditLyricsIfNeeded(this.editLyricsPath, this.editLyricsText, selectedTrack);
                        }

                        // Lyrics count as removed when removal was asked for or the text was
                        // blank.
                        updateTrackMetadata(selectedTrack, this.editTitle, this.editArtist,
                                        this.editCoverRemoved, finalCoverPath,
                                        this.editLyricsRemoved || finalLyricsPath == null, finalLyricsPath);

                        List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                        // Fetches the track again by index from a fresh getPlaylist call before
                        // changing it.
                        MusicTrack track = tracks.get(this.editSelectedTrackIndex);
                        track.setTitle(this.editTitle);
                        track.setArtist(this.editArtist);
                        track.setThumbnailPath(this.editCoverRemoved ? null : finalCoverPath);
                        track.setLyricsPath(!this.editLyricsRemoved && finalLyricsPath != null ? finalLyricsPath : null);
                        this.audioPlayer.updatePlaylist(tracks);
                        forgetThumbnail(oldCoverPath);
                        forgetThumbnail(finalCoverPath);
                        forgetLyrics(oldLyricsPath);
                        forgetLyrics(finalLyricsPath);
                        // The form reloads from what was saved, so the paths point at the copied
                        // files and pending removals are cleared.
                        this.editCoverPath = track.getThumbnailPath();
                        this.editLyricsPath = track.getLyricsPath();
                        this.editLyricsText = readLyricsFile(this.editLyricsPath);
                        this.editCoverRemoved = false;
                        this.editLyricsRemoved = false;
                        setEditMessage("Saved: " + track.getTitle());
                } catch (Exception e) {
                        setEditMessage("Save failed: " + e.getMessage());
                        IngameMusicPlayer.LOGGER.warn("Could not edit music metadata", e);
                }
        }

        /**
         * Covers already inside config/music_player are used in place. Others are copied into
         * covers/ under a sanitized unique name, and the source file is left as it is.
         */
        private Path copyEditCoverIfNeeded(Path source) throws IOException {
                Path musicDir = FabricLoader.getInstance().getConfigDir()
                                .resolve("music_player").toAbsolutePath().normalize();
                Path normalizedSource = source.toAbsolutePath().normalize();
                // startsWith on normalized paths compares whole path components, so a sibling
                // folder whose name only begins with music_player does not count as inside.
                if (normalizedSource.startsWith(musicDir)) {
                        return normalizedSource;
                }
                Path coversDir = musicDir.resolve("covers");
                Files.createDirectories(coversDir);
                String filename = sanitizeEditFileName(source.getFileName().toString(), "cover.png");
                return copyToUniqueEditPath(source, coversDir, filename);
        }

        /**
         * Writes the edited text over the source file if it lies inside the music folder,
         * otherwise into a new unique file in lyrics/. That file is named from the source file or,
         * for typed text, from the audio file with .txt. Blank text writes nothing and returns
         * null.
         */
        private Path copyEditLyricsIfNeeded(Path source, String lyricsText, MusicTrack track) throws IOException {
                if (lyricsText == null || lyricsText.isBlank()) {
                        return null;
                }
                Path musicDir = FabricLoader.getInstance().getConfigDir()
                                .resolve("music_player").toAbsolutePath().normalize();
                Path lyricsDir = musicDir.resolve("lyrics");
                Files.createDirectories(lyricsDir);
                Path target = null;
                if (source != null) {
                        Path normalizedSource = source.toAbsolutePath().normalize();
                        if (normalizedSource.startsWith(musicDir)) {
                                target = normalizedSource;
                        }
                }
                if (target == null) {
                        // Example: the track 'Band - Song.ogg' gives 'Band - Song.txt', which
                        // sanitizing turns into 'Band_-_Song.txt'.
                        String fallbackName = stripExtension(track.getFilePath().getFileName().toString()) + ".txt";
                        String filename = source != null && source.getFileName() != null
                                        ? sanitizeEditFileName(source.getFileName().toString(), fallbackName)
                                        : sanitizeEditFileName(fallbackName, "lyrics.txt");
                        target = uniqueEditPath(lyricsDir, filename);
                }
                Files.writeString(target, normalizeLineEndings(lyricsText), StandardCharsets.UTF_8);
                return target;
        }

        /**
         * Updates one entry in metadata.json, keyed by the audio file's name, and keeps every
         * other key. A file that fails to parse stops the save; one that is not a JSON object is
         * replaced by a fresh object when written.
         */
        private void updateTrackMetadata(MusicTrack track, String title, String artist,
                        boolean removeCover, Path coverPath, boolean removeLyrics, Path lyricsPath) throws IOException {
                // The directory is created first so the write at the end cannot fail for want of
                // it.
                Path musicDir = FabricLoader.getInstance().getConfigDir().resolve("music_player");
                Path metadataFile = musicDir.resolve("metadata.json");
                Files.createDirectories(musicDir);

                // Starts empty, so when the file is missing or parses to something other than an
                // object, the written file holds only the structure built here.
                JsonObject root = new JsonObject();
                if (Files.isRegularFile(metadataFile)) {
                        try {
                                JsonElement parsed = JsonParser.parseString(Files.readString(metadataFile, StandardCharsets.UTF_8));
                                if (parsed != null && parsed.isJsonObject()) root = parsed.getAsJsonObject();
                        } catch (RuntimeException e) {
                                throw new IOException("metadata.json does not parse", e);
                        }
                }

                JsonObject tracks;
                // A missing or non-object tracks value is replaced by a new object attached to
                // root.
                if (root.has("tracks") && root.get("tracks").isJsonObject()) {
                        tracks = root.getAsJsonObject("tracks");
                } else {
                        tracks = new JsonObject();
                        root.add("tracks", tracks);
                }

                // Entries are keyed by the audio file name with its extension, the form the Info
                // tab's example shows.
                String filename = track.getFilePath().getFileName().toString();
                // An existing entry object is updated in place, so any other keys in it survive.
                JsonObject entry = tracks.has(filename) && tracks.get(filename).isJsonObject()
                                ? tracks.getAsJsonObject(filename) : new JsonObject();
                entry.addProperty("title", title.trim());
                entry.addProperty("artist", artist.trim());
                if (removeCover) {
                        entry.remove("thumbnail");
                } else if (coverPath != null) {
                        // Stored relative to the music folder with forward slashes. Example:
                        // covers\a.png becomes covers/a.png.
                        Path relativeCover = musicDir.toAbsolutePath().normalize()
                                        .relativize(coverPath.toAbsolutePath().normalize());
                        entry.addProperty("thumbnail", relativeCover.toString().replace('\\', '/'));
                }
                if (removeLyrics) {
                        entry.remove("lyrics");
                } else if (lyricsPath != null) {
                        Path relativeLyrics = musicDir.toAbsolutePath().normalize()
                                        .relativize(lyricsPath.toAbsolutePath().normalize());
                        entry.addProperty("lyrics", relativeLyrics.toString().replace('\\', '/'));
                }
                tracks.add(filename, entry);
                Files.writeString(metadataFile, GSON.toJson(root), StandardCharsets.UTF_8);
        }

        /**
         * uniqueEditPath picks a name that does not exist yet, so the copy does not replace an
         * existing file.
         */
        private Path copyToUniqueEditPath(Path source, Path directory, String filename) throws IOException {
                Path target = uniqueEditPath(directory, filename);
                Files.copy(source, target);
                return target;
        }

        /**
         * Example: if 'cover.png' exists it tries 'cover_2.png', then 'cover_3.png'. The split is
         * at the last dot, so 'a.b.txt' becomes 'a.b_2.txt'.
         */
        private Path uniqueEditPath(Path directory, String filename) {
                String base = filename;
                String ext = "";
                int dot = filename.lastIndexOf('.');
                if (dot >= 0) { base = filename.substring(0, dot); ext = filename.substring(dot); }
                Path target = directory.resolve(filename);
                int counter = 2;
                while (Files.exists(target)) {
                        target = directory.resolve(base + "_" + counter + ext);
                        counter++;
                }
                return target;
        }

        /**
         * Example: 'My Cover!.PNG' becomes 'My_Cover_.png'. Only the part before the last dot is
         * cleaned; the extension is just lower-cased. A base that ends up blank gives the
         * fallback.
         */
        private String sanitizeEditFileName(String filename, String fallback) {
                String ext = "";
                String base = filename;
                int dot = filename.lastIndexOf('.');
                if (dot >= 0) { base = filename.substring(0, dot); ext = filename.substring(dot).toLowerCase(Locale.ROOT); }
                base = base.replaceAll("[^A-Za-z0-9._ -]", "_").trim().replace(' ', '_');
                if (base.isBlank()) return fallback;
                return base + ext;
        }

        /**
         * Everything before the last dot, or the whole name without one.
         */
        private String stripExtension(String filename) {
                int dot = filename.lastIndexOf('.');
                return dot >= 0 ? filename.substring(0, dot) : filename;
        }

        private void setEditMessage(String message) {
                this.editMessage = message;
                this.editMessageTime = System.currentTimeMillis();
        }

        /**
         * Same as appendAddText, and any lyrics edit also clears a pending lyrics removal.
         */
        private void appendEditText(String text) {
                if (this.editFocusedField == 0) {
                        this.editTitle = trimToLength(this.editTitle + text.replace("\n", " ").replace("\r", " "), 80);
                } else if (this.editFocusedField == 1) {
                        this.editArtist = trimToLength(this.editArtist + text.replace("\n", " ").replace("\r", " "), 80);
                } else if (this.editFocusedField == 2) {
                        if (this.editLyricsSelectAll) { this.editLyricsText = ""; this.editLyricsSelectAll = false; }
                        this.editLyricsText = trimToLength(this.editLyricsText + normalizeLineEndings(text), 12000);
                        this.editLyricsPath = null;
                        this.editLyricsRemoved = false;
                }
        }

        /**
         * Same as backspaceAddText; lyrics edits also clear a pending lyrics removal.
         */
        private void backspaceEditText() {
                if (this.editFocusedField == 0 && !this.editTitle.isEmpty()) {
                        this.editTitle = this.editTitle.substring(0, this.editTitle.length() - 1);
                } else if (this.editFocusedField == 1 && !this.editArtist.isEmpty()) {
                        this.editArtist = this.editArtist.substring(0, this.editArtist.length() - 1);
                } else if (this.editFocusedField == 2 && !this.editLyricsText.isEmpty()) {
                        if (this.editLyricsSelectAll) { this.editLyricsText = ""; this.editLyricsSelectAll = false; }
                        else this.editLyricsText = this.editLyricsText.substring(0, this.editLyricsText.length() - 1);
                        this.editLyricsPath = null;
                        this.editLyricsRemoved = false;
                }
        }

        /**
         * Draws the lyrics in 10 px lines from 18 px below the panel top, scrolled by
         * playingLyricsScrollOffset pixels. Drawing starts at the first partly visible line. Empty
         * lines draw a space, and each line is cut to the panel width, not wrapped.
         */
        private void renderLyricsPanel(DrawContext context, MusicTrack track, int x, int y, int width, int height) {
                context.fill(x, y, x + width, y + height, this.COLOR_ROW);
                context.fill(x, y, x + width, y + 1, this.COLOR_ACCENT);
                context.drawText(this.field_22793, "Lyrics", x + 6, y + 5, this.COLOR_ACCENT, true);

                String lyrics = loadLyricsText(track);
                if (lyrics.isBlank()) {
                        context.drawText(this.field_22793, "No lyrics added", x + 6, y + 20, this.COLOR_DIM, false);
                        return;
                }

                String[] lines = normalizeLineEndings(lyrics).split("\n", -1);
                int lineH = 10;
                int textY = y + 18;
                int viewH = Math.max(10, height - 22);
                // totalH is at least viewH, so short lyrics give a maximum scroll of 0. Example:
                // 30 lines in 80 px give 300 − 80 = 220 px of scroll.
                int totalH = Math.max(viewH, lines.length * lineH);
                int maxLyricsScroll = Math.max(0, totalH - viewH);
                this.playingLyricsScrollOffset = Math.max(0, Math.min(this.playingLyricsScrollOffset, maxLyricsScroll));

                // Draw only the visible lines, clipped to the lyrics area
                int firstLine = this.playingLyricsScrollOffset / lineH;
                int yOffset = -(this.playingLyricsScrollOffset % lineH);
                context.enableScissor(x + 4, textY, x + width - 4, y + height - 4);
                for (int i = firstLine, drawY = textY + yOffset;
                     i < lines.length && drawY < y + height - 4;
                     i++, drawY += lineH) {
                        String line = lines[i].isEmpty() ? " " : lines[i];
                        context.drawText(this.field_22793, trim(line, width - 14), x + 6, drawY, this.COLOR_TEXT, false);
                }
                context.disableScissor();

                if (maxLyricsScroll > 0) {
                        int barX = x + width - 4;
                        int thumbH = Math.max(10, viewH * viewH / totalH);
                        int thumbY = textY + (int) ((viewH - thumbH) * ((float) this.playingLyricsScrollOffset / maxLyricsScroll));
                        context.fill(barX, textY, barX + 2, textY + viewH, this.COLOR_BORDER);
                        context.fill(barX, thumbY, barX + 2, thumbY + thumbH, this.COLOR_ACCENT);
                }
        }

        /**
         * Empty text for no track; otherwise the cached file read.
         */
        private String loadLyricsText(MusicTrack track) {
                return track == null ? "" : readLyricsFile(track.getLyricsPath());
        }

        /**
         * Within a second of the last check the cached text is returned with no disk access. After
         * that the file is checked again and re-read only if its modification time changed. A
         * missing file clears the cache and gives empty text, as does any IOException.
         */
        private String readLyricsFile(Path path) {
                if (path == null) return "";
                try {
                        Path normalized = path.toAbsolutePath().normalize();
                        long now = System.currentTimeMillis();
                        Long nextCheck = LYRICS_NEXT_CHECK.get(normalized);
                        String cached = LYRICS_CACHE.get(normalized);
                        // The throttle applies only while cached text exists, so the first read is
                        // never delayed.
                        if (cached != null && nextCheck != null && now < nextCheck) return cached;
                        if (!Files.isRegularFile(normalized)) { forgetLyrics(normalized); return ""; }
                        long modified = Files.getLastModifiedTime(normalized).toMillis();
                        // The next check is scheduled before the time comparison, so an unchanged
                        // file is not checked again for a second.
                        LYRICS_NEXT_CHECK.put(normalized, now + LYRICS_CHECK_INTERVAL_MS);
                        Long cachedModified = LYRICS_LAST_MODIFIED.get(normalized);
                        if (cached != null && cachedModified != null && cachedModified == modified) return cached;
                        String lyrics = Files.readString(normalized, StandardCharsets.UTF_8);
                        LYRICS_CACHE.put(normalized, lyrics);
                        LYRICS_LAST_MODIFIED.put(normalized, modified);
                        return lyrics;
                } catch (IOException e) { return ""; }
        }

        /**
         * Clears all three lyrics maps for the normalized path so the next read goes to disk.
         */
        private void forgetLyrics(Path path) {
                if (path == null) return;
                Path normalizedPath = path.toAbsolutePath().normalize();
                LYRICS_CACHE.remove(normalizedPath);
                LYRICS_LAST_MODIFIED.remove(normalizedPath);
                LYRICS_NEXT_CHECK.remove(normalizedPath);
        }

        /**
         * "\r\n" is replaced first, then any lone '\r', so both kinds of line ending become a
         * single '\n'.
         */
        private String normalizeLineEndings(String value) {
                return value == null ? "" : value.replace("\r\n", "\n").replace('\r', '\n');
        }

        private boolean isOverThemePresetPicker(double mouseX, double mouseY, int panelX, int panelY) {
                int contentX = panelX + SIDEBAR_WIDTH;
                int contentY = panelY + HEADER_HEIGHT;
                int width = this.backgroundWidth - SIDEBAR_WIDTH;
                int pickerX = contentX + 12;
                int pickerY = contentY + 10 + 14 + 14 + 14 - this.customizeScrollOffset;
                int pickerW = width - 24;
                int pickerGap = 4;
                int pickerTileH = 18;
                int pickerCols = getThemePresetColumns(width);
                int pickerRows = (THEME_PRESETS.length + pickerCols - 1) / pickerCols;
                int pickerH = pickerRows * (pickerTileH + pickerGap) - pickerGap;
                return isWithinRect(mouseX, mouseY, pickerX, pickerY, pickerW, pickerH);
        }

        /**
         * Only the left button is handled here. updateLayoutSize runs first because a click can
         * arrive after a resize but before the next render. The order of the calls decides who wins
         * where areas overlap: sidebar, then the tab's own handler, then search box, track list,
         * progress bar, controls and volume.
         */
        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
                updateLayoutSize();
                int x = getPanelX();
                int y = getPanelY();

                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                        if (handleSidebarClick(mouseX, mouseY, x, y))
                                return true;
                        if (this.selectedTab == Tab.METADATA && handleMetadataClick(mouseX, mouseY, x, y)) {
                                return true;
                        }
                        if (this.selectedTab == Tab.CUSTOMIZE && handleCustomizeClick(mouseX, mouseY, x, y)) {
                                return true;
                        }
                        if (this.selectedTab == Tab.ADD && handleAddTrackClick(mouseX, mouseY, x, y)) {
                                return true;
                        }
                        if (this.selectedTab == Tab.EDIT && handleEditTrackClick(mouseX, mouseY, x, y)) {
                                return true;
                        }
                        // Search, track list, progress, controls and volume run for every tab,
                        // after the tab handlers. A click a tab handler consumes never reaches
                        // handleSearchClick, so the search box keeps its focus then.
                        if (handleSearchClick(mouseX, mouseY, x, y))
                                return true;
                        if (handleTrackListClick(mouseX, mouseY, x, y))
                                return true;
                        if (handleProgressBarClick(mouseX, mouseY, x, y))
                                return true;
                        if (handleControlsClick(mouseX, mouseY, x, y))
                                return true;
                        if (handleVolumeClick(mouseX, mouseY, x, y))
                                return true;
                }

                return super.method_25402(mouseX, mouseY, button);
        }

        /**
         * Hit-tests the same box renderHeader draws. A miss clears search focus and returns false.
         */
        private boolean handleSearchClick(double mouseX, double mouseY, int x, int y) {
                int searchBoxX = getSearchBoxX(x);
                int searchBoxY = getSearchBoxY(y);
                int searchBoxWidth = getSearchBoxWidth();

                if (mouseX >= searchBoxX && mouseX <= searchBoxX + searchBoxWidth
                                && mouseY >= searchBoxY && mouseY <= searchBoxY + 16) {
                        this.searchFocused = true;
                        this.searchSelectAll = false;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }

                this.searchFocused = false;
                return false;
        }

        /**
         * Uses the target sidebarScrollOffset with renderSidebar's 8 px inset and 34 px pitch.
         * Clicking any tab, even the open one, resets list, Info and Theme scroll and drops focus
         * from every field and the dropdown; the tab animation restarts only on a real change.
         */
        private boolean handleSidebarClick(double mouseX, double mouseY, int x, int y) {
                int sidebarY = y + HEADER_HEIGHT;
                int sidebarHeight = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;

                // Clicks in the sidebar but between tabs return false and fall through to the
                // later handlers.
                if (mouseX < x || mouseX > x + SIDEBAR_WIDTH || mouseY < sidebarY || mouseY > sidebarY + sidebarHeight) {
                        return false;
                }

                this.sidebarScrollOffset = Math.max(0, Math.min(this.sidebarScrollOffset, getSidebarMaxScroll()));
                int tabY = sidebarY + 8 - this.sidebarScrollOffset;
                for (Tab tab : Tab.values()) {
                        if (mouseX >= x + 6 && mouseX <= x + SIDEBAR_WIDTH - 6
                                        && mouseY >= tabY && mouseY <= tabY + 28) {
                                if (this.selectedTab != tab)
                                        this.tabChangedAt = System.currentTimeMillis();
                                this.selectedTab = tab;
                                this.scrollOffset = 0;
                                this.infoScrollOffset = 0;
                                this.customizeScrollOffset = 0;
                                this.searchFocused = false;
                                this.metadataFocused = false;
                                this.metadataScrollCol = 0;
                                this.customFocusedField = -1;
                                this.addFocusedField = -1;
                                this.editFocusedField = -1;
                                this.jsonDropdownOpen = false;
                                // The Json editor loads metadata.json the first time it opens
                                // while its text is empty; later visits keep the open file and its
                                // edits.
                                if (tab == Tab.METADATA && this.metadataText.isEmpty()) {
                                        loadJsonFile(false);
                                }
                                return true;
                        }
                        tabY += 28 + 6;
                }

                return false;
        }

        /**
         * Maps the row under the mouse to the filtered list and then to a playlist index by file
         * path, since playTrack takes a playlist index. Library tab only.
         */
        private boolean handleTrackListClick(double mouseX, double mouseY, int x, int y) {
                if (this.selectedTab != Tab.LIBRARY) {
                        return false;
                }

                int contentX = x + SIDEBAR_WIDTH;
                int contentY = y + HEADER_HEIGHT + 24;
                int contentWidth = this.backgroundWidth - SIDEBAR_WIDTH;
                int contentBottom = y + this.backgroundHeight - PLAYER_BAR_HEIGHT;
                // Computed before the bounds check; a click above the list would give a row below
                // 0, but the check rejects it first.
                int rowIndex = (int) ((mouseY - contentY) / ROW_HEIGHT) + this.scrollOffset;

                // Ensure click is within content area
                if (mouseX < contentX + 6 || mouseX > contentX + contentWidth - 6 || mouseY < contentY
                                || mouseY > contentBottom) {
                        return false;
                }

                List<MusicTrack> tracks = getFilteredTracks();
                if (rowIndex >= 0 && rowIndex < tracks.size()) {
                        int trackIndex = findPlaylistIndex(tracks.get(rowIndex));
                        if (trackIndex >= 0) {
                                this.audioPlayer.playTrack(trackIndex);
                                return true;
                        }
                        return false;
                }

                return false;
        }

        /**
         * Index of the first playlist entry with an equal file path, or −1.
         */
        private int findPlaylistIndex(MusicTrack track) {
                List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                for (int i = 0; i < tracks.size(); i++) {
                        if (tracks.get(i).getFilePath().equals(track.getFilePath())) {
                                return i;
                        }
                }
                return -1;
        }

        /**
         * Seeks to the clicked fraction of the bar, with renderProgressBar's x and width, from 3
         * px above to 6 px below the bar top. Example: clicking 114 px into a 456 px bar seeks to
         * 0.25.
         */
        private boolean handleProgressBarClick(double mouseX, double mouseY, int x, int y) {
                int barY = y + this.backgroundHeight - PLAYER_BAR_HEIGHT;
                int progressX = x + 12;
                int progressY = barY + 41;
                int progressWidth = this.backgroundWidth - 24;

                if (mouseX >= progressX && mouseX <= progressX + progressWidth && mouseY >= progressY - 3
                                && mouseY <= progressY + 6) {
                        this.audioPlayer.seek((float) (mouseX - progressX) / progressWidth);
                        return true;
                }

                return false;
        }

        private boolean handleControlsClick(double mouseX, double mouseY, int x, int y) {
                int barY = y + this.backgroundHeight - PLAYER_BAR_HEIGHT;
                int controlY = getControlsY(barY);
                int leftEdge = getPanelX() + 12;
                int rightEdge = getPanelX() + this.backgroundWidth - 138;
                int totalWidth = 210;
                // Same start x as renderControls; the five rectangles below must match the buttons
                // drawn there.
                int startX = Math.max(leftEdge, Math.min(x + this.backgroundWidth / 2 - totalWidth / 2, rightEdge - totalWidth));

                if (isWithinRect(mouseX, mouseY, startX, controlY, 34, 16)) {
                        this.audioPlayer.toggleShuffle();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, startX + 40, controlY, 34, 16)) {
                        this.audioPlayer.previous();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, startX + 84, controlY, 44, 16)) {
                        this.audioPlayer.togglePlayPause();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, startX + 136, controlY, 34, 16)) {
                        this.audioPlayer.next();
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, startX + 176, controlY, 34, 16)) {
                        this.audioPlayer.cycleRepeatMode();
                        return true;
                }

                return false;
        }

        /**
         * Hit box is the slider's width and 6 px above and below its y. The fraction passed to
         * setVolume comes straight from the mouse x.
         */
        private boolean handleVolumeClick(double mouseX, double mouseY, int x, int y) {
                int barY = y + this.backgroundHeight - PLAYER_BAR_HEIGHT;
                int sliderX = x + this.backgroundWidth - 96;
                int sliderY = getControlsY(barY) + 17;
                int sliderWidth = 86;

                if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth && mouseY >= sliderY - 6
                                && mouseY <= sliderY + 6) {
                        // Starts a drag. method_25403 continues it until method_25406 sees the
                        // left button.
                        this.volumeDragging = true;
                        this.audioPlayer.setVolume((float) (mouseX - sliderX) / sliderWidth);
                        return true;
                }

                return false;
        }

        /**
         * Recomputes buildCustomizeLines's positions with customizeScrollOffset subtracted. A
         * preset tile applies and saves that preset, a hex box takes focus, and the reset button
         * restores defaults. Other clicks inside the content area unfocus the box and return
         * false.
         */
        private boolean handleCustomizeClick(double mouseX, double mouseY, int x, int y) {
                int contentX = x + SIDEBAR_WIDTH;
                int width = this.backgroundWidth - SIDEBAR_WIDTH;
                int contentY = y + HEADER_HEIGHT;
                // Rows scrolled above or below the content area are hidden, so those clicks go on
                // to the search box and the player bar.
                if (mouseY < contentY || mouseY >= y + this.backgroundHeight - PLAYER_BAR_HEIGHT) {
                        this.customFocusedField = -1;
                        return false;
                }
                int fieldW = 80;
                int fieldH = 14;
                int rowH = 22;
                // 10 + 14 + 14 + 14 are the heading, hint and presets-label steps in
                // buildCustomizeLines.
                int ly = contentY + 10 + 14 + 14 + 14 - this.customizeScrollOffset; // after presets header

                int pickerX = contentX + 12;
                int pickerW = width - 24;
                int pickerGap = 4;
                int pickerTileH = 18;
                int pickerCols = getThemePresetColumns(width);
                int pickerTileW = Math.max(92, (pickerW - pickerGap * (pickerCols - 1)) / pickerCols);
                for (int i = 0; i < THEME_PRESETS.length; i++) {
                        int col = i % pickerCols;
                        int row = i / pickerCols;
                        int tileX = pickerX + col * (pickerTileW + pickerGap);
                        int tileY = ly + row * (pickerTileH + pickerGap);
                        if (isWithinRect(mouseX, mouseY, tileX, tileY, pickerTileW, pickerTileH)) {
                                applyThemePreset(i);
                                this.customFocusedField = -1;
                                return true;
                        }
                }
                int pickerRows = (THEME_PRESETS.length + pickerCols - 1) / pickerCols;
                ly += pickerRows * (pickerTileH + pickerGap) + 8;

                int fieldGridX = contentX + 12;
                int fieldGridW = width - 24;
                int fieldCols = fieldGridW >= 330 ? 2 : 1;
                int fieldGap = fieldCols > 1 ? 12 : 0;
                int fieldColW = (fieldGridW - fieldGap * (fieldCols - 1)) / fieldCols;
                int boxW = Math.min(fieldW, Math.max(68, fieldColW / 3));
                int fieldRows = (this.customFieldLabels.length + fieldCols - 1) / fieldCols;
                for (int i = 0; i < this.customFieldLabels.length; i++) {
                        int col = i % fieldCols;
                        int row = i / fieldCols;
                        int fieldX = fieldGridX + col * (fieldColW + fieldGap);
                        int fieldY = ly + row * rowH;
                        int boxX = fieldX + fieldColW - boxW;
                        if (isWithinRect(mouseX, mouseY, boxX, fieldY, boxW, fieldH)) {
                                this.customFocusedField = i;
                                this.customFieldSelectAll = false;
                                this.cursorBlinkStart = System.currentTimeMillis();
                                return true;
                        }
                }
                ly += fieldRows * rowH;

                // Restore default colors button
                int resetLy = ly + 8 + 8 + 12 + 14; // spacing after separator
                String resetLabel = "Restore default colors";
                int resetW = this.field_22793.method_1727(resetLabel) + 8;
                if (isWithinRect(mouseX, mouseY, contentX + 12, resetLy, resetW, 16)) {
                        resetTheme();
                        return true;
                }

                this.customFocusedField = -1;
                return false;
        }

        /**
         * Order matters. The breadcrumb toggles the dropdown. While it is open every click is
         * consumed, picking a file or just closing it. Then come the buttons, then a click in the
         * editor area focuses it and places the cursor. Anything else unfocuses and returns false.
         */
        private boolean handleMetadataClick(double mouseX, double mouseY, int x, int y) {
                int contentX = x + SIDEBAR_WIDTH;
                int contentY = y + HEADER_HEIGHT;
                int width = this.backgroundWidth - SIDEBAR_WIDTH;
                int height = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;
                int buttonBarHeight = 24;
                int statusBarHeight = 12;
                int editorTop = contentY + 4;
                int editorBottom = contentY + height - buttonBarHeight - statusBarHeight - 4;
                int contentTop = getEditorContentTop(editorTop);
                int buttonY = contentY + height - buttonBarHeight - 2;

                int gutterX = contentX + 4;
                int textAreaX = gutterX + LINE_NUMBER_WIDTH;

                // --- Breadcrumb dropdown toggle ---
                String currentFile = this.editingTheme ? "theme.json" : "metadata.json";
                String breadcrumb = "config > music_player > " + currentFile + "  \u25be";
                if (mouseX >= contentX + 8 && mouseX <= contentX + 8 + this.field_22793.method_1727(breadcrumb)
                                && mouseY >= editorTop + 1 && mouseY <= editorTop + BREADCRUMB_H) {
                        this.jsonDropdownOpen = !this.jsonDropdownOpen;
                        return true;
                }

                // --- Dropdown option clicks ---
                if (this.jsonDropdownOpen) {
                        int dropX = contentX + 8;
                        int dropY = editorTop + BREADCRUMB_H;
                        int dropH = 20;
                        if (isWithinRect(mouseX, mouseY, dropX, dropY, 210, dropH)) {
                                this.jsonDropdownOpen = false;
                                // metadata.json is reloaded only when switching from theme.json or
                                // when nothing is loaded, so picking the file already open keeps
                                // unsaved edits. The theme.json option below always reloads from
                                // disk and replaces unsaved text.
                                if (this.editingTheme || this.metadataText.isEmpty()) {
                                        loadJsonFile(false);
                                }
                                return true;
                        }
                        if (isWithinRect(mouseX, mouseY, dropX, dropY + dropH, 210, dropH)) {
                                this.jsonDropdownOpen = false;
                                loadJsonFile(true);
                                return true;
                        }
                        // A click outside both options only closes the menu and is still consumed.
                        this.jsonDropdownOpen = false;
                        return true;
                }

                // --- Button clicks ---
                if (isWithinRect(mouseX, mouseY, contentX + 6, buttonY, 44, 16)) {
                        // UNDO moves the current text onto redo and restores the newest snapshot,
                        // keeping the cursor inside the shorter text.
                        if (!this.undoStack.isEmpty()) {
                                this.redoStack.push(this.metadataText);
                                this.metadataText = this.undoStack.pop();
                                this.metadataCursorPos = Math.min(this.metadataCursorPos, this.metadataText.length());
                                this.cursorBlinkStart = System.currentTimeMillis();
                        }
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, contentX + 56, buttonY, 44, 16)) {
                        if (!this.redoStack.isEmpty()) {
                                this.undoStack.push(this.metadataText);
                                this.metadataText = this.redoStack.pop();
                                this.metadataCursorPos = Math.min(this.metadataCursorPos, this.metadataText.length());
                                this.cursorBlinkStart = System.currentTimeMillis();
                        }
                        return true;
                }
                // RELOAD re-reads the open file, dropping unsaved text and both histories.
                if (isWithinRect(mouseX, mouseY, contentX + width - 116, buttonY, 52, 16)) {
                        loadJsonFile(this.editingTheme);
                        return true;
                }
                if (isWithinRect(mouseX, mouseY, contentX + width - 58, buttonY, 52, 16)) {
                        saveMetadataText();
                        return true;
                }

                // --- Editor text area click — place cursor ---
                if (mouseX >= gutterX && mouseX <= contentX + width - 4 && mouseY >= contentTop && mouseY < editorBottom) {
                        this.metadataFocused = true;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        // Determine which line was clicked
                        int clickedVisualLine = (int) ((mouseY - contentTop - 2) / EDITOR_LINE_HEIGHT);
                        int clickedLine = this.metadataScrollLine + clickedVisualLine;
                        String[] lines = this.metadataText.split("\n", -1);
                        clickedLine = Math.max(0, Math.min(clickedLine, lines.length - 1));
                        // Determine column by measuring text width
                        String lineText = lines[clickedLine];
                        int relativeX = (int) mouseX - textAreaX - 2;
                        int col = 0;
                        // Walks prefixes until one is wider than the click x, then picks the
                        // nearer boundary. Example: widths 0, 6 and 12 with a click at 8: 8 − 6 =
                        // 2 < 12 − 8 = 4, so column 1. A click past the end leaves the column at
                        // the line length.
                        for (int i = 0; i <= lineText.length(); i++) {
                                String sub = lineText.substring(0, i);
                                if (this.field_22793.method_1727(sub) <= relativeX) { col = i; }
                                else {
                                        // Snap to nearer char
                                        if (i > 0) {
                                                int wBefore = this.field_22793.method_1727(lineText.substring(0, i - 1));
                                                int wAfter = this.field_22793.method_1727(sub);
                                                col = (relativeX - wBefore) < (wAfter - relativeX) ? i - 1 : i;
                                        }
                                        break;
                                }
                        }
                        this.metadataCursorPos = lineColToPos(this.metadataText, clickedLine, col);
                        return true;
                }

                this.metadataFocused = false;
                return false;
        }

        /**
         * Dropped files go to the Add or Edit form depending on the open tab; on other tabs they
         * go to super.
         */
        @Override
        public void method_29638(List<Path> paths) {
                if (this.selectedTab == Tab.ADD) {
                        handleAddDroppedFiles(paths);
                        return;
                }
                if (this.selectedTab == Tab.EDIT) {
                        handleEditDroppedFiles(paths);
                        return;
                }
                super.method_29638(paths);
        }

        /**
         * While a volume drag is active, each drag event sets the volume from the mouse x against
         * the slider x, recomputed from the current layout. The y position is ignored, so the drag
         * keeps working off the slider.
         */
        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
                if (this.volumeDragging) {
                        updateLayoutSize();
                        int x = getPanelX();
                        int sliderX = x + this.backgroundWidth - 96;
                        int sliderWidth = 86;
                        this.audioPlayer.setVolume((float) (mouseX - sliderX) / sliderWidth);
                        return true;
                }

                return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }

        /**
         * Any left-button release ends a volume drag, wherever it happens.
         */
        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                        this.volumeDragging = false;
                }

                return super.method_25406(mouseX, mouseY, button);
        }

        /**
         * Over the sidebar the wheel scrolls the tabs and is always consumed there; otherwise the
         * open tab decides. Pixel-based tabs move 10 px per unit and only stop at 0 here, leaving
         * the top end to their render methods. Library and Edit move one row per notch and clamp
         * both ends at once.
         */
        @Override
        public boolean method_25401(double mouseX, double mouseY, double verticalAmount) {
                updateLayoutSize();
                int panelX = getPanelX();
                int panelY = getPanelY();
                int sidebarY = panelY + HEADER_HEIGHT;
                int sidebarHeight = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;
                if (mouseX >= panelX && mouseX <= panelX + SIDEBAR_WIDTH && mouseY >= sidebarY
                                && mouseY <= sidebarY + sidebarHeight) {
                        int maxSidebarScroll = getSidebarMaxScroll();
                        if (maxSidebarScroll > 0) {
                                // 18 px per unit, and at least 18 px for a fractional amount that
                                // would truncate to 0, so slow trackpad input still scrolls.
                                int scrollAmount = (int) (-verticalAmount * 18);
                                if (scrollAmount == 0 && verticalAmount != 0)
                                        scrollAmount = verticalAmount < 0 ? 18 : -18;
                                this.sidebarScrollOffset = Math.max(0,
                                                Math.min(maxSidebarScroll, this.sidebarScrollOffset + scrollAmount));
                        }
                        return true;
                }

                // Lyrics scroll 10 px per unit; renderLyricsPanel clamps the upper end.
                if (this.selectedTab == Tab.NOW_PLAYING) {
                        int scrollAmount = (int) (-verticalAmount * 10);
                        this.playingLyricsScrollOffset = Math.max(0, this.playingLyricsScrollOffset + scrollAmount);
                        return true;
                }

                if (this.selectedTab == Tab.METADATA) {
                        if (this.jsonDropdownOpen) return true;
                        // Shift held scrolls sideways by 8 px per unit; otherwise the wheel moves
                        // one line per notch.
                        if (GLFW.glfwGetKey(class_310.method_1551().method_22683().method_4490(),
                                        GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                                        || GLFW.glfwGetKey(class_310.method_1551().method_22683().method_4490(),
                                        GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS) {
                                this.metadataScrollCol = Math.max(0, this.metadataScrollCol + (int)(-verticalAmount * 8));
                        } else {
                                // No upper clamp here; renderMetadata pulls the line back on the
                                // next frame.
                                if (verticalAmount > 0) this.metadataScrollLine = Math.max(0, this.metadataScrollLine - 1);
                                else if (verticalAmount < 0) this.metadataScrollLine++;
                        }
                        return true;
                }
                if (this.selectedTab == Tab.INFO) {
                        int scrollAmount = (int) (-verticalAmount * 10);
                        this.infoScrollOffset = Math.max(0, this.infoScrollOffset + scrollAmount);
                        return true;
                }
                if (this.selectedTab == Tab.CUSTOMIZE) {
                        int scrollAmount = (int) (-verticalAmount * 10);
                        this.customizeScrollOffset = Math.max(0, this.customizeScrollOffset + scrollAmount);
                        return true;
                }
                // The row count repeats renderEditTrack's formula so the wheel stops where the
                // list ends.
                if (this.selectedTab == Tab.EDIT) {
                        List<MusicTrack> tracks = this.audioPlayer.getPlaylist();
                        int contentHeight = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;
                        int visibleRows = Math.max(1, (contentHeight - 33) / 20);
                        int maxEditScroll = Math.max(0, tracks.size() - visibleRows);
                        if (verticalAmount > 0) {
                                this.editScrollOffset = Math.max(0, this.editScrollOffset - 1);
                        } else if (verticalAmount < 0) {
                                this.editScrollOffset = Math.min(maxEditScroll, this.editScrollOffset + 1);
                        }
                        return true;
                }

                // With nothing to scroll the Library passes the wheel on to super.
                if (this.selectedTab == Tab.LIBRARY && this.maxScroll > 0) {
                        if (verticalAmount > 0) {
                                this.scrollOffset = Math.max(0, this.scrollOffset - 1);
                        } else if (verticalAmount < 0) {
                                this.scrollOffset = Math.min(this.maxScroll, this.scrollOffset + 1);
                        }
                        return true;
                }

                return super.method_25401(mouseX, mouseY, verticalAmount);
        }

        /**
         * Focused fields are checked in a fixed order: edit form, add form, Json editor, theme
         * field, then search. The first focused one consumes every key, so no key reaches super
         * while any field is focused.
         */
        @Override
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
                boolean ctrlDown = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
                // The edit form comes first, so while one of its fields is focused no other field
                // sees keys.
                if (this.editFocusedField >= 0) {
                        this.cursorBlinkStart = System.currentTimeMillis();
                        // Escape only unfocuses the field; it does not reach super.
                        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { clearEditSelection(); this.editFocusedField = -1; return true; }
                        if (ctrlDown) {
                                // With ctrl held: A selects all, C copies, X cuts and V
                                // pastes. Copy and cut always take the whole field.
                                if (keyCode == GLFW.GLFW_KEY_A) { selectEditFieldAll(); return true; }
                                if (keyCode == GLFW.GLFW_KEY_C) { writeClipboard(getEditFocusedText()); return true; }
                                if (keyCode == GLFW.GLFW_KEY_X) { writeClipboard(getEditFocusedText()); replaceEditFocusedText(""); return true; }
                                if (keyCode == GLFW.GLFW_KEY_V) {
                                        String paste = readClipboard();
                                        if (paste != null && !paste.isEmpty()) {
                                                if (this.editFieldSelectAll || (this.editFocusedField == 2 && this.editLyricsSelectAll))
                                                        replaceEditFocusedText(paste);
                                                else
                                                        appendEditText(paste);
                                        }
                                        clearEditSelection();
                                        return true;
                                }
                        }
                        // Enter adds a newline only in the lyrics field; in title or artist it
                        // ends editing.
                        if (keyCode == GLFW.GLFW_KEY_ENTER) {
                                if (this.editFocusedField == 2) {
                                        if (this.editFieldSelectAll || this.editLyricsSelectAll) replaceEditFocusedText("\n");
                                        else appendEditText("\n");
                                } else {
                                        clearEditSelection();
                                        this.editFocusedField = -1;
                                }
                                return true;
                        }
                        // Backspace clears the whole field under select-all, else removes the last
                        // char.
                        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                                if (this.editFieldSelectAll || (this.editFocusedField == 2 && this.editLyricsSelectAll))
                                        replaceEditFocusedText("");
                                else
                                        backspaceEditText();
                                clearEditSelection();
                                return true;
                        }
                        // Keys with no meaning here, such as arrows, are swallowed while the field
                        // is focused.
                        return true;
                }
                // Same handling as the edit form for the Add fields.
                if (this.addFocusedField >= 0) {
                        this.cursorBlinkStart = System.currentTimeMillis();
                        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { clearAddSelection(); this.addFocusedField = -1; return true; }
                        if (ctrlDown) {
                                if (keyCode == GLFW.GLFW_KEY_A) { selectAddFieldAll(); return true; }
                                if (keyCode == GLFW.GLFW_KEY_C) { writeClipboard(getAddFocusedText()); return true; }
                                if (keyCode == GLFW.GLFW_KEY_X) { writeClipboard(getAddFocusedText()); replaceAddFocusedText(""); return true; }
                                if (keyCode == GLFW.GLFW_KEY_V) {
                                        String paste = readClipboard();
                                        if (paste != null && !paste.isEmpty()) {
                                                if (this.addFieldSelectAll || (this.addFocusedField == 2 && this.addLyricsSelectAll))
                                                        replaceAddFocusedText(paste);
                                                else
                                                        appendAddText(paste);
                                        }
                                        clearAddSelection();
                                        return true;
                                }
                        }
                        if (keyCode == GLFW.GLFW_KEY_ENTER) {
                                if (this.addFocusedField == 2) {
                                        if (this.addFieldSelectAll || this.addLyricsSelectAll) replaceAddFocusedText("\n");
                                        else appendAddText("\n");
                                } else {
                                        clearAddSelection();
                                        this.addFocusedField = -1;
                                }
                                return true;
                        }
                        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                                if (this.addFieldSelectAll || (this.addFocusedField == 2 && this.addLyricsSelectAll))
                                        replaceAddFocusedText("");
                                else
                                        backspaceAddText();
                                clearAddSelection();
                                return true;
                        }
                        return true;
                }
                // Json editor keys: edits go through metadataPushUndo first, and arrows, Home and
                // End move the cursor by posToLineCol and lineColToPos.
                if (this.metadataFocused) {
                        this.cursorBlinkStart = System.currentTimeMillis();
                        if (ctrlDown) {
                                // With ctrl, Z undoes and Y redoes, each moving one snapshot
                                // from one stack to the other.
                                if (keyCode == GLFW.GLFW_KEY_Z) { if (!this.undoStack.isEmpty()) { this.redoStack.push(this.metadataText); this.metadataText = this.undoStack.pop(); this.metadataCursorPos = Math.min(this.metadataCursorPos, this.metadataText.length()); } this.metadataSelectAll = false; return true; }
                                if (keyCode == GLFW.GLFW_KEY_Y) { if (!this.redoStack.isEmpty()) { this.undoStack.push(this.metadataText); this.metadataText = this.redoStack.pop(); this.metadataCursorPos = Math.min(this.metadataCursorPos, this.metadataText.length()); } this.metadataSelectAll = false; return true; }
                                if (keyCode == GLFW.GLFW_KEY_S) { saveMetadataText(); this.metadataSelectAll = false; return true; }
                                // ctrl+A only sets the flag and puts the cursor at the end; no
                                // selection is drawn, but the next edit replaces the whole text.
                                if (keyCode == GLFW.GLFW_KEY_A) { this.metadataSelectAll = true; this.metadataCursorPos = this.metadataText.length(); return true; }
                                // Copy and cut always take the whole text, whether or not
                                // select-all is on.
                                if (keyCode == GLFW.GLFW_KEY_C) { writeClipboard(this.metadataText); return true; }
                                if (keyCode == GLFW.GLFW_KEY_X) { writeClipboard(this.metadataText); if (!this.metadataText.isEmpty()) metadataPushUndo(); this.metadataText = ""; this.metadataCursorPos = 0; this.metadataSelectAll = false; return true; }
                                // Paste inserts at the cursor and moves past the pasted text, or
                                // replaces everything under select-all; one undo removes the whole
                                // paste.
                                if (keyCode == GLFW.GLFW_KEY_V) {
                                        String paste = readClipboard();
                                        if (paste != null && !paste.isEmpty()) {
                                                metadataPushUndo();
                                                if (this.metadataSelectAll) { this.metadataText = paste; this.metadataCursorPos = this.metadataText.length(); }
                                                else { this.metadataText = this.metadataText.substring(0, this.metadataCursorPos) + paste + this.metadataText.substring(this.metadataCursorPos); this.metadataCursorPos += paste.length(); }
                                        }
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                        }
                        switch (keyCode) {
                                // Enter inserts a newline at the cursor as one undoable step.
                                case GLFW.GLFW_KEY_ENTER -> {
                                        metadataPushUndo();
                                        if (this.metadataSelectAll) { this.metadataText = "\n"; this.metadataCursorPos = 1; }
                                        else { this.metadataText = this.metadataText.substring(0, this.metadataCursorPos) + "\n" + this.metadataText.substring(this.metadataCursorPos); this.metadataCursorPos++; }
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                // An undo snapshot is pushed only when something is actually
                                // deleted.
                                case GLFW.GLFW_KEY_BACKSPACE -> {
                                        if (this.metadataSelectAll) { if (!this.metadataText.isEmpty()) metadataPushUndo(); this.metadataText = ""; this.metadataCursorPos = 0; this.metadataSelectAll = false; }
                                        else if (this.metadataCursorPos > 0) { metadataPushUndo(); this.metadataText = this.metadataText.substring(0, this.metadataCursorPos - 1) + this.metadataText.substring(this.metadataCursorPos); this.metadataCursorPos--; }
                                        return true;
                                }
                                // Delete removes the char after the cursor, which stays in place.
                                case GLFW.GLFW_KEY_DELETE -> {
                                        if (this.metadataSelectAll) { if (!this.metadataText.isEmpty()) metadataPushUndo(); this.metadataText = ""; this.metadataCursorPos = 0; this.metadataSelectAll = false; }
                                        else if (this.metadataCursorPos < this.metadataText.length()) { metadataPushUndo(); this.metadataText = this.metadataText.substring(0, this.metadataCursorPos) + this.metadataText.substring(this.metadataCursorPos + 1); }
                                        return true;
                                }
                                case GLFW.GLFW_KEY_LEFT -> {
                                        if (this.metadataCursorPos > 0) this.metadataCursorPos--;
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                case GLFW.GLFW_KEY_RIGHT -> {
                                        if (this.metadataCursorPos < this.metadataText.length()) this.metadataCursorPos++;
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                // Up keeps the column where it fits. Example: from column 8 onto a
                                // 3-char line, the cursor lands at column 3.
                                case GLFW.GLFW_KEY_UP -> {
                                        int[] lc = posToLineCol(this.metadataText, this.metadataCursorPos);
                                        if (lc[0] > 0) this.metadataCursorPos = lineColToPos(this.metadataText, lc[0] - 1, lc[1]);
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                case GLFW.GLFW_KEY_DOWN -> {
                                        int[] lc = posToLineCol(this.metadataText, this.metadataCursorPos);
                                        String[] lines = this.metadataText.split("\n", -1);
                                        if (lc[0] < lines.length - 1) this.metadataCursorPos = lineColToPos(this.metadataText, lc[0] + 1, lc[1]);
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                case GLFW.GLFW_KEY_HOME -> {
                                        int[] lc = posToLineCol(this.metadataText, this.metadataCursorPos);
                                        this.metadataCursorPos = lineColToPos(this.metadataText, lc[0], 0);
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                // End moves to the current line's length.
                                case GLFW.GLFW_KEY_END -> {
                                        int[] lc = posToLineCol(this.metadataText, this.metadataCursorPos);
                                        String[] lines = this.metadataText.split("\n", -1);
                                        this.metadataCursorPos = lineColToPos(this.metadataText, lc[0], lines[lc[0]].length());
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                                // Escape only unfocuses the editor; the screen stays open.
                                case GLFW.GLFW_KEY_ESCAPE -> {
                                        this.metadataFocused = false;
                                        this.metadataSelectAll = false;
                                        return true;
                                }
                        }
                        // Unlisted keys, Tab included, are swallowed while the editor has focus so
                        // they never reach super.
                        return true;
                }
                // Enter or Escape just unfocuses the hex box; the value was already applied and
                // saved while typing.
                if (this.customFocusedField >= 0) {
                        this.cursorBlinkStart = System.currentTimeMillis();
                        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) { this.customFieldSelectAll = false; this.customFocusedField = -1; return true; }
                        if (ctrlDown) {
                                if (keyCode == GLFW.GLFW_KEY_A) { this.customFieldSelectAll = true; return true; }
                                if (keyCode == GLFW.GLFW_KEY_C) { writeClipboard(getCustomFocusedText()); return true; }
                                if (keyCode == GLFW.GLFW_KEY_X) { writeClipboard(getCustomFocusedText()); replaceCustomFocusedText(""); return true; }
                                if (keyCode == GLFW.GLFW_KEY_V) {
                                        String paste = readClipboard();
                                        // The pasted text is cleaned to hex and kept to six
                                        // digits, so appending to a full box changes nothing.
                                        if (paste != null) {
                                                if (this.customFieldSelectAll) replaceCustomFocusedText(paste);
                                                else replaceCustomFocusedText(getCustomFocusedText() + paste);
                                        }
                                        this.customFieldSelectAll = false;
                                        return true;
                                }
                        }
                        // Backspace clears the box under select-all, otherwise it removes the last
                        // digit; each change is applied and saved.
                        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                                if (this.customFieldSelectAll) { replaceCustomFocusedText(""); }
                                else { String val = getCustomFocusedText(); if (!val.isEmpty()) replaceCustomFocusedText(val.substring(0, val.length() - 1)); }
                                this.customFieldSelectAll = false;
                                return true;
                        }
                        return true; // consume to prevent screen close
                }
                // Enter or Escape only unfocuses search; the filter already follows every change.
                if (this.searchFocused) {
                        this.cursorBlinkStart = System.currentTimeMillis();
                        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) { this.searchSelectAll = false; this.searchFocused = false; return true; }
                        if (ctrlDown) {
                                if (keyCode == GLFW.GLFW_KEY_A) { this.searchSelectAll = true; return true; }
                                if (keyCode == GLFW.GLFW_KEY_C) { writeClipboard(this.searchQuery); return true; }
                                if (keyCode == GLFW.GLFW_KEY_X) { writeClipboard(this.searchQuery); replaceSearchText(""); return true; }
                                if (keyCode == GLFW.GLFW_KEY_V) {
                                        String paste = readClipboard();
                                        if (paste != null && !paste.isEmpty()) {
                                                if (this.searchSelectAll) replaceSearchText(paste);
                                                else replaceSearchText(this.searchQuery + paste);
                                        }
                                        this.searchSelectAll = false;
                                        return true;
                                }
                        }
                        // Each deletion also resets the list to its first row through
                        // replaceSearchText.
                        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                                if (this.searchSelectAll) replaceSearchText("");
                                else if (!this.searchQuery.isEmpty()) replaceSearchText(this.searchQuery.substring(0, this.searchQuery.length() - 1));
                                this.searchSelectAll = false;
                                return true;
                        }
                        return true;
                }
                return super.method_25404(keyCode, scanCode, modifiers);
        }

        /**
         * Receives typed characters. ISO control chars are refused and fall through to super.
         * Focus is checked in the same order as in method_25404.
         */
        @Override
        public boolean method_25400(char chr, int modifiers) {
                String typed = Character.toString(chr);
                boolean validChar = !Character.isISOControl(chr);
                // Edit and Add fields append at the end, or replace the whole field under a
                // select-all flag.
                if (this.editFocusedField >= 0 && validChar) {
                        if (this.editFieldSelectAll || (this.editFocusedField == 2 && this.editLyricsSelectAll))
                                replaceEditFocusedText(typed);
                        else
                                appendEditText(typed);
                        clearEditSelection();
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                if (this.addFocusedField >= 0 && validChar) {
                        if (this.addFieldSelectAll || (this.addFocusedField == 2 && this.addLyricsSelectAll))
                                replaceAddFocusedText(typed);
                        else
                                appendAddText(typed);
                        clearAddSelection();
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                // Each character pushes its own undo snapshot, so one undo removes one character.
                if (this.metadataFocused && validChar) {
                        metadataPushUndo();
                        if (this.metadataSelectAll) { this.metadataText = typed; this.metadataCursorPos = typed.length(); }
                        else { this.metadataText = this.metadataText.substring(0, this.metadataCursorPos) + typed + this.metadataText.substring(this.metadataCursorPos); this.metadataCursorPos += typed.length(); }
                        this.metadataSelectAll = false;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                // Only hex digits are taken, upper-cased; other characters are swallowed. Past six
                // digits typing is ignored unless select-all replaces the box.
                if (this.customFocusedField >= 0 && validChar) {
                        String hex = typed.toUpperCase(Locale.ROOT);
                        char c = hex.charAt(0);
                        if ("0123456789ABCDEF".indexOf(c) >= 0) {
                                if (this.customFieldSelectAll) {
                                        replaceCustomFocusedText(Character.toString(c));
                                } else if (getCustomFocusedText().length() < 6) {
                                        replaceCustomFocusedText(getCustomFocusedText() + c);
                                }
                                this.customFieldSelectAll = false;
                                this.cursorBlinkStart = System.currentTimeMillis();
                        }
                        return true;
                }
                // Typed characters extend the query; select-all replaces it.
                if (this.searchFocused && validChar) {
                        if (this.searchSelectAll) replaceSearchText(typed);
                        else replaceSearchText(this.searchQuery + typed);
                        this.searchSelectAll = false;
                        this.cursorBlinkStart = System.currentTimeMillis();
                        return true;
                }
                return super.method_25400(chr, modifiers);
        }

        /**
         * Example: 8 + 7·34 = 246 px of tabs. At panel height 276 the sidebar is 166 px, allowing
         * 80 px of scroll; at 380 there is none.
         */
        private int getSidebarMaxScroll() {
                int sidebarHeight = this.backgroundHeight - HEADER_HEIGHT - PLAYER_BAR_HEIGHT;
                int totalTabsHeight = 8 + (Tab.values().length * (28 + 6));
                return Math.max(0, totalTabsHeight - sidebarHeight);
        }

        /**
         * Right-aligned 12 px inside the panel, the same position the header and the click test
         * use.
         */
        private int getSearchBoxX(int x) {
                return x + this.backgroundWidth - getSearchBoxWidth() - 12;
        }

        private int getSearchBoxY(int y) {
                return y + 8;
        }

        /**
         * A third of the panel width, kept between 96 and 168. Example: 480 gives 160.
         */
        private int getSearchBoxWidth() {
                return Math.min(168, Math.max(96, this.backgroundWidth / 3));
        }

        /**
         * 30 px above the panel bottom, room for the 16 px buttons and a margin below them.
         */
        private int getControlsY(int barY) {
                return barY + PLAYER_BAR_HEIGHT - 30;
        }

        /**
         * Inclusive on all four edges, like the inline bound checks elsewhere.
         */
        private boolean isWithinRect(double mouseX, double mouseY, int x, int y, int width, int height) {
                return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }

        /**
         * Carries the class_4587 passed to method_25394, so the draw helpers need not pass it
         * around. Each call forwards to a static class_332 method or to the text renderer given.
         */
        @Environment(EnvType.CLIENT)
        private final class DrawContext {

                private final class_4587 matrices;

                private DrawContext(class_4587 matrices) {
                        this.matrices = matrices;
                }

                private void fill(int x1, int y1, int x2, int y2, int color) {
                        class_332.method_25294(this.matrices, x1, y1, x2, y2, color);
                }

                /**
                 * The shadow flag picks method_1720 when true and method_1729 otherwise.
                 */
                private void drawText(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
                        if (shadow) {
                                renderer.method_1720(this.matrices, text, x, y, color);
                        } else {
                                renderer.method_1729(this.matrices, text, x, y, color);
                        }
                }

                private void enableScissor(int x1, int y1, int x2, int y2) {
                        class_332.method_44379(x1, y1, x2, y2);
                }

                private void disableScissor() {
                        class_332.method_44380();
                }

                /**
                 * Binds the texture to slot 0 with RenderSystem.setShaderTexture before the draw
                 * call that uses it.
                 */
                private void drawTexture(class_2960 texture, int x, int y, int width, int height, float u, float v,
                                         int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                        RenderSystem.setShaderTexture(0, texture);
                        class_332.method_25293(this.matrices, x, y, width, height, u, v, regionWidth, regionHeight,
                                        textureWidth, textureHeight);
                }
        }
}
