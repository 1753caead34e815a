/*
 * Contract for objects that write their own JSON text to an Appendable.
 */
package com.leo.game.common.json;

import java.io.IOException;

public interface JsonAware {
    public void toString(Appendable a) throws IOException;
}
