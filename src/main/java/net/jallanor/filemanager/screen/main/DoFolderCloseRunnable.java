/*
 * Re-lists the folder at a tree position and refreshes only the window items shown for it. It
 * reads the FileEx from the tree item's extra and forwards failures and auth failures to the
 * caller's listener, showing an error dialog only for plain failures. On success it posts the
 * update through postToListener before forwarding success.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Intent;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.view.FileWindowItemData;
import net.jallanor.filemanager.view.TreeItemData;

public class DoFolderCloseRunnable extends DoOperationRunnable {

	private OnFileExGetListListener mOnFileExGetListListener;
	private FileViewContent mFileViewContent;
	private int mTreeFolderPosition;
	
	public DoFolderCloseRunnable(DoOperationListener listener,
			OnFileExGetListListener onFileExGetListListener,
			FileViewContent fileViewContent, int treeFolderPosition) {
		super(listener);
		mOnFileExGetListListener = onFileExGetListListener;
		mFileViewContent = fileViewContent;
		mTreeFolderPosition = treeFolderPosition;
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
								// Both lists are filled, but only windowDatas is applied; the tree
								// rows and the selection are left as they are.
								mFileViewContent.convertToItemData(fxs, treeDatas, windowDatas);
								mFileViewContent.setWindowItemData(mTreeFolderPosition, windowDatas);
								mOnFileExGetListListener.onFileExGetListSuccess(fx, fxs);
							}
						});
					}
				});
	}
}
