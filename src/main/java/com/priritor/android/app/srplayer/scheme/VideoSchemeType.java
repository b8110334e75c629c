/*
 * Holds integer codes for the kinds of video source and tags one instance with one of them through
 * setSchemeType. The codes sit in static fields that the outer static getters and the Companion
 * getters both read. The predicate methods compare the stored schemeType against those codes, and
 * isBrowser and isBrowsable also consult the player's global browser mode. isStreamingType groups
 * the RTSP, HLS, Dropbox HLS and SDP codes.
 */
package com.priritor.android.app.srplayer.scheme;

import com.priritor.android.app.srplayer.player.VideoPlayer;

public final class VideoSchemeType {

	public static final VideoSchemeType.Companion Companion = new VideoSchemeType.Companion();
	/**
	 * The codes are non-final statics read on every call, so each predicate compares against their
	 * current values rather than copies.
	 */
	private static int browserType = 20;
	private static int contentInternalType = 21;
	private static int dropboxHlsType = 34;
	private static int downloadListType = 222;
	private static int fileExternalType = 23;
	private static int fileInternalType = 22;
	private static int fileUsbType = 24;
	private static int hlsType = 27;
	private int keyType;
	private static int rtspType = 28;
	private int schemeType;
	private static int sdpType = 32;
	public static int subSceneListType = 36;
	private static int unknownType = -1;
	private static int videoListType = 26;

	public static final int getBrowserType() {
		return browserType;
	}

	public static final int getContentInternalType() {
		return contentInternalType;
	}

	public static final int getDownloadListType() {
		return downloadListType;
	}

	public static final int getDropboxHlsType() {
		return dropboxHlsType;
	}

	public static final int getFileExternalType() {
		return fileExternalType;
	}

	public static final int getFileInternalType() {
		return fileInternalType;
	}

	public static final int getFileUsbType() {
		return fileUsbType;
	}

	public static final int getHlsType() {
		return hlsType;
	}

	public static final int getRtspType() {
		return rtspType;
	}

	public static final int getSdpType() {
		return sdpType;
	}

	public static final int getSubSceneListType() {
		return subSceneListType;
	}

	public static final int getUnknownType() {
		return unknownType;
	}

	public static final int getVideoListType() {
		return videoListType;
	}

	/**
	 * schemeType starts at -1, which equals unknownType's initial value, so a fresh instance
	 * matches no scheme code and only the browser-mode checks can report true.
	 */
	public VideoSchemeType() {
		schemeType = -1;
		keyType = Companion.getUnknownType();
	}

	public final int getSchemeType() {
		return schemeType;
	}

	/**
	 * Browser mode alone makes this true whatever schemeType holds, because isBrowser already
	 * includes it.
	 */
	public final boolean isBrowsable() {
		return this.isBrowser() || this.isInternalOrUsb() || this.isDownloadList() ||
				VideoPlayer.PlayerMode.isBrowserMode();
	}

	public final boolean isBrowser() {
		return schemeType == Companion.getBrowserType() ||
				VideoPlayer.PlayerMode.isBrowserMode();
	}

	public final boolean isDownloadList() {
		return schemeType == Companion.getDownloadListType();
	}

	public final boolean isDropboxHls() {
		return schemeType == Companion.getDropboxHlsType();
	}

	public final boolean isHls() {
		return schemeType == Companion.getHlsType();
	}

	/**
	 * Internal (22) and USB (24) files count here, while external files (23) do not.
	 */
	public final boolean isInternalOrUsb() {
		return schemeType == Companion.getFileInternalType() || schemeType == Companion.getFileUsbType();
	}

	public final boolean isRtsp() {
		return schemeType == Companion.getRtspType();
	}

	public final boolean isSubScene() {
		return schemeType == Companion.getSubSceneListType();
	}

	public final boolean isSdp() {
		return schemeType == Companion.getSdpType();
	}

	/**
	 * For example, schemeType 27 makes isHls true, so this returns true; 22 matches none of the
	 * four checks and returns false.
	 */
	public final boolean isStreamingType() {
		return this.isRtsp() || this.isHls() || this.isDropboxHls() || this.isSdp();
	}

	/**
	 * Any int is accepted without checking, and a value matching no code makes every scheme
	 * comparison false.
	 */
	public final void setSchemeType(int schemeType) {
		this.schemeType = schemeType;
	}

	/**
	 * Its getters read the same static fields as the outer static getters, so both routes always
	 * return identical values.
	 */
	public static final class Companion {

		private Companion() {
		}

		public int getBrowserType() {
			return browserType;
		}

		public int getContentInternalType() {
			return contentInternalType;
		}

		public int getDownloadListType() {
			return downloadListType;
		}

		public int getDropboxHlsType() {
			return dropboxHlsType;
		}

		public int getFileExternalType() {
			return fileExternalType;
		}

		public int getFileInternalType() {
			return fileInternalType;
		}

		public int getFileUsbType() {
			return fileUsbType;
		}

		public int getHlsType() {
			return hlsType;
		}

		public int getRtspType() {
			return rtspType;
		}

		public int getSdpType() {
			return sdpType;
		}

		public int getSubSceneListType() {
			return subSceneListType;
		}

		public int getUnknownType() {
			return unknownType;
		}

		public int getVideoListType() {
			return videoListType;
		}

		// Each call hands out a new instance.
		public final VideoSchemeType getInstance4PopupPlayer() {
			return new VideoSchemeType();
		}
	}
}
