/*
 * Fetches a JSON config from a URL on a background thread and copies its fields into
 * SharedPreferences. The fields cover app info, display counts, about texts, notification
 * settings, AdMob IDs and one suggested app. Each value is stored as soon as it is read, and
 * nothing is returned to the caller. After the background work, the main-thread step reads the
 * stored STATUS and schedules the notification alarm when it equals 1. The activity and URL sit in
 * static fields, so the most recently built handler decides them for every instance.
 */
package com.samsung.galaxy.s20.music.player.datahandler;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.samsung.galaxy.s20.music.player.notification.AlarmNoti;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigHandler extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so constructing another handler replaces these for any handler still running, and
     * both doInBackground and onPostExecute read them.
     */
    public static Activity mActivity;
    public static String mUrl;

    /**
     * Each name is looked up under Admob.AD_UNIT, and its value is stored under that same name as
     * the preference key.
     */
    ArrayList<String> arrayListParamAdUnit = new ArrayList<>();

    public AppConfigHandler(Activity activity, String url) {
        mActivity = activity;
        mUrl = url;

        arrayListParamAdUnit.add("S20Music2_Full_Start");
        arrayListParamAdUnit.add("S20Music2_Full_Exit");
        arrayListParamAdUnit.add("S20Music2_Banner_Main");
        arrayListParamAdUnit.add("S20Music2_Native_Playing");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        Log.e(ConstantsApp.TAG, "TimeStart");
        UrlJsonHandler sh = new UrlJsonHandler();

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(mUrl);

        Log.e(ConstantsApp.TAG, "Response from url: " + jsonStr);

        if (jsonStr != null) {
            try {

                // Values are written in order as they are read. A JSONException from a missing key
                // or a wrong type stops parsing at that point. Values written before it stay, and
                // later ones keep their old contents.
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting AppConfig information - Param
                JSONObject AppConfig = jsonObj.getJSONObject("AppConfig");

                String APP_NAME = AppConfig.getString("APP_NAME");
                SharedPreferencesApp.setString(mActivity, "APP_NAME", APP_NAME);

                String PKG_NAME = AppConfig.getString("PKG_NAME");
                SharedPreferencesApp.setString(mActivity, "PKG_NAME", PKG_NAME);

                int VER_CODE = AppConfig.getInt("VER_CODE");
                SharedPreferencesApp.setInt(mActivity, "VER_CODE", VER_CODE);

                String VER_NAME = AppConfig.getString("VER_NAME");
                SharedPreferencesApp.setString(mActivity, "VER_NAME", VER_NAME);

                int COMPULSORY = AppConfig.getInt("COMPULSORY");
                SharedPreferencesApp.setInt(mActivity, "COMPULSORY", COMPULSORY);

                int ADS_ENABLE = AppConfig.getInt("ADS_ENABLE");
                SharedPreferencesApp.setInt(mActivity, "ADS_ENABLE", ADS_ENABLE);

                int ADS_TYPE = AppConfig.getInt("ADS_TYPE");
                SharedPreferencesApp.setInt(mActivity, "ADS_TYPE", ADS_TYPE);

                // FIRST_SHOW, NEXT_SHOW and the three ABOUT texts are all read before any is
                // stored, so a missing ABOUT3 means none of these five is written.
                int FIRST_SHOW = AppConfig.getInt("FIRST_SHOW");
                int NEXT_SHOW = AppConfig.getInt("NEXT_SHOW");

                String ABOUT1 = AppConfig.getString("ABOUT1");
                String ABOUT2 = AppConfig.getString("ABOUT2");
                String ABOUT3 = AppConfig.getString("ABOUT3");

                SharedPreferencesApp.setInt(mActivity, "FIRST_SHOW", FIRST_SHOW);
                SharedPreferencesApp.setInt(mActivity, "NEXT_SHOW", NEXT_SHOW);

                SharedPreferencesApp.setString(mActivity, "ABOUT1", ABOUT1);
                SharedPreferencesApp.setString(mActivity, "ABOUT2", ABOUT2);
                SharedPreferencesApp.setString(mActivity, "ABOUT3", ABOUT3);

                // Getting NotiInfo information - Param
                JSONObject NotiInfo = jsonObj.getJSONObject("NotiInfo");

                // All five notification values are read before any is stored, so a missing CONTENT
                // leaves the old STATUS, HOUR and MINUTE in place.
                int STATUS = NotiInfo.getInt("STATUS");
                String HOUR = NotiInfo.getString("HOUR");
                String MINUTE = NotiInfo.getString("MINUTE");
                String TITLE = NotiInfo.getString("TITLE");
                String CONTENT = NotiInfo.getString("CONTENT");

                SharedPreferencesApp.setInt(mActivity, "STATUS", STATUS);
                SharedPreferencesApp.setString(mActivity, "HOUR", HOUR);
                SharedPreferencesApp.setString(mActivity, "MINUTE", MINUTE);
                SharedPreferencesApp.setString(mActivity, "TITLE", TITLE);
                SharedPreferencesApp.setString(mActivity, "CONTENT", CONTENT);

                // Getting Admob information - Param
                JSONObject Admob = jsonObj.getJSONObject("Admob");

                String ADMOB_APP_ID = Admob.getString("APP_ID");
                SharedPreferencesApp.setString(mActivity, "ADMOB_APP_ID", ADMOB_APP_ID);

                // Param AD_UNIT - Admob
                JSONObject AD_UNIT_ADMOB = Admob.getJSONObject("AD_UNIT");
                // For example, if the third name, "S20Music2_Banner_Main", is missing, the first
                // two IDs are stored and the exception ends parsing before the native-ad ID.
                for (int i = 0; i < arrayListParamAdUnit.size(); i++) {
                    String Ads_ID = AD_UNIT_ADMOB.getString(arrayListParamAdUnit.get(i));
                    SharedPreferencesApp.setString(mActivity, arrayListParamAdUnit.get(i), Ads_ID);
                }

                // Getting AppMoreInfo information - Param
                JSONArray appMoreInfo = jsonObj.getJSONArray("AppMoreInfo");

                // Only the first entry whose package is not installed is stored, and the loop
                // breaks there. If the array is empty or every listed package is installed, no
                // APPMORE keys are written and the earlier ones remain. Every entry reached must
                // have PKG_NAME, even ones that are skipped.
                for (int i = 0; i < appMoreInfo.length(); i++) {
                    JSONObject AppMore = appMoreInfo.getJSONObject(i);

                    String APPMORE_PKG_NAME = AppMore.getString("PKG_NAME");

                    if (!UtilityApp.isInstalled(APPMORE_PKG_NAME, mActivity)) {
                        String APPMORE_NAME = AppMore.getString("APPMORE_NAME");
                        String URL_ICON = AppMore.getString("URL_ICON");
                        String URL_COVER = AppMore.getString("URL_COVER");
                        String SHORT_DES = AppMore.getString("SHORT_DES");
                        String DOWNLOAD = AppMore.getString("DOWNLOAD");
                        String RATING = AppMore.getString("RATING");
                        String SIZE = AppMore.getString("SIZE");

                        // All eight values were read before this first write, so an entry missing
                        // any field stores none of them.
                        SharedPreferencesApp.setString(mActivity, "APPMORE_PKG_NAME", APPMORE_PKG_NAME);
                        SharedPreferencesApp.setString(mActivity, "APPMORE_NAME", APPMORE_NAME);
                        SharedPreferencesApp.setString(mActivity, "URL_ICON", URL_ICON);
                        SharedPreferencesApp.setString(mActivity, "URL_COVER", URL_COVER);
                        SharedPreferencesApp.setString(mActivity, "SHORT_DES", SHORT_DES);
                        SharedPreferencesApp.setString(mActivity, "DOWNLOAD", DOWNLOAD);
                        SharedPreferencesApp.setString(mActivity, "RATING", RATING);
                        SharedPreferencesApp.setString(mActivity, "SIZE", SIZE);

                        break;
                    }
                }
            } catch (final JSONException e) {
                // Only JSONException is caught here, and the handler just logs it.
                Log.e(ConstantsApp.TAG, "Json parsing error: " + e.getMessage());
            }
        } else {
            Log.e(ConstantsApp.TAG, "Couldn't get json from server.");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread after doInBackground, whether or not the fetch or parsing
        // succeeded.
        super.onPostExecute(result);

        Log.e(ConstantsApp.TAG, "TimeFinish");

        // Set Notification
        try {
            // STATUS is read back from preferences, not from this response, so a failed fetch
            // still acts on the previously stored value, and the default 0 means no alarm until a
            // 1 has been saved. Any exception from setting the alarm is printed and not rethrown.
            if (SharedPreferencesApp.getInt(mActivity, "STATUS", 0) == 1) {
                AlarmNoti.setAlarmNotification(mActivity);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
