/*
 * Checks that UrlBuilder.addParam puts a new query parameter into the path part of a URL, ahead of
 * a hash route, even when that route holds its own question mark and query.
 */
package com.leo.game.common.network.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void addParamPutsTheQueryBeforeAHashRouteThatHoldsAQuestionMark() {
        assertEquals("http://host/app?from=sdk#/page?tab=1",
                UrlBuilder.addParam("http://host/app#/page?tab=1", "from", "sdk"));
    }
}
