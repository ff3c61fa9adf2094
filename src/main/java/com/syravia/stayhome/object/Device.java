/*
 * Holds one scanned Bluetooth device: its name, paired flag, address, signal value and
 * manufacturer data, kept as byte arrays keyed by int in a SparseArray. The constructor sets every
 * field. Only the manufacturer data can be replaced later, and it is stored by reference, not
 * copied.
 */
package com.syravia.stayhome.object;

import android.util.SparseArray;

public class Device
{
    private String name;
    private boolean paired;
    private String address;
    private int signal;

    /**
     * Package-private, so classes in this package can read or replace it without the accessors.
     */
    SparseArray<byte[]> manufacturerData;

    public SparseArray<byte[]> getManufacturerData() {
        return manufacturerData;
    }

    public void setManufacturerData(SparseArray<byte[]> manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    public String getName() {
        return name;
    }


    public String getAddress() {
        return address;
    }

    public boolean isPaired() {
        return paired;
    }

    public int getSignal() {
        return signal;
    }

    public Device(String name, boolean paired, String address, int signal, SparseArray<byte[]> manufacturerData) {
        this.name = name;
        this.paired = paired;
        this.address = address;
        this.signal = signal;
        this.manufacturerData=manufacturerData;
    }

}
