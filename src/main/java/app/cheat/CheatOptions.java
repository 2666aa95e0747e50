package app.cheat;

import app.model.CheatEntry;

public class CheatOptions {

    private static final CheatEntry OPEN_LEVEL = new CheatEntry("openLevel", "高等级", 0, "high level");
    private static final CheatEntry OPEN_ENGRAM = new CheatEntry("openEngram", "强制学习", 0, "force engram");
    private static final CheatEntry OPEN_TEMPLATE = new CheatEntry("openTemplate", "无限琥珀物品", 0, "unlimited template");
    private static final CheatEntry OPEN_BLUEPRINT = new CheatEntry("openBlueprint", "强制建造", 0, "force use blueprint");
    private static final CheatEntry OPEN_DURABILITY = new CheatEntry("openDurability", "无限耐久度", 0, "unlimited durability");

    public final static CheatEntry[] ALL_OPTIONS = {
            OPEN_LEVEL, OPEN_ENGRAM, OPEN_TEMPLATE, OPEN_BLUEPRINT, OPEN_DURABILITY
    };
}
