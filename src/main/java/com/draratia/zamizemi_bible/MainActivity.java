/*
 * Hosts a local HTML app in a stack of WebViews and plays looping background music beside it.
 * onCreate builds the main WebView, creates the notification channel, loads remote-config defaults
 * from XML and fetches remote values to decide on an update dialog, then starts the music. Popups
 * opened by page script are stacked above the main WebView by AppWebChromeClient and removed one
 * by one by the back button. Page script drives the music and the QR reader through JsBridge, and
 * its alert, confirm and prompt calls become native dialogs. Incoming intents can open a link or
 * load the unlock page, and onDestroy tears down every WebView and the player.
 */
package com.draratia.zamizemi_bible;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import async.CompletionListener;
import async.Operation;
import async.Operations;

import callbacks.Continuations;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import compat.CompatActivity;

import configstore.ConfigSnapshot;

import core.AppRegistry;

import errors.FailureListener;

import handlers.BackPressTracker;
import handlers.DeepLinkListener;
import handlers.UpdateAcceptListener;
import handlers.UpdateDeclineListener;

import java.io.IOException;
import java.util.HashMap;

import lambdas.SharedCallable;

import links.DeepLinks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import settings.ConfigComponent;
import settings.ConfigSettings;
import settings.RemoteSettings;

public class MainActivity extends CompatActivity {

    /**
     * Shared by onCreate, the back button, popup closing, JsBridge and onDestroy; it becomes null
     * only after onDestroy releases it.
     */
    public MediaPlayer bgmPlayer;
    /**
     * Number of the raw bgm resource in use, kept between 1 and 3 by bgmCompletionListener.
     */
    public int bgmTrack = 1;
    /**
     * Holds the main WebView at index 0 and popup WebViews above it in opening order, so the last
     * child is the topmost window; every child is cast to WebView elsewhere, so only WebViews may
     * be added.
     */
    public FrameLayout webViewContainer;
    public WebView mainWebView;
    public RemoteSettings remoteConfig;
    /**
     * Passed as the remote-config fetch interval in onCreate.
     */
    public long cacheExpirationSeconds = 3600;

    /**
     * Keeps the time of the last counted back press and the exit toast for onBackPressed.
     */
    public BackPressTracker backPressTracker;
    public FrameLayout splashLayout;

    /**
     * Set in onCreate and used as the Context by inner classes, dialogs and the media player; it
     * refers to the most recently created activity.
     */
    public static MainActivity instance;

    /**
     * Closes the topmost popup if there is one, otherwise applies the double-press exit rule: a
     * press at 10000 ms records 10000 and shows the toast, and a second press at 11500 ms falls
     * within 10000 plus 2000, so the activity finishes.
     */
    @Override
    public final void onBackPressed() {

        // More than one child means a popup sits above the main WebView; the main WebView itself
        // is never removed here.
        if(webViewContainer.getChildCount()>1){

            WebView webView = (WebView) webViewContainer.getChildAt(webViewContainer.getChildCount()-1);
            webView.destroy();
            webViewContainer.removeView(webView);

            // Resumes music that page script may have paused through bgm_stop.
            if(!bgmPlayer.isPlaying()){
                bgmPlayer.start();
            }

        }else{
            //2초 안에 한번 더 누르면 종료
            long now = System.currentTimeMillis();
            long deadline = backPressTracker.lastBackTime + 2000;
            long checkTime = System.currentTimeMillis();
            // Outside the window this press only starts a new 2000 ms window and does not exit.
            if(now>deadline){
                backPressTracker.lastBackTime = checkTime;
                backPressTracker.toast = Toast.makeText(backPressTracker.activity, R.string.finish_msg, Toast.LENGTH_SHORT);
                backPressTracker.toast.show();
            }else if(checkTime<=backPressTracker.lastBackTime + 2000){
                // Exiting also cancels the toast stored by the earlier press so the hint does not
                // linger after the activity is gone.
                backPressTracker.activity.finish();
                backPressTracker.toast.cancel();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //화면 꺼자 방지 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        // Published before any WebView, dialog or player is built, because they all take instance
        // as their Context.
        instance = this;

        //스플래쉬 레이어
        splashLayout = findViewById(R.id.splash_layout);
        // Hides the splash 2000 ms after creation on the main thread, whether or not the page has
        // finished loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashLayout.setVisibility(View.GONE);
            }
        },2000);

        //웹뷰 컨테이너
        webViewContainer = findViewById(R.id.webview_container);

        //백버튼 이벤트 클래스
        backPressTracker = new BackPressTracker(this);

        //웹뷰 세팅
        WebView webView = new WebView(instance);
        // Configured before loading so the first page already has JavaScript, the bridge and the
        // custom clients.
        configureWebView(webView);
        webView.loadUrl("file:///android_asset/index.html");
        webViewContainer.addView(webView);
        // Kept apart from the container so onNewIntent always targets the main page, even when
        // popups cover it.
        mainWebView = webView;

        /*--- notification 채널 ---*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so older versions skip this block.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        /*--- notification 채널 ---*/

        /*--- remote config ---*/
        remoteConfig = AppRegistry.getDefault().getComponent(ConfigComponent.class).get("firebase");
        ConfigSettings.Builder configSettings = new ConfigSettings.Builder();
        configSettings.setFetchInterval(cacheExpirationSeconds);
        // Hands the built settings and remoteConfig to a callable run through remoteConfig's
        // executor; nothing waits for it before the defaults are loaded.
        Operations.call(remoteConfig.executor, new SharedCallable(remoteConfig, new ConfigSettings(configSettings),2));

        //기본값 XML을 읽어 key/value 맵으로 만든다
        HashMap<String, String> defaults = new HashMap<>();
        // A parse error ends the loop early, but entries already put into defaults are kept and
        // still stored below.
        try {
            Resources resources = remoteConfig.context.getResources();
            if(resources==null){
                Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.");
            }else{
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // Walks the pull events of a key/value defaults file: a start tag records its
                // name, text under key or value is saved, and the end of an entry commits the
                // pair; an entry with key a and value b adds a=b, while an entry missing its value
                // only logs a warning.
                for (; eventType!=XmlPullParser.END_DOCUMENT; eventType = xml.next()){
                    if(eventType==XmlPullParser.START_TAG){
                        tagName = xml.getName();
                    }else if(eventType==XmlPullParser.END_TAG){
                        if(xml.getName().equals("entry")){
                            if(key!=null && value!=null){
                                defaults.put(key, value);
                            }else{
                                Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            // Reset so a half-filled entry never carries its key or value into the
                            // next one.
                            key = null;
                            value = null;
                        }
                        // Clearing the name after every end tag means text between tags is ignored
                        // until the next start tag.
                        tagName = null;
                    }else if(eventType==XmlPullParser.TEXT && tagName!=null){
                        if(tagName.equals("key")){
                            key = xml.getText();
                        }else if(tagName.equals("value")){
                            value = xml.getText();
                        }else{
                            // Text inside any other element, including entry itself, is only
                            // logged.
                            Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.");
                        }
                    }
                }
                xml.close();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        //기본값을 설정 저장소에 넣는다
        ConfigSnapshot defaultConfigs = null;
        try {
            JSONArray experiments = new JSONArray();
            JSONObject metadata = new JSONObject();
            // Wraps the map as a JSON config with the default fetch time and empty experiments and
            // metadata; a repeated key already kept only its last value in the map.
            defaultConfigs = new ConfigSnapshot(new JSONObject(defaults), ConfigSnapshot.DEFAULT_FETCH_TIME, experiments, metadata);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            Operations.forResult(null);
        }
        // Only a built snapshot is stored; after a JSON failure the defaults cache is left
        // unchanged.
        if(defaultConfigs!=null){
            remoteConfig.defaultsCache.put(defaultConfigs).continueOnSuccess(Continuations.DISCARD);
        }
        /*--- remote config ---*/

        remoteConfig.fetchAndActivate().addCompleteListener(new CompletionListener<Boolean>() {
            @Override
            public final void onComplete(Operation<Boolean> task) {
                // A failed fetch shows nothing, so the update check runs only on success.
                if (task.isSuccessful()) {

                    // Offers the update only when the remote long under android_last_version is
                    // greater than 6: with 7 the dialog appears, with 6 or less it does not.
                    if(6<remoteConfig.getLong("android_last_version")){
                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(instance);
                        alertDlg.setTitle("업데이트 안내");
                        alertDlg.setMessage("최신 업데이트가 있습니다.\n원활한 사용을 위해 업데이트 하시겠습니까?");
                        alertDlg.setPositiveButton("예", new UpdateAcceptListener(MainActivity.this));
                        alertDlg.setNegativeButton("아니요", new UpdateDeclineListener(MainActivity.this));
                        // Not cancelable, so the user must pick one of the two buttons handled by
                        // the update listeners.
                        alertDlg.setCancelable(false).create().show();
                    }

                }
            }
        });

        // Creates and starts the player, then registers bgmCompletionListener so each finished
        // track chains to the next.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bgmPlayer = new MediaPlayer();
                    // Loads the raw bgm resource whose number is bgmTrack, which is 1 at this
                    // point.
                    bgmPlayer.setDataSource(instance,Uri.parse("android.resource://com.draratia.zamizemi_bible/raw/bgm"+bgmTrack));
                    bgmPlayer.prepare();
                    bgmPlayer.start();
                    bgmPlayer.setOnCompletionListener(bgmCompletionListener);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs after onCreate and after every onNewIntent, so each return to the foreground resolves a
     * deep link from the current intent.
     */
    @Override
    public final void onResume() {
        super.onResume();

        Intent intent = getIntent();
        Log.d("TEST","getDeepLink");
        DeepLinks deepLinks;
        synchronized (DeepLinks.class) {
            deepLinks = AppRegistry.getDefault().getComponent(DeepLinks.class);
        }
        // DeepLinkListener handles a found link and FailureListener a failed lookup.
        deepLinks.getLink(intent).addSuccessListener(this, new DeepLinkListener(this)).addFailureListener(this, new FailureListener());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Walks from the last child to the first so removing one never shifts a child not yet
        // visited; popups go before the main WebView.
        for (int i=webViewContainer.getChildCount()-1;i>=0;i--){
            WebView webView = (WebView) webViewContainer.getChildAt(i);
            webView.destroy();
            webViewContainer.removeView(webView);
        }

        // Releases the player and clears the field after the WebViews are gone.
        bgmPlayer.stop();
        bgmPlayer.release();
        bgmPlayer = null;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads this one.
        setIntent(intent);

        Log.d("TEST","onNewIntent");

        // An intent without extras triggers nothing here beyond the deep-link check in onResume.
        if(intent.getExtras()!=null){

            // Missing keys fall back to 0 and the empty string.
            int unlock_no = intent.getExtras().getInt("unlock",0);
            String act = intent.getExtras().getString("action","");

            // A non-empty action wins: with action set and unlock 3, only the link is opened.
            if(act.length()>0){
                // Opens the action string as a URI through an implicit VIEW intent, so whatever
                // app handles that URI receives it.
                Intent action = new Intent("android.intent.action.VIEW");
                action.setData(Uri.parse(act));
                startActivity(action);
            }else if(unlock_no>0){
                Log.d("TEST","unlock : "+unlock_no);
                // Loads into the main WebView even when popups cover it.
                mainWebView.loadUrl("file:///android_asset/unlock.html");
            }

        }

    }

    /**
     * Shared by the main WebView and every popup from onCreateWindow, so all windows get the same
     * settings, clients and bridge.
     */
    public final void configureWebView(WebView webView){

        //웹뷰 세팅
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with multiple-window support this sends script window.open calls to
        // onCreateWindow instead of reusing the current view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        // Pages may load file and content URLs, but script in a file page may not read other file
        // URLs or any other origin.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new AppWebChromeClient());
        // Exposes JsBridge to page script as AndroidBridge in every window.
        webView.addJavascriptInterface(new JsBridge(), "AndroidBridge");
        // Lets pages start audio or video without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

    }


    /**
     * Advances to the next of the three tracks on the same player: after track 3 ends, bgmTrack
     * becomes 4, wraps to 1, and bgm1 starts.
     */
    public MediaPlayer.OnCompletionListener bgmCompletionListener = new MediaPlayer.OnCompletionListener(){

        @Override
        public final void onCompletion(MediaPlayer mp) {
            bgmTrack++;
            if(bgmTrack>3){
                bgmTrack = 1;
            }

            try {
                // Reset returns the finished player to the idle state that setDataSource requires.
                mp.reset();
                mp.setDataSource(instance,Uri.parse("android.resource://com.draratia.zamizemi_bible/raw/bgm"+bgmTrack));
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Methods page script calls through AndroidBridge; WebView runs them on its own background
     * thread, not the main thread.
     */
    public final class JsBridge {

        @JavascriptInterface
        public void bgm_start(){
            if(!bgmPlayer.isPlaying()){
                bgmPlayer.start();
            }
        }

        @JavascriptInterface
        public void bgm_stop(){
            // Pauses rather than stops, so bgm_start, the back button or a popup close resumes the
            // same track where it left off.
            if(bgmPlayer.isPlaying()){
                bgmPlayer.pause();
            }
        }
        @JavascriptInterface
        public void go_qrreader(){
            // Checks the camera permission through Dexter and opens QRReaderActivity only once it
            // is granted.
            Dexter.withContext(instance)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(new PermissionListener() {
                        @Override
                        public final void onPermissionGranted(PermissionGrantedResponse response) {
                            Intent intent = new Intent(instance, QRReaderActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public final void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(instance, "카메라 사용 권한이 필요합니다.",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public final void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                            // The non-cancelable dialog forces a button choice, so the token
                            // always gets either a cancel or a continue call.
                            AlertDialog.Builder alertDlg = new AlertDialog.Builder(instance);
                            alertDlg.setMessage("QR코드 인식을 위해 카메라 권한이 필요합니다.");
                            alertDlg.setNegativeButton("취소", new PermissionCancelListener(token));
                            alertDlg.setPositiveButton("확인", new PermissionContinueListener(token));
                            alertDlg.setCancelable(false).show();
                        }
                    })
                    .check();
        }

    }



    public final class AppWebViewClient extends WebViewClient{

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        /**
         * Only redirects are loaded explicitly in the same view; any other navigation returns
         * false so WebView loads it itself.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            boolean isRedirect = request.isRedirect();
            if (isRedirect) {
                view.loadUrl(url);
                return true;
            }
            return false;
        }

        /**
         * This older overload loads every URL in the same view, so navigation through it never
         * leaves the WebView.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
        }
    }

    public final class AppWebChromeClient extends WebChromeClient{

        @Override
        public final void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            webViewContainer.removeView(window);
            window.destroy();

            if(!bgmPlayer.isPlaying()){
                bgmPlayer.start();
            }
        }

        @Override
        public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The new view goes on top of the container, becoming the last child, which the back
            // button closes first.
            WebView newWeb = new WebView(view.getContext());
            configureWebView(newWeb);
            webViewContainer.addView(newWeb);
            // Handing the view back through the transport and sending the message lets the page's
            // new window load into it; returning true tells WebView a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWeb);
            resultMsg.sendToTarget();

            return true;
        }


        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult j) {

            // The dialog is not cancelable, so the page's alert call stays blocked until OK
            // confirms it.
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(instance);
            alertDlg.setMessage(message);
            // '확인' 버튼 클릭시 j.confirm()을 호출한다(JS로 전달).
            alertDlg.setPositiveButton("확인", new JsAlertListener(j));
            alertDlg.setCancelable(false).create().show();
            // 리턴값 true를 해주어야 한다.
            return true;
        }

        @Override
        public final boolean onJsConfirm(WebView view, String url, String message, JsResult j) {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(instance);
            alertDlg.setMessage(message);
            // OK makes the page's confirm return true and Cancel makes it return false; the dialog
            // cannot be dismissed otherwise, so one of them always resolves the result.
            alertDlg.setPositiveButton("확인", new JsConfirmListener(j));
            alertDlg.setNegativeButton("취소", new JsCancelListener(j));
            alertDlg.setCancelable(false).create().show();
            return true;
        }

        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult j) {
            // JavaScript에서 prompt() 함수로 입력 창을 띄우면 호출됨.
            final EditText editText = new EditText(view.getContext());
            editText.setSingleLine(); // 라인수가 한개인 editText
            editText.setText(defaultValue); // 입력창에 표시할 기본 텍스트
            // 만든 editText를 입력창에 추가
            LinearLayout container = new LinearLayout(instance);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // Padding is in pixels, with none at the bottom.
            container.setPadding(30, 30, 30, 0);
            container.addView(editText);

            AlertDialog.Builder alertDlg = new AlertDialog.Builder(instance);
            alertDlg.setMessage(message);
            alertDlg.setView(container);
            // '확인' 버튼 클릭시 j.confirm()을 호출한다(JS로 전달).
            alertDlg.setPositiveButton("확인", new JsPromptListener(j, editText));
            alertDlg.setCancelable(false).create().show();
            return true;

        }

        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs each page console message with its level and source file on separate lines,
            // then keeps WebView's default handling.
            Log.d("Console", consoleMessage.message() + "\n" + consoleMessage.messageLevel() + "\n" + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }

    }

}
