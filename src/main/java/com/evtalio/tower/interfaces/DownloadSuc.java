/*
 * Called after every download ends; 1 means all succeeded, else 2.
 */
package com.evtalio.tower.interfaces;

public interface DownloadSuc
{
    void downloadSuc(int downloadState);
}
