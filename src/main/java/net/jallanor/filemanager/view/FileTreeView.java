/*
 * Tree view that lists FileEx entries as top-level items and takes its text and background colors
 * from stored preferences. setItemDataList rebuilds the whole item list, placing every entry at
 * depth 0, and then calls update. setupSetting applies the font color to the adapter and the
 * background color to the view itself.
 */
package net.jallanor.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.DriveRoot;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.util.develop.Debug;

public class FileTreeView extends TreeView {
    public FileTreeView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();

        // Runs after super.initView, because setupSetting reads the adapter back through
        // getAdapter.
        setupSetting();
    }

    public FileTreeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileTreeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemDataList(ArrayList<FileEx> fileExList) {
        TreeArrayList treeArrayList = getItemDataList();
        treeArrayList.clear();
        TreeItemData itemData;
        for (int i = 0; i < fileExList.size(); i++) {
            FileEx fileEx = fileExList.get(i);

            // DriveRoot entries show their drive name. Any other FileEx logs an error and falls
            // back to getName, still with the drive icon.
            if (fileEx instanceof DriveRoot) {
                DriveRoot driveRoot = (DriveRoot) fileEx;
                itemData = new TreeItemData(R.mipmap.icon_drive, driveRoot.getDriveName(), fileEx);
            }
            else {
                Debug.Error("設定間違い");
                itemData = new TreeItemData(R.mipmap.icon_drive, fileEx.getName(), fileEx);
            }

            itemData.setDeep(0);
            treeArrayList.add(itemData);
        }
        update();
    }

    public void setupSetting() {
        PreferenceDataUtil preferenceDataUtil = new PreferenceDataUtil(getContext());
        int foreColor = preferenceDataUtil.getFontColor();
        // The cast throws if the base view's adapter is not a TreeItemListAdapter.
        TreeItemListAdapter treeItemListAdapter = (TreeItemListAdapter) getAdapter();
        treeItemListAdapter.setTextColor(foreColor);

        int backColor = preferenceDataUtil.getBackgroundColor();
        setBackgroundColor(backColor);
    }
}
