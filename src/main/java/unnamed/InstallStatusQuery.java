package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 asks whether an app is installed: params {package_name} gives {package_name, status "1"/"0"}.
 */
public class InstallStatusQuery {

    public JSONObject query(JSONObject params) throws JSONException {
        String pkg = params == null ? "" : params.optString("package_name");
        boolean installed = !pkg.isEmpty() && ApkInstaller.isPackageInstalled(AppGlobals.getContext(), pkg);
        JSONObject result = new JSONObject();
        result.put("package_name", pkg);
        result.put("status", installed ? "1" : "0");
        return result;
    }
}
