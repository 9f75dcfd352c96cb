/*
 * Reloads the folder at a tree position, using the FileEx held in that tree item's extra. getList
 * reports back through one of three callbacks. Plain failures show an error dialog and are
 * forwarded, and auth failures are forwarded with their Intent. On success, the work posted
 * through postToListener rebuilds both item lists from the fresh listing before telling the
 * caller, so the caller's listener sees the updated content.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Intent;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.view.FileWindowItemData;
import net.jallanor.filemanager.view.TreeItemData;

/**
 * Re-lists the folder, then rebuilds its children (when open in the tree) and window items and
 * selects the folder in the tree.
 */
public class DoFolderRefreshRunnable extends DoOperationRunnable {

	private SelectManager mSelectManager;
	private OnFileExGetListListener mOnFileExGetListListener;
	private FileViewContent mFileViewContent;
	/**
	 * Index of the folder's row in the tree; used both to read the folder and to place the
	 * results.
	 */
	private int mTreeFolderPosition;
	
	public DoFolderRefreshRunnable(DoOperationListener listener,
			OnFileExGetListListener onFileExGetListListener,
			FileViewContent fileViewContent, int treeFolderPosition,
			SelectManager selectManager) {
		super(listener);
		mSelectManager = selectManager;
		mOnFileExGetListListener = onFileExGetListListener;
		mFileViewContent = fileViewContent;
		mTreeFolderPosition = treeFolderPosition;
	}
	
	@Override
	protected void doOperation() {
		((FileEx) mFileViewContent.getFileTreeItemData(mTreeFolderPosition).getExtra()).getList(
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
								// The folder's own row is selected whichever area had focus, and
								// the window selection is not touched here.
								mSelectManager.setSelect(SelectManager.Area.TREE, mTreeFolderPosition);
								mOnFileExGetListListener.onFileExGetListSuccess(fx, fxs);
							}
						});
					}
		});
	}
}
