/*
 * Immutable name/value pair that ApiTask sets as one extra request property, replacing any
 * same-named value set before.
 */
package com.galratix.doa.connect;

/**
 * One request header of an ApiTask.
 */
public class ApiHeader {

    private final String name;
    private final String value;

    public ApiHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
