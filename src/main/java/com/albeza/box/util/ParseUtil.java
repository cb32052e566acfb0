/*
 * Static converters that turn server responses and a bundled asset into the app's bean objects.
 * JSON strings become notices, an account, pay records or a ParseResult envelope; JSON arrays
 * become withdrawal, profit-share and review records; a datagram string is wrapped in a
 * ParseResult. No state is shared between calls, so they can be used in any order. Most methods
 * swallow parse failures and return whatever was built before the failure, so a short or empty
 * list, rather than an exception, signals bad input. getProvinceModel is the only one that reads a
 * file, through the private stream-to-string helper at the end.
 */
package com.albeza.box.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.albeza.box.bean.Account;
import com.albeza.box.bean.FRRecord;
import com.albeza.box.bean.IRecord;
import com.albeza.box.bean.Notice;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.bean.PayRecord;
import com.albeza.box.bean.ProvinceModel;
import com.albeza.box.bean.SHRecord;
import com.albeza.box.bean.TXRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xml.parse.Datagram;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
	/**
	 * 解析公告列表的json数据
	 */
    public static List<Notice> getNoticeList(String jsonString) {
        JSONObject jsonObject;
        List<Notice> list = new ArrayList<Notice>();
        try {
            // Every field below is read with a throwing getter, so a missing key or wrong type in
            // any entry leaves the loop: notices before the bad entry are returned, and it and all
            // later ones are dropped. Input with no "list" array gives an empty list.
            jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject noticeObject = jsonArray.getJSONObject(i);
                Notice notice = new Notice();
                notice.setId(noticeObject.getInt("id"));
                notice.setNoticeIsValid(noticeObject
                        .getString("noticeIsValid"));
                notice.setNoticeImg(noticeObject.getString("noticeImg"));
                notice.setCreateUser(noticeObject.getString("createUser"));
                notice.setTopagenttag(noticeObject.getString("topagenttag"));
                notice.setNoticeContent(noticeObject
                        .getString("noticeContent"));
                notice.setNoticeTitle(noticeObject.getString("noticeTitle"));
                notice.setAttachment(noticeObject.getString("attachment"));
                notice.setPosType(noticeObject.getString("posType"));
                notice.setCreateTime(noticeObject.getString("createTime"));
                notice.setLink(noticeObject.getString("link"));

                list.add(notice);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the response envelope: the "header" object carries the outcome, and "body" is optional
     * and left unset when absent.
     */
    public static ParseResult getParseResult(String jsonString) {
        JSONObject jsonObject;
        ParseResult parseResult = new ParseResult();

        try {
            jsonObject = new JSONObject(jsonString);
            JSONObject result = jsonObject.getJSONObject("header");
            // succeed is read first but stored last, so if "errMsg" or "error" is missing, the
            // exception skips setSucceed and the result keeps whatever success flag ParseResult
            // starts with.
            boolean succeed = result.getBoolean("succeed");
            parseResult.setErrMsg(result.getString("errMsg"));
            parseResult.setError(result.getString("error"));
            parseResult.setSucceed(succeed);
            if (jsonObject.has("body")) {
                parseResult.setBody(jsonObject.getString("body"));
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing "header" also lands here, and the caller still gets a
            // non-null ParseResult with those fields unset.
            e.printStackTrace();
        }

        return parseResult;
    }

    /**
     * Unlike getParseResult, nothing is caught here, so any exception from constructing the
     * Datagram reaches the caller.
     */
    public static ParseResult getDatagramResult(String datagramString) {
        Datagram datagram;
        ParseResult parseResult = new ParseResult();
        datagram = new Datagram(datagramString);
        parseResult.setErrMsg(datagram.getErrMsg());
        parseResult.setSucceed(datagram.getSucceed());

        // Only errMsg and succeed are copied from the datagram, so error is set to the empty
        // string; the Datagram itself is attached so callers can read the rest from it.
        parseResult.setError("");
        parseResult.setDatagram(datagram);
        return parseResult;
    }

    public static List<ProvinceModel> getProvinceModel(Context context) {
        List<ProvinceModel> list = new ArrayList<ProvinceModel>();
        try {
            // Province and city names come from the province_data.json asset, decoded as UTF-8.
            String str = getStringByInpuStream(context.getResources().getAssets().open(
                    "province_data.json", AssetManager.ACCESS_BUFFER),"UTF-8");

            JSONArray jsonArray = new JSONArray(str);

            for (int i = 0; i < jsonArray.length(); i++) {

                // Each element is fetched as a string and parsed again into a separate JSONObject
                // before its fields are read.
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));

                ProvinceModel info = new ProvinceModel();

                info.setId(jsonObject.getInt("id"));
                info.setName(jsonObject.getString("province"));
                JSONArray citysArray = jsonObject.getJSONArray("citys");

                List<String> citys = new ArrayList<String>();
                // Each "citys" entry is an object, and only its "city" name is kept, in array
                // order.
                for (int j = 0; j < citysArray.length(); j++) {

                    citys.add(citysArray.getJSONObject(j).getString("city"));
                }
                info.setCitys(citys);
                list.add(info);
            }

        } catch (Exception e) {
            // A missing asset or a malformed entry ends parsing here; provinces read so far are
            // returned, so a missing file yields an empty list.
            e.printStackTrace();
        }
        return list;
    }

    public static Account getAccount(String jsonString) {
        // Null is returned only when the string is not valid JSON, since the Account is created
        // right after parsing; every key is optional, and an absent key leaves that field as
        // Account sets it.
        Account mAccount = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            mAccount = new Account();
            if (jsonObject.has("merchant_name")) {
                mAccount.setMerchant_name(jsonObject.getString("merchant_name"));
            }
            if (jsonObject.has("merchant_no")) {
                mAccount.setMerchant_no(jsonObject.getString("merchant_no"));
            }
            if (jsonObject.has("province")) {
                mAccount.setProvince(jsonObject.getString("province"));
            }
            if (jsonObject.has("city")) {
                mAccount.setCity(jsonObject.getString("city"));
            } 
            if (jsonObject.has("address")) {
                mAccount.setAddress(jsonObject.getString("address"));
            } 
            if (jsonObject.has("account_no")) {
                mAccount.setAccount_no(jsonObject.getString("account_no"));
            } 
            if (jsonObject.has("terminal_no")) {
                mAccount.setTerminal_no(jsonObject.getString("terminal_no"));
            } 
            if (jsonObject.has("mobile_username")) {
                mAccount.setMobile_username(jsonObject.getString("mobile_username"));
            } 
            if (jsonObject.has("account_name")) {
                mAccount.setAccount_name(jsonObject.getString("account_name"));
            } 
            if (jsonObject.has("id_card_no")) {
                mAccount.setId_card_no(jsonObject.getString("id_card_no"));
            } 
            if (jsonObject.has("bank_name")) {
                mAccount.setBank_name(jsonObject.getString("bank_name"));
            } 
            if (jsonObject.has("account_province")) {
                mAccount.setAccount_province(jsonObject.getString("account_province"));
            } 
            if (jsonObject.has("account_city")) {
                mAccount.setAccount_city(jsonObject.getString("account_city"));
            } 
            if (jsonObject.has("ed_max_amount")) {
                mAccount.setEd_max_amount(jsonObject.getString("ed_max_amount"));
            } 
            if (jsonObject.has("fee_rate")) {
                mAccount.setFee_rate(jsonObject.getString("fee_rate"));
            } 
            if (jsonObject.has("failed_item")) {
                mAccount.setFailed_item(jsonObject.getString("failed_item"));
            } 
            if (jsonObject.has("examination_opinions")) {
                mAccount.setExamination_opinions(jsonObject.getString("examination_opinions"));
            } 
            if (jsonObject.has("check_type")) {
                mAccount.setCheck_type(jsonObject.getString("check_type"));
            }
            if (jsonObject.has("reg_type")) {
                mAccount.setReg_type(jsonObject.getString("reg_type"));
            }
            
            Iterator<String> it= jsonObject.keys();
            // Attachment URLs are sorted into five fixed slots by a marker inside the URL, not by
            // key name: 0 sfzzm, 1 sfzfm, 2 scsfz, 3 yhkzm, 4 gesture. For example, a key
            // "attachments2" whose URL contains "yhkzm" lands in arrs[3]. Markers are tested in
            // that order, so a URL holding two markers goes to the earlier slot. A later key for
            // the same slot overwrites it, and unmatched slots stay null.
            String[] arrs=new String[5];
            while(it.hasNext()){
            	String key=it.next();
            	if(key.startsWith("attachments")){
            		String url=jsonObject.getString(key);
            		if(url.contains("sfzzm")){
        				arrs[0]=url;
        			}else if(url.contains("sfzfm")){
        				arrs[1]=url;
        			}else if(url.contains("scsfz")){
        				arrs[2]=url;
        			}else if(url.contains("yhkzm")){
        				arrs[3]=url;
        			}else if(url.contains("gesture")){
        				arrs[4]=url;
        			}
            	}
            }
            // Arrays.asList wraps the array, so the list always has exactly five entries, nulls
            // included, and cannot be resized.
            mAccount.setAttas(Arrays.asList(arrs));
        } catch (JSONException e) {
            // A failure after the Account was created returns the partly filled object instead of
            // null.
            e.printStackTrace();
        }
        return mAccount;
    }

    public static List<PayRecord> getPayRecordList(String jsonString) {
        List<PayRecord> list = new ArrayList<PayRecord>();

            try {
                Gson gson = new Gson();
                // Any exception is swallowed and an empty list returned; if Gson yields null,
                // addAll throws and the list likewise stays empty.
                List<PayRecord> _list = gson.fromJson(jsonString, new TypeToken<List<PayRecord>>() {}.getType());
                list.addAll(_list);
            } catch (Exception e){
            }
        return list;
    }


    /**
     * 解析提现记录列表
     * @param jsAry json数组
     * @return 数据list
     */
    public static List<IRecord> getTXRecordList(JSONArray jsAry) {
        List<IRecord> list = new ArrayList<IRecord>();

        try {
            // The first entry lacking amount, cash_status, create_time, cash_fee or check_remark,
            // or holding a non-numeric amount, stops the loop; earlier records are kept.
            for(int index = 0; index < jsAry.length(); index++) {
                JSONObject js = jsAry.getJSONObject(index);
                TXRecord tx = new TXRecord();
                tx.setAmount(js.getDouble("amount"));
                // Appending "" turns a numeric 1 and a string "1" into the same text. Codes 1 to 6
                // map to display labels, and anything else, including a JSON null, shows the
                // unknown label.
                String state = js.get("cash_status")+"";
                String stateStr;
                if("1".equals(state))stateStr = "申请中";
                else if("2".equals(state))stateStr = "到账中";
                else if("3".equals(state))stateStr = "到账成功";
                else if("4".equals(state))stateStr = "到账失败";
                else if("5".equals(state))stateStr = "审批通过";
                else if("6".equals(state))stateStr = "审批不通过";
                else stateStr = "未知状态";
                tx.setStatus(stateStr);
                tx.setCreate_time(js.get("create_time")+"");
                tx.setCashFee(js.getDouble("cash_fee"));
                // A JSON null check_remark becomes the text "null" rather than an empty message.
                tx.setStatusMsg(js.get("check_remark")+"");
                list.add(tx);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 解析分润记录列表
     * @param jsAry json数组
     * @return 数据list
     */
    public static List<IRecord> getFRRecordList(JSONArray jsAry) {
        List<IRecord> list = new ArrayList<IRecord>();

        try {
            // A missing share_amount or create_time stops the loop, keeping earlier records.
            for(int index = 0; index < jsAry.length(); index++) {
                JSONObject js = jsAry.getJSONObject(index);
                FRRecord fr = new FRRecord();
                fr.setAmount(js.getDouble("share_amount"));

                String stateStr;
                // Every profit-share entry gets the same fixed status label, since no status field
                // is read.
                stateStr = "到账成功";
                fr.setStatus(stateStr);
                fr.setCreate_time(js.get("create_time")+"");
                list.add(fr);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 解析审核记录列表
     * @param jsAry json数组
     * @return 数据list
     */
    public static List<IRecord> getSHRecordList(JSONArray jsAry) {
        List<IRecord> list = new ArrayList<IRecord>();

        try {
            // A missing mobile, open_status or create_time stops the loop, keeping earlier
            // records.
            for(int index = 0; index < jsAry.length(); index++) {
                JSONObject js = jsAry.getJSONObject(index);
                SHRecord sh = new SHRecord();
                sh.setMobile(js.get("mobile")+"");
                // Uses the same string coercion as getTXRecordList. Codes 0 to 6, 8 and 10 have
                // labels, while 7, 9 and any other value fall to the unknown label; for example,
                // open_status 10 becomes "10" and maps to 待完善.
                String state = js.get("open_status")+"";
                String stateStr;
                if("1".equals(state)) stateStr = "正常";
                else if("0".equals(state)) stateStr = "商户关闭";
                else if("2".equals(state)) stateStr = "待审核";
                else if("3".equals(state)) stateStr = "审核失败";
                else if("4".equals(state)) stateStr = "冻结";
                else if("5".equals(state)) stateStr = "机具绑定";
                else if("6".equals(state)) stateStr = "初审";
                else if("8".equals(state)) stateStr = "等待复审";
                else if("10".equals(state)) stateStr = "待完善";
                else stateStr = "未知状态";
                sh.setStatus(stateStr);
                sh.setCreate_time(js.get("create_time")+"");
                list.add(sh);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Reads the stream to its end as text in the given encoding. readLine drops the line breaks,
     * so lines are joined with no separator, which leaves JSON intact because line breaks there
     * are only whitespace. Closing the reader also closes the stream.
     */
    private static String getStringByInpuStream(InputStream input,
			String encoding) throws IOException {

		BufferedReader br = new BufferedReader(
				new InputStreamReader(input, encoding));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			stringBuilder.append(line);
		}
		br.close();
		return stringBuilder.toString();
	}

}
