/*
 * Checks, under Robolectric, how ParseUtil turns XML and JSON reply strings into ParseResult
 * objects, and how ApiUtil.getTask builds a request's text from a URL constant, a tag and saved
 * preferences. The first two tests feed literal strings and read fields back. The third writes
 * TEST_KEY and host preferences through ABPreferenceUtils, then compares the start of each Task's
 * toString. That test needs UserData to hold appType 94 before its first assertion, and it sets
 * TEST_KEY back to 0 at the end, so its steps must run in this order.
 */
package com.albeza.box;

import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.div.android.api.Task;
import com.div.android.util.ABPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reply parsers every job reads its answers with, and ApiUtil.getTask's host switch and appType rules. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    @Test
    public void xmlRepliesWithAndWithoutHeader() {
        // The header's succeed and errMsg drive isSucceed and getErrMsg, and body fields are read
        // by name. The nested terminal/entry path gives one map per entry; here there is a single
        // map, whose value is P27.
        ParseResult ok = ParseUtil.getDatagramResult("<response><header><succeed>true</succeed><errMsg></errMsg></header>"
                + "<body><merchantNo>M1</merchantNo><terminal><entry><key>T1</key><value>P27</value></entry></terminal></body></response>");
        assertTrue(ok.isSucceed());
        assertEquals("M1", ok.getDatagram().get("merchantNo"));
        assertEquals("P27", ok.getDatagram().getBodyItemsItem("terminal/entry").get(0).get("value"));
        // A field the body lacks reads as an empty string, not null, so callers can compare it
        // without a null check.
        assertEquals("", ok.getDatagram().get("missing"));

        ParseResult failed = ParseUtil.getDatagramResult("<response><header><succeed>false</succeed><errMsg>密码错误</errMsg></header></response>");
        assertFalse(failed.isSucceed());
        assertEquals("密码错误", failed.getErrMsg());

        // This reply has no header or body wrapper. getNOBody reads a top-level field, and
        // getItemsItem collects each repeated list element, two here.
        ParseResult plain = ParseUtil.getDatagramResult("<response><success>true</success><msg>ok</msg><list><id>1</id></list><list><id>2</id></list></response>");
        assertEquals("true", plain.getDatagram().getNOBody("success"));
        assertEquals(2, plain.getDatagram().getItemsItem("list").size());

        // Text that is not XML gives a failed result rather than throwing.
        assertFalse(ParseUtil.getDatagramResult("网络错误").isSucceed());
    }

    @Test
    public void jsonRepliesAndNoticeLists() {
        ParseResult ok = ParseUtil.getParseResult("{\"header\":{\"succeed\":true,\"errMsg\":\"\",\"error\":\"\"},\"body\":{\"a\":1}}");
        assertTrue(ok.isSucceed());
        assertEquals("{\"a\":1}", ok.getBody());
        // A refusal carries two texts, errMsg and error. getError returns the error one, not
        // errMsg.
        ParseResult refused = ParseUtil.getParseResult("{\"header\":{\"succeed\":false,\"errMsg\":\"x\",\"error\":\"该手机号已注册\"}}");
        assertFalse(refused.isSucceed());
        assertEquals("该手机号已注册", refused.getError());
        assertFalse(ParseUtil.getParseResult("not json").isSucceed());

        String notice = "{\"id\":%d,\"noticeIsValid\":\"1\",\"noticeImg\":\"\",\"createUser\":\"a\",\"topagenttag\":\"\","
                + "\"noticeContent\":\"c\",\"noticeTitle\":\"t\",\"attachment\":\"\",\"posType\":\"\",\"createTime\":\"2026-01-01\",\"link\":\"\"}";
        // Ids 1 and 3 carry the template's full field set, while id 2 has only an id. That is why
        // only the notice before it is returned.
        String list = "{\"list\":[" + String.format(notice, 1) + ",{\"id\":2}," + String.format(notice, 3) + "]}";
        assertEquals(1, ParseUtil.getNoticeList(list).size()); // the notice lacking fields ends the list
    }

    @Test
    public void getTaskMovesHostsOnlyInATestEnvironmentAndPicksTheAppType() {
        UserData.getInstance().setAppType("94");
        // For login, appType comes from UserData (94 here). register_setp1_url still sends 81
        // while UserData holds 94.
        assertTrue(ApiUtil.getTask(ApiUtil.login_url, 1, false).toString().contains("appType=94"));
        assertTrue(ApiUtil.getTask(ApiUtil.register_setp1_url, 2, false).toString().contains("appType=81"));

        // With TEST_KEY at 1, requests go to the hosts saved under clienturl, coreurl and wallet:
        // register step 1 uses the client host and login uses the core host.
        ABPreferenceUtils.saveParam(ApiUtil.TEST_KEY, 1);
        ABPreferenceUtils.saveParam(ApiUtil.clienturl, "https://api-client.pre.merchant.example/");
        ABPreferenceUtils.saveParam(ApiUtil.coreurl, "https://api-core.pre.merchant.example/");
        ABPreferenceUtils.saveParam(ApiUtil.wallet, "https://api-wallet.pre.merchant.example/");
        assertTrue(ApiUtil.getTask(ApiUtil.register_setp1_url, 2, false).toString()
                .startsWith("GET https://api-client.pre.merchant.example/auto/checkMobile?"));
        assertTrue(ApiUtil.getTask(ApiUtil.login_url, 1, false).toString()
                .startsWith("GET https://api-core.pre.merchant.example/mer/user/merLoginMbs.do?"));
        // siss_url keeps the core host without the pre part even in this mode, so not every URL
        // follows the saved hosts.
        assertTrue(ApiUtil.getTask(ApiUtil.siss_url, ApiUtil.siss_tag, false).toString()
                .startsWith("GET https://api-core.merchant.example/"));

        // With TEST_KEY back at 0, the client URL uses its default host again, even though the
        // saved host preferences are still there.
        ABPreferenceUtils.saveParam(ApiUtil.TEST_KEY, 0);
        assertTrue(ApiUtil.getTask(ApiUtil.register_setp1_url, 2, false).toString()
                .startsWith("GET https://api-client.merchant.example/"));
    }
}
