/*
 * Checks the home screen against contracts seeded through SignApi on the shared server. The
 * seeding runs in a fixed order: add users, verify real names, send contracts as the other user
 * and then as me, and log in through the UI to get the intent that opens HomeActivity. The send
 * order decides the order of the home list. The update test publishes a version on the shared
 * server and always resets it afterward.
 */
package com.zenlevex.cloud.sign.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.StandIns;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.MainFragment;
import com.zenlevex.cloud.sign.model.Contract;
import com.zenlevex.cloud.sign.view.SwipeRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.SignServer;

import static com.zenlevex.cloud.sign.activity.SignInSteps.api;
import static com.zenlevex.cloud.sign.activity.SignInSteps.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: counts and latest contracts, the contract list, the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private SignServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
        // A fresh account for each test keeps counts apart on a server that outlives the test.
        me = SignInSteps.newAccount();
        server.addUser(me, "甲", "pass1");
    }

    /** Sends a new contract from the user holding the token to the recipient. */
    private static void send(String token, String name, String to) throws Exception {
        // SignApi sends with a static token, so setting it makes every following call act as that
        // user.
        SignApi.accessToken = token;
        final JSONObject contract = new JSONObject().put("contractname", name)
                .put("doclist", new JSONArray().put(new JSONObject().put("name", name)
                        .put("content", "<html><body>" + name + "</body></html>")))
                .put("addresseelist", new JSONArray().put(new JSONObject().put("email", to)));
        final int id = api(cb -> SignApi.submitJson(contract, cb)).getInt("id");
        // submitJson returns the new id, which fetchProgress needs, so the two calls must run in
        // this order.
        api(cb -> SignApi.fetchProgress(id, cb));
    }

    /** Another user sends `toSign` contracts to me and I send one to them; then my home opens. */
    private HomeActivity seedAndOpenHome(int toSign) throws Exception {
        final String other = SignInSteps.newAccount();
        server.addUser(other, "乙", "pass1");
        // Both users are verified before any contract is sent.
        server.verifyRealName(other);
        server.verifyRealName(me);
        String otherToken = api(cb -> SignApi.doLogin(other, "pass1", cb)).getString("at");
        for (int i = 0; i < toSign; i++) {
            send(otherToken, "请签署" + i, me);
        }
        // My contract is sent last, so it is the newest. With toSign 6 the home list starts with
        // "等待乙" and then "请签署5", the last of indexes 0 to 5.
        send(api(cb -> SignApi.doLogin(me, "pass1", cb)).getString("at"), "等待乙", other);
        // logIn leaves LoginActivity's next intent queued; it is the intent HomeActivity starts
        // from.
        Intent next = shadowOf(logIn(me, "pass1")).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Drags the finger 150 px upward, from y 300 to 150, over 100 ms: a pull up to load more.
     */
    private static void pullUp(SwipeRefreshView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 150, 0));
    }

    @Test
    public void homeShowsTheUsersCountsAndLatestContracts() throws Exception {
        HomeActivity home = seedAndOpenHome(6);
        TextView needSign = (TextView) home.findViewById(R.id.home_text_needsign);
        StandIns.await(() -> "6".contentEquals(needSign.getText()));
        assertEquals("1", ((TextView) home.findViewById(R.id.home_text_waitforother)).getText().toString());
        ListView latest = (ListView) home.findViewById(android.R.id.list);
        // Six to sign plus one sent makes seven, yet the latest list shows five.
        assertEquals(5, latest.getAdapter().getCount());
        Contract first = (Contract) latest.getAdapter().getItem(0);
        assertEquals("等待乙", first.name);
        assertEquals(2, first.state);
        assertEquals("请签署5", ((Contract) latest.getAdapter().getItem(1)).name);
    }

    @Test
    public void contractListFiltersByStateAndLoadsMore() throws Exception {
        HomeActivity home = seedAndOpenHome(12);
        TextView needSign = (TextView) home.findViewById(R.id.home_text_needsign);
        StandIns.await(() -> "12".contentEquals(needSign.getText()));
        // The count opens the list of contracts that need my signature
        home.findViewById(R.id.home_view_needsign).performClick();
        // Clicking the count switches content, so the list id is looked up again until the list
        // exists and holds its first 10 rows.
        StandIns.await(() -> home.findViewById(R.id.list) != null
                && ((ListView) home.findViewById(R.id.list)).getAdapter().getCount() == 10);
        ListView list = (ListView) home.findViewById(R.id.list);
        Spinner spinner = (Spinner) home.findViewById(R.id.home_toolbar_spinner);
        // The spinner already shows the need-my-signature filter at position 2.
        assertEquals(2, spinner.getSelectedItemPosition());
        for (int i = 0; i < 10; i++) {
            assertEquals(1, ((Contract) list.getAdapter().getItem(i)).state);
        }
        SwipeRefreshView refresh = (SwipeRefreshView) home.findViewById(R.id.document_refreshview);
        // The last row must be visible before the pull, so the selection is moved and the looper
        // is run before the drag.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        pullUp(refresh);
        // The second page adds the remaining 2, making 12. A pull at row 11 finds no more and only
        // shows a toast.
        StandIns.await(() -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        ShadowLooper.idleMainLooper();
        pullUp(refresh);
        StandIns.await(() -> home.getString(R.string.app_tips_noMoreContract).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
        // Waiting for others: just the one I sent; the list is laid out anew before the reply
        synchronized (server) {
            spinner.setSelection(3);
            StandIns.await(() -> list.getAdapter().getCount() < 12);
            // Shrinking the bottom by 1 px changes the bounds, which forces a new layout pass.
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        }
        StandIns.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("等待乙", ((Contract) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void offlineRefreshStopsItsSpinner() throws Exception {
        HomeActivity home = seedAndOpenHome(0);
        // Without an active network the refresh must end without waiting for any reply.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.home_refreshView);
        refresh.setRefreshing(true);
        for (android.app.Fragment page : home.getFragmentManager().getFragments()) {
            if (page instanceof MainFragment) {
                ((MainFragment) page).onRefresh();
            }
        }
        // No await is used, so the spinner must stop inside onRefresh itself.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void newerVersionIsOfferedAndItsPackageOpened() throws Exception {
        // A small temporary file is published as the package of the new version.
        File apk = File.createTempFile("cloudsign", ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{0x50, 0x4b, 3, 4});
        out.close();
        // newer than 3.2.2 by its minor number 10
        server.publishVersion("3.10", "修复问题", apk);
        try {
            Intent next = shadowOf(logIn(me, "pass1")).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // The update offer arrives after the version check returns, so the test waits for the
            // dialog.
            StandIns.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.dialog_tips)).getText().toString());
            dialog.findViewById(R.id.dialog_btn_ok).performClick();
            DownloadManager dm = (DownloadManager) home.getSystemService(DownloadManager.class);
            ShadowDownloadManager downloads = shadowOf(dm);
            assertEquals(1, downloads.getRequestCount());
            // Download ids are not returned to the test, so it scans from 0 up to the first one
            // with a request.
            long id = 0;
            while (downloads.getRequest(id) == null) {
                id++;
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            assertTrue(request.getDestination().getPath().startsWith(home.getExternalFilesDir(null).getPath()));
            // Marking the request successful and broadcasting completion with its id makes the app
            // open the file.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ShadowLooper.idleMainLooper();
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // The server outlives the test, so the version is reset even on failure; otherwise
            // later tests would be offered the update.
            server.publishVersion("1.0", "", null);
        }
    }
}
