/*
 * Lists a given FileEx, inserts its entries under a tree position, then moves the selection
 * according to which area had focus. It lists the mFileEx passed in rather than reading the tree
 * item's extra. Plain failures show an error dialog and are forwarded, and auth failures are
 * forwarded with their Intent. The success path runs through postToListener: it adds the children
 * to the tree, sets the folder's window items, updates the selection and then forwards success.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Intent;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.view.FileWindowItemData;
import net.jallanor.filemanager.view.TreeItemData;

public class DoFolderOpenRunnable extends DoOperationRunnable {

	private OnFileExGetListListener mOnFileExGetListListener;
	private FileViewContent mFileViewContent;
	private int mTreeFolderPosition;
	private FileEx mFileEx;
	/**
	 * Which area had focus; FILE_TREE and FILE_WINDOW change the selection target, and any other
	 * value selects tree item 0.
	 */
	private FOCUS_AREA mFocusArea;
	private SelectManager mSelectManager;
	
	public DoFolderOpenRunnable(DoOperationListener listener,
			OnFileExGetListListener onFileExGetListListener,
			FileViewContent fileViewContent, int treeFolderPosition,
			FileEx fileEx, FOCUS_AREA focusArea, SelectManager selectManager) {
		super(listener);
		mOnFileExGetListListener = onFileExGetListListener;
		mFileViewContent = fileViewContent;
		mTreeFolderPosition = treeFolderPosition;
		mFileEx = fileEx;
		mFocusArea = focusArea;
		mSelectManager = selectManager;
	}
	
	@Override
	protected void doOperation() {
		mFileEx.getList(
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
								// Adds the children under the folder's position, where the refresh
								// runnables call updateTreeItemData instead.
								mFileViewContent.addTreeItemData(mTreeFolderPosition, treeDatas);
								mFileViewContent.setWindowItemData(mTreeFolderPosition, windowDatas);
								
								// Defaults are the tree area at position 0. E.g. FILE_TREE with
								// position 3 selects tree row 3, and FILE_WINDOW selects window
								// item 0.
								SelectManager.Area selectArea = SelectManager.Area.TREE;
								int selectPosition = 0;
								switch (mFocusArea) {
								case FILE_TREE:
									selectPosition = mTreeFolderPosition;
									break;
								case FILE_WINDOW:
									selectArea = SelectManager.Area.WINDOW;
									break;
								default:
									break;
								}
								
								mSelectManager.setSelect(selectArea, selectPosition);
								// The window selection is cleared whenever the selection lands in
								// the tree.
								if (selectArea != SelectManager.Area.WINDOW) {
									mSelectManager.clearSelect(SelectManager.Area.WINDOW);
								}
								mOnFileExGetListListener.onFileExGetListSuccess(fx, fxs);
							}
						});
					}	
				});
	}

}
