/*
 * Robolectric tests that launch meumain and drive the JavaScript bridge object that it registers
 * on its WebView under the name "Android". Each test starts a fresh activity with launch(), takes
 * the bridge from the shadow WebView, and calls bridge methods as page script would. It then
 * checks the effects through shadows of the sound pool, toasts, vibrator, notification manager,
 * location manager, alert dialogs and started activities. The helpers and several assertions read
 * meumain's static fields, so they always see the objects of the most recently launched activity.
 */
package com.OBDAREN.gvmobiletaxista_2_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeumainTest {

    // Starts meumain from the launcher intent that the manifest declares
    private meumain launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(meumain.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(meumain.class, launcher).setup().get();
    }

    private WebAppInterfaceJellyBean2 bridge() {
        // Reads the static meuSiteWV, so after a second launch this returns the bridge of the
        // newer activity; the cast fails if the "Android" interface has another type.
        return (WebAppInterfaceJellyBean2) shadowOf(meumain.meuSiteWV).getJavascriptInterface("Android");
    }

    @Test
    public void startLoadsThePageWithTheBridgeAndHoldsTheWakeLock() throws Exception {
        meumain activity = launch();
        WebView webView = (WebView) activity.findViewById(R.id.siteWebView);
        assertEquals("file:///android_asset/www/frm_taxista.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws IOException if the page is absent, which fails the test through
        // its throws clause.
        activity.getAssets().open("www/frm_taxista.html").close();
        assertNotNull(bridge());
        assertTrue(meumain.mWakeLock.isHeld());
        System.out.println("meumain started: " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyAndMinimiseMoveTheTaskToTheBack() {
        meumain activity = launch();
        // A true return means the key was consumed: back sends the task to the background instead
        // of finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // Relaunches so minimizar_app is checked on an activity whose task has not already been
        // moved back.
        activity = launch();
        bridge().minimizar_app();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void soundsPlayByIndexButVibrateDuringACall() {
        meumain activity = launch();
        // Reaches the private sound pool inside meumain.sm by reflection; clearPlayed drops sounds
        // played during startup so only the test's own calls are seen.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(meumain.sm, "mSoundPool"));
        pool.clearPlayed();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // While a call is off-hook, play_audio(0) plays nothing and instead shows a toast and
        // vibrates for 100 ms.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        bridge().play_audio(0);
        assertFalse(pool.wasResourcePlayed(R.raw.bell_ring));
        assertEquals("Em Ligação", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the line idle, index 0 plays bell_ring and index 3 plays msg, and neither plays the
        // cancellation sound.
        bridge().play_audio(0);
        bridge().play_audio(3);
        assertTrue(pool.wasResourcePlayed(R.raw.bell_ring));
        assertTrue(pool.wasResourcePlayed(R.raw.msg));
        assertFalse(pool.wasResourcePlayed(R.raw.corridacancelada));

        // One cancellation call plays two separate sound resources.
        bridge().corrida_cancelada();
        assertTrue(pool.wasResourcePlayed(R.raw.corridacancelada));
        assertTrue(pool.wasResourcePlayed(R.raw.cancel_freio));
    }

    @Test
    public void filesKeepTheirLastLineInsideExternalStorage() {
        launch();
        // The save returns true, and loading gives back only the last line of the two-line text; a
        // missing file loads as an empty string.
        assertTrue(bridge().salvar_arquivo("taxista.txt", "primeira\nsegunda"));
        assertEquals("segunda", bridge().carregar_arquivo("taxista.txt"));
        assertEquals("", bridge().carregar_arquivo("nenhum.txt"));
        // Names containing ".." are refused: the save returns false and the load returns an empty
        // string.
        assertFalse(bridge().salvar_arquivo("../x", "fora"));
        assertEquals("", bridge().carregar_arquivo("../taxista.txt"));
    }

    @Test
    public void showPageLoadsAnAssetOnTheUiThreadAndParametersCarryOver() throws Exception {
        launch();
        bridge().set_parametros("id=7");
        // The page's script reaches the bridge on a thread of its own
        Thread bridgeThread = new Thread(() -> bridge().show_page("x.html"));
        bridgeThread.start();
        bridgeThread.join();
        // Right after the join the old page is still loaded, because show_page posts the load to
        // the main looper; idling the looper runs it.
        assertEquals("file:///android_asset/www/frm_taxista.html", shadowOf(meumain.meuSiteWV).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/www/x.html", shadowOf(meumain.meuSiteWV).getLastLoadedUrl());
        // Parameters stored before the page change are still returned afterwards.
        assertEquals("id=7", bridge().get_parametros());
    }

    @Test
    public void locationComesFromGpsThenNetworkElseTheSettingsAlert() {
        meumain activity = launch();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-23.5, -46.25));
        // These coordinates are exact binary fractions, so a delta of 0 is enough.
        assertEquals(-23.5, bridge().get_Latitude(), 0);
        assertEquals(-46.25, bridge().get_Longitude(), 0);
        assertEquals("lat=-23.5&lon=-46.25", bridge().get_Localizacao());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(-22.75, -43.5));
        // With GPS disabled, the network provider's fix is used and no alert appears.
        assertEquals("lat=-22.75&lon=-43.5", bridge().get_Localizacao());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // When no provider has a fix, the previous coordinates are still returned and the settings
        // alert opens; its positive button, once the looper runs, starts the location settings
        // screen.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        assertEquals("lat=-22.75&lon=-43.5", bridge().get_Localizacao());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Always tags the fix as GPS even when it is registered under the network provider; the
     * assertions compare only the coordinates.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void getDriverGivesTheFourServerAddresses() {
        launch();
        assertEquals("http://192.168.2.101/FrotaAzulMobile/DSTaxista.php", bridge().get_driver(1));
        assertEquals("http://192.168.2.101/FrotaAzulMobile/DSCorridas.php", bridge().get_driver(2));
        assertEquals("http://dispatch.example:8081/frotaazul/DSTaxista.php", bridge().get_driver(11));
        assertEquals("http://dispatch.example:8081/frotaazul/DSCorridas.php", bridge().get_driver(12));
        assertEquals("", bridge().get_driver(3));
    }

    @Test
    public void toastShowsItsTextAndVibrationLastsAsAsked() {
        // The toast text and the vibration length pass through the bridge unchanged.
        meumain activity = launch();
        bridge().showToast("Olá");
        assertEquals("Olá", ShadowToast.getTextOfLatestToast());
        bridge().vibrar(250);
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void notificationsAreShownAndCancelled() {
        // The ride notification uses id 0 and the chat notification uses id 1; cancelling one
        // leaves the other, and cancelling both leaves none.
        meumain activity = launch();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        bridge().notificacao_corrida(true);
        Notification corrida = shadowOf(manager).getNotification(0);
        assertEquals("Frota Azul", corrida.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Corrida Disponível", corrida.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        bridge().notificacao_chat(true);
        assertEquals("Chat Frota Azul.", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        bridge().notificacao_corrida(false);
        assertNull(shadowOf(manager).getNotification(0));
        assertNotNull(shadowOf(manager).getNotification(1));
        bridge().notificacao_chat(false);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void versionIsTheManifestVersionCode() {
        launch();
        assertEquals(23, bridge().get_versao());
    }
}
