package com.priritor.android.app.srplayer.util2

/**
 * Intent/bundle keys, broadcast actions, sort codes and thresholds shared by the screens, the
 * player and the services.
 */
object Constants {
    val BUCKET_ID = "bucket_id"
    val BUCKET_NAME = "bucket_name"
    val FILE_PATH = "file_path"
    val LIST_TYPE = "list_type"
    val PLAYLIST_NAME = "playlist_name"
    val SEARCH_KEY = "search_key"
    val RESUME_POSITION = "resume_position"
    val FROM_NOTIFICATION = "from_notification"
    val KEY_START_TIME = "start_time"
    val KEY_END_TIME = "end_time"
    val KEY_SUB_SCENE_ID = "sub_scene_id"
    val KEY_SUB_SCENE_POS = "sub_scene_pos"
    val KEY_TITLE = "title"
    val KEY_VIDEO_ID = "video_id"
    val KEY_SCHEME_TYPE = "scheme_type"
    val KEY_NEW_FILE_PATH = "new_file_path"
    val KEY_POPUP_FILE_PATH = "popup_file_path"
    val POPUP_PLAYER_VIDEO_WIDTH = "popup_video_width"
    val POPUP_PLAYER_VIDEO_HEIGHT = "popup_video_height"
    val ACTION_UPDATE_LIST = "com.priritor.android.app.srplayer.UPDATE_LIST"

    // Matched as a substring of a running service's component
    val BACKGROUND_SERVICE_NAME = "hoverapp.PopUpVideoService"
    val POPUP_SERVICE_NAME = "hoverapp.PopUpVideoService"

    val SORTBY_NAME = 0
    val SORTBY_DATE = 1
    val SORTBY_SIZE = 2
    val SORTBY_TYPE = 3
    val SORT_ORDER_ASC = 0
    val SORT_ORDER_DES = 1

    val FULL_SCREEN_PLAYER = 0
    val POPUP_PLAYER = 1
    val SUB_SCENE_FREE_THRESHOLD = 5

    val TIME_00HR = 0
    val TIME_7HR = 7
    val TIME_19HR = 19
    val TIME_23HR = 23

    fun getPlayerInfo(): String = "PlayerInfo"

    /** The same keys under the names the scene list uses. */
    object IntentKeys {
        val FILE_PATH = Constants.FILE_PATH
        val BUCKET_ID = Constants.BUCKET_ID
        val SEARCH_KEY = Constants.SEARCH_KEY
        val LIST_TYPE = Constants.LIST_TYPE
        val RESUME_POSITION = Constants.RESUME_POSITION
        val KEY_START_TIME = Constants.KEY_START_TIME
        val KEY_END_TIME = Constants.KEY_END_TIME
        val KEY_TITLE = Constants.KEY_TITLE
        val KEY_VIDEO_ID = Constants.KEY_VIDEO_ID
        val KEY_SUB_SCENE_ID = Constants.KEY_SUB_SCENE_ID
        val KEY_SUB_SCENE_POS = Constants.KEY_SUB_SCENE_POS
    }
}
