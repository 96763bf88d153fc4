/*
 * Holds one Bluetooth device's display name, address and platform handle, plus a connection flag.
 * The fields are public and also have getters and setters. The no-argument constructor sets
 * connected to false and leaves the other three fields null.
 */
package com.pelnotro.telecontroller.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备
 */
public class BlueDevice {

    public String name;
    public String address;
    public BluetoothDevice bluetoothDevice;
    /**
     * Nothing in this class changes the flag on its own; only setConnected or the four-argument
     * constructor sets it.
     */
    public boolean connected;

    public BlueDevice() {
        this.connected = false;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes its values in field order and stores the given device handle as-is.
     */
    public BlueDevice(String name, String address, BluetoothDevice bluetoothDevice, boolean connected) {
        this.name = name;
        this.address = address;
        this.bluetoothDevice =bluetoothDevice;
        this.connected = connected;
    }
}
