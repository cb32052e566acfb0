/* Stand-in for the SenseTime bank card SDK's BankCardActivity (scanner screen, see CardActivity). The card held to
   the camera comes from settings (system properties): the image file sensetime.bankcard.image and the card number
   sensetime.bankcard.number. */
package com.sensetime.bankcard;

import com.sensetime.card.Card;
import com.sensetime.card.CardActivity;

public class BankCardActivity extends CardActivity {

    @Override
    protected String cardImageSetting() {
        return "sensetime.bankcard.image";
    }

    @Override
    protected Card readCard() {
        // 卡号只取数字
        return new BankCard(System.getProperty("sensetime.bankcard.number", "").replaceAll("\\D", ""));
    }
}
