/*
 * Exercises the theme catalog end to end: a settings activity starts GetDataService, which fills
 * the theme table from the shared ThemeServer, and ActivitySetTheme then shows that table in eight
 * tabbed lists. The helpers are used in order: startAppWithCatalog seeds theme 1 as downloaded
 * before startApp runs the service, openTab opens the tab screen, list waits for a tab's cards,
 * and nextStarted waits for the next activity launch. Tests tap cards, then check the database
 * row, the intent sent to ActivityChangeTheme and the server's per-theme request counts. SERVER is
 * static, so each test reads a count before it acts and compares the difference.
 */
package mineren.lockscreen.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import mineren.lockscreen.smart.FragmentAdapter.AbstractListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.AllListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.HolidayListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.LoveListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.OtherListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.ReligionListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.SeasonListAdapter;
import mineren.lockscreen.smart.FragmentAdapter.SportsListAdapter;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.GetDataService;
import mineren.lockscreen.smart.datamodel.ThemeAllHolderView;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;
import themeserver.ThemeServer;

@RunWith(LockScreenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {
    static final ThemeServer SERVER = LockScreenTestRunner.SERVER;
    DBHelper dbHelper;

    @Before
    public void prepare() {
        // A fresh helper on the application context for each test; tests read the theme table
        // through it, while startApp checks with its own helper on the activity.
        dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
    }

    static byte[] served(String name) throws Exception {
        // Reads a file from stubs/themeserver/data by name, relative to the working directory, so
        // that stored, sent or shown images can be compared byte for byte with it.
        return Files.readAllBytes(new File("stubs/themeserver/data", name).toPath());
    }

    /** Theme 1 is stored as downloaded; the app's start then reads the catalog through GetDataService. */
    void startAppWithCatalog() throws Exception {
        // The row goes in before startApp so that
        // catalogServiceStoresEachThemeOnceAndKeepsDownloads can check that the service's load
        // leaves this row's flag and stored background as they are.
        ContentValues downloaded = new ContentValues();
        downloaded.put("theme_id", 1);
        downloaded.put("theme_layout", "theme_noframe");
        downloaded.put("category_id", 1);
        downloaded.put("theme_back", served("back_love.png"));
        downloaded.put("download_flag", 1);
        dbHelper.insertRecord("rma_table_theme_detail", downloaded);
        startApp();
    }

    /** The app's start, whose GetDataService reads the catalog. */
    static void startApp() throws Exception {
        // Setup makes the settings activity start GetDataService; Robolectric only records that
        // start, so the test takes the recorded intent and creates and starts the service by hand
        // with it.
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        Intent service = shadowOf(setting).getNextStartedService();
        Robolectric.buildService(GetDataService.class, service).create().startCommand(0, 1);
        // 18 is the full catalog: categories 2 and 7 hold four themes and the other five
        // categories two each, 4 + 4 + 5 × 2 = 18. The seeded theme 1 is one of category 1's two
        // rows and is not added again.
        TestSupport.waitFor(() -> new DBHelper(setting).checkData() == 18);
    }

    static ViewPager openTab(int selectTab) throws Exception {
        // select_tab picks the page the pager opens on, in tab order All, Love, Abstract, Season,
        // Holiday, Religion, Sport, Others, the same order as the list ids EditorTest walks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetTheme.class).putExtra("select_tab", selectTab);
        ActivitySetTheme activity = Robolectric.buildActivity(ActivitySetTheme.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    static RecyclerView list(ViewPager pager, int id) throws Exception {
        // The list sits inside a pager page, so it is found through the pager; having a child
        // means the adapter has rows and cards are attached.
        RecyclerView list = (RecyclerView) pager.findViewById(id);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    static Intent nextStarted() throws Exception {
        // The started-activity queue is polled inside waitFor because a launch may follow
        // background work after a tap, such as a finished download; the reference carries the
        // found intent out of the lambda.
        AtomicReference<Intent> started = new AtomicReference<>();
        TestSupport.waitFor(() -> {
            started.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    @Test
    public void catalogServiceStoresEachThemeOnceAndKeepsDownloads() throws Exception {
        startAppWithCatalog();
        // Categories 2 and 7 each hold four themes and the rest two; inserting any theme twice
        // would raise one of these counts.
        for (int category = 1; category <= 7; category++) {
            assertEquals(category == 2 || category == 7 ? 4 : 2, dbHelper.getThemeDetail(category).size());
        }
        // get(0) of category 1 is the seeded theme 1, so its flag and background show that the
        // service did not overwrite a downloaded row.
        Theme_Detail_Item kept = dbHelper.getThemeDetail(1).get(0);
        assertEquals(1, kept.getDownload_flag());
        assertArrayEquals(served("back_love.png"), kept.getTheme_back());
        // A theme that only the service wrote starts as not downloaded, with its image URL and
        // layout taken from the catalog.
        Theme_Detail_Item fresh = dbHelper.getThemeDetail(2).get(0);
        assertEquals(0, fresh.getDownload_flag());
        assertEquals("http://themeservice.example/appdev_adservice/back_abstract.png", fresh.getTheme_url());
        assertEquals("theme_plain", fresh.getTheme_layout());
    }

    @Test
    public void eightTabsOpenOnSelectTabAndListTheirCategory() throws Exception {
        startAppWithCatalog();
        // Tab 6 is Sport, and the pager must open there from the intent extra alone.
        ViewPager pager = openTab(6);
        assertEquals(6, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) ((View) pager.getParent()).findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        assertEquals("Sport", tabs.getTabAt(6).getText());
        RecyclerView sport = list(pager, R.id.list_theme_sport);
        assertEquals(2, sport.getChildCount());
        ImageView preview = (ImageView) sport.getChildAt(0).findViewById(R.id.imgcardsall);
        // The reference colour is the top-left pixel of the served preview. The wait ends when the
        // card's bitmap shows that colour at (5, 5), which means the preview was fetched and
        // decoded, not just that some drawable is set.
        int color = BitmapFactory.decodeByteArray(served("preview_sport.png"), 0, served("preview_sport.png").length).getPixel(0, 0);
        TestSupport.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5) == color);
        // The mark is shown on a theme that is not yet downloaded and hidden on a downloaded one;
        // the adapter test below checks the same rule on a reused card.
        assertEquals(View.VISIBLE, sport.getChildAt(0).findViewById(R.id.imgView_select).getVisibility());

        pager.setCurrentItem(0);
        // The All tab lists every stored theme, the same 18 that startApp waited for.
        assertEquals(18, list(pager, R.id.list_theme_all).getAdapter().getItemCount());
        // The first card in the All list is theme 1, the seeded download, so its mark is hidden.
        assertEquals(View.GONE, list(pager, R.id.list_theme_all).getChildAt(0).findViewById(R.id.imgView_select).getVisibility());
    }

    @Test
    public void offlineNoticeShowsAndListStillLoads() throws Exception {
        startAppWithCatalog();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline when the tab screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewPager pager = openTab(2);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Abstract, tab 2, still shows its four stored themes while offline.
        assertEquals(4, list(pager, R.id.list_theme_abstract).getChildCount());
        notice.findViewById(R.id.btn_try_again).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void tappingThemeNotDownloadedDownloadsItOpensEditorAndCountsTap() throws Exception {
        startAppWithCatalog();
        // Counts for theme 5, the first Season card, are read before the tap, so the wait below
        // only sees this tap's requests. A theme that is not yet downloaded sends a request to
        // both count scripts.
        int counted = SERVER.count("update_plock_theme_count.php", "5");
        int single = SERVER.count("updatesingle_plock_theme_count.php", "5");
        RecyclerView season = list(openTab(3), R.id.list_theme_season);
        season.getChildAt(0).performClick();
        // The progress dialog is checked right after the click, before the download has finished.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar1) instanceof CircleProgressBar);

        // The editor opens only after the download, so its intent is awaited; by then the row
        // holds the downloaded bytes and flag 1.
        Intent editor = nextStarted();
        Theme_Detail_Item theme = dbHelper.getThemeDetail(3).get(0);
        assertEquals(1, theme.getDownload_flag());
        assertArrayEquals(served("back_season.png"), theme.getTheme_back());
        assertEquals(ActivityChangeTheme.class.getName(), editor.getComponent().getClassName());
        assertEquals(5, editor.getIntExtra("theme_id", 0));
        // Along with the category name, the editor gets the tab to return to and the downloaded
        // background bytes themselves under image_url.
        assertEquals("season", editor.getStringExtra("category"));
        assertEquals(3, editor.getIntExtra("select_tab", 0));
        assertArrayEquals(served("back_season.png"), editor.getByteArrayExtra("image_url"));
        TestSupport.waitFor(() -> SERVER.count("update_plock_theme_count.php", "5") == counted + 1
                && SERVER.count("updatesingle_plock_theme_count.php", "5") == single + 1);
    }

    @Test
    public void failedDownloadOpensNoEditorAndLeavesThemeToDownload() throws Exception {
        startAppWithCatalog();
        ContentValues missing = new ContentValues();
        // Pointing theme 5 at missing.png makes its download fail, as the toast below confirms.
        missing.put("theme_url", "http://themeservice.example/appdev_adservice/missing.png");
        dbHelper.updateRecord("rma_table_theme_detail", missing, "theme_id", "5");
        list(openTab(3), R.id.list_theme_season).getChildAt(0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the failed attempt; toast, launch and flag
        // are checked only after that, so none of them is read too early.
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The flag stays 0, so the theme remains not downloaded.
        assertEquals(0, dbHelper.getThemeDetail(3).get(0).getDownload_flag());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void listAdaptersRefreshFromTheirOwnListAndShowTheMarkOnARecycledCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Theme_Detail_Item> rows = new ArrayList<>();
        // Row 0 is downloaded (flag 1) and row 1 is not (flag 0).
        for (int downloaded = 1; downloaded >= 0; downloaded--) {
            Theme_Detail_Item row = new Theme_Detail_Item();
            row.setDownload_flag(downloaded);
            rows.add(row);
        }
        int[] types = {0, 0};
        RecyclerView.Adapter[] adapters = {new AllListAdapter(context, rows, types), new LoveListAdapter(context, rows, types),
                new AbstractListAdapter(context, rows, types), new SeasonListAdapter(context, rows, types),
                new HolidayListAdapter(context, rows, types), new ReligionListAdapter(context, rows, types),
                new SportsListAdapter(context, rows, types), new OtherListAdapter(context, rows, types)};
        for (RecyclerView.Adapter adapter : adapters) {
            // Every public method whose name starts with update, inherited ones included, is
            // called with the very list the adapter was built with, and the count must still be 2
            // afterwards.
            for (Method method : adapter.getClass().getMethods()) {
                if (method.getName().startsWith("update")) {
                    method.invoke(adapter, rows);
                }
            }
            assertEquals(2, adapter.getItemCount());
            // One holder is created, bound first to the downloaded row and then reused for the
            // other row, so binding has to set the mark's visibility both ways, not only hide it.
            ThemeAllHolderView card = (ThemeAllHolderView) adapter.createViewHolder(new FrameLayout(context), 0);
            adapter.bindViewHolder(card, 0);
            assertEquals(View.GONE, card.imgView_select.getVisibility());
            adapter.bindViewHolder(card, 1);
            assertEquals(View.VISIBLE, card.imgView_select.getVisibility());
        }
    }

    @Test
    public void tappingDownloadedThemeOpensEditorAtOnce() throws Exception {
        startAppWithCatalog();
        int counted = SERVER.count("update_plock_theme_count.php", "1");
        RecyclerView all = list(openTab(0), R.id.list_theme_all);
        all.getChildAt(0).performClick();
        // Theme 1 is already downloaded, so the editor intent is read right after the click with
        // no wait, and it carries the theme's layout; only the general count script is expected to
        // rise.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityChangeTheme.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("theme_id", 0));
        assertEquals("all", editor.getStringExtra("category"));
        assertEquals("theme_noframe", editor.getStringExtra("theme_layout"));
        TestSupport.waitFor(() -> SERVER.count("update_plock_theme_count.php", "1") == counted + 1);
    }
}
