/*
 * Two plain constants, FileCompareInfo and Normal, with default string forms.
 */
package com.evtalio.tower.enums;

public enum ReadFileType
{
    FileCompareInfo,Normal
}
