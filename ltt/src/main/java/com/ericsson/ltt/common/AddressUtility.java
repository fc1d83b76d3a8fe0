package com.ericsson.ltt.common;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the -i option (an interface name or an address) into addresses.
 */
public final class AddressUtility {

    private AddressUtility() {
    }

    /**
     * The address a client listens on: the interface's IPv4 address (else its first one), the
     * given address, or this host's address when none is given.
     */
    public static InetAddress getInetAddress(final String nameOrAddress) throws IOException {
        if (nameOrAddress == null) {
            return InetAddress.getLocalHost();
        }
        final List<InetAddress> addresses = getInetAddresses(nameOrAddress);
        for (final InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                return address;
            }
        }
        return addresses.get(0);
    }

    /**
     * The addresses the router listens on: all of an interface's, or the one given. None given
     * gives an empty list, which means all addresses.
     */
    public static List<InetAddress> getInetAddresses(final String nameOrAddress) throws IOException {
        if (nameOrAddress == null) {
            return new ArrayList<>();
        }
        final NetworkInterface networkInterface = NetworkInterface.getByName(nameOrAddress);
        if (networkInterface != null && networkInterface.getInetAddresses().hasMoreElements()) {
            return Collections.list(networkInterface.getInetAddresses());
        }
        final List<InetAddress> addresses = new ArrayList<>();
        addresses.add(InetAddress.getByName(nameOrAddress));
        return addresses;
    }

    /**
     * True when the name or address is one of this machine's.
     */
    public static boolean isLocalAddress(final String nameOrAddress) {
        try {
            final InetAddress address = InetAddress.getByName(nameOrAddress);
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (final UnknownHostException | SocketException e) {
            return false;
        }
    }

    /**
     * A router on another host cannot send to a loopback address of this one.
     */
    public static void printWarningForLocalAddress(final String routerAddress, final InetAddress listenAddress) {
        if (listenAddress.isLoopbackAddress() && !isLocalAddress(routerAddress)) {
            System.err.println("");
            System.err.println("WARNING: The router " + routerAddress + " is on another host, but traces are"
                    + " received on " + listenAddress.getHostAddress() + ", which it cannot reach."
                    + " Use -i to name another interface or address.");
        }
    }
}
