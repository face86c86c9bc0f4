// Stand-in for the SDK's ad waterfall manager (loading and caching ads from every network is not part
// of this code): it keeps, in order, each slot it was asked to preload, and logs it.
package com.lannevel.union.sdk.manager;

import android.util.Log;

import com.lannevel.union.sdk.UnionAdSlot;

import java.util.ArrayList;
import java.util.List;

public final class UnionAdManager {
    private static final UnionAdManager instance = new UnionAdManager();
    public final List<UnionAdSlot> preloadedSlots = new ArrayList<>();

    private UnionAdManager() {
    }

    public static UnionAdManager getInstance() {
        return instance;
    }

    public void preloadDrawAdWf(UnionAdSlot adSlot) {
        preloadedSlots.add(adSlot);
        Log.d("UnionAdManager", "preload draw ad waterfall, scene " + (adSlot != null ? adSlot.getScene() : "-"));
    }
}
