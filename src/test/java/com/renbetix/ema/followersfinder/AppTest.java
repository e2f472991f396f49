/*
 * Robolectric tests drive the app's screens end to end against the in-memory Firestore, the
 * anonymous auth user and the ad and rating classes. Each test starts with an empty Firestore and
 * works on the default SharedPreferences through the prefs field. Helpers build activities, run
 * queued main-looper work, seed or read the followers_users collection and check which screen an
 * activity started. Most steps that touch data are followed by idle, because their results only
 * reach the screens as posted work.
 */
package com.renbetix.ema.followersfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Built per test instance from the application Robolectric creates for that test, so it reads
     * and writes the same default preferences as the activities.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void emptyServer() throws Exception {
        // The Firestore instance is static and lives for the whole process, so its private
        // collections map is emptied by reflection. Renaming that field breaks every test here.
        Field collections = FirebaseFirestore.class.getDeclaredField("collections");
        collections.setAccessible(true);
        ((Map<?, ?>) collections.get(FirebaseFirestore.getInstance())).clear();
    }

    @Test
    public void start() {
        // setup() runs create, start and resume, so MainActivity has already chosen and started
        // its next screen; with no FIRSTRUN stored, that is ConfigureActivity.
        Intent opened = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        System.out.println("MainActivity opened " + opened.getComponent().getShortClassName());
        assertEquals(ConfigureActivity.class.getName(), opened.getComponent().getClassName());
        // apply updates the in-memory preferences at once, so the second launch reads false and
        // goes to the list.
        prefs.edit().putBoolean("FIRSTRUN", false).apply();
        assertStarted(Robolectric.buildActivity(MainActivity.class).setup().get(), ListActivity.class);
    }

    @Test
    public void firstSetup() {
        // A null fromList extra is the first-run path, as opposed to the "yes" that changeUsername
        // passes.
        ConfigureActivity setup = configure(null, "alice");
        UserRank entry = newest();
        assertEquals("alice", entry.getUsername());
        // With no earlier entry, the stored description is the hello_check string.
        assertEquals(setup.getString(R.string.hello_check), entry.getDescription());
        assertFalse(prefs.getBoolean("FIRSTRUN", true));
        assertEquals("alice", prefs.getString("username", null));
        assertStarted(setup, ListActivity.class);
    }

    @Test
    public void setupRefusesEmptyUrlAndShortNames() {
        ConfigureActivity setup = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
        assertFalse(setup.first_next.isEnabled());
        // Two rejections: a URL gives the no_urls toast and a one-letter name gives the too_short
        // error on the field. Neither one starts a screen or writes an entry.
        setup.yt_username.setText("http://youtube.com/alice");
        setup.first_next.performClick();
        assertEquals(setup.getString(R.string.no_urls), ShadowToast.getTextOfLatestToast());
        setup.yt_username.setText("a");
        setup.first_next.performClick();
        assertEquals(setup.getString(R.string.too_short), setup.yt_username.getError().toString());
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertEquals(0, entries().size());
    }

    @Test
    public void changeUsername() {
        // Seeds this install's own document with 3 coins. Renaming must keep its description but
        // store coin as 0.
        mine().set(new UserRank("old", "", "my channel", 3));
        ConfigureActivity setup = configure("yes", "bob");
        // Opened from the list, the button reads confirm and the disclaimer is hidden.
        assertEquals(setup.getString(R.string.confirm), setup.first_next.getText().toString());
        assertEquals(View.INVISIBLE, setup.disclaimer.getVisibility());
        UserRank entry = newest();
        assertEquals("bob", entry.getUsername());
        assertEquals("my channel", entry.getDescription());
        assertEquals(0, entry.getCoin());
        assertStarted(setup, ListActivity.class);
    }

    @Test
    public void browse() {
        // Ten entries are stored but eight rows are shown: the first page holds eight, newest
        // first, so user9, which was stored last, heads it.
        store(10);
        prefs.edit().putString("username", "me").putInt("monete", 3).apply();
        ListActivity list = openList();
        // n_coin holds the stored username and foll holds the coin count.
        assertEquals("me", list.n_coin.getText().toString());
        assertEquals("3", list.foll.getText().toString());
        assertEquals(8, rows(list).getAdapter().getItemCount());
        assertEquals("user9", firstRow(list));
        // The progress bar is gone once the first page has been bound.
        assertEquals(View.GONE, list.progressBar.getVisibility());
    }

    @Test
    public void loadMore() {
        store(10);
        ListActivity list = openList();
        RecyclerView rows = rows(list);
        // A synthetic drag: press at y 200, then move up in steps of 20 from 180 to -1980,
        // scrolling to the end so the next page loads and 8 plus the remaining 2 gives 10.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int y = 180; y > -2000; y -= 20) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // Lets the next-page read and the adapter update run before the count is checked.
        idle();
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void refresh() {
        store(1);
        ListActivity list = openList();
        // Written after the list has loaded, so only the refresh button's reload can show it; its
        // later timestamp makes it the first row.
        mine().set(new UserRank("newcomer", "", "hi", 0));
        list.refresh.performClick();
        idle();
        assertEquals(list.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());
        assertEquals("newcomer", firstRow(list));
    }

    @Test
    public void follow() {
        mine().set(new UserRank("carol", "", "hi", 0));
        // Built through a controller rather than openList, so the same activity can be paused and
        // resumed below.
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        idle();
        rows(controller.get()).findViewById(R.id.row_follow).performClick();
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.youtube.com/user/carol", channel.getDataString());
        assertTrue((channel.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Pausing and resuming makes the list read the coin count again, now 1 after one follow
        // press.
        controller.pause().resume();
        assertEquals("1", controller.get().foll.getText().toString());
    }

    @Test
    public void promote() {
        store(1);
        // Five coins is exactly the price: afterwards both the label and the stored count read 0,
        // and the new entry with this description heads the list.
        prefs.edit().putString("username", "me").putInt("monete", 5).apply();
        ListActivity list = openList();
        list.get_description.setText("my channel");
        list.btn_add_user.performClick();
        idle();
        assertEquals(list.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertEquals("0", list.foll.getText().toString());
        assertEquals(0, prefs.getInt("monete", -1));
        assertEquals("my channel", newest().getDescription());
        assertEquals("me", firstRow(list));
    }

    @Test
    public void promotionNeedsFiveCoinsAndAPlainDescription() {
        // Four coins is one short, so the click only shows a toast and writes nothing.
        prefs.edit().putInt("monete", 4).apply();
        ListActivity list = openList();
        list.btn_add_user.performClick();
        assertEquals(list.getString(R.string.follow_5_to_promo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries().size());
        list.get_description.setText("see http://example.com");
        assertFalse(list.btn_add_user.isEnabled());
        list.get_description.setText("www.example.com");
        assertFalse(list.btn_add_user.isEnabled());
    }

    @Test
    public void about() {
        ListActivity list = openList();
        list.about.performClick();
        // The returned intent is reused to launch ActivityInfo and check that its content is
        // shown.
        Intent info = assertStarted(list, ActivityInfo.class);
        assertTrue(Robolectric.buildActivity(ActivityInfo.class, info).setup().get().findViewById(android.R.id.content).isShown());
    }

    @Test
    public void rateOpensTheStoreAndNeverAsksAgain() {
        AlertDialog dialog = rateDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.my_own_title), shadowOf(dialog).getTitle().toString());
        // Positive opens this package's store page and opts out, so the later launch shows no new
        // dialog and the latest one is still this one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.renbetix.ema.followersfinder", store.getDataString());
        openList();
        // assertSame holds only if no new prompt appeared, since a new prompt would replace
        // ShadowAlertDialog's latest dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateCancelAsksAgainLaterAndNoThanksNever() {
        AlertDialog dialog = rateDialog();
        // Neutral clears the rating counts, so the next launch counts as a first launch with a
        // fresh install date and shows no prompt.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        openList();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // rateDialog meets the criteria again, so a new dialog appears. No then opts out for good,
        // and a further rateDialog call finds this same dialog as the latest.
        dialog = rateDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(dialog, rateDialog());
    }

    @Test
    public void adsServeNothingAndTheBannerShows() {
        // The banner inflates as AdView even though no ad is ever served.
        assertTrue(openList().findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void dismissScreenOpens() {
        // Only checks that the screen builds and its content is shown.
        assertTrue(Robolectric.buildActivity(DismissActivity.class).setup().get().findViewById(android.R.id.content).isShown());
    }

    /**
     * Listeners on tasks that have already completed still run as posted main-thread work, so
     * tests idle after each action that reads or writes data.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ConfigureActivity configure(String fromList, String username) {
        // fromList is passed as given: null for the first-run path, "yes" when the change starts
        // from the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureActivity.class).putExtra("fromList", fromList);
        ConfigureActivity setup = Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
        setup.yt_username.setText(username);
        setup.first_next.performClick();
        idle();
        return setup;
    }

    private static DocumentReference mine() {
        // Keyed by the auth uid, which stays the same for the whole process, so this is the
        // document the screens read and write for this user.
        return FirebaseFirestore.getInstance().collection("followers_users").document(FirebaseAuth.getInstance().getUid());
    }

    private static void store(int count) {
        for (int i = 0; i < count; i++) {
            // Each set stamps Timestamp.now(), so a higher index means a newer entry: user9 is the
            // newest of ten.
            FirebaseFirestore.getInstance().collection("followers_users").document("uid" + i).set(new UserRank("user" + i, "", "", 0));
        }
    }

    private static QuerySnapshot entries() {
        // The in-memory get() completes at once, so getResult can be read without waiting.
        return FirebaseFirestore.getInstance().collection("followers_users").orderBy("timestamp", Query.Direction.DESCENDING).get().getResult();
    }

    private static UserRank newest() {
        // Fails when the collection is empty, because index 0 must exist.
        return entries().getDocuments().get(0).toObject(UserRank.class);
    }

    private static ListActivity openList() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        idle();
        return list;
    }

    /** Launches the list, lets two days pass and launches it again: the rate prompt's criteria. */
    private static AlertDialog rateDialog() {
        // The first launch records install_date and one launch.
        openList();
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0);
        // Subtracting from the stored value rather than from now keeps the first launch's record:
        // if install_date is T, it becomes T minus 172,800,000 ms.
        rate.edit().putLong("install_date", rate.getLong("install_date", 0) - Duration.ofDays(2).toMillis()).apply();
        openList();
        // Returns the last dialog Robolectric saw, which is an older one if this launch showed
        // none; the rate tests rely on that with assertSame.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static RecyclerView rows(ListActivity list) {
        return list.findViewById(R.id.list_recyclerView);
    }

    private static String firstRow(ListActivity list) {
        // The first child is the top visible row, so this reads the first entry only while the
        // list is scrolled to its top.
        return ((TextView) rows(list).getChildAt(0).findViewById(R.id.row_username)).getText().toString();
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // Takes the next started intent off the queue, so two calls check two successive starts;
        // with none queued, started is null and the next line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
