/*
 * Integer codes passed to AdEventReporter.report. Only UNKNOWN is negative, and PRESENT_AD_OPENED
 * has no case there.
 */
package com.cysarel.constants;

public final class StatusCode {
    public static final int UNKNOWN = -1;
    public static final int PRESENT_AD_OPENED = 1;
    public static final int PRESENT_VIDEO_START = 2;
    public static final int PRESENT_VIDEO_FINISHED = 3;
    public static final int PRESENT_SUCCESSFUL = 4;
    public static final int PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED = 5;
    public static final int PRESENT_AD_CLOSED = 6;
}
