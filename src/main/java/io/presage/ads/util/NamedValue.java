/*
 * Pairs a value with a name, which the constructor takes in that order. toString prints the name,
 * a space, then the value.
 */
package io.presage.ads.util;

public class NamedValue {

    private String value = "";
    private String name = "";

    public NamedValue(String value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " " + value;
    }

}
