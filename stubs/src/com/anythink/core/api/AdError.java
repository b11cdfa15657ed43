// Stand-in for the AnyThink (TopOn) SDK's AdError.
package com.anythink.core.api;

/**
 * Lacks the SDK's network-side error fields.
 */
public class AdError {
    private final String code, desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    @Override public String toString() { return code + ": " + desc; }
}
