/*
 * Robolectric tests that start MainActivity with the package's own launch intent, click each of
 * its buttons and check what follows: which layout shows, which store page opens, what theme
 * request goes out, and how the launcher icon is removed. The weather app is simulated by
 * registering an activity and an intent filter on the shadow package manager. A test that needs
 * the weather app must call installWeatherApp before launch, because the layout is already chosen
 * when setup returns. Started intents, dialogs and toasts are read back through Robolectric
 * shadows.
 */
package net.elrilin.weather.backgrounds.animated.realistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import net.elrilin.weather.backgrounds.animated.halloweenv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each job of the add-on through MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Component the simulated weather app is registered under;
     * applyThemeOpensTheWeatherAppPageWhenItHasGone removes it by this same name.
     */
    private static final ComponentName WEATHER_APP = new ComponentName("com.droid27.transparentclockweather", "Receiver");
    /**
     * Store page the activity is expected to open whenever the weather app cannot take the
     * request.
     */
    private static final String TCW_URL = "https://play.google.com/store/apps/details?id=com.droid27.transparentclockweather";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in the weather app: an activity answering the theme action for the theme scheme. */
    private void installWeatherApp() {
        // The request resolves to this activity only if its action and its data scheme both match,
        // so the filter sets both.
        final IntentFilter filter = new IntentFilter("com.droid27.wallpaper.receiver");
        filter.addDataScheme("elrilin-tcw");
        // The activity is registered before the filter is attached to it; the IfNotPresent form
        // avoids a duplicate entry if the helper is called twice.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(WEATHER_APP);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(WEATHER_APP, filter);
    }

    private ActivityController<MainActivity> launch() {
        // The package's launch intent gives the activity the same intent the launcher would send.
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so views and layout visibility
        // are final when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private static void assertViewOf(final MainActivity activity, final String url) {
        // getNextStartedActivity takes the intent off the queue; if nothing was started it returns
        // null and the getAction call fails the test.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void launchShowsTheLayoutForWhetherTheWeatherAppIsInstalled() {
        MainActivity activity = launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.usageLayout).getVisibility());

        // A second, fresh launch after installing shows that the layout is chosen again on each
        // launch.
        installWeatherApp();
        activity = launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usageLayout).getVisibility());
    }

    @Test
    public void downloadOpensTheWeatherAppPageAndFinishes() {
        final MainActivity activity = launch().get();
        activity.findViewById(R.id.btnDownloadApp).performClick();
        assertViewOf(activity, TCW_URL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyThemeAsksTheWeatherAppForThisTheme() {
        installWeatherApp();
        final MainActivity activity = launch().get();
        activity.findViewById(R.id.btnApplyTheme).performClick();
        // The theme request is started for a result, so it sits on the for-result queue rather
        // than the plain started-activity queue.
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.droid27.wallpaper.receiver", intent.getAction());
        // The trailing 1 in the URI is the same theme id as the themeId extra checked next.
        assertEquals("elrilin-tcw://set-anim-wbg/wbg/1", intent.getDataString());
        assertEquals(1, intent.getIntExtra("themeId", 0));
        assertEquals(app.getPackageName(), intent.getStringExtra("packageName"));
        assertTrue(intent.getParcelableExtra("pendingIntent") instanceof PendingIntent);
    }

    @Test
    public void applyThemeOpensTheWeatherAppPageWhenItHasGone() {
        installWeatherApp();
        final MainActivity activity = launch().get();
        // The app is removed after launch, so the usage layout is still showing; the click itself
        // must notice that the weather app is gone.
        shadowOf(app.getPackageManager()).removeActivity(WEATHER_APP);
        activity.findViewById(R.id.btnApplyTheme).performClick();
        assertViewOf(activity, TCW_URL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteIconDisablesTheLauncherOnlyOnYes() {
        installWeatherApp();
        final MainActivity activity = launch().get();
        final ComponentName launcher = new ComponentName(app, MainActivity.class);
        // The default state is recorded first, so the test can show that choosing No leaves it
        // unchanged.
        final int before = app.getPackageManager().getComponentEnabledSetting(launcher);
        activity.findViewById(R.id.btnDeleteIcon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_confirm_delete_icon), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper, so any effects of the click have happened before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(before, app.getPackageManager().getComponentEnabledSetting(launcher));
        // No toast may appear after No; the earlier part of this test shows none.
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.btnDeleteIcon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After Yes, the launcher component is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertEquals(app.getString(R.string.msg_icon_deleted), ShadowToast.getTextOfLatestToast());
        // After Yes, the delete-icon section is hidden on the same screen.
        assertEquals(View.GONE, activity.findViewById(R.id.deleteIconLayout).getVisibility());
    }

    @Test
    public void checkForUpdatesOpensThisAppsStorePage() {
        final MainActivity activity = launch().get();
        activity.findViewById(R.id.btnCheckForUpdates).performClick();
        assertViewOf(activity, "https://play.google.com/store/apps/details?id=" + app.getPackageName());
    }

    @Test
    public void leavingTheScreenFinishesIt() {
        // Pausing alone, with no button clicked, is enough to finish the activity.
        assertTrue(launch().pause().get().isFinishing());
    }

    @Test
    public void addonReceiverIsAnExportedReceiverThatTakesABroadcast() throws Exception {
        final ActivityInfo receiver = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers[0];
        assertEquals(AddonReceiver.class.getName(), receiver.name);
        assertTrue(receiver.exported);
        // Passes as long as onReceive throws nothing for an explicit intent that carries no
        // action.
        new AddonReceiver().onReceive(app, new Intent().setComponent(new ComponentName(app, AddonReceiver.class)));
    }
}
