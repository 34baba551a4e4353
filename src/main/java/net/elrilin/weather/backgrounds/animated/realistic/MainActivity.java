/*
 * Shows a screen for a wallpaper theme add-on that either applies the theme through a separate
 * receiver app or sends the user to where that app can be obtained. onCreate chooses the visible
 * layout by querying for activities that handle the receiver action with the theme URI. It then
 * routes all four buttons to onClick, which dispatches by view id. applyTheme repeats the same
 * query before launching, and onPause finishes the activity, so leaving it for another screen ends
 * it.
 */
package net.elrilin.weather.backgrounds.animated.realistic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import net.elrilin.weather.backgrounds.animated.halloweenv2.R;

/**
 * The activity that handles the behavior of the main activity
 */
public class MainActivity extends Activity implements OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // find the LinearLayout widgets
        LinearLayout usageLayout = findViewById(R.id.usageLayout);
        LinearLayout infoLayout = findViewById(R.id.infoLayout);

        // hide both layouts
        usageLayout.setVisibility(View.GONE);
        // Hiding both first and then revealing one leaves exactly one of the two layouts visible,
        // whatever the layout XML sets as its default.
        infoLayout.setVisibility(View.GONE);

        // determine which layout to show
        if (isThemeReceiverInstalled()) {
            usageLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }

        // add button listeners
        bindButtonListeners();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Because the activity finishes whenever it pauses, opening the store page, the site or
        // the receiver app closes it, and returning does not bring it back.
        finish();
    }

    /**
     * Applies the current theme
     */
    private void applyTheme() {

        // Builds the same action-plus-URI intent as isThemeReceiverInstalled, so this check
        // repeats the one made when the layout was chosen; if nothing matches now, the user is
        // sent to the url_tcw page instead.
        final Intent i = new Intent("com.droid27.wallpaper.receiver");
        i.setData(buildThemeUri());
        final PackageManager manager = getPackageManager();
        final List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);

        if (infos.size() > 0) {
            try {
                i.setFlags(0);
                i.putExtra("themeId", getResources().getInteger(R.integer.theme_number));
                i.putExtra("packageName", getPackageName());
                // The PendingIntent wraps the intent as it stands here, with the themeId and
                // packageName extras but before the pendingIntent extra is added;
                // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that
                // already exists.
                PendingIntent pi = PendingIntent.getActivity(this, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                i.putExtra("pendingIntent", pi);
                startActivityForResult(i, 0);
            } catch (Exception e) {
                // Any exception thrown while building or starting the intent is reported with the
                // app_intent_not_found message rather than ending the app.
                Toast.makeText(this, getString(R.string.app_intent_not_found), Toast.LENGTH_LONG).show();
            }

        } else {
            this.openTcwSite();
        }

    }

    /**
     * Sets up  the click listeners for the buttons in the main layout
     */
    private void bindButtonListeners() {
        final Button downloadButton = findViewById(R.id.btnDownloadApp);
        downloadButton.setOnClickListener(this);

        final Button deleteIconButton = findViewById(R.id.btnDeleteIcon);
        deleteIconButton.setOnClickListener(this);

        final Button applyThemeButton = findViewById(R.id.btnApplyTheme);
        applyThemeButton.setOnClickListener(this);

        final Button checkUpdatesButton = findViewById(R.id.btnCheckForUpdates);
        checkUpdatesButton.setOnClickListener(this);
    }

    /**
     * Opens the application's page in the Play Store.
     *
     */
    private void openPlayStorePage() {
        // The store link is built from this package's own name, so it points at the listing for
        // whichever package is running this code.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /**
     * Checks if the theme receiver application is installed.
     *
     * @return <code>true</code> if the theme receiver application is installed
     */
    private boolean isThemeReceiverInstalled() {
        final Intent i = new Intent("com.droid27.wallpaper.receiver");
        i.setData(buildThemeUri());
        final PackageManager manager = getPackageManager();
        final List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
        // Only the presence of at least one matching activity is tested; which app provides it is
        // not checked.
        return infos.size() > 0;
    }

    /**
     * Displays the confirmation dialog for deleting the icon
     */
    private void showDeleteIconDialog() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button acts; the negative case and any other button
                        // value leave the icon in place.
                        deleteAppIcon();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.msg_confirm_delete_icon))
                .setPositiveButton(getResources().getString(R.string.msg_yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.msg_no), dialogClickListener).show();
    }

    /**
     * Builds a theme <code>URI</code>.
     *
     */
    private Uri buildThemeUri() {
        return Uri.parse("elrilin-tcw://set-anim-wbg/wbg/" +
                getResources().getInteger(R.integer.theme_number));
    }

    /**
     * Opens the page given by url_tcw and closes this activity
     */
    private void openTcwSite() {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.url_tcw)));
        startActivity(intent);
        // finish is called here directly as well as from onPause.
        finish();

    }

    /**
     * Deletes the application launcher icon from the phone
     *
     */
    private void deleteAppIcon() {
        try	{
            final PackageManager packageManager = getPackageManager();
            // Disabling the MainActivity component removes its launcher entry; DONT_KILL_APP keeps
            // the process alive so the toast and layout change below still run.
            packageManager.setComponentEnabledSetting(new ComponentName(this, MainActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Toast.makeText(this, getResources().getString(R.string.msg_icon_deleted), Toast.LENGTH_LONG).show();
            findViewById(R.id.deleteIconLayout).setVisibility(View.GONE);
        } catch (Resources.NotFoundException e) {
            // Only a missing-resource exception is caught here; any other exception from the
            // package manager call propagates.
            Toast.makeText(this, getResources().getString(R.string.msg_error_deleting_icon), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(final View view) {
        // Ids that match none of the four buttons fall through and do nothing.
        switch (view.getId()) {

            case R.id.btnDownloadApp:
                openTcwSite();
                break;

            case R.id.btnDeleteIcon:
                showDeleteIconDialog();
                break;

            case R.id.btnApplyTheme:
                applyTheme();
                break;

            case R.id.btnCheckForUpdates:
                openPlayStorePage();
                break;
        }
    }
}
