package com.sh.sdk.shareinstall.business.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Request fields taken from the device's network.
 */
public class ParamBuilder {

    /**
     * The device's local IP address, "" when it has none.
     */
    public static String buildLi(boolean useIPv4) {
        try {
            // Returns the first non-loopback address of the wanted family in enumeration order.
            // With useIPv4 false that is the first non-IPv4 address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debugException(e);
        }
        return "";
    }
}
