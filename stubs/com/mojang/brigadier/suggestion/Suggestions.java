// Stand-in for Brigadier's Suggestions: only what Up Gun calls (see README, stubs/).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }
}
