/*
 * Holder for a status string plus a list of District entries.
 */
package me.zalvivan.dan.models;

import java.util.ArrayList;

public class Districts {
    public String status;
    public ArrayList<District> data;
}
