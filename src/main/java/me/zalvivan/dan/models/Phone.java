/*
 * A phone number with its display name, set in the constructor and only read afterwards.
 */
package me.zalvivan.dan.models;

public class Phone {
    private String number;
    private String name;

    public Phone(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
