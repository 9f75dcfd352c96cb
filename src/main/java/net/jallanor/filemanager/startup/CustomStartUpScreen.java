/*
 * The answer to the permission request reaches the activity, then this screen's
 * onRequestPermissionsResult. That forwards it to the CustomPermissionAgree built on agree, which
 * calls back onPermissionResult here with one combined granted flag.
 */
package net.jallanor.filemanager.startup;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import net.jallanor.filemanager.R;
import net.jallanor.util.screen.BaseScreen;
import net.jallanor.util.startup.PersonalizedManager;

/**
 * First start: the terms (assets/agree.html) with agree and disagree. Agreeing records it and
 * asks for the permissions; all granted calls setupOK, otherwise setupNG. Disagreeing finishes
 * the activity.
 */
public class CustomStartUpScreen extends BaseScreen implements CustomPermissionAgree.OnPermissionResultListener {

	private CustomPermissionAgree mPermissionAgree;

	@Override
	public View onCreateView(LayoutInflater inflater) {
		super.onCreateView(inflater);
		// With no parent given, the view's size is set when the activity adds it to its container.
		View rootLayout = inflater.inflate(R.layout.screen_terms_of_screen, null);
		((WebView) rootLayout.findViewById(R.id.screen_terms_of_screen_webView)).loadUrl("file:///android_asset/agree.html");
		rootLayout.findViewById(R.id.screen_terms_of_screen_agree_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Agreement is recorded before asking, so it stays stored even if a
						// permission is refused.
						new PersonalizedManager(getActivity()).setTermsOfServiceAgree(true);
						// A null list selects the storage permissions, and this screen hears the
						// result.
						mPermissionAgree = new CustomPermissionAgree(getActivity(), null, CustomStartUpScreen.this);
						mPermissionAgree.requestPermission();
					}
				});
		rootLayout.findViewById(R.id.screen_terms_of_screen_disagree_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().finish();
					}
				});
		return rootLayout;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A permission answer that arrives before agree was tapped has no helper yet and is
		// ignored.
		if (mPermissionAgree != null) {
			mPermissionAgree.onRequestPermissionsResult(requestCode, grantResults);
		}
	}

	@Override
	public void onPermissionResult(boolean isGranted) {
		// False also covers an empty, interrupted answer.
		if (isGranted) {
			getActivity().setupOK();
		} else {
			getActivity().setupNG();
		}
	}
}
