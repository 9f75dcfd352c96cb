package net.jallanor.fileexplore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

/**
 * Removable storages (SD cards, USB drives) of the device and their mount events.
 */
public class StorageUtil {

    public interface StorageListener {
        void onMounted(String path);

        void onUnMounted(String path);
    }

    private Context mContext;

    public StorageUtil(Context context) {
        mContext = context;
    }

    /**
     * Root paths of the mounted removable volumes.
     */
    public ArrayList<String> getStorageList() {
        ArrayList<String> list = new ArrayList<>();
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // An unmounted volume has no directory.
            File directory = volume.getDirectory();
            if (volume.isRemovable() && directory != null) {
                list.add(directory.getPath());
            }
        }
        return list;
    }

    /**
     * Registers a receiver on the context for the media mount and unmount broadcasts (their data is
     * the volume's file: URI). It stays registered as long as the context.
     */
    public void setStorageListener(final StorageListener listener) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String path = intent.getData().getPath();
                if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                    listener.onMounted(path);
                } else {
                    listener.onUnMounted(path);
                }
            }
        }, filter);
    }
}
