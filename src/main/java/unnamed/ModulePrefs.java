/*
 * BasePrefs store backed by the file named ModuleKeys.h5Module, shared through one lazily made
 * instance.
 */
package unnamed;

public class ModulePrefs extends BasePrefs {

    private static ModulePrefs instance;

    public static ModulePrefs getPrefs() {
        if (instance == null) {
            synchronized (ModulePrefs.class) {
                // Checked again inside the lock so two racing first callers end up with one
                // instance.
                if (instance == null) {
                    instance = new ModulePrefs();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPrefsName() {
        return ModuleKeys.h5Module;
    }
}
