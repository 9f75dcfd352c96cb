/*
 * Menu screen for adding a drive of one of four kinds. Each choice starts its own flow, which ends
 * by saving a new root through a fresh DriveManager and popping with a PopResultFile for the
 * chosen item. Local paths come from a text dialog and URI trees from the activity's folder
 * picker. Google Drive and OneDrive start a sign-in whose result comes back through
 * onActivityResult. mDriveUtil records which sign-in helper was started last so that result
 * reaches it, and the OneDrive flow then trades the returned code for a token and fetches the
 * account name before saving.
 */
package net.jallanor.filemanager.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.GoogleDriveClient;
import net.jallanor.fileexplore.lib.GoogleDriveRoot;
import net.jallanor.fileexplore.lib.LocalFileRoot;
import net.jallanor.fileexplore.lib.OneDriveClient;
import net.jallanor.fileexplore.lib.OneDriveFileRoot;
import net.jallanor.fileexplore.lib.OneDrivePreference;
import net.jallanor.fileexplore.lib.OneDriveUserInfo;
import net.jallanor.fileexplore.lib.UriFileRoot;
import net.jallanor.fileexplore.util.DriveUtil;
import net.jallanor.fileexplore.util.GoogleDriveUtil;
import net.jallanor.fileexplore.util.OneDriveUtil;
import net.jallanor.filemanager.MainActivity;
import net.jallanor.filemanager.MainConfig;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.dialog.TextEditDialog;
import net.jallanor.filemanager.screen.popresult.PopResultFile;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;

public class FileMenuScreen extends BaseMenuScreen {

    public enum DriveKind {LOCAL, URI, GOOGLE_DRIVE, ONE_DRIVE}

    /**
     * Kept when an item is chosen so the later callbacks, some asynchronous, can pop with the item
     * that started them.
     */
    private MenuItemData mLastMenuItemData;
    private GoogleDriveUtilOnActivityResultListener mGoogleDriveUtilOnActivityResultListener = new GoogleDriveUtilOnActivityResultListener();
    private OneDriveUtilOnActivityResultListener mOneDriveUtilOnActivityResultListener = new OneDriveUtilOnActivityResultListener();

    private GoogleDriveUtil mGoogleDriveUtil;
    private OneDriveUtil mOneDriveUtil;
    /**
     * Null until a cloud sign-in starts; after that it points to the helper whose result
     * onActivityResult passes on.
     */
    private DriveUtil mDriveUtil;

    private OneDrivePreference mOneDrivePreference;

    @Override
    public void onCreate(Object message) {
        super.onCreate(message);
        mGoogleDriveUtil = new GoogleDriveUtil(getActivity());
        mGoogleDriveUtil.setDriveUtilOnActivityResultListener(mGoogleDriveUtilOnActivityResultListener);

        mOneDriveUtil = new OneDriveUtil(getActivity());
        mOneDriveUtil.setDriveUtilOnActivityResultListener(mOneDriveUtilOnActivityResultListener);

        mOneDrivePreference = new OneDrivePreference(getActivity());
    }

    @Override
    public void onLoadItemList(ArrayList<MenuItemData> list) {
        list.add(new MenuItemData(DriveKind.LOCAL.ordinal(), getString(R.string.drive_name_local)));
        list.add(new MenuItemData(DriveKind.URI.ordinal(), getString(R.string.drive_name_uri)));
        list.add(new MenuItemData(DriveKind.GOOGLE_DRIVE.ordinal(), getString(R.string.drive_name_google)));
        list.add(new MenuItemData(DriveKind.ONE_DRIVE.ordinal(), getString(R.string.drive_name_one_drive)));
    }

    @Override
    public void onItemSelect(int position, MenuItemData data) {
        mLastMenuItemData = data;
        // The item ID is the DriveKind ordinal set in onLoadItemList, so it indexes values()
        // directly.
        DriveKind kind = DriveKind.values()[data.getID()];
        switch (kind) {
            case LOCAL:
                doAddLocalDrive();
                break;

            case URI:
                doAddUriDrive();
                break;

            case GOOGLE_DRIVE:
                doAddGoogleDrive();
                break;

            case ONE_DRIVE:
                doAddOneDrive();
                break;

            default:
                break;
        }
    }

    private void doAddLocalDrive() {
        int message = R.string.dialog_input_file_path_msg;
        int title = R.string.dialog_input_file_path_title;
        TextEditDialog.OnTextEditDialogListener listener = new TextEditDialog.OnTextEditDialogListener() {
            @Override
            public void onText(String text) {
                Activity activity = getActivity();
                DriveManager dm = new DriveManager(activity);
                // The text typed in the dialog becomes the root path.
                LocalFileRoot root = new LocalFileRoot(activity, text);

                dm.addDrive(root);

                pop(new PopResultFile(FileMenuScreen.this, mLastMenuItemData));
            }
        };
        new TextEditDialog(getActivity()).show(title, message, listener, "");
    }

    private void doAddUriDrive() {
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.OnUriFile onUriFile = new MainActivity.OnUriFile() {

            @Override
            public void onSelectUriFile(Uri treeUri) {
                Activity activity = getActivity();

                // Taking lasting read and write permission keeps the tree URI usable after
                // restarts; the saved list relies on this when it rebuilds the root from the
                // stored URI.
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                DriveManager dm = new DriveManager(activity);
                DocumentFile df = DocumentFile.fromTreeUri(activity, treeUri);

                UriFileRoot root = new UriFileRoot(activity, df);
                dm.addDrive(root);

                pop(new PopResultFile(FileMenuScreen.this, mLastMenuItemData));
            }

            @Override
            public void onSelectCancelFile() {
            }
        };
        activity.requestSelectUriFolder(onUriFile);
    }

    private void doAddGoogleDrive() {
        // The helper must be recorded before sign-in starts so that its result is passed to it.
        mDriveUtil = mGoogleDriveUtil;
        mGoogleDriveUtil.signIn();
    }

    private void doAddOneDrive() {
        mDriveUtil = mOneDriveUtil;
        mOneDriveUtil.signIn();
    }

    private class GoogleDriveUtilOnActivityResultListener implements DriveUtil.DriveUtilOnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            DriveManager dm = new DriveManager(getActivity());
            GoogleDriveClient client = new GoogleDriveClient(getActivity(), mGoogleDriveUtil.getAccountName(), MainConfig.PACKAGE_NAME);

            GoogleDriveRoot gdr = new GoogleDriveRoot(getActivity(), client);
            dm.addDrive(gdr);

            pop(new PopResultFile(FileMenuScreen.this, mLastMenuItemData));
            return true;
        }
    }

    private class OneDriveUtilOnActivityResultListener implements DriveUtil.DriveUtilOnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful result that has data goes on to the token step; any other result
            // is consumed and the menu stays open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String code = data.getStringExtra("code");
                // The authorization code from the "code" extra is traded for a token and a client.
                getOneDriveTokenStart(code);
            }
            return true;
        }
    }

    private void getOneDriveTokenStart(String code) {
        OneDriveClient.getToken(code, new OneDriveClient.OnGetTokenListener() {

            @Override
            public void onFailed() {
                Debug.Error("getOneDriveTokenStart onFailed");
                showAuthError();
            }

            @Override
            public void onSuccess(OneDriveClient client) {

                // The saved root needs the account name, so the profile is fetched before anything
                // is stored; either failure shows the same auth error dialog.
                client.getMeInfo(new OneDriveClient.OnGetMeInfoListener() {

                    @Override
                    public void onFailed() {
                        Debug.Develop("プロフィール取得失敗");
                        showAuthError();
                    }

                    @Override
                    public void onSuccess(OneDriveUserInfo meInfo) {
                        String accountName = meInfo.getUserPrincipalName();

                        // The client is stored in the OneDrive preferences as well as in the drive
                        // list.
                        mOneDrivePreference.saveOneDriveClientToPreference(client, accountName);

                        OneDriveFileRoot root = new OneDriveFileRoot(getActivity(), client, accountName);
                        DriveManager dm = new DriveManager(getActivity());

                        dm.addDrive(root);
                        pop(new PopResultFile(FileMenuScreen.this, mLastMenuItemData));
                    }
                });
            }
        });
    }


    private void showAuthError() {
        UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
        dialog.create(R.string.util_common_dialog_error_title, R.string.error_dialog_auth_error_msg, R.string.util_common_ok, new NonOnClickListener());
        dialog.show();
    }


    @Override
    public String onLoadTitle() {
        return getString(R.string.screen_menu_file_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the last started sign-in helper, and the base class handles them
        // only when there is no helper or it returns false; both listeners here return true.
        if (mDriveUtil != null) {
            if (!mDriveUtil.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
