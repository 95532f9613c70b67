/*
 * Opens BookActivity for a book and checks what ContentServer serves: the page pictures the
 * pager's adapter holds, the reading history, opening another book listed on the screen, and the
 * retry tip when loading fails. open starts the reader and waits 3 s; pages reads the picture file
 * names from the adapter.
 */
package com.melnodex.duoduocartoon.business.book;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.data.gson.BookDetailListBean.BookDetailBean;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.video.data.CommonBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest {
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps a CommonBean that has only an id and a name in a BookBean and passes it as the "book"
     * extra.
     */
    private void open(int id, String name) {
        CommonBean bean = new CommonBean();
        bean.id = id;
        bean.name = name;
        driver.start(new Intent(AppDriver.app(), BookActivity.class).putExtra("book", new BookBean(bean)));
        driver.run(3000);
    }

    /**
     * The regex drops everything up to the last slash, so a picture path ending in /b501p1.png
     * gives b501p1.png.
     */
    private List<String> pages() {
        ViewPager pager = driver.top().findViewById(R.id.book_pager);
        List<String> pics = new ArrayList<>();
        for (BookDetailBean p : ((BookDetailPagerAdapter) pager.getAdapter()).getBookList()) {
            pics.add(p.getPic().replaceAll(".*/", ""));
        }
        return pics;
    }

    @Test
    public void bookShowsItsPagesIsRecordedAndAListedBookOpens() {
        // Book 501 has four pages and becomes history entry 0, the newest.
        open(501, "Colours");
        assertEquals("[b501p1.png, b501p2.png, b501p3.png, b501p4.png]", pages().toString());
        ViewPager pager = driver.top().findViewById(R.id.book_pager);
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable); // the page shown, added first
        assertEquals(501, BeanListManager.getInstance().getHistory().get(0).id);
        // Tapping the listed title "Bear Goes Out" loads book 502 in the reader: three pages, and
        // it is now first in the history.
        assertTrue(driver.tap("Bear Goes Out"));
        driver.run(3000);
        assertEquals("[b502p1.png, b502p2.png, b502p3.png]", pages().toString());
        assertEquals(502, BeanListManager.getInstance().getHistory().get(0).id);
    }

    @Test
    public void failedLoadShowsTheRetryTip() {
        // ContentServer has no book 999, so no pages load and book_tip shows. On failure, the
        // message is the driver's describe() dump of the screen.
        open(999, "Missing");
        assertTrue(pages().isEmpty());
        assertTrue(driver.describe(), driver.find(driver.screen(), "book_tip") != null);
    }
}
