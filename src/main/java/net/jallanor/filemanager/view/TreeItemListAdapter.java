/*
 * A RecyclerView adapter that shows the entries of a TreeArrayList, one row per item, and
 * highlights one focused position. Taps and long presses on a row or its root layout are turned
 * into positions through the attached RecyclerView and passed to TreeView.onItemSelect or
 * onItemLongSelect. Binding sets the highlight, the icon, the title, the summary, and the
 * connector's width and ancestors from the item. Colours and focus are held here; changing focus
 * rebinds only the rows involved.
 */
package net.jallanor.filemanager.view;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.jallanor.filemanager.R;

/**
 * Class Tree Item List Adapter
 */
public class TreeItemListAdapter extends RecyclerView.Adapter<TreeItemListAdapter.ItemViewHolder>  {
    /**
     * The -1 value marks that no row is focused.
     */
    public static int NO_FOCUS_POSITION = -1;
    private int mCurrentFocusPosition = NO_FOCUS_POSITION;
    /**
     * 0 is the ARGB value of fully transparent black, so the highlight is invisible until
     * setCurrentFocusColor is called.
     */
    private int mCurrentFocusColor = 0;  // 当前焦点颜色
    /**
     * Also 0, so title and summary text is transparent until setTextColor is called.
     */
    private int mColor = 0;  // 文字颜色
    private Handler mHandler = new Handler();
    /**
     * Set in onAttachedToRecyclerView; the click handlers need it to map a view to its position.
     */
    private RecyclerView mRecycler;

    public TreeItemListAdapter(TreeView treeView, TreeArrayList treeItemDataList) {
        mTreeView = treeView;
        mTreeItemDataList = treeItemDataList;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout mRootLinearLayout;
        public TextView mTitleTextView;
        public TextView mSummaryTextView;
        public TreeConnectView mTreeConnectView;
        public LinearLayout mImageLinearLayout;
        public ImageView mImageView;
        View baseView;
        public Handler mHandler = new Handler();

        public ItemViewHolder(View v) {
            super(v);

            baseView = v;

            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = mRecycler.getChildAdapterPosition(v);
                    // Positions outside the list, as -1 for a row being removed, are ignored.
                    if(0 <= adapterPosition && adapterPosition < mTreeItemDataList.size()){
                        mTreeView.onItemSelect(adapterPosition, mTreeItemDataList.get(adapterPosition));
                    }
                }
            });
            baseView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = mRecycler.getChildAdapterPosition(v);
                    if(0 <= adapterPosition && adapterPosition < mTreeItemDataList.size()){
                        mTreeView.onItemLongSelect(adapterPosition, mTreeItemDataList.get(adapterPosition));
                    }
                    // Returning true takes the long press, so a plain click does not follow it.
                    return true;
                }
            });
            mRootLinearLayout = baseView.findViewById(R.id.tree_item_data_root_layout);
            mRootLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The root layout's parent is passed, so this relies on the root layout being
                    // a direct child of the row view.
                    int adapterPosition = mRecycler.getChildAdapterPosition((View) v.getParent());
                    if(0 <= adapterPosition && adapterPosition < mTreeItemDataList.size()){
                        mTreeView.onItemSelect(adapterPosition, mTreeItemDataList.get(adapterPosition));
                    }
                }
            });
            mRootLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = mRecycler.getChildAdapterPosition((View) v.getParent());
                    if(0 <= adapterPosition && adapterPosition < mTreeItemDataList.size()){
                        mTreeView.onItemLongSelect(adapterPosition, mTreeItemDataList.get(adapterPosition));
                    }
                    return true;
                }
            });
            mTreeConnectView = baseView.findViewById(R.id.base_menu_item_tree_cnnect_view);
            mImageLinearLayout = baseView.findViewById(R.id.base_menu_item_image_layout);
            mImageView = baseView.findViewById(R.id.base_menu_item_image_image);
            mTitleTextView = baseView.findViewById(R.id.base_menu_item_title);
            mSummaryTextView = baseView.findViewById(R.id.base_menu_item_image_summary);
        }

        public View getBaseView(){
            return baseView;
        }
    }

    ArrayList<TreeItemData> mTreeItemDataList;
    private TreeView mTreeView;

    /**
     * Returns null when nothing is focused.
     */
    public TreeItemData getCurrentTreeItemData(){
        if(mCurrentFocusPosition != NO_FOCUS_POSITION){
            return mTreeItemDataList.get(mCurrentFocusPosition);
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycler = recyclerView;
    }

    /**
     * Rebinds both the old and the new position, so the old row loses its highlight and the new
     * one gets it. For example, moving focus from 3 to 5 rebinds rows 3 and 5. The range checks
     * skip NO_FOCUS_POSITION and positions past the end.
     */
    public void setCurrentFocusPosition(int currentFocusPosition) {
        int lastFocusPosition = mCurrentFocusPosition;
        mCurrentFocusPosition = currentFocusPosition;

        if(lastFocusPosition >= 0 && lastFocusPosition < mTreeItemDataList.size()){
            notifyItemChanged(lastFocusPosition);
        }
        if(mCurrentFocusPosition >= 0 && mCurrentFocusPosition < mTreeItemDataList.size()){
            notifyItemChanged(mCurrentFocusPosition);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final TreeItemData treeItemData = mTreeItemDataList.get(position);

        // 设置选择项的颜色。
        if(mCurrentFocusPosition == position){
            holder.getBaseView().setBackgroundColor(mCurrentFocusColor);
        }
        else{
            holder.getBaseView().setBackgroundColor(Color.TRANSPARENT);
        }

        // 设置图标
        if(treeItemData.getImageResourceID() != 0){
            // The layout and the image are both made visible, because a reused holder may have had
            // its image area hidden by an earlier row.
            holder.mImageLinearLayout.setVisibility(View.VISIBLE);
            holder.mImageView.setImageResource(treeItemData.getImageResourceID());
            holder.mImageView.setVisibility(View.VISIBLE);
        }
        else{
            holder.mImageLinearLayout.setVisibility(View.GONE);
        }
        // 设置标题
        holder.mTitleTextView.setTextColor(mColor);
        holder.mTitleTextView.setText(treeItemData.getTitle());
        // 设置概要
        if(treeItemData.getSummary() != null) {
            holder.mSummaryTextView.setVisibility(View.VISIBLE);
            holder.mSummaryTextView.setTextColor(mColor);
            holder.mSummaryTextView.setText(treeItemData.getSummary());
        }
        else{
            holder.mSummaryTextView.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = holder.mTreeConnectView.getLayoutParams();
        // Raw pixels, 50 per depth level, so TreeConnectView gets about 50 pixels per ancestor
        // column. For example, depth 2 gives 100 pixels, and a root item at depth 0 gets a
        // zero-width connector.
        layoutParams.width = treeItemData.getDeep() * 50;
        holder.mTreeConnectView.setLayoutParams(layoutParams);
        holder.mTreeConnectView.setTreeItemData(treeItemData);
    }

    /**
     * 创建View
     * @param parent    parent
     * @param viewType  viewType
     * @return 将要创建的view。
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tree_item_data, parent, false);
        return new ItemViewHolder(view);
    }

    public int getCurrentFocusPosition() {
        return mCurrentFocusPosition;
    }

    /**
     * 获取条目数量。
     * @return 条目数量。
     */
    @Override
    public int getItemCount(){
        return mTreeItemDataList.size();
    }

    public void resetCurrentFocusPosition() {
        setCurrentFocusPosition(NO_FOCUS_POSITION);
    }

    /**
     * Rows already bound keep their old highlight until they are rebound.
     */
    public void setCurrentFocusColor(int currentFocusColor) {
        mCurrentFocusColor = currentFocusColor;
    }

    public void setTextColor(int color){
        mColor = color;
    }
}
