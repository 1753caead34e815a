/*
 * Response body for the SDK configuration request, built as a tree of plain holders under data: a
 * list of ad entries, settings grouped per third-party service, a payment flag and share content.
 * Each nested type has only public fields and a toString that prints them in turn. Logging the
 * top-level result therefore dumps the whole tree, with null for any branch that was never filled.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

import java.util.List;

public class ConfigResult extends HttpResult {
    public Data data;

    @Override
    public String toString() {
        return "ConfigResult{" +
                "data=" + data +
                '}';
    }

    /**
     * Entry type for Data.ads, which may hold any number of these. toString quotes both ids, so an
     * empty id prints as '' and a missing one as 'null'.
     */
    public static class AdsItem implements NoProGuard {
        public String pId;
        public String sId;

        @Override
        public String toString() {
            return "AdsItem{" +
                    "pId='" + pId + '\'' +
                    ", sId='" + sId + '\'' +
                    '}';
        }
    }

    public static class Facebook implements NoProGuard {
        public String appId;
        public String appName;

        @Override
        public String toString() {
            return "Facebook{" +
                    "appId='" + appId + '\'' +
                    ", appName='" + appName + '\'' +
                    '}';
        }
    }

    public static class Max implements NoProGuard {
        public String key;

        @Override
        public String toString() {
            return "Max{" +
                    "key='" + key + '\'' +
                    '}';
        }
    }

    public static class GooglePlay implements NoProGuard {
        public String publickey;

        @Override
        public String toString() {
            return "GooglePlay{" +
                    "publickey='" + publickey + '\'' +
                    '}';
        }
    }

    public static class FacebookShare implements NoProGuard {
        public String title;
        public String link;
        public String picUrl;
        public String description;

        @Override
        public String toString() {
            return "FacebookShare{" +
                    "title='" + title + '\'' +
                    ", link='" + link + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Nests FacebookShare under facebook, so share content is reached as data.share.facebook; any
     * link in that chain may be null.
     */
    public static class Share implements NoProGuard {
        public FacebookShare facebook;

        @Override
        public String toString() {
            return "Share{" +
                    "facebook=" + facebook +
                    '}';
        }
    }

    /**
     * Groups settings per service. Each of facebook, max and googlePlay is a separate holder and
     * defaults to null until assigned.
     */
    public static class ThirdParty implements NoProGuard {
        public Facebook facebook;
        public Max max;
        public GooglePlay googlePlay;

        @Override
        public String toString() {
            return "ThirdParty{" +
                    "facebook=" + facebook +
                    ", max=" + max +
                    ", googlePlay=" + googlePlay +
                    '}';
        }
    }

    /**
     * Root of the configuration payload. paymentSwitch is a primitive boolean and defaults to
     * false, while the object fields default to null.
     */
    public static class Data implements NoProGuard {
        public List<AdsItem> ads;
        public ThirdParty thirdparty;
        public boolean paymentSwitch;
        public Share share;

        @Override
        public String toString() {
            return "Data{" +
                    "ads=" + ads +
                    ", thirdparty=" + thirdparty +
                    ", paymentSwitch=" + paymentSwitch +
                    ", share=" + share +
                    '}';
        }
    }
}
