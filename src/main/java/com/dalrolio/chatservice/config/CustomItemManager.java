package com.dalrolio.chatservice.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The order of the chat's "more" cells (config showOrder.chatMoreCell): groups of cell names. */
public class CustomItemManager {
    private static final CustomItemManager instance = new CustomItemManager();
    private volatile List<List<String>> customSort = Collections.emptyList();

    public static CustomItemManager getInstance() {
        return instance;
    }

    public void setCustomSort(List<List<String>> customSort) {
        this.customSort = new ArrayList<>(customSort);
    }

    /** The global and local random rooms show while the config lists their cells ("global", "local"). */
    public boolean isGlobalEnable() {
        return hasCell("global");
    }

    public boolean isLocalEnable() {
        return hasCell("local");
    }

    private boolean hasCell(String name) {
        for (List<String> group : customSort) {
            if (group.contains(name)) return true;
        }
        return false;
    }
}
