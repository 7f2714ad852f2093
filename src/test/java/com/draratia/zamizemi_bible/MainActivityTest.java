/*
 * Drives MainActivity under Robolectric through launch, background music, incoming intents,
 * popups, back presses, JavaScript dialogs, WebView routing, teardown, the remote version check
 * and deep links. Static helpers start the activity, idle the main looper so posted work runs, and
 * reach the WebView shadow, the JavaScript bridge and the latest dialog; QRReaderTest reuses them.
 * The remote config is pointed at a JSON file through a system property, which the After hook
 * clears.
 */
package com.draratia.zamizemi_bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.*;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String INDEX = "file:///android_asset/index.html";
    static final String UNLOCK = "file:///android_asset/unlock.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test so that a server URL set by launchWithServer does not carry over into
     * the next test.
     */
    @After
    public void noServer() {
        System.clearProperty("remote.config.url");
    }

    /** Starts MainActivity as the host does; the host's player knows every track as a minute long. */
    static ActivityController<MainActivity> start(Intent intent) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // setup() takes the activity through create, start and resume until it is visible; idling
        // afterwards runs the work it posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static MainActivity launch() {
        return start(null).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.mainWebView);
    }

    /**
     * The bridge is whatever object is registered under the name AndroidBridge, cast to
     * MainActivity.JsBridge.
     */
    static MainActivity.JsBridge bridge(MainActivity activity) {
        return (MainActivity.JsBridge) web(activity).getJavascriptInterface("AndroidBridge");
    }

    /**
     * URI of the raw resource named bgm followed by n in the app's package; the player's source
     * URI is compared against it.
     */
    static Uri track(int n) {
        return Uri.parse("android.resource://com.draratia.zamizemi_bible/raw/bgm" + n);
    }

    /**
     * Clicks a button of the most recent dialog, then idles so work posted by its click handler
     * runs; the dialog is returned for further checks.
     */
    static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void launchShowsSplashThenTheIndexPageAndPlaysMusic() {
        MainActivity activity = launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        // The splash is still visible right after launch and is gone once two seconds of looper
        // time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());

        assertSame(activity.mainWebView, activity.webViewContainer.getChildAt(0));
        assertEquals(INDEX, web(activity).getLastLoadedUrl());
        assertNotNull(bridge(activity));
        assertFalse(activity.mainWebView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(activity.mainWebView.getSettings().getAllowUniversalAccessFromFileURLs());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals("알림", notifications.getNotificationChannel("default").getName());
        assertTrue(activity.bgmPlayer.isPlaying());
        assertEquals(track(1), shadowOf(activity.bgmPlayer).getSourceUri());
    }

    @Test
    public void tracksFollowEachOtherAndThePageStopsAndStartsThem() {
        MainActivity activity = launch();
        MediaPlayer player = activity.bgmPlayer;
        // Each completion moves to the next track: 1 to 2, 2 to 3, then 3 wraps back to 1, and
        // playback continues each time.
        for (int next : new int[] {2, 3, 1}) {
            shadowOf(player).invokeCompletionListener();
            assertEquals(track(next), shadowOf(player).getSourceUri());
            assertTrue(player.isPlaying());
        }
        // The page can stop and restart the same player through the bridge.
        bridge(activity).bgm_stop();
        assertFalse(player.isPlaying());
        bridge(activity).bgm_start();
        assertTrue(player.isPlaying());
    }

    @Test
    public void extrasOpenTheActionOrTheUnlockPage() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // An unrelated extra and an unlock of 0 both leave the index page loaded and start
        // nothing.
        controller.newIntent(new Intent().putExtra("other", 1));
        controller.newIntent(new Intent().putExtra("unlock", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(INDEX, web(activity).getLastLoadedUrl());
        // A non-zero unlock, here 3, loads the unlock page in the same WebView.
        controller.newIntent(new Intent().putExtra("unlock", 3));
        assertEquals(UNLOCK, web(activity).getLastLoadedUrl());

        // An action string is opened outside the app, as an ACTION_VIEW intent whose data is that
        // string.
        controller.newIntent(new Intent().putExtra("action", "https://example.com/news"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    static WebView openPopup(MainActivity activity) {
        // onCreateWindow receives a transport wrapped in a message bound to a main-looper handler,
        // the form in which it is handed a new window request.
        WebView.WebViewTransport transport = activity.mainWebView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // The arguments mean not a dialog and made by a user gesture. Returning true accepts the
        // popup, which becomes the container's second child and the transport's WebView.
        assertTrue(web(activity).getWebChromeClient().onCreateWindow(activity.mainWebView, false, true, message));
        WebView popup = (WebView) activity.webViewContainer.getChildAt(1);
        assertSame(popup, transport.getWebView());
        assertNotNull(shadowOf(popup).getJavascriptInterface("AndroidBridge"));
        // Pausing the music here lets callers check that closing the popup starts it again.
        activity.bgmPlayer.pause();
        return popup;
    }

    @Test
    public void backClosesThePopupElseExitsOnTheSecondPress() {
        MainActivity activity = launch();
        openPopup(activity);
        // Back with a popup open removes the popup and resumes the music, without showing the exit
        // toast.
        activity.onBackPressed();
        assertEquals(1, activity.webViewContainer.getChildCount());
        assertTrue(activity.bgmPlayer.isPlaying());
        assertNull(ShadowToast.getLatestToast());

        // Closing the popup through onCloseWindow has the same effect as pressing back.
        web(activity).getWebChromeClient().onCloseWindow(openPopup(activity));
        assertEquals(1, activity.webViewContainer.getChildCount());
        assertTrue(activity.bgmPlayer.isPlaying());

        // With no popup open, the first back only shows the finish message; the second finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsDialogsAnswerThePage() {
        MainActivity activity = launch();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        List<JsResult> answered = new ArrayList<>();
        // Each result reports to answered when it is confirmed. The cancel of no is checked
        // through its shadow's wasCancelled instead, and answered ends up holding only alert, yes
        // and prompt.
        JsPromptResult alert = new JsPromptResult(answered::add);
        JsPromptResult yes = new JsPromptResult(answered::add);
        JsPromptResult no = new JsPromptResult(answered::add);
        JsPromptResult prompt = new JsPromptResult(answered::add);

        chrome.onJsAlert(activity.mainWebView, INDEX, "알림입니다.", alert);
        // An alert shows the page's message and is confirmed with the positive button.
        assertEquals("알림입니다.", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage());
        chrome.onJsConfirm(activity.mainWebView, INDEX, "계속할까요?", yes);
        click(AlertDialog.BUTTON_POSITIVE);
        chrome.onJsConfirm(activity.mainWebView, INDEX, "계속할까요?", no);
        click(AlertDialog.BUTTON_NEGATIVE);
        chrome.onJsPrompt(activity.mainWebView, INDEX, "이름을 입력하세요.", "홍길동", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's view holds its input field as the first child, prefilled with the page's
        // default value.
        EditText text = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("홍길동", text.getText().toString());
        text.setText("김철수");
        // Editing the field before confirming makes the edited text the prompt's string result.
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(List.of(alert, yes, prompt), answered);
        assertTrue(alert.getResult() && yes.getResult() && prompt.getResult());
        assertTrue(shadowOf(no).wasCancelled() && !shadowOf(yes).wasCancelled());
        assertEquals("김철수", prompt.getStringResult());
    }

    static WebResourceRequest request(String url, boolean redirect) {
        // A proxy that answers isRedirect with the flag and every other method, such as getUrl,
        // with the parsed URL.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isRedirect") ? redirect : Uri.parse(url));
    }

    @Test
    public void linksAndRedirectsStayInTheWebViewAndConsoleIsLogged() {
        MainActivity activity = launch();
        WebViewClient client = web(activity).getWebViewClient();
        // A plain URL load is taken over and loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.mainWebView, UNLOCK));
        assertEquals(UNLOCK, web(activity).getLastLoadedUrl());
        // A redirecting request is also loaded in the WebView. A request that is not a redirect
        // returns false and is left to the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(activity.mainWebView, request(INDEX, true)));
        assertEquals(INDEX, web(activity).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(activity.mainWebView, request(UNLOCK, false)));

        web(activity).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hello", INDEX, 1, ConsoleMessage.MessageLevel.LOG));
        // Console output is logged under the tag Console: the message first, then a newline and
        // the level.
        assertTrue(ShadowLog.getLogsForTag("Console").get(0).msg.startsWith("hello\nLOG"));
    }

    @Test
    public void destroyLeavesNoWebViewAndReleasesThePlayer() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        MediaPlayer player = activity.bgmPlayer;
        openPopup(activity);
        // Tearing down with a popup open leaves the container empty, clears bgmPlayer, and leaves
        // the old player released in the END state.
        controller.pause().stop().destroy();
        assertEquals(0, activity.webViewContainer.getChildCount());
        assertNull(activity.bgmPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    MainActivity launchWithServer(String json) throws Exception {
        // A null json sets no property, so a URL set by an earlier call in the same test stays in
        // force.
        if (json != null) {
            File answer = folder.newFile();
            Files.writeString(answer.toPath(), json);
            System.setProperty("remote.config.url", answer.toURI().toString());
        }
        MainActivity activity = launch();
        // Blocks until a no-op task on the remote config's executor has run, then idles so results
        // posted back to the main thread are applied.
        activity.remoteConfig.executor.submit(() -> null).get();
        idle();
        return activity;
    }

    @Test
    public void sameVersionOrNoServerShowsNoDialog() throws Exception {
        MainActivity activity = launchWithServer(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Without a server, android_last_version defaults to 6; a server answer of 6 shows no
        // dialog either.
        assertEquals(6, activity.remoteConfig.getLong("android_last_version"));
        launchWithServer("{\"android_last_version\": 6}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        MainActivity activity = launchWithServer("{\"android_last_version\": 7}");
        // A newer version, 7, shows the update dialog, whose positive button opens the store
        // listing for this package.
        assertEquals("업데이트 안내", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getTitle());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.draratia.zamizemi_bible", store.getDataString());

        // The property from the call above is still set, so this launch also reads 7 and shows the
        // dialog; declining closes it and starts nothing.
        activity = launchWithServer(null);
        assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deepLinkIsLoadedAndAnUnreadableOneLogged() {
        Uri link = Uri.parse("https://example.com/bible/1");
        // A VIEW intent with an https link loads that link instead of the index page.
        assertEquals(link.toString(), web(start(new Intent(Intent.ACTION_VIEW, link)).get()).getLastLoadedUrl());

        // A mailto link leaves the index page loaded and makes FailureListener log exactly one
        // warning.
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone"))).get();
        assertEquals(INDEX, web(activity).getLastLoadedUrl());
        assertEquals(1, ShadowLog.getLogsForTag("FailureListener").size());
    }
}
