/*
 * Runs the main file-manager screen: a two-pane view (folder tree plus file window) built by
 * FileViewContent. Its roots are internal storage, optional removable storage and the drives held
 * by DriveManager. Taps and long taps become folder operations, file menus or launches of other
 * apps. Folder open, close, refresh and window updates are posted to mHandler as runnables sharing
 * mBaseOperationListener, mFileViewContent and mSelectManager. Each first stores a fresh listener
 * in mRequestOnFileExGetOperationListener for onActivityResult. File operations run through FileEx
 * callbacks and report via the progress overlays and dialogs. Open dialogs are tracked so a
 * drive-list reload can dismiss them.
 */
package net.jallanor.filemanager.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import net.jallanor.fileexplore.lib.DriveRoot;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.GoogleDriveFile;
import net.jallanor.fileexplore.lib.LocalFile;
import net.jallanor.fileexplore.lib.LocalFileRoot;
import net.jallanor.fileexplore.lib.OnFileExCreateListener;
import net.jallanor.fileexplore.lib.OnFileExListener;
import net.jallanor.fileexplore.lib.OnFileExWriteListener;
import net.jallanor.fileexplore.lib.OneDriveFile;
import net.jallanor.fileexplore.lib.UriFile;
import net.jallanor.fileexplore.util.StorageUtil;
import net.jallanor.filemanager.MainActivity;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.dialog.CommonDialog;
import net.jallanor.filemanager.dialog.CommonListDialog;
import net.jallanor.filemanager.dialog.FileMenuDialog;
import net.jallanor.filemanager.dialog.TextEditDialog;
import net.jallanor.filemanager.provider.OpenFileProvider;
import net.jallanor.filemanager.screen.main.DoFileWindowUpdateRunnable;
import net.jallanor.filemanager.screen.main.DoFolderCloseRunnable;
import net.jallanor.filemanager.screen.main.DoFolderOpenRunnable;
import net.jallanor.filemanager.screen.main.DoFolderRefreshRunnable;
import net.jallanor.filemanager.screen.main.DoOperationListener;
import net.jallanor.filemanager.screen.main.FOCUS_AREA;
import net.jallanor.filemanager.screen.main.FileViewContent;
import net.jallanor.filemanager.screen.main.OnFileExGetOperationListener;
import net.jallanor.filemanager.screen.main.ProgressBarSubScreen;
import net.jallanor.filemanager.screen.main.ProgressCircleSubScreen;
import net.jallanor.filemanager.screen.main.SelectManager;
import net.jallanor.filemanager.screen.main.StorageLocalFileRoot;
import net.jallanor.filemanager.screen.popresult.PopResultFile;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.filemanager.util.UnZipUtil;
import net.jallanor.filemanager.util.ZipCompressUtil;
import net.jallanor.filemanager.view.FileWindowItemData;
import net.jallanor.filemanager.view.FileWindowViewListener;
import net.jallanor.filemanager.view.TreeItemData;
import net.jallanor.filemanager.view.TreeViewListener;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.screen.BaseScreen;

public class MainScreen extends BaseScreen implements StorageUtil.StorageListener {

    /**
     * Owns the tree and file-window views; it is built in onCreate with the same mSelectManager
     * this screen reads, so tap history is shared between the views and the double-tap checks
     * below.
     */
    FileViewContent mFileViewContent;
    /**
     * Bar progress used by delete, copy, zip and unzip; while it or the circle progress is
     * visible, WaitProgressRunnable keeps postponing the drive-list reload.
     */
    ProgressBarSubScreen mProgressBarSubScreen;

    /**
     * メニューアイコンの元サイズ
     */
    private int mIconHeight;
    /**
     * Both sizes are read once in onCreate from the decoded main_menu_file bitmap, and
     * updateMenuIconSize scales them by the stored percentage.
     */
    private int mIconWidth;

    /**
     * アプリツールバーのメニュー
     */
    private ImageView mMenuFile;
    private ImageView mMenuSetting;


    /**
     * Reports mount and unmount through the StorageListener callbacks at the end of this class,
     * and supplies the removable-storage paths that setUpDriveList adds as roots.
     */
    private StorageUtil mStorageUtil;
    /**
     * Holds the drives listed after local storage in the tree; reload, flush and deleteDrive keep
     * it in step with the reload, rename and remove actions on this screen.
     */
    private DriveManager mDriveManager;
    /**
     * Holds what Copy picked; Paste appears in the file menu only while its list is non-empty, and
     * every copy action and every paste empties it first.
     */
    private FileClipboard mFileClipboard;
    private PreferenceDataUtil mPreferenceDataUtil;
    /**
     * Records recent taps per area (tree or window); the isDoubleSelect helpers compare the
     * current position with history entry 1 to detect a second tap on the same row.
     */
    private SelectManager mSelectManager;
    private ProgressCircleSubScreen mProgressCircleSubScreen;

    /**
     * スクリーン結果のIDコード
     */
    final int RESULT_FILE_MENU = 1;
    final int RESULT_CODE_SECOND = 2;
    /**
     * Passed with the settings screen push; on return onResult reapplies the settings and
     * schedules a drive-list reload.
     */
    final int RESULT_SETTING = 10;
    final int RESULT_CODE_THIRD = 20;
    final int RESULT_CODE_FOURTH = 30;

    /**
     * メニューアイコンサイズ(百分率)の基準値
     */
    final int PERCENT_BASE = 100;


    /**
     * 進捗表示の終了を待ってドライブ一覧を再読み込みする
     */
    private WaitProgressRunnable mWaitProgressRunnable = new WaitProgressRunnable();

    /**
     * onActivityResultへ渡すための最新のリスナーを保持
     */
    private OnFileExGetOperationListener mRequestOnFileExGetOperationListener = null;

    /**
     * Root of the inflated screen_main layout; the progress overlays are built against it and
     * onCreateView returns it.
     */
    private View mRootLayout;

    /**
     * Container for the tree and window content; addTreeView swaps a newly created content view in
     * here, removing the previous mContentView first.
     */
    private FrameLayout mTextEditOverLayout;
    private FrameLayout mToolOverLayout;
    /**
     * 現在のファイルツリーViewコンテンツ
     */
    private View mContentView;

    /**
     * ハンドラ
     */
    Handler mHandler = new Handler();

    /**
     * ファイル圧縮用
     */
    private ZipCompressUtil mZipCompressUtil = new ZipCompressUtil();

    /**
     * 解凍用
     */
    UnZipUtil mUnZipUtil = new UnZipUtil();


    /**
     * 基本オペレーションコンポーネント
     */
    private BaseOperationListener mBaseOperationListener = new BaseOperationListener();

    /**
     * 表示中のダイアログ(強制Close用)
     */
    private UtilAlertDialog mDialog = null;
    private FileMenuDialog mFileMenuDialog = null;
    private TextEditDialog mTextEditDialog = null;


    public MainScreen() {
    }


    @Override
    public void onCreate(Object data) {
        super.onCreate(data);
        // onCreateView reads the preferences, icon size, content, drive manager and storage
        // helper, so all of them are set up here before any view exists.
        mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
        mSelectManager = new SelectManager(getActivity());
        mFileViewContent = new FileViewContent(this.getActivity(), mSelectManager);
        mFileClipboard = new FileClipboard();

        // The bitmap is decoded only to learn its natural pixel size, which is the 100 percent
        // baseline for updateMenuIconSize.
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.main_menu_file);
        mIconWidth = bitmap.getWidth();
        mIconHeight = bitmap.getHeight();

        mDriveManager = new DriveManager(this.getActivity());
        mStorageUtil = new StorageUtil(this.getActivity());
        // With this listener set, storage mount and unmount events reach onMounted and
        // onUnMounted, which rebuild the drive roots.
        mStorageUtil.setStorageListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        super.onCreateView(inflater);
        mRootLayout = inflater.inflate(R.layout.screen_main, null);

        // The tree and window content is added into this overlay later, in addTreeView.
        mTextEditOverLayout = mRootLayout.findViewById(R.id.screen_text_edit_over_layout);
        mToolOverLayout = mRootLayout.findViewById(R.id.screen_tool_over_layout);

        mMenuFile = mRootLayout.findViewById(R.id.menu_drive_image_view);
        mMenuFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return from the menu screen, onResult receives a PopResultFile under
                // RESULT_FILE_MENU and reloads the drive list.
                push(MainActivity.SCREEN_ID_MENU_FILE, MainScreen.this, RESULT_FILE_MENU);
            }
        });

        mMenuSetting = mRootLayout.findViewById(R.id.menu_setting_image_view);
        mMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                push(MainActivity.SCREEN_ID_SETTING, MainScreen.this, RESULT_SETTING);
            }
        });

        // Both overlays attach to mRootLayout; WaitProgressRunnable polls their visibility to
        // decide when a reload may run.
        mProgressBarSubScreen = new ProgressBarSubScreen(this.getActivity(), mRootLayout);
        mProgressCircleSubScreen = new ProgressCircleSubScreen(this.getActivity(), mRootLayout);

        // The icon views are looked up above before their layout params are resized here; the
        // content view is built last, which also loads the drive roots.
        updateMenuIconSize();
        addTreeView();

        return mRootLayout;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 画面回転の処理
     */
    @Override
    public View onChangeOrientation(LayoutInflater inflater) {
        // The null check skips the pane rearrangement when onCreate has not yet built the content.
        if(mFileViewContent != null) mFileViewContent.changeViewForOrientation();

        return super.onChangeOrientation(inflater);
    }


    /**
     * Deferred drive-list reload: each run checks both progress overlays, re-posting itself after
     * 200 ms while either is visible; once both are hidden it dismisses open dialogs, reloads
     * DriveManager and rebuilds the roots. A reload requested mid-copy thus waits until the copy's
     * bar hides.
     */
    class WaitProgressRunnable implements Runnable {
        @Override
        public void run() {
            final boolean isExit = !(mProgressBarSubScreen.isVisible() || mProgressCircleSubScreen.isVisible());
            if(isExit) {
                // Open dialogs hold tree positions and item data captured before the rebuild, so
                // they are dismissed before setUpDriveList replaces the rows.
                forceCloseDialog();
                mDriveManager.reload();
                setUpDriveList();
            }
            else {
                // Polls every 200 ms; updateDriveList removes any pending run before posting, so
                // only one poll chain is active.
                mHandler.postDelayed(this, 200);
            }
        }
    }

    /**
     * 表示中のダイアログを強制的に閉じる
     */
    private void forceCloseDialog() {
        // Each field is non-null only while its dialog is open, because every show path clears the
        // field in its close or dismiss listener.
        if(mDialog != null) mDialog.dismiss();
        if(mFileMenuDialog != null) mFileMenuDialog.dismiss();
        if(mTextEditDialog != null) mTextEditDialog.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The latest folder-operation listener gets the result first; when it reports the result
        // as handled, the base class never sees it.
        if(mRequestOnFileExGetOperationListener != null && mRequestOnFileExGetOperationListener.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResult(int requestCode, Object data) {
        switch(requestCode) {
            case RESULT_FILE_MENU:

                // The result is cast without a check, so the file-menu screen must return a
                // PopResultFile under this code.
                final PopResultFile popResultFile = (PopResultFile) data;
                onResultFileMenu(popResultFile.getFileMenuItem());

                break;
            case RESULT_SETTING:

                // The content rereads its settings first; the drive list is then rebuilt through
                // the polling runnable, which also honours a changed removable-storage switch.
                mFileViewContent.updateSetting();
                updateDriveList();

                break;
        }


        // Base handling runs after the screen-specific cases, for every request code.
        super.onResult(requestCode, data);
    }

    //--------------------------
    // Public Function
    //--------------------------
    public void addTreeView() {
        // Tree tap handling. getOperationClick selects the mode: true means a row acts only on a
        // second consecutive tap of the same row, false means it acts on the first tap.
        class CustomTreeViewListener implements TreeViewListener {

            /**
             * True only when history entry 1 was a tree tap at this position, e.g. tree row 4 then
             * tree row 4 gives true, tree row 4 then window row 4 gives false. Any exception from
             * the history lookup counts as not double.
             */
            private boolean isDoubleSelect(int position) {
                boolean isDouble = false;
                try {
                    SelectManager.Area prevArea = mSelectManager.getAreaHistory(1);
                    if (prevArea == SelectManager.Area.TREE) {
                        int preTreePosition = mSelectManager.getAreaPosition(SelectManager.Area.TREE, 1);
                        if (position == preTreePosition) isDouble = true;
                    }
                }
                catch (Exception e) {
                }
                return isDouble;
            }

            @Override
            public boolean onCloseItem(int position, TreeItemData item) {
                FileEx fileEx = (FileEx)item.getExtra();
                // Returns whether the row collapses: always in single-tap mode, only on a repeated
                // tap in double-tap mode. In two-pane mode the window is reloaded for this row
                // either way.
                final boolean doDoubleClick = mPreferenceDataUtil.getOperationClick();
                boolean isClose = true;
                if(doDoubleClick) {
                    isClose = isDoubleSelect(position);
                }
                if (mPreferenceDataUtil.get2Screen()) {
                    doFileWindowUpdate(position, false);
                }

                return isClose;
            }

            @Override
            public void onOpenItem(int position, TreeItemData item, ArrayList<TreeItemData> list) {
                FileEx fileEx = (FileEx)item.getExtra();
                final boolean doDoubleClick = mPreferenceDataUtil.getOperationClick();
                // In double-tap mode a first tap only shows the folder in the window (two-pane
                // mode) and a second tap expands it; in single-tap mode the first tap expands it.
                if(doDoubleClick) {
                    if(isDoubleSelect(position)) {
                        doFolderOpen(position, fileEx, FOCUS_AREA.FILE_TREE);
                    }
                    else if(mPreferenceDataUtil.get2Screen()) {
                        doFileWindowUpdate(position, false);
                    }
                }
                else {
                    doFolderOpen(position, fileEx, FOCUS_AREA.FILE_TREE);
                }
            }

            @Override
            public void onItemSelect(int position, TreeItemData item) {

                final int deep = item.getDeep();
                // Depth 0 rows are the drive roots built by setUpDriveList.
                if(deep == 0) {
                    // ルートフォルダは何もしない
                }
                else {
                    FileEx fileEx = (FileEx)item.getExtra();
                    if(fileEx.isFolder()) {
                    }
                    else {
                        // Only non-folder rows below the roots launch another app, on the first or
                        // second tap depending on the click mode.
                        final boolean doDoubleClick = mPreferenceDataUtil.getOperationClick();
                        if(doDoubleClick) {
                            if(isDoubleSelect(position)) {
                                startOtherApplication(fileEx);
                            }
                        }
                        else {
                            startOtherApplication(fileEx);
                        }
                    }
                }
            }
            @Override
            public void onItemLongSelect(int position, TreeItemData item) {
                // A tree long press passes the tree item and null for the window item;
                // showFileMenu and every menu action test which one is non-null to know which pane
                // was tapped.
                showFileMenu(position, item, null);
            }
        }
        // File-window tap handling: an icon long press opens the multi-selection menu, a row long
        // press opens the single-item menu.
        class CustomFileWindowViewListener implements FileWindowViewListener {
            @Override
            public void onIconSelect(int position, FileWindowItemData item) {
            }
            @Override
            public void onIconLongSelect(int position, FileWindowItemData item) {
                // showSelectMenu does nothing when no window rows are checked.
                showSelectMenu(null, item);
            }
            @Override
            public void onItemSelect(int position, FileWindowItemData item) {
                final boolean doDoubleClick = mPreferenceDataUtil.getOperationClick();
                FileEx fileEx = (FileEx)item.getExtra();
                if(doDoubleClick) {
                    if(isDoubleSelect(position)) {
                        doActionItem(fileEx);
                    }
                }
                else {
                    doActionItem(fileEx);
                }
            }
            @Override
            public void onItemLongSelect(int position, FileWindowItemData item) {
                showFileMenu(position, null, item);
            }

            /**
             * A window folder is opened through its row under the tree folder the window shows, so
             * both panes stay in step; a non-folder launches an external app.
             */
            private void doActionItem(FileEx fileEx) {
                if(fileEx.isFolder()) {
                    int treePosition = mFileViewContent.getTreeFolderPositionForFileWindow();
                    // The search runs under the window's tree folder; a negative result means no
                    // tree row exists yet for this folder.
                    int position = mFileViewContent.searchTreePosition(treePosition, fileEx);

                    if(position >= 0) {
                        selectFileTreePositionAndOpen(position, fileEx);
                    }
                    else {
                        // Tree rows are built from every FileEx the window shows, inserted under
                        // the tree folder, and the search is repeated to find the new row.
                        ArrayList<FileWindowItemData> windowList = mFileViewContent.getFileWindowItemData();
                        ArrayList<FileEx> fileList = new ArrayList<FileEx>();
                        for(int i=0; i<windowList.size(); i++) {
                            FileEx addFileEx = (FileEx)windowList.get(i).getExtra();
                            fileList.add(addFileEx);
                        }
                        ArrayList<TreeItemData> treeList = new ArrayList<TreeItemData>();
                        ArrayList<FileWindowItemData> unusedWindowList = new ArrayList<FileWindowItemData>();
                        mFileViewContent.convertToItemData(fileList, treeList, unusedWindowList);
                        mFileViewContent.addTreeItemData(treePosition, treeList);

                        position = mFileViewContent.searchTreePosition(treePosition, fileEx);
                        if(position > 0) {
                            selectFileTreePositionAndOpen(position, fileEx);
                        }
                        else {
                            Debug.Error("検索が見つからないのはおかしい");
                        }

                    }
                }
                else {
                    MainScreen.this.startOtherApplication(fileEx);
                }
            }
            /**
             * The tree row is selected and scrolled into view before opening, and focus goes to
             * the file window since the tap came from there.
             */
            private void selectFileTreePositionAndOpen(int position, FileEx fileEx) {
                mSelectManager.setSelect(SelectManager.Area.TREE, position);
                mFileViewContent.scrollToPositionForTree(position);
                doFolderOpen(position, fileEx, FOCUS_AREA.FILE_WINDOW);
            }

            /**
             * Same check as the tree helper but for the WINDOW area: true only when history entry
             * 1 was a window tap at this position.
             */
            private boolean isDoubleSelect(int position) {
                boolean isDouble = false;
                try {
                    SelectManager.Area prevArea = mSelectManager.getAreaHistory(1);
                    if(prevArea == SelectManager.Area.WINDOW) {
                        int preWindowPosition = mSelectManager.getAreaPosition(SelectManager.Area.WINDOW, 1);
                        if(position == preWindowPosition) isDouble = true;
                    }
                }
                catch(Exception e) {
                }
                return isDouble;
            }
        }

        // The new view replaces any previous one in the overlay, so calling this again rebuilds
        // the content rather than stacking views.
        View view = mFileViewContent.createView(mTextEditOverLayout, new CustomTreeViewListener(), new CustomFileWindowViewListener());

        if(mContentView != null) mTextEditOverLayout.removeView(mContentView);

        mTextEditOverLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContentView = view;

        // Roots are loaded only after the view is attached; invalidate then redraws it.
        setUpDriveList();
        mFileViewContent.invalidate();
    }

    /**
     * Reloads the tree folder at position. Every operation builds a new
     * OnFileExGetOperationListener for its target and stores it as the latest request before
     * posting, which is what onActivityResult consults.
     */
    final void doFolderRefresh(int position) {
        FileEx fileEx = (FileEx)mFileViewContent.getFileTreeItemData(position).getExtra();
        mRequestOnFileExGetOperationListener = new OnFileExGetOperationListener(MainScreen.this.getActivity(), fileEx);
        DoFolderRefreshRunnable runnable = new DoFolderRefreshRunnable(mBaseOperationListener, mRequestOnFileExGetOperationListener, mFileViewContent, position, mSelectManager);
        mHandler.post(runnable);
    }

    /**
     * Reloads the file window for the tree row at position; isClear is passed unchanged to
     * DoFileWindowUpdateRunnable.
     */
    final void doFileWindowUpdate(int position, boolean isClear) {
        FileEx fileEx = (FileEx)mFileViewContent.getFileTreeItemData(position).getExtra();
        mRequestOnFileExGetOperationListener = new OnFileExGetOperationListener(MainScreen.this.getActivity(), fileEx);
        doFileWindowUpdate(position, isClear, mRequestOnFileExGetOperationListener);
    }

    /**
     * Overload for callers that bring their own listener subclass, as unzip does to refresh the
     * view and show a success dialog after the list loads.
     */
    final void doFileWindowUpdate(int position, boolean isClear, OnFileExGetOperationListener listener) {
        mRequestOnFileExGetOperationListener = listener;
        DoFileWindowUpdateRunnable runnable = new DoFileWindowUpdateRunnable(mBaseOperationListener, mRequestOnFileExGetOperationListener, mFileViewContent, position, isClear, mSelectManager);
        mHandler.post(runnable);
    }




    //--------------------------
    // Private Function
    //--------------------------
    private void onResultFileMenu(BaseMenuScreen.MenuItemData itemData) {

        // The chosen menu item is not inspected; any return from the menu screen reloads the drive
        // roots through the polling runnable.
        updateDriveList();
    }

    /**
     * Opens the folder at the tree position; focusArea tells the runnable whether the request came
     * from the tree or the file window.
     */
    private void doFolderOpen(int position, FileEx fileEx, FOCUS_AREA focusArea) {
        mRequestOnFileExGetOperationListener = new OnFileExGetOperationListener(MainScreen.this.getActivity(), fileEx);
        DoFolderOpenRunnable runnable = new DoFolderOpenRunnable(mBaseOperationListener, mRequestOnFileExGetOperationListener, mFileViewContent, position, fileEx, focusArea, mSelectManager);
        mHandler.post(runnable);
    }

    /**
     * Closing needs no target file, so its listener is created with a null target.
     */
    private void doFolderClose(int position) {
        mRequestOnFileExGetOperationListener = new OnFileExGetOperationListener(MainScreen.this.getActivity(), null);
        DoFolderCloseRunnable runnable = new DoFolderCloseRunnable(mBaseOperationListener, mRequestOnFileExGetOperationListener, mFileViewContent, position);
        mHandler.post(runnable);
    }


    /**
     * Builds the roots in fixed order: internal storage, then each removable path when the
     * preference allows, then every drive from DriveManager. With one removable card and two
     * managed drives the tree gets four depth-0 rows.
     */
    private void setUpDriveList() {

        // ** ルートドライブリストを設定する。**
        final ArrayList<FileEx> driveList = new ArrayList<FileEx>();


        // 内部ストレージ
        final File rootFolder = Environment.getExternalStorageDirectory();
        // The internal root is the primary shared storage directory, given its localized display
        // name below.
        final LocalFileRoot rootFileEx = new StorageLocalFileRoot(MainScreen.this.getActivity(), rootFolder.getAbsolutePath());
        rootFileEx.setDriveName(getString(R.string.storage_name_internal));
        driveList.add(rootFileEx);

        // リムーバブルストレージ
        if (mPreferenceDataUtil.getShowRemovable()) {
            final ArrayList<String> pathList = mStorageUtil.getStorageList();
            for (int i = 0; i < pathList.size(); i++) {
                final LocalFileRoot fileEx = new StorageLocalFileRoot(MainScreen.this.getActivity(), pathList.get(i));
                fileEx.setDriveName(getString(R.string.storage_name_removable));
                driveList.add(fileEx);
            }
        }

        // 各統合ストレージ
        driveList.addAll(mDriveManager.getDriveList());

        mFileViewContent.setTreeItemData(driveList);
    }

    /**
     * Cancels any pending reload before posting a fresh one, so back-to-back requests such as a
     * mount and a settings return share one poll chain.
     */
    private void updateDriveList() {
        mHandler.removeCallbacks(mWaitProgressRunnable);
        mHandler.post(mWaitProgressRunnable);

    }


    /**
     * Scales both toolbar icons with integer math, e.g. a 96x96 icon at 75 percent becomes 72x72
     * and at 150 percent 144x144; fractions are truncated, so 33 percent gives 96*33/100 = 31.
     */
    private void updateMenuIconSize() {
        int percent = mPreferenceDataUtil.getMenuSize();
        int width = mIconWidth * percent / PERCENT_BASE;
        int height = mIconHeight * percent / PERCENT_BASE;
        final ImageView[] iconList = {mMenuFile, mMenuSetting};
        for (int i=0; i<iconList.length; i++) {
            final ViewGroup.LayoutParams layoutParams = iconList[i].getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            iconList[i].setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the single-item menu; one of treeItemData and fileWindowItemData is expected
     * non-null, and the tree item is used when both are given.
     */
    private void showFileMenu(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {

        FileEx fileEx = null;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();

        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }

        boolean rootFolder = false;
        final FileMenuDialog dialog = new FileMenuDialog(MainScreen.this.getActivity());

        // Only the size of the clipboard list is used, to decide whether Paste can be shown.
        final boolean isClipboardFile = mFileClipboard.cloneList().size() > 0;

        // Drive roots allow create and paste but never delete, copy or zip; local storage roots
        // can't be renamed or removed, other roots can. Folders allow all but Remove and Unzip.
        // Files take no new entries or pastes, and Unzip appears only for names ending in ".zip",
        // case-sensitive, so "A.ZIP" gets none.
        if(fileEx instanceof DriveRoot) {
            rootFolder = true;
            dialog.setShowItem(FileMenuDialog.Menu.CREATE_FOLDER, true);
            dialog.setShowItem(FileMenuDialog.Menu.CREATE_FILE, true);
            if(fileEx instanceof StorageLocalFileRoot) {
                dialog.setShowItem(FileMenuDialog.Menu.RENAME, false);
                dialog.setShowItem(FileMenuDialog.Menu.REMOVE, false);
            }
            else {
                dialog.setShowItem(FileMenuDialog.Menu.RENAME, true);
                dialog.setShowItem(FileMenuDialog.Menu.REMOVE, true);
            }
            dialog.setShowItem(FileMenuDialog.Menu.DELETE, false);
            dialog.setShowItem(FileMenuDialog.Menu.COPY, false);
            dialog.setShowItem(FileMenuDialog.Menu.PASTE, isClipboardFile);
            dialog.setShowItem(FileMenuDialog.Menu.COMPRESS_ZIP, false);
            dialog.setShowItem(FileMenuDialog.Menu.UNZIP, false);
        }
        else {
            dialog.setShowItem(FileMenuDialog.Menu.REMOVE, false);
            if(fileEx.isFolder()) {
                dialog.setShowItem(FileMenuDialog.Menu.CREATE_FOLDER, true);
                dialog.setShowItem(FileMenuDialog.Menu.CREATE_FILE, true);
                dialog.setShowItem(FileMenuDialog.Menu.RENAME, true);
                dialog.setShowItem(FileMenuDialog.Menu.DELETE, true);
                dialog.setShowItem(FileMenuDialog.Menu.COPY, true);
                dialog.setShowItem(FileMenuDialog.Menu.PASTE, isClipboardFile);
                dialog.setShowItem(FileMenuDialog.Menu.COMPRESS_ZIP, true);
                dialog.setShowItem(FileMenuDialog.Menu.UNZIP, false);
            }
            else {
                dialog.setShowItem(FileMenuDialog.Menu.CREATE_FOLDER, false);
                dialog.setShowItem(FileMenuDialog.Menu.CREATE_FILE, false);
                dialog.setShowItem(FileMenuDialog.Menu.RENAME, true);
                dialog.setShowItem(FileMenuDialog.Menu.DELETE, true);
                dialog.setShowItem(FileMenuDialog.Menu.COPY, true);
                dialog.setShowItem(FileMenuDialog.Menu.PASTE, false);
                dialog.setShowItem(FileMenuDialog.Menu.COMPRESS_ZIP, true);

                if(fileEx.getName().endsWith(".zip")) {
                    dialog.setShowItem(FileMenuDialog.Menu.UNZIP, true);
                }
                else {
                    dialog.setShowItem(FileMenuDialog.Menu.UNZIP, false);
                }
            }
        }

        // Multi-selection actions stay hidden here; only showSelectMenu offers them.
        dialog.setShowItem(FileMenuDialog.Menu.DELETE_SELECT, false);
        dialog.setShowItem(FileMenuDialog.Menu.COPY_SELECT, false);
        dialog.setShowItem(FileMenuDialog.Menu.COMPRESS_ZIP_SELECT, false);



        class CustomOnItemSelectListener implements CommonListDialog.OnItemSelectListener {
            private int mPosition;
            private boolean mRootFolder;
            public CustomOnItemSelectListener(int position, boolean rootFolder) {
                mPosition = position;
                mRootFolder = rootFolder;
            }
            @Override
            public void onItemSelect(int index, CommonListDialog.ItemData data) {
                // The index is read as a Menu ordinal, so it has to count hidden items too for
                // this mapping to pick the tapped entry.
                final FileMenuDialog.Menu menu = FileMenuDialog.Menu.values()[index];
                switch(menu) {
                    case RENAME:
                        // Roots rename only their display name through DriveManager; any other
                        // item renames the file itself.
                        if(mRootFolder) doReNameDrive(mPosition, treeItemData);
                        else doReNameFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case REMOVE:
                        if(mRootFolder) doRemoveDrive(mPosition, treeItemData);
                        else Debug.Error("ルート以外でRemove発生はメニューが間違っている");
                        break;
                    case DELETE:
                        if(mRootFolder) Debug.Error("ルートでDelete発生はメニューが間違っている");
                        else doDeleteFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case COPY:
                        doCopyFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case PASTE:
                        doPasteFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case CREATE_FOLDER:
                        doCreateFolder(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case CREATE_FILE:
                        doCreateFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case COMPRESS_ZIP:
                        doCompressZipFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                    case UNZIP:
                        doUnZipFile(mPosition, treeItemData, fileWindowItemData);
                        break;
                }
            }
        }
        // The dialog is stored after show so forceCloseDialog can dismiss it; its close listener
        // clears the field again.
        dialog.show(R.string.dialog_file_menu_title, new CustomOnItemSelectListener(position, rootFolder));
        mFileMenuDialog = dialog;
        mFileMenuDialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
            @Override
            public void onDialogClose() {
                mFileMenuDialog = null;
            }
        });
    }

    /**
     * Multi-selection menu for checked window rows; the items passed in are used only by
     * zip-selected, to choose where the archive goes.
     */
    private void showSelectMenu(TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        ArrayList<FileWindowItemData> list = mFileViewContent.getCheckedFileWindowItemData();
        if(list.size() > 0) {

            final FileMenuDialog dialog = new FileMenuDialog(MainScreen.this.getActivity());
            dialog.setShowItem(FileMenuDialog.Menu.CREATE_FOLDER, false);
            dialog.setShowItem(FileMenuDialog.Menu.CREATE_FILE, false);
            dialog.setShowItem(FileMenuDialog.Menu.REMOVE, false);
            dialog.setShowItem(FileMenuDialog.Menu.RENAME, false);
            dialog.setShowItem(FileMenuDialog.Menu.DELETE, false);
            dialog.setShowItem(FileMenuDialog.Menu.COPY, false);
            dialog.setShowItem(FileMenuDialog.Menu.PASTE, false);
            dialog.setShowItem(FileMenuDialog.Menu.COMPRESS_ZIP, false);
            dialog.setShowItem(FileMenuDialog.Menu.UNZIP, false);

            dialog.setShowItem(FileMenuDialog.Menu.DELETE_SELECT, true);
            dialog.setShowItem(FileMenuDialog.Menu.COPY_SELECT, true);
            dialog.setShowItem(FileMenuDialog.Menu.COMPRESS_ZIP_SELECT, true);



            class CustomOnItemSelectListener implements CommonListDialog.OnItemSelectListener {
                public CustomOnItemSelectListener() {
                }
                @Override
                public void onItemSelect(int index, CommonListDialog.ItemData data) {
                    final FileMenuDialog.Menu menu = FileMenuDialog.Menu.values()[index];
                    switch(menu) {
                        // All three actions work on the window's currently checked rows.
                        case DELETE_SELECT:
                            doCheckedDeleteFile();
                            break;
                        case COPY_SELECT:
                            doCheckedCopyFile();
                            break;
                        case COMPRESS_ZIP_SELECT:
                            doCompressZipSelectFile(treeItemData, fileWindowItemData);
                            break;
                    }
                }

            }
            dialog.show(R.string.dialog_file_menu_title, new CustomOnItemSelectListener());
            mFileMenuDialog = dialog;
            mFileMenuDialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
                @Override
                public void onDialogClose() {
                    mFileMenuDialog = null;
                }
            });
        }
    }

    /**
     * Asks for a folder name and creates it inside the tapped folder, then refreshes the matching
     * tree row.
     */
    private void doCreateFolder(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        final TextEditDialog dialog = new TextEditDialog(MainScreen.this.getActivity());

        class CustomOnTextEditDialogListener implements TextEditDialog.OnTextEditDialogListener {
            private TreeItemData mTreeItemData;
            private FileWindowItemData mFileWindowItemData;
            int mPosition;
            public CustomOnTextEditDialogListener(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
                mPosition = position;
                mTreeItemData = treeItemData;
                mFileWindowItemData = fileWindowItemData;
            }
            @Override
            public void onText(String text) {
                // An empty name shows the error dialog and never calls createFolder.
                if(text.length() > 0) {

                    FileEx fileEx;
                    if(mTreeItemData != null) {
                        fileEx = (FileEx) mTreeItemData.getExtra();
                    }
                    else {
                        fileEx = (FileEx) mFileWindowItemData.getExtra();
                        // A window position is not a tree row, so the refresh targets the tree
                        // folder the window shows; long-pressing window row 2 while the window
                        // shows tree row 7 refreshes row 7.
                        mPosition = mFileViewContent.getTreeFolderPositionForFileWindow();
                    }

                    fileEx.createFolder(text, new OnFileExCreateListener() {
                        @Override
                        public void onSuccess(FileEx parent, FileEx createdFileEx) {
                            // Posting to mHandler moves the refresh onto the handler's thread
                            // instead of running it inside the create callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doFolderRefresh(mPosition);
                                }
                            });
                        }

                        @Override
                        public void onFailed(FileEx fileEx) {
                            showErrorDialog2(R.string.dialog_error_create_folder_msg);
                        }
                    });
                }
                else {
                    showErrorDialog2(R.string.dialog_error_create_folder_msg);
                }
            }
        }
        dialog.show(getString(R.string.dialog_file_menu_create_folder), null, new CustomOnTextEditDialogListener(position, treeItemData, fileWindowItemData), "");

        mTextEditDialog = dialog;
        mTextEditDialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
            @Override
            public void onDialogClose() {
                mTextEditDialog = null;
            }
        });

    }

    private void doCreateFile(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        final TextEditDialog dialog = new TextEditDialog(MainScreen.this.getActivity());

        class CustomOnTextEditDialogListener implements TextEditDialog.OnTextEditDialogListener {
            private TreeItemData mTreeItemData;
            private FileWindowItemData mFileWindowItemData;
            int mPosition;
            public CustomOnTextEditDialogListener(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
                mPosition = position;
                mTreeItemData = treeItemData;
                mFileWindowItemData = fileWindowItemData;
            }
            @Override
            public void onText(String text) {
                if(text.length() > 0) {

                    FileEx fileEx;
                    if(mTreeItemData != null) {
                        fileEx = (FileEx) mTreeItemData.getExtra();
                    }
                    else {
                        fileEx = (FileEx) mFileWindowItemData.getExtra();
                        // ファイルウィンドウの位置はツリーの位置ではないので、表示中のツリーフォルダを更新する
                        mPosition = mFileViewContent.getTreeFolderPositionForFileWindow();
                    }

                    // The tapped folder is both the receiver and the parent argument of
                    // createFile; empty names are rejected above as for folders.
                    fileEx.createFile(fileEx, text, new OnFileExCreateListener() {
                        @Override
                        public void onSuccess(FileEx parent, FileEx createdFileEx) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doFolderRefresh(mPosition);
                                }
                            });
                        }

                        @Override
                        public void onFailed(FileEx fileEx) {
                            showErrorDialog2(R.string.dialog_error_create_file_msg);
                        }
                    });
                }
                else {
                    showErrorDialog2(R.string.dialog_error_create_file_msg);
                }

            }
        }
        dialog.show(getString(R.string.dialog_file_menu_create_file), null, new CustomOnTextEditDialogListener(position, treeItemData, fileWindowItemData), "");

        mTextEditDialog = dialog;
        mTextEditDialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
            @Override
            public void onDialogClose() {
                mTextEditDialog = null;
            }
        });
    }

    /**
     * Renames only the drive's display name, prefilled with the row title: the name is set on the
     * DriveRoot, DriveManager is flushed, the row title changes and the view redraws. Rows whose
     * extra is not a DriveRoot are left as they are.
     */
    private void doReNameDrive(int position, TreeItemData treeItemData) {
        final TextEditDialog dialog = new TextEditDialog(MainScreen.this.getActivity());
        String name = treeItemData.getTitle();
        class CustomOnTextEditDialogListener implements TextEditDialog.OnTextEditDialogListener {
            public int mPosition;
            public TreeItemData mTreeItemData;

            public CustomOnTextEditDialogListener(int position, TreeItemData treeItemData) {
                mPosition = position;
                mTreeItemData = treeItemData;
            }
            @Override
            public void onText(String text) {
                if(mTreeItemData.getExtra() instanceof DriveRoot) {
                    DriveRoot driveRoot = (DriveRoot) mTreeItemData.getExtra();
                    driveRoot.setDriveName(text);
                    mDriveManager.flush();
                    mTreeItemData.setTitle(text);
                    mFileViewContent.update();

                }
            }
        }
        CustomOnTextEditDialogListener listener = new CustomOnTextEditDialogListener(position, treeItemData);
        dialog.show(getString(R.string.dialog_root_drive_menu_rename), null, listener, name);

        mTextEditDialog = dialog;
        mTextEditDialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
            @Override
            public void onDialogClose() {
                mTextEditDialog = null;
            }
        });

    }
    /**
     * Renames the file itself; the dialog is prefilled with its current name.
     */
    private void doReNameFile(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        FileEx fileEx = null;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();
        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }

        final TextEditDialog dialog = new TextEditDialog(MainScreen.this.getActivity());
        String name = fileEx.getName();
        class CustomOnTextEditDialogListener implements TextEditDialog.OnTextEditDialogListener {
            private TreeItemData mTreeItemData;
            private FileWindowItemData mFileWindowItemData;
            private int mPosition;

            public CustomOnTextEditDialogListener(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
                mPosition = position;
                mTreeItemData = treeItemData;
                mFileWindowItemData = fileWindowItemData;
            }

            @Override
            public void onText(String text) {
                FileEx fileEx = null;
                if(mTreeItemData != null) {
                    fileEx = (FileEx)mTreeItemData.getExtra();
                }
                else {
                    fileEx = (FileEx)mFileWindowItemData.getExtra();
                }

                fileEx.rename(text, new OnFileExListener() {
                    @Override
                    public void onSuccess(FileEx renamedFileEx) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The position is a tree row for tree taps and a window row
                                // otherwise, so only the matching pane's row is replaced with the
                                // renamed FileEx.
                                if(mTreeItemData != null) {
                                    mFileViewContent.updateFileTreeItemData(mPosition, renamedFileEx);
                                }
                                else {
                                    mFileViewContent.updateFileWindowItemData(mPosition, renamedFileEx);

                                }
                                mFileViewContent.update();
                            }
                        });

                    }

                    @Override
                    public void onFailed(FileEx fileEx) {
                        showErrorDialog2(R.string.error_dialog_rename_error_msg);
                    }
                });
            }
        }
        CustomOnTextEditDialogListener listener = new CustomOnTextEditDialogListener(position, treeItemData, fileWindowItemData);
        dialog.show(getString(R.string.dialog_file_menu_rename), null, listener, name);

        mTextEditDialog = dialog;
        mTextEditDialog.setOnDialogCloseListener(new CommonDialog.OnDialogCloseListener() {
            @Override
            public void onDialogClose() {
                mTextEditDialog = null;
            }
        });

    }

    private void doRemoveDrive(int position, TreeItemData treeItemData) {
        mDialog = new UtilAlertDialog(MainScreen.this.getActivity());
        mDialog.create(R.string.screen_main_remove_title, R.string.screen_main_remove_msg, R.string.util_common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Object data = treeItemData.getExtra();
                if(data instanceof FileEx) {
                    final FileEx fileEx = (FileEx) data;
                    mDriveManager.deleteDrive(fileEx);
                    mFileViewContent.deleteTreeItemData(position);
                }
            }
        }, R.string.util_common_cancel, new NonOnClickListener());

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
        mDialog.show();
    }

    /**
     * Confirms first, then deletes a single item with the bar progress shown at 0 of 1 until the
     * delete callback.
     */
    private void doDeleteFile(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        class CustomOnClickListener implements DialogInterface.OnClickListener {
            private int mPosition;
            private TreeItemData mTreeItemData;
            private FileWindowItemData mFileWindowItemData;
            public CustomOnClickListener(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
                this.mPosition = position;
                this.mTreeItemData = treeItemData;
                this.mFileWindowItemData = fileWindowItemData;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {

                class CustomOnFileExListener implements OnFileExListener {
                    private int mPosition;
                    private TreeItemData mTreeItemData;
                    private FileWindowItemData mFileWindowItemData;
                    public CustomOnFileExListener(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
                        this.mPosition = position;
                        this.mTreeItemData = treeItemData;
                        this.mFileWindowItemData = fileWindowItemData;
                    }
                    @Override
                    public void onSuccess(FileEx fileEx) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if(mTreeItemData != null) {
                                    mFileViewContent.deleteFileTreeChildItemData(mPosition);
                                    // After a delete from the tree, the window is reloaded for the
                                    // parent row (the nearest row above with a smaller depth),
                                    // which drops the deleted row.
                                    int position = mPosition - 1;
                                    while(position > 0 && mFileViewContent.getFileTreeItemData(position).getDeep() >= mTreeItemData.getDeep()) position--;
                                    // The walk stops at 0 at the latest; deleting a depth-2 row at
                                    // 9 where rows 8, 7 and 6 have depths 2, 3 and 1 ends at 6,
                                    // which the window then reloads.
                                    if(position < 0) position = 0;
                                    final FileEx fileEx = (FileEx)mTreeItemData.getExtra();
                                    // The deleted entry is also dropped from the window in case it
                                    // is shown there.
                                    mFileViewContent.deleteFileWindowItemData(fileEx);
                                    doFileWindowUpdate(position, false);
                                }
                                else {
                                    // For a window delete, the window row goes first, then the
                                    // tree row too when a matching row exists under the window's
                                    // tree folder.
                                    mFileViewContent.deleteFileWindowItemData(mPosition);

                                    FileEx fileEx = (FileEx) mFileWindowItemData.getExtra();
                                    int treePosition = mFileViewContent.getTreeFolderPositionForFileWindow();
                                    final int deletePosition = mFileViewContent.searchTreePosition(treePosition, fileEx);
                                    if(deletePosition >= 0) {
                                        mFileViewContent.deleteFileTreeItemData(deletePosition);
                                    }



                                }
                                mFileViewContent.update();
                                // The bar is filled to 1 of 1 before it hides.
                                mProgressBarSubScreen.setProgress(1, 1);
                                mProgressBarSubScreen.hideProgress();
                            }
                        });

                    }

                    @Override
                    public void onFailed(FileEx fileEx) {
                        mProgressBarSubScreen.setProgress(1, 1);
                        mProgressBarSubScreen.showProgress(getResources().getString(R.string.progress_delete_msg_error), "", false, null);
                        mProgressBarSubScreen.hideProgress();
                    }
                }

                // 進捗表示
                mProgressBarSubScreen.showProgress(getResources().getString(R.string.progress_delete_title), "", false, null);
                mProgressBarSubScreen.setProgress(1, 0);



                FileEx fileEx;
                if(mTreeItemData != null) {
                    fileEx = (FileEx) mTreeItemData.getExtra();
                }
                else {
                    fileEx = (FileEx) mFileWindowItemData.getExtra();
                }
                fileEx.delete(new CustomOnFileExListener(mPosition, mTreeItemData, mFileWindowItemData));
            }

        }

        mDialog = new UtilAlertDialog(MainScreen.this.getActivity());
        mDialog.create(R.string.util_common_dialog_delete_title, R.string.util_common_dialog_delete_msg, R.string.util_common_ok, new CustomOnClickListener(position, treeItemData, fileWindowItemData), R.string.util_common_cancel, new NonOnClickListener());

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
        mDialog.show();
    }

    /**
     * Deletes checked window items one at a time: each success removes the head of the list from
     * both panes, advances the bar and starts deleting the new head, so index 0 is always the item
     * in flight. With 3 items the bar goes 0/3, 1/3, 2/3, 3/3, then the view updates and the bar
     * hides.
     */
    private void doCheckedDeleteFile() {
        ArrayList<FileWindowItemData> checkedFileWindowItemDataList = mFileViewContent.getCheckedFileWindowItemData();
        if (checkedFileWindowItemDataList.size() > 0) {

            // チェック解除前にコピーを保持する
            final ArrayList<FileWindowItemData> checkedItemDataList = new ArrayList<FileWindowItemData>();
            checkedItemDataList.addAll(checkedFileWindowItemDataList);

            // Checks are cleared before the dialog opens, so they are gone even when the user
            // cancels; the copy made above is what gets deleted.
            mFileViewContent.clearCheckedFileWindowItemData();

            class CustomOnClickListener implements DialogInterface.OnClickListener {

                private ArrayList<FileWindowItemData> mCheckedItemDataList;
                public CustomOnClickListener(ArrayList<FileWindowItemData> checkedItemDataList) {
                    this.mCheckedItemDataList = checkedItemDataList;
                }
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    class CustomOnFileExListener implements OnFileExListener, View.OnClickListener {

                        private ArrayList<FileWindowItemData> mCheckedItemDataList;
                        /**
                         * A handler owned by this listener, hiding the screen's field; it binds to
                         * the thread that creates the listener, the one running the dialog click.
                         */
                        private Handler mHandler = new Handler();
                        /**
                         * Set by the progress bar's click, since this listener is passed to
                         * showProgress; the next success then refreshes the view and hides the bar
                         * instead of deleting the rest.
                         */
                        private boolean mCancel = false;
                        public CustomOnFileExListener(ArrayList<FileWindowItemData> checkedItemDataList) {
                            this.mCheckedItemDataList = checkedItemDataList;
                        }

                        @Override
                        public void onSuccess(FileEx fileEx) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mCancel) {
                                        mFileViewContent.update();
                                        mProgressBarSubScreen.hideProgress();
                                    }
                                    else {
                                        boolean isFinish = false;
                                        FileWindowItemData itemData = mCheckedItemDataList.get(0);
                                        FileEx fileEx = (FileEx) itemData.getExtra();
                                        int treePosition = mFileViewContent.getTreeFolderPositionForFileWindow();
                                        final int deletePosition = mFileViewContent.searchTreePosition(treePosition, fileEx);
                                        // -1 means the item has no row under the window's tree
                                        // folder.
                                        if (deletePosition != -1) {
                                            mFileViewContent.deleteFileTreeItemData(deletePosition);
                                        }
                                        mFileViewContent.deleteFileWindowItemData(itemData);
                                        mCheckedItemDataList.remove(0);
                                        mProgressBarSubScreen.setProgress(mProgressBarSubScreen.getProgress() + 1);


                                        if (mCheckedItemDataList.size() > 0) {

                                            FileEx nextFileEx = (FileEx) mCheckedItemDataList.get(0).getExtra();

                                            nextFileEx.delete(CustomOnFileExListener.this);
                                        } else {
                                            isFinish = true;
                                        }
                                        if (isFinish) {
                                            mFileViewContent.update();
                                            mProgressBarSubScreen.setProgress(mProgressBarSubScreen.getMax());
                                            mProgressBarSubScreen.hideProgress();
                                        }
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailed(FileEx fileEx) {
                            mProgressBarSubScreen.setProgress(1, 1);
                            mProgressBarSubScreen.showProgress(getResources().getString(R.string.progress_delete_msg_error), "", false, null);
                            mProgressBarSubScreen.hideProgress();
                        }

                        @Override
                        public void onClick(View v) {
                            mCancel = true;
                        }
                    }

                    CustomOnFileExListener listener = new CustomOnFileExListener(mCheckedItemDataList);
                    // The listener doubles as the progress bar's click handler so a tap there can
                    // set mCancel.
                    mProgressBarSubScreen.showProgress(getResources().getString(R.string.progress_delete_title), "", false, listener);
                    // The bar's max is the number of checked items and it starts at 0.
                    mProgressBarSubScreen.setProgress(mCheckedItemDataList.size(), 0);

                    // 最初の1個目を削除
                    FileEx fileEx = (FileEx) mCheckedItemDataList.get(0).getExtra();
                    fileEx.delete(listener);

                }
            }

            mDialog = new UtilAlertDialog(MainScreen.this.getActivity());
            mDialog.create(R.string.util_common_dialog_delete_title, R.string.util_common_dialog_delete_msg, R.string.util_common_ok,
                    new CustomOnClickListener(checkedItemDataList), R.string.util_common_cancel, new NonOnClickListener());

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * Replaces the clipboard with all checked window items; nothing is copied until Paste.
     */
    private void doCheckedCopyFile() {
        mFileClipboard.clear();
        ArrayList<FileWindowItemData> list = mFileViewContent.getCheckedFileWindowItemData();
        for (int i = 0; i < list.size(); i++) {
            FileEx fileEx = (FileEx) list.get(i).getExtra();
            mFileClipboard.addFile(fileEx);
        }
    }

    /**
     * Copy only records the single item in the clipboard; the work happens on Paste.
     */
    private void doCopyFile(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        FileEx fileEx = null;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();
        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }

        mFileClipboard.clear();
        mFileClipboard.addFile(fileEx);

    }

    private void doPasteFile(int position, TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        FileEx fileEx = null;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();
        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }
        // Paste acts only on folder targets; the clipboard is emptied before the copy thread
        // starts, so each copied set is pasted once, while a non-folder target leaves the
        // clipboard as it is.
        if(fileEx.isFolder()) {
            final ArrayList<FileEx> fileExList = mFileClipboard.cloneList();
            mFileClipboard.clear();
            final CopyThread thread = new CopyThread(fileEx, fileExList);
            // The thread itself is handed to the progress bar as its click listener.
            thread.start(new CustomCopyThreadListener(thread));
        }
    }

    /**
     * Maps copy-thread events onto the bar progress; onCancel does nothing here.
     */
    private class CustomCopyThreadListener implements CopyThread.CopyThreadListener {
        private View.OnClickListener mOnClickListener;
        public CustomCopyThreadListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }
        @Override
        public void onStart() {
            mProgressBarSubScreen.showProgress(getResources().getString(R.string.progress_copy_title), "", false, mOnClickListener);
        }

        @Override
        public void onEnd() {
            mProgressBarSubScreen.hideProgress();
            int position = mFileViewContent.getTreeFolderPositionForFileWindow();
            // After the copy the tree folder the window shows is refreshed.
            doFolderRefresh(position);
        }

        @Override
        public void onError() {
            mProgressBarSubScreen.showProgress(getResources().getString(R.string.progress_copy_msg_error), "", false, null);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onProgress(int max, int current) {
            mProgressBarSubScreen.setProgress(max, current);
        }
    }

    /**
     * Zips one item in memory and writes the archive into the item's parent folder;
     * mZipCompressUtil doubles as the progress bar's click listener.
     */
    private void doCompressZipFile(int position, final TreeItemData treeItemData, final FileWindowItemData fileWindowItemData) {

        final ArrayList<FileEx> fileList = new ArrayList<FileEx>();
        mProgressBarSubScreen.showProgress(R.string.progress_compress_zip_title, R.string.progress_non_msg, false, mZipCompressUtil);

        FileEx fileEx = null;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();
        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }
        fileList.add(fileEx);
        mZipCompressUtil.compress(fileList, new CustomOnCompressListener(fileEx, mZipCompressUtil));

    }
    /**
     * Shared by single and multi-item zip. On success the flow is: fetch the parent of
     * mSaveFolderFileEx, create the archive file there, write the in-memory bytes, then hide
     * progress, show success and refresh the window's tree folder.
     */
    public class CustomOnCompressListener implements ZipCompressUtil.OnCompressListener {
        private FileEx mSaveFolderFileEx;
        private String mFileName;
        private ByteArrayOutputStream mByteArrayOutputStream;
        private View.OnClickListener mOnClickListener;
        public CustomOnCompressListener(FileEx saveFolderFileEx, View.OnClickListener listener) {

            mSaveFolderFileEx = saveFolderFileEx;
            // The name is fixed when the listener is created, from the current time in
            // milliseconds, e.g. compress_12345.zip.
            mFileName = "compress_" + Calendar.getInstance().getTimeInMillis() + ".zip";
            mOnClickListener = listener;
        }
        @Override
        public void onProgress(int max, int current, String fileName) {
            // Each progress callback re-shows the overlay with the current entry's name as its
            // message.
            mProgressBarSubScreen.setProgress(max, current);
            mProgressBarSubScreen.showProgress(getString(R.string.progress_compress_zip_title), fileName, false, mOnClickListener);
        }

        @Override
        public void onSuccess(ByteArrayOutputStream byteArrayOutputStream) {
            // Kept in a field so the nested callbacks below can write it.
            mByteArrayOutputStream = byteArrayOutputStream;
            // 親フォルダを取得
            mSaveFolderFileEx.getParentFolder(new OnFileExListener() {
                @Override
                public void onSuccess(FileEx fileEx) {
                    Debug.Develop("親フォルダの取得成功" + fileEx.getName());

                    fileEx.createFile(fileEx, mFileName, new OnFileExCreateListener() {
                        @Override
                        public void onSuccess(FileEx parent, FileEx createdFileEx) {
                            // The whole archive is written in one write call from the buffered
                            // bytes.
                            createdFileEx.write(mByteArrayOutputStream.toByteArray(), new OnFileExWriteListener() {
                                @Override
                                public void onWriteSuccess(FileEx fileEx) {
                                    Debug.Develop("圧縮保存成功" + fileEx.getName());
                                    mProgressBarSubScreen.hideProgress();
                                    showDialog(R.string.progress_compress_zip_title_success, R.string.progress_compress_zip_msg_success);

                                    final int position = mFileViewContent.getTreeFolderPositionForFileWindow();
                                    doFolderRefresh(position);

                                }

                                @Override
                                public void onWriteFailed(FileEx fileEx) {
                                    Debug.Develop("圧縮保存失敗" + fileEx.getName());
                                    mProgressBarSubScreen.hideProgress();
                                    showErrorDialog2(R.string.progress_compress_zip_msg_error);
                                }
                            });
                        }

                        @Override
                        public void onFailed(FileEx fileEx) {
                            Debug.Develop("親フォルダの取得失敗");
                            mProgressBarSubScreen.hideProgress();
                            showErrorDialog2(R.string.progress_compress_zip_msg_error);
                        }
                    });

                }

                @Override
                public void onFailed(FileEx fileEx) {
                    Debug.Develop("圧縮失敗");
                    mProgressBarSubScreen.hideProgress();
                    showErrorDialog2(R.string.progress_compress_zip_msg_error);
                }
            });

        }

        @Override
        public void onError(Exception e) {
            Debug.Develop("圧縮失敗" + e);
            mProgressBarSubScreen.hideProgress();
            showErrorDialog2(R.string.progress_compress_zip_msg_error);
        }

        @Override
        public void onCancel() {
            Debug.Develop("圧縮キャンセル");
            mProgressBarSubScreen.hideProgress();
        }
    }

    /**
     * Zips every checked window item into one archive, saved in the parent folder of whichever
     * item was passed, the tree item first.
     */
    private void doCompressZipSelectFile(TreeItemData treeItemData, FileWindowItemData fileWindowItemData) {
        mProgressBarSubScreen.showProgress(R.string.progress_compress_zip_title, R.string.progress_non_msg, false, mZipCompressUtil);
        final ArrayList<FileEx> fileList = new ArrayList<FileEx>();
        ArrayList<FileWindowItemData> list = mFileViewContent.getCheckedFileWindowItemData();
        for (int i=0; i<list.size(); i++) {
            final FileWindowItemData itemData = list.get(i);
            final FileEx fileEx = (FileEx)itemData.getExtra();
            fileList.add(fileEx);
        }
        FileEx fileEx;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();
        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }
        mZipCompressUtil.compress(fileList, new CustomOnCompressListener(fileEx, mZipCompressUtil));
    }

    /**
     * Unzip flow: get the archive's parent, create a folder there named after the archive, extract
     * into it, then reload the window with a listener that shows success.
     */
    private void doUnZipFile(int position, final TreeItemData treeItemData, final FileWindowItemData fileWindowItemData) {
        mProgressBarSubScreen.showProgress(R.string.progress_unzip_title, R.string.progress_non_msg, false, mUnZipUtil);
        FileEx fileEx = null;
        if(treeItemData != null) {
            fileEx = (FileEx)treeItemData.getExtra();
        }
        else {
            fileEx = (FileEx)fileWindowItemData.getExtra();
        }

        class CustomOnUnZipListener implements UnZipUtil.OnUnZipListener {
            @Override
            public void onProgress(int max, int current, String fileName) {
                mProgressBarSubScreen.setProgress(max, current);

                mProgressBarSubScreen.showProgress(getString(R.string.progress_unzip_title), fileName, false, mUnZipUtil);
            }
            @Override
            public void onSuccess() {
                Debug.Develop("解凍成功");
                mProgressBarSubScreen.hideProgress();
                class UnZipOnFileExGetOperationListener extends OnFileExGetOperationListener {
                    public UnZipOnFileExGetOperationListener(Activity activity, FileEx targetFileEx) {
                        super(activity, targetFileEx);
                    }

                    @Override
                    public void onFileExGetListSuccess(FileEx targetFileEx, ArrayList<FileEx> list) {
                        super.onFileExGetListSuccess(targetFileEx, list);
                        MainScreen.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainScreen.this.mFileViewContent.update();

                                MainScreen.this.showDialog(R.string.progress_unzip_title_success, R.string.progress_unzip_msg_success);
                            }
                        });
                    }
                }
                // The target is null and isClear is true; the subclass refreshes the view and
                // shows success once the list loads.
                UnZipOnFileExGetOperationListener listener = new UnZipOnFileExGetOperationListener(MainScreen.this.getActivity(), null);
                final int treePosition = mFileViewContent.getTreeFolderPositionForFileWindow();
                doFileWindowUpdate(treePosition, true, listener);

            }

            @Override
            public void onError(Exception e) {
                Debug.Develop("解凍失敗");
                mProgressBarSubScreen.hideProgress();
                showErrorDialog2(R.string.progress_unzip_msg_error);
            }

            @Override
            public void onCancel() {
                Debug.Develop("解凍キャンセル");
                mProgressBarSubScreen.hideProgress();
            }
        }
        CustomOnUnZipListener customOnUnZipListener = new CustomOnUnZipListener();

        class CustomOnFileExCreateListener implements OnFileExCreateListener {
            private FileEx mZipFileEx;
            private CustomOnUnZipListener mCustomOnUnZipListener;
            public CustomOnFileExCreateListener(FileEx zipFileEx, CustomOnUnZipListener customOnUnZipListener) {
                mZipFileEx = zipFileEx;
                mCustomOnUnZipListener = customOnUnZipListener;
            }

            @Override
            public void onSuccess(FileEx parent, FileEx createdFileEx) {
                // createdFileEx is the new folder, which becomes the extraction target.
                mUnZipUtil.extract(createdFileEx, mZipFileEx, mCustomOnUnZipListener);
            }

            @Override
            public void onFailed(FileEx fileEx) {
                Debug.Error("解凍先フォルダの作成失敗");
                mProgressBarSubScreen.hideProgress();
                showErrorDialog2(R.string.progress_unzip_msg_error);

            }
        }

        class CustomOnFileExListener implements OnFileExListener {
            private FileEx mZipFileEx;
            private CustomOnUnZipListener mCustomOnUnZipListener;

            public CustomOnFileExListener(FileEx fileEx, CustomOnUnZipListener listener) {
                mZipFileEx = fileEx;
                mCustomOnUnZipListener = listener;
            }

            @Override
            public void onSuccess(FileEx fileEx) {

                final String fullName = mZipFileEx.getName();
                final int pos = fullName.lastIndexOf('.');
                // Everything before the last dot names the folder, e.g. "a.b.zip" becomes "a.b";
                // Unzip is offered only for names ending in ".zip", so a dot is present.
                final String folderName = fullName.substring(0, pos);
                fileEx.createFolder(folderName, new CustomOnFileExCreateListener(mZipFileEx, mCustomOnUnZipListener));

            }

            @Override
            public void onFailed(FileEx fileEx) {
                Debug.Error("親フォルダの取得失敗");
                mProgressBarSubScreen.hideProgress();
                showErrorDialog2(R.string.progress_unzip_msg_error);
            }
        }
        fileEx.getParentFolder(new CustomOnFileExListener(fileEx, customOnUnZipListener));

    }

    /**
     * Picks a Uri by file type: local files go through OpenFileProvider, Google Drive files use
     * their alternate link, OneDrive files their full path, Uri files show an error. No Uri means
     * no launch.
     */
    private void startOtherApplication(FileEx fileEx) {
        Uri data = null;
        if(fileEx instanceof LocalFile) {
            File file = new File(fileEx.getFullPath());
            data = OpenFileProvider.getUriForFile(file);
        }
        else if(fileEx instanceof UriFile) {
            showErrorDialog2(R.string.error_dialog_uri_can_not_start_app);
        }
        else if(fileEx instanceof GoogleDriveFile) {
            final String path = ((GoogleDriveFile)fileEx).getAlternateLink();
            if(path != null) data = Uri.parse(path);
        }
        else if(fileEx instanceof OneDriveFile) {
            final String path = fileEx.getFullPath();
            if(path != null) data = Uri.parse(path);
        }
        if(data != null) {
            Debug.Develop("startOtherApplication : data=" + data.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(data);
            // The grant flags let the receiving app read and write through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // A failed launch, such as no app handling the data, shows an error dialog instead
                // of propagating.
                MainScreen.this.getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog2(R.string.error_dialog_start_app_msg);
            }
        }
    }

    /**
     * Shared callbacks for every Do*Runnable: work goes to mHandler, errors to showErrorDialog2,
     * and each operation is bracketed by the circle progress that WaitProgressRunnable also
     * watches.
     */
    private class BaseOperationListener implements DoOperationListener {
        @Override
        public void post(Runnable runnable) {
            mHandler.post(runnable);
        }
        @Override
        public void showErrorDialog(int errorMsgID) {
            MainScreen.this.showErrorDialog2(errorMsgID);
        }
        @Override
        public void onOperationStart() {
            mProgressCircleSubScreen.showProgress();
        }
        @Override
        public void onOperationEnd() {
            mProgressCircleSubScreen.hideProgress();
        }
    }


    //--------------------------
    // External Storage Event
    //--------------------------
    @Override
    public void onMounted(String pathName) {
        // Any mount or unmount rebuilds the roots; the path itself is not read.
        updateDriveList();
    }
    @Override
    public void onUnMounted(String pathName) {
        updateDriveList();
    }
}
