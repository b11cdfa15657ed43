/*
 * Ad adapter controller override that reports MAC address use as not allowed.
 */
package unnamed;

import com.anythink.network.gdt.GDTATCustomController;

public class GdtCustomController extends GDTATCustomController {

    @Override
    public boolean isCanUseMacAddress() {
        return false;
    }

}
