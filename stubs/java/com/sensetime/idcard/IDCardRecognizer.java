/* Stand-in for the SenseTime ID card SDK's IDCardRecognizer: which side of the ID card the scanner reads. */
package com.sensetime.idcard;

public class IDCardRecognizer {

    public enum Mode {
        FRONT, BACK
    }
}
