/*
 * Shows a grid of up to nine promoted apps in a dialog fragment and keeps a cached copy of that
 * list. On view creation, AppListLoader reads the cached JSON file, or a bundled raw resource when
 * none exists, filters, sorts and trims it, then fills the list it shares with AppAdapter. Each
 * finished load starts fetchAppList, which downloads the list again into the cache file for the
 * next opening. Tapping an entry posts a click report in the background and opens a store page,
 * page link or web link chosen by bundleType.
 */
package com.s20.music;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrossAppsDialog extends androidx.appcompat.app.AppCompatDialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Upper bound on shown entries, applied by trimToMaxApps after sorting so the highest
     * priorities are the ones kept.
     */
    private static final int MAX_APPS = 9;

    /**
     * Package-visible so AppLauncher can set it before show(); only the yes button calls it.
     */
    OnConfirmListener listener;
    /**
     * Created in onViewCreated and handed to AppAdapter as the same instance, so onAppsLoaded
     * changes it in place rather than replacing it.
     */
    private List<AppItem> apps = null;
    private AppAdapter adapter = null;

    /**
     * Returns this so the call can be chained after construction.
     */
    private CrossAppsDialog setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the framework title bar so the inflated layout fills the dialog.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public final void setCancelable(boolean allow) {
        super.setCancelable(allow);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(DialogResources.ResourceLayouts.lib_crs_apps_dialog, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView gridView = view.findViewById(DialogResources.ResourceIds.grid_view);

        apps = new ArrayList<>();
        adapter = new AppAdapter(getActivity(), apps);

        gridView.setOnItemClickListener((adapterView, v, i, l) -> onAppItemClick(adapterView, v, i, l));
        gridView.setAdapter(adapter);

        // The loader gets the Activity rather than the fragment, and reports back through this
        // lambda once parsing ends.
        AppListLoader appListLoader = new AppListLoader((apps) -> onAppsLoaded(apps), requireActivity());
        // Runs on the shared thread pool instead of the serial default executor, so it does not
        // queue behind other AsyncTasks; doInBackground never reads the string argument.
        appListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loc666666666screen");

        view.findViewById(DialogResources.ResourceIds.btn_yes).setOnClickListener(v -> onYesClicked(v));
        view.findViewById(DialogResources.ResourceIds.btn_no).setOnClickListener(v -> onNoClicked(v));

        // The message is visible only for the non-cancelable variant that AppLauncher shows with a
        // listener.
        if (isCancelable()) {
            view.findViewById(DialogResources.ResourceIds.text_msg).setVisibility(View.GONE);
        } else {
            view.findViewById(DialogResources.ResourceIds.text_msg).setVisibility(View.VISIBLE);
        }
    }

    private void onAppItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the same list the adapter draws, so it selects the tapped entry.
        AppItem item = apps.get(position);
        // The click report is queued before navigation and runs whether or not an app can open the
        // target.
        reportClick(item);
        // bundleType 0 treats bundleId as a store package, 1 as a page id for the fb page scheme,
        // and any other value opens directLink as a plain link.
        switch (item.bundleType) {
            case 0:
                AppLauncher.openStorePage(requireContext(), item.bundleId);
                break;
            case 1: {
                // Facebook page: try the app first, then fall back to the direct link
                Context context = requireContext();
                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/" + item.bundleId));
                    fbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(fbIntent);
                } catch (Exception e) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(item.directLink));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(browserIntent);
                }
                break;
            }
            default: {
                Context context = requireContext();
                try {
                    // A missing handler gives a toast instead of a crash; other exceptions are not
                    // caught here.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.directLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            context,
                            "No application can handle this request."
                                    + " Please install a web browser or check your URL.",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the loader's already filtered, sorted and trimmed list; copying it into the shared
     * list and notifying the adapter redraws the grid.
     */
    private void onAppsLoaded(List apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        adapter.notifyDataSetChanged();
        // Starts a new download after every load, so the next dialog reads a newer cache.
        fetchAppList(getContext());
    }

    private static void reportClick(AppItem item) {
        // A new task per click, since one AsyncTask instance can be executed only once.
        ClickReporter reporter = new ClickReporter();
        reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The transparent window background lets the layout's own background give the dialog its
        // shape.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    static void fetchAppList(Context context) {
        // A plain thread with no handle kept, so callers can't wait for or cancel it, and several
        // downloads can run at the same time.
        new Thread(() -> downloadAppList(context)).start();
    }

    private static void downloadAppList(Context context) {
        BufferedReader br = null;
        FileOutputStream fileOutputStream = null;
        File part = null;
        try {
            URL url = new URL(API_URL + "/AppRoom/getorderby/priority/18/YOUR_API_KEY");
            URLConnection urlConnection = url.openConnection();
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // The same file AppListLoader reads first. Each download is written to a file of its
            // own and then replaces the old contents whole, so a failed or concurrent download
            // never leaves a partial list there.
            File file = new File(context.getCacheDir(), "cross_apps.txt.replace");
            // createTempFile gives each download a unique name in the cache directory, so
            // concurrent runs write to separate files.
            part = File.createTempFile("cross_apps", null, context.getCacheDir());
            fileOutputStream = new FileOutputStream(part);
            String s;
            while ((s = br.readLine()) != null) {
                // readLine strips line endings, so one is written back after each line; getBytes
                // uses the platform default charset.
                fileOutputStream.write(s.getBytes());
                // System.lineSeparator exists from API 19 (KITKAT); older devices get a plain
                // newline.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fileOutputStream.write(System.lineSeparator().getBytes());
                } else {
                    fileOutputStream.write("\n".getBytes());
                }
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            // Once the rename succeeds the temp path no longer exists, so the delete in finally
            // only removes a file left by a failed run.
            part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (part != null) part.delete();
        }
    }

    private void onNoClicked(View view) {
        // No dismisses without calling the listener.
        dismiss();
    }

    private void onYesClicked(View view) {
        // The dialog is dismissed first, so the listener runs after the fragment has started
        // closing.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }


    /**
     * Builds the list off the main thread and passes it back through the apps field; the String
     * result is always null.
     */
    static final class AppListLoader extends AsyncTask<String, Void, String> {

        public interface OnAppsLoadedListener {
            void onAppLoaded(List<AppItem> apps);
        }

        /**
         * Called from onPostExecute with the final list.
         */
        OnAppsLoadedListener listener;

        List<AppItem> apps = new ArrayList<>();

        /**
         * Held for the task's whole run; the dialog passes its Activity.
         */
        @SuppressLint("StaticFieldLeak")
        Context context;

        String packageName;

        AppListLoader(OnAppsLoadedListener listener, Context context) {
            this.listener = listener;
            this.context = context;
            packageName = context.getPackageName();
        }

        private static String getStringByName(Context context, String name) {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when no string has that name, and getString then throws,
            // which the caller catches to keep the JSON title.
            return context.getString(context.getResources().getIdentifier(name, "string", packageName));
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Same file name downloadAppList writes, so once a download has finished the
                // bundled raw list is no longer read.
                File file = new File(context.getCacheDir(), "cross_apps.txt.replace");
                String s;
                BufferedReader bufferedReader;
                if (file.exists()) {
                    bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                } else {
                    InputStream inputStream = context.getResources().openRawResource(DialogResources.ResourceRaw.cross_apps_txt_replace);
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                }
                StringBuilder stringBuilder = new StringBuilder();
                while ((s = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, which JSON tolerates since it needs no
                    // line breaks between tokens.
                    stringBuilder.append(s);
                }
                bufferedReader.close();
                // A malformed document throws here and the outer catch leaves apps empty.
                JSONArray jsonArray = new JSONArray(stringBuilder.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    AppItem item = new AppItem();
                    // A missing key makes getInt or getString throw JSONException, which ends
                    // parsing at this entry; the entries before it are still sorted and trimmed.
                    item.priority = object.getInt("priority");
                    item.title = object.getString("title");
                    item.bundleId = object.getString("bundle_id");
                    item.iconUrl = object.getString("icon_url");
                    item.directLink = object.getString("direct_link");
                    item.bundleType = object.getInt("bundle_type");
                    String resId = object.getString("res_id");

                    // Only store entries (type 0) try a localized title from the string resource
                    // named by res_id; other types keep the JSON title.
                    if (item.bundleType == 0) {
                        try {
                            item.title = getStringByName(context, resId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Skips this app itself, ignoring case, and any package already installed, so
                    // only apps the user lacks are offered.
                    if (!item.bundleId.equalsIgnoreCase(packageName) && !AppLauncher.isPackageInstalled(item.bundleId, context)) {
                        apps.add(item);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the try on whatever apps holds; an empty list passes through unchanged.
            sortByPriority(apps);
            trimToMaxApps();
            return null;
        }

        private void trimToMaxApps() {
            // Copies, then refills up to MAX_APPS: 12 sorted entries keep the first 9 and drop the
            // last 3, while 9 or fewer stay as they are.
            ArrayList<AppItem> temp = new ArrayList<>(apps);
            apps.clear();
            for (int i = 0; i < temp.size(); i++) {
                apps.add(temp.get(i));
                if (apps.size() >= MAX_APPS) {
                    break;
                }
            }
        }

        private static void sortByPriority(List<AppItem> list) {
            // Descending by priority: comparing an entry of priority 5 with one of 9 gives 9 - 5 =
            // 4, which places the 5 after the 9; Collections.sort is stable, so equal priorities
            // keep their JSON order.
            Collections.sort(list, (item, other) -> other.priority - item.priority);
        }

        /**
         * Delivers the list the same way onPostExecute does, when a listener is set.
         */
        private void notifyListener() {
            if (listener != null) {
                listener.onAppLoaded(apps);
            }
        }

        @Override
        public final void onPostExecute(String result) {
            // AsyncTask runs this on the main thread, so the listener can update views.
            if (listener != null) {
                listener.onAppLoaded(apps);
            }
        }
    }

    /**
     * One promoted entry as parsed from the JSON; priority and bundleType stay 0 until set, and
     * bundleType 0 is the store-package case.
     */
    static final class AppItem {

        String title;
        String bundleId;
        String iconUrl;
        String directLink;
        int priority = 0;
        int bundleType = 0;

        private AppItem() {
        }
    }

    /** The app-list server; a setting, pointed at this machine by the start and the tests. */
    public static String API_URL = "https://api.appmaker.example/afc_game/index.php/";

    /**
     * Draws the shared list; it holds the same List instance as the dialog, so changes show after
     * notifyDataSetChanged.
     */
    static final class AppAdapter extends BaseAdapter {

        final class ViewHolder {
            ImageView imageView;
            TextView nameView;
        }

        private Context context;
        private List<AppItem> apps;

        private final com.bumptech.glide.request.RequestOptions options;

        AppAdapter(Context context, List<AppItem> apps) {
            this.context = context;
            this.apps = apps;
            // One set of options for all rows: the default app icon shows while loading and on
            // failure, and icons are center-cropped.
            options = new com.bumptech.glide.request.RequestOptions()
                    .error(DialogResources.ResourceDrawables.lib_crs_default_app)
                    .placeholder(DialogResources.ResourceDrawables.lib_crs_default_app)
                    .centerCrop();
        }

        @Override
        public final int getCount() {
            return apps.size();
        }

        @Override
        public final Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row gets a ViewHolder stored in its tag and a recycled row reads it back, so
            // findViewById runs only once per row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(DialogResources.ResourceLayouts.lib_crs_app_item,null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = convertView.findViewById(DialogResources.ResourceIds.image);
                viewHolder.nameView = convertView.findViewById(DialogResources.ResourceIds.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppItem item = apps.get(position);
            viewHolder.nameView.setText(item.title);
            // Glide loads the icon into the reused ImageView and replaces any earlier request on
            // that view.
            com.bumptech.glide.Glide.with(context).load(item.iconUrl).apply(options).into(viewHolder.imageView);
            return convertView;
        }
    }

    /**
     * Posts a tapped entry's bundle id to the server; only the first argument is used and failures
     * are only printed.
     */
    static final class ClickReporter extends AsyncTask<AppItem, Void, Void> {

        static final String REPORT_PATH = "AppRoom/ClickSubmit/YOUR_API_KEY";

        @Override
        protected final Void doInBackground(AppItem... items) {
            if (items.length > 0) {
                AppItem item = items[0];
                try {
                    URL url = new URL(API_URL + REPORT_PATH);
                    HttpURLConnection connection = (HttpURLConnection)
                            url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    JSONObject jsonObject = new JSONObject();
                    // The body is a JSON object with the single field bundle_id.
                    jsonObject.put("bundle_id", item.bundleId);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    os.writeBytes(jsonObject.toString());
                    os.flush();
                    os.close();
                    // The request is only sent once its answer is asked for.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            return null;
        }
    }
}
