package com.ericsson.ltt.pcap;

/**
 * The link layer of a pcap record, as far as the viewer reads it.
 */
public enum LinkType {

    ETHERNET,
    IPV4,
    IPV6,
    OTHER;

    private static final int LINKTYPE_ETHERNET = 1;
    private static final int LINKTYPE_RAW = 101;
    private static final int LINKTYPE_IPV4 = 228;
    private static final int LINKTYPE_IPV6 = 229;

    /**
     * Raw IP records are IPv4 or IPv6 by the version in their first byte.
     */
    public static LinkType valueOf(final int linkType, final byte[] packet) {
        switch (linkType) {
        case LINKTYPE_ETHERNET:
            return ETHERNET;
        case LINKTYPE_IPV4:
            return IPV4;
        case LINKTYPE_IPV6:
            return IPV6;
        case LINKTYPE_RAW:
            if (packet.length > 0 && (packet[0] & 0xF0) == 0x40) {
                return IPV4;
            }
            if (packet.length > 0 && (packet[0] & 0xF0) == 0x60) {
                return IPV6;
            }
            return OTHER;
        default:
            return OTHER;
        }
    }
}
