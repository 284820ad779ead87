/*
 * Two asset kinds whose string forms are the digits "0" and "1".
 */
package com.evtalio.tower.enums;

public enum  AssetType {
    App {
        @Override
        public String toString() {
            return "0";
        }
    }, Game {
        @Override
        public String toString() {
            return "1";
        }
    }
}
