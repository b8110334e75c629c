/*
 * Shows a long-click options menu for one list entry and carries out the chosen action.
 * createPopup (or setListItemInfo, when no menu is shown) stores the item's id, path, title,
 * playlist, bucket and scene in fields. createPopup then picks a menu array by list type and maps
 * the tapped row to an operation code, which onMenuItemSelected dispatches. Handlers change the
 * database through the DBHandler singleton, start a FileOperationThread for deletion, or launch
 * share and open intents; most then call notifyDataChanged to refresh the host screen. The static
 * mDeleteIdArrayList is shared by all instances, reused by the delete and folder-share paths, and
 * exposed through Companion.
 */
package com.priritor.android.app.srplayer.dialogs;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.activity.FolderListActivity;
import com.priritor.android.app.srplayer.activity.MajorActivity;
import com.priritor.android.app.srplayer.fragments.FolderListFragment;
import com.priritor.android.app.srplayer.fragments.PlayListItemFragment;
import com.priritor.android.app.srplayer.util2.AppUtil;
import com.priritor.android.app.srplayer.util2.Constants;
import com.priritor.android.app.srplayer.util.DBHandler;
import com.priritor.android.app.srplayer.util2.FileOperationThread;
import com.priritor.android.app.srplayer.util2.ListType;

import java.util.ArrayList;
import java.util.Objects;

public final class ListLongClickDialog {

	/**
	 * Media row id of the selected item: deleteFile deletes it, the scene deletes use it as the
	 * owning video, and playlist removal uses it as the item.
	 */
	private long mCurrentVideoId;
	private String mCurrentVideoPath;
	private String mCurrentVideoTitle;
	private AlertDialog mDeletePopup;
	private final ListType mListType;
	private final Context mContext;
	/**
	 * Name of the playlist the item is shown in, used by remove-from-playlist and
	 * move-to-playlist.
	 */
	private String mPlaylistName;
	private boolean mIsChild;
	/**
	 * The bucket id is narrowed from long to int on store; mSceneId picks the scene for rename and
	 * single-scene delete.
	 */
	private int mCurrentBucketId, mSceneId;

	/**
	 * Scene lists rename the scene row by mSceneId; other callers (bookmark lists) store the title
	 * keyed by file path. The null check always passes, since the constructor throws when the
	 * handler is null.
	 */
	private void onRenameClick(String newTitle) {

		if (mDBHandler != null) {
			if (mListType.isLongClickNormalList())
				mDBHandler.renameScene(mSceneId, newTitle);
			else
				mDBHandler.addSceneTitle(mCurrentVideoPath, newTitle);
			notifyDataChanged();
		}
	}

	/*** Long Click Operations ***/
	public static final int OPEN_FOLDER_UNFAVOURITE = 0;

	/**
	 * Operation codes compared in onMenuItemSelected. For typical lists, createPopup adds one to
	 * the tapped position, so position 0 becomes DELETE (1); menu arrays for those lists must
	 * follow this code order.
	 */
	public static int DELETE = 1;
	public static int SHARE_RENAME = 2;
	public static int PROPERTIES = 3;
	public static int MARK_AS_FAVOURITE = 4;
	public static int ADD_TO_PLAYLIST = 5;
	public static int MOVE_TO_PLAYLIST = 6;
	public static int REMOVE_FROM_PLAYLIST = 7;

	private static String TAG = "ListLongClickDialog";

	/**
	 * Accessor object, so callers read codes and the shared id list through getters.
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Builds a confirmation dialog whose message and positive action are chosen by the same chain
	 * of list-type checks. Both chains must keep the same branch order, or the text would describe
	 * a different deletion than the one performed.
	 */
	private void createDeletePopup() {

		AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
		popup.setTitle(mContext.getResources().getString(R.string.delete));
		String deleteMessage = "";

		if (mListType.isFolder()) {
			deleteMessage = mContext.getString(R.string.sure_to_delete_folder, mCurrentVideoTitle);
		} else if (mListType.isShareViaAttr()) {
			deleteMessage = mContext.getString(R.string.sure_to_delete_bookmark, mCurrentVideoTitle);
		} else if (mListType.isLargeGrid()) {
			deleteMessage = mContext.getString(R.string.sure_to_delete_playlist, mCurrentVideoTitle);
		} else if (mListType.isLongClickNormalList()) {
			// In scene lists, a child row is one scene and a group row stands for all scenes of a
			// video.
			if (mIsChild)
				deleteMessage = mContext.getString(R.string.sure_to_delete_scene, mCurrentVideoTitle);
			else
				deleteMessage = mContext.getString(R.string.sure_to_delete_all_scenes, mCurrentVideoTitle);
		} else {
			deleteMessage = mContext.getString(R.string.sure_to_delete_item, mCurrentVideoTitle);
		}

		popup.setMessage(deleteMessage);


		popup.setPositiveButton(mContext.getResources().getString(R.string.delete),
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// The first matching type wins, so a folder list never reaches the bookmark or
				// playlist branches.
				if (mListType.isFolder()) {
					deleteFolder();
				} else if (mListType.isShareViaAttr()) {
					// Bookmark entries are removed by path, and the view is refreshed without
					// checking the result.
					mDBHandler.removeVideoRow(mCurrentVideoPath);
					notifyDataChanged();
				} else if (mListType.isLargeGrid()) {
					deletePlaylist();
				} else if (mListType.isLongClickNormalList()) {
					if (mIsChild) {
						deleteSubScene();
					} else {
						deleteAllSubScenes();
					}
				} else {
					deleteFile();
				}
			}

		}).setNegativeButton(mContext.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { }
			});

		// Touches outside do not dismiss the dialog, so only the Delete or Cancel buttons close
		// it.
		mDeletePopup = popup.create();
		if (mDeletePopup != null)
			mDeletePopup.setCanceledOnTouchOutside(false);
		if (mDeletePopup != null)
			mDeletePopup.show();
	}

	/**
	 * Reuses the shared static list, cleared and refilled with the one current id, so the count is
	 * one. The deletion runs on FileOperationThread, and no refresh is triggered here.
	 */
	private void deleteFile() {

		if (mDeleteIdArrayList == null)
			mDeleteIdArrayList = new ArrayList<>();
		if (mDeleteIdArrayList != null)
			mDeleteIdArrayList.clear();
		if (mDeleteIdArrayList != null)
			mDeleteIdArrayList.add(mCurrentVideoId);
		Integer itemCount = null;
		if (mDeleteIdArrayList != null)
			itemCount = mDeleteIdArrayList.size();
		if (itemCount > 0) {
			try {
				FileOperationThread opThread =
						new FileOperationThread(mDeleteIdArrayList,
								mContext,
								FileOperationThread.Companion.getOPERATION_DELETE());
				opThread.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Deletes one scene by scene id and video id; a null handler or a false return gives the
	 * failure toast.
	 */
	private void deleteSubScene() {

		if (mDBHandler != null &&
				mDBHandler.deleteScene(mSceneId, mCurrentVideoId)) {

			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.scene_deleted, mCurrentVideoTitle));
			notifyDataChanged();
		} else {
			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.failed_to_delete_scene_, mCurrentVideoTitle));
		}
	}

	/**
	 * Deletes every scene row of the current video. Unlike the other handlers, a failure shows no
	 * toast.
	 */
	private void deleteAllSubScenes() {

		if (mDBHandler != null &&
				mDBHandler.deleteSceneRow(mCurrentVideoId)) {

			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.all_scenes_deleted, mCurrentVideoTitle));
			notifyDataChanged();
		}
	}

	/**
	 * Playlists are stored as tables named by their title. Only a result equal to DBHandler's
	 * success code counts as deleted.
	 */
	private void deletePlaylist() {

		if (mDBHandler != null && 
				mDBHandler.deletePlaylistTable(mCurrentVideoTitle) == DBHandler.Companion.getSuccess()) {

			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.playlist_deleted, mCurrentVideoTitle));
			notifyDataChanged();
		} else {
			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.failed_to_delete_playlist_, mCurrentVideoTitle));
		}
	}

	/**
	 * Removes the item id from the playlist named by mPlaylistName; both toasts name that
	 * playlist.
	 */
	private void handleRemoveFromPlaylist() {

		if (mDBHandler != null &&
				mDBHandler.removeItemFromPlaylist(mPlaylistName, mCurrentVideoId)) {

			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.item_removed_from_playlist_, mPlaylistName));
			notifyDataChanged();
		} else {
			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.failed_to_remove_item_from_playlist_, mPlaylistName));
		}
	}

	/**
	 * MajorActivity hosts get onContentChanged. FolderListActivity hosts refresh whichever of the
	 * folder and playlist-item fragments exist, and any other context is left untouched.
	 */
	private void notifyDataChanged() {

		if (mContext instanceof MajorActivity) {
			((MajorActivity) mContext).onContentChanged();
		} else if (mContext instanceof FolderListActivity) {
			FolderListFragment folderListFragment = ((FolderListActivity)mContext).getFolderListFragment();
			if (folderListFragment != null)
				folderListFragment.refreshList();

			PlayListItemFragment playListItemFragment = ((FolderListActivity)mContext).getPlayListItemFragment();
			if (playListItemFragment != null)
				playListItemFragment.refreshList();
		}
	}

	/**
	 * Calls markAsPlayed on the path and shows the added-to-favourite toast without checking any
	 * result; the list is not refreshed.
	 */
	private void handleMarkAsFavourite() {

		if (mDBHandler != null) {
			mDBHandler.markAsPlayed(mCurrentVideoPath);
			AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.item_added_to_favorite));
		}
	}

	/**
	 * One code, two meanings: folders and plain media items are shared, while bookmark and scene
	 * entries open the rename dialog.
	 */
	private void handleShareRename() {

		if (mListType.isFolder()) {
			shareFolder();
		} else {

			if (mListType.isShareViaAttr() || mListType.isLongClickNormalList()) {

				createEditTitleDialog();
			} else {

				if (mSelectedItemUri == null)
					mSelectedItemUri = new ArrayList<>();
				mSelectedItemUri.clear();

				// Looks up the media Uri for the stored path; the list is cleared first, so it
				// never holds a Uri from an earlier share.
				Uri uri = mDBHandler.getUriByPath(mCurrentVideoPath);
				if (uri != null) {
					mSelectedItemUri.add(uri);
				}
				// A file no longer in the media store has no Uri to share.
				if (mSelectedItemUri.isEmpty())
					return;

				// Single-item share of one video stream through the system chooser, titled with
				// the item's title.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, mSelectedItemUri.get(0));
				mContext.startActivity(Intent.createChooser(intent, 
						mContext.getString(R.string.share_via) + " '" + mCurrentVideoTitle + "'"));
			}
		}
	}

	/**
	 * Code 0 removes the item from favourites in select-attr lists, opens the folder in folder
	 * lists and opens the playlist in large-grid lists. Other list types do nothing.
	 */
	private void handleOpenFolderUnfavourite() {

		if (mListType.isSelectAttr()) {

			if (mDBHandler != null) {
				// Only a true result refreshes the list; false shows the failure toast.
				if (mDBHandler.markAsUnplayed(mCurrentVideoPath)) {
					AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.item_removed_from_favorite));
					notifyDataChanged();
				} else {
					AppUtil.INSTANCE.showToast(mContext, mContext.getString(R.string.failed_to_remove_favorite));
				}
			}
		} else if (mListType.isFolder()) {
			openFolder();
		} else if (mListType.isLargeGrid()) {
			openPlaylist();
		}
	}

	/**
	 * Opens FolderListActivity with bucket id -1 instead of a real bucket, and passes the playlist
	 * name under its own key.
	 */
	private void openPlaylist() {

		Intent intent = new Intent(mContext, FolderListActivity.class);
		Bundle extras = new Bundle();
		extras.putInt(Constants.INSTANCE.getBUCKET_ID(), -1);
		extras.putString(Constants.INSTANCE.getPLAYLIST_NAME(), mCurrentVideoTitle);
		intent.putExtras(extras);
		mContext.startActivity(intent);
		applyAnimation();
	}

	private void applyAnimation() {
		
	}

	/**
	 * Opens FolderListActivity for the stored bucket, passing the title as the bucket name.
	 */
	private void openFolder() {

		Intent intent = new Intent(mContext, FolderListActivity.class);
		Bundle extras = new Bundle();
		extras.putInt(Constants.INSTANCE.getBUCKET_ID(), mCurrentBucketId);
		extras.putString(Constants.INSTANCE.getBUCKET_NAME(), mCurrentVideoTitle);
		intent.putExtras(extras);
		mContext.startActivity(intent);
		applyAnimation();
	}

	/**
	 * Single-line text dialog prefilled with the current title; the Rename button passes the
	 * edited text to onRenameClick, and Cancel does nothing.
	 */
	private void createEditTitleDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		// The title is a fixed literal chosen by list type, not a string resource.
		dialog.setTitle(mListType.isLongClickNormalList() ? "Rename Scene" : "Rename Bookmark");

		EditText input = new EditText(mContext);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (mCurrentVideoTitle != null)
			input.setText(mCurrentVideoTitle);
		input.setImeOptions(EditorInfo.IME_NULL);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		dialog.setView(input);
		dialog.setCancelable(true);

		dialog.setPositiveButton(mContext.getResources().getString(R.string.rename), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The text is read when Rename is pressed, so edits made while the dialog is open
				// are used.
				String newTitle = (input != null ? input.getText().toString() : null);
				onRenameClick(newTitle);
			}
		}).setNegativeButton(mContext.getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		AlertDialog alert = dialog.create();
		if (alert != null) 
			alert.show();
	}

	/**
	 * Used by createPopup for select-attr lists, turning row positions into operation codes. For
	 * example, position 4 becomes ADD_TO_PLAYLIST (5), and any position past 4 falls back to
	 * PROPERTIES.
	 */
	private int getIndexForPersonalFavList(int position) {
		int option = -1;

		switch (position) {
		case 0 :
			option = Companion.getOPEN_FOLDER_UNFAVOURITE();
			break;
		case 1 :
			option = Companion.getDELETE();
			break;
		case 2 :
			option = Companion.getSHARE_RENAME();
			break;
		case 3 :
			option = Companion.getPROPERTIES();
			break;
		case 4 :
			option = Companion.getADD_TO_PLAYLIST();
			break;
		default :
			option = Companion.getPROPERTIES();
			break;
		}

		return option;
	}

	/**
	 * Used for personal favourite lists, whose rows come in a different order. Position 0 becomes
	 * REMOVE_FROM_PLAYLIST (7), 5 becomes MOVE_TO_PLAYLIST (6), 6 becomes ADD_TO_PLAYLIST (5), and
	 * unknown positions become PROPERTIES.
	 */
	private int getIndexForPlaylistItemList(int position) {
		int option = -1;

		switch (position) {
		case 0 :
			option = Companion.getREMOVE_FROM_PLAYLIST();
			break;
		case 1 :
			option = Companion.getDELETE();
			break;
		case 2 :
			option = Companion.getSHARE_RENAME();
			break;
		case 3 :
			option = Companion.getPROPERTIES();
			break;
		case 4 :
			option = Companion.getMARK_AS_FAVOURITE();
			break;
		case 5 :
			option = Companion.getMOVE_TO_PLAYLIST();
			break;
		case 6 :
			option = Companion.getADD_TO_PLAYLIST();
			break;
		default :
			option = Companion.getPROPERTIES();
			break;
		}

		return option;
	}

	/**
	 * Stores the item details as setListItemInfo does, then shows the option list. The default
	 * list-view array is kept when the list type is selectable or no type check below matches.
	 */
	public final void createPopup(long vid, String filePath, String currentVideoTitle, String playlistName,
			long bucketId, boolean isChild, int sceneId) {

		int resourceId = R.array.list_items_longclick_option_list_view;
		mCurrentVideoId = vid;
		mCurrentVideoPath = filePath;
		mCurrentVideoTitle = currentVideoTitle;
		mPlaylistName = playlistName;
		mCurrentBucketId = (int) bucketId;
		mIsChild = isChild;
		mSceneId = sceneId;

		AlertDialog.Builder popup = new AlertDialog.Builder(mContext);

		// The fallback text is written into mCurrentVideoTitle itself, so later delete messages,
		// chooser titles and the rename field also show it.
		if(mCurrentVideoTitle == null)
			mCurrentVideoTitle = "Select Option";

		popup.setTitle(mCurrentVideoTitle);

		// Selectable lists always get the default array, whatever other type checks would match.
		if (!mListType.isSelectable()) {
			if (mListType.isFolder()) {
				resourceId = R.array.list_items_longclick_option_folderview;
			} else if (mListType.isSelectAttr()) {
				resourceId = R.array.list_items_longclick_option_playlist_fav;
			} else if (mListType.isPersonalFavouriteList()) {
				resourceId = R.array.list_items_longclick_option_playlist_user;
			} else if (mListType.isShareViaAttr()) {
				resourceId = R.array.list_items_longclick_option_playlist_bookmark;
			} else if (mListType.isLargeGrid()) {
				// The favourite, bookmark and default playlists get their own array; any other
				// playlist title gets the user-playlist array.
				if (Objects.equals(mCurrentVideoTitle, AppUtil.INSTANCE.getFAVOURITE_PLAYLIST()) || 
						Objects.equals(mCurrentVideoTitle, AppUtil.INSTANCE.getBOOKMARK_PLAYLIST()) || 
						Objects.equals(mCurrentVideoTitle, DBHandler.Companion.getDefaultPlaylist())) {
					resourceId = R.array.list_items_longclick_option_default_playlist;
				} else {
					resourceId = R.array.list_items_longclick_option_user_playlist;
				}
			} else if (mListType.isLongClickNormalList()) {
				if (mIsChild)
					resourceId = R.array.list_items_longclick_option_sub_scene_child_item;
				else
					resourceId = R.array.list_items_longclick_option_sub_scene_group_item;
			}
		}

		// Tapped positions are turned into codes in order: select-attr and personal favourite
		// lists use their tables, and typical lists add one. Any other type passes the position as
		// the code, so position 0 in a folder list is OPEN_FOLDER_UNFAVOURITE.
		popup.setItems(resourceId, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (mListType.isSelectAttr()) {
					which = getIndexForPersonalFavList(which);
				} else if (mListType.isPersonalFavouriteList()) {
					which = getIndexForPlaylistItemList(which);
				}  else if (mListType.isTypical()) {
					which += 1;
				}
				onMenuItemSelected(which);
			}
		});
		// Cancelling the menu does nothing beyond closing it.
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		AlertDialog popupBox = popup.create();
		// Unlike the delete confirmation, this menu closes on an outside touch.
		popupBox.setCanceledOnTouchOutside(true);
		popupBox.show();
	}

	/**
	 * DBHandler singleton taken once in the constructor and never null after it.
	 */
	private final DBHandler mDBHandler;
	/**
	 * Reused list of content Uris for sharing; it is cleared before each use.
	 */
	private ArrayList<Uri> mSelectedItemUri;

	/**
	 * Throws NullPointerException when the DBHandler singleton does not exist yet, so it must be
	 * created before any dialog is built.
	 */
	public ListLongClickDialog(Context context, ListType listType) {

		mListType = listType;
		mContext = context;
		mDBHandler = DBHandler.Companion.getSingletonInstanceOrNull();
		if (mDBHandler == null)
			throw new NullPointerException();
	}

	/**
	 * Fills the same fields as createPopup without showing a menu, so onMenuItemSelected can run
	 * directly afterwards. A null title is kept as null here.
	 */
	public final void setListItemInfo(long vid, String filePath, String currentVideoTitle, String playlistName,
			long bucketId, boolean isChild, int sceneId) {

		mCurrentVideoPath = filePath;
		mCurrentVideoId = vid;
		mCurrentVideoTitle = currentVideoTitle;
		mPlaylistName = playlistName;
		mCurrentBucketId = (int) bucketId;
		mIsChild = isChild;
		mSceneId = sceneId;
	}

	/**
	 * Codes are compared through Companion getters; a code that matches none of them is ignored.
	 */
	public final void onMenuItemSelected(int option) {

		if (option == Companion.getOPEN_FOLDER_UNFAVOURITE()) {
			handleOpenFolderUnfavourite();
		} else if (option == Companion.getDELETE()) { // handle delete option
			createDeletePopup();
		} else if (option == Companion.getSHARE_RENAME()) { // handle share/rename
			handleShareRename();
		} else if (option == Companion.getPROPERTIES()) { // handle properties

			// The properties dialog needs a path and fails fast with NullPointerException when
			// none was stored.
			if (mCurrentVideoPath == null)
				throw new NullPointerException();
			new PropertiesDialog(mContext, mCurrentVideoId, mCurrentVideoPath);
		} else if (option == Companion.getMARK_AS_FAVOURITE()) { // handle mark as favourite

			handleMarkAsFavourite();
		} else if (option == Companion.getADD_TO_PLAYLIST()) { // handle add to playlist

			// Add-to-playlist opens PlaylistDialog in new-playlist mode with no source playlist,
			// while move passes the current playlist name.
			new PlaylistDialog(mContext, mCurrentVideoId, mCurrentVideoPath, null, PlaylistDialog.Companion.getNewPlaylistMode());
		} else if (option == Companion.getMOVE_TO_PLAYLIST()) { // handle move to playlist

			new PlaylistDialog(mContext, mCurrentVideoId, mCurrentVideoPath, mPlaylistName, PlaylistDialog.Companion.getMovePlaylistMode());
		} else if (option == Companion.getREMOVE_FROM_PLAYLIST()) { // handle remove from playlist

			handleRemoveFromPlaylist();

		}
	}

	/**
	 * Static, so every instance and Companion's getter and setter share one id list. Each user
	 * clears it before refilling.
	 */
	private static ArrayList<Long> mDeleteIdArrayList;

	/**
	 * Queries every item in the stored bucket, collects their _ID values (skipping -1), closes the
	 * cursor, and hands the ids to a delete thread. A null cursor or an empty folder starts
	 * nothing.
	 */
	private void deleteFolder() {

		Integer itemCount = null;
		Cursor cursor = mDBHandler.queryFolderCursor(mCurrentBucketId, false, null, false, -1);
		if (mDeleteIdArrayList == null)
			mDeleteIdArrayList = new ArrayList<>();
		if (mDeleteIdArrayList != null)
			mDeleteIdArrayList.clear();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				do {
					long id = cursor.getLong(columnIndex);
					if (id != -1) {
						if (mDeleteIdArrayList != null)
							mDeleteIdArrayList.add(id);
					}
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed())
				cursor.close();
			if (mDeleteIdArrayList != null)
				itemCount = Integer.valueOf(mDeleteIdArrayList.size());
			if (itemCount > 0) {

				try {
					FileOperationThread opThread = 
							new FileOperationThread(mDeleteIdArrayList, 
									mContext, 
									FileOperationThread.Companion.getOPERATION_DELETE());
					opThread.start();
				} catch(Exception e1) {
					e1.printStackTrace();
				}

			}

		}

	}

	/**
	 * Collects the bucket's item ids (only ids above 0), turns them into content Uris, and shares
	 * them. Above the share limit a toast is shown instead; one Uri uses ACTION_SEND, and two or
	 * more use ACTION_SEND_MULTIPLE with the whole list.
	 */
	private void shareFolder() {

		Integer itemCount = null;
		Cursor folderItemCursor = mDBHandler.queryFolderCursor(mCurrentBucketId, false, null, false, -1);
		if (mDeleteIdArrayList == null)
			mDeleteIdArrayList = new ArrayList<>();
		if (mDeleteIdArrayList != null)
			mDeleteIdArrayList.clear();
		if (folderItemCursor != null) {
			if (folderItemCursor.moveToFirst()) {
				int columnIndex = folderItemCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				do {
					long id = folderItemCursor.getLong(columnIndex);
					if (id > 0) {
						if (mDeleteIdArrayList != null)
							mDeleteIdArrayList.add(id);
					}
				} while (folderItemCursor.moveToNext());
			}
			if (!folderItemCursor.isClosed())
				folderItemCursor.close();
			if (mDeleteIdArrayList != null)
				itemCount = Integer.valueOf(mDeleteIdArrayList.size());
			if (itemCount > 0) {

				makeSelectedItemUri();

				Intent intent = new Intent();
				intent.setType("video/*");
				// makeSelectedItemUri always leaves the list non-null, so this passes only when at
				// least one Uri was built.
				if (mSelectedItemUri == null || mSelectedItemUri.size() != 0) {
					Integer uriCount = null;
					if (mSelectedItemUri != null)
						uriCount = Integer.valueOf(mSelectedItemUri.size());
					if (uriCount > AppUtil.INSTANCE.getSHAREVIA_MAX_ITEM_LIMIT()) {
						// Warns user for exceeding maximum limit of shared items.
						String msg = mContext.getResources().getString(R.string.over_capacity, AppUtil.INSTANCE.getSHAREVIA_MAX_ITEM_LIMIT());
						Toast.makeText(mContext, 
								msg
								, Toast.LENGTH_SHORT).show();
					} else {
						// For example, a folder with three videos yields three Uris and takes the
						// multiple-send branch; a folder with one video takes the single-send
						// branch.
						if (mSelectedItemUri != null && mSelectedItemUri.size() == 1) {
							intent.setAction(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM, mSelectedItemUri.get(0));
						} else {
							intent.setAction(Intent.ACTION_SEND_MULTIPLE);
							intent.putExtra(Intent.EXTRA_STREAM, mSelectedItemUri);
						}
						mContext.startActivity(Intent.createChooser(intent, 
								mContext.getString(R.string.share_folder) + " '" + mCurrentVideoTitle + "'"));
					}
				}
			}
		}

	}

	/**
	 * Rebuilds mSelectedItemUri from the shared id list by appending each id to DBHandler's
	 * content Uri. For example, id 42 becomes that base Uri followed by /42.
	 */
	private void makeSelectedItemUri() {

		if (mSelectedItemUri == null)
			mSelectedItemUri = new ArrayList<>();
		mSelectedItemUri.clear();
		for (int i = 0; i < mDeleteIdArrayList.size(); i++) {
			long id = mDeleteIdArrayList.get(i);
			Uri rowUri = ContentUris.withAppendedId(DBHandler.Companion.getContentUri(), id);
			if (rowUri != null)
				mSelectedItemUri.add(rowUri);
		}
	}

	/**
	 * Getters return the static operation codes; the id-list getter and setter let other code read
	 * or replace the shared static list.
	 */
	public static final class Companion {

		public final int getOPEN_FOLDER_UNFAVOURITE() {
			return OPEN_FOLDER_UNFAVOURITE;
		}

		public final void setMDeleteIdArrayList(ArrayList<Long> list) {
			mDeleteIdArrayList = list;
		}

		public final int getDELETE() {
			return DELETE;
		}

		public final int getSHARE_RENAME() {
			return SHARE_RENAME;
		}

		public final int getPROPERTIES() {
			return PROPERTIES;
		}

		public final int getMARK_AS_FAVOURITE() {
			return MARK_AS_FAVOURITE;
		}

		public final int getADD_TO_PLAYLIST() {
			return ADD_TO_PLAYLIST;
		}

		public final int getMOVE_TO_PLAYLIST() {
			return MOVE_TO_PLAYLIST;
		}

		public final int getREMOVE_FROM_PLAYLIST() {
			return REMOVE_FROM_PLAYLIST;
		}

		public final ArrayList<Long> getMDeleteIdArrayList() {
			return mDeleteIdArrayList;
		}

		private Companion() { }
	}
}
