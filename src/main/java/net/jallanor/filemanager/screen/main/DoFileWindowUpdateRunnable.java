/*
 * Re-lists the folder at a tree position and applies the result to both the tree and the window.
 * doOperation reads the FileEx from that tree item's extra and calls getList. Plain failures show
 * an error dialog before being forwarded, and auth failures are only forwarded with their Intent.
 * On success, the view update goes through postToListener. It replaces the folder's tree children
 * and window items, sets or clears the window selection, and only then forwards success, so the
 * caller sees the updated content.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Intent;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.view.FileWindowItemData;
import net.jallanor.filemanager.view.TreeItemData;

public class DoFileWindowUpdateRunnable extends DoOperationRunnable {

	private OnFileExGetListListener mOnFileExGetListListener;
	private FileViewContent mFileViewContent;
	private int mTreeFolderPosition;
	/**
	 * Whether the window area had focus; this decides whether the first window item is selected
	 * after the reload.
	 */
	private boolean mHasFocus; 
	private SelectManager mSelectManager;
	
	public DoFileWindowUpdateRunnable(DoOperationListener listener,
			OnFileExGetListListener onFileExGetListListener,
			FileViewContent fileViewContent, int treeFolderPosition, boolean hasFocus, SelectManager selectManager) {
		super(listener);
		mOnFileExGetListListener = onFileExGetListListener;
		mFileViewContent = fileViewContent;
		mTreeFolderPosition = treeFolderPosition;
		mHasFocus = hasFocus;
		mSelectManager = selectManager;
	}
	
	@Override
	protected void doOperation() {
		((FileEx) mFileViewContent.getFileTreeItemData(
				mTreeFolderPosition).getExtra()).getList(
				new OnFileExGetListListener() {
					@Override
					public void onFileExGetListFailed(FileEx fx) {
						showError(R.string.error_dialog_get_file_list_msg);
						mOnFileExGetListListener.onFileExGetListFailed(fx);
					}
					@Override
					public void onFileExGetListAuthFailed(FileEx fx, Intent intent) {
						mOnFileExGetListListener.onFileExGetListAuthFailed(fx, intent);
					}
					@Override
					public void onFileExGetListSuccess(final FileEx fx, final ArrayList<FileEx> fxs) {
						postToListener(new Runnable() {
							@Override
							public void run() {
								ArrayList<TreeItemData> treeDatas = new ArrayList<TreeItemData>();
								ArrayList<FileWindowItemData> windowDatas = new ArrayList<FileWindowItemData>();
								mFileViewContent.convertToItemData(fxs, treeDatas, windowDatas);
								mFileViewContent.updateTreeItemData(mTreeFolderPosition, treeDatas);
								mFileViewContent.setWindowItemData(mTreeFolderPosition, windowDatas);
								// Selection restarts at index 0 because the old window items were
								// just replaced.
								if (mHasFocus) {
									mSelectManager.setSelect(SelectManager.Area.WINDOW, 0);
								} else {
									mSelectManager.clearSelect(SelectManager.Area.WINDOW);
								}
								mOnFileExGetListListener.onFileExGetListSuccess(fx, fxs);
							}
						});
					}
				});
	}
}
