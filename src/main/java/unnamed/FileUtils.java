package unnamed;

import java.io.File;

public class FileUtils {

    /**
     * {exists, usable}: usable is a readable, non-empty regular file.
     */
    public static boolean[] checkFile(File file) {
        boolean exists = file != null && file.exists();
        return new boolean[]{exists, exists && file.isFile() && file.canRead() && file.length() > 0};
    }
}
