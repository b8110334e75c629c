package com.priritor.android.app.srplayer.util2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ListType
{
    private static final int GRID;
    public static final Constants CONSTANTS;
    private static String GRID_TAG;
    private static String LIST_TAG;
    private static String FOLDER_TAG;
    private static int LIST;
    private static int FOLDER_LIST;
    private static int FOLDER;
    private static int SEARCH;
    private static int LARGE_GRID;
    private static int PERSONAL_FAVOURITE_LIST;
    private static int HIDE;
    private static int LONG_CLICK_NORMAL_LIST;
    private static final long DEFAULT_ATTR = 4L;
    private static long DELETE;
    private static int PLAYLIST_LIST;
    private static int SELECT;
    private static int SHARE_VIA;
    private static int SUB_SCENE_LIST;
    private static int PLAYER_FLOATING_LIST;
    private static long SUB_SCENE_ATTR;
    private static long ONLINE_BOOKMARK_LIST;
    private static long SUB_SCENE;
    private int listType;
    private long attribute;
    
    public static final int getSearch() {
        return SEARCH;
    }
    
    public static final int getLargeGrid() {
        return LARGE_GRID;
    }
    
    public static final int getPersonalFavouriteList() {
        return PERSONAL_FAVOURITE_LIST;
    }
    
    public static final int getHide() {
        return HIDE;
    }
    
    public static final int getLongClickNormalList() {
        return LONG_CLICK_NORMAL_LIST;
    }
    
    public static final long getDelete() {
        return DELETE;
    }
    
    public static final int getPlayListList() {
        return PLAYLIST_LIST;
    }
    
    public static final int getSelect() {
        return SELECT;
    }
    
    public static final int getShareVia() {
        return SHARE_VIA;
    }
    
    public static final int getSubSceneList() {
        return SUB_SCENE_LIST;
    }
    
    public static final int getPlayerFloatingList() {
        return PLAYER_FLOATING_LIST;
    }
    
    public static final long getSubSceneAttr() {
        return SUB_SCENE_ATTR;
    }
    
    public static final long getOnlineBookmarkList() {
        return ONLINE_BOOKMARK_LIST;
    }
    
    public static final long getSubScene() {
        return SUB_SCENE;
    }
    
    public static final String getGridTag() {
        return GRID_TAG;
    }
    
    public static final String getListTag() {
        return LIST_TAG;
    }
    
    public static final String getFolderTag() {
        return FOLDER_TAG;
    }
    
    public static final int getGrid() {
        return GRID;
    }
    
    public static final int getList() {
        return LIST;
    }
    
    public static final int getFolderList() {
        return FOLDER_LIST;
    }
    
    public static final int getFolder() {
        return FOLDER;
    }
    
    public final int getListType() {
        return this.listType;
    }
    
    public final void setListType(final int listType) {
        this.listType = listType;
    }
    
    public final boolean isGrid() {
        return this.listType == ListType.CONSTANTS.getGrid();
    }
    
    public final boolean isFolderList() {
        return this.listType == ListType.CONSTANTS.getFolderList();
    }
    
    public final boolean isSelectable() {
        return this.isGrid() || this.isFolderList() || this.isList() || this.isSearch() || this.isPlayListList();
    }
    
    public final boolean isList() {
        return this.listType == ListType.CONSTANTS.getList();
    }
    
    public final boolean isLargeGrid() {
        return this.listType == ListType.CONSTANTS.getLargeGrid();
    }
    
    public final boolean isPersonalFavouriteList() {
        return this.listType == ListType.CONSTANTS.getPersonalFavouriteList();
    }
    
    public final boolean isHidden() {
        return this.listType == ListType.CONSTANTS.getHide();
    }
    
    public final boolean isFolder() {
        return this.listType == ListType.CONSTANTS.getFolder();
    }
    
    public final boolean isSearch() {
        return this.listType == ListType.CONSTANTS.getSearch();
    }
    
    public final boolean isSelectAttr() {
        return this.listType == ListType.CONSTANTS.getSelect();
    }
    
    public final boolean isShareViaAttr() {
        return this.listType == ListType.CONSTANTS.getShareVia();
    }
    
    public final boolean isLongClickNormalList() {
        return this.listType == ListType.CONSTANTS.getLongClickNormalList();
    }
    
    public final boolean isTypical() {
        return this.isGrid() || this.isFolderList() || this.isList() || this.isFolder() || this.isSearch() || this.isPlayListList() || this.isShareViaAttr() || this.isLongClickNormalList();
    }
    
    public final boolean isPlayListList() {
        return this.listType == ListType.CONSTANTS.getPlayListList();
    }
    
    public final boolean isDeleteAttr() {
        return this.attribute == ListType.CONSTANTS.getDelete();
    }
    
    public final boolean isOnlineBookmarkList() {
        return this.attribute == ListType.CONSTANTS.getOnlineBookmarkList();
    }
    
    public final boolean isSubSceneAttr() {
        return this.attribute == ListType.CONSTANTS.getSubScene();
    }
    
    public final boolean isDeleteOrSubScene() {
        return this.isDeleteAttr() || this.isSubSceneAttr();
    }
    
    public ListType(final int listType, final long attribute) {
        this.listType = -1;
        this.attribute = -1L;
        this.listType = listType;
        this.attribute = attribute;
    }
    
    static {
        ListType.GRID_TAG = "GRID_TAG";
        ListType.LIST_TAG = "LIST_TAG";
        ListType.FOLDER_TAG = "FOLDER_TAG";
        GRID = 0;
        ListType.LIST = 1;
        ListType.FOLDER_LIST = 333;
        ListType.FOLDER = 2;
        ListType.SEARCH = 3;
        ListType.LARGE_GRID = 10;
        ListType.PERSONAL_FAVOURITE_LIST = 11;
        ListType.HIDE = 9;
        ListType.LONG_CLICK_NORMAL_LIST = 222;
        ListType.DELETE = 5L;
        ListType.PLAYLIST_LIST = 6;
        ListType.SELECT = 7;
        ListType.SHARE_VIA = 8;
        ListType.SUB_SCENE_LIST = 600;
        ListType.PLAYER_FLOATING_LIST = 700;
        ListType.SUB_SCENE_ATTR = 100L;
        ListType.ONLINE_BOOKMARK_LIST = 1010L;
        ListType.SUB_SCENE = 300L;
        CONSTANTS = new Constants(null);
    }
    
    public static final class Constants
    {
        private Constants() {
        }
        
        public Constants(final DefaultConstructorMarker marker) {
            this();
        }
        
        public final String getGridTag() {
            return ListType.getGridTag();
        }
        
        // Only grid, list and folder types have a tag; any other type yields null.
        public final String getTagForType(final int listType) {
            if (listType == ListType.CONSTANTS.getGrid()) {
                return this.getGridTag();
            }
            if (listType == ListType.CONSTANTS.getList()) {
                return this.getListTag();
            }
            if (listType == ListType.CONSTANTS.getFolder()) {
                return this.getFolderTag();
            }
            return null;
        }
        
        public final String getListTag() {
            return ListType.getListTag();
        }
        
        public final String getFolderTag() {
            return ListType.getFolderTag();
        }
        
        public final int getGrid() {
            return ListType.getGrid();
        }
        
        public final int getList() {
            return ListType.getList();
        }
        
        public final int getFolderList() {
            return ListType.getFolderList();
        }
        
        public final int getFolder() {
            return ListType.getFolder();
        }
        
        public final int getSearch() {
            return ListType.getSearch();
        }
        
        public final int getLargeGrid() {
            return ListType.getLargeGrid();
        }
        
        public final int getPersonalFavouriteList() {
            return ListType.getPersonalFavouriteList();
        }
        
        public final int getHide() {
            return ListType.getHide();
        }
        
        public final int getLongClickNormalList() {
            return ListType.getLongClickNormalList();
        }
        
        public final long getDelete() {
            return ListType.getDelete();
        }
        
        public final int getPlayListList() {
            return ListType.getPlayListList();
        }
        
        public final int getSelect() {
            return ListType.getSelect();
        }
        
        public final int getShareVia() {
            return ListType.getShareVia();
        }
        
        public final int getSubSceneList() {
            return ListType.getSubSceneList();
        }
        
        public final int getPlayerFloatingList() {
            return ListType.getPlayerFloatingList();
        }
        
        public final long getSubSceneAttr() {
            return ListType.getSubSceneAttr();
        }
        
        public final long getOnlineBookmarkList() {
            return ListType.getOnlineBookmarkList();
        }
        
        public final long getSubScene() {
            return ListType.getSubScene();
        }
    }
}
