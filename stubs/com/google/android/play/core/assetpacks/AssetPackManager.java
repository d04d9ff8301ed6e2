package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play Asset Delivery's manager. The Play Store that delivers packs is not here: a
 * fetch delivers the pack itself, step by step on the main looper, into a folder of its own under
 * the app's files folder; a pack is installed once that folder holds its assets folder.
 */
public class AssetPackManager {
    /**
     * Every pack reports this one total of 4 MiB in this stub, whatever it holds, unlike Play
     * Asset Delivery, which reports each pack's own download size.
     */
    private static final long PACK_BYTES = 4L * 1024 * 1024;
    private static final long STEP_MILLIS = 100;
    /**
     * A delivery here always runs these five steps, 100 ms apart, and never reports FAILED or
     * WAITING_FOR_WIFI, which Play Asset Delivery can report when a download fails or waits for
     * Wi-Fi.
     */
    private static final int[] DELIVERY_STATUSES = {AssetPackStatus.PENDING, AssetPackStatus.DOWNLOADING,
            AssetPackStatus.DOWNLOADING, AssetPackStatus.TRANSFERRING, AssetPackStatus.COMPLETED};
    private static final long[] DELIVERY_BYTES = {0, PACK_BYTES / 2, PACK_BYTES, PACK_BYTES, PACK_BYTES};

    final Context context;
    private final File packsFolder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> delivering = new HashSet<>();

    AssetPackManager(Context context) {
        this.context = context;
        packsFolder = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File pack = new File(packsFolder, packName);
        return new File(pack, "assets").isDirectory() ? new AssetPackLocation(pack) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        return Tasks.forResult(states(packNames));
    }

    public synchronized Task<AssetPackStates> fetch(List<String> packNames) {
        for (String packName : packNames) {
            if (getPackLocation(packName) == null && delivering.add(packName)) {
                deliver(packName);
            }
        }
        return Tasks.forResult(states(packNames));
    }

    /**
     * Stops the deliveries not yet completed and tells CANCELED.
     */
    public synchronized AssetPackStates cancel(List<String> packNames) {
        for (String packName : packNames) {
            if (delivering.remove(packName)) {
                mainHandler.removeCallbacksAndMessages(packName);
                tell(new AssetPackState(packName, AssetPackStatus.CANCELED, 0, PACK_BYTES));
            }
        }
        return states(packNames);
    }

    /**
     * No mobile-data confirmation is needed here, so no dialog is shown.
     */
    public Task<Integer> showConfirmationDialog(Activity activity) {
        Log.d("AssetPackManager", "showConfirmationDialog: no confirmation needed here");
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private void deliver(String packName) {
        for (int step = 0; step < DELIVERY_STATUSES.length; step++) {
            AssetPackState state = new AssetPackState(packName, DELIVERY_STATUSES[step], DELIVERY_BYTES[step], PACK_BYTES);
            mainHandler.postAtTime(() -> {
                if (state.status() == AssetPackStatus.COMPLETED) {
                    synchronized (this) {
                        new File(packsFolder, packName + "/assets").mkdirs();
                        delivering.remove(packName);
                    }
                }
                tell(state);
            }, packName, SystemClock.uptimeMillis() + (step + 1) * STEP_MILLIS);
        }
    }

    private void tell(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    private AssetPackStates states(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String packName : packNames) {
            boolean installed = getPackLocation(packName) != null;
            states.put(packName, new AssetPackState(packName,
                    installed ? AssetPackStatus.COMPLETED : AssetPackStatus.NOT_INSTALLED,
                    installed ? PACK_BYTES : 0, PACK_BYTES));
        }
        return new AssetPackStates(states);
    }
}
