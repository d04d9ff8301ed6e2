/*
 * Tests sign-in through UnityBridge and LoginMgr: InitLogin creates or logs in the device user on
 * its own thread, Login links an account type, LoginOut and DeleteAccount report through
 * OnLoginOut, and the blacklist and install attribution reach Unity or the data agent. Auth state
 * carries over between tests, so the checks avoid depending on which user an earlier test left
 * linked.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginTest extends GameTest {

    @Test
    public void initLoginCreatesTheDeviceUserThenLogsItInAgain() throws InterruptedException {
        initLogin();
        String userid = bridge.GetLoginUserID();
        // The device user's device id is Adjust's ad id.
        assertEquals(Adjust.getAdid(), YFAuthAgent.getYfCurrentUser().getDevice_id());
        // A device user counts as not logged in until an account is linked.
        assertFalse(bridge.IsLogin());
        // The archive id is the user id with the suffix _1.
        assertEquals(userid + "_1", EasEvent.GetUserArchiveId());

        // Resetting the flag lets waitFor detect when the second InitLogin ends, and that login
        // must find the same user.
        LoginMgr.loginSuccess = false;
        bridge.InitLogin();
        waitFor(() -> LoginMgr.loginSuccess);
        assertEquals(userid, bridge.GetLoginUserID());
    }

    @Test
    public void loginLinksGoogleOrFacebook() throws InterruptedException {
        initLogin();
        // Type 0 links Google and type 1 links FaceBook, as the data agent's log shows; both keep
        // the same user id.
        bridge.Login(0);
        assertTrue(sent().contains("UnityBridge.OnLoginCallBack success"));
        assertTrue(bridge.IsLogin());
        // The account is this device's: an earlier test's login may have linked it to its user.
        String userid = bridge.GetLoginUserID();
        assertTrue(logs(YFDataAgent.TAG).contains("setLoginAccount " + userid + " Google"));

        bridge.Login(1);
        assertEquals(userid, bridge.GetLoginUserID());
        assertTrue(logs(YFDataAgent.TAG).contains("setLoginAccount " + userid + " FaceBook"));
        int count = sent().size();
        // Type 2 is not handled and sends nothing.
        bridge.Login(2);
        assertEquals(count, sent().size());
    }

    @Test
    public void loginWithoutAUserFails() {
        // Before any login the archive id is the string "null".
        assertEquals("null", EasEvent.GetUserArchiveId());
        bridge.Login(0);
        assertEquals(Collections.singletonList("UnityBridge.OnLoginCallBack fail"),
                sent().subList(sent().size() - 1, sent().size()));
        assertFalse(bridge.IsLogin());
    }

    @Test
    public void loginOutAndDeleteAccountTellUnityOnce() throws InterruptedException {
        initLogin();
        bridge.LoginOut();
        assertEquals(Collections.singletonList("UnityBridge.OnLoginOut 1"), sentMatching("OnLoginOut"));
        assertEquals("", bridge.GetLoginUserID());

        initLogin();
        String userid = bridge.GetLoginUserID();
        // After the delete, logging in with the old id must fail.
        bridge.DeleteAccount();
        assertEquals(2, sentMatching("OnLoginOut 1").size());
        boolean[] loggedIn = {true};
        YFAuthAgent.loginWithUserid(userid, new LoginCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int code, String msg) {
                loggedIn[0] = false;
            }
        });
        assertFalse(loggedIn[0]);

        // A second delete, with no user left, reports error.
        bridge.DeleteAccount();
        assertEquals("UnityBridge.OnLoginOut error", sent().get(sent().size() - 1));
    }

    @Test
    public void blacklistedUserIsReported() throws InterruptedException {
        initLogin();
        // The check sends 0 before and 1 after the user is put on the blacklist.
        bridge.CheckBlacklist();
        bridge.SetUserToBlackList();
        bridge.CheckBlacklist();
        assertEquals(Arrays.asList("UnityBridge.OnBlacklistState 0", "UnityBridge.OnBlacklistState 1"),
                sentMatching("OnBlacklistState"));
    }

    @Test
    public void installAttributionIsSetOnceAsUserProperties() {
        List<String> organic = Arrays.asList("trackUserSetOnce {trackername=Organic} -> {trackername=Organic}",
                "trackUserSetOnce {network=Organic} -> {network=Organic}");
        assertTrue(logs(YFDataAgent.TAG).containsAll(organic));

        int count = logs(YFDataAgent.TAG).size();
        // Running the attribution setup again logs the same Organic values as set-once properties.
        EasEvent.initGuiYinInfo();
        assertTrue(logsAfter(YFDataAgent.TAG, count).containsAll(organic));
    }
}
