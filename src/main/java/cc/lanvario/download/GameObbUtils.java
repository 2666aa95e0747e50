package cc.lanvario.download;

import java.io.File;
import java.util.List;

import cc.lanvario.model.GameObbInfo;

/**
 * Sizes of the data files on disk against the sizes the game info lists.
 */
public class GameObbUtils {

    public static File fileOf(GameObbInfo.ObbFile obb, String obbPath) {
        return new File(obbPath, obb.name);
    }

    public static boolean isAllComplete(List<GameObbInfo.ObbFile> obbList, String obbPath) {
        for (GameObbInfo.ObbFile obb : obbList) {
            File file = fileOf(obb, obbPath);
            if (!file.isFile() || file.length() != obb.size) {
                return false;
            }
        }
        return true;
    }

    /**
     * A file larger than listed can't be continued: it is deleted.
     */
    public static void deleteOversizedFiles(List<GameObbInfo.ObbFile> obbList, String obbPath) {
        for (GameObbInfo.ObbFile obb : obbList) {
            File file = fileOf(obb, obbPath);
            if (file.length() > obb.size) {
                file.delete();
            }
        }
    }

    public static long downloadedSize(List<GameObbInfo.ObbFile> obbList, String obbPath) {
        long size = 0;
        for (GameObbInfo.ObbFile obb : obbList) {
            size += Math.min(fileOf(obb, obbPath).length(), obb.size);
        }
        return size;
    }

    public static long totalSize(List<GameObbInfo.ObbFile> obbList) {
        long size = 0;
        for (GameObbInfo.ObbFile obb : obbList) {
            size += obb.size;
        }
        return size;
    }
}
