/*
 * A local file root that passes the context and the root path straight to LocalFileRoot.
 */
package net.jallanor.filemanager.screen.main;

import android.content.Context;

import net.jallanor.fileexplore.lib.LocalFileRoot;

public class StorageLocalFileRoot extends LocalFileRoot {

    public StorageLocalFileRoot(Context context, String root) {
        super(context, root);
    }
}
