/*
 * Callback receiving the combined percentage of bytes downloaded so far.
 */
package com.evtalio.tower.interfaces;

public interface DownloadProgress
{
    void progress(int downloadProgress);
}
