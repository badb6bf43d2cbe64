/*
 * Stand-in for the first-use guide library com.app.hubert.library, which no registry here serves.
 * Written for this app's one call (see NewbieGuide); it is not that library's code.
 */
package com.app.hubert.library;

public class HighLight {
    /** The shape left clear around a highlighted view. */
    public enum Type {
        RECTANGLE
    }
}
