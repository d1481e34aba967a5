/*
 * Bridges page scripts in a WebView to device features: toasts, clips, text files, vibration,
 * location, notifications, page loads and fixed service addresses. It extends meumain and uses the
 * sound manager, call state, WebView, notification builder and manager, and package info as
 * inherited members. Audio and file calls go through SoundManager. Each location call builds a new
 * GPSTracker and keeps the last good coordinates in fields. The notification methods fill the
 * shared builder with fixed texts, then post under id 0 from notificacao_corrida or id 1 from
 * notificacao_chat.
 */
package com.OBDAREN.gvmobiletaxista_2_3;

import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;

public class WebAppInterface extends meumain {
    /**
     * Used for toasts, the vibrator and GPSTracker; minimizar_app also needs it to be a meumain.
     */
    Context mContext;

    public String v_and_prefixo;
    public String v_and_idtaxista;
    public String v_and_par_url_corrida;
    public String v_and_par_url_dadoscorrida;
    /**
     * Holds an opaque string for the page between set_parametros and get_parametros; it is null
     * until first set.
     */
    public String v_and_parametros_url = null;
    GPSTracker gps;
    /**
     * Keeps the last coordinates obtained. These are returned unchanged when no location is
     * available, so they stay 0.0 until a read succeeds.
     */
    public double v_and_latitute = 0.0d;
    public double v_and_longitude = 0.0d;
    /**
     * Returned by get_driver codes 11 and 12. The two fields below use a fixed private-network
     * address and answer codes 1 and 2.
     */
    public String v_url_corridas1 = "http://dispatch.example/frotaazul/DSCorridas.php";
    public String v_url_taxista1 = "http://dispatch.example/frotaazul/DSTaxista.php";
    public String v_url_corridas = "http://192.168.2.101/FrotaAzulMobile/DSCorridas.php";
    public String v_url_taxista = "http://192.168.2.101/FrotaAzulMobile/DSTaxista.php";

    WebAppInterface(Context c) {
        this.mContext = c;
    }

    @JavascriptInterface
    public void showToast(String toast) throws IllegalStateException, IOException {
        Toast.makeText(this.mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void play_audio(int indice) throws IllegalStateException, IOException {
        // During an off-hook call the clip is replaced by a 100 ms vibration and a toast.
        if (callstate == TelephonyManager.CALL_STATE_OFFHOOK) {
            vibrar(100);
            showToast("Em Ligação");
            return;
        }
        // indice is the position the clip had when it was added to SoundManager.
        sm.playSound(indice);
    }

    @JavascriptInterface
    public boolean salvar_arquivo(String nomedoarquivo, String texto) throws IllegalStateException, IOException {
        // Returns false on any failure, including a name that resolves outside external storage.
        return sm.salvar_arquivo(nomedoarquivo, texto);
    }

    @JavascriptInterface
    public String carregar_arquivo(String nomedoarquivo) throws IllegalStateException, IOException {
        // SoundManager gives only the last line of the file, and an empty string both for an empty
        // file and for any read error.
        String texto = sm.carregar_arquivo(nomedoarquivo);
        if (texto.equals("")) {
            return "";
        }
        return texto;
    }

    @JavascriptInterface
    public void minimizar_app() throws IllegalStateException, IOException {
        ((meumain) this.mContext).minimizar();
    }

    @JavascriptInterface
    public void fechar_app() throws IllegalStateException, IOException {
        // Ends the whole process at once, without running activity lifecycle callbacks.
        System.exit(0);
    }

    @JavascriptInterface
    public void show_page(String pagina) throws IllegalStateException, IOException {
        // Bridge methods run off the UI thread, while the WebView must be driven from it, so the
        // load is posted to the view.
        meuSiteWV.post(new Runnable() {
            @Override
            public void run() {
                // pagina is taken relative to the packaged www asset folder, so "a/b.html" loads
                // the asset at www/a/b.html.
                meuSiteWV.loadUrl("file:///android_asset/www/" + pagina);
            }
        });
    }

    @JavascriptInterface
    public void set_parametros(String parametros) throws IllegalStateException, IOException {
        this.v_and_parametros_url = parametros;
    }

    @JavascriptInterface
    public String get_parametros() throws IllegalStateException, IOException {
        return this.v_and_parametros_url;
    }

    @JavascriptInterface
    public double get_Latitude() throws IllegalStateException, IOException {
        // A new tracker is built on every call. If it cannot report a location, the previous
        // latitude is returned.
        this.gps = new GPSTracker(this.mContext);
        this.gps.getLocation();
        if (this.gps.canGetLocation()) {
            this.v_and_latitute = this.gps.latitude;
        }
        return this.v_and_latitute;
    }

    @JavascriptInterface
    public double get_Longitude() throws IllegalStateException, IOException {
        // Same as get_Latitude, but for longitude.
        this.gps = new GPSTracker(this.mContext);
        this.gps.getLocation();
        if (this.gps.canGetLocation()) {
            this.gps.getLocation();
            this.v_and_longitude = this.gps.longitude;
        }
        return this.v_and_longitude;
    }

    @JavascriptInterface
    public String get_Localizacao() throws IllegalStateException, IOException {
        // With no location, GPSTracker's settings prompt is shown and the cached values are used
        // instead. If no location was ever obtained, the result is "lat=0.0&lon=0.0".
        this.gps = new GPSTracker(this.mContext);
        this.gps.getLocation();
        if (this.gps.canGetLocation()) {
            this.v_and_latitute = this.gps.latitude;
            this.v_and_longitude = this.gps.longitude;
        } else {
            this.gps.showSettingsAlert();
        }
        return "lat=" + this.v_and_latitute + "&lon=" + this.v_and_longitude;
    }

    @JavascriptInterface
    public String get_driver(int tp) throws IllegalStateException, IOException {
        String ret = "";
        switch (tp) {
            case 1:
                ret = this.v_url_taxista;
                break;
            case 2:
                ret = this.v_url_corridas;
                break;
            case 11:
                ret = this.v_url_taxista1;
                break;
            case 12:
                ret = this.v_url_corridas1;
                break;
        }
        return ret;
    }

    @JavascriptInterface
    public void vibrar(int mili) throws IllegalStateException, IOException {
        // mili is the vibration length in milliseconds.
        Vibrator v = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(mili);
    }

    @JavascriptInterface
    public void corrida_cancelada() throws IllegalStateException, IOException {
        // Plays clip 2, then clip 1. Each call makes its own off-hook check, so during a call this
        // gives two vibrations and two toasts instead.
        play_audio(2);
        play_audio(1);
    }

    /**
     * This method has no bridge annotation, unlike its neighbours. Both branches use id 0, so
     * showing replaces any earlier notification with that id and hiding removes it.
     */
    public void notificacao_corrida(boolean mostrar) throws IllegalStateException, IOException {
        if (mostrar) {
            try {
                builder.setTicker("Frota Azul Corrida Disponível");
                builder.setContentTitle("Frota Azul");
                builder.setContentText("Corrida Disponível");
                mNotification = builder.build();
                // Insistent repeats the sound until the notification is dealt with, ongoing marks
                // it as a current activity, auto-cancel removes it when tapped, and show-lights
                // enables the light.
                mNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(0, mNotification);
            } catch (Exception ex) {
                // Errors from building or posting appear as a toast with the exception message.
                Toast.makeText(this.mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // Errors while cancelling are ignored.
                mNotificationManager.cancel(0);
            } catch (Exception e) {
            }
        }
    }

    @JavascriptInterface
    public void notificacao_chat(boolean mostrar) throws IllegalStateException, IOException {
        if (mostrar) {
            try {
                builder.setTicker("Frota Azul Msg Chat.");
                builder.setContentTitle("Frota Azul");
                builder.setContentText("Chat Frota Azul.");
                mNotification = builder.build();
                mNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(1, mNotification);
            } catch (Exception ex) {
                Toast.makeText(this.mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                mNotificationManager.cancel(1);
            } catch (Exception e) {
            }
        }
    }

    @JavascriptInterface
    public int get_versao() throws IllegalStateException, IOException {
        // Reads versionCode from the package info held by meumain.
        return pInfo.versionCode;
    }
}
