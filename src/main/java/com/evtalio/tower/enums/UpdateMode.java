/*
 * Two plain constants, Normal and Alow, with default enum behavior.
 */
package com.evtalio.tower.enums;

public enum  UpdateMode {
    Normal,Alow
}
