/* Stand-in for the SenseTime ID card SDK's IDCardActivity (scanner screen, see CardActivity). The card held to the
   camera comes from settings (system properties): the image files sensetime.idcard.image (front) and
   sensetime.idcard.back.image (back); the printed fields sensetime.idcard.name, sensetime.idcard.nation,
   sensetime.idcard.address, sensetime.idcard.number (18 digits; birth date and sex follow from it),
   sensetime.idcard.authority, sensetime.idcard.validity. The side read is the extra
   com.sensetime.idcard.recognizeMode (IDCardRecognizer.Mode, FRONT if absent) or setRecognizeMode. */
package com.sensetime.idcard;

import android.os.Bundle;

import com.sensetime.card.Card;
import com.sensetime.card.CardActivity;

import java.io.Serializable;

public class IDCardActivity extends CardActivity {
    private IDCardRecognizer.Mode recognizeMode = IDCardRecognizer.Mode.FRONT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Serializable mode = getIntent().getSerializableExtra("com.sensetime.idcard.recognizeMode");
        if (mode instanceof IDCardRecognizer.Mode) {
            recognizeMode = (IDCardRecognizer.Mode) mode;
        }
        super.onCreate(savedInstanceState);
    }

    protected void setRecognizeMode(IDCardRecognizer.Mode mode) {
        recognizeMode = mode;
    }

    @Override
    protected String cardImageSetting() {
        return recognizeMode == IDCardRecognizer.Mode.FRONT ? "sensetime.idcard.image" : "sensetime.idcard.back.image";
    }

    @Override
    protected Card readCard() {
        if (recognizeMode == IDCardRecognizer.Mode.FRONT) {
            return IDCard.front(setting("name"), setting("nation"), setting("address"), setting("number"));
        }
        return IDCard.back(setting("authority"), setting("validity"));
    }

    private static String setting(String field) {
        return System.getProperty("sensetime.idcard." + field, "").trim();
    }
}
