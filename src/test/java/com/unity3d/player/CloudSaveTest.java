/*
 * Tests the cloud save path: values written with SaveData go into device storage, UploadSave sends
 * them to the cloud and reports a code through OnSaveCallBack, Login finds two differing saves and
 * lets SelectData pick one, and DeleteAccount clears the device save. Most tests first sign in the
 * device user with initLogin, then link an account with Login(0) before saving.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fineboost.auth.YFAuthAgent;
import com.fineboost.storage.SyncCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.storage.m.GameStorage;

import org.junit.Test;

import java.util.Map;

public class CloudSaveTest extends GameTest {

    /** The cloud's save of the signed-in user, through a sync that finds it equal to the device's. */
    private static Map<String, String> cloudSave() {
        // The callback fills this array, and the sync is expected to call it before returning, so
        // the result can be read right after the call.
        Object[] remote = new Object[2];
        YFStorageAgent.syncCompareStorage(YFAuthAgent.getUserid(), YFAuthAgent.getArchive_id(), new SyncCallBack() {
            @Override
            public void onSyncSuccess(int result, GameStorage cachedGameStorage, GameStorage remoteGameStorage) {
                remote[0] = result;
                remote[1] = remoteGameStorage.getAllArchives();
            }

            @Override
            public void onSyncFailed(int code, String result) {
            }
        });
        // A result of 1 is what an equal comparison reports here; any other result fails the test
        // at this point.
        assertEquals(1, remote[0]);
        @SuppressWarnings("unchecked")
        Map<String, String> archives = (Map<String, String>) remote[1];
        return archives;
    }

    private static Map<String, String> deviceSave() {
        return YFStorageAgent.getGameStorage().getAllArchives();
    }

    @Test
    public void uploadSaveSendsTheDeviceSaveToTheCloud() throws InterruptedException {
        initLogin();
        assertFalse(bridge.IsOpenedCloudArchive());
        bridge.Login(0);
        assertTrue(bridge.IsOpenedCloudArchive());
        bridge.SaveData("name", "Ann");
        // The empty value leaves the earlier "Ann" in place, as the cloud check below shows.
        bridge.SaveData("name", "");
        bridge.SaveData("gems", 5);
        // A long beyond the int range must reach the cloud as its exact digits.
        bridge.SaveData("coins", 12345678901L);
        long before = System.currentTimeMillis();
        bridge.UploadSave(0);
        assertEquals("UnityBridge.OnSaveCallBack 0", sent().get(sent().size() - 1));

        Map<String, String> cloud = cloudSave();
        assertEquals("Ann", cloud.get("name"));
        assertEquals("5", cloud.get("gems"));
        assertEquals("12345678901", cloud.get("coins"));
        // Key m holds a millisecond time stamp that is no earlier than the moment just before the
        // upload.
        assertTrue(Long.parseLong(cloud.get("m")) >= before);

        int count = sent().size();
        bridge.SaveData("gems", 6);
        // Upload mode 1 sends no callback message, yet the cloud still gets the new value.
        bridge.UploadSave(1);
        assertEquals(count, sent().size());
        assertEquals("6", cloudSave().get("gems"));
    }

    @Test
    public void uploadSaveWithoutAUserSendsTheFailureCode() {
        bridge.UploadSave(0);
        assertEquals("UnityBridge.OnSaveCallBack -1", sent().get(sent().size() - 1));
    }

    @Test
    public void pendingLoginSyncHoldsSaves() {
        // While this static flag is set, saves are held: nothing reaches device storage and the
        // upload replies 8808. The finally block resets the flag for the other tests.
        LoginMgr.startSyncSave = true;
        try {
            bridge.SaveData("gems", 5);
            bridge.SaveData("name", "Ann");
            bridge.SaveData("coins", 7L);
            bridge.UploadSave(0);
        } finally {
            LoginMgr.startSyncSave = false;
        }
        assertTrue(deviceSave().isEmpty());
        assertEquals("UnityBridge.OnSaveCallBack 8808", sent().get(sent().size() - 1));
    }

    @Test
    public void syncOfTwoSavesLetsThePlayerSelectOne() throws InterruptedException {
        initLogin();
        bridge.Login(0);
        bridge.SaveData("gems", 5);
        bridge.UploadSave(0);
        // The device save now differs from the uploaded one, so the next login reports both.
        bridge.SaveData("gems", 9);
        bridge.Login(0);
        String message = sent().get(sent().size() - 1);
        // The message starts with code 0, followed by JSON whose version is a date and time to the
        // minute.
        assertTrue(message, message.matches("UnityBridge\\.OnSyncCallback 0\\|\\{\"version\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\",.*"));
        assertTrue(message, message.contains("\"gems\":\"5\""));

        // Selection 1 takes the cloud save (gems 5), and 0 returns to the device save (gems 9).
        bridge.SelectData(1);
        assertEquals("5", deviceSave().get("gems"));
        bridge.SelectData(0);
        assertEquals("9", deviceSave().get("gems"));

        // An equal save found by the login at start sends nothing and lets saves through again.
        bridge.SelectData(1);
        int count = sent().size();
        // Clearing the flag lets waitFor detect when the new login ends; the extra 300 ms gives
        // its sync time to finish.
        LoginMgr.loginSuccess = false;
        bridge.InitLogin();
        waitFor(() -> LoginMgr.loginSuccess);
        Thread.sleep(300);
        assertFalse(LoginMgr.startSyncSave);
        assertEquals(count, sent().size());
    }

    @Test
    public void deleteAccountEmptiesTheDeviceSave() throws InterruptedException {
        initLogin();
        bridge.SaveData("gems", 5);
        // Deleting the account must also empty device storage.
        bridge.DeleteAccount();
        assertTrue(deviceSave().isEmpty());
    }
}
