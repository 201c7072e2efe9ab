/*
 * Shows an update prompt whose texts come from stored preferences and whose button opens the store
 * page for a package name also read from preferences. onCreate sets the layout and finds each view
 * by resolving its name through UtilityApp, then calls showDialog, which runs setupView and wires
 * the button. The stored COMPULSORY flag, when it equals 1, makes the dialog non-cancellable and
 * makes the update button also finish the host activity.
 */
package com.samsung.galaxy.s20.music.player.updateapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

public class UpdateApp  extends Dialog {
    public TextView txt_app_name,txt_version,text_about1,text_about2,text_about3;
    public Button btn_update;
    public Activity mActivity;

    public UpdateApp(Activity a){
        super(a);
        this.mActivity = a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are resolved from string names through UtilityApp, so the layout
        // must contain views with exactly these names.
        setContentView(UtilityApp.getIdLayout(mActivity,"_dialog_update"));
        btn_update = findViewById(UtilityApp.getIdView(mActivity,"btn_update"));
        txt_app_name = findViewById(UtilityApp.getIdView(mActivity,"txt_app_name"));
        txt_version = findViewById(UtilityApp.getIdView(mActivity,"txt_version"));
        text_about1 = findViewById(UtilityApp.getIdView(mActivity,"txt_about1"));
        text_about2 = findViewById(UtilityApp.getIdView(mActivity,"txt_about2"));
        text_about3 = findViewById(UtilityApp.getIdView(mActivity,"txt_about3"));
        // With no stored value the package name falls back to an empty string, and that is what
        // gotoMarket receives.
        String PKG_NAME = SharedPreferencesApp.getString(mActivity, "PKG_NAME","");
        showDialog(PKG_NAME);
    }

    /**
     * Dismissal is skipped once the host activity is destroyed (checked on API 17+, where
     * isDestroyed exists) or finishing on older versions, because dismissing a dialog whose
     * activity window is gone can throw.
     */
    public void mDismissDialog() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(mActivity.isDestroyed())return;
        }else if(mActivity.isFinishing())  return;

        if(this.isShowing()) {
            this.dismiss();
        }else{
            this.dismiss();
        }
    }
    public void setupView(){

        txt_app_name.setText(SharedPreferencesApp.getString(mActivity, "APP_NAME", ConstantsApp.APP_NAME));
        txt_version.setText(SharedPreferencesApp.getString(mActivity, "VER_NAME", ""));
        text_about1.setText(SharedPreferencesApp.getString(mActivity, "ABOUT1", ""));
        text_about2.setText(SharedPreferencesApp.getString(mActivity, "ABOUT2", ""));
        text_about3.setText(SharedPreferencesApp.getString(mActivity, "ABOUT3", ""));

        // Only a stored value of exactly 1 blocks cancelling; an absent key reads as 0 and leaves
        // the dialog cancellable.
        if (SharedPreferencesApp.getInt(mActivity, "COMPULSORY", 0)==1){
            setCancelable(false);
        }else {
            setCancelable(true);
        }
    }


    /**
     * Must run after onCreate has found the views, since setupView and the button setup
     * dereference them.
     */
    public void showDialog(final String pkg_name){
        FlurryAgent.logEvent("ShowDialogUpdateApp");
            setupView();
            btn_update.setText("Update Now");
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityApp.gotoMarket(mActivity,pkg_name);
                    mDismissDialog();
                    // The flag is read again at click time, so a compulsory update closes the
                    // activity after opening the store and the user cannot go back into it.
                    if (SharedPreferencesApp.getInt(mActivity, "COMPULSORY", 0)==1){
                        mActivity.finish();
                    }
                }
            });
    }

}
