/*
 * Shows a dialog that promotes another app, using a package name, title, texts and image URLs read
 * from shared preferences, and sends the user to that app's listing when they tap it. The static
 * showMoreApp and showMoreAppLate entry points first check that a package name is stored and that
 * the package is not installed, then build and show a MoreApp. Showing it runs onCreate, which
 * inflates the layout and calls setupMoreApps to fill the views and attach the click listeners.
 * Every way out of the dialog (install tap, close button, back key, setup failure, package already
 * installed) also finishes the host activity when exit is 1.
 */
package com.samsung.galaxy.s20.music.player.moreapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.flurry.android.FlurryAgent;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;
import com.squareup.picasso.Picasso;

/**
 * Holds only view references and the host; the promoted app's data is read fresh from preferences
 * each time setupMoreApps runs.
 */
public class MoreApp extends Dialog {

    private Activity mActivity ;
    private TextView txt_app_name,txt_shortdes,txt_download,txt_size,txt_rating;
    private ImageView img_icon,img_cover;
    private ShimmerFrameLayout btn_download;
    private ImageView img_close_ads;
    /**
     * Shared by all instances and all calls to showMoreAppLate, so the show cadence carries across
     * dialogs and activities while the class stays loaded; it never returns to 0.
     */
    private static int count = 0;
    /**
     * When 1, closing the dialog in any way also finishes mActivity; any other value only closes
     * the dialog.
     */
    private int exit;

    /**
     * Only stores the host and the exit flag; views are looked up in onCreate, which runs when
     * show() is first called.
     */
    public MoreApp(Activity a,int exit) {
        super(a);
        this.mActivity = a;
        this.exit = exit;



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view IDs are resolved by resource name through UtilityApp rather than through
        // generated R constants.
        setContentView(UtilityApp.getIdLayout(mActivity,"_dialog_moreapp"));
        // Full width with content height; the transparent background lets the layout's own shape
        // show instead of the default dialog frame.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        txt_app_name = findViewById(UtilityApp.getIdView(mActivity,"txt_app_name"));
        txt_shortdes = findViewById(UtilityApp.getIdView(mActivity,"txt_shortdes"));
        txt_rating   = findViewById(UtilityApp.getIdView(mActivity,"txt_rating"));
        txt_download = findViewById(UtilityApp.getIdView(mActivity,"txt_download"));
        txt_size     = findViewById(UtilityApp.getIdView(mActivity,"txt_size"));

        img_icon  = findViewById(UtilityApp.getIdView(mActivity,"img_icon"));
        img_cover = findViewById(UtilityApp.getIdView(mActivity,"img_cover"));
        img_close_ads = findViewById(UtilityApp.getIdView(mActivity,"img_close_ads"));

        btn_download = findViewById(UtilityApp.getIdView(mActivity,"btn_download"));
        // A base alpha of 1 and a highlight alpha of 0.1 make the shimmer a brief fading sweep
        // across an otherwise opaque button.
        Shimmer shimmer = new Shimmer.AlphaHighlightBuilder().setBaseAlpha(1).setDropoff(0.3f).setHighlightAlpha(0.1f).build();
        btn_download.setShimmer(shimmer);


        // Every view above must already be bound, since this writes into them and attaches
        // listeners.
        setupMoreApps();

    }

    /**
     * Shows the dialog on every call, as long as a package name is stored and that package is not
     * installed; exceptions are printed and swallowed.
     */
    public static void showMoreApp(final Activity mActivity,final int exit) {
        try {

            String APPMORE_PKG_NAME = SharedPreferencesApp.getString(mActivity, "APPMORE_PKG_NAME", "");
            boolean checkpkg = (APPMORE_PKG_NAME!=null)?true:false;

            if (!APPMORE_PKG_NAME.equals("") & checkpkg) {

                boolean isInstalled = UtilityApp.isInstalled(APPMORE_PKG_NAME, mActivity);
                if (!isInstalled) {

                    MoreApp myStore = new MoreApp(mActivity,exit);
                    myStore.show();
                    FlurryAgent.logEvent("Show More App");
                } else {
                    Log.d(ConstantsApp.TAG, "App More is installed");
                }
            } else {
                Log.d(ConstantsApp.TAG, "App More Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows the dialog only on certain calls, counted in the static count. Example with FirstShow
     * 2 and NextShow 5: calls 1 and 2 raise count to 1 and 2 and show on the second; calls 3 to 5
     * raise it to 5, show again and reset count to 2, so from then on it shows every third call
     * (NextShow minus FirstShow). Calls made while the package is missing or installed do not
     * advance count.
     */
    public static void showMoreAppLate(final Activity mActivity,final int FirstShow,final int NextShow,final int exit) {

        try {

            String APPMORE_PKG_NAME = SharedPreferencesApp.getString(mActivity, "APPMORE_PKG_NAME", "");

            boolean checkpkg = (APPMORE_PKG_NAME!=null)?true:false;

            if (!APPMORE_PKG_NAME.equals("") & checkpkg) {

                MoreApp myStore = new MoreApp(mActivity,exit);

                boolean isInstalled = UtilityApp.isInstalled(APPMORE_PKG_NAME, mActivity);
                if (!isInstalled) {

                    Log.d(ConstantsApp.TAG, "First & Show MoreApp: " + FirstShow + "  " + NextShow);

                    count = count + 1;
                    Log.d(ConstantsApp.TAG, "Count Show More: " + count);
                    if (count == FirstShow) {
                        myStore.show();
                        FlurryAgent.logEvent("Show More App");
                    }
                    if (count == NextShow) {
                        myStore.show();
                        count = FirstShow;
                        FlurryAgent.logEvent("Show More App");
                    }

                } else {
                    Log.d(ConstantsApp.TAG, "App More is installed");

                }
            } else {
                Log.d(ConstantsApp.TAG, "App More Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips dismiss when the host is already destroyed (API 17 and up, where isDestroyed exists)
     * or finishing (older versions), and when the dialog is not showing.
     */
    public void mDismissDialog(Activity activity) {
        //make sure dialog was showed before dismiss()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if( activity.isDestroyed() ) {
                return;
            }
        } else {
            if( activity.isFinishing() ) {
                return;
            }
        }

        if(isShowing())
            dismiss();
    }

    /**
     * Text fields default to empty and the images to fixed icon and cover URLs. If the package
     * name is empty, the views are left untouched and no listeners are attached.
     */
    public void setupMoreApps() {
        String APPMORE_PKG_NAME = SharedPreferencesApp.getString(mActivity, "APPMORE_PKG_NAME", "");
        String APPMORE_NAME = SharedPreferencesApp.getString(mActivity, "APPMORE_NAME", "");

        String URL_ICON = SharedPreferencesApp.getString(mActivity, "URL_ICON", "https://play-lh.googleusercontent.com/yQLrnjyw7txCswTQBMn2x7FeUCvrXi7CuHdmKcMK-6ug_kACo9_ttLXdQGOxR3UM8F0=s180-rw");
        String URL_COVER = SharedPreferencesApp.getString(mActivity, "URL_COVER", "https://play-lh.googleusercontent.com/RbMIapcFHWCtLuGCVgpLeiGNlGzBxO0gIj1y5nbz6mg2ekRQ80vc_GSO65JiWgA0CA");

        String SHORT_DES = SharedPreferencesApp.getString(mActivity, "SHORT_DES", "");
        String DOWNLOAD = SharedPreferencesApp.getString(mActivity, "DOWNLOAD", "");
        String RATING = SharedPreferencesApp.getString(mActivity, "RATING", "");
        String SIZE = SharedPreferencesApp.getString(mActivity, "SIZE", "");


        try {
            if (!APPMORE_PKG_NAME.equals("")) {
                boolean isInstalled = UtilityApp.isInstalled(APPMORE_PKG_NAME, mActivity);
                // Checked again at setup; if the package is installed by now, the else branch
                // closes the dialog instead of filling it.
                if (!isInstalled) {

                    txt_app_name.setText(APPMORE_NAME);
                    txt_shortdes.setText(SHORT_DES);
                    txt_rating.setText(RATING);
                    txt_download.setText(DOWNLOAD);
                    txt_size.setText(SIZE);

                    // Picasso loads both images asynchronously and sets each one on its view when
                    // it arrives.
                    Picasso.with(mActivity)
                            .load(URL_ICON)
                            .into(img_icon);

                    Picasso.with(mActivity)
                            .load(URL_COVER)
                            .into(img_cover);


                    // The download button, cover and icon share the same handler: log the click,
                    // open the listing for the package, dismiss, and finish the host when exit is
                    // 1.
                    btn_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FlurryAgent.logEvent("Click Install");
                            UtilityApp.gotoMarket(mActivity, APPMORE_PKG_NAME);
                            dismiss();
                            if (exit == 1) {
                                mActivity.finish();
                            }

                        }
                    });

                    img_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.logEvent("Click Install");
                            UtilityApp.gotoMarket(mActivity, APPMORE_PKG_NAME);
                            dismiss();
                            if (exit == 1) {
                                mActivity.finish();
                            }

                        }
                    });

                    img_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.logEvent("Click Install");
                            UtilityApp.gotoMarket(mActivity, APPMORE_PKG_NAME);
                            dismiss();
                            if (exit == 1) {
                                mActivity.finish();
                            }

                        }
                    });

                    // Closes through mDismissDialog rather than dismiss, so it does nothing to the
                    // dialog when the host is already destroyed or finishing.
                    img_close_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDismissDialog(mActivity);
                            if (exit == 1) {
                                mActivity.finish();
                            }

                        }
                    });


                } else {
                    //app installed
                    mDismissDialog(mActivity);
                    if (exit == 1) {
                        mActivity.finish();
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure while filling the views closes the dialog the same way the close button
            // does, so a half-filled dialog is not left on screen.
            mDismissDialog(mActivity);
            if (exit == 1) {
                mActivity.finish();
            }


        }

    }


    /**
     * Does not call super, so the back key follows the same path as the close button, including
     * finishing the host when exit is 1.
     */
    @Override
    public void onBackPressed() {
        mDismissDialog(mActivity);
        if (exit == 1) {
            mActivity.finish();
        }
    }
}
