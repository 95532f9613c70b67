/*
 * Tests the five list tabs of the main screen against a ContentServer fed a copy of the bundled
 * content.json, with every list grown past one page. Each test selects a tab through the bottom
 * bar, reads ids straight from the tab's adapter, and compares them with served(), which derives
 * from the same JSON what the server should return and in what order. Play records from
 * HistoryManager, PlayRecordManager and StoryHistoryManager are mixed in at the head of the lists,
 * and taps are judged by the intents they start. Reaching the end of a list asks for the next
 * page, which must extend it.
 */
package com.melnodex.duoduocartoon.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.CartoonItem;
import com.melnodex.duoduocartoon.business.book.BookActivity;
import com.melnodex.duoduocartoon.business.game.CocosLoadingActivity;
import com.melnodex.duoduocartoon.business.gamelist.GameActivity;
import com.melnodex.duoduocartoon.business.listen.ListenActivity;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.net.HttpClientHolder;
import com.melnodex.duoduocartoon.store.PlayRecordManager;
import com.melnodex.duoduocartoon.store.StoryHistoryManager;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five list tabs of the main screen against the stand-in, whose lists are made longer than one
 * page (30) here so that paging shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {
    private final AppDriver driver = new AppDriver();
    /**
     * A fresh copy is parsed for each test instance, so setUp's additions never pile up across
     * tests.
     */
    private final JsonObject data = JsonParser.parseString(read()).getAsJsonObject();
    private ContentServer server;
    private MainActivity main;
    private File dir;

    private static String read() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/standin/data/content.json")), "UTF-8");
        } catch (Exception e) {
            // Failures are wrapped unchecked so that read() can be used in a field initializer.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The templates use single quotes, which Gson's lenient parser accepts; each pair of %d is
        // filled with the id and then the index.
        String[][] more = {{"cartoons", "{'id':%d,'name':'C%d','eps':['E']}"}, {"stars", "{'id':%d,'name':'S%d','cid':101,'eps':['E']}"},
                {"games", "{'id':%d,'name':'G%d','pid':0,'des':'d','ver':1,'isnew':1,'gtype':0,'playcnt':1,'album':'A'}"},
                {"books", "{'id':%d,'name':'B%d','pages':1}"}};
        for (int k = 0; k < more.length; k++) {
            for (int i = 0; i < 35; i++) {
                // Ids are 1000 * (k + 2) + i, so the added cartoons are 2000 to 2034, stars 3000
                // to 3034, games 4000 to 4034 and books 5000 to 5034. Thirty-five extra rows leave
                // at least five beyond the first 30.
                data.getAsJsonArray(more[k][0]).add(JsonParser.parseString(String.format(more[k][1], 1000 * (k + 2) + i, i)));
            }
        }
        for (int i = 0; i < 35; i++) {
            // Thirty-five stories are added to the first album, so the story list, at one row per
            // story, also runs past one page.
            data.getAsJsonArray("albums").get(0).getAsJsonObject().getAsJsonArray("stories").add("T" + i);
        }
        dir = Files.createTempDirectory("tabs").toFile();
        Files.write(new File(dir, "content.json").toPath(), data.toString().getBytes("UTF-8"));
        startServer();
        HistoryManager.getInstance().init(AppDriver.app());
        main = (MainActivity) driver.start(new Intent(AppDriver.app(), MainActivity.class));
        // The HTTP client's response cache is emptied, so answers kept from earlier tests cannot
        // take the place of this grown data.
        HttpClientHolder.getInstance().getOkHttpClient().cache().evictAll();
    }

    private void startServer() throws Exception {
        // The system property is set only around start, so this server reads the written copy,
        // while later starts see the default data again.
        System.setProperty("standin.data", dir.getPath());
        server = ContentServer.start(80);
        System.clearProperty("standin.data");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows tab i as its bottom-bar item does and lets its first page come in. */
    private RecyclerView open(int tab, int listId) {
        ((BottomNavigationBar) main.findViewById(R.id.main_bottom_bar)).selectTab(tab);
        driver.run(2000);
        // The list is looked up in that tab's fragment view after the 2000 run has let its first
        // page arrive.
        return main.fragments[tab].getView().findViewById(listId);
    }

    private List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    private List<Integer> ids(RecyclerView list) {
        List<Integer> r = new ArrayList<>();
        for (Object o : rows(list)) {
            // Rows are CartoonItem, CommonBean or BookBean depending on the tab; anything else
            // falls through to the BookBean cast and fails.
            r.add(o instanceof CartoonItem ? ((CartoonItem) o).id : o instanceof CommonBean ? ((CommonBean) o).id : ((BookBean) o).getId());
        }
        return r;
    }

    /** The ids the stand-in serves for this list, in its order. */
    private List<Integer> served(String key) {
        List<Integer> r = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("stories")) {
                // An album yields one id per story, id * 100 + n counted from 1; album 7 with 3
                // stories would give 701, 702 and 703. Entries with a nonzero pid are left out of
                // the expected list.
                for (int n = 1; n <= o.getAsJsonArray("stories").size(); n++) r.add(o.get("id").getAsInt() * 100 + n);
            } else if (!o.has("pid") || o.get("pid").getAsInt() == 0) {
                r.add(o.get("id").getAsInt());
            }
        }
        return r;
    }

    /** Scrolls to the end, so the footer asks for the next page. */
    private void nextPage(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The 2000 run lets the requested page arrive before the ids are read again.
        driver.run(2000);
    }

    /** Taps the clickable view of row i and hands back the screen the app asked for. */
    private Intent tap(RecyclerView list, int i, int viewId) {
        // Scrolling to row i and running 200 gives it a bound view holder; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(i);
        driver.run(200);
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId).performClick();
        // Returns null if the click started no activity.
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    private static CommonBean bean(int id, String name) {
        CommonBean b = new CommonBean();
        b.id = id;
        b.name = name;
        // pic and cpic differ by id and suffix, so the extras checked later show which field each
        // came from; starPic repeats pic.
        b.pic = "http://img.example/" + id + ".png";
        b.cpic = "http://img.example/" + id + "c.png";
        b.starPic = b.pic;
        return b;
    }

    private static List<Integer> join(List<Integer> a, Integer... b) {
        // The varargs come first, followed by the whole of a: join([1, 2], 9) gives [9, 1, 2].
        List<Integer> r = new ArrayList<>(Arrays.asList(b));
        r.addAll(a);
        return r;
    }

    @Test
    public void cartoonTab() {
        RecyclerView list = open(0, R.id.cartoon_recycler_view);
        List<Integer> c = served("cartoons");
        assertEquals(c.subList(0, 30), ids(list));
        // Two plays recorded: the newest two come in after the first item, the later copy of one goes.
        HistoryManager.getInstance().getHisDataHelper().recordHistory(bean(9001, "Old"), null);
        driver.run(100);
        HistoryManager.getInstance().getHisDataHelper().recordHistory(bean(c.get(5), "C5"), null);
        driver.run(100);
        // join gives [c0, c5, 9001, c1, ..., c29]. Index 7 holds the old copy of c5, since c1 to
        // c4 fill 3 to 6, so removing it leaves each id once, with the two plays, newest first,
        // right after the first item.
        List<Integer> expected = join(c.subList(1, 30), c.get(0), c.get(5), 9001);
        expected.remove(7);
        assertEquals(expected, ids(list));
        assertEquals(2, list.getAdapter().getItemViewType(0));
        Intent intent = tap(list, 1, R.id.cartoon_item);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(c.get(5).intValue(), intent.getIntExtra("id", 0));
        assertEquals("C5", intent.getStringExtra("name"));
        assertEquals("melnodex", intent.getStringExtra("restype"));
        assertEquals("http://img.example/" + c.get(5) + ".png", intent.getStringExtra("pic"));
        assertEquals("http://img.example/" + c.get(5) + "c.png", intent.getStringExtra("cpic"));
        // The default of true makes this check fail, rather than pass, when the extra is missing.
        assertFalse(intent.getBooleanExtra("local", true));
        // Swiped along as the start does: at the end the list asks for page 1; page 1 being the last, for no more.
        for (int i = 0; i < 40 && list.canScrollHorizontally(1); i++) { // a swipe that moves nothing fails, not hangs
            assertTrue(driver.tap("scroll:cartoon_recycler_view"));
            driver.run(1000);
        }
        assertFalse(list.canScrollHorizontally(1));
        // Page 1 adds the rest of the served cartoons after everything already shown, plays
        // included.
        expected.addAll(c.subList(30, c.size()));
        assertEquals(expected, ids(list));
        List<String> pages = new ArrayList<>();
        // The pg value of every hot-list request is pulled out by a regex; seeing exactly 0 then 1
        // means nothing was requested past the last page.
        for (String r : server.requests()) if (r.contains("act=gethotlist")) pages.add(r.replaceAll(".*[?&]pg=(\\d+).*", "$1"));
        assertEquals(Arrays.asList("0", "1"), pages);
    }

    @Test
    public void starTab() {
        RecyclerView list = open(1, R.id.star_recycler_view);
        List<Integer> s = served("stars");
        assertEquals(s.subList(0, 30), ids(list));
        // Star-tab plays with a star picture go first, newest first; their later copies go.
        HistoryManager.getInstance().getHisDataHelper().recordHistory(bean(9002, "Old"), null);
        driver.run(100);
        HistoryManager.getInstance().getHisDataHelper().recordHistory(bean(s.get(4), "S4"), null);
        driver.run(100);
        // join gives [s4, 9002, s0, ..., s29]. Index 6 is the old copy of s4, since s0 to s3 fill
        // 2 to 5, so it is removed; unlike on the cartoon tab, the plays lead the list.
        List<Integer> expected = join(s.subList(0, 30), s.get(4), 9002);
        expected.remove(6);
        assertEquals(expected, ids(list));
        // Row 0 is now the replayed star, so its intent carries that star's pictures.
        Intent intent = tap(list, 0, R.id.star_item);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(s.get(4).intValue(), intent.getIntExtra("id", 0));
        assertEquals("http://img.example/" + s.get(4) + ".png", intent.getStringExtra("starpic"));
        assertEquals("http://img.example/" + s.get(4) + "c.png", intent.getStringExtra("cpic"));
        nextPage(list);
        expected.addAll(s.subList(30, s.size()));
        assertEquals(expected, ids(list));
        // The star is an album of its own: its first episode plays, with its list.
        ListView eps = driver.start(intent).findViewById(R.id.mv_playlist);
        driver.tap(main.getString(R.string.tip_continue_play)); // on mobile data the page first asks
        driver.run(3000);
        // The star's episode ids are id * 100 + n, so the first one is id * 100 + 1.
        assertEquals(s.get(4) * 100 + 1, PlaybackManager.getInstance().getCurrentBean().id);
        assertEquals(1 + 1, eps.getAdapter().getCount()); // its episode and the list's footer
    }

    @Test
    public void studyTab() {
        CommonBean first = bean(9101, "G1"), last = bean(9102, "G2");
        // 9101 is recorded before 9102, so 9102 is the newer play and must come first.
        PlayRecordManager.getInstance().updateRecord(first);
        PlayRecordManager.getInstance().updateRecord(last);
        RecyclerView list = open(2, R.id.study_recycler);
        List<Integer> g = served("games");
        // The nav entries, then the last two games played, then the games.
        assertEquals(join(g.subList(0, 30), 601, 104, 9102, 9101), ids(list));
        Intent intent = tap(list, 0, R.id.item_layout);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(601, intent.getIntExtra("id", 0));
        intent = tap(list, 1, R.id.item_layout);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(104, intent.getIntExtra("id", 0));
        // The game row hands its bean over as extras, which CommonBean.fromBundle reads back.
        intent = tap(list, 4, R.id.item_layout);
        assertEquals(CocosLoadingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(g.get(0).intValue(), CommonBean.fromBundle(intent.getExtras()).id);
        nextPage(list);
        // The next page only appends games; the pinned rows stay where they were.
        assertEquals(join(g, 601, 104, 9102, 9101), ids(list));
    }

    /** A game played while the first page has not come in yet is still pinned, alone in the list. */
    @Test
    public void studyTabPinsAPlayMadeBeforeItsFirstPage() {
        // With the server down the first page cannot load, yet the play recorded afterwards must
        // still show.
        server.stop();
        RecyclerView list = open(2, R.id.study_recycler);
        PlayRecordManager.getInstance().updateRecord(bean(9101, "G1"));
        assertEquals(Arrays.asList(9101), ids(list));
    }

    @Test
    public void listenTab() {
        StoryHistoryManager.getInstance().updateRecord(bean(9201, "Told"));
        StoryHistoryManager.getInstance().updateRecord(bean(9202, "Last told"));
        RecyclerView list = open(3, R.id.listen_recycler_view);
        List<Integer> t = served("albums");
        // The last two stories, the songs card, then the stories.
        assertEquals(join(t.subList(0, 30), 9202, 9201, 0), ids(list));
        // Type 4 marks row 2 as that songs card; tapping it further down must ask for songs
        // through is_song.
        assertEquals(4, ((CommonBean) rows(list).get(2)).type);
        Intent intent = tap(list, 3, R.id.item_layout);
        // After the tap, row 3's cover holds a bitmap, so its image was loaded.
        assertTrue(((ImageView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable); // its cover
        assertEquals(ListenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(t.get(0).intValue(), CommonBean.fromBundle(intent.getBundleExtra("cur_bean")).id);
        assertEquals(32, PlaybackState.mChapterList.size());
        assertTrue(tap(list, 2, R.id.item_layout).getBooleanExtra("is_song", false));
        nextPage(list);
        assertEquals(join(t, 9202, 9201, 0), ids(list));
    }

    @Test
    public void bookTab() {
        RecyclerView list = open(4, R.id.book_recycler_view);
        List<Integer> b = served("books");
        assertEquals(b.subList(0, 30), ids(list));
        Intent intent = tap(list, 2, R.id.item_layout);
        assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
        // The book is passed whole as a serializable extra, not just as its id.
        assertEquals(b.get(2).intValue(), ((BookBean) intent.getSerializableExtra("book")).getId());
        nextPage(list);
        // Once the rest has loaded, the list equals everything served, in the served order.
        assertEquals(b, ids(list));
    }

    @Test
    public void failedFirstPageShowsRetryAndTapLoadsAgain() throws Exception {
        server.stop();
        RecyclerView list = open(4, R.id.book_recycler_view);
        // The server is stopped before the tab opens, so its first page fails and the list stays
        // empty.
        assertTrue(ids(list).isEmpty());
        startServer();
        // The book list's own retry (the cartoon tab's first page may have failed too, as the server stopped).
        assertTrue(((View) driver.find(list, main.getString(R.string.tip_net_error_again)).getParent()).performClick());
        // The retry text's parent is the clickable view; clicking it must fetch the first page
        // again from the restarted server.
        driver.run(2000);
        assertEquals(served("books").subList(0, 30), ids(list));
    }
}
