/*
 * Base type for stat service instances, each with a name and an initialize step, plus a Builder
 * base that carries context, name, URL and package extras. Builders compare and test equality by
 * name alone, so a sorted set keeps at most one builder per name. Setters return the builder for
 * chaining.
 */
package com.leo.stat;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Abstract class for all StatServiceInstance.
 */
public abstract class StatServiceInstance {
    public static abstract class Builder implements Comparable {

        protected Context context;
        protected Map packageExtra;
        protected String name;
        protected URL url;

        public Builder(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        public abstract StatServiceInstance build();

        /**
         * Throws NullPointerException when either name is null.
         */
        public int compareTo(Builder other) {
            return this.name.compareTo(other.name);
        }

        public int compareTo(Object other) {
            return compareTo((Builder) other);
        }

        public boolean equals(Object other) {
            boolean equal = true;
            if (this == other) {
                return equal;
            }
            // Any object that is not a Builder, including null, is unequal.
            if ((!Builder.class.isInstance(other)) || (!this.name.equals(((Builder) other).name))) {
                equal = false;
            }
            return equal;
        }

        public String name() {
            return this.name;
        }

        public final Builder setPackageExtra(Map packageExtra) {
            this.packageExtra = packageExtra;
            return this;
        }

        public final Builder setUrl(String url) throws MalformedURLException {
            // The URL constructor throws MalformedURLException for bad text, leaving the previous
            // url in place.
            this.url = new URL(url);
            return this;
        }

        public final Builder setUrl(URL url) {
            this.url = url;
            return this;
        }
    }

    public abstract boolean initialize();

    public abstract String name();
}
