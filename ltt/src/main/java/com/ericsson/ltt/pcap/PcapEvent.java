package com.ericsson.ltt.pcap;

import java.io.ByteArrayInputStream;

/**
 * One record of a pcap file: the captured bytes and their link type.
 */
public class PcapEvent {

    private final LinkType linkType;
    private final byte[] data;

    public PcapEvent(final int linkType, final byte[] data) {
        this.linkType = LinkType.valueOf(linkType, data);
        this.data = data;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public ByteArrayInputStream getByteArrayInputStream() {
        return new ByteArrayInputStream(data);
    }
}
