// Stand-in for the AnyThink GDT adapter's privacy controller.
package com.anythink.network.gdt;

public class GDTATCustomController {
    public boolean isCanUseMacAddress() { return true; }
}
