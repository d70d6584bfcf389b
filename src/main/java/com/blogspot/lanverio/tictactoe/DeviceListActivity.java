/*
 * The picker starts discovery as soon as it opens and fills one list from two sources: the bonded
 * devices, read once in onCreate, and ACTION_FOUND broadcasts that arrive while discovery runs.
 * Rows and addresses are kept in parallel, so a tapped row's position indexes its address.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and those that discovery finds. A picked row returns RESULT_OK with
 * the device's address under EXTRA_DEVICE_ADDRESS; back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> rows;
    /**
     * Parallel to rows: entry k is the address of the device shown in row k.
     */
    private final List<String> addresses = new ArrayList<>();

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first, so leaving by any path other than a tap reports canceled.
        setResult(RESULT_CANCELED);
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.devices);
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is stopped before the result goes back to the caller.
                bluetoothAdapter.cancelDiscovery();
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
                finish();
            }
        });
        // Assigned before any click or broadcast can use it, since neither can arrive until
        // onCreate returns.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // Registered before discovery starts, so no found device is missed.
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    // Discovery reports a device more than once, and paired ones too: each address gets one row.
    private void addDevice(BluetoothDevice device) {
        if (!addresses.contains(device.getAddress())) {
            addresses.add(device.getAddress());
            rows.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        // Matches the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(foundReceiver);
    }
}
