/*
 * Unpacks a zip archive held by a FileEx into a target folder, saving one file at a time through a
 * Handler. extract reads the whole archive into memory, inflates every file entry into a byte
 * array, and queues a SaveFileRunnable for each entry. postSaveFile then posts the head of the
 * queue. Each runnable walks the entry's path segments, finding or creating folders and then
 * creating or overwriting the file. When the write succeeds, the wrapping CustomOnUnZipListener
 * counts the file and posts the next one. The shared mCancel flag is checked before each post and
 * each run, and any error sets it, so the chain stops.
 */
package net.jallanor.filemanager.util;

import android.os.Handler;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExCreateListener;
import net.jallanor.fileexplore.lib.OnFileExExistsListener;
import net.jallanor.fileexplore.lib.OnFileExReadListener;
import net.jallanor.fileexplore.lib.OnFileExWriteListener;
import net.jallanor.util.develop.Debug;

public class UnZipUtil implements View.OnClickListener {

    /**
     * A Handler built with no arguments posts to the looper of the creating thread, so this object
     * must be created on a thread that has a Looper.
     */
    private Handler mHandler = new Handler();
    private boolean mCancel;
    private CustomOnUnZipListener mCustomOnUnZipListener;

    /**
     * Holds entries that are inflated but not yet posted. postSaveFile takes from the front, so
     * files are saved in archive order.
     */
    private ArrayList<SaveFileRunnable> mSaveFileRunnableList = new ArrayList<>();

    public UnZipUtil() {
        mCancel = false;
    }

    /**
     * zipファイルに入ったバイナリデータを解凍する.
     *
     * @param fileEx zipファイル
     */
    public void extract(FileEx saveFolder, FileEx fileEx, OnUnZipListener onUnZipListener) {
        // Resets the cancel flag, drops leftovers from an earlier run, and wraps the caller's
        // listener so the counters start at zero.
        mCancel = false;
        mSaveFileRunnableList.clear();
        mCustomOnUnZipListener = new CustomOnUnZipListener(onUnZipListener);
        fileEx.read(new OnFileExReadListener() {
            @Override
            public void onReadSuccess(FileEx fileEx, byte[] data) {
                ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
                int count = 0;
                try {
                    while (true) {
                        // getNextEntry returns null after the last entry, which ends the loop.
                        ZipEntry zipEntry = zin.getNextEntry();
                        if (zipEntry == null) {
                            break;
                        }
                        // Folder entries ("in/") are skipped; their folders are made for the files in them.
                        if (zipEntry.isDirectory()) {
                            continue;
                        }
                        // Splits the entry path into segments, e.g. "docs/img/a.png" gives [docs,
                        // img, a.png]. SaveFileRunnable turns this into two folder steps and one
                        // file step.
                        String[] nameSegArr = zipEntry.getName().split("/");
                        ArrayList<String> nameArrList = new ArrayList<String>();
                        for (int i = 0; i < nameSegArr.length; i++) {
                            // Any ".." segment aborts the whole extraction through the IOException
                            // handler. Nothing has been written yet, because saving starts only
                            // after this loop.
                            if ("..".equals(nameSegArr[i])) {
                                throw new IOException("不正なエントリ名:" + zipEntry.getName());
                            }
                            nameArrList.add(nameSegArr[i]);
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each entry's bytes are collected separately.
                        while (true) {
                            int len = zin.read(buf);
                            if (len == -1) {
                                break;
                            }
                            byteArrayOutputStream.write(buf, 0, len);
                        }
                        Debug.Develop("UnZipUtil::onReadSuccess zipEntry.getName()=" + zipEntry.getName());
                        count++;
                        pushSaveFile(new SaveFileRunnable(saveFolder, nameArrList, byteArrayOutputStream.toByteArray()));
                        zin.closeEntry();
                        byteArrayOutputStream.close();
                    }
                    // The number of file entries becomes the total that onSuccess compares
                    // against. It must be set before the first save is posted.
                    mCustomOnUnZipListener.setSuccessMax(count);
                    postSaveFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mCustomOnUnZipListener.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    mCustomOnUnZipListener.onError(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCustomOnUnZipListener.onError(e);
                }
            }

            @Override
            public void onReadFailed(FileEx fileEx) {
                mCustomOnUnZipListener.onError(new Exception("Zipファイルの読み込み失敗"));
            }
        });
    }

    private void pushSaveFile(SaveFileRunnable saveFileRunnable) {
        mSaveFileRunnableList.add(saveFileRunnable);
    }

    private void postSaveFile() {
        // Starts the next queued save or reports a cancel. It runs once after inflating and again
        // after each written file. An empty queue on the first call (an archive with no file
        // entries) is reported as an error. Later calls never find the queue empty, because
        // onSuccess finishes once the count reaches the total.
        if (mCancel) {
            mCustomOnUnZipListener.onCancel();
        } else if (mSaveFileRunnableList.size() > 0) {
            SaveFileRunnable runnable = mSaveFileRunnableList.remove(0);
            // Progress is sent before the file is posted, with the count saved so far, e.g. 0 of 3
            // for the first file.
            mCustomOnUnZipListener.onProgress(runnable.getEntryName());
            mHandler.post(runnable);
        } else {
            mCustomOnUnZipListener.onError(new Exception("サイズ不正"));
        }
    }

    /**
     * キャンセル処理
     */
    public void cancel() {
        // Only sets the flag. A file operation already under way completes, and the chain stops at
        // the next postSaveFile or run.
        this.mCancel = true;
    }

    @Override
    public void onClick(View v) {
        // Does the same as cancel, so this object can serve as a button's click listener.
        this.mCancel = true;
    }

    public interface OnUnZipListener {
        public void onProgress(int max, int per, String zipEntryName);

        public void onError(Exception e);

        public void onSuccess();

        public void onCancel();
    }

    /**
     * Wraps the caller's listener and adds the saved-file counter and the total. Its onError and
     * onCancel also set mCancel.
     */
    private class CustomOnUnZipListener implements OnUnZipListener {

        private OnUnZipListener mOnUnZipListener;
        private int mSuccessMax;
        private int mSuccessCount = 0;

        public CustomOnUnZipListener(OnUnZipListener onUnZipListener) {
            mOnUnZipListener = onUnZipListener;
        }

        public void onProgress(String zipEntryName) {
            mOnUnZipListener.onProgress(mSuccessMax, mSuccessCount, zipEntryName);
        }

        @Override
        public void onProgress(int max, int per, String zipEntryName) {
            // The max and per arguments are ignored, and the wrapper's own counters are passed on
            // instead.
            mOnUnZipListener.onProgress(mSuccessMax, mSuccessCount, zipEntryName);
        }

        @Override
        public void onError(Exception e) {
            // Setting the flag stops any save already posted from continuing after an error.
            mCancel = true;
            mOnUnZipListener.onError(e);
        }

        @Override
        public void onSuccess() {
            // Runs once per written file. With a total of 3, the first two calls post the next
            // save. The third sends a final progress of 3 of 3 with an empty name, then reports
            // success.
            mSuccessCount++;
            if (mSuccessCount == mSuccessMax) {
                mOnUnZipListener.onProgress(mSuccessMax, mSuccessCount, "");
                mOnUnZipListener.onSuccess();
            } else {
                postSaveFile();
            }
        }

        @Override
        public void onCancel() {
            mCancel = true;
            mOnUnZipListener.onCancel();
        }

        public void setSuccessMax(int successMax) {
            mSuccessMax = successMax;
        }

    }

    /**
     * Saves one entry by consuming the path segments in mMakeFolderList, with mSaveFolderFileEx as
     * the folder reached so far. Example for [a, b.txt] with no "a" present: run checks "a",
     * onFileNon creates it, and onSuccess posts a new runnable for folder a holding [b.txt]. That
     * runnable checks "b.txt", then creates it and writes it.
     */
    private class SaveFileRunnable implements Runnable, OnFileExCreateListener, OnFileExWriteListener, OnFileExExistsListener {

        private FileEx mSaveFolderFileEx;
        private ArrayList<String> mMakeFolderList;
        private byte[] mData;

        public String getEntryName() {
            String entryName = "";
            for (int i = 0; i < mMakeFolderList.size(); i++) {
                entryName += mMakeFolderList.get(i);
                if (i < mMakeFolderList.size() - 1) {
                    entryName += "/";
                }
            }
            return entryName;
        }

        @Override
        public void onFileExists(FileEx fileEx) {
            // An existing segment is consumed. If none are left, it is the target file and is
            // overwritten; otherwise the search continues inside it on this same object.
            mMakeFolderList.remove(0);
            if (mMakeFolderList.size() == 0) {
                fileEx.write(mData, this);
            } else {
                String folderName = mMakeFolderList.get(0);
                mSaveFolderFileEx = fileEx;
                fileEx.exists(folderName, this);
            }
        }

        @Override
        public void onFileNon() {
            // One remaining segment is the file name; more than one means the head is a missing
            // folder.
            if (mMakeFolderList.size() == 1) {
                // ファイル作成
                String fileName = mMakeFolderList.remove(0);
                Debug.Develop("UnZipUtil:SaveFileRunnable:run ファイル作成=" + fileName);
                mSaveFolderFileEx.createFile(mSaveFolderFileEx, fileName, this);
            } else {
                // フォルダ作成
                String folderName = mMakeFolderList.remove(0);
                Debug.Develop("UnZipUtil:SaveFileRunnable:run フォルダ作成=" + folderName);
                mSaveFolderFileEx.createFolder(folderName, this);
            }
        }

        @Override
        public void onSuccess(FileEx fileEx, FileEx folderFileEx) {
            // An empty list means the file itself was just created, so the second argument is
            // written. Otherwise a folder was made, and the remaining segments continue from it in
            // a new runnable that shares this same list.
            if (mMakeFolderList.size() == 0) {
                Debug.Develop("ファイルの作成成功");
                folderFileEx.write(mData, this);
            } else {
                Debug.Develop("フォルダの作成成功");
                mHandler.post(new SaveFileRunnable(folderFileEx, mMakeFolderList, mData));
            }
        }

        @Override
        public void onFailed(FileEx fileEx) {
            String message;
            // The list is empty only after createFile has taken the last segment, which separates
            // a failed file creation from a failed folder creation.
            if (mMakeFolderList.size() == 0) {
                message = "ファイルの作成失敗";
            } else {
                message = "フォルダの作成失敗";
            }
            Debug.Develop(message);
            mCustomOnUnZipListener.onError(new Exception(message));
        }

        @Override
        public void onWriteSuccess(FileEx fileEx) {
            // Counts the file, then either posts the next save or finishes.
            mCustomOnUnZipListener.onSuccess();
        }

        @Override
        public void onWriteFailed(FileEx fileEx) {
            mCustomOnUnZipListener.onError(new Exception("データ書き込み失敗"));
        }

        @Override
        public void run() {
            // Checks cancel before touching storage, so a cancel made between steps stops the
            // chain here.
            if (mCancel) {
                mCustomOnUnZipListener.onCancel();
            } else {
                // Looks up the head segment in the current folder, and the exists callbacks
                // continue from there.
                String folderFileName = mMakeFolderList.get(0);
                mSaveFolderFileEx.exists(folderFileName, this);
            }
        }

        private SaveFileRunnable(FileEx fileEx, ArrayList<String> makeFolderList, byte[] data) {
            mSaveFolderFileEx = fileEx;
            mMakeFolderList = makeFolderList;
            mData = data;
        }
    }
}
