/*
 * Finds a subtitle file (.smi, .srt or .sub) that sits beside a video file, parses it into timed
 * cues, and shows the cue for a playback position on one or two SubtitleView instances.
 * setSubtitleFile chooses the file and calls readCues, which fills the parallel cue lists through
 * addCue. showSubtitleAt scans those lists and passes the text to updateSubtitle, and stopSubtitle
 * clears the line by posting a handler message. Nothing is drawn until a view has been attached
 * and setSubtitleActive(true) has run. The static fields are shared by every instance, and the
 * active flag and text size are read from or stored in PreferenceStore.
 */
package com.priritor.android.app.srplayer.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.priritor.android.app.srplayer.dialogs.SubtitleSettingPopup;
import com.priritor.android.app.srplayer.player.VideoPlayer;
import com.priritor.android.app.srplayer.view.SubtitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class SubtitleController {

    /**
     * Static, so a change made through one controller is seen by every other instance; the
     * Companion getters expose these values.
     */
    private static int defaultTextSize = 22;
    private static int unselectedIndex = -1;
    private static final int defaultIndex = 0;

    private static int subtitleSizeIndex = 1;
    private static int subtitleTypeIndex = 1;
    /**
     * Holds the chosen timed-text language; setTimedTextTrack and clearSubtitle reset it to 0.
     */
    private static int subtitleLanguageIndex;

    private static final int smallTextSize = 18;
    private static final int mediumTextSize = 28;

    private static final int colorBlack = -16777216;
    private static final int colorBlue = -16776961;
    private static final int colorGreen = -16744448;

    private static final String baseSubtitleDir = "/storage/sdcard0/.SubTitle/";
    private static final String baseSubtitleFile = "SubTitleFile";

    private static final String TAG = "SubtitleUtil";

    public static final Companion Companion = new Companion();

    private String subtitlePath;
    private int subtitleType;
    private boolean subtitleActive;

    private boolean hasSubtitleFile;

    private final int initialSelectedIndex;
    private int multiSelectIndex;

    private SubtitleView subtitleView;
    private SubtitleView subtitleViewRight;
    private VideoPlayer playerActivity;
    private ArrayList<String> subtitleLanguages;
    private int textSize;

    private PlayerServiceUtil serviceUtil;

    private TrackInfoUtil.Tracks track;

    // The cues of the side-car file: start and end (ms) and text, in file order.
    private final ArrayList<int[]> cueTimes = new ArrayList<>();
    /**
     * Entry i belongs with entry i of cueTimes, and addCue appends to both lists so they stay the
     * same length.
     */
    private final ArrayList<String> cueTexts = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * that thread must have one. A message whose what equals subtitleTypeIndex (1) blanks the
     * subtitle line.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Companion.readSubtitleTypeIndex()) {
                updateSubtitle("");
            }
        }
    };

    public static final class Companion {

        private Companion() {
        }

        private void storeLanguageIndex(int index) {
            subtitleLanguageIndex = index;
        }

        private boolean fileExists(String path) {
            File file = new File(path);
            return file.exists();
        }

        private int readSubtitleTypeIndex() {
            return subtitleTypeIndex;
        }

        private int readLanguageIndex() {
            return subtitleLanguageIndex;
        }

        public final int getDefaultTextSize() {
            return defaultTextSize;
        }

        public final int getUnselectedIndex() {
            return unselectedIndex;
        }

        public final int getDefaultIndex() {
            return defaultIndex;
        }

        public final int getSubtitleSizeIndex() {
            return subtitleSizeIndex;
        }
    }

    /**
     * The context is cast to VideoPlayer, so passing any other Context throws ClassCastException.
     * Initial values: textSize 22, initialSelectedIndex -1, subtitleType 1.
     */
    public SubtitleController(Context context, PlayerServiceUtil service) {
        subtitleLanguages = new ArrayList<>();
        playerActivity = (VideoPlayer) context;
        textSize = Companion.getDefaultTextSize();
        initialSelectedIndex = Companion.getUnselectedIndex();
        subtitleType = Companion.getSubtitleSizeIndex();
        serviceUtil = service;
    }

    /**
     * updateSubtitle and stopSubtitle call this before new text is shown, so that a clear message
     * already queued cannot blank that text.
     */
    private void removeHandlerMsg(int msg) {
        if (handler.hasMessages(msg)) {
            handler.removeMessages(msg);
        }
    }

    private void setSubtitlePath(String path) {
        subtitlePath = path;
    }

    /**
     * A null or empty path is stored as "" with the flag set to false, which keeps hasSubtitlePath
     * and the flag in agreement.
     */
    private void applySubtitlePath(String path) {
        if (path != null && !path.isEmpty()) {
            hasSubtitleFile = true;
            setSubtitlePath(path);
        } else {
            hasSubtitleFile = false;
            setSubtitlePath("");
        }
    }

    private boolean hasSubtitlePath() {
        return subtitlePath != null && !subtitlePath.isEmpty();
    }

    private void clearTracks() {
        if (track != null) {
            track.clear();
        }
        track = null;
    }

    private void clearSubtitleLanguages() {
        if (subtitleLanguages != null) {
            subtitleLanguages.clear();
        }
    }

    public final int getLanguageIndex() {
        return Companion.readLanguageIndex();
    }

    /**
     * Each attached view is resized at once; views attached later are not updated here.
     */
    public final void setTextSize(int textSize) {
        this.textSize = textSize;
        if (subtitleView != null) {
            subtitleView.updateSubTitleSize(this.textSize);
        }
        if (subtitleViewRight != null) {
            subtitleViewRight.updateSubTitleSize(this.textSize);
        }
    }

    public final void setTimedTextTrack(TrackInfoUtil.Tracks track) {
        this.track = track;

        // An empty track list resets the stored language index to 0, and so does an index above
        // the track count.
        if (this.track.getSize() < 1 || Companion.readLanguageIndex() > this.track.getSize()) {
            Companion.storeLanguageIndex(0);
        }
    }

    public final void setSubtitleView(SubtitleView view) {
        if (view != null) {
            subtitleView = view;
        }
    }

    /**
     * Runs only when the state changes: the new value is saved to preferences, then both views are
     * shown or hidden.
     */
    public final void setSubtitleActive(boolean isActive) {
        if (subtitleActive != isActive) {
            PreferenceStore.PlayerPreferences.getInstance(playerActivity).putBoolean(
                    PreferenceStore.PlayerPreferences.getSubtitleActiveKey(), isActive);

            subtitleActive = isActive;
            if (subtitleActive) {
                if (subtitleView != null) {
                    subtitleView.show();
                }
                if (subtitleViewRight != null) {
                    subtitleViewRight.show();
                }
            } else {
                if (subtitleView != null) {
                    subtitleView.hide();
                }
                if (subtitleViewRight != null) {
                    subtitleViewRight.hide();
                }
            }
        }
    }

    //보조 자막(SMI,SRT,SUB) 파일명 설정
    public final boolean setSubtitleFile(String filepath) {
        // Without a dot after the first character, pathname stays empty and the candidates become
        // the bare names ".smi", ".srt" and ".sub".
        if (filepath != null) {
            String pathname = new String();
            String smipath = new String();
            String suppath = new String();
            String srtpath = new String();
            String supfilepath = filepath;

            int index = supfilepath.lastIndexOf('.');

            if (index > 0) {
                pathname = supfilepath.substring(0, index);
            }

            smipath = pathname + ".smi";
            srtpath = pathname + ".srt";
            suppath = pathname + ".sub";
            boolean isSubtitleFileExist;

            // Order of preference: .smi, then .srt, then .sub. For "/v/movie.mp4" the candidates
            // are "/v/movie.smi", "/v/movie.srt" and "/v/movie.sub", and the first one that exists
            // wins.
            if (Companion.fileExists(smipath)) {
                isSubtitleFileExist = true;
                setSubtitlePath(smipath);
            } else if (Companion.fileExists(srtpath)) {
                isSubtitleFileExist = true;
                setSubtitlePath(srtpath);
            } else if (Companion.fileExists(suppath)) {
                isSubtitleFileExist = true;
                setSubtitlePath(suppath);
            } else {//보조자막이 없는 경우
                isSubtitleFileExist = false;
                setSubtitlePath(null);
            }

            if (isSubtitleFileExist) {
                hasSubtitleFile = true;
                subtitleType = Companion.getSubtitleSizeIndex();
            } else {
                hasSubtitleFile = false;
            }

            // Turns a null path into "" and sets hasSubtitleFile again from the path. A null path
            // then clears the cue lists in readCues.
            applySubtitlePath(getSubtitlePath());
            readCues(hasSubtitleFile ? subtitlePath : null);
            return hasSubtitleFile;
        }

        return false;
    }

    public final void setSubtitleViewRight(SubtitleView view) {
        if (view != null) {
            subtitleViewRight = view;
        }
    }

    public final void updateSubtitle(String text) {
        // The message code is subtitleTypeIndex, the same value the handler tests for, so this
        // cancels a clear that stopSubtitle has queued.
        removeHandlerMsg(Companion.readSubtitleTypeIndex());

        // Text is pushed only when the main view is attached and subtitles are active. If the
        // player reports it cannot show subtitles, both views are made INVISIBLE and the text is
        // left unchanged.
        if (subtitleView != null && subtitleActive) {
            if (playerActivity.canShowSubtitle() && subtitleActive) {
                subtitleView.setVisibility(View.VISIBLE);
                if (subtitleViewRight != null) {
                    subtitleViewRight.setVisibility(View.VISIBLE);
                }
                subtitleView.updateSubTitle(text);
                if (subtitleViewRight != null) {
                    subtitleViewRight.updateSubTitle(text);
                }
            } else {
                subtitleView.setVisibility(View.INVISIBLE);
                if (subtitleViewRight != null) {
                    subtitleViewRight.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public final boolean getSubtitleActive() {
        return subtitleActive;
    }

    public final String getSubtitlePath() {
        return subtitlePath;
    }

    public final void setTextSizeForPreference() {
        // Falls back to the small size index when no preference has been saved.
        int index = PreferenceStore.PlayerPreferences.getInstance(playerActivity).getInt(
                PreferenceStore.PlayerPreferences.getSubtitleSizeKey(),
                SubtitleSettingPopup.Companion.getSizeIndexSmall());
        int size = SubtitleSettingPopup.Companion.getFontSizeSmall();
        // Any index that matches none of the three keeps the small size.
        if (index == SubtitleSettingPopup.Companion.getSizeIndexSmall()) {
            size = SubtitleSettingPopup.Companion.getFontSizeSmall();
        } else if (index == SubtitleSettingPopup.Companion.getSizeIndexMedium()) {
            size = SubtitleSettingPopup.Companion.getFontSizeMedium();
        } else if (index == SubtitleSettingPopup.Companion.getSizeIndexLarge()) {
            size = SubtitleSettingPopup.Companion.getFontSizeLarge();
        }
        setTextSize(size);
    }

    //자막 Enable
    public final void startSubtitle() {
        // Sets the flag with a null path and subtitleType 0, then applies the saved text size.
        hasSubtitleFile = true;
        subtitleType = Companion.getDefaultIndex();
        setSubtitlePath(null);
        setTextSizeForPreference();
    }

    //보조 자막 Enable
    public final boolean hasOutBandSubtitle() {
        // The saved text size is applied only when setSubtitleFile has recorded a side-car path.
        if (hasSubtitlePath() == false) {//Video 파일명과 일치하는 보조 자막이 없는 경우
            return false;
        } else {
            setTextSizeForPreference();
            return true;
        }
    }

    //자막 Disable
    public final void clearSubtitle() {
        // Resets the path, the language index, the multi-select index, the language list and the
        // track, but leaves the parsed cue lists as they are.
        hasSubtitleFile = false;
        Companion.storeLanguageIndex(0);
        setSubtitlePath(null);
        multiSelectIndex = 0;
        clearSubtitleLanguages();
        clearTracks();
        subtitleType = Companion.getSubtitleSizeIndex();
    }

    public final void stopSubtitle() {
        removeHandlerMsg(Companion.readSubtitleTypeIndex());
        // Clears the line through the handler instead of calling updateSubtitle directly, so the
        // clear runs on the handler's thread.
        handler.sendEmptyMessage(Companion.readSubtitleTypeIndex());
    }

    /** Shows the cue playing at positionMs, or clears the line between cues. */
    public final void showSubtitleAt(int positionMs) {
        String text = "";
        // Linear scan in which the first cue whose half-open range [start, end) holds the position
        // wins. With cues [1000, 3000) and [3000, 5000), position 3000 shows the second cue. When
        // no cue matches, "" is passed on, which clears the line.
        for (int i = 0; i < cueTimes.size(); i++) {
            if (cueTimes.get(i)[0] <= positionMs && positionMs < cueTimes.get(i)[1]) {
                text = cueTexts.get(i);
                break;
            }
        }
        updateSubtitle(text);
    }

    private void addCue(int start, int end, String text) {
        cueTimes.add(new int[]{start, end});
        // Turns <br>, <br/> and <BR /> into newlines, removes every other tag, turns &nbsp; into a
        // space and trims. An SMI body of "&nbsp;" therefore becomes an empty cue that blanks the
        // line.
        cueTexts.add(text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim());
    }

    private static int ms(Matcher m, int group) {
        // Reads four groups starting at group as hours, minutes, seconds and milliseconds. For
        // 00:01:02,500 that gives ((0*60+1)*60+2)*1000+500 = 62500.
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60 + Integer.parseInt(m.group(group + 2))) * 1000
                + Integer.parseInt(m.group(group + 3));
    }

    /**
     * Reads the cues of a .srt ("00:00:02,000 --> 00:00:04,000" then the text lines), a .smi (each
     * SYNC Start=ms shows its text until the next SYNC) or a MicroDVD .sub ({start}{end}text in frames
     * at 25 a second, or the rate of a {1}{1}rate line, '|' breaking lines).
     */
    private void readCues(String path) {
        // Both lists are emptied first, so a null path leaves no cues and no stale cues survive a
        // change of file.
        cueTimes.clear();
        cueTexts.clear();
        if (path == null) {
            return;
        }
        // Line endings are normalised to \n so the SRT blank-line lookahead and the MicroDVD
        // per-line match work the same on files saved with CRLF or CR.
        String content = FilesKt.readText(new File(path), Charsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
        if (path.endsWith(".srt")) {
            // Group 9 lazily takes the text after the timing line, up to the next blank line or
            // the end of the content. Groups 1 to 4 hold the start time and groups 5 to 8 the end
            // time.
            Matcher m = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+) *--> *(\\d+):(\\d+):(\\d+)[,.](\\d+)[^\n]*\n(.*?)(?=\n\\s*\n|$)", Pattern.DOTALL).matcher(content);
            while (m.find()) {
                addCue(ms(m, 1), ms(m, 5), m.group(9));
            }
        } else if (path.endsWith(".smi")) {
            Matcher m = Pattern.compile("<SYNC[^>]*Start\\s*=\\s*\"?(\\d+)[^>]*>(.*?)(?=<SYNC|</BODY|$)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(content);
            // Each SYNC closes the cue opened by the one before it, so a cue ends where the next
            // SYNC starts. A start of -1 marks that no SYNC has been seen yet.
            int start = -1;
            String text = "";
            while (m.find()) {
                int next = Integer.parseInt(m.group(1));
                if (start >= 0) {
                    addCue(start, next, text);
                }
                start = next;
                text = m.group(2);
            }
            if (start >= 0) {
                // The last SYNC has no successor, so its text lasts until Integer.MAX_VALUE.
                addCue(start, Integer.MAX_VALUE, text);
            }
        } else {
            // Any path that ends in neither .srt nor .smi is read as MicroDVD. Without the DOTALL
            // flag, ".*" stops at the end of the line.
            Matcher m = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)").matcher(content);
            double fps = 25;
            while (m.find()) {
                // A {1}{1} line whose text is a number sets the frame rate for the lines that
                // follow; lines read before it keep 25.
                if (m.group(1).equals("1") && m.group(2).equals("1") && m.group(3).trim().matches("[\\d.]+")) {
                    fps = Double.parseDouble(m.group(3).trim());
                } else {
                    // Frames become milliseconds as frame*1000/fps, worked out in long before the
                    // cast to int. At 25 fps, {50}{100} gives the range 2000 to 4000 ms.
                    addCue((int) (Long.parseLong(m.group(1)) * 1000 / fps), (int) (Long.parseLong(m.group(2)) * 1000 / fps), m.group(3).replace('|', '\n'));
                }
            }
        }
    }

    public final boolean getHasSubtitleFile() {
        return hasSubtitleFile;
    }
}
