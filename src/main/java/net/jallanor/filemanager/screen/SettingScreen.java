/*
 * Builds the settings screen from the screen_setting layout and binds each preference row to
 * PreferenceDataUtil, which holds the stored values. onCreate must run before onCreateView,
 * because every listener and helper reads mPreferenceDataUtil. The helpers also need mRootLayout,
 * which onCreateView assigns first. Each change handler follows the same order: it writes the new
 * value to preferences, then re-reads it to refresh the row's swatch or summary and the screen's
 * colors. Two rows push other screens by MainActivity screen ids, and back pops this screen with a
 * PopResult.
 */
package net.jallanor.filemanager.screen;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import net.jallanor.filemanager.MainActivity;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.screen.popresult.PopResult;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.util.dialog.ColorPickerDialog;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.screen.BaseScreen;
import net.jallanor.util.view.PreferenceItemImageView;
import net.jallanor.util.view.PreferenceItemUpDownView;
import net.jallanor.util.view.PreferenceItemView;

public class SettingScreen extends BaseScreen {

	/**
	 * Root of the inflated layout; every helper finds its rows through it, so it is null until
	 * onCreateView runs.
	 */
	private View mRootLayout;
	private PreferenceDataUtil mPreferenceDataUtil;
	
	@Override
	public void onCreate(Object extra) {
		super.onCreate(extra);
		mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater) {
		super.onCreateView(inflater);
		// Inflated with a null parent, so layout attributes on the root element of screen_setting
		// are not applied.
		mRootLayout = inflater.inflate(R.layout.screen_setting, null);
		// Must follow the inflate, because setUpBackColor paints mRootLayout.
		setUpBackColor();
		// font color
		mRootLayout.findViewById(R.id.screen_setting_view_font_color).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showColorDialog(mPreferenceDataUtil.getFontColor(),
										R.string.screen_setting_view_font_color_title, 
										new ColorPickerDialog.OnSelectColorListener() {
											@Override
											public void onOk(ColorPickerDialog dialog, int color) {
												// The picked color is stored first, then the swatch
												// and every row's text are refreshed from the stored
												// value rather than from the color argument.
												mPreferenceDataUtil.setFontColor(color);
												updateColorImage(R.id.screen_setting_view_font_color, mPreferenceDataUtil.getFontColor());
												setupTextColor();
											}
											@Override
											public void onCancel(ColorPickerDialog dialog) {}
										});
					}
				});
		// Paints the swatch with the stored value once at build time; after that only the dialog's
		// OK repaints it.
		updateColorImage(R.id.screen_setting_view_font_color, mPreferenceDataUtil.getFontColor());
		// back color
		mRootLayout.findViewById(R.id.screen_setting_view_back_color).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showColorDialog(mPreferenceDataUtil.getBackgroundColor(),
								R.string.screen_setting_view_back_color_title, 
								new ColorPickerDialog.OnSelectColorListener() {
									@Override
									public void onOk(ColorPickerDialog dialog, int color) {
										mPreferenceDataUtil.setBackgroundColor(color);
										// The swatch is painted from getBackgroundRGBColor,
										// whereas setUpBackColor paints the root from
										// getBackgroundColor.
										updateColorImage(R.id.screen_setting_view_back_color, mPreferenceDataUtil.getBackgroundRGBColor());
										setUpBackColor();
									}
									@Override
									public void onCancel(ColorPickerDialog dialog) {}
								});
					}
				});
		updateColorImage(R.id.screen_setting_view_back_color, mPreferenceDataUtil.getBackgroundRGBColor());
		// background image
		PreferenceItemView background = mRootLayout.findViewById(R.id.screen_setting_view_background);
		background.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startPickUpImage();
				}
			});
		// This long-press handler is separate from the short click above, which starts image
		// picking.
		background.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
					dialog.create(R.string.screen_background_delete_title, 
								R.string.screen_background_delete_msg, 
								R.string.util_common_ok,
	    						new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	    								// Clearing removes both the stored image and the one the
	    								// activity is showing; the cancel button does nothing.
	    								mPreferenceDataUtil.setBackGroundImage(null);
	    								((MainActivity) getActivity()).setBackgroundImage(null);
	    							}
	    						}, 
	    						R.string.util_common_cancel,
	    						new NonOnClickListener());
					dialog.show();
					// Returning true consumes the long press, so the short-click image picker is
					// not also triggered.
					return true;
				}
			});
		// alpha
		((PreferenceItemUpDownView) mRootLayout.findViewById(R.id.screen_setting_view_alpha)).setOnChangeValueListener(
				new PreferenceItemUpDownView.OnChangeValueListener() {
					@Override
					public void onChangeValue(int value) {
						// The new value is stored before the summary and background are re-read,
						// so both reflect it.
						mPreferenceDataUtil.setAlpha(value);
						setAlphaSizeSummary();
						setUpBackColor();
					}
				});
		// Shows the stored alpha on first display, before any change fires the listener.
		setAlphaSizeSummary();
		
		// open source licenses screen
		mRootLayout.findViewById(R.id.screen_setting_other_oss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						push(MainActivity.SCREEN_ID_OSS);
					}
				});
		
		// terms of service screen
		mRootLayout.findViewById(R.id.screen_setting_other_term_of_service).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						push(MainActivity.SCREEN_ID_SETTING_TERM_OF_SERVICE);
					}
				});
		// Applies the stored font color to every listed row once the whole layout is built.
		setupTextColor();
		return mRootLayout;
	}
	
	private void setAlphaSizeSummary() {
		((PreferenceItemUpDownView) mRootLayout.findViewById(R.id.screen_setting_view_alpha))
			.setSummary("" + mPreferenceDataUtil.getAlpha());
	}
	
	private void setUpBackColor() {
		int backColor = mPreferenceDataUtil.getBackgroundColor();
		mRootLayout.setBackgroundColor(backColor);
	}
	
	private void setupTextColor() {
		int color = mPreferenceDataUtil.getFontColor();
		// Each id must resolve to a PreferenceItemView in screen_setting, or the assignment below
		// throws ClassCastException; an id absent from the layout gives null and a
		// NullPointerException. Rows not listed here keep their layout colors.
		int[] ids = new int[] {R.id.screen_setting_show_content_list_id,
							R.id.screen_setting_view_split_size,
							R.id.screen_setting_view_font_color,
							R.id.screen_setting_view_back_color,
							R.id.screen_setting_view_background,
							R.id.screen_setting_view_alpha,
							R.id.screen_setting_operation_click_id,
							R.id.screen_setting_other_oss,
							R.id.screen_setting_other_term_of_service};
		for (int id : ids) {
			PreferenceItemView itemView = mRootLayout.findViewById(id);
			// Title and summary get the same color.
			itemView.setTitleColor(color);
			itemView.setSummaryColor(color);
		}
	}
	
	private void showColorDialog(int color, final int titleId, ColorPickerDialog.OnSelectColorListener listener) {
		// The dialog opens on the current color; the passed listener decides what OK does.
		ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), color,listener);
		dialog.show();
	}
	
	/**
	 * The id must name a PreferenceItemImageView; the color goes on its image view's background,
	 * not its image.
	 */
	private void updateColorImage(int id, int color) {
		((PreferenceItemImageView) mRootLayout.findViewById(id)).getImageView().setBackgroundColor(color);
	}

	@Override
	protected void onImagePicked(boolean isSuccess, Uri uri) {
		// A failed pick is ignored; on success the URI goes straight to MainActivity.
		if (isSuccess) {
			((MainActivity) getActivity()).setBackgroundImage(uri);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Pops this screen with itself as the result, and returning true marks the back press as
		// handled.
		pop(new PopResult(this));
		return true;
	}
}
