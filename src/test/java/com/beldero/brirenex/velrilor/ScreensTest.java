/*
 * Checks the PDF screen and the web screen from the intents that open them. For the PDF screen it
 * covers the copy into the cache, the page-count title and the error toast. For the web screen it
 * covers how the url extra is split into the address loaded and the title shown.
 */
package com.beldero.brirenex.velrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zuoye.app.R;

import org.BrireNex.lib.WebActivity;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** PDF screen and web screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void pdfIsCopiedToTheCacheAndTitledWithItsPages() throws Exception {
        // A real three-page PDF is written with PDFBox, so the page count in the title can be
        // checked.
        File pdf = File.createTempFile("lesson", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) document.addPage(new PDPage());
            document.save(pdf);
        }
        Intent intent = new Intent().putExtra("path", pdf.getPath()).putExtra("title", "讲义");
        Activity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // The title is the given title, two spaces, then the current page over the page count.
        assertEquals("讲义  1/3", activity.getTitle().toString());
        // The file is copied into the cache dir under its own name plus -pdfview.pdf, with the
        // byte count unchanged.
        assertEquals(pdf.length(), new File(activity.getCacheDir(), pdf.getName() + "-pdfview.pdf").length());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // A path that does not exist shows the cannot-open toast.
        intent.putExtra("path", "/no/such.pdf");
        Robolectric.buildActivity(PDFViewActivity.class, intent).setup();
        assertEquals("无法打开此pdf", ShadowToast.getTextOfLatestToast());
    }

    private WebActivity web(String url) {
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void webScreenSplitsTitleAndAddressAndFinishesWithoutUrl() {
        // ### puts the title before the address.
        WebActivity activity = web("标题###http://a/b");
        assertEquals("http://a/b", loaded(activity));
        assertEquals("标题", activity.getTitle().toString());

        // ## puts a search term after the address, and the title becomes that term followed by
        // 的查询结果.
        activity = web("http://a/b##abc");
        assertEquals("http://a/b", loaded(activity));
        assertEquals("abc的查询结果", activity.getTitle().toString());

        // Without a separator, the address is also the title.
        activity = web("http://c/d");
        assertEquals("http://c/d", loaded(activity));
        assertEquals("http://c/d", activity.getTitle().toString());

        // With no url extra, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }
}
