/*
 * Shows a tree as a flat RecyclerView list of TreeItemData, where each row's getDeep() value gives
 * its nesting and a node's children are the rows right after it with greater depth. Tapping a row
 * calls onItemSelect, which either asks the TreeViewListener for children and inserts them one
 * level deeper, or removes the deeper run that follows the row once the listener agrees.
 * selectPosition marks the highlighted row, and requestFocusPosition moves it and queues a
 * Runnable that scrolls to the row and gives it focus. The list is given to the adapter once in
 * initView, so every change is made to that same list and then reported to the adapter.
 */
package net.jallanor.filemanager.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.jallanor.filemanager.screen.main.SelectManager;
import net.jallanor.util.develop.Debug;

/**
 * ツリー表示クラス
 */
public class TreeView extends RecyclerView {
    private TreeItemListAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view, and the focus Runnable runs there after the current call returns.
     */
    private Handler mHandler = new Handler();
    private SelectManager mSelectManager;

    /**
     * NO_FOCUS_POSITION clears focus in the adapter and stores it as selectPosition without
     * redrawing any row. Any other position redraws the old and new rows, cancels a focus task
     * still waiting and posts a new one, so only the latest request scrolls and focuses.
     */
    public void requestFocusPosition(int requestFocusPosition) {
        if (requestFocusPosition == TreeItemListAdapter.NO_FOCUS_POSITION) {
            mAdapter.resetCurrentFocusPosition();
            setSelectPosition(TreeItemListAdapter.NO_FOCUS_POSITION);
        } else {
            notifyPositionChange(requestFocusPosition);
            mHandler.removeCallbacks(mDoSetFocusRunnable);
            mDoSetFocusRunnable.setFocusPosition(requestFocusPosition);
            mHandler.post(mDoSetFocusRunnable);
        }
    }

    /**
     * Redraws the row losing the highlight and the row gaining it: moving from 2 to 5 calls
     * notifyItemChanged(2) and then notifyItemChanged(5). The first call must come before
     * selectPosition changes, or the old row would not be rebound.
     */
    private void notifyPositionChange(int requestFocusPosition) {
        if (selectPosition != requestFocusPosition) {
            mAdapter.notifyItemChanged(selectPosition);
            selectPosition = requestFocusPosition;
            mAdapter.notifyItemChanged(selectPosition);
        } else {
            selectPosition = requestFocusPosition;
        }
    }

    /**
     * Must run after initView has built the adapter, which every constructor does, because the
     * adapter is passed on to the manager here.
     */
    public void setSelectManager(SelectManager selectManager) {
        this.mSelectManager = selectManager;
        selectManager.setTreeItemListAdapter(mAdapter);
    }

    /**
     * Index of the highlighted row; starts at the first row and may hold NO_FOCUS_POSITION after
     * requestFocusPosition clears focus.
     */
    int selectPosition = 0;

    /**
     * Reads the list at selectPosition, so that index must be valid; this fails after focus is
     * cleared or once the row has been removed.
     */
    public TreeItemData getSelectMenuItemData() {
        return mItemDataList.get(selectPosition);
    }

    private TreeViewListener mTreeViewListener;

    /**
     * Used when no listener is set: every callback does nothing and onCloseItem returns true, so
     * onItemSelect still collapses open rows.
     */
    private class DummyTreeViewListener implements TreeViewListener {
        @Override
        public void onItemSelect(int position, TreeItemData treeItemData) {
        }

        @Override
        public void onItemLongSelect(int position, TreeItemData treeItemData) {

        }

        @Override
        public void onOpenItem(int position, TreeItemData itemData, ArrayList<TreeItemData> outputList) {

        }

        @Override
        public boolean onCloseItem(int position, TreeItemData itemData) {
            return true;
        }
    }

    /**
     * Holds one position that is read only when run() executes, so a later setFocusPosition made
     * before then changes which row gets focus.
     */
    private class DoSetFocusRunnable implements Runnable {
        private int mFocusPosition;

        @Override
        public void run() {
            getLayoutManager().scrollToPosition(mFocusPosition);
            // A holder exists only for rows already laid out; right after scrolling or inserting,
            // the row may not be bound yet, and then focus is skipped with a log message.
            ViewHolder baseViewHolder = findViewHolderForAdapterPosition(mFocusPosition);
            if (baseViewHolder != null) {
                ((TreeItemListAdapter.ItemViewHolder) baseViewHolder).baseView.requestFocusFromTouch();
            } else {
                Debug.Develop("itemViewHolderが見つからなかった");
            }
        }

        public void setFocusPosition(int focusPosition) {
            this.mFocusPosition = focusPosition;
        }
    }

    private DoSetFocusRunnable mDoSetFocusRunnable = new DoSetFocusRunnable();

    /**
     * Called from each constructor; field initializers have already run by then, so mItemDataList
     * is non-null when given to the adapter.
     */
    protected void initView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(mLinearLayoutManager);
        addItemDecoration(new CustomDividerItemDecoration(getContext()));
        mAdapter = new TreeItemListAdapter(this, mItemDataList);
        this.setAdapter(mAdapter);
        // With no item animator, the insert, remove and change notifications used in this class
        // update rows at once without animation.
        this.setItemAnimator(null);
    }

    public TreeView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TreeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TreeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * ツリーのリストで並んでいるアイテムは、同じインスタンスを何度も使いまわしている。
     * onItemSelectLong()等で選択された場合はselectPositionを持っておく
     *
     * @param treeItemData 選択されたアイテム
     */
    public void onItemLongSelect(int position, TreeItemData treeItemData) {
        // A long press moves the highlight but, unlike onItemSelect, neither tells the
        // SelectManager nor opens or closes the row.
        notifyPositionChange(position);
        if (mTreeViewListener != null) {
            mTreeViewListener.onItemLongSelect(position, treeItemData);
        }

    }

    private TreeArrayList mItemDataList = new TreeArrayList();

    public TreeArrayList getItemDataList() {
        return mItemDataList;
    }

    /**
     * A row counts as open when the row after it is deeper: depth 1 at index 3 and depth 2 at
     * index 4 gives true. The last row and an index at or past the end give false.
     */
    public boolean isOpenFolder(int position) {

        if (position < mItemDataList.size()) {
            int next = position + 1;
            if (next < mItemDataList.size()) {
                if (mItemDataList.get(position).getDeep() < mItemDataList.get(next).getDeep()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Sets each child one level below the parent and inserts the children right after it in order:
     * a parent at 4 with depth 1 and three children puts them at 5, 6 and 7 with depth 2. The
     * adapter is not notified, so the caller must call update or a notify method.
     */
    public void addChildItem(int position, ArrayList<TreeItemData> treeItemDatas) {
        TreeItemData itemData = getItemDataList().get(position);
        for (int i = 0; i < treeItemDatas.size(); i++) {
            TreeItemData data = treeItemDatas.get(i);
            data.setDeep(itemData.getDeep() + 1);
            mItemDataList.add(position + i + 1, data);
        }
    }

    /**
     * itemを選択した場合の処理を追加する。
     *
     * @param position 選択されたアイテム
     */
    public void onItemSelect(int position, TreeItemData treeItemData) {
        // mSelectManager must already be set through setSelectManager, or this line fails.
        mSelectManager.setSelect(SelectManager.Area.TREE, position);
        notifyPositionChange(position);

        // Falls back to the do-nothing listener so the calls below need no null checks.
        TreeViewListener treeViewListener = mDummyTreeViewListener;
        if(mTreeViewListener!=null){
            treeViewListener = mTreeViewListener;
        }
        treeViewListener.onItemSelect(position, treeItemData);
        TreeItemData targetItemData = mItemDataList.get(position);
        TreeItemData nextTreeItemData = null;
        // The last row has no next row, so it always goes to the open branch at the end.
        if (mItemDataList.size() > (position + 1)) {
            nextTreeItemData = mItemDataList.get(position + 1);
        }
        if (nextTreeItemData != null) {
            // A next row that is not deeper means this row is closed, so the listener fills
            // treeItemDatas and those rows are inserted one level deeper just after it.
            if (nextTreeItemData.getDeep() <= treeItemData.getDeep()) {
                ArrayList<TreeItemData> treeItemDatas = new ArrayList<>();
                treeViewListener.onOpenItem(position, targetItemData, treeItemDatas);
                for (int i = 0; i < treeItemDatas.size(); i++) {
                    TreeItemData data = treeItemDatas.get(i);
                    data.setDeep(treeItemData.getDeep() + 1);
                    mItemDataList.add(position + i + 1, data);
                }
                if (treeItemDatas.size() > 0) {
                    getAdapter().notifyItemRangeInserted(position + 1, treeItemDatas.size());
                }
            }else{
                // The listener may refuse the close by returning false; then nothing is removed
                // and only this row is redrawn.
                boolean ret = treeViewListener.onCloseItem(position, targetItemData);
                if(ret) {
                    int beforeSize = mItemDataList.size();
                    boolean deleteItem = true;
                    // Removes rows after position while they are deeper than the selected row.
                    // With depths [0, 1, 2, 1, 0] and position 0, the rows at depth 1, 2 and 1 go
                    // and the loop stops at the next depth-0 row, so change is 3 and
                    // notifyItemRangeRemoved(1, 3) runs.
                    while (deleteItem) {
                        if (mItemDataList.size() > (position + 1)) {
                            TreeItemData nextItem = mItemDataList.get(position + 1);
                            if (treeItemData.getDeep() < nextItem.getDeep()) {
                                mItemDataList.remove(position + 1);
                            } else {
                                deleteItem = false;
                            }
                        } else {
                            deleteItem = false;
                        }
                    }
                    int change = beforeSize - mItemDataList.size();
                    if (change > 0) {
                        // Drops cached row views before the removal notice, so the rows that move
                        // up are bound to fresh views.
                        getRecycledViewPool().clear();
                        getAdapter().notifyItemRangeRemoved(position + 1, change);
                    }
                }else{
                    getAdapter().notifyItemChanged(position);
                }
            }
        } else {
            ArrayList<TreeItemData> treeItemDatas = new ArrayList<>();
            treeViewListener.onOpenItem(position, targetItemData, treeItemDatas);
            for (int i = 0; i < treeItemDatas.size(); i++) {
                TreeItemData data = treeItemDatas.get(i);
                data.setDeep(treeItemData.getDeep() + 1);
                mItemDataList.add(position + i + 1, data);
            }
            if (treeItemDatas.size() > 0) {
                getAdapter().notifyItemRangeInserted(position + 1, treeItemDatas.size());
            }
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public TreeViewListener getListener() {
        return mTreeViewListener;
    }

    public void setListener(TreeViewListener treeViewListener) {
        this.mTreeViewListener = treeViewListener;
    }

    /**
     * Removes only that one row, leaving any deeper rows that followed it in place, and redraws
     * the whole list; an index at or past the end is ignored.
     */
    public void deleteItemData(int position) {
        if (position < mItemDataList.size()) {
            mItemDataList.remove(position);
            update();
        }
    }

    /**
     * Only stores the index; no row is redrawn.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Refills the same list instance the adapter was given instead of replacing the field; the
     * caller must call update afterwards to show the new rows.
     */
    public void setItemDataList(TreeArrayList itemList) {
        mItemDataList.clear();
        mItemDataList.addAll(itemList);
    }

    public void update() {
        getAdapter().notifyDataSetChanged();
    }

    private DummyTreeViewListener mDummyTreeViewListener = new DummyTreeViewListener();
}
