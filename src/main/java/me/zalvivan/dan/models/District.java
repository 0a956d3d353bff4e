/*
 * Plain data holder pairing a numeric id with a name, with no behavior.
 */
package me.zalvivan.dan.models;

public class District {
    public int id;
    public String name;
}
