/*
 * Frame that hosts a vertical RecyclerView of file window rows and connects its adapter to an
 * outside listener. Row and icon taps arrive from FileWindowItemListAdapter through the on*
 * methods. These first move mSelectPosition and rebind the affected rows, then forward to the
 * FileWindowViewListener if one is set, and a plain item tap also reports to the SelectManager.
 * The item list is one shared instance held here and read by the adapter, so setItemDataList
 * replaces its contents in place. requestFocusPosition defers scrolling and focusing to a posted
 * runnable.
 */
package net.jallanor.filemanager.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.jallanor.filemanager.screen.main.SelectManager;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.util.develop.Debug;

public class FileWindowView extends FrameLayout {
    private ArrayList<FileWindowItemData> mItemDataList;
    private FileWindowViewListener mFileWindowViewListener;
    private Handler mHandler = new Handler();
    /**
     * One runnable is reused for every focus request, so removing it from the handler cancels any
     * earlier pending request.
     */
    private DoSetFocusRunnable mDoSetFocusRunnable;
    private FileWindowItemListAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Must be set via setSelectManager before any row is tapped, since onItemSelect calls it
     * without a null check.
     */
    private SelectManager mSelectManager;

    private int mSelectPosition;
    public static int TREE_FOLDER_NO_POSITION = -1;
    /**
     * Position passed to setItemDataList, or TREE_FOLDER_NO_POSITION before the first call.
     */
    private int mTreeFolderPosition;

    public void setSelectManager(SelectManager selectManager) {
        mSelectManager = selectManager;
        mSelectManager.setFileWindowItemListAdapter(mAdapter);
    }

    private class DoSetFocusRunnable implements Runnable {
        private int mFocusPosition;

        public void setFocusPosition(int focusPosition) {
            mFocusPosition = focusPosition;
        }

        @Override
        public void run() {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            // The scroll takes effect on the next layout, so the holder below can still be null
            // when the target row was off screen; that case is only logged.
            layoutManager.scrollToPosition(mFocusPosition);
            RecyclerView.ViewHolder itemViewHolder = mRecyclerView.findViewHolderForAdapterPosition(mFocusPosition);
            if (itemViewHolder != null) {
                FileWindowItemListAdapter.ItemViewHolder fileWindowItemViewHolder = (FileWindowItemListAdapter.ItemViewHolder) itemViewHolder;
                fileWindowItemViewHolder.rootView.requestFocusFromTouch();
            }
            else {
                Debug.Develop("itemViewHolderが見つからなかった");
            }
        }
    }

    public FileWindowView(@NonNull Context context) {
        super(context);
        // The list and the runnable must exist before onInit, which hands the list to the adapter.
        mItemDataList = new ArrayList<>();
        mDoSetFocusRunnable = new DoSetFocusRunnable();
        mSelectPosition = 0;
        mTreeFolderPosition =  TREE_FOLDER_NO_POSITION;
        onInit();
    }

    private void notifyPositionChange(int nextSelectPosition)
    {
        // Rebinds the old and new rows only when the position actually changes; for example,
        // moving from 1 to 4 rebinds rows 1 and 4.
        if (mSelectPosition != nextSelectPosition)
        {
            mAdapter.notifyItemChanged(mSelectPosition);
            mSelectPosition = nextSelectPosition;
            mAdapter.notifyItemChanged(mSelectPosition);
        }
        else
        {
            mSelectPosition = nextSelectPosition;
        }
    }

    private void onInit() {
        mRecyclerView = new RecyclerView(getContext());
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext()));

        mAdapter = new FileWindowItemListAdapter(this, mItemDataList);
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Without an animator, notifyItemChanged rebinds rows directly with no cross-fade.
        mRecyclerView.setItemAnimator(null);

        // Runs last because it reads the adapter back from mRecyclerView.
        setupSetting();
    }

    public FileWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mItemDataList = new ArrayList<>();
        mDoSetFocusRunnable = new DoSetFocusRunnable();
        mSelectPosition = 0;
        mTreeFolderPosition = TREE_FOLDER_NO_POSITION;
        onInit();
    }

    public FileWindowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemDataList = new ArrayList<>();
        mDoSetFocusRunnable = new DoSetFocusRunnable();
        mSelectPosition = 0;
        mTreeFolderPosition = TREE_FOLDER_NO_POSITION;
        onInit();
    }

    public void addChildItem(ArrayList<FileWindowItemData> fileWindowItemData) {
        // Appends to the shared list, but only the previously focused row is notified here, so the
        // new rows appear on a later notification such as update().
        mItemDataList.addAll(fileWindowItemData);
        mAdapter.resetCurrentFocusPosition();
    }

    public void clearCheckedFileWindowItemData() {
        mAdapter.clearCheckedFileWindowItemData();
    }

    public ArrayList<FileWindowItemData> getCheckedFileWindowItemData() {
        return mAdapter.getCheckedFileWindowItemData();
    }

    public ArrayList<FileWindowItemData> getItemDataList() {
        // Live list shared with the adapter, so changes made through it need an adapter
        // notification to show.
        return mItemDataList;
    }

    public FileWindowViewListener getListener() {
        return mFileWindowViewListener;
    }

    public FileWindowItemData getSelectItemData() {
        // Requires mSelectPosition to be in range; requestFocusPosition(NO_FOCUS_POSITION) sets it
        // to -1.
        return mItemDataList.get(mSelectPosition);
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public int getTreeFolderPosition() {
        return mTreeFolderPosition;
    }

    public void onIconLongSelect(int position, FileWindowItemData fileWindowItemData) {
        notifyPositionChange(position);
        if (mFileWindowViewListener != null) {
            mFileWindowViewListener.onIconLongSelect(position, fileWindowItemData);
        }
    }

    public void onIconSelect(int position, FileWindowItemData fileWindowItemData) {
        notifyPositionChange(position);
        if (mFileWindowViewListener != null) {
            mFileWindowViewListener.onIconSelect(position, fileWindowItemData);
        }
    }

    public void onItemLongSelect(int position, FileWindowItemData fileWindowItemData) {
        notifyPositionChange(position);
        if (mFileWindowViewListener != null) {
            mFileWindowViewListener.onItemLongSelect(position, fileWindowItemData);
        }
    }

    public void onItemSelect(int position, FileWindowItemData fileWindowItemData) {
        // Only a plain item tap reports to the SelectManager, tagged as the WINDOW area.
        mSelectManager.setSelect(SelectManager.Area.WINDOW, position);

        notifyPositionChange(position);
        if (mFileWindowViewListener != null) {
            mFileWindowViewListener.onItemSelect(position, fileWindowItemData);
        }
    }

    public void requestFocusPosition(int position) {
        // Clearing resets the adapter highlight and sets the selection to -1 directly, without
        // rebinding the previously selected row.
        if (position == FileWindowItemListAdapter.NO_FOCUS_POSITION) {
            mAdapter.resetCurrentFocusPosition();
            setSelectPosition(-1);
        }
        else {
            notifyPositionChange(position);
            mHandler.removeCallbacks(mDoSetFocusRunnable);
            mDoSetFocusRunnable.setFocusPosition(position);
            mHandler.post(mDoSetFocusRunnable);
        }
    }

    public void setItemDataList(int treeFolderPosition, ArrayList<FileWindowItemData> itemDataList) {
        mTreeFolderPosition = treeFolderPosition;
        // Removal is notified before insertion; with 3 old and 5 new rows it removes 0..2, then
        // inserts 0..4.
        int oldItemCount = mItemDataList.size();
        // clear and addAll keep the same list instance, which the adapter still holds.
        mItemDataList.clear();
        mAdapter.notifyItemRangeRemoved(0, oldItemCount);
        int newItemCount = itemDataList.size();
        mItemDataList.addAll(itemDataList);
        mAdapter.notifyItemRangeInserted(0, newItemCount);
    }

    public void setListener(FileWindowViewListener fileWindowViewListener) {
        mFileWindowViewListener = fileWindowViewListener;
    }

    public void setSelectPosition(int selectPosition) {
        // Stores the position without rebinding any row.
        mSelectPosition = selectPosition;
    }

    public void setupSetting()
    {
        // Preferences are read on each call, so calling it again applies changed colors.
        PreferenceDataUtil preferenceDataUtil = new PreferenceDataUtil(getContext());
        int foreColor = preferenceDataUtil.getFontColor();
        FileWindowItemListAdapter fileWindowItemListAdapter = (FileWindowItemListAdapter)mRecyclerView.getAdapter();
        fileWindowItemListAdapter.setTextColor(foreColor);

        int backColor = preferenceDataUtil.getBackgroundColor();
        setBackgroundColor(backColor);
    }

    public void update() {
        // RecyclerViewからAdapterを取り出し、中のデータが変更されたことを通知する
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
