/*
 * Abstract dialog that shows a list. show builds the dialog and inflates a RecyclerView layout
 * into it. It then asks the subclass's populateItems for the entries and binds them through
 * ItemListAdapter. Tapping a row passes its position and item to the listener and then dismisses
 * the dialog. The position reaches the click handler through the view tag set in onBindViewHolder.
 */
package net.jallanor.filemanager.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.jallanor.filemanager.R;
import net.jallanor.util.dialog.UtilAlertDialog;

public abstract class CommonListDialog extends CommonDialog {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView.Adapter mAdapter;

    public void show(int resId, OnItemSelectListener listener) {
        UtilAlertDialog dialog = createDialog();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_common_list,null);
        // Choices are reported by row taps; the OK and Cancel buttons are given no click listener
        // here.
        dialog.create(resId, layout, R.string.util_common_ok, null, R.string.util_common_cancel, null);
        mRecyclerView = layout.findViewById(R.id.dialog_common_list_recycle_view);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // A new list is built on every show, so entries from an earlier show are not carried over.
        ArrayList<ItemData> items = new ArrayList<>();
        populateItems(items);
        mAdapter = new ItemListAdapter(items, listener, dialog);
        mRecyclerView.setAdapter(mAdapter);
        // This runs only after the adapter is attached, so the list is filled when the dialog
        // appears.
        showDialog();
    }

    /**
     * 设置列表项
     *
     * @param items 在此方法内添加列表项
     */
    protected abstract void populateItems(ArrayList<ItemData> items);

    public CommonListDialog(Activity context) {
        super(context);
    }

    /**
     * One list row. id is a caller-chosen key, resId is an icon resource where 0 means no icon,
     * and title is the text shown. The class is an inner class, so instances need an enclosing
     * dialog, such as a subclass creating them in populateItems.
     */
    public class ItemData {
        String title;
        int resId;
        int id;

        public ItemData(int id, int resId, String title) {
            this.id = id;
            this.resId = resId;
            this.title = title;
        }

        public int getID() {
            return id;
        }

        public int getResID() {
            return resId;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(int index, ItemData data);
    }

    /**
     * Holds the item list, the selection listener and the dialog it dismisses after a tap.
     */
    public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
        ArrayList<ItemData> items;
        OnItemSelectListener listener;
        UtilAlertDialog dialog;


        public ItemListAdapter(ArrayList<ItemData> items, OnItemSelectListener listener, UtilAlertDialog dialog) {
            this.items = items;
            this.listener = listener;
            this.dialog = dialog;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLinearLayout;
            public ImageView mCheckImageView;
            public TextView mTitleTextView;
            View rootView;

            public ItemViewHolder(View view) {
                super(view);

                rootView = view;
                mLinearLayout = view.findViewById(R.id.item_common_list_layout);
                mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is rewritten on every bind, so a recycled holder reports the row
                        // it currently shows.
                        int pos = (int) view.getTag();

                        if (listener != null) {
                            listener.onItemSelect(pos, items.get(pos));
                        }
                        // Dismissal comes after the callback and happens even when no listener was
                        // supplied.
                        dialog.dismiss();
                    }
                });
                mCheckImageView = view.findViewById(R.id.item_common_list_check_imageView);
                mTitleTextView = view.findViewById(R.id.item_common_list_title_textView);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ItemData itemdata = items.get(position);
            int resId = itemdata.getResID();
            // A resId of 0 makes the icon INVISIBLE rather than GONE, so it keeps its space and
            // the titles stay aligned.
            if (resId != 0) {
                holder.mCheckImageView.setVisibility(View.VISIBLE);
                holder.mCheckImageView.setImageResource(resId);
            } else {
                holder.mCheckImageView.setVisibility(View.INVISIBLE);
            }
            holder.mTitleTextView.setText(itemdata.title);
            // The click handler reads this tag on the layout; the root view gets the same
            // position.
            holder.mLinearLayout.setTag(position);
            holder.rootView.setTag(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 创建新的视图布局
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_common_list, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
