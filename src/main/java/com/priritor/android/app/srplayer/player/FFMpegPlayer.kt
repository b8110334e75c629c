package com.priritor.android.app.srplayer.player

/** Only the type of AppUtil.mFFMpegPlayer; playback goes through android.media.MediaPlayer. */
class FFMpegPlayer
