/*
 * A base screen that shows an optional title, a list of MenuItemData rows, a "no data" text when
 * the list starts out empty, and an optional footer. Subclasses supply the title, fill the list in
 * onLoadItemList, and handle taps in onItemSelect. The adapter's click listeners write
 * selectPosition on the enclosing screen and then call the subclass. onBindViewHolder reads the
 * same field to highlight the selected row when shouldHighlightSelected returns true. onCreate
 * must run before onCreateView, because onCreateView reads the background and font colors through
 * the PreferenceDataUtil that onCreate creates.
 */
package net.jallanor.filemanager.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.jallanor.filemanager.R;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.util.screen.BaseScreen;

/**
 * Needed because mAdapter is declared as a raw RecyclerView.Adapter.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseMenuScreen extends BaseScreen {

    /**
     * リストアイテムのデータ構造
     */
    public class MenuItemData {

        /** ユーザが自由に用途を設定できるインスタンス */
        private Object mExtra;

        /**
         * Summary text; when null, onBindViewHolder hides the summary view with GONE instead of
         * showing empty text.
         */
        private String  mSummary;

        /** 画像のリソースID */
        private int     mImageResourceID;

        /** 画像の表示/非表示 */
        private boolean mImageVisible;

        /** ID */
        private int     mID;

        /** タイトル */
        private String  mTitle;

        /** 左のPadding */
        private int     mLeftPadding = 0;

        /**
         * コンストラクタ
         * @param id      ID
         */
        public MenuItemData(final int id, final String title) {
            // Image resource 0 makes the row hide its whole image area, and a null summary hides
            // the summary line.
            this(id, 0, false, title, null, null);
        }

        public MenuItemData(final int id, final String title, final Object extra) {
            this(id, 0, false, title, null, extra);
        }

        /**
         * imageResourceID 0 hides the image layout whatever imageVisible says. A non-zero ID with
         * imageVisible false keeps the space (INVISIBLE), so the titles stay lined up with rows
         * that do show an image.
         */
        public MenuItemData(final int id, final int imageResourceID, final boolean imageVisible, final String title, final String summary, final Object extra) {
            mID = id;
            mImageResourceID = imageResourceID;
            mImageVisible = imageVisible;
            mTitle = title;
            mSummary = summary;
            mExtra = extra;
        }

        public MenuItemData(final int id, final String title, final String summary, final Object extra) {
            this(id, 0, false, title, summary, extra);
        }

        /**
         * ユーザが自由に用途を設定できるインスタンスを取得
         */
        public Object getExtra() {
            return mExtra;
        }

        /**
         * IDの取得
         * @return ID
         */
        public int getID() {
            return mID;
        }

        /**
         * 画像リソースIDを取得
         */
        public int getImageResourceID() {
            return mImageResourceID;
        }

        /**
         * 左のPadding
         */
        public int getLeftPadding() {
            // Applied as the row's left padding on each bind; top, right and bottom padding are
            // always set to 0 there.
            return mLeftPadding;
        }

        /**
         * Summaryを取得
         * @return Summary
         */
        public String getSummary() {
            return mSummary;
        }

        /**
         * タイトルの取得
         * @return タイトル
         */
        public String getTitle() {
            return mTitle;
        }

        /**
         * 画像表示設定
         */
        public boolean isImageVisible() {
            return mImageVisible;
        }

        /**
         * IDの設定
         * @param id ID
         */
        public void setID(int id) {
            mID = id;
        }

        /**
         * 左のPadding
         */
        public void setLeftPadding(int leftPadding) {
            this.mLeftPadding = leftPadding;
        }

        /**
         * Summaryを設定
         * @param summary Summary
         */
        public void setSummary(String summary) {
            mSummary = summary;
        }

        /**
         * タイトルを設定
         * @param name タイトル
         */
        public void setTitle(String name) {
            mTitle = name;
        }
    }

    /**
     * Holds the same list object that onCreateView passes in, so getItemDataList on the screen and
     * this adapter share one list of items.
     */
    public class MenuItemListAdapter extends RecyclerView.Adapter<MenuItemListAdapter.ItemViewHolder> {

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            View itemRootView;
            public LinearLayout mImageLinearLayout;
            public ImageView    mImageView;
            public TextView     mTitleTextView;
            public TextView     mSummaryTextView;

            /**
             * Listeners are set once per holder, so they find the row through the view tag rather
             * than through captured data.
             */
            public ItemViewHolder(final View itemRootView) {
                super(itemRootView);
                this.itemRootView = itemRootView;

                this.itemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The tag is the position stored by onBindViewHolder. The size check skips
                        // taps whose stored position is no longer inside the list, for example tag
                        // 5 when the list now holds 3 items.
                        final int tag = (int)view.getTag();
                        if(tag < itemDataList.size()) {
                            final BaseMenuScreen baseMenuScreen = getOuterScreen();
                            // Stored before the callback so a subclass can call getSelectPosition
                            // or getSelectMenuItemData from inside onItemSelect.
                            baseMenuScreen.selectPosition = tag;
                            baseMenuScreen.onItemSelect(tag, itemDataList.get(tag));
                        }
                    }
                });

                this.itemRootView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        final int tag = (int)view.getTag();
                        if(tag < itemDataList.size()) {
                            final BaseMenuScreen baseMenuScreen = getOuterScreen();
                            baseMenuScreen.selectPosition = tag;
                            baseMenuScreen.onItemLongSelect(tag, itemDataList.get(tag));
                        }
                        // Returning true consumes the long press, so the normal click listener
                        // does not also fire for it.
                        return true;
                    }
                });

                // Views are looked up once here and reused each time the holder is bound again.
                mImageLinearLayout = itemRootView.findViewById(R.id.base_menu_item_image_layout);
                mImageView     = itemRootView.findViewById(R.id.base_menu_item_image_image);
                mTitleTextView = itemRootView.findViewById(R.id.base_menu_item_title);
                mSummaryTextView = itemRootView.findViewById(R.id.base_menu_item_image_summary);
            }
        }

        ArrayList<MenuItemData> itemDataList;

        /** 文字の色*/
        private int mColor;

        public MenuItemListAdapter(final ArrayList<MenuItemData> itemDataList) {
            this.itemDataList = itemDataList;
        }
        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            final MenuItemData menuItemData = itemDataList.get(position);

            // Both branches set a color because recycled views keep their old background. When
            // highlighting is off, the background is left unchanged.
            if(shouldHighlightSelected()) {
                if (selectPosition == position) {
                    //選択された項目のハイライト表示
                    holder.itemRootView.setBackgroundColor(Color.GRAY);
                } else {
                    holder.itemRootView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            //画像の取得
            if(menuItemData.getImageResourceID() != 0) {
                holder.mImageLinearLayout.setVisibility(View.VISIBLE);
                holder.mImageView.setImageResource(menuItemData.getImageResourceID());

                //画像の表示
                if(menuItemData.isImageVisible()) {
                    holder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mImageLinearLayout.setVisibility(View.GONE);
            }

            // mColor is set by setTextColor in onCreateView before the adapter is attached, so the
            // first bind already uses the preference color.
            holder.mTitleTextView.setTextColor(mColor);
            holder.mTitleTextView.setText(menuItemData.mTitle);

            if(menuItemData.getSummary() != null) {
                holder.mSummaryTextView.setVisibility(View.VISIBLE);
                holder.mSummaryTextView.setTextColor(mColor);
                holder.mSummaryTextView.setText(menuItemData.getSummary());
            } else {
                holder.mSummaryTextView.setVisibility(View.GONE);
            }

            // Replaces all padding of the row view, so any padding from the layout is overwritten
            // on each bind.
            holder.itemRootView.setPadding(menuItemData.getLeftPadding(), 0, 0, 0);
            // Overwritten on every bind so the click listeners always see the position this holder
            // currently shows.
            holder.itemRootView.setTag(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Passing the parent with attachToRoot false gives the row RecyclerView layout params
            // while leaving attachment to RecyclerView.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_menu_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * 文字の色
         */
        private void setTextColor (int color) {
            mColor = color;
        }

        @Override
        public int getItemCount() {
            return itemDataList.size();
        }

        final BaseMenuScreen getOuterScreen() {
            return BaseMenuScreen.this;
        }
    }

    /**
     * Draws the theme's list divider under each visible row and reserves space for it through
     * getItemOffsets.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public DividerItemDecoration(final Context context) {
            // ATTRS holds a single attribute, so the divider drawable is at index 0.
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            // Dividers span the list's width between its left and right padding.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves the divider height below every item, so the divider drawn in onDraw falls
            // in that gap and not over the next row.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawVertical(c, parent);
        }
    }

    private static final int[] ATTRS = new int[]{ android.R.attr.listDivider };

    //抽象メソッド
    public abstract String onLoadTitle();
    /**
     * Called once from onCreateView with a new empty list, which the subclass fills before the
     * adapter and the empty check use it.
     */
    public abstract void   onLoadItemList(ArrayList<MenuItemData> itemDataList);
    public abstract void   onItemSelect(int position, MenuItemData itemData);

    /** 長押しされた時の処理*/
    public void onItemLongSelect (int position, MenuItemData itemData) {
    }

    /**
     * Returning null means no footer is added.
     */
    public View onLoadFooterView(final LayoutInflater inflater) {
        return null;
    }

    /**
     * Subclasses return true to paint the row at selectPosition gray.
     */
    protected boolean shouldHighlightSelected() {
        return false;
    }

    private LinearLayout mProgressLayout;
    private View        mRootLayout;
    private ProgressBar mProgressBar;

    private PreferenceDataUtil mPreferenceDataUtil;

    /** 背景色の設定*/
    private void setUpBackColor () {
        // Relies on mPreferenceDataUtil from onCreate and mRootLayout from onCreateView.
        final int color = mPreferenceDataUtil.getBackgroundColor ();
        mRootLayout.setBackgroundColor (color);
    }

    private TextView mTitleTextView;

    private RecyclerView         mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager  mLinearLayoutManager;
    private LinearLayout         mFootLinearLayout;

    private TextView mNoDataTextView;

    /** 選択中のポジション*/
    int selectPosition = 0;
    private ArrayList<MenuItemData> mItemDataList;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Object key) {
        super.onCreate(key);
        mPreferenceDataUtil = new PreferenceDataUtil (getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater) {
        super.onCreateView(inflater);

        mRootLayout = inflater.inflate (R.layout.screen_base_menu, null);
        setUpBackColor ();

        mProgressLayout = mRootLayout.findViewById(R.id.screen_base_menu_progress_layout);

        // The empty listener makes the progress layout clickable, so it absorbs taps instead of
        // passing them to views beneath it.
        mProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });

        mProgressBar = mRootLayout.findViewById(R.id.screen_base_menu_progress_bar);
        mTitleTextView = mRootLayout.findViewById(R.id.screen_base_menu_title_view);

        // A null title hides the title view completely.
        final String title = onLoadTitle();
        if(title == null) {
            mTitleTextView.setVisibility(View.GONE);
        } else {
            mTitleTextView.setText(title);
        }

        mRecyclerView = mRootLayout.findViewById(R.id.screen_base_menu_recycle_view);

        // use a linear layout manager
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        //リスト用データの取得
        mItemDataList = new ArrayList<MenuItemData>();
        // The list is filled before the adapter is created and before the empty check below, so
        // both see the loaded items.
        onLoadItemList(mItemDataList);

        // specify an adapter
        mAdapter = new MenuItemListAdapter(mItemDataList);

        // The color is given to the adapter before setAdapter, so no row is bound without it.
        final int textColor = mPreferenceDataUtil.getFontColor();
        ((MenuItemListAdapter)mAdapter).setTextColor(textColor);

        mRecyclerView.setAdapter(mAdapter);

        mNoDataTextView = mRootLayout.findViewById(R.id.screen_base_menu_no_data_view);
        // Checked only once, when the view is created; later changes to the list do not switch
        // between the "no data" text and the list.
        if(mItemDataList.size() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoDataTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mFootLinearLayout = mRootLayout.findViewById(R.id.screen_base_menu_foot_layout);
        final View footerView = onLoadFooterView(inflater);
        if(footerView != null) {
            mFootLinearLayout.addView(footerView);
        }

        return mRootLayout;
    }

    /**
     * リストアイテムデータの取得
     * @return List<MenuItemData>
     */
    public ArrayList<MenuItemData> getItemDataList() {
        return mItemDataList;
    }

    /**
     * 選択されたメニューアイテムデータの取得
     * @return MenuItemData
     */
    public MenuItemData getSelectMenuItemData() {
        // Uses ArrayList.get, so this throws IndexOutOfBoundsException when the list is empty or
        // selectPosition is out of range.
        return mItemDataList.get(selectPosition);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int position) {
        // Only stores the value; the highlight changes when rows are next bound.
        selectPosition = position;
    }
}
