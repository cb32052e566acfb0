/* Stand-in for the SenseTime ID card SDK's IDCard: the fields read from one side of a Chinese resident ID card. */
package com.sensetime.idcard;

import android.os.Parcel;

import com.sensetime.card.Card;

public class IDCard extends Card {

    public enum Side {
        FRONT, BACK
    }

    private final Side side;
    private final String strName;
    private final String strSex;
    private final String strNation;
    private final String strYear;
    private final String strMonth;
    private final String strDay;
    private final String strAddress;
    private final String strID;
    private final String strAuthority;
    private final String strValidity;

    private IDCard(Side side, String name, String sex, String nation, String year, String month, String day,
                   String address, String id, String authority, String validity) {
        this.side = side;
        this.strName = name;
        this.strSex = sex;
        this.strNation = nation;
        this.strYear = year;
        this.strMonth = month;
        this.strDay = day;
        this.strAddress = address;
        this.strID = id;
        this.strAuthority = authority;
        this.strValidity = validity;
    }

    /** 正面: 出生日期与性别印在卡面上, 与18位号码的第7-14位及第17位(奇数为男)一致 */
    static IDCard front(String name, String nation, String address, String id) {
        String year = "", month = "", day = "", sex = "";
        if (id.matches("\\d{17}[0-9Xx]")) {
            year = id.substring(6, 10);
            month = String.valueOf(Integer.parseInt(id.substring(10, 12)));
            day = String.valueOf(Integer.parseInt(id.substring(12, 14)));
            sex = (id.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        }
        return new IDCard(Side.FRONT, name, sex, nation, year, month, day, address, id, "", "");
    }

    static IDCard back(String authority, String validity) {
        return new IDCard(Side.BACK, "", "", "", "", "", "", "", "", authority, validity);
    }

    public Side getSide() {
        return side;
    }

    public String getFrontalInfo() {
        return "姓名: " + strName + "\n性别: " + strSex + "\n民族: " + strNation + "\n出生: " + strYear + "年"
                + strMonth + "月" + strDay + "日\n住址: " + strAddress + "\n公民身份号码: " + strID;
    }

    public String getBackSideInfo() {
        return "签发机关: " + strAuthority + "\n有效期限: " + strValidity;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrSex() {
        return strSex;
    }

    public String getStrNation() {
        return strNation;
    }

    public String getStrYear() {
        return strYear;
    }

    public String getStrMonth() {
        return strMonth;
    }

    public String getStrDay() {
        return strDay;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrAuthority() {
        return strAuthority;
    }

    public String getStrValidity() {
        return strValidity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(side.name());
        dest.writeStringArray(new String[]{strName, strSex, strNation, strYear, strMonth, strDay, strAddress, strID,
                strAuthority, strValidity});
    }

    public static final Creator<IDCard> CREATOR = new Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel source) {
            Side side = Side.valueOf(source.readString());
            String[] s = source.createStringArray();
            return new IDCard(side, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9]);
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
