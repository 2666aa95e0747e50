package cc.lanvario.model;

import java.io.Serializable;
import java.util.List;

/**
 * The game's data files: where they go and where each is downloaded from.
 */
public class GameObbInfo implements Serializable {

    public String gameName;
    public String launchActivity;
    public String obbPath;
    public List<ObbFile> obbList;

    public static class ObbFile implements Serializable {
        public String name;
        public String url;
        public long size;
    }
}
