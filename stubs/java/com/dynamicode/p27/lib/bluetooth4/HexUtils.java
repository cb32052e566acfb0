/* Stand-in for the dynamicode P27 reader SDK's HexUtils. */
package com.dynamicode.p27.lib.bluetooth4;

import com.dynamicode.p27.lib.util.ReaderCard;

class HexUtils {
    static String toHexString(byte[] b) {
        return ReaderCard.hex(b);
    }
}
