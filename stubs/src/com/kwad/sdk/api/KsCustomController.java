// Stand-in for the Kuaishou ad SDK's privacy controller.
package com.kwad.sdk.api;

public abstract class KsCustomController {
    public boolean canUsePhoneState() { return true; }
    public boolean canUseMacAddress() { return true; }
    public boolean canReadInstalledPackages() { return true; }
}
