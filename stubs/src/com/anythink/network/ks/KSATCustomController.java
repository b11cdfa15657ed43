// Stand-in for the AnyThink Kuaishou adapter's privacy controller.
package com.anythink.network.ks;

import com.kwad.sdk.api.KsCustomController;

public class KSATCustomController {
    public KsCustomController getKsCustomeController() { return null; }
    public boolean getCanReadMacAddress() { return true; }
    public boolean getCanReadICCID() { return true; }
}
