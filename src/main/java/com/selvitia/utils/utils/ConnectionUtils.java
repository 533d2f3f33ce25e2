package com.selvitia.utils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.selvitia.utils.R;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.io.IOException;

/**
 * Checks whether or not device connection is available, with/without WiFi.
 */
public class ConnectionUtils {

    private static final String TAG = LogUtils.makeLogTag(ConnectionUtils.class);

    /**
     * Sends a single echo request. The address is appended, so the trailing space is required.
     * The system properties "ping.program" and "ping.host", when set, replace the program's path
     * and the address pinged (as on a host other than Android).
     */
    public static final String PING_COMMAND = System.getProperty("ping.program", "/system/bin/ping") + " -c 1 ";
    private static final String GOOGLE_COM_IP = "8.8.8.8";

    private static final int WFI_NET_MODE_LAN = 4;

    /**
     * Opens web page
     *
     * @param appCompatActivity of type AppCompatActivity
     * @param urlStringResId    resource id of web page url string
     * @param netMode           network mode
     */
    public static void openUrl(AppCompatActivity appCompatActivity, int urlStringResId, int netMode) {

        // create async task
        CheckInternetConnection checkConnection =
                new CheckInternetConnection(appCompatActivity, urlStringResId);

        // check connection
        if (isNetworkConnected(appCompatActivity)) {
            // Two checks must pass: a connected network here, then a successful ping in the task.
            startOpenUrl(appCompatActivity, netMode, checkConnection);
        } else {
            // show no connection alert
            showNoConnectionAlertDialog(appCompatActivity,
                    R.string.connection_alert_title, R.string.connection_alert_message);
        }
    }

    /**
     * Any mode other than the LAN mode shows a warning, and the task is never executed.
     */
    private static void startOpenUrl(AppCompatActivity appCompatActivity, int netMode, CheckInternetConnection checkConnection) {
        // only the LAN mode may open external links
        if (netMode == WFI_NET_MODE_LAN) {
            // A new task is created for every openUrl call because an AsyncTask can be executed
            // only once.
            checkConnection.execute();
        } else {
            showNoConnectionAlertDialog(appCompatActivity,
                    R.string.warning_title, R.string.external_link_connection_warning);
        }
    }

    /**
     * Opens web page
     *
     * @param appCompatActivity of type AppCompatActivity
     * @param urlStringResId    resource id of web page url string
     */
    public static void openUrl(AppCompatActivity appCompatActivity, int urlStringResId) {

        // create async task
        CheckInternetConnection checkConnection =
                new CheckInternetConnection(appCompatActivity, urlStringResId);

        // check connection
        if (isNetworkConnected(appCompatActivity)) {
            checkConnection.execute();
        } else {
            // show no connection alert
            showNoConnectionAlertDialog(appCompatActivity,
                    R.string.connection_alert_title, R.string.connection_alert_message);
        }
    }

    /**
     * Starts intent
     *
     * @param appCompatActivity of type AppCompatActivity
     * @param urlStringResId    resource id of web page url string
     */
    private static void startIntent(AppCompatActivity appCompatActivity, int urlStringResId) {
        // The URL comes from a string resource. Any launch failure, such as no app to handle it,
        // is logged and ignored.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appCompatActivity.getString(urlStringResId)));
        try {
            appCompatActivity.startActivity(browserIntent);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "startIntent", e);
        }
    }

    /**
     * Checks whether or not device is connected to a Wi-Fi or mobile data network.
     *
     * @param context interface to global information about an application environment
     * @return {@code true} if connected, {@code false} otherwise
     */
    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // not connected to any network
        if (activeNetwork == null) {
            return false;
        }

        // A network that is still connecting counts as connected.
        return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Checks whether or not a device is connected to a given net with given type.
     *
     * @param context interface to global information about an application environment
     * @param type    network type
     * @return {@code true} if connected, {@code false} otherwise
     */
    private static boolean isOnline(final Context context, final int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Only the active network is checked. Another connected network of the requested type is
        // not considered.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting()
                && activeNetwork.getType() == type;
    }

    /**
     * Checks whether or not mobile data is available.
     */
    public static boolean isMobileDataAvailable(final Context context) {
        return isOnline(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Checks whether or not Wi-Fi is available.
     */
    public static boolean isWiFiAvailable(final Context context) {
        return isOnline(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Shows "no internet connection" alert dialog.
     *
     * @param appCompatActivity instance of {@link AppCompatActivity}
     * @param titleId           id of the title
     * @param messageId         id of the message
     */
    private static void showNoConnectionAlertDialog(AppCompatActivity appCompatActivity,
                                                    int titleId, int messageId) {
        (new AlertManager(appCompatActivity)).showAlertDialog(appCompatActivity.getString(titleId), appCompatActivity.getString(messageId));
    }

    /**
     * Async task that checks Internet connection.
     */
    private static class CheckInternetConnection extends AsyncTask<Object, Object, Boolean> {

        /**
         * Held for the task's lifetime. Both UI callbacks check isFinishing before touching it.
         */
        private AppCompatActivity mAppCompatActivity;

        private int mUrlStringResource;

        /**
         * Constructor that needs Activity in which AsyncTask is used and url string resource.
         *
         * @param appCompatActivity of type AppCompatActivity
         * @param urlStringResource resource id of web page url string
         */
        CheckInternetConnection(AppCompatActivity appCompatActivity, int urlStringResource) {
            this.mUrlStringResource = urlStringResource;
            this.mAppCompatActivity = appCompatActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show please wait progress dialog
            if (mAppCompatActivity != null && !mAppCompatActivity.isFinishing()) {
                // onPreExecute already runs on the UI thread, so this runnable runs at once.
                mAppCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Showing can throw once the activity's state is saved. The exception
                            // is caught, and the ping still goes ahead.
                            new ProgressDialogFragment().show(mAppCompatActivity.getSupportFragmentManager(),
                                    "ProgressDialogFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // pings Google server
            Runtime runtime = Runtime.getRuntime();
            try {
                // waitFor blocks this background thread until ping ends.
                Process mIpAddrProcess = runtime.exec(PING_COMMAND + System.getProperty("ping.host", GOOGLE_COM_IP));
                try {
                    int mExitValue = mIpAddrProcess.waitFor();
                    // 0 = success
                    return mExitValue == 0;
                } finally {
                    mIpAddrProcess.destroy();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                // A failure to start ping, or an interrupt while waiting, counts as not connected.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean connected) {

            super.onPostExecute(connected);

            // start intent
            if (mAppCompatActivity != null && !mAppCompatActivity.isFinishing()) {

                mAppCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress dialog is hidden first, before either outcome is
                            // handled.
                            ProgressDialogFragment.hide(mAppCompatActivity.getSupportFragmentManager());

                            if (connected) {
                                startIntent(mAppCompatActivity, mUrlStringResource);
                            } else {
                                showNoConnectionAlertDialog(mAppCompatActivity,
                                        R.string.warning_title, R.string.external_link_connection_warning);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
