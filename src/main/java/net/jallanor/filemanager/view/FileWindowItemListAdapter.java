/*
 * Binds FileWindowItemData rows into a RecyclerView and routes taps back to the owning
 * FileWindowView. It reads the list it was given on every call, so rows the view adds or removes
 * show up once the adapter is notified. A focus position decides which row gets the highlight
 * background; it is kept apart from each row's selected flag, which icon taps toggle and the
 * checked-item helpers read. Click handlers map a tapped view to its position through the
 * RecyclerView captured in onAttachedToRecyclerView, so the adapter must be attached before any
 * tap is handled.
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

public class FileWindowItemListAdapter extends RecyclerView.Adapter<FileWindowItemListAdapter.ItemViewHolder> {
    /**
     * This is the same list instance the FileWindowView holds, passed in by its constructor.
     */
    private ArrayList<FileWindowItemData> mItemDataList;
    private RecyclerView mRecycler;
    public static int NO_FOCUS_POSITION = -1;
    /**
     * Index of the highlighted row, or NO_FOCUS_POSITION when no row is highlighted.
     */
    private int mCurrentFocusPosition = NO_FOCUS_POSITION;
    private Handler mHandler = new Handler();
    /**
     * Both colors start at 0, which is fully transparent, until setCurrentFocusColor and
     * setTextColor are called.
     */
    private int mCurrentFocusColor = 0;
    private int mColor = 0;
    private FileWindowView mFileWindowView;

    public FileWindowItemListAdapter(FileWindowView fileWindowView, ArrayList<FileWindowItemData> itemDataList) {
        mFileWindowView = fileWindowView;
        mItemDataList = itemDataList;
    }

    /**
     * Only the flags are cleared and no notification is sent, so visible check marks change when
     * the rows are next rebound.
     */
    public void clearCheckedFileWindowItemData() {
        for (int i = 0; i < mItemDataList.size(); i++) {
            FileWindowItemData itemData = mItemDataList.get(i);
            if (itemData.isSelect()) {
                itemData.setSelect(false);
            }
        }
    }

    /**
     * Returns a new list of the selected rows in display order, which is empty when none are
     * selected.
     */
    public ArrayList<FileWindowItemData> getCheckedFileWindowItemData() {
        ArrayList<FileWindowItemData> checkedItemDataList = new ArrayList<>();
        for (int i = 0; i < mItemDataList.size(); i++) {
            FileWindowItemData itemData = mItemDataList.get(i);
            if (itemData.isSelect()) {
                checkedItemDataList.add(itemData);
            }
        }
        return checkedItemDataList;
    }

    /**
     * Returns null when no row is focused.
     */
    public FileWindowItemData getCurrentFileWindowItem() {
        if (mCurrentFocusPosition != NO_FOCUS_POSITION) {
            return mItemDataList.get(mCurrentFocusPosition);
        }
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        public ImageView mIconImageView;
        public TextView mTitleTextView;
        public ImageView mCheckImageView;
        public LinearLayout mImageLinearLayout;

        public ItemViewHolder(View v) {
            super(v);
            rootView = v;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = mRecycler.getChildAdapterPosition(view);
                    // getChildAdapterPosition returns NO_POSITION (-1) for a row that is being
                    // removed, so the bounds check drops such taps.
                    if (0 <= pos && pos < mItemDataList.size()) {
                        mFileWindowView.onItemSelect(pos, mItemDataList.get(pos));
                    }
                }
            });

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = mRecycler.getChildAdapterPosition(view);
                    if (0 <= pos && pos < mItemDataList.size()) {
                        mFileWindowView.onItemLongSelect(pos, mItemDataList.get(pos));
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

            mImageLinearLayout = v.findViewById(R.id.item_file_window_layout);
            mImageLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the parent view, because the RecyclerView knows a position for the
                    // row view rather than for this inner layout.
                    int pos = mRecycler.getChildAdapterPosition((View) view.getParent());
                    if (0 <= pos && pos < mItemDataList.size()) {
                        mFileWindowView.onItemSelect(pos, mItemDataList.get(pos));
                    }
                }
            });

            mImageLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = mRecycler.getChildAdapterPosition((View) view.getParent());
                    if (0 <= pos && pos < mItemDataList.size()) {
                        mFileWindowView.onItemLongSelect(pos, mItemDataList.get(pos));
                    }
                    return true;
                }
            });

            mIconImageView = v.findViewById(R.id.item_file_window_imageView);
            mIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Gives this row focus in touch mode before its check state is toggled.
                    rootView.requestFocusFromTouch();
                    // The tag is the row root, set in onBindViewHolder on every bind because
                    // holders are reused.
                    View tagView = (View)view.getTag();
                    int pos = mRecycler.getChildAdapterPosition(tagView);
                    // A row being removed has no position.
                    if (pos < 0) {
                        return;
                    }
                    FileWindowItemData itemData = mItemDataList.get(pos);
                    if (itemData.isSelect()) {
                        itemData.setSelect(false);
                        // Updates the check mark in place instead of notifying the adapter, so the
                        // row is not rebound.
                        mCheckImageView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        itemData.setSelect(true);
                        mCheckImageView.setVisibility(View.VISIBLE);
                    }
                    // The position was already checked to be non-negative above, so only the upper
                    // bound is tested here.
                    if (pos < mItemDataList.size()) {
                        mFileWindowView.onIconSelect(pos, mItemDataList.get(pos));
                    }
                }
            });

            mIconImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    View tagView = (View)view.getTag();
                    int pos = mRecycler.getChildAdapterPosition(tagView);

                    if (0 <= pos && pos < mItemDataList.size()) {
                        mFileWindowView.onIconLongSelect(pos, mItemDataList.get(pos));
                    }
                    return true;
                }
            });

            mCheckImageView = v.findViewById(R.id.item_file_window_check_imageView);
            mTitleTextView = v.findViewById(R.id.item_file_window_title_textView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycler = recyclerView;
    }

    public void setCurrentFocusPosition(int position) {
        int lastCurrentFocusPosition = mCurrentFocusPosition;
        mCurrentFocusPosition = position;
        // Both the old and the new row are rebound so the highlight moves. For example, going from
        // 2 to 5 rebinds rows 2 and 5, while NO_FOCUS_POSITION or an index past the end is
        // skipped.
        if (lastCurrentFocusPosition >= 0 && lastCurrentFocusPosition < mItemDataList.size()) {
            notifyItemChanged(lastCurrentFocusPosition);
        }
        if (mCurrentFocusPosition >= 0 && mCurrentFocusPosition < mItemDataList.size()) {
            notifyItemChanged(mCurrentFocusPosition);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int pos) {
        FileWindowItemData itemData = mItemDataList.get(pos);

        if (mCurrentFocusPosition == pos) {
            holder.rootView.setBackgroundColor(mCurrentFocusColor);
        }
        else {
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        // With resource 0 the image area is set to GONE and takes no space in the row.
        if (itemData.getImageResourceID() != 0)
        {
            holder.mImageLinearLayout.setVisibility(View.VISIBLE);
            holder.mIconImageView.setImageResource(itemData.getImageResourceID());
            holder.mIconImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mImageLinearLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the check mark's space reserved.
        if (itemData.isSelect())
            holder.mCheckImageView.setVisibility(View.VISIBLE);
        else
            holder.mCheckImageView.setVisibility(View.INVISIBLE);

        holder.mTitleTextView.setTextColor(mColor);
        holder.mTitleTextView.setText(itemData.getTitle());

        // Refreshed on every bind because a recycled holder may now show another row, and the icon
        // click handlers read it.
        holder.mIconImageView.setTag(holder.rootView);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_window, parent, false);
        return new ItemViewHolder(v);
    }

    public int getCurrentFocusPosition() {
        return mCurrentFocusPosition;
    }

    @Override
    public int getItemCount() {
        return mItemDataList.size();
    }

    public void resetCurrentFocusPosition() {
        // Also rebinds the previously focused row, so its highlight is cleared.
        this.setCurrentFocusPosition(NO_FOCUS_POSITION);
    }

    public void setCurrentFocusColor(int currentFocusColor) {
        mCurrentFocusColor = currentFocusColor;
    }

    public void setTextColor(int color) {
        mColor = color;
    }
}
