/*
 * Hosts a bundled HTML page in a WebView as the whole interface and prepares device services that
 * the page and other classes reach through public static fields: a partial wake lock, the current
 * call state, a prebuilt notification, a sound manager and package info. onCreate sets these up in
 * sequence, then hands a bridge object to the page's JavaScript as "Android" and loads the page
 * last, so the bridge and settings exist before any page script runs. The back key and minimizar
 * both move the task to the background rather than finishing the activity.
 */
package com.OBDAREN.gvmobiletaxista_2_3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class meumain extends Activity {
	/**
	 * Static so code outside the activity can reach the single page view; assigned in onCreate.
	 */
	public static WebView meuSiteWV;
	/**
	 * Read by the timer task below; while false, the task acquires the wake lock again.
	 */
	public static boolean appquit;
	public static android.os.PowerManager.WakeLock mWakeLock;
	public static int callstate; // 0 Disponível 1 Tocando 2 Atendendo
	public static NotificationCompat.Builder builder;
	public static SoundManager sm;
	public static PackageInfo  pInfo;
	Context mContext;
	public static Notification mNotification;
	public static NotificationManager mNotificationManager; 

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.meumain);

        // Reset on every creation so the delayed task below still acquires the lock.
        appquit=false;

    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	// A partial lock keeps the CPU running while the screen is off.
    	mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Wake Lock");
    	mWakeLock.acquire();
    	
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
			
			@Override
			public void run() {
		    	if (!appquit) mWakeLock.acquire();				
			}
		};
    	// schedule with only a delay runs the task once, 5000 ms after onCreate, on the Timer's
    	// own thread, not repeatedly.
    	t.schedule(tt, 5000);

    	final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        final PhoneStateListener callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                	// Stores the raw TelephonyManager constant, so callstate follows the values
                	// noted on its field.
                	callstate=state;
            }
        };
        
        // Any failure here shows a toast and onCreate carries on; mNotification is then not
        // rebuilt and keeps whatever value it had.
        try{
        	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
            @SuppressWarnings("deprecation")
			PendingIntent p = PendingIntent.getActivity(this, 0,  
	                    new Intent(this, meumain.class), 0);  
	 
	        builder = new NotificationCompat.Builder(this);  
	        builder.setSmallIcon(com.OBDAREN.gvmobiletaxista_2_3.R.drawable.ic_launcher1);  
	        builder.setLargeIcon(BitmapFactory.decodeResource(  
	                    getResources(), R.drawable.ic_launcher1));  
	        builder.setContentIntent(p);  
	        mNotification = builder.build();
	        // Assigning rather than OR-ing replaces every flag that build() set with exactly these
	        // four.
	        mNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;  
        } catch(Exception e){
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        

    	
    	// Registered only after the notification setup, so callstate changes from this point on.
    	telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Sounds are registered in this order on the shared SoundManager instance.
        sm= SoundManager.getInstance(this);
        sm.addSound(com.OBDAREN.gvmobiletaxista_2_3.R.raw.bell_ring);
        sm.addSound(com.OBDAREN.gvmobiletaxista_2_3.R.raw.cancel_freio);
        sm.addSound(com.OBDAREN.gvmobiletaxista_2_3.R.raw.corridacancelada);
        sm.addSound(com.OBDAREN.gvmobiletaxista_2_3.R.raw.msg);
        try {
			// On lookup failure pInfo keeps its earlier value, null on a first launch.
			pInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
		}
        
        meuSiteWV = (WebView) findViewById(R.id.siteWebView);
        meuSiteWV.setWebChromeClient(new WebChromeClient()); //Mostra o javascript errors na LogCat
        meuSiteWV.getSettings().setJavaScriptEnabled(true); // Habilitar javascript
        meuSiteWV.getSettings().setPluginState(WebSettings.PluginState.ON); // Mostrar os plugins de dentro da webview
        meuSiteWV.getSettings().setAllowFileAccess(true);
        meuSiteWV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        meuSiteWV.getSettings().setDomStorageEnabled(true);

        
        // init cookies
        CookieManager.getInstance().setAcceptCookie(true);

        try {
            // from api 16
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                meuSiteWV.getSettings().setAllowUniversalAccessFromFileURLs(true);
                meuSiteWV.getSettings().setAllowFileAccessFromFileURLs(true);
                meuSiteWV.getSettings().setAllowContentAccess(true);
                meuSiteWV.getSettings().setAllowFileAccess(true);
            }
        } catch (Exception e){
            // no report
        }
         
        WebAppInterfaceJellyBean2 bridge = new WebAppInterfaceJellyBean2(this);
        // Gives the bridge this activity, so calls from page JavaScript can act on it.
        bridge.mainapp = this;
        meuSiteWV.addJavascriptInterface(bridge, "Android");
        // Loaded last so the settings and the "Android" bridge above are already in place.
        meuSiteWV.loadUrl("file:///android_asset/www/frm_taxista.html");
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts to the first press only, ignoring auto-repeat while the key
        // is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public so objects holding this activity can send the app to the background, as the back key
     * does.
     */
    public void minimizar(){
		meumain.this.moveTaskToBack(true);
    }

}
