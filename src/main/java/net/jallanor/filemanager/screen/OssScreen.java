/*
 * Lists open-source libraries with their licenses and opens a license's web page when its item is
 * tapped.
 */
package net.jallanor.filemanager.screen;

import android.content.ActivityNotFoundException;

import java.util.ArrayList;

import net.jallanor.filemanager.R;
import net.jallanor.util.util.Functions;

public class OssScreen extends BaseMenuScreen {

    /**
     * Each entry becomes one menu item, with the library name as its title, the license name as
     * its summary and the entry itself attached as the item's extra.
     */
    private LicenseData[] mLicenseDataList = new LicenseData[]{
            new LicenseData("Drive API Client Library for Java",
                    "Apache 2.0 License.",
                    "https://www.apache.org/licenses/LICENSE-2.0")
    };

    @Override
    public void onLoadItemList(ArrayList<MenuItemData> list) {
        for (int i = 0; i < mLicenseDataList.length; i++) {
            MenuItemData data = new MenuItemData(i, mLicenseDataList[i].getJar(), mLicenseDataList[i]);
            data.setSummary(mLicenseDataList[i].getLicense());
            list.add(data);
        }
    }

    @Override
    public void onItemSelect(int position, MenuItemData data) {
        // The extra is the LicenseData attached in onLoadItemList, so the cast holds for items
        // built there.
        LicenseData licenseData = (LicenseData) data.getExtra();
        Functions f = new Functions(getActivity());
        try {
            f.startUrl(licenseData.getUrl());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showErrorDialog2(R.string.error_dialog_start_no_app);
        }
    }

    @Override
    public String onLoadTitle() {
        return getString(R.string.screen_oss_title);
    }

    private class LicenseData {
        private String mJar;
        private String mLicense;
        private String mUrl;

        public LicenseData(String jar, String license, String url) {
            mJar = jar;
            mLicense = license;
            mUrl = url;
        }

        public String getJar() {
            return mJar;
        }

        public String getLicense() {
            return mLicense;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
