/*
 * Declares an empty package-private class with no members.
 */
package com.leo.game.sdk.facebook;

class FacebookShareHolder {
}
