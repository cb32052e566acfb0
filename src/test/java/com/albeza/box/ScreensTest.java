/*
 * Starts every non-abstract activity listed in the app's manifest through Host.launch. It records
 * each one that throws or lacks a content view, and then fails once with the whole list, so one
 * broken screen does not hide the others. The extras helper builds each launch Intent and adds
 * extras chosen by the activity's simple name.
 */
package com.albeza.box;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.albeza.box.app.CustomApplcation;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.PayRecord;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every activity in the manifest opens with its layout when started directly, with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityInTheManifestOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] all = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        // Requiring more than 70 entries keeps a short or empty package lookup from letting the
        // loop pass with nothing checked.
        assertTrue(all.length > 70);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : all) {
            Class<?> cls = Class.forName(info.name);
            // Abstract classes cannot be instantiated, so they are skipped rather than counted as
            // failures.
            if (Modifier.isAbstract(cls.getModifiers())) continue;
            try {
                Host h = new Host();
                Activity a = h.launch((Class<Activity>) cls, extras(cls));
                if (a.getWindow().getDecorView().findViewById(android.R.id.content) == null) failed.add(info.name + ": no content");
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against an empty list puts every failing activity and its error into the
        // assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * Each if is separate, so a name matching several rules gets all of their extras on the same
     * Intent.
     */
    private static Intent extras(Class<?> cls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        String n = cls.getSimpleName();
        if (n.startsWith("Acc") || n.equals("EdActivity")) {
            Account account = new Account(); // as ParseUtil makes it from the profile reply
            account.setBank_name("招商银行");
            account.setAttas(new ArrayList<String>());
            i.putExtra("list", account);
        }
        if (n.startsWith("RecordInfo") || n.startsWith("RecordOver")) i.putExtra("list", new PayRecord());
        if (n.equals("NoteSetp5Activity")) i.putExtra("list", new ArrayList<String>());
        if (n.equals("NoticeActivity")) i.putParcelableArrayListExtra("notice", new ArrayList<>());
        if (n.equals("SelectAddActivity")) i.putExtra("tag", 100).putExtra("title", "省份").putExtra("list", new ArrayList<String>());
        // Every PaySetp screen gets the card map, order id, amount and password extras.
        // PaySetp1Activity matches this rule too, so it also gets the pay manager below.
        if (n.startsWith("PaySetp")) i.putExtra("cardinfo", new HashMap<String, String>()).putExtra("orderIdKeyBefore", "1")
                .putExtra("money", "10.00").putExtra("pwd", "123456");
        // createPayManger(6) runs before the Intent is returned, so the manager already exists
        // when the activity starts.
        if (n.equals("PaySetp1Activity")) CustomApplcation.getInstance().getPayMangerUtil().createPayManger(6);
        return i;
    }
}
