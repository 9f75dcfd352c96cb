package net.jallanor.fileexplore.lib;

import android.content.Intent;

import java.util.ArrayList;

public interface OnFileExGetListListener {

    void onFileExGetListSuccess(FileEx parent, ArrayList<FileEx> list);

    void onFileExGetListFailed(FileEx parent);

    /**
     * The drive needs the user's consent first; intent asks for it.
     */
    void onFileExGetListAuthFailed(FileEx parent, Intent intent);
}
