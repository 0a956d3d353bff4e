/*
 * Holder for status, token and message strings, all null until set.
 */
package me.zalvivan.dan.models;

public class User {
    public String status, token, message;
}
