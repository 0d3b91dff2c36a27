/*
 * Describes a WiFi network by SSID, an optional BSSID and a type string; the one-argument
 * constructor sets the type to OTHER_SSID. Equality and hashing use only the SSID, so descriptors
 * that differ in BSSID or type collapse to a single entry in hash sets and maps.
 */
package com.dradalor.airbi.descriptors;

public class SSIDDescriptor
{
    public static String DRADALOR_SSID = "sirac";
    public static String DRADALOR_SSID_REMOTE_LOGIN = "dradalor-ssid-remotelogin";
    public static String OTHER_SSID = "other-ssid";
    public static String DRADALOR_ROAMING_SSID = "dradalor-roaming-ssid";

    private String ssid = "";
    private String bssid = "";
    private String type = "";

    public SSIDDescriptor() {}
    public SSIDDescriptor(String ssid) { this.ssid = ssid; this.type = OTHER_SSID; }
    public SSIDDescriptor(String ssid, String type) { this.ssid = ssid; this.type = type; }
    public SSIDDescriptor(String ssid, String bssid, String type) { this.ssid = ssid; this.bssid = bssid; this.type = type; }
    
    public String getSsid() {
        return ssid;
    }
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {

        boolean bEq = false;
        if (o == null) return bEq;

        // A descriptor with a null SSID never equals anything, not even itself, while hashCode
        // still gives it 0.
        if (ssid == null) return bEq;

        SSIDDescriptor descrObj = (SSIDDescriptor) o;

        // Only the SSID is compared; type and BSSID are ignored, which matches hashCode below.
        return (ssid.equals(descrObj.getSsid()));
    }

    @Override
    public int hashCode() {
        return (ssid == null) ? 0 : ssid.hashCode();
    }

    @Override
    public String toString() {
        return ssid + "[" + type + "]";
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
