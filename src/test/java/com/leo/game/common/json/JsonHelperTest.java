/*
 * Checks that ConfigResult and QueryProductDetailResult survive a JsonHelper toJson then fromJson
 * round trip. The data includes nested objects and lists, a string holding a double quote, and a
 * long beyond the int range.
 */
package com.leo.game.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.network.protocol.data.ConfigResult;
import com.leo.game.sdk.network.protocol.data.QueryProductDetailResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    @Test
    public void protocolBeansSurviveToJsonThenFromJson() throws Exception {
        ConfigResult config = new ConfigResult();
        config.data = new ConfigResult.Data();
        config.data.paymentSwitch = true;
        config.data.ads = new ArrayList<ConfigResult.AdsItem>();
        config.data.ads.add(new ConfigResult.AdsItem());
        config.data.ads.get(0).pId = "p1";
        // The embedded double quote must be escaped when written and restored when read.
        config.data.ads.get(0).sId = "s\"1";
        config.data.thirdparty = new ConfigResult.ThirdParty();
        config.data.thirdparty.facebook = new ConfigResult.Facebook();
        config.data.thirdparty.facebook.appName = "Game";
        QueryProductDetailResult detail = new QueryProductDetailResult();
        detail.data = new QueryProductDetailResult.Data();
        detail.data.prices = new ArrayList<QueryProductDetailResult.Data.Price>();
        detail.data.prices.add(new QueryProductDetailResult.Data.Price());
        // 9,990,000,000 exceeds Integer.MAX_VALUE of 2,147,483,647, so the value only comes back
        // intact if it is kept as a long.
        detail.data.prices.get(0).priceMicros = 9_990_000_000L;

        ConfigResult configBack = JsonHelper.fromJson(JsonHelper.toJson(config), ConfigResult.class);
        QueryProductDetailResult detailBack = JsonHelper.fromJson(JsonHelper.toJson(detail), QueryProductDetailResult.class);

        // Each assertion reaches through the nested objects, so a level lost in the round trip
        // fails with a null or a wrong value.
        assertTrue(configBack.data.paymentSwitch);
        assertEquals("p1", configBack.data.ads.get(0).pId);
        assertEquals("s\"1", configBack.data.ads.get(0).sId);
        assertEquals("Game", configBack.data.thirdparty.facebook.appName);
        assertEquals(9_990_000_000L, detailBack.data.prices.get(0).priceMicros);
    }
}
