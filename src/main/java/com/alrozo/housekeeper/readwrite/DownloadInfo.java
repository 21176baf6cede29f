/*
 * Holds one download progress sample, its speed and percentage, for EventBus subscribers.
 */
package com.alrozo.housekeeper.readwrite;

public class DownloadInfo {

    public long speed;

    public int progress;

    public DownloadInfo(long speed, int progress) {
        this.speed = speed;
        this.progress = progress;
    }
}
