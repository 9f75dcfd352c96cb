/*
 * Draws the tree connector lines in the indent area to the left of a row. setTreeItemData collects
 * the item's ancestors root-first by following parent links. onDraw splits the width into one
 * equal column per ancestor. Each ancestor column gets a full vertical line when the next entry
 * along the path has a following sibling. The last column gets a horizontal stub to the right edge
 * and a vertical line that runs full height when the item has a next sibling, or stops at
 * mid-height when it does not. A root item, with no ancestors, draws nothing.
 */
package net.jallanor.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.jallanor.util.util.DpDx;

/**
 * Class Tree Line
 */
public class TreeConnectView extends View {
    private TreeItemData mItemData;
    /**
     * Ancestors ordered from the root down to the direct parent; its size is the number of columns
     * drawn.
     */
    private ArrayList<TreeItemData> mParentTreeItemDataList = new ArrayList<>();
    private Paint mPaint;
    public TreeConnectView(Context context) {
        super(context);
        onInit();
    }

    public TreeConnectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public TreeConnectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    public TreeConnectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onInit();
    }

    private void onInit(){
        mPaint = new Paint();
        DpDx dpDx = new DpDx(getContext());
        mPaint.setStrokeWidth(dpDx.dpToDx(5));

        setColor(Color.BLACK);
    }

    /**
     * 设置指定
     * @param color 颜色
     */
    public void setColor(int color){
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // mItemData is set whenever this list has entries, because setTreeItemData fills both.
        int ancestorCount = mParentTreeItemDataList.size();

        if(ancestorCount > 0){
            // Integer division, so leftover pixels stay blank. For example, width 100 with two
            // ancestors gives columns of 50: the stub runs from x=75 to 100, and the ancestor
            // guide is at x=25.
            int itemWidth = width / ancestorCount;
            for (int i = ancestorCount - 1; i >= 0; i--) {
                if(i == ancestorCount - 1){  // 自己
                    canvas.drawLine(itemWidth * i + itemWidth / 2, height / 2, itemWidth * i + itemWidth, height / 2, mPaint);
                }
                else{  // 其他
                    // Column i uses the next entry along the path, because a vertical guide there
                    // must continue only if that branch has more siblings below this row.
                    TreeItemData treeItemData = mParentTreeItemDataList.get(i + 1);
                    if(treeItemData.getNext() != null){
                        canvas.drawLine(itemWidth * i + itemWidth / 2, 0, itemWidth * i + itemWidth / 2, height, mPaint);
                    }
                }
            }
            // 画自己到上一个节点的线
            if(mItemData.getNext() != null){  // 我不是最后一个
                canvas.drawLine(itemWidth * (ancestorCount - 1) + itemWidth / 2, 0, itemWidth * (ancestorCount - 1) + itemWidth / 2, height, mPaint);
            }
            else{
                canvas.drawLine(itemWidth * (ancestorCount - 1) + itemWidth / 2, 0, itemWidth * (ancestorCount - 1) + itemWidth / 2, height / 2, mPaint);
            }
        }
    }

    /**
     * 设置指定数据。
     * @param treeItemData 指定数据
     */
    public void setTreeItemData(TreeItemData treeItemData){
        mItemData = treeItemData;
        mParentTreeItemDataList.clear();

        boolean isContinuing = true;
        while (isContinuing){
            TreeItemData parentItemData = treeItemData.getParent();
            if(parentItemData != null){
                // Inserting at the front builds the list root-first while walking upward.
                mParentTreeItemDataList.add(0, parentItemData);
                treeItemData = parentItemData;
            }
            else{
                isContinuing = false;
            }
        }
    }
}
