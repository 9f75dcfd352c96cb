/*
 * Hosts the app's screens on a ScreenActivity base. It picks the first screen from
 * terms-of-service consent and permission state, and builds each screen from an integer ID. The
 * start-up work of charset defaults, the preset background and ads runs through setUpOKImp. onInit
 * must run first, because it creates the preference helper and finds the layouts that later steps
 * use. The file and folder pickers share one request code and one listener field, and
 * onActivityResult reports back through them.
 */
package net.jallanor.filemanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.jallanor.filemanager.screen.EditMenuScreen;
import net.jallanor.filemanager.screen.FileMenuScreen;
import net.jallanor.filemanager.screen.MainScreen;
import net.jallanor.filemanager.screen.OssScreen;
import net.jallanor.filemanager.screen.SettingScreen;
import net.jallanor.filemanager.screen.TermOfServiceScreen;
import net.jallanor.filemanager.startup.CustomPermissionAgree;
import net.jallanor.filemanager.startup.CustomStartUpScreen;
import net.jallanor.filemanager.util.AdMobUtil;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.screen.BaseScreen;
import net.jallanor.util.screen.NonScreen;
import net.jallanor.util.startup.PersonalizedManager;

public class MainActivity extends ScreenActivity {

	public static final int SCREEN_ID_SETTING = 0;

	public static final int SCREEN_ID_OSS = 1;

	public static final int SCREEN_ID_NON = 2;

	public static final int SCREEN_ID_MAIN = 3;

	public static final int SCREEN_ID_START_UP = 4;

	/**
	 * Menu and settings IDs sit in their own ranges (10s, 20, 30, 40, 50), apart from the base
	 * screen IDs 0 to 4.
	 */
	public static final int SCREEN_ID_MENU_FILE = 10;
	
	public static final int SCREEN_ID_MENU_SELECT_FILE = 11;
	public static final int SCREEN_ID_MENU_SELECT_FOLDER = 12;

	public static final int SCREEN_ID_MENU_SELECT_ENCODE = 13;

	public static final int SCREEN_ID_MENU_TOOL = 30;

	public static final int SCREEN_ID_MENU_EDIT = 20;

	public static final int SCREEN_ID_MENU_WINDOW = 40;
	
	public static final int SCREEN_ID_SETTING_TERM_OF_SERVICE = 50;
	
	 /**
	  * Both picker requests use this code, so onActivityResult cannot tell a file pick from a
	  * folder pick; mOnUriFile alone decides who handles the result.
	  */
	 private final static int REQUEST_URI_FILE = 65520;
	
	ViewGroup containerView;
	
	private LinearLayout mLinearLayout;
	
	private PreferenceDataUtil mPreferenceDataUtil;
	
	private FrameLayout mAdMobLayout;
	
	/**
	 * Holds the listener of the latest picker request; each new request replaces the previous one.
	 */
	private OnUriFile mOnUriFile;
	
	public interface OnUriFile{
		
		void onSelectUriFile(Uri uri);
		
		void onSelectCancelFile();
	}

	@Override
	public void setupNG() {
		//セットアップ不正で終了する
		final UtilAlertDialog dialog = new UtilAlertDialog(this);
		// The dialog has only one button, and pressing it finishes the activity.
		dialog.create(
			R.string.util_common_dialog_permission_title,
			R.string.util_common_dialog_permission_msg,
			R.string.util_common_dialog_permission_ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}
		);
		dialog.show();
	}
	
	@Override
	public void setupOK() {
		// Swaps the current top screen for the main screen, then runs the shared start-up work.
		getTopScreen().replace(SCREEN_ID_MAIN);
		setUpOKImp();
	}
	
	@Override
	public void onInitEnd(int screenID) {
		// Skipped for the settings screen; any other initial screen triggers the start-up work.
		if(screenID != SCREEN_ID_SETTING){
			setUpOKImp();
		}
	}

	@Override
	protected void onResume() {
		
		AdMobUtil.getInstance().onResume();
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		AdMobUtil.getInstance().onPause();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		// Calls the static destroy rather than an instance method, before the base class cleans
		// up.
		AdMobUtil.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public void showEndDialog() {
		
		final UtilAlertDialog dialog = new UtilAlertDialog(this);
		dialog.create(
			R.string.util_common_dialog_end_title,
			R.string.util_common_dialog_end_msg,
			R.string.util_common_ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},
			R.string.util_common_cancel,new NonOnClickListener()
		);
		dialog.show();
	}

	@Override
	protected Bitmap getBackgroundImage() {
		// The image is stored through the preference helper, so this needs onInit to have run.
		return mPreferenceDataUtil.getBackGroundImage();
	}

	@Override
	protected void setBackgroundImage(Bitmap bitmap) {
		mPreferenceDataUtil.setBackGroundImage(bitmap);
	}

	@Override
	protected LinearLayout getBackgroundLayout() {
		// This is the same view as containerView, since both are found by R.id.activity_main_root.
		return mLinearLayout;
	}
	
	@Override
	public int onInitCreateScreenID() {
		
		PersonalizedManager p =new PersonalizedManager(getApplicationContext());
		boolean isTermsOfServiceAgree = p.isTermsOfServiceAgree();
		
		// With terms agreed and checkPermission returning 0, start-up work runs and the main
		// screen is chosen; terms not agreed, or any non-zero result, leads to SCREEN_ID_START_UP.
		if(isTermsOfServiceAgree == true){
			
			CustomPermissionAgree agree = new CustomPermissionAgree(this,null,null);
			int checkPermission = agree.checkPermission(agree.getPermissionList());
			// 0: all permissions granted
			if(checkPermission == 0){
				
				setUpOKImp();
				return SCREEN_ID_MAIN;
			}
		}

		return SCREEN_ID_START_UP;
	}
	
	private void setUpOKImp(){
		
		// Charset defaults are reset only when the stored init version is below 8; at 8 or more
		// charsets are left untouched.
		if(mPreferenceDataUtil.GetInitVersion() < 8){
			
			mPreferenceDataUtil.setUpCharSetDefault();
		}
		
		// The background load and ad start run on every call, whatever the version check found.
		loadPresetBackgroundImage();
		
		startAdMob();
	}
	
	private void startAdMob(){
		
		// init is called on the singleton before startAdMob, binding ads to the overlay layout
		// found in onInit.
		AdMobUtil.getInstance().init(this, mAdMobLayout,null);
		AdMobUtil.getInstance().startAdMob();
	}
	
	@Override
	public void onInit() {
		setContentView(R.layout.main_activity);
		mLinearLayout = findViewById(R.id.activity_main_root);
		
		// Reading MainConfig.TEST here also runs MainConfig's static block if the class is not yet
		// loaded.
		Debug.FORCE_ENABLE = MainConfig.TEST;
		Debug.PRINT_FILE = false;
		
		mPreferenceDataUtil = new PreferenceDataUtil(this);
		mAdMobLayout = findViewById(R.id.activity_main_over_layout);
	}

	@Override
	public BaseScreen getScreen(int screenID) {
		
		// IDs 11, 12, 13, 30 and 40 have no case here, so like any unknown ID they reach the null
		// return.
		switch(screenID){
			
			case SCREEN_ID_SETTING:	return new SettingScreen();
			case SCREEN_ID_OSS:	return new OssScreen();
			case SCREEN_ID_NON:	return new NonScreen();
			case SCREEN_ID_MAIN:	return new MainScreen();
			case SCREEN_ID_START_UP:	return new CustomStartUpScreen();
			case SCREEN_ID_MENU_EDIT:	return new EditMenuScreen();
			case SCREEN_ID_MENU_FILE:	return new FileMenuScreen();
			case SCREEN_ID_SETTING_TERM_OF_SERVICE: return new TermOfServiceScreen();
		}

		return null;
	}

    @Override
    public ViewGroup onCreateContainerView() {
        containerView = findViewById(R.id.activity_main_root);
        return containerView;
    }
    
    public void requestOpenUriFile(OnUriFile listener) {

        mOnUriFile = listener;
        
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("text/*");
      startActivityForResult(intent, REQUEST_URI_FILE);
    }
    
    public void requestSelectUriFolder(OnUriFile listener) {
        mOnUriFile = listener;
        // Lets the user pick a directory tree; it uses the same request code, so the result takes
        // the same listener path.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_URI_FILE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      switch(requestCode) {
        case REQUEST_URI_FILE:
          // Any result other than RESULT_OK goes to onSelectCancelFile.
          if (resultCode == Activity.RESULT_OK ) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = data.getData();
            // With no listener set, the picked URI is dropped.
            if(mOnUriFile != null){
          	  mOnUriFile.onSelectUriFile(uri);
            }
          }
          else{
        	  if(mOnUriFile != null){
            	  mOnUriFile.onSelectCancelFile();
              }
          }
          break;
      }
      
      // super is called for every request code, including REQUEST_URI_FILE.
      super.onActivityResult(requestCode, resultCode, data);
    }
}
