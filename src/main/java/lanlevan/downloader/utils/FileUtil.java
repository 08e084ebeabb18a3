/*
 * Reports whether a path names an existing file or directory.
 */
package lanlevan.downloader.utils;

import java.io.File;

public class FileUtil {

    public static boolean isExist(String path){
        File file = new File(path);
        if (!file.exists()){
            return false;
        }

        return true;
    }
}
