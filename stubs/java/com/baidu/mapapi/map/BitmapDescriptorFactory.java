// 百度地图 SDK 的替身。
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    /**
     * Keeps just the id; the real factory loads the image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
