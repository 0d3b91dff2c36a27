package com.dradalor.airbi.descriptors;

/**
 * A provider network seen in a scan, with its signal level (dBm).
 */
public class CandidateNetworkDescriptor {

    private SSIDDescriptor ssidDescriptor;
    private int rssi;

    public CandidateNetworkDescriptor(SSIDDescriptor ssidDescriptor, int rssi) {
        this.ssidDescriptor = ssidDescriptor;
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssidDescriptor.getSsid();
    }

    public String getType() {
        return ssidDescriptor.getType();
    }

    public int getRssi() {
        return rssi;
    }
}
