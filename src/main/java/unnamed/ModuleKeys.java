/*
 * Builds preference namespace names by prepending a string resource, read once when the class
 * initializes, to fixed suffixes.
 */
package unnamed;

import com.melnodex.zhuiju.R;

public class ModuleKeys {

    private static final String namespacePrefix = ResUtils.getString(R.string.sp_namespace_prefix);

    public static final String h5Module = namespacePrefix + "h5_module";
    public static final String communityModule = namespacePrefix + "community_module";
    public static final String fitnessModule = namespacePrefix + "fitness_module";
}
