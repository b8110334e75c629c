/*
 * Keeps the playback state of the video player and steps through its playlist. createPlayArrayList
 * builds the playlist from the video database or the media store. It holds either file paths for
 * whole videos or PlaylistEntry items for the sub-scenes of one video, and a wrapping
 * playlistIndex picks among them. Whole-video moves reload the activity's media helper and start a
 * new video, while sub-scene moves seek the shared media player to the entry's start time. The
 * companion object holds state shared by all instances: the controllers from setReferences, a set
 * of pause holders, and a shared resume position and flag.
 */
package com.priritor.android.app.srplayer.util2

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.priritor.android.app.srplayer.activity.SettingsActivity
import com.priritor.android.app.srplayer.ads.AdsUtil
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.scheme.UriConstants
import com.priritor.android.app.srplayer.scheme.VideoSchemeType
import com.priritor.android.app.srplayer.view.PlayerMainView
import com.priritor.android.app.srplayer.view.PlayerMediaController
import com.priritor.android.app.srplayer.view.PlayerTitleController
import java.io.File
import java.util.ArrayList
import java.util.HashSet

/**
 * getInstance hands out the stored instance, creating it with the one-argument constructor only
 * once, while getInstanceForServices replaces it on each call; both clear the shared pause set.
 */
class PlayerServiceUtil {

    private lateinit var context: Context
    private var videoDb: VideoDbHandler? = null

    private var playerActivity: VideoPlayer? = null
    /**
     * Paths of whole videos in play order, filled only for non-sub-scene schemes and read by
     * getNextVideoPath and playNextPreviousVideo.
     */
    private var playlistPaths: ArrayList<String>? = null
    /**
     * Sub-scene entries of the current video, filled by createPlayArrayList only when the scheme
     * is a sub-scene one.
     */
    private var playlistItems: ArrayList<PlaylistEntry>? = null
    private var playingUri: Uri? = null

    private var schemeType: VideoSchemeType? = null

    private var curPlayingPath: String? = null
    private var playlistListType: ListType? = null
    private var playlistBucketId: Int = 0
    private var playlistSearchString: String? = null
    private var playlistName: String? = null
    /**
     * Drop-down position of the current sub-scene, written by setSceneInfo and taken as the
     * playlist index by restorePlaylistIndex for sub-scene schemes.
     */
    private var resumeIndex: Int = 0
    private var currentSceneId: Int = 0
    private var subSceneTitle: String? = null
    /**
     * Bounds of the current sub-scene on the media player's timeline; the seek, position and
     * duration helpers below all measure from subSceneStartTime.
     */
    private var subSceneStartTime: Int = 0
    private var subSceneEndTime: Int = 0

    /**
     * -1 means no id was found; for sub-scene lists it must be set before createPlayArrayList
     * because it selects the favourite rows.
     */
    private var curVideoId: Long = -1L
    /**
     * Both stay -1 until a playlist is built; the move methods then keep playlistIndex within 0
     * until playlistCount.
     */
    private var playlistCount: Int = -1
    private var playlistIndex: Int = -1

    private var curFileIndex: Int = -1
    private var sceneId: Int = -1
    private var curSubSceneId: Int = -1

    private var videoHeight: Int = 0
    private var videoWidth: Int = 0

    /**
     * Start at -1 and are never changed by this class.
     */
    var selectedAudioTrack: Int = -1
    var selectedTimedTrack: Int = -1

    /**
     * Leaves playerActivity and schemeType null, so methods that guard on playerActivity return
     * early; schemeType must be given through setSchemeType before createPlayArrayList runs.
     */
    constructor(context: Context) {
        this.context = context
        videoDb = VideoDbHandler.getInstance(context)
    }

    /**
     * The context must be a VideoPlayer, since the cast throws for any other type.
     */
    constructor(context: Context, schemeType: VideoSchemeType) {
        playerActivity = context as VideoPlayer
        this.context = context
        this.schemeType = schemeType
        videoDb = VideoDbHandler.getInstance(context)
    }

    /**
     * Wraps past the end, e.g. with 3 items index 2 becomes 3, which exceeds 2, so it resets to 0.
     */
    private fun moveToNextIndex() {
        playlistIndex = ++playlistIndex

        if(playlistIndex > playlistCount-1) {
            playlistIndex = 0
        }
    }

    /**
     * Wraps before the start, e.g. with 3 items index 0 becomes -1 and is set to 2.
     */
    private fun moveToPrevIndex() {
        playlistIndex = --playlistIndex

        if(playlistIndex < 0) {
            playlistIndex = playlistCount-1
        }
    }

    /**
     * Puts the index on the item now playing so next and previous continue from it; with no items
     * the index is left as it was.
     */
    private fun restorePlaylistIndex() {

        val pos: Int

        if(playlistCount < 1) {
            return
        }

        // Sub-scenes use the drop-down position; whole videos look up the playing path, e.g. path
        // b in [a, b, c] gives 1.
        if (schemeType?.isSubScene()!!) {
            pos = resumeIndex
        }
        else {
            pos = playlistPaths?.indexOf(curPlayingPath)!!
        }

        // A path not in the list gives -1, which falls back to the first item.
        if(pos < 0 || pos >= playlistCount) {
            playlistIndex = 0
        }
        else {
            playlistIndex = pos
        }
    }

    private fun moveIndex(direction: PlayDirection) {
        when(direction) {

            PlayerServiceUtil.PlayDirection.PREV -> {
                moveToPrevIndex()
            }

            PlayerServiceUtil.PlayDirection.NEXT -> {
                moveToNextIndex()
            }
        }
    }


    fun getCurFileIndex(): Int {
        return curFileIndex
    }



    /**
     * Also forwards the value to the activity as its scheme scene id.
     */
    fun setCurFileIndex(curFileIndex: Int) {
        this.curFileIndex = curFileIndex
        playerActivity?.setSchemeSceneId(this.curFileIndex)
    }

        fun setVideoDimen(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
    }

    fun getVideoWidth(): Int {
        return videoWidth
    }

    fun getVideoHeight(): Int {
        return videoHeight
    }

    /**
     * Records the selected sub-scene here and its id in PlayerStatus; the start and end times feed
     * the sub-scene position helpers, and curSubSceneDropDownPos becomes resumeIndex.
     */
    fun setSceneInfo(sceneId: Int, curSubSceneDropDownPos: Int, sceneTitle: String?, listType: ListType?,
                     dropdownArrStartTime: Int, dropdownArrEndTime: Int) {

        PlayerStatus.setCurrentSceneId(sceneId)
        this.currentSceneId = sceneId
        this.resumeIndex = curSubSceneDropDownPos

        this.subSceneTitle = sceneTitle
        this.playlistListType = listType
        this.subSceneStartTime = dropdownArrStartTime
        this.subSceneEndTime = dropdownArrEndTime
    }

    fun setCurVideoId (id: Long) {
        curVideoId = id
    }

    fun setPlayingUri(uri: Uri?) {
        playingUri = uri
    }

    fun setPlayingFileInfo(uri: Uri?) {

        playingUri = null

        if (uri != null) {
            var path: String? = videoDb?.getDataPathFromUri(uri)

            // Looks up the id by Uri first; a result of -1 triggers a second lookup by the Uri's
            // string form.
            curVideoId = videoDb?.getVideoIdByUri(uri)!!

            if (curVideoId == -1L) {
                curVideoId = videoDb?.getVideoIdByUriString(uri.toString())!!
            }

            playingUri = uri

            // With no database path, the Uri string minus the scheme prefix is used, or the whole
            // Uri string when the prefix is absent.
            if (path == null || path.isEmpty()) {
                // Strip the scheme prefix from the uri when it is present
                val prefix = UriConstants.getUriPrefix()

                if (uri.toString().startsWith(prefix)) {
                    path = uri.toString().substring(prefix.length)
                } else {
                    path = playingUri?.toString()
                }
            }

            curPlayingPath = path
        }
        else {
            Log.e(getTAG(), "setPlayingFileInfo() - uri is null. cannot play! -> finish!")
        }

        // A null Uri leaves curPlayingPath at its previous value, and that value is still
        // published to PlayerStatus.
        PlayerStatus.setCurrentPlayingPath(curPlayingPath)
    }


    fun setSchemeType(schemeType: VideoSchemeType) {
        this.schemeType = schemeType
    }


    /**
     * Synchronized so two rebuilds cannot interleave their clearing and filling of the shared
     * lists. For non-browsable schemes the path list is just cleared, and playlistCount and
     * playlistIndex keep their old values.
     */
    @Synchronized fun createPlayArrayList(listType: ListType, bucketId: Int, searchString: String?, name: String?) {

        if(!schemeType?.isBrowsable()!!) {
            playlistPaths?.clear()
            return
        }

        var cursor: Cursor? = null

        if(playlistPaths == null) {
            playlistPaths = ArrayList()
        }
        playlistPaths?.clear()

        // The saved sort order applies only to the folder queries below.
        val sortOrder = PlayerPreferences.getInstance(context).getSortOrder(PlayerPreferences.getKey(), PlayerConstants.getDefaultSortOrder())

        // Browser mode makes every scheme a browser one, so a scene list is checked for first.
        if(schemeType?.isBrowser()!! && !schemeType?.isSubScene()!!) {
            // Folder lists query one bucket; grid, list and hidden lists share a query with bucket
            // 0 and the second flag true. Search lists read online bookmarks, large grids a named
            // playlist, and playlist lists the scene playlist.
            if (listType.isFolder()) {
                //condition for folder list
                cursor = videoDb?.queryFolderVideos(bucketId, false, searchString, false, -1, sortOrder)
            } else if (listType.isGrid() || listType.isList() || listType.isHidden()) {
                cursor = videoDb?.queryFolderVideos(0, true, searchString, false, -1, sortOrder)
            } else if (listType.isSearch()) {
                cursor = videoDb?.queryOnlineBookmarks()
            } else if (listType.isLargeGrid()) {
                cursor = videoDb?.queryPlaylistCursor(name)
            } else if (listType.isPlayListList()) {
                cursor = videoDb?.queryScenePlaylist()
            }
        }
        else if(schemeType?.isInternalOrUsb()!!) {

            // Needs playingUri from setPlayingUri or setPlayingFileInfo; a Uri with no stored path
            // yields an empty list.
            val tempPath: String? = videoDb?.getDataPathFromUri(playingUri)

            if (tempPath == null) {
                playlistPaths?.clear()
                return
            }

            val filePath = File(tempPath)
            val parentFilePath = filePath.parentFile ?: return

            // Query the media store for the videos in the same folder
            val orderByCondition = MediaStore.Video.Media.DISPLAY_NAME + " COLLATE LOCALIZED " + "ASC"

            // Media store bucket ids are matched against the hash code of the lower-cased parent
            // folder path, so only videos in the playing file's folder are listed, ordered by
            // display name.
            val selectionClause = MediaStore.Video.VideoColumns.BUCKET_ID + " = '" + Integer.toString(parentFilePath.toString().toLowerCase().hashCode()) + "'"

            val selectionArgs: Array<String>? = null

            try {
                cursor = context.contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VideoDbHandler.getDefaultVideoColumns(),
                        selectionClause,
                        selectionArgs,
                        orderByCondition)
            } catch (e: SQLiteException) {
                // A failed query leaves the list empty and skips restorePlaylistIndex.
                return
            }
        }
        else if(schemeType?.isSubScene()!!) {
            // Sub-scenes are the favourite entries stored for the current video id, so curVideoId
            // must be set before this call. The previous video's scenes go even when this one has
            // none.
            cursor = videoDb?.queryFavouriteVideos(curVideoId)
            playlistItems?.clear()
        }

        // playlistCount is only rewritten when the cursor has rows.
        if (cursor != null && cursor.count > 0) {

            cursor.moveToFirst()

            if(schemeType?.isSubScene()!!) {

                if (playlistItems == null) {
                    playlistItems = ArrayList()
                }
                playlistItems?.clear()

                val idIndex = cursor.getColumnIndex(VideoDbHandler.getKeyVideoId())
                val titleIndex = cursor.getColumnIndex(VideoDbHandler.getKeyVideoTitle())
                val startTimeIndex = cursor.getColumnIndex(VideoDbHandler.keyVideoDuration)
                // Start and end times are read from the columns named by keyVideoDuration and
                // keyVideoScheme.
                val endTimeIndex = cursor.getColumnIndex(VideoDbHandler.keyVideoScheme)

                do {

                    if (playlistItems != null) {
                        playlistItems?.add(PlaylistEntry(cursor.getInt(idIndex), cursor.getInt(startTimeIndex),
                                cursor.getInt(endTimeIndex), cursor.getString(titleIndex)))
                    }
                } while (cursor.moveToNext())

                playlistCount = playlistItems?.size ?: 0

            }
            else {

                val rows = cursor.count

                for (i in 0 until rows) {

                    val path: String?

                    if (listType.isPlayListList()) {
                        // Scene playlist rows keep their path in the database's own path column;
                        // media store and folder rows use the DATA column.
                        path = cursor.getString(cursor.getColumnIndex(VideoDbHandler.keyVideoPath))
                    } else {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    }

                    // Rows with a null path are skipped, so playlistCount can be lower than the
                    // row count.
                    if (path != null) {
                        playlistPaths?.add(path)
                    }
                    cursor.moveToNext()
                }
                playlistCount = playlistPaths?.size ?: 0
            }
        }

        cursor?.close()
        restorePlaylistIndex()
    }

    /**
     * Steps through sub-scenes of the one loaded video by seeking, without reloading media, and
     * clears all pause holders first.
     */
    fun moveNextPrevious(direction: PlayDirection) {

        if(playlistItems == null || (playlistItems?.size ?: 0) < 1) {
            return
        }

        if(playerActivity == null) {
            return
        }

        playlistCount = playlistItems?.size ?: 0

        moveIndex(direction)

        Companion.getPauseSet()?.clear()
        val curEntry = playlistItems!![playlistIndex]


        // setSceneInfo must run before seekTo, because the seek target is the subSceneStartTime it
        // writes.
        if(Companion.getMediaCtrl()?.mediaPlayer != null) {
            Companion.getMediaCtrl()?.mediaPlayer?.isAdShowing = false
            setSceneInfo(curEntry.id, playlistIndex, curEntry.title, playlistListType, curEntry.startTime, curEntry.endTime)
            Companion.getMediaCtrl()?.mediaPlayer?.seekTo(subSceneStartTime)
            Companion.getMediaCtrl()?.mediaPlayer?.start()
        }

        if(playerActivity?.getMainVideoLayout() != null) {
            playerActivity?.getMainVideoLayout()?.showController(PlayerMainView.defaultTimeout, false)
        }
    }

    /**
     * pos must lie within 0 until the number of sub-scenes; it is used as given, without wrapping.
     */
    fun playSubSceneAtPosition(pos: Int) {

        if(playlistItems == null || (playlistItems?.size ?: 0) < 1) {
            return
        }

        if(playerActivity == null) {
            return
        }

        playlistCount = playlistItems?.size ?: 0

        playlistIndex = pos

        Companion.getPauseSet()?.clear()
        val curEntry = playlistItems!![playlistIndex]

        if(Companion.getMediaCtrl()?.mediaPlayer != null) {
            Companion.getMediaCtrl()?.mediaPlayer?.isAdShowing = false
            setSceneInfo(curEntry.id, playlistIndex, curEntry.title, playlistListType, curEntry.startTime, curEntry.endTime)
            Companion.getMediaCtrl()?.mediaPlayer?.seekTo(subSceneStartTime)
            Companion.getMediaCtrl()?.mediaPlayer?.start()
        }
    }

    /**
     * Moves the index and updates the scene info without touching the player, returning null when
     * no sub-scenes are loaded.
     */
    fun getNextPrevSubSceneInfo(direction: PlayDirection): PlaylistEntry? {

        var item: PlaylistEntry? = null

        if(playlistItems != null && (playlistItems?.size ?: 0) >= 1) {
            playlistCount = playlistItems?.size ?: 0
            moveIndex(direction)
            item = playlistItems!![playlistIndex]
            // Keeps getSubSceneInfoAtPos measuring from the scene now playing.
            setSceneInfo(item.id, playlistIndex, item.title, playlistListType, item.startTime, item.endTime)
        }

        return item
    }

    /**
     * Advances the index and records the new path, but does not load it; returns null when no
     * paths exist.
     */
    fun getNextVideoPath(direction: PlayDirection): String? {

        var path: String? = null

        if(playlistPaths != null && (playlistPaths?.size ?: 0) >= 1) {
            playlistCount = playlistPaths?.size ?: 0
            moveIndex(direction)
            path = playlistPaths!![playlistIndex]
            setCurPlayingPath(path)
        }

        return path
    }

    /**
     * Switches to the neighbouring whole video, reloading the media helper and restarting playback
     * through the activity.
     */
    fun playNextPreviousVideo(direction: PlayDirection) {

        var resumePos = -1

        if(playlistPaths == null || (playlistPaths?.size ?: 0) < 1) {
            return
        }

        if(playerActivity == null) {
            return
        }

        playlistCount = playlistPaths?.size ?: 0

        // Called before the index moves, while the outgoing video is still current.
        playerActivity?.onBeforeVideoChange()

        moveIndex(direction)

        val path = playlistPaths!![playlistIndex]
        setCurPlayingPath(path)

        if(playerActivity?.getMainVideoLayout() != null) {
            playerActivity?.getMainVideoLayout()?.showController(PlayerMainView.defaultTimeout, false)
        }

        // The helper is reset, disabled and released before load so the new path starts from a
        // fresh state; the load result is stored as the activity's loaded flag.
        playerActivity?.getMediaHelper()?.reset()
        playerActivity?.getMediaHelper()?.setEnabled(false)
        playerActivity?.getMediaHelper()?.release()
        playerActivity?.setMediaLoaded(playerActivity?.getMediaHelper()?.load(path)!!)

        // Only videos from the app's lists and local files resume from a saved position, and only
        // when the resume setting is on (default true); otherwise -1 is shared.
        if(schemeType?.isBrowser()!! || schemeType?.isInternalOrUsb()!!) {
            if(PlayerPreferences.getInstance(context).getBoolean(SettingsActivity.getResumeKey(), true)) {
                resumePos = videoDb?.getSavedPosition(path)?.toInt()!!
            } else {
                resumePos = -1
            }
        }

        Companion.setSharedResumePosition(resumePos)

        if(playerActivity != null) {
            // Clearing playingUri makes the new video known only by its path.
            playingUri = null

            playerActivity?.prepareNextVideo()

            if(playerActivity?.getMainVideoLayout() != null) {
                playerActivity?.getMainVideoLayout()?.showLoadingView()
            }

            Companion.getPauseSet()?.clear()

            // A pending task from the previous video is cancelled before startVideo schedules new
            // work.
            if(playerActivity?.getPlayerTask() != null) {
                playerActivity?.getPlayerTask()?.cancel()
            }

            setResumePlaying(true)

            if(AdsUtil.INSTANCE.shouldShowAds(playerActivity!!)) {
                playerActivity?.showAd()
            }

            playerActivity?.startVideo()

            if(PlayerStatus.isOptionEnabled(playerActivity!!)) {
                playerActivity?.applyOption()
            }
        }
    }


    /**
     * Must be called before the playback methods, which do nothing while the shared media
     * controller is null.
     */
    fun setReferences(mainVideoLayout: PlayerMainView, mediaCtrl: PlayerMediaController, titleCtrl: PlayerTitleController) {
        Companion.setMainVideoLayout(mainVideoLayout)
        Companion.setMediaCtrl(mediaCtrl)
        Companion.setTitleCtrl(titleCtrl)
    }


    /**
     * Playback restarts only when this holder was in the set and was the last one left.
     */
    fun resumeBy(ctx: Any) {

        if (Companion.getPauseSet() != null) {
            val removed = Companion.getPauseSet()?.remove(ctx) ?: false

            if (removed == true) {
                val noneLeft = Companion.getPauseSet()?.isEmpty() ?: false

                if (noneLeft == true) {
                    startPlayback()
                }
            }
        }
    }

    /**
     * Only the first holder pauses the player, and only if it is playing; later holders just join
     * the set, and a repeated holder is stored once.
     */
    fun pauseBy(ctx: Any, enabled: Boolean) {

        if (Companion.getPauseSet() != null) {
            val firstHolder = Companion.getPauseSet()?.isEmpty() ?: false

            if (firstHolder == true) {
                if (isPlaying()) {
                    setMediaPlaybackEnabled(enabled)
                }
            }

            Companion.getPauseSet()?.add(ctx)
        }
    }

    fun setCurPlayingPath(path: String?) {
        PlayerStatus.setCurrentPlayingPath(path)
        curPlayingPath = path
    }

    /**
     * Stored for reading back through the getters; createPlayArrayList takes its own arguments
     * instead.
     */
    fun setPlaylistInfo(selectedPath: String?, listType: ListType?, bucketId: Int, searchString: String?) {

        playlistName = selectedPath
        playlistListType = listType
        playlistBucketId = bucketId
        playlistSearchString = searchString
    }

    fun setResumePlaying(bool: Boolean) {
        Companion.setResumePlayingGlobal(bool)
    }

    fun setResumePosition(resumePos: Int) {
        Companion.setSharedResumePosition(resumePos)
    }

    fun setCurSubSceneId(curSubSceneId: Int) {
        this.curSubSceneId = curSubSceneId
        playerActivity?.setCurSubSceneId(this.curSubSceneId)
    }

    fun setSceneId(sceneId: Int){
        this.sceneId = sceneId
    }

    fun getSceneId(): Int {
        return sceneId
    }

    fun getCurSubSceneId(): Int {
        return curSubSceneId
    }

    fun getCurVideoId(): Long {
        return curVideoId
    }

    fun getCurPlayingUri(): Uri? {
        return playingUri
    }

    fun getPlaylistIndex(): Int {
        return playlistIndex
    }

    fun setPlaylistIndex (index: Int) {
        playlistIndex = index
    }

    /**
     * Returns null for an index at or past the end; the index must not be negative.
     */
    fun getPlaylistItemAt(index: Int): PlaylistEntry? {

        var item: PlaylistEntry? = null

        if(playlistItems != null && (playlistItems?.size ?: 0) >= 1) {
            if (index < (playlistItems?.size ?: 0)) {
                item = playlistItems!![index]
            }
        }

        return item
    }

    /**
     * Maps a position inside the sub-scene to the player timeline, e.g. start 30000 and seek 5000
     * give 35000.
     */
    fun getSubSceneSeekPosition(subSceneSeekPos: Int): Int {
        return (subSceneStartTime + subSceneSeekPos)
    }

    /**
     * Inverse of getSubSceneSeekPosition, e.g. player position 35000 with start 30000 gives 5000.
     */
    fun getSubSceneInfoAtPos(curPosition: Int): Int {

        return (curPosition - subSceneStartTime)
    }


    fun getCurPlayingPath(): String? {
        return curPlayingPath
    }

    fun getPlaylistBucketId(): Int {
        return playlistBucketId
    }

    fun getPlaylistListType(): ListType? {
        return playlistListType
    }

    fun getPlaylistName(): String? {
        return playlistName
    }

    fun getPlaylistSearchString(): String? {
        return playlistSearchString
    }

    fun isPlaying(): Boolean {
        return Companion.getMediaCtrl()?.mediaPlayer?.isPlaying ?: false
    }


    /**
     * Reports the shared flag written by setResumePlaying.
     */
    fun isAdShow(): Boolean {
        return Companion.getResumePlaying()
    }

    fun getResumePosition(): Int {
        return Companion.getResumePosition()
    }

    /**
     * E.g. start 30000 and end 90000 give 60000.
     */
    fun getSubSceneDuration(): Int {
        return (subSceneEndTime - subSceneStartTime)
    }

    fun startPlayback() {
        if(Companion.getMediaCtrl()?.mediaPlayer != null) {
            Companion.getMediaCtrl()?.mediaPlayer?.start()
        }
    }

    /**
     * Passes the flag through to the media player's pause call.
     */
    fun setMediaPlaybackEnabled(enableAdShow: Boolean) {
        Companion.getMediaCtrl()?.mediaPlayer?.pause(enableAdShow)
    }

    enum class PlayDirection {
        NEXT,
        PREV
    }

    /**
     * Shared by every instance, so a replaced instance still sees the same controllers, pause
     * holders and resume values.
     */
    companion object {

        private var TAG = "PlayerServiceUtil"
        private var uniqueInstance: PlayerServiceUtil? = null
        private var mediaCtrl: PlayerMediaController? = null
        private var titleCtrl: PlayerTitleController? = null
        private var mainVideoLayout: PlayerMainView? = null
        private var pauseSet = HashSet<Any>()
        private var sharedResumePosition = 0
        private var resumePlaying = true

        fun getInstance(context: Context): PlayerServiceUtil {

            if(uniqueInstance == null) {
                uniqueInstance = PlayerServiceUtil(context)
            }

            // Each call empties the pause set, dropping any holders from before.
            pauseSet.clear()

            return uniqueInstance as PlayerServiceUtil
        }

        fun getInstanceForServices(context: Context, schemeType: VideoSchemeType): PlayerServiceUtil {

            uniqueInstance = PlayerServiceUtil(context, schemeType)
            pauseSet.clear()

            return uniqueInstance as PlayerServiceUtil
        }

        fun getTAG(): String {
            return TAG
        }

        /**
         * Tracks every holder that has paused playback; pauseBy and resumeBy use it as a count of
         * holders.
         */
        fun getPauseSet(): HashSet<Any> {
            return pauseSet
        }

        private fun getMediaCtrl(): PlayerMediaController? {
            return mediaCtrl
        }

        private fun getResumePosition() : Int {
            return sharedResumePosition
        }

        private fun setMediaCtrl(mediaController: PlayerMediaController?) {
            mediaCtrl = mediaController
        }

        private fun setTitleCtrl(titleController: PlayerTitleController?) {
            titleCtrl = titleController
        }

        private fun setMainVideoLayout(videoLayout: PlayerMainView?) {
            mainVideoLayout = videoLayout
        }

        private fun getResumePlaying() : Boolean {
            return resumePlaying
        }

        private fun setResumePlayingGlobal(bool: Boolean) {
            resumePlaying = bool
        }

        private fun setSharedResumePosition(position: Int) {
            sharedResumePosition = position
        }

    }
}
