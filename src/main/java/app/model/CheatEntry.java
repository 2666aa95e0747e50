package app.model;

import java.util.List;

/**
 * One entry of the cheat menu. type 0 is a toggle, 1 an action that sends its key, 2 a group whose
 * children open as a panel.
 */
public class CheatEntry {

    public final String key;
    public final String chineseName;
    public final int type;
    public final String englishName;
    public boolean enabled;
    public List<CheatEntry> children;

    public CheatEntry(String key, String chineseName, int type, String englishName) {
        this.key = key;
        this.chineseName = chineseName;
        this.type = type;
        this.englishName = englishName;
    }
}
