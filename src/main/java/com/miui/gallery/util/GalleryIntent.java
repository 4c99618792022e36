/*
 * Collects the action names, extras keys, request codes and result codes that gallery screens and
 * other apps exchange through Android Intents, all as public static final values with no
 * behaviour. Nothing here is checked at runtime. An action or extra matches only when sender and
 * receiver use the identical, case-sensitive string, and a result is routed correctly only while
 * request codes stay distinct. Because these are compile-time constants, classes that use them
 * copy the values in, so changing one means rebuilding every user. Strings naming other packages
 * must also keep matching what those packages declare.
 */
package com.miui.gallery.util;

/**
 * No constructor is declared, so Java supplies a public no-argument one; an instance would hold no
 * state, and every member is reached statically.
 */
public class GalleryIntent {
    /**
     * Gallery-owned actions in this class begin with this value as a namespace prefix. Actions
     * starting with com.android, com.miui.home, com.miui.extraphoto, xiaomi or android belong to
     * other components and follow their declarations instead.
     */
    public static final String GALLERY_PACKAGE_NAME = "com.miui.gallery";
    /**
     * The install action is the Android launcher shortcut broadcast, while uninstall and license
     * use different prefixes. Neither the gallery nor this class owns any of the three, so their
     * text must stay exactly as the receiving component declares it.
     */
    public static final String ACTION_INSTALL_SHORTCUT="com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_UNINSTALL_SHORTCUT = "com.miui.home.launcher.action.UNINSTALL_SHORTCUT";
    public static final String ACTION_MIUI_LICENSE = "android.intent.action.VIEW_LICENSE";

    public static final String ACTION_VIEW_TRASH = "com.miui.gallery.action.VIEW_TRASH";
    public static final String ACTION_VIEW_ALBUM_NEW_PHOTO = "com.miui.gallery.action.VIEW_ALBUM_NEW_PHOTO";
    public static final String ACTION_VIEW_ALBUM = "com.miui.gallery.action.VIEW_ALBUM";
    public static final String ACTION_SYNC_SETTINGS = "com.miui.gallery.cloud.provider.SYNC_SETTINGS";
    public static final String ACTION_SAVE_TO_CLOUD = "com.miui.gallery.SAVE_TO_CLOUD";

    /**
     * Same key string as EXTRA_BABY_ALBUM_NAME, so both constants read and write one entry in an
     * Intent's extras: a value put under either is returned by a lookup through the other.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_SPACE_SAVED = "space_saved";

    /**
     * Equals the platform's Activity.RESULT_FIRST_USER, the first value left for custom results,
     * so it can't be mistaken for RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_QUIT = 1;
    public static final String ACTION_PICK_PEOPLE = "com.miui.gallery.action.PICK_PEOPLE";
    /**
     * Keys in this class mix hyphens (pick-need-id) and underscores (pick_people). Extras are
     * found by exact string match, so a sender using pick_need_id would never reach a reader using
     * this constant; always go through the constant.
     */
    public static final String EXTRA_PICK_NEED_ID = "pick-need-id";
    public static final String EXTRA_PICK_NEED_ORIGIN = "pick-need-origin";
    public static final String EXTRA_PICK_PEOPLE_CANDIDATE_NAME = "pick_people_candidate_name";
    public static final String EXTRA_PICK_PEOPLE = "pick_people";
    public static final String EXTRA_PICK_RESULT_DATA = "pick-result-data";

    public static final String EXTRA_PATH_WANTED = "path-wanted";
    public static final String EXTRA_PATHS_SELECTED_INITIALLY = "paths-selected-initially";
    public static final String EXTRA_DEFAULT_TITLE = "default-title";
    public static final String EXTRA_DEFAULT_RELATION = "default_relation";

    public static final String ACTION_PICK_FACE = "com.miui.gallery.action.PICK_FACE";
    public static final String ACTION_VIEW_PEOPLE = "com.miui.gallery.action.VIEW_PEOPLE";
    public static final String EXTRA_SUPPORT_OPERATION_MASK = "support_operation_mask";
    public static final String EXTRA_PICKED_FACE_ID = "picked_face_id";
    public static final String EXTRA_NEED_PICK_FACE_ID = "need_pick_face_id";
    public static final String EXTRA_PICK_UPPER_BOUND = "pick-upper-bound";

    public static final String EXTRA_PICK_FACE_IN_IDS = "pick_face_ids_in";
    public static final String EXTRA_PICK_FACE_DIRECT = "pick_face_direct";
    
    public static final String EXTRA_RECOMMEND_FACE_ID = "recommend_face_id";
    public static final String EXTRA_FROM_RECOMMEND_FACE_PAGE = "from_recommend_face_page";
    
	public static final String EXTRA_PICK_RECOMMEND_FACE_YES_OR_NO = "pick_recommend_face_data_yes_or_no";

    public static final String EXTRA_PICK_RECOMMEND_FACE_DATA = "pick_recommend_face_data";

    /**
     * Keys with the com.miui.gallery.extra. or com.miui.video.extra. prefix are fully qualified,
     * so they cannot clash with a short key such as name or url that another sender puts on the
     * same Intent.
     */
    public static final String MIUI_GALLERY_EXTRA_ONLY_TRIGGER_SYSTEM_SCAN = "com.miui.gallery.extra.trigger_scan";

    public static final String EXTRA_PEOPLE_RELATION_SET_TITLE = "people_relation_set_title";

    /**
     * Bundle keys are case-sensitive, so the capital M is part of this key and must be kept by
     * every sender and receiver.
     */
    public static final String EXTRA_PEOPLE_FACE_MERGE_TITLE = "people_face_Merge_title";
    public static final String EXTRA_PEOPLE_ID = "people_id";
    public static final String ACTION_VIEW_ALBUM_DETAIL = "com.miui.gallery.action.VIEW_ALBUM_DETAIL";
    public static final String ACTION_VIEW_SHARED_ALBUM = "com.miui.gallery.action.VIEW_SHARED_ALBUM";
    public static final String ACTION_VIEW_SHARED_BABY_ALBUM = "com.miui.gallery.action.VIEW_SHARED_BABY_ALBUM";
    /**
     * The constant names say HYBRID while the action text says WEB; intent filters match only the
     * string value, so the text is what a receiver declares.
     */
    public static final String ACTION_VIEW_HYBRID = "com.miui.gallery.action.VIEW_WEB";
    public static final String ACTION_VIEW_HYBRID_LOGIN = "com.miui.gallery.action.VIEW_WEB_LOGIN";
    public static final String EXTRA_URL = "url";

    public static final String ACTION_VIEW_RECENT = "com.miui.gallery.action.VIEW_RECENT";
    /**
     * Request codes in this class are declared out of numeric order but take distinct values 1-3,
     * 5-8 and 10-38, leaving 4 and 9 unused. A new code must avoid all of these, since a result
     * callback can tell two launches apart only by this number. Android also returns no result at
     * all when a negative request code is passed to startActivityForResult.
     */
    public static final int REQUEST_EXIT_SHARE_ALBUM = 6;
    public static final int REQUEST_PHOTO = 2;
    /**
     * The value 1 also appears as RESULT_CODE_QUIT. Android hands request and result codes to
     * onActivityResult as separate arguments, so each is compared only against others of its own
     * kind.
     */
    public static final int REQUEST_SLIDESHOW = 1;
    public static final int REQUEST_BAR_CODE = 5;
    public static final int REQUEST_DO_ANIMATION = 3;
    public static final int REQUEST_CLEAR_LOCAL_FILE = 8;
    public static final int REQUEST_PICK_PICTURE = 7;
    public static final int REQUEST_CONTACT_PICKER_RESULT = 10;

    public static final String EXTRA_GET_CONTENT = "get-content";
    public static final String EXTRA_RELATION_WITH_ME = "relation_with_me";
    public static final String EXTRA_RELATION_WITH_ME_TEXT = "relation_with_me_text";
    /**
     * Hyphenated baby-name is a different key from EXTRA_KEY_BABY_NAME's baby_name. A value stored
     * under one is absent under the other.
     */
    public static final String EXTRA_BABY_NAME = "baby-name";
    public static final String EXTRA_BABY_PEOPLE_ID = "baby-people-id";
    public static final String EXTRA_BABY_RELATION = "relation";
    public static final String EXTRA_BABY_RELATION_TEXT = "relationText";
    public static final String EXTRA_PEOPLE_RELATION_TYPE = "relationType";
    public static final int REQUEST_PICK_BABY_ALBUM_BG = 18;
    public static final int REQUEST_ENABLE_SYNC = 11;
    public static final int REQUEST_SAVE_BABY_INFO = 12;
    public static final String EXTRA_GET_ALBUM = "pick-album";
    public static final String EXTRA_PICK_BABY = "pick-baby";
    public static final String EXTRA_PENDING_RESULT = "pending-result";
    public static final String EXTRA_PICKER_RESULT_TYPE = "picker_result_type";

    public static final String EXTRA_PICKER_MEDIA_TYPE = "picker_media_type";
    public static final String EXTRA_DONT_LIMIT = "dont-limit";
    public static final String EXTRA_PICKER_RESULT_SET = "picker_result_set";

    /**
     * The crop keys use camelCase and hyphen forms unlike most keys here. EXTRA_CROP_DATA is the
     * bare key data, which any other extra called data on the same Intent would share.
     */
    public static final String EXTRA_CROP_ASPECT_X = "aspectX";
    public static final String EXTRA_CROP_ASPECT_Y = "aspectY";
    public static final String EXTRA_CROP_OUTPUT_X = "outputX";
    public static final String EXTRA_CROP_OUTPUT_Y = "outputY";
    public static final String EXTRA_CROP_FIXED_ASPECT_RATIO = "fixed_aspect_ratio";
    public static final String EXTRA_CROP_RETURN_DATA = "return-data";
    public static final String EXTRA_CROP_DATA = "data";

    /**
     * These actions sit under the namespace held in MIUI_EXTRA_PHOTO_PACKAGE rather than the
     * gallery's. Resolving them therefore depends on that package being installed and declaring
     * matching filters.
     */
    public static final String ACTION_VIEW_REFOCUS = "com.miui.extraphoto.action.VIEW_REFOCUS";
    public static final String ACTION_VIEW_FANCY_COLOR = "com.miui.extraphoto.action.FANCY_COLOR";
    public static final String ACTION_VIEW_3D = "com.miui.extraphoto.action.VIEW_3D";
    public static final String ACTION_ENTER_PHOTO_PAGE = "com.miu.gallery.action.ENTER_PHOTO_PAGE";
    public static final String ACTION_EXIT_PHOTO_PAGE = "com.miui.gallery.action.EXIT_PHOTO_PAGE";
    public static final String MIUI_EXTRA_PHOTO_PACKAGE = "com.miui.extraphoto";

    public static final String ACTION_DISMISS_KEY_GUARD = "xiaomi.intent.action.SHOW_SECURE_KEYGUARD";
    public static final String EXTRA_SHOW_GALLERY_WHEN_LOCK_KEY = "StartActivityWhenLocked";
    public static final String MIUI_VIDEO_EXTRA_CALLING_PACKAGE = "miui_video_extra_calling_package";

    public static final String MIUI_GALLERY_EXTRA_ENTER_IN_CHOICE_MODE = "com.miui.gallery.extra.photo_enter_choice_mode";
    public static final String EXTRA_MERGE_ACTION_FROM_ALBUM = "merge_action_from_album";

    public static final String MIUI_VIDEO_EXTRA_PLAY_VIDEO_REQUEST_ORIENTATION = "com.miui.video.extra.play_video_request_orientation";
    public static final String EXTRA_KEY_ASSOCIATE_PEOPLE_FACE_LOCAL_ID = "associate_people_face_local_id";
    public static final String EXTRA_KEY_BABY_NAME = "baby_name";
    public static final String EXTRA_KEY_IS_OTHER_SHARED = "is_other_shared";
    public static final String EXTRA_KEY_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_KEY_ALLOW_TO_REASSOSIATE = "allow_to_reassociate";
    public static final String EXTRA_KEY_ALBUM_CHECKED_BY_DEFAULT = "album_checked_by_default";
    public static final String EXTRA_ALL_FACES_CONFIRMED = "all_faces_confirmed";
    /**
     * Both class names lie inside the package named here, so either pairs with it to build an
     * explicit component. Starting such an Intent throws ActivityNotFoundException on a device
     * where that class does not exist.
     */
    public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    public static final String CONFIRM_PRIVACY_PASSWORD_CLASS_NAME = "com.android.settings.PrivacyPasswordConfirmLockPattern";
    public static final String SET_PRIVACY_PASSWORD_CLASS_NAME = "com.android.settings.PrivacyPasswordChooseLockPattern";
    public static final String ACTION_CONFIRM_PRIVACY_PASSWORD = "android.app.action.PRIVACY_PASSWORD_CONFIRM_PASSWORD";
    public static final String ACTION_SET_PRIVACY_PASSWORD = "android.app.action.PRIVACY_PASSWORD_SET_NEW_PASSWORD";
    public static final String ACTION_LOCK_PATTERN_CONFIRM_PASSWORD = "android.app.action.CONFIRM_GALLERY_PASSWORD";

    public static final String ACTION_LOCK_PATTERN_NEW_PASSWORD = "android.app.action.SET_GALLERY_NEW_PASSWORD";
    public static final String EXTRA_ORIGINAL_LOCAL_PATH = "original_path_album_local_id";
    /**
     * Differs from the platform's ConnectivityManager.CONNECTIVITY_ACTION string
     * (android.net.conn.CONNECTIVITY_CHANGE) only by its _IMMEDIATE suffix. A receiver registered
     * for one action does not get broadcasts of the other.
     */
    public static final String CONNECTIVITY_ACTION_IMMEDIATE_ALIAS = "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE";
    public static final int REQUEST_PRIVATE_CONFIRM_PASSWORD = 27;
    public static final int REQUEST_PRIVATE_NEW_PASSWORD = 28;
    public static final int REQUEST_PRIVATE_DISABLE_OLD_PASSWORD = 35;
    public static final int REQUEST_AUTHENTICATE_PRIVACY_PASSWORD = 36;
    public static final int REQUEST_EDIT = 30;
    public static final int REQUEST_PICK_FACE = 31;
    public static final int REQUEST_CLOUD_GUIDE_AUTO_BACKUP_CHOOSER = 32;
    public static final int REQUEST_CHECK_LOGIN_AND_SYNC_STATE = 29;

    public static final String EXTRA_ALBUM_COVERS = "album_covers";
    public static final String EXTRA_ALBUM_NAME = "album_name";
    public static final String EXTRA_ALBUM_TYPE = "album_type";
    public static final String EXTRA_ALBUM_TYPE_FACE = "album_type_face";
    public static final String EXTRA_ALBUM_TYPE_HOMEPAGE = "album_type_homepage";
    public static final String EXTRA_AUTOBACKUP_ALBUM_ID = "autobackup_album_id";
    public static final String EXTRA_ATTRIBUTES = "attributes";
    public static final String EXTRA_KEY_BABY_INFO = "baby-info";

    public static final int REQUEST_CREATE_BABY_ALBUM_SUCCESS = 13;
    public static final int REQUEST_PICK_BABY = 14;
    public static final String EXTRA_IS_DUPLICATE = "duplicate";
    public static final String EXTRA_BABY_AUTO_UPDATE = "autoUpdate";
    public static final String EXTRA_BABY_BABY = "baby";
    public static final String EXTRA_BABY_BABY_ALBUM_LOCAL_ID = "babyAlbumLocalId";
    /**
     * Despite the EXTRA_ prefix this is an int value, not a key. If it is read back with
     * getIntExtra using a default of 0, an absent extra cannot be told apart from this flag.
     */
    public static final int EXTRA_BABY_DEFAULT_BABY_INFO_LOCAL_FLAG = 0;
    public static final String EXTRA_BABY_FACE_ALBUM_LOCAL_ID = "faceAlbumLocalId";
    public static final String EXTRA_BABY_FACE_ALBUM_SERVER_ID = "faceAlbumServerId";
    public static final String EXTRA_FACE_ALBUM_COVER_FACE_SERVER_ID = "faceAlbumCoverFaceServerId";
    public static final String EXTRA_BABY_GENDER = "gender";
    public static final String EXTRA_BABY_MALE = "male";
    public static final String EXTRA_BABY_ALBUM_NAME = "name";
    public static final String EXTRA_BABY_ALBUM_BIRTHDAY = "birthday";
    public static final String EXTRA_BABY_ALBUM_PATH = "baby_album_path";
    public static final String EXTRA_IS_PANO_ALBUM = "pano_album";
    public static final String EXTRA_IS_SCREENSHOT_ALBUM = "screenshot_album";
    public static final int REQUEST_PICK_PICTURE_FOR_BABY_ALBUM = 15;
    public static final int REQUEST_CONTACT_FOR_FACE_RENAME = 16;
    public static final int REQUEST_CONTACT_FOR_FACE_REMOVE = 17;
    public static final int REQUEST_CONTACT_FOR_FACE_MERGE_FACE_NAME = 19;

    /**
     * A Bitmap put under this key is parcelled through the Binder transaction buffer, which the
     * platform caps at about 1 MB per process. A large bitmap then fails with
     * TransactionTooLargeException instead of arriving.
     */
    public static final String EXTRA_FACE_BITMAP = "face_bitmap";

    public static final String EXTRA_FACE_POSITION_RECT = "face_position_rect";
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_ALBUM_SERVER_ID = "album_server_id";
    public static final String EXTRA_IS_LOCAL_ALBUM = "is_local_album";
    public static final String EXTRA_LOCAL_ID_OF_ALBUM = "local_id_of_album";
    public static final String EXTRA_SERVER_ID_OF_ALBUM = "server_id_of_album";

    public static final String EXTRA_FACE_ALBUM_COUNT = "face_album_count";
    public static final String EXTRA_ALBUM_PHOTO_COUNT = "album_photo_count";
    public static final String EXTRA_FACE_ALBUM_COVER = "face_album_cover";
    public static final int REQUEST_PHOTO_PAGE = 20;
    public static final int REQUEST_REQUEST_RECOMMEND_FACE_PAGE = 21;
    public static final String EXTRA_ORIGINAL_NAME = "original_name";
    public static final int REQUEST_CONTACT_FOR_BABY_SHARE = 22;
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_ALBUM_UNWRITEABLE = "album_unwriteable";
    public static final String EXTRA_IS_REPEAT_NAME = "is_repeat_name";

    public static final String EXTRA_ALBUM_PATH_TO_BE_PICKED_FROM = "album-path-to-be-picked-from";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";
    public static final int REQUEST_CODE_INVITE_SHARER = 23;
    public static final String EXTRA_BABY_SHARER_INFO = "baby_sharer_info";
    public static final String EXTRA_THUMBNAIL_INFO_OF_BABY = "thumbnail_info_of_baby";

    /**
     * Underscored baby_info is a different key from EXTRA_KEY_BABY_INFO's baby-info. A receiver
     * must read with the same constant the sender used.
     */
    public static final String EXTRA_BABY_INFO = "baby_info";
    public static final int REQUEST_PROJECTION_SLIDE = 24;
    public static final int REQUEST_PROJECTION_VIDEO = 25;
    public static final String EXTRA_ALBUM_LOCAL_PATH = "album_local_path";
    public static final String EXTRA_OTHER_SHARE_ALBUM = "other_share_album";
    public static final String EXTRA_OWNER_SHARE_ALBUM = "owner_share_album";
    public static final int REQUEST_SEE_QUEUING_STATUS = 26;
    public static final String EXTRA_SHARE_ALBUM_PATH = "share_path";
    public static final String EXTRA_VIDEO_LOCAL_PATH = "video_local_path";

    public static final String EXTRA_PHOTO_MIME_TYPE = "mime_type";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_CAMERA_BRIGHTNESS = "camera-brightness";
    public static final String EXTRA_CURSOR_POSITION = "cursor_position";
    public static final String EXTRA_UPDATED_SELECTION = "internal_key_updated_selection";
    public static final String EXTRA_RUNTIME_PERMISSIONS = "runtime_permissions";
    public static final String MIUI_GALLERY_EXTRA_SHOW_BARS_WHEN_ENTER = "com.miui.gallery.extra.show_bars_when_enter";
    public static final String MIUI_GALLERY_EXTRA_SHOW_MENU_AFTER_CHOICE_MODE = "com.miui.gallery.extra.show_menu_after_choice_mode";
    public static final String MIUI_GALLERY_EXTRA_PHOTO_ITEMS = "com.miui.gallery.extra.photo_items";
    public static final String MIUI_GALLERY_EXTRA_SYNC_LOAD_INTENT_DATA = "com.miui.gallery.extra.sync_load_intent_data";

    /**
     * Where a constant name and its key text differ, a receiver must read through the constant and
     * not a name guessed from it. For example, EXTRA_PHOTO_PREVIEW_SELECTED_INITIAL_POSITIONS maps
     * to photo_preview_selected_positions and EXTRA_PHOTO_FROM_ALWAYS_SHOW_MENUBAR to
     * photo_always_show_menubar.
     */
    public static final String EXTRA_PHOTO_CONNECTED_DEVICE = "photo_connected_device";
    public static final String EXTRA_PHOTO_DETAIL_TARGET = "photo_detail_target";
    public static final String EXTRA_PHOTO_EDITED_SAVE_PATH = "photo_edited_save_path";
    public static final String EXTRA_PHOTO_ENTER_IMAGE_INFOS = "photo_enter_image_infos";
    public static final String EXTRA_PHOTO_ENTER_TRANSIT = "photo_enter_transit";
    public static final String EXTRA_PHOTO_FROM_ALWAYS_SHOW_MENUBAR = "photo_always_show_menubar";
    public static final String EXTRA_PHOTO_INIT_POSITION = "photo_init_position";
    public static final String EXTRA_PHOTO_ORDER_BY = "photo_order_by";
    public static final String EXTRA_PHOTO_PREVIEW_SELECTED_IDS = "photo_preview_selected_ids";
    public static final String EXTRA_PHOTO_PREVIEW_SELECTED_INITIAL_POSITIONS = "photo_preview_selected_positions";
    public static final String EXTRA_PHOTO_RESULT_CODE = "photo_result_code";
    public static final String EXTRA_PHOTO_SELECTION = "photo_selection";
    public static final String EXTRA_PHOTO_SELECTION_ARGS = "photo_selection_args";
    public static final String EXTRA_PHOTO_TRANSITION_DATA = "photo_transition_data";

    //special intent
    public static final String EXTRA_FROM_GALLERY = "from_gallery";
    public static final String EXTRA_FROM_CAMERA = "from_MiuiCamera";
    public static final String EXTRA_SHOW_SLIM_TIP = "show_slim_tip";
    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_SECURE_ITEMS = "SecureUri";
    public static final String EXTRA_GUIDE_SLIM = "guide_slim";

    //slim intent:
    public static final int REQUEST_SLIM = 34;

    // face info.
    // value: long[]
    public static final String EXTRA_SERVER_IDS_OF_RECOMMEND_FACES = "server_ids_of_faces";

    // the local id of repeat group
    // value: int
    public static final String EXTRA_REPEAT_LOCAL_GROUP_ID = "repeat_local_group_id";

    // the provider can be cache the slim location:default or sdcard
    // private use,value: string,default:null
    public static final String EXTRA_CACHE_LOCATION = "extra_cache_location";

    // the provider can be set the location option :operate the cache located file is delete or
    // do nothing.
    // private use value:int,default: KEEP.
    public static final String EXTRA_LOCATION_OPTION = "extra_location_option";
    // the slim tip will enter from pushing msg notification
    // only use for internal
    public static final String EXTRA_CLOUD_GUIDE_SOURCE = "cloud_guide_source";
    // the slim tip from class get from @{CloudGuideSource}
    public enum CloudGuideSource {
        /**
         * Ordinals follow declaration order, NOTIFICATION 0 through TRASH_BIN 5. If a source is
         * stored or sent by ordinal, inserting or reordering constants changes what existing
         * values mean, while appending at the end keeps them.
         */
        NOTIFICATION,
        TOPBAR,
        SECRET,
        AUTOBACKUP,
        SHARE_INVITATION,
        TRASH_BIN
    }

    /**
     * only for external use.
     * value : ArrayList<Uri>
     */
    public static final String EXTRA_PHOTO_URI = "photo_uri";
    /**
     * only for external use.
     * value : MediaStoreItem
     */
    public static final String EXTRA_PHOTO_DATA_ITEM = "photo_data_item";

    public static final int REQUEST_ADD_PHOTOS = 33;

    public static final int REQUEST_DUAL_PHOTO = 37;

    /**
     * 38 is the highest request code in this class, so the next free value above the used range is
     * 39.
     */
    public static final int REQUEST_VIEW_PHOTO_DETAIL = 38;
}
