package com.albeza.box;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** The card reader in the merchant's hand, for the reader tests: a fresh process, the host's Bluetooth, discovery. */
public class Readers {

    /**
     * A device runs one Application per process; Robolectric makes a new one per test but keeps static fields,
     * so the reader singletons (held with the first test's Application) are dropped and rebuilt for this one,
     * as a new process would. Also grants the location and audio permissions the collect tab asks for.
     */
    public static void freshProcess() throws Exception {
        for (String c : new String[]{"PayMangerUtil", "CJS_PayManger", "CJS2_Itron_PayManger", "CJS3_PayManger",
                "CJS3_SaiFu_PayManger", "CJS3_TY_PayManger", "CJS3_Newland_PayManger", "YLST_TY_PayManger",
                "YLST_Newland_PayManger"}) {
            Field f = Class.forName("com.albeza.box.alipay." + c).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field f = CustomApplcation.class.getDeclaredField("payMangerUtil");
        f.setAccessible(true);
        f.set(CustomApplcation.getInstance(), PayMangerUtil.getInstance());
        PayMangerUtil.getInstance().startListening();
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The host's Bluetooth discovery finds a device with this name and address. */
    public static BluetoothDevice announce(String name, String address) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        return d;
    }

    /** Taps the first device BlueDeviceDialog lists. */
    public static void pickFirst(Host h, Dialog deviceDialog) {
        h.run(200);
        ListView list = deviceDialog.findViewById(R.id.discoveredDeviceList);
        if (list.getAdapter().getCount() == 0) throw new AssertionError("the device dialog lists no reader");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }
}
