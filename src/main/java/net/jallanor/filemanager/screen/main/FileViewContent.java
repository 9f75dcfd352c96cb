/*
 * Builds and manages the main file screen: a tree view, a draggable divider and a file window
 * view, all inflated from one layout by createView. Folder contents arrive as FileEx lists, which
 * convertToItemData splits into folders and then files, each sorted by name, and turns into rows
 * for the tree and the window. The other methods edit those row lists in place and tell the tree's
 * adapter which row ranges changed so it redraws. In two-screen mode the divider splits the area,
 * across the width in landscape or the height in portrait, and dragging it resizes both panes;
 * otherwise the tree fills the area. createView must run before any method that touches the views.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.jallanor.fileexplore.lib.DriveRoot;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.util.MimeUtil;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.filemanager.view.FileTreeView;
import net.jallanor.filemanager.view.FileWindowItemData;
import net.jallanor.filemanager.view.FileWindowView;
import net.jallanor.filemanager.view.FileWindowViewListener;
import net.jallanor.filemanager.view.SplitView;
import net.jallanor.filemanager.view.TreeArrayList;
import net.jallanor.filemanager.view.TreeItemData;
import net.jallanor.filemanager.view.TreeViewListener;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.util.DpDx;

public class FileViewContent {
    private Context mContext;
    private FrameLayout mBaseLayout;
    private View mContentView;

    private SplitView mSplitView;
    private FileTreeView mFileTreeView;
    private FileWindowView mFileWindowView;
    private PreferenceDataUtil mPreferenceDataUtil;
    private DpDx mDpDx;

    /**
     * One instance serves both real divider drags and updateSetting, which calls it directly to
     * re-lay out the panes.
     */
    private CustomOnSplitMoveListener mCustomOnSplitMoveListener = new CustomOnSplitMoveListener();
    private TreeViewListener mOnTreeViewListener;
    private FileWindowViewListener mFileWindowViewListener;
    private SelectManager mSelectManager;

    private class CustomOnSplitMoveListener implements SplitView.OnSplitMoveListener {
        /**
         * Smallest gap, in pixels like getX, kept between the divider and either edge of the root
         * layout.
         */
        final int minSplitMargin = 5;
        float startTouchX;
        float startTouchY;
        float startViewX;
        float startViewY;

        @Override
        public void onSplitMoveStart(float touchX, float touchY) {
            // Remembers the touch point and the divider's position at drag start, so onSplitMoving
            // can move the divider by the touch delta alone.
            startTouchX = touchX;
            startTouchY = touchY;

            startViewX = mSplitView.getX();
            startViewY = mSplitView.getY();
        }

        @Override
        public void onSplitMoving(float curTouchX, float curTouchY) {
            // Lays out all three panes from the dragged divider position, measuring against the
            // file_tree_root layout.
            Configuration config = mContext.getResources().getConfiguration();
            LinearLayout root = mContentView.findViewById(R.id.file_tree_root);
            int viewWidth = root.getWidth();
            int viewHeight = root.getHeight();
            // The divider thickness is stored in dp and converted to pixels before any arithmetic.
            int splitSize = mDpDx.dpToDx(mPreferenceDataUtil.getSplitSize());

            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    float windowWidth;
                    // Example: divider started at x=300 and the touch moved from 100 to 160,
                    // giving 360; with viewWidth 1000 and splitSize 20 the allowed range is 5 to
                    // 975.
                    float splitViewX = startViewX + (curTouchX - startTouchX);
                    if (minSplitMargin > splitViewX) {
                        splitViewX = minSplitMargin;
                    } else if (viewWidth - (minSplitMargin + splitSize) < splitViewX) {
                        splitViewX = viewWidth - (minSplitMargin + splitSize);
                    }
                    // The window takes the remaining width: 1000 - 20 - 360 = 620 in the example
                    // above.
                    windowWidth = viewWidth - splitSize - splitViewX;

                    setViewRect(mFileTreeView, 0, 0, splitViewX, viewHeight);
                    setViewRect(mSplitView, splitViewX, 0, splitSize, viewHeight);
                    setViewRect(mFileWindowView, splitViewX + splitSize, 0, windowWidth, viewHeight);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    float windowHeight;
                    // Same clamping as landscape, but along the height, so the tree is above and
                    // the window below.
                    float splitViewY = startViewY + (curTouchY - startTouchY);
                    if (minSplitMargin > splitViewY) {
                        splitViewY = minSplitMargin;
                    } else if (viewHeight - (minSplitMargin + splitSize) < splitViewY) {
                        splitViewY = viewHeight - (minSplitMargin + splitSize);
                    }
                    windowHeight = viewHeight - splitSize - splitViewY;

                    setViewRect(mFileTreeView, 0, 0, viewWidth, splitViewY);
                    setViewRect(mSplitView, 0, splitViewY, viewWidth, splitSize);
                    setViewRect(mFileWindowView, 0, splitViewY + splitSize, viewWidth, windowHeight);
                    break;
            }
        }

        /**
         * Nothing to finish here, because each move has already applied its layout.
         */
        @Override
        public void onSplitMoveEnd(float curX, float curY) {

        }
    }

    /**
     * Only settings helpers are made here; the views exist after createView.
     */
    public FileViewContent(Context context, SelectManager selectManager) {
        mContext = context;
        mPreferenceDataUtil = new PreferenceDataUtil(context);
        mDpDx = new DpDx(mContext);
        mSelectManager = selectManager;
    }

    /**
     * Children are inserted directly below the parent row, which is why the adapter is told the
     * range starts at position + 1.
     */
    public void addTreeItemData(int position, ArrayList<TreeItemData> childList) {
        mFileTreeView.addChildItem(position, childList);
        mFileTreeView.getAdapter().notifyItemRangeInserted(position + 1, childList.size());
    }

    /**
     * Results are appended to dstTree and dstWindow, which are not cleared. Folders go into both
     * lists; files go into the tree only when two-screen mode is off, since otherwise the window
     * shows them.
     */
    public void convertToItemData(ArrayList<FileEx> src, ArrayList<TreeItemData> dstTree, ArrayList<FileWindowItemData> dstWindow) {
        boolean is2Screen = mPreferenceDataUtil.get2Screen();
        FileEx fileEx;
        ArrayList<FileEx> dirList = new ArrayList<FileEx>();
        ArrayList<FileEx> fileList = new ArrayList<FileEx>();

        // 分離
        for (int i = 0; i < src.size(); i++) {
            fileEx = src.get(i);
            if (fileEx.isFolder()) {
                dirList.add(fileEx);
            } else {
                fileList.add(fileEx);
            }
        }

        // Names are compared with String.compareTo, so the order is case-sensitive: "Zeta" sorts
        // before "alpha".
        Collections.sort(dirList, new FileExNameComparator());
        Collections.sort(fileList, new FileExNameComparator());

        for (int i = 0; i < dirList.size(); i++) {
            fileEx = dirList.get(i);
            dstTree.add(new TreeItemData(R.mipmap.icon_folder, fileEx.getName(), fileEx));
            dstWindow.add(new FileWindowItemData(R.mipmap.icon_folder, fileEx.getName(), fileEx));
        }

        for (int i = 0; i < fileList.size(); i++) {
            fileEx = fileList.get(i);

            String fileName = fileEx.getName();
            // The icon is picked from the file name alone.
            int rsID = MimeUtil.getResourceID(fileName);

            if (!is2Screen) {
                // 非同時のみTreeViewにもいれる
                dstTree.add(new TreeItemData(rsID, fileName, fileEx));
            }
            dstWindow.add(new FileWindowItemData(rsID, fileName, fileEx));
        }
    }

    public View createView(final FrameLayout baseLayout, TreeViewListener treeViewListener, FileWindowViewListener fileWindowViewListener) {
        mBaseLayout = baseLayout;
        mOnTreeViewListener = treeViewListener;
        mFileWindowViewListener = fileWindowViewListener;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so the caller must attach the returned view.
        mContentView = inflater.inflate(R.layout.file_tree, null);

        mFileTreeView = mContentView.findViewById(R.id.file_tree_view);
        mSplitView = mContentView.findViewById(R.id.file_split_view);
        mFileWindowView = mContentView.findViewById(R.id.file_list_view);

        mFileTreeView.setListener(mOnTreeViewListener);
        mFileWindowView.setListener(mFileWindowViewListener);

        mSplitView.setOnSplitMoveListener(mCustomOnSplitMoveListener);

        mFileTreeView.setSelectManager(mSelectManager);
        mFileWindowView.setSelectManager(mSelectManager);

        // updateSetting sizes the panes at once from the current sizes, which can still be zero
        // before the first layout, so setUpViewSize repeats the sizing when a layout pass
        // completes.
        updateSetting();
        this.setUpViewSize();

        return mContentView;
    }

    /**
     * Removes the row and puts it back at the same index, so whatever else remove took out with it
     * is gone while the row stays. The adapter is not notified here.
     */
    public void deleteChildTreeItemData(int position) {
        TreeArrayList dataList = mFileTreeView.getItemDataList();

        TreeItemData itemData = dataList.get(position);
        dataList.remove(position);
        dataList.add(position, itemData);
    }

    public void deleteFileTreeChildItemData(int position) {
        TreeArrayList dataList = mFileTreeView.getItemDataList();

        if (position < dataList.size()) {
            int oldSize = dataList.size();
            TreeItemData itemData = dataList.get(position);
            dataList.remove(position);
            int newSize = dataList.size();
            dataList.add(position, itemData);
            // The size drop is measured before the item is re-added, so it counts the row itself,
            // which stays; the rest are the rows removed below it.
            int range = oldSize - newSize - 1;
            if (range > 0) {
                // for Graphics Update
                mFileTreeView.getAdapter().notifyItemRangeRemoved(position + 1, range);
            }
        }
    }

    public void deleteFileTreeItemData(int position) {
        TreeArrayList dataList = mFileTreeView.getItemDataList();

        if (position < dataList.size()) {
            int oldSize = dataList.size();
            // The row goes with its children.
            dataList.remove(position);
            // for Graphics Update
            mFileTreeView.getAdapter().notifyItemRangeRemoved(position, oldSize - dataList.size());

            // The selection moves up one when the deleted row was at or above it.
            int selectPos = mFileTreeView.getSelectPosition();
            // selectPos > 0 keeps the selection from going below 0. Deleting row 2 with row 5
            // selected moves the selection to 4, and deleting the selected row itself selects the
            // row above.
            if (selectPos > 0 && position <= selectPos) {
                mFileTreeView.setSelectPosition(selectPos - 1);
            }
        }
    }

    public void deleteFileWindowItemData(int position) {
        ArrayList<FileWindowItemData> dataList = mFileWindowView.getItemDataList();

        if (position < dataList.size()) {
            // Unlike the tree deletions, no adapter notification is sent here.
            dataList.remove(position);

            int selectPos = mFileWindowView.getSelectPosition();
            if (selectPos > 0 && position <= selectPos) {
                mFileWindowView.setSelectPosition(selectPos - 1);
            }
        }
    }

    public void deleteFileWindowItemData(FileWindowItemData chkItemData) {
        // The row's extra is expected to hold its FileEx; a different type fails the cast.
        this.deleteFileWindowItemData((FileEx) chkItemData.getExtra());
    }

    public void deleteFileWindowItemData(FileEx target) {
        ArrayList<FileWindowItemData> dataList = mFileWindowView.getItemDataList();

        for (int i = 0; i < dataList.size(); i++) {
            // Matches by identity (==), so only the same FileEx instance counts, and only the
            // first match is removed. The selection is not adjusted.
            if ((FileEx) dataList.get(i).getExtra() == target) {
                dataList.remove(i);
                break;
            }
        }
    }

    public TreeItemData getFileTreeItemData(int position) {
        ArrayList<TreeItemData> dataList = mFileTreeView.getItemDataList();
        // Out-of-range positions, negative included, give null instead of throwing.
        if (0 <= position && position < dataList.size()) {
            return dataList.get(position);
        }

        return null;
    }

    public TreeItemData getSelectFileTreeItemData() {
        ArrayList<TreeItemData> dataList = mFileTreeView.getItemDataList();

        int selectPos = mFileTreeView.getSelectPosition();
        if (selectPos >= 0 && selectPos < dataList.size()) {
            return dataList.get(selectPos);
        }

        return null;
    }

    public void invalidate() {
        // Both views are made visible even when two-screen mode had hidden the window. The tree
        // asks for focus last, so it ends focused if both can take focus.
        mFileWindowView.setVisibility(View.VISIBLE);
        mFileWindowView.requestFocus();
        mFileWindowView.invalidate();

        mFileTreeView.setVisibility(View.VISIBLE);
        mFileTreeView.requestFocus();
        mFileTreeView.invalidate();
    }

    public void scrollToPositionForTree(int position) {
        TreeArrayList dataList = mFileTreeView.getItemDataList();

        if (position < dataList.size()) {
            mFileTreeView.getLayoutManager().scrollToPosition(position);
        }
    }

    public int searchTreePosition(int searchPos, FileEx target) {
        TreeArrayList dataList = mFileTreeView.getItemDataList();

        FileEx dataFileEx;
        // Linear scan from searchPos, skipping DriveRoot rows and matching by identity; -1 means
        // no row at or after searchPos holds target.
        while (searchPos < dataList.size()) {
            dataFileEx = (FileEx) dataList.get(searchPos).getExtra();
            if (!(dataFileEx instanceof DriveRoot)) {
                if (dataFileEx == target) {
                    return searchPos;
                }
            }

            searchPos++;
        }
        return -1;
    }

    public void setTreeItemData(ArrayList<FileEx> rootList) {
        // The window is reset to an empty list with no tree folder behind it.
        mFileTreeView.setItemDataList(rootList);
        // 配下のList
        mFileWindowView.setItemDataList(FileWindowView.TREE_FOLDER_NO_POSITION, new ArrayList<FileWindowItemData>());
    }

    public void setUpViewSize() {
        LinearLayout root = mContentView.findViewById(R.id.file_tree_root);
        ViewTreeObserver treeObs = root.getViewTreeObserver();
        // The listener removes itself after the first layout pass, so each call sizes the panes
        // once.
        treeObs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setUpViewSizeImp();

                LinearLayout root = mContentView.findViewById(R.id.file_tree_root);
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setUpViewSizeImp() {
        Configuration config = mContext.getResources().getConfiguration();

        // Sizes come from the base layout, whereas dragging measures file_tree_root.
        int viewWidth = mBaseLayout.getWidth();
        int viewHeight = mBaseLayout.getHeight();
        Debug.Develop("setUpViewSize width=" + viewWidth + " height=" + viewHeight);

        int splitSize = mDpDx.dpToDx(mPreferenceDataUtil.getSplitSize());

        if (mPreferenceDataUtil.get2Screen()) {
            int treeWidth;
            int treeHeight;

            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Example: width 1000 and splitSize 20 give a tree of 480, the divider at 480,
                    // and the window at 500 with width 500.
                    treeWidth = (viewWidth / 2) - splitSize;

                    setViewRect(mFileTreeView, 0, 0, treeWidth, viewHeight);
                    setViewRect(mSplitView, treeWidth, 0, splitSize, viewHeight);
                    setViewRect(mFileWindowView, treeWidth + splitSize, 0, viewWidth - splitSize - treeWidth, viewHeight);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    treeHeight = (viewHeight / 2) - splitSize;

                    setViewRect(mFileTreeView, 0, 0, viewWidth, treeHeight);
                    setViewRect(mSplitView, 0, treeHeight, viewWidth, splitSize);
                    setViewRect(mFileWindowView, 0, treeHeight + splitSize, viewWidth, viewHeight - splitSize - treeHeight);
                    break;
            }
        } else {
            // Only the tree is sized, since updateSetting has hidden the other two views in this
            // mode.
            setViewRect(mFileTreeView, 0, 0, viewWidth, viewHeight);
        }
    }

    private void setViewRect(View layout, float left, float top, float width, float height) {
        RelativeLayout.LayoutParams lp;
        // Panes are placed with RelativeLayout margins, and float positions are truncated to whole
        // pixels.
        lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        lp.setMargins((int) left, (int) top, 0, 0);
        layout.setLayoutParams(lp);
    }

    public void update() {
        mFileTreeView.update();
        mFileWindowView.update();
    }

    public void updateFileTreeItemData(int position, FileEx src) {
        ArrayList<TreeItemData> dataList = mFileTreeView.getItemDataList();

        if (position < dataList.size()) {
            TreeItemData data = dataList.get(position);

            data.setTitle(src.getName());
            data.setExtra(src);
        }
    }

    public void updateFileWindowItemData(int position, FileEx src) {
        ArrayList<FileWindowItemData> dataList = mFileWindowView.getItemDataList();

        if (position < dataList.size()) {
            FileWindowItemData data = dataList.get(position);

            data.setTitle(src.getName());
            data.setExtra(src);
        }
    }

    public void updateSetting() {
        if (mPreferenceDataUtil.get2Screen()) {
            mFileWindowView.setVisibility(View.VISIBLE);
            mSplitView.setVisibility(View.VISIBLE);

            // A zero-delta drag records the divider's current position and lays out the panes
            // around it, clamped to the margins.
            mCustomOnSplitMoveListener.onSplitMoveStart(0, 0);
            mCustomOnSplitMoveListener.onSplitMoving(0, 0);
        } else {
            mFileWindowView.setVisibility(View.GONE);
            mSplitView.setVisibility(View.GONE);
        }
        mFileTreeView.setupSetting();
        mFileWindowView.setupSetting();

        // This half split then replaces the layout just set from the divider's position.
        setUpViewSizeImp();

        this.update();
    }

    public void updateTreeItemData(int position, ArrayList<TreeItemData> newChildList) {
        // Read before removeChild runs, because the open state decides below whether the folder is
        // reopened.
        boolean isOpen = mFileTreeView.isOpenFolder(position);
        TreeArrayList dataList = mFileTreeView.getItemDataList();

        TreeItemData treeItemData = dataList.get(position);

        int oldSize = dataList.size();

        // try close
        dataList.removeChild(position);
        int newSize = dataList.size();
        int range = oldSize - newSize;
        // Nothing was removed when the folder had no visible children, so no notification is sent.
        if (range > 0) {
            // for Graphics Update
            mFileTreeView.getAdapter().notifyItemRangeRemoved(position + 1, range);
        }

        // A folder that was closed stays closed, and newChildList is not used.
        if (isOpen) {
            // try open
            mFileTreeView.addChildItem(position, newChildList);

            // for Graphics Update
            mFileTreeView.getAdapter().notifyItemRangeInserted(position + 1, newChildList.size());
        }
    }

    private class FileExNameComparator implements Comparator<FileEx> {

        @Override
        public int compare(FileEx lhs, FileEx rhs) {
            String lName = lhs.getName();
            String rName = rhs.getName();
            // Lexicographic by UTF-16 code units.
            return lName.compareTo(rName);
        }
    }

    public void changeViewForOrientation() {
        // Sizing waits for the next layout pass, when the new orientation's dimensions are known.
        setUpViewSize();
    }

    /**
     * 選択されたリストをクリア。
     */
    public void clearCheckedFileWindowItemData() {
        mFileWindowView.clearCheckedFileWindowItemData();
    }

    public void deleteTreeItemData(int position) {
        mFileTreeView.deleteItemData(position);
    }

    public ArrayList<FileWindowItemData> getCheckedFileWindowItemData() {
        return mFileWindowView.getCheckedFileWindowItemData();
    }

    public ArrayList<FileWindowItemData> getFileWindowItemData() {
        return mFileWindowView.getItemDataList();
    }

    public int getSelectFileTreeItemPosition() {
        return mFileTreeView.getSelectPosition();
    }

    /**
     * TREE_FOLDER_NO_POSITION is what the window holds right after setTreeItemData.
     */
    public int getTreeFolderPositionForFileWindow() {
        return mFileWindowView.getTreeFolderPosition();
    }

    public void requestFocusPositionForFileTree(int position) {
        mFileTreeView.requestFocusPosition(position);
    }

    public void requestFocusPositionForFileWindow(int position) {
        mFileWindowView.requestFocusPosition(position);
    }

    public void setWindowItemData(int position, ArrayList<FileWindowItemData> childList) {
        mFileWindowView.setItemDataList(position, childList);
    }
}
