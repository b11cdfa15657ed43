/*
 * Ad adapter controller that answers false to every permission query it overrides, including the
 * device-data checks of the nested SDK controller. getKsCustomeController hands out that same
 * nested instance on each call.
 */
package unnamed;

import com.anythink.network.ks.KSATCustomController;
import com.kwad.sdk.api.KsCustomController;

public class KuaishouCustomController extends KSATCustomController {

  private final KsCustomController ksCustomController = new KsCustomController() {

    @Override
    public boolean canUsePhoneState() {
      return false;
    }

    @Override
    public boolean canUseMacAddress() {
      return false;
    }

    @Override
    public boolean canReadInstalledPackages() {
      return false;
    }

  };

  @Override
  public KsCustomController getKsCustomeController() {
    return ksCustomController;
  }

  @Override
  public boolean getCanReadMacAddress() {
    return false;
  }

  @Override
  public boolean getCanReadICCID() {
    return false;
  }

}
