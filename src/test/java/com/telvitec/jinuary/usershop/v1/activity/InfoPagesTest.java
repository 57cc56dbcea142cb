/*
 * Exercises the more, help and contact screens, the web page screen and the two picture screens.
 * It checks the Intents they start and their toasts, dialogs, clipboard and WebView state through
 * Robolectric shadows. next consumes the next started Intent and fails unless it targets the
 * expected class; that Intent is then used to build the screen. The web page test calls the
 * WebViewClient callbacks and fills the history by hand.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Help, contact and more; the web page; the picture viewers. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private static Intent next(Activity a, Class<?> expected) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    @Test
    public void helpContactAndMoreDoWhatTheirCodeSays() throws Exception {
        Backend.server();
        // Sets a nickname and password so logoff has something to clear. Logoff must finish with
        // RESULT_OK and leave the nickname empty.
        AppConstants.nickname = "WX_13800000001";
        AppConstants.password = "123456";
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.btn_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(more, HelpActivity.class)).setup().get();
        assertTrue(text(help, R.id.tv_content).startsWith("售后服务与退换货制度"));

        more.findViewById(R.id.btn_contact).performClick();
        Intent contact = next(more, WebActivity.class);
        assertEquals("联系我们", contact.getStringExtra("WebActivity_title"));
        assertEquals("http://shop.example/app-v2/wwwroot/html/mine.html", contact.getStringExtra("WebActivity_url"));
        more.findViewById(R.id.btn_about_our).performClick();
        assertEquals("关于我们", next(more, WebActivity.class).getStringExtra("WebActivity_title"));

        // The stand-in's version code is the manifest's.
        more.findViewById(R.id.btn_update).performClick();
        Backend.idleUntil(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());

        more.findViewById(R.id.btn_logoff).performClick();
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertEquals("", AppConstants.nickname);

        ContactOurActivity contactUs = Robolectric.buildActivity(ContactOurActivity.class).setup().get();
        // The long click must be handled and open a dialog whose first item is the copy action.
        // Picking it must put the number on the clipboard and show a toast.
        assertTrue(contactUs.findViewById(R.id.tv_wxcode).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals("复制", items.getAdapter().getItem(0).toString());
        // performItemClick needs the row view, position 0 and id 0 to reach the dialog's item
        // listener.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ClipboardManager clip = (ClipboardManager) contactUs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13000000000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageLoadsItsUrlKeepsLinksInsideAndRetries() {
        String url = "http://shop.example/app-v2/wwwroot/html/aboutUs.html";
        WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("WebActivity_title", "关于我们")
                .putExtra("WebActivity_url", url)).setup().get();
        assertEquals("关于我们", text(a, R.id.tv_title));
        WebView web = (WebView) ((FrameLayout) a.findViewById(R.id.fl_web)).getChildAt(0);
        ShadowWebView sw = shadowOf(web);
        assertEquals(url, sw.getLastLoadedUrl());
        // The page needs both JavaScript and DOM storage switched on.
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());

        String link = "http://shop.example/app-v2/wwwroot/html/mine.html";
        // Links inside the page stay in the same WebView: shouldOverrideUrlLoading returns true
        // and the link becomes the last loaded URL.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, sw.getLastLoadedUrl());
        // Robolectric loads no page: record the two visits a WebView would have.
        sw.pushEntryToHistory(url);
        sw.pushEntryToHistory(link);
        // With two history entries, back goes back once inside the WebView and returns true, and
        // the activity stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(url, web.getUrl());
        assertFalse(a.isFinishing());

        // Error -2 must show the fl_failNet layer. Retry hides it and reloads the original url,
        // not the link that failed.
        sw.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", link);
        View failNet = a.findViewById(R.id.fl_failNet);
        assertEquals(View.VISIBLE, failNet.getVisibility());
        a.findViewById(R.id.btn_failNet).performClick();
        assertEquals(View.GONE, failNet.getVisibility());
        assertEquals(url, sw.getLastLoadedUrl());
    }

    @Test
    public void picturesSwipeAndOneIsSavedUnderExternalStorage() throws Exception {
        Backend.server();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://api.shop.example/img/zoom0.png",
                "http://api.shop.example/img/zoom1.png"));
        PictureZoomActivity zoom = Robolectric.buildActivity(PictureZoomActivity.class,
                new Intent().putStringArrayListExtra("list", urls).putExtra("index", 1)).setup().get();
        ViewPager pager = zoom.findViewById(R.id.vp);
        ViewGroup dots = zoom.findViewById(R.id.ll_showCircle);
        // The index extra of 1 opens the second picture, and each dot is enabled only while its
        // page is the current one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
        // The last pager child is taken as the current page. The test waits for its progress bar
        // to hide and expects tv_pic to stay hidden.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        Backend.idleUntil(() -> page.findViewById(R.id.pb_pic).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.tv_pic).getVisibility());
        pager.setCurrentItem(0);
        assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());

        PictureForUrlActivity picture = Robolectric.buildActivity(PictureForUrlActivity.class,
                new Intent().putExtra("url", urls.get(0)).putExtra("title", "我的推广二维码")).setup().get();
        picture.findViewById(R.id.tv_crop).performClick();
        // While external storage is not mounted, saving fails with the SD-card toast.
        assertEquals("保存失败，请检查SD卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers StatFs figures for the data directory: 100000 blocks, 50000 free and 50000
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        File dir = new File(Environment.getExternalStorageDirectory(), "Yummy/image");
        // Repeats the click on each check until the success toast appears. The file must then land
        // under Yummy/image with a name ending in _ plus the title plus .jpg.
        Backend.idleUntil(() -> {
            picture.findViewById(R.id.tv_crop).performClick();
            return ShadowToast.getTextOfLatestToast().startsWith("保存成功");
        });
        assertEquals("保存成功，图片路径：" + dir, ShadowToast.getTextOfLatestToast());
        assertTrue(dir.list()[0].endsWith("_我的推广二维码.jpg"));
    }
}
