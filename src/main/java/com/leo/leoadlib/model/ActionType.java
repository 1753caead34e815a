/*
 * Names the two action kinds that Campaign matches against the server's "at" string.
 */
package com.leo.leoadlib.model;

public enum ActionType {
    api,
    web
}
