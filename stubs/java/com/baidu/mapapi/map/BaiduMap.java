// 百度地图 SDK 的替身：不画地图，只记住给它的地图状态和覆盖物。
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
    private MapStatus mapStatus;
    private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Only appends the options; the real SDK draws the overlay and returns an Overlay.
     */
    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }

    public List<MarkerOptions> getOverlays() {
        return overlays;
    }
}
