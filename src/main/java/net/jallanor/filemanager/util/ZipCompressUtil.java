/*
 * Builds a zip archive in memory from a list of FileEx files and folders, doing one step per
 * Handler post. compress wraps each input as a ZipFileItem with no parent and posts a
 * ZipCompressRunnable that works through a queue. A folder at the head is replaced by its
 * children, whose entry names carry the folder's path. A file is removed, opened as an entry, read
 * and written. Each read or listing callback reposts the runnable, and an empty queue closes the
 * stream and hands the bytes to the listener, with mMax and mPer feeding progress.
 */
package net.jallanor.filemanager.util;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;
import net.jallanor.fileexplore.lib.OnFileExReadListener;
import net.jallanor.util.develop.Debug;

/**
 * ファイル一覧を圧縮してバイナリデータにするクラス
 */
public class ZipCompressUtil implements View.OnClickListener {
    /**
     * Total of items known so far. It grows as folders are listed, so the progress ratio can drop.
     */
    private int mMax;
    /**
     * Items finished so far, counting both listed folders and written files.
     */
    private int mPer;
    /**
     * The most recent run; onClick cancels only this one.
     */
    private ZipCompressRunnable mZipCompressRunnable;
    private static String SINGLE_FILE_NAME_DEFAULT = "0";
    private Handler mHandler = new Handler();

    /**
     * @param inputFileExList 圧縮対象ファイル一覧
     */
    public void compress(ArrayList<FileEx> inputFileExList, OnCompressListener onCompressListener) {
        ArrayList<ZipFileItem> zipFileItems = new ArrayList<>();
        for (int i = 0; i < inputFileExList.size(); i++) {
            ZipFileItem zipFileItem = new ZipFileItem(inputFileExList.get(i), "");
            zipFileItems.add(zipFileItem);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

        mZipCompressRunnable = new ZipCompressRunnable(byteArrayOutputStream, zipOutputStream, zipFileItems, onCompressListener);
        mHandler.post(mZipCompressRunnable);
    }

    private class ZipCompressRunnable implements Runnable, OnFileExReadListener, OnFileExGetListListener {
        private ByteArrayOutputStream mByteArrayOutputStream;
        private ZipOutputStream mZipOutputStream;
        private ArrayList<ZipFileItem> mZipFileItemList;
        private OnCompressListener mOnCompressListener;
        private boolean mCancel = false;

        public ZipCompressRunnable(ByteArrayOutputStream byteArrayOutputStream, ZipOutputStream zipOutputStream, ArrayList<ZipFileItem> zipFileItems, OnCompressListener onCompressListener) {
            mByteArrayOutputStream = byteArrayOutputStream;
            mZipOutputStream = zipOutputStream;
            mZipFileItemList = zipFileItems;
            mOnCompressListener = onCompressListener;
            // Sets the shared counters to the input count and zero.
            mMax = zipFileItems.size();
            mPer = 0;
        }

        @Override
        public void onFileExGetListAuthFailed(FileEx fileEx, Intent intent) {
            // Any error ends the run, because nothing reposts the runnable after onError.
            mOnCompressListener.onError(new Exception("フォルダ内のファイル一覧取得認証失敗:" + fileEx.getName()));
        }

        @Override
        public void onFileExGetListSuccess(FileEx fileEx, ArrayList<FileEx> list) {
            // The listed folder is still the queue head, because run leaves it there. Removing it
            // and appending its children at the tail gives breadth-first order. Example: inputs
            // [dir, x.txt] with dir holding a and b. mMax goes from 2 to 4, mPer becomes 1, and
            // the queue becomes [x.txt, dir/a, dir/b]. The folder gets no entry of its own.
            ZipFileItem parentZipFileItem = mZipFileItemList.remove(0);
            for (int i = 0; i < list.size(); i++) {
                ZipFileItem zipFileItem = new ZipFileItem(list.get(i), parentZipFileItem.getEntryName());
                mZipFileItemList.add(zipFileItem);
            }
            mPer++;
            mMax += list.size();
            mHandler.post(this);
        }

        @Override
        public void onFileExGetListFailed(FileEx fileEx) {
            mOnCompressListener.onError(new Exception("フォルダ内のファイル一覧取得失敗:" + fileEx.getName()));
        }

        @Override
        public void onReadSuccess(FileEx fileEx, byte[] data) {
            try {
                // The entry was opened in run before the read, so the data goes into it. Closing
                // it lets the next putNextEntry begin a fresh entry.
                mZipOutputStream.write(data, 0, data.length);
                mZipOutputStream.closeEntry();
                mPer++;
                mHandler.post(this);
            } catch (FileNotFoundException e) {
                Debug.Exception(e);
                mOnCompressListener.onError(e);
            } catch (IOException e) {
                Debug.Exception(e);
                mOnCompressListener.onError(e);
            } catch (Exception e) {
                Debug.Exception(e);
                mOnCompressListener.onError(e);
            }
        }

        @Override
        public void onReadFailed(FileEx fileEx) {
            mOnCompressListener.onError(new Exception("ファイル読み込み失敗:" + fileEx.getName()));
        }

        @Override
        public void run() {
            // Cancel is checked only here, so a pending read or listing completes before the
            // cancel is reported.
            if (mCancel) {
                mOnCompressListener.onCancel();
            } else if (mZipFileItemList.size() > 0) {
                try {
                    ZipFileItem zipFileItem = mZipFileItemList.get(0);
                    // Reports progress before handling the head item, so per counts only finished
                    // items.
                    mOnCompressListener.onProgress(mMax, mPer, zipFileItem.getEntryName());
                    FileEx itemFileEx = zipFileItem.getFileEx();
                    if (itemFileEx.isFolder()) {
                        itemFileEx.getList(this);
                    } else {
                        // Files leave the queue before they are read; folders leave only after
                        // their listing succeeds.
                        mZipFileItemList.remove(0);
                        ZipEntry zipEntry = new ZipEntry(zipFileItem.getEntryName());
                        mZipOutputStream.putNextEntry(zipEntry);
                        itemFileEx.read(this);
                    }
                } catch (FileNotFoundException e) {
                    Debug.Exception(e);
                    mOnCompressListener.onError(e);
                } catch (IOException e) {
                    Debug.Exception(e);
                    mOnCompressListener.onError(e);
                } catch (Exception e) {
                    Debug.Exception(e);
                    mOnCompressListener.onError(e);
                }
            } else {
                try {
                    // close writes the archive's closing directory into the byte stream, so the
                    // bytes are complete only after this call.
                    mZipOutputStream.close();
                    mOnCompressListener.onSuccess(mByteArrayOutputStream);
                } catch (FileNotFoundException e) {
                    Debug.Exception(e);
                    mOnCompressListener.onError(e);
                } catch (IOException e) {
                    Debug.Exception(e);
                    mOnCompressListener.onError(e);
                } catch (Exception e) {
                    Debug.Exception(e);
                    mOnCompressListener.onError(e);
                }
            }
        }

        /**
         * キャンセル処理
         */
        public void cancel() {
            this.mCancel = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (mZipCompressRunnable != null) {
            mZipCompressRunnable.cancel();
        }
    }

    /**
     * 圧縮時のイベント通知Listener
     */
    public interface OnCompressListener {
        public void onProgress(int max, int per, String zipEntryName);
        public void onError(Exception e);
        public void onSuccess(ByteArrayOutputStream byteArrayOutputStream);
        public void onCancel();
    }

    /**
     * Pairs a file with the entry path of the folder it came from.
     */
    private class ZipFileItem {
        FileEx file;
        String parentName;

        public ZipFileItem(FileEx file, String parentName) {
            this.file = file;
            this.parentName = parentName;
        }

        public String getEntryName() {
            // Parent "dir/sub" and file "c.txt" give "dir/sub/c.txt". Top-level items have an
            // empty parent and use the bare name.
            return parentName.length() > 0 ? parentName + "/" + file.getName() : file.getName();
        }

        public FileEx getFileEx() {
            return file;
        }
        public String getParentName() {
            return parentName;
        }
    }
}
