/*
 * Gives every class one root path for recordings, built once from external storage when the
 * interface is first used.
 */
package Constants;

import android.os.Environment;

import java.io.File;

public interface Constants {
    /**
     * Root folder for recordings on external storage, with one subfolder per date.
     */
    String DirectoryPath = Environment.getExternalStorageDirectory() + File.separator + "AutoCallRecordings" ;
}
