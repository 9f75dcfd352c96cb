/*
 * Tracks selection for two lists, a folder tree and a file window. For each list it keeps up to
 * four selected positions, newest first, plus a history of the last four areas selected. setSelect
 * pushes onto both stacks, makes the area current, and calls reflectSelect, which passes the focus
 * position and colors to both adapters and redraws the newest item in each list. Both adapters
 * must be set through their setters before setSelect or clearSelect is called, because those
 * methods use them without null checks.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.jallanor.filemanager.R;
import net.jallanor.filemanager.view.FileWindowItemListAdapter;
import net.jallanor.filemanager.view.TreeItemListAdapter;

/**
 * 画面選択管理クラス
 */
public class SelectManager {

    //Area列挙型
    public enum Area {
        TREE,
        WINDOW
    }

    //フォーカスがないことを表す定数
    public static final int NO_POSITION = -1;

    //スタッカー サイズ
    private static final int MAX_STACK_SIZE = 4;

    //コンテキスト
    private Context mContext;

    //Item選択データクラス
    private class Data {
        /**
         * A single stored item position; NO_POSITION marks the absence of one.
         */
        private int mPosition = NO_POSITION;
        public Data() {
            setPosition(NO_POSITION);
        }
        public Data(int position) {
            setPosition(position);
        }
        public int getPosition() {
            return mPosition;
        }
        public void setPosition(int position) {
            mPosition = position;
        }
    }

    // ArrayList<Data> 配列 （エリアごとに最大4つ）
    private ArrayList<Data>[] mSelectDataList;

    //現在エリア
    private Area mCurrentArea;

    //エリア選択リスト
    private ArrayList<Area> mAreaSelectList;

    //アダプター
    private FileWindowItemListAdapter mFileWindowItemListAdapter;
    private TreeItemListAdapter mTreeItemListAdapter;

    /**
     * mColorTouch marks the focused item in the current area, and mColorOldTouch marks the
     * remembered item in the other area.
     */
    private int mColorTouch;
    private int mColorOldTouch;

    public SelectManager(Context context) {
        mContext = context;
        //Areaの領域を取得しつつ初期化
        mSelectDataList = new ArrayList[Area.values().length];
        for (int i = 0; i < mSelectDataList.length; i++){
            mSelectDataList[i] = new ArrayList<Data>();
        }
        // Starts on TREE with every stack empty, so getCurrentPosition returns NO_POSITION until
        // the first setSelect.
        mCurrentArea = Area.TREE;
        mAreaSelectList = new ArrayList<Area>();

        //色情報取得
        mColorTouch = ContextCompat.getColor(mContext,R.color.itemTouch);
        mColorOldTouch = ContextCompat.getColor(mContext,R.color.itemOldTouch);
    }

    /**
     * 選択状態を表示画面に反映
     */
    private void reflectSelect() {
        //現在の選択ポジション取得
        final int currentPosition = getCurrentPosition();

        //現在フォーカスのAreaの選択状態場面に反映、もう一方のAreaの色を変更する
        switch (mCurrentArea) {
            case TREE:
                mTreeItemListAdapter.setCurrentFocusPosition(currentPosition);
                mTreeItemListAdapter.setCurrentFocusColor(mColorTouch);
                // The area that is not current keeps its own focus position and only switches to
                // the older color.
                mFileWindowItemListAdapter.setCurrentFocusColor(mColorOldTouch);
                break;
            case WINDOW:
                mTreeItemListAdapter.setCurrentFocusColor(mColorOldTouch);
                mFileWindowItemListAdapter.setCurrentFocusPosition(currentPosition);
                mFileWindowItemListAdapter.setCurrentFocusColor(mColorTouch);
                break;
        }

        //Treeの最新選択項目を再描画
        ArrayList<Data> oldTreeDataList = mSelectDataList[Area.TREE.ordinal()];
        // Index 0 is the newest entry; for the area just selected it is the new position, and for
        // the other area it is the item that must be redrawn in its older color.
        if (oldTreeDataList.size() > 0) {
            final int oldPosition = oldTreeDataList.get(0).getPosition();
            mTreeItemListAdapter.notifyItemChanged(oldPosition);
        }

        //Windowの最新選択項目を再描画
        ArrayList<Data> oldWindowList = mSelectDataList[Area.WINDOW.ordinal()];
        if (oldWindowList.size() > 0) {
            final int oldPosition = oldWindowList.get(0).getPosition();
            mFileWindowItemListAdapter.notifyItemChanged(oldPosition);
        }
    }

    /**
     * エリア選択データ解除
     * @param target
     */
    public void clearSelect(Area target) {
        //選択領域からデータクリア
        mSelectDataList[target.ordinal()].clear();

        //フォーカス位置リセット
        switch (target) {
            case TREE:
                mTreeItemListAdapter.resetCurrentFocusPosition();
                break;
            case WINDOW:
                mFileWindowItemListAdapter.resetCurrentFocusPosition();
                break;
        }
    }

    /**
     * Index 0 is the most recent area; an index at or beyond the stored count, which is at most
     * four, throws an Exception here, and a negative index fails inside ArrayList.get.
     */
    public Area getAreaHistory(int history) throws Exception {
        if(history >= mAreaSelectList.size()) {
            throw new Exception("Areaサイズ足らず");
        }
        return mAreaSelectList.get(history);
    }

    /**
     * エリア選択データ登録
     * @param target
     * @param position Itemポジション
     */
    public void setSelect(Area target, int position) {
        ArrayList<Data> selectedArrayList = mSelectDataList[target.ordinal()];

        //現在Areaを更新
        mCurrentArea = target;


        //選択領域に、現在選択ポジションを最初に登録
        selectedArrayList.add(0, new Data(position));
        //最大4つなので、4つを超えたら、最後を削除
        if(selectedArrayList.size() > MAX_STACK_SIZE){
            selectedArrayList.remove(selectedArrayList.size()-1);
        }

        //エリア選択リスト管理：　現在Areaを登録
        mAreaSelectList.add(0, target);
        if(mAreaSelectList.size() > MAX_STACK_SIZE){
            mAreaSelectList.remove(mAreaSelectList.size()-1);
        }

        //表示画面に反映する
        reflectSelect();
    }

    /**
     * 現在のエリア取得
     * @return
     */
    public Area getCurrentArea(){
        return mCurrentArea;
    }

    /**
     * エリア選択データ(Position)取得
     * @param backCount
     */
    public int getAreaPosition(Area targetArea, int backCount) {
        // backCount 0 is the latest selection in the area and 1 the previous one; a count beyond
        // the stored entries returns NO_POSITION, while a negative count fails in ArrayList.get.
        int targetPosition = NO_POSITION;

        ArrayList<Data> selectedArrayList = mSelectDataList[targetArea.ordinal()];
        if (backCount <selectedArrayList.size()) {
            targetPosition = selectedArrayList.get(backCount).getPosition();
        }

        return targetPosition;
    }

    /**
     * 現在エリア選択データ(Position)取得
     * @return
     */
    public int getCurrentPosition(){
        return getCurrentAreaPosition(0);
    }

    /**
     * 現在エリア選択データ(Position)取得
     * @param backCount
     */
    public int getCurrentAreaPosition(int backCount) {

        //現在Area場合
        return getAreaPosition(mCurrentArea,backCount);
    }

    /**
     * The adapters are held only as references; reflectSelect and clearSelect call methods on them
     * directly.
     */
    public void setFileWindowItemListAdapter(FileWindowItemListAdapter adapter){
        mFileWindowItemListAdapter = adapter;
    }
    public void setTreeItemListAdapter(TreeItemListAdapter adapter){
        mTreeItemListAdapter = adapter;
    }

}
