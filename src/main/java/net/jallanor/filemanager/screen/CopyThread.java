/*
 * Copies files and folders into a destination FileEx folder on a background thread. The
 * callback-based FileEx calls are made sequential: each call resets a shared WaitAction to WAIT,
 * and the thread then waits until a listener sets SUCCESS or ERROR. Work is held as a list of
 * CopyRunnable units. Copying a folder creates it, lists its contents, and appends a new unit for
 * them, which the run loop picks up later. The thread is meant to be launched with
 * start(listener). The listener receives onStart, onProgress per item, then onCancel or onError,
 * and always onEnd, while onClick from the UI sets the cancel flag.
 */
package net.jallanor.filemanager.screen;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExCreateListener;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.fileexplore.lib.OnFileExReadListener;
import net.jallanor.fileexplore.lib.OnFileExWriteListener;
import net.jallanor.util.develop.Debug;

public class CopyThread extends Thread implements View.OnClickListener
{
	/**
	 * Assigned only in start(listener); run calls it without a null check.
	 */
	private CopyThreadListener mCopyThreadListener;

	public interface CopyThreadListener
	{
		/**
		 * コピー処理を開始したことを通知
		 */
		public void onStart ();

		/**
		 * コピー処理が終了したことを通知
		 */
		public void onEnd ();

		/**
		 * コピー処理に失敗したことを通知
		 */
		public void onError ();

		/**
		 * コピー処理がキャンセルされたことを通知
		 */
		public void onCancel ();


		/**
		 * コピー処理の進捗をコールバック
		 */
		public void onProgress (int max, int current);
	}

	/**
	 * Appended to during run as folders are found, so the list keeps growing while the loop walks
	 * it.
	 */
	private ArrayList<CopyRunnable> mCopyRunnableList = new ArrayList<CopyRunnable>();

	/**
	 * Volatile because onClick writes it on the UI thread while the copy thread reads it.
	 */
	private volatile boolean mCancel = false;

	/**
	 * mMax counts every item queued so far and grows as folders are expanded, so the total in
	 * onProgress can rise during a copy.
	 */
	private int mMax = 0;
	private int mCurrent = 0;

	/**
	 * コピー処理用コールバックのインスタンス
	 */
	private WaitAction          mWaitAction          = new WaitAction();

	/**
	 * コンストラクタ
	 *
	 * @param desFolder        コピー先フォルダのファイルアクセスインスタンス
	 * @param fileExSrcFileList コピー元フォルダのファイルアクセスインスタンスリスト
	 */
	public CopyThread(FileEx desFolder, ArrayList<FileEx> fileExSrcFileList) {

		mMax = 0;
		mCurrent = 0;

		addCopyRunnable (desFolder, fileExSrcFileList);
	}

	/**
	 * コピー処理ユニットの追加
	 *
	 * @param desFolder        コピー先フォルダのファイルアクセスインスタンス
	 * @param fileExSrcFileList コピー元フォルダのファイルアクセスインスタンスリスト
	 */
	private void addCopyRunnable (final FileEx desFolder, final ArrayList<FileEx> fileExSrcFileList)
	{
		// For example, sources [a.txt, dir] set mMax to 2. Listing dir with two children later
		// raises it to 4, so progress goes 1/2, 2/4, 3/4, 4/4.
		mMax += fileExSrcFileList.size();

		mCopyRunnableList.add(new CopyRunnable(desFolder, fileExSrcFileList));
	}

	/**
	 * コピー処理の実行
	 */
	@Override
	public void run() {
		mCopyThreadListener.onStart ();

		try {
			// The size is read again on each pass so units appended by folder copies are also
			// processed.
			for(int i = 0; i < mCopyRunnableList.size(); i++)  {

				// Cancel is checked only between units; a unit that has started finishes all of
				// its items first.
				if(mCancel) {
					mCopyThreadListener.onCancel();
					break;
				}

				mCopyRunnableList.get(i).doAction();
			}
		}catch (Exception e) {
			e.printStackTrace();
			mCopyThreadListener.onError ();
		}

		// Runs after completion, cancellation or error, so listeners can always clean up here.
		mCopyThreadListener.onEnd ();
	}

	/**
	 * コピー処理の開始
	 */
	public synchronized void start(CopyThreadListener listener) {
		// A null listener becomes a no-op one so run can call the listener without checks.
		if(listener == null) {
			mCopyThreadListener = new NonCopyThreadListener ();
		} else {
			mCopyThreadListener = listener;
		}
		// Starts the thread, which then executes run.
		super.start();
	}

	/**
	 * コピー処理の停止  
	 */
	@Override
	public void onClick(View view) {
		//コピーのキャンセルフラグを上げる
		mCancel = true;
	}

	/**
	 * Ignores every event; used when start receives null.
	 */
	private class NonCopyThreadListener implements CopyThreadListener
	{
		@Override
		public void onStart() {
		}

		@Override
		public void onEnd() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onProgress(int max, int current) {
		}
	}

	/**
	 * カスタムOnFileExWriteListenerクラス
	 */
	class CustomOnFileExWriteListener implements OnFileExWriteListener {
		public CustomOnFileExWriteListener() {
		}

		/**
		 * Every listener reports through the one shared WaitAction, so only one file operation can
		 * be waited on at a time.
		 */
		public void onWriteSuccess(final FileEx fileEx) {
			mWaitAction.setState(WAIT_STATE.SUCCESS);
		}

		public void onWriteFailed(final FileEx fileEx) {
			mWaitAction.setState(WAIT_STATE.ERROR);
		}
	}

	/**
	 * カスタムOnFileExReadListenerクラス
	 */
	class CustomOnFileExReadListener implements OnFileExReadListener {
		private byte[]         mData;

		public CustomOnFileExReadListener() {
		}

		public void onReadSuccess(final FileEx srcFileEx, final byte[] data) {
			// Keeps the bytes so doAction can read them after waitState returns.
			mData = data;
			mWaitAction.setState(WAIT_STATE.SUCCESS);
		}

		public byte[] getData() {
			return mData;
		}

		public void onReadFailed(final FileEx srcFileEx) {
			mWaitAction.setState(WAIT_STATE.ERROR);
		}
	}

	/**
	 * ファイル作成クラス
	 */
	class CreateFileOnFileExListener implements OnFileExCreateListener {
		private FileEx mFileEx;

		public CreateFileOnFileExListener() {
		}

		public void onSuccess(final FileEx parentFolderEx, final FileEx newFileEx) {
			mFileEx = newFileEx;

			mWaitAction.setState(WAIT_STATE.SUCCESS);
		}

		public FileEx getFileEx() {
			return mFileEx;
		}

		public void onFailed(final FileEx parentFolderEx) {
			mWaitAction.setState(WAIT_STATE.ERROR);
		}
	}

	/**
	 * カスタムOnFileExGetListListenerクラス
	 */
	class CustomOnFileExGetListListener implements OnFileExGetListListener {
		private FileEx         mFileEx;
		private ArrayList<FileEx> mFileList;

		public CustomOnFileExGetListListener() {
		}

		public void onFileExGetListSuccess(final FileEx parentFile, final ArrayList<FileEx> fileList) {
			mFileEx = parentFile;
			mFileList = fileList;
			mWaitAction.setState(WAIT_STATE.SUCCESS);
		}

		public FileEx getFileEx() {
			return mFileEx;
		}

		public ArrayList<FileEx> getFileList() {
			return mFileList;
		}

		public void onFileExGetListAuthFailed(final FileEx parentFile, final Intent authIntent) {
			mWaitAction.setState(WAIT_STATE.ERROR);
		}

		public void onFileExGetListFailed(final FileEx parentFile) {
			mWaitAction.setState(WAIT_STATE.ERROR);
		}
	}

	/**
	 * フォルダ作成クラス
	 */
	class CreateFolderOnFileExListener implements OnFileExCreateListener {
		private FileEx mFileEx;

		public CreateFolderOnFileExListener() {
		}

		public void onSuccess(final FileEx parentFolderEx, final FileEx newFolderEx) {
			mFileEx = newFolderEx;

			mWaitAction.setState(WAIT_STATE.SUCCESS);
		}

		public FileEx getFileEx() {
			return mFileEx;
		}

		public void onFailed(final FileEx parentFolderEx) {
			mWaitAction.setState(WAIT_STATE.ERROR);
		}
	}

	/**
	 * 処理結果保持用クラス
	 */
	class WaitAction {
		/**
		 * Starts as WAIT; doAction sets it back to WAIT before each call.
		 */
		private WAIT_STATE mWaitState = WAIT_STATE.WAIT;

		public WaitAction() {
		}

		public WAIT_STATE getState() {
			synchronized(this) {
				return mWaitState;
			}
		}

		public void setState(final WAIT_STATE state) {
			synchronized(this) {
				mWaitState = state;
			}
		}

		/**
		 * Reads the state under the lock until a callback sets it to something other than WAIT,
		 * then returns SUCCESS or ERROR. There is no timeout, so it returns only after a callback
		 * has fired.
		 */
		public WAIT_STATE waitState() {
			WAIT_STATE state = WAIT_STATE.WAIT;
			do {
				synchronized(this) {
					state = mWaitState;
				}
			} while(state == WAIT_STATE.WAIT);

			return state;
		}
	}

	/**
	 * 処理待ち状態保持列挙型クラス
	 */
	enum WAIT_STATE {
		/**
		 * WAIT means no result yet; SUCCESS and ERROR are set by the callbacks.
		 */
		WAIT    // 待ち状態
		, SUCCESS // 完了状態
		, ERROR   // エラー状態
		;
	}

	/**
	 * コピー処理ユニットクラス
	 */
	class CopyRunnable
	{
		/** コピー先フォルダのファイルアクセス用インスタンス*/
		private FileEx                  mDesFolder;

		/** コピー元フォルダ毎のファイルアクセス用インスタンスリスト*/
		private ArrayList<FileEx> mSrcFileList;

		/**
		 * コンストラクタ
		 * @param desFolder コピー先フォルダのファイルアクセス用インスタンス
		 * @param srcFileList コピー元フォルダ毎のファイルアクセス用インスタンスリスト
		 */
		public CopyRunnable (final FileEx desFolder, final ArrayList<FileEx> srcFileList) {
			// Keeps the list reference it was given; the items are read later in doAction.
			mDesFolder = desFolder;
			mSrcFileList = srcFileList;
		}

		/**
		 * コピー処理の実行
		 */
		public void doAction () throws Exception {
			//フォルダ作成用コールバックのインスタンス
			final CreateFolderOnFileExListener   createFolderOnFileExListener   = new CreateFolderOnFileExListener();
			//ファイルリスト取得コールバックのインスタンス
			final CustomOnFileExGetListListener  customOnFileExGetListListener  = new CustomOnFileExGetListListener();
			//ファイル作成用コールバックのインスタンス
			final CreateFileOnFileExListener     createFileOnFileExListener     = new CreateFileOnFileExListener();
			//ファイル読み込み用コールバックのインスタンス
			final CustomOnFileExReadListener     customOnFileExReadListener     = new CustomOnFileExReadListener();
			//ファイル書き込み用コールバックのインスタンス
			final CustomOnFileExWriteListener    customOnFileExWriteListener    = new CustomOnFileExWriteListener();

			// The five listener objects are reused for every item, and each getter returns the
			// result of the latest callback. The WAIT reset comes before each call so that a stale
			// SUCCESS does not end the wait early, and so a callback that fires during the call
			// itself is not overwritten.
			for(int i = 0; i < mSrcFileList.size(); i++) {
				final FileEx srcFileEx =  mSrcFileList.get(i);

				//コピー先フォルダ作成
				//フォルダの場合
				if (srcFileEx.isFolder()) {
					//コールバックにより結果を待つための前準備
					mWaitAction.setState (WAIT_STATE.WAIT);

					//フォルダ作成
					mDesFolder.createFolder(srcFileEx.getName(), createFolderOnFileExListener);

		            //コールバックの完了待ち
		            if(mWaitAction.waitState() != WAIT_STATE.SUCCESS) {
						// A failed folder creation ends the unit with an exception, which run
						// turns into onError.
						throw new Exception ("ファイル作成に失敗");
		            }

					//コールバックにより結果を待つための前準備
					mWaitAction.setState (WAIT_STATE.WAIT);

					//フォルダ内容のファイルアクセスインスタンスリストを取得
					srcFileEx.getList(customOnFileExGetListListener);

		            //コールバックの完了待ち
		            if(mWaitAction.waitState() != WAIT_STATE.SUCCESS) {
						// On success, the new destination folder and the source folder's children
						// become a new unit appended through addCopyRunnable, which also adds the
						// child count to mMax.
						throw new Exception ("ファイルリスト取得に失敗");
		            }

		            //コピーユニットを追加
		            addCopyRunnable (createFolderOnFileExListener.getFileEx(), customOnFileExGetListListener.getFileList());

				}
				//ファイルの場合
				else {
					//コールバックにより結果を待つための前準備
					mWaitAction.setState (WAIT_STATE.WAIT);

					//ファイル作成
					mDesFolder.createFile(mDesFolder, srcFileEx.getName(), createFileOnFileExListener);

		            //コールバックの完了待ち
		            if(mWaitAction.waitState() != WAIT_STATE.SUCCESS) {
						Debug.Error ("ファイル作成に失敗");
						// The file is created empty in the destination before the source is read.
						throw new Exception ("ファイル作成に失敗");
		            }

					//コールバックにより結果を待つための前準備
					mWaitAction.setState (WAIT_STATE.WAIT);

					//ファイル読み込み
					srcFileEx.read(customOnFileExReadListener);

		            //コールバックの完了待ち
		            if(mWaitAction.waitState() != WAIT_STATE.SUCCESS) {
		            	Debug.Error ("ファイルの読み込みに失敗");
						// A failed read leaves the created destination file in place.
						throw new Exception ("ファイルの読み込みに失敗");
		            }

					// A zero-length source is only created, never written. Only files with at
					// least one byte go through a write call.
					if(customOnFileExReadListener.getData().length > 0) {
						//コールバックにより結果を待つための前準備
						mWaitAction.setState (WAIT_STATE.WAIT);

						//ファイル書き込み
						createFileOnFileExListener.getFileEx().write(customOnFileExReadListener.getData(), customOnFileExWriteListener);

			            //コールバックの完了待ち
			            if(mWaitAction.waitState() != WAIT_STATE.SUCCESS) {
			            	Debug.Error ("ファイルの書き込みに失敗");
							// A failed write stops the unit the same way as the steps before it.
							throw new Exception ("ファイルの書き込みに失敗");
			            }
					}
					else {
						Debug.Develop ("ファイルサイズ 0 srcFileEx:"  + srcFileEx.getFullPath());

					}
				}

				// Counts folders as well as files, matching how mMax counts items.
				++mCurrent;
				mCopyThreadListener.onProgress (mMax, mCurrent);
			}
		}
	}
}
