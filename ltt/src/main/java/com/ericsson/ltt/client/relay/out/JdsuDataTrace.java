/*
 * Builds a data frame from one EricssonCppTrace. The header's flags, direction and time are read
 * from that trace's information. The body holds an optional serving location, an optional user
 * identity, then a data section. That section is a channel block for RRC or one byte for S1,
 * followed by a length-prefixed binary payload. getSubclassFrameLength adds up the same
 * conditional sections so the header length reflects the body.
 */
package com.ericsson.ltt.client.relay.out;

import com.ericsson.ltt.client.relay.in.AbstractRrcTraceInformation;
import com.ericsson.ltt.client.relay.in.Direction;
import com.ericsson.ltt.client.relay.in.EricssonCppTrace;
import com.ericsson.ltt.client.relay.in.S1TraceInformation;
import com.ericsson.ltt.client.relay.in.TraceInformation;

import java.nio.ByteBuffer;

public class JdsuDataTrace extends AbstractJdsuTrace {

    private static final int LENGTH_SERVING_LOCATION_SECTION = 3;
    private static final int LENGTH_USER_IDENTITIES_SECTION = 4;
    private static final int LENGTH_DATA_SECTION = 4;
    private static final int LENGTH_DATA_SECTION_RRC = 4;

    /**
     * Supplies the time, flags, identifiers and payload for every section.
     */
    private final EricssonCppTrace ericssonCppTrace;

    public JdsuDataTrace(int traceSequenceNumber, EricssonCppTrace ericssonCppTrace) {
        super(traceSequenceNumber);
        this.ericssonCppTrace = ericssonCppTrace;
    }

    @Override
    protected long getTimeInMillisecondsSinceEpoch() {
        return ericssonCppTrace.getMillisecondsSinceEpoch();
    }

    @Override
    protected boolean isControlTrace() {
        // False, so the header marks the sequence byte with 0x40.
        return false;
    }

    @Override
    protected boolean hasCellId() {
        return ericssonCppTrace.getTraceInformation().hasCellId();
    }

    @Override
    protected boolean hasUeIdentity() {
        return ericssonCppTrace.getTraceInformation().hasUeIdentity();
    }

    @Override
    protected Direction getDirection() {
        return ericssonCppTrace.getTraceInformation().getDirection();
    }

    @Override
    protected void writeData(ByteBuffer buffer) {
        addServingLocation(buffer);
        addUserIdentities(buffer);
        addData(buffer);
    }

    private void addServingLocation(ByteBuffer buffer) {
        if (hasCellId()) {
            // A tag byte 8, then the two-byte cell id, making the 3 bytes counted as
            // LENGTH_SERVING_LOCATION_SECTION.
            buffer.put((byte) 8);
            buffer.putShort(ericssonCppTrace.getTraceInformation().getCellId());
        }
    }

    private void addUserIdentities(ByteBuffer buffer) {
        if (hasUeIdentity()) {
            // A tag byte 4 and a zero byte, then the two-byte UE identity, making 4 bytes.
            buffer.put((byte) 4);
            buffer.put((byte) 0);
            buffer.putShort(ericssonCppTrace.getTraceInformation().getUeIdentity());
        }
    }

    private void addData(ByteBuffer buffer) {
        buffer.put((byte) 0x40);
        addPdu(buffer);
    }

    private void addPdu(ByteBuffer buffer) {
        // RRC is tested first. Information of neither kind writes no block here, only the marker
        // and the length.
        if (ericssonCppTrace.getTraceInformation() instanceof AbstractRrcTraceInformation) {
            addRrcInformation(buffer);
        } else if (ericssonCppTrace.getTraceInformation() instanceof S1TraceInformation) {
            addS1Information(buffer);
        }

        int binaryDataLength = ericssonCppTrace.getBinaryDataLength();
        // The two-byte length is written even when it is zero. The payload is written only when it
        // is positive.
        buffer.putShort((short) binaryDataLength);
        if (binaryDataLength > 0) {
            ericssonCppTrace.writeData(buffer);
        }
    }

    private void addRrcInformation(ByteBuffer buffer) {
        // A 5-byte block: tag 4, 0x70, then the physical, transport and logical channel type
        // bytes.
        buffer.put((byte) 4);
        buffer.put((byte) 0x70);
        AbstractRrcTraceInformation traceInformation = (AbstractRrcTraceInformation) ericssonCppTrace
                .getTraceInformation();
        buffer.put(traceInformation.getPhysicalChannelType().getValue());
        buffer.put(traceInformation.getTransportChannelType().getValue());
        buffer.put(traceInformation.getLogicalChannelType().getValue());
    }

    private void addS1Information(ByteBuffer buffer) {
        // S1 contributes a single byte.
        buffer.put((byte) 23);
    }

    @Override
    protected int getSubclassFrameLength() {
        // For the base 4 bytes, the marker, S1 byte and length short give 1 + 1 + 2. RRC adds 4
        // more for 1 + 5 + 2 = 8. An RRC trace with a cell id, a UE identity and 10 payload bytes
        // gives 4 + 10 + 4 + 3 + 4 = 25, so the frame is 48 bytes.
        int length = LENGTH_DATA_SECTION
                + ericssonCppTrace.getBinaryDataLength();
        TraceInformation traceInformation = ericssonCppTrace
                .getTraceInformation();
        if (traceInformation instanceof AbstractRrcTraceInformation) {
            length += LENGTH_DATA_SECTION_RRC;
        }
        if (traceInformation.hasCellId()) {
            length += LENGTH_SERVING_LOCATION_SECTION;
        }
        if (traceInformation.hasUeIdentity()) {
            length += LENGTH_USER_IDENTITIES_SECTION;
        }
        return length;
    }
}
