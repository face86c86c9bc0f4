/*
 * Mutable holder for the scene number that picks an ad's layout.
 */
package com.lannevel.union.sdk;

/**
 * 广告位。
 */
public class UnionAdSlot {
    private int scene;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }
}
