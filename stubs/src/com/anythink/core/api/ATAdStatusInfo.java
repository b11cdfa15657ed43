// Stand-in for the AnyThink (TopOn) SDK's ATAdStatusInfo (result of checkAdStatus()).
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) { this.topAdInfo = topAdInfo; }

    /** The ad that would be shown next, null when none is ready. */
    public ATAdInfo getATTopAdInfo() { return topAdInfo; }
}
