// Stands in for the host's confluence.api.model.Expansions: only the members the plug-in calls.
package com.atlassian.confluence.api.model;

import java.util.Arrays;

public class Expansions {
    private final Expansion[] expansions;

    private Expansions(Expansion[] expansions) {
        this.expansions = expansions;
    }

    public static Expansions of(String... names) {
        return new Expansions(Arrays.stream(names).map(Expansion::new).toArray(Expansion[]::new));
    }

    public Expansion[] toArray() {
        return expansions.clone();
    }
}
