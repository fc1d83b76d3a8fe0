/*
 * Checks the relay's per-trace rules without any sockets. It covers which TraceInformation
 * subclass extractInformation returns for a message text and a data length, and the direction and
 * channel types that class reports. It checks how cell id and UE identity are cut from the text.
 * It also checks what JdsuDataTrace and JdsuHeartbeatTrace write for a record parsed with
 * EricssonCppTrace.parse: the frame length at offset 2 and the sequence number at offset 1, with
 * that number taken from TraceSequenceNumberGenerator and its wrap point fixed here.
 */
package com.ericsson.ltt.client.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ericsson.ltt.TestSupport;
import com.ericsson.ltt.client.relay.in.AbstractRrcTraceInformation;
import com.ericsson.ltt.client.relay.in.Direction;
import com.ericsson.ltt.client.relay.in.EricssonCppTrace;
import com.ericsson.ltt.client.relay.in.RrcBcchBch;
import com.ericsson.ltt.client.relay.in.RrcBcchDlSch;
import com.ericsson.ltt.client.relay.in.RrcDlCcch;
import com.ericsson.ltt.client.relay.in.RrcDlDcch;
import com.ericsson.ltt.client.relay.in.RrcHandoverCommand;
import com.ericsson.ltt.client.relay.in.RrcMcch;
import com.ericsson.ltt.client.relay.in.RrcPcch;
import com.ericsson.ltt.client.relay.in.RrcSystemInformationBlockType1;
import com.ericsson.ltt.client.relay.in.RrcUeCapabilityInformation;
import com.ericsson.ltt.client.relay.in.RrcUlCcch;
import com.ericsson.ltt.client.relay.in.RrcUlDcch;
import com.ericsson.ltt.client.relay.in.S1TraceInformation;
import com.ericsson.ltt.client.relay.in.TraceInformation;
import com.ericsson.ltt.client.relay.out.JdsuDataTrace;
import com.ericsson.ltt.client.relay.out.JdsuHeartbeatTrace;

import java.nio.ByteBuffer;

import org.junit.Test;

public class RelayRulesTest {

    /**
     * Casts to the RRC base type, so it is only for the RRC kinds, and joins direction, physical,
     * transport and logical channel in the order of the table's third column, e.g. "DOWNLINK PBCH
     * BCH BCCH".
     */
    private static String channels(TraceInformation information) {
        AbstractRrcTraceInformation rrc = (AbstractRrcTraceInformation) information;
        return rrc.getDirection() + " " + rrc.getPhysicalChannelType() + " " + rrc.getTransportChannelType() + " "
                + rrc.getLogicalChannelType();
    }

    @Test
    public void relaysTheRrcKindsOnTheirChannelsAndS1OnlyWithData() {
        // Each row is a marker text, the class it must select and the expected channels; the
        // handover command and UE capability kinds reuse the DCCH channels of their direction.
        Object[][] kinds = {
            {"RRCBCCH_BCH_Message", RrcBcchBch.class, "DOWNLINK PBCH BCH BCCH"},
            {"RRCBCCH_DL_SCH_Message", RrcBcchDlSch.class, "DOWNLINK PDSCH DL_SCH BCCH"},
            {"RRCMCCH_Message", RrcMcch.class, "DOWNLINK PMCH MCH MCCH"},
            {"RRCPCCH_Message", RrcPcch.class, "DOWNLINK PDSCH PCH PCCH"},
            {"RRCDL_CCCH_Message", RrcDlCcch.class, "DOWNLINK PDSCH DL_SCH CCCH"},
            {"RRCDL_DCCH_Message", RrcDlDcch.class, "DOWNLINK PDSCH DL_SCH DCCH"},
            {"RRCUL_CCCH_Message", RrcUlCcch.class, "UPLINK PUSCH UL_SCH CCCH"},
            {"RRCUL_DCCH_Message", RrcUlDcch.class, "UPLINK PUSCH UL_SCH DCCH"},
            {"RRCHandoverCommand", RrcHandoverCommand.class, "DOWNLINK PDSCH DL_SCH DCCH"},
            {"RRCSystemInformationBlockType1_v890_IEs", RrcSystemInformationBlockType1.class,
                "DOWNLINK PDSCH DL_SCH BCCH"},
            {"RRCUECapabilityInformation", RrcUeCapabilityInformation.class, "UPLINK PUSCH UL_SCH DCCH"},
        };
        for (Object[] kind : kinds) {
            // The marker sits between other words, so it is found inside the text rather than
            // matched as the whole of it; a data length of 0 still selects every RRC kind.
            TraceInformation information = TraceInformation.extractInformation("recv " + kind[0] + " x", 0);
            assertSame(kind[0].toString(), kind[1], information.getClass());
            assertEquals(kind[0].toString(), kind[2], channels(information));
        }
        // S1 depends on the data length: the same text gives S1TraceInformation with direction
        // NOT_APPLICABLE for length 1, and null for length 0.
        TraceInformation s1 = TraceInformation.extractInformation("S1AP PDU", 1);
        assertSame(S1TraceInformation.class, s1.getClass());
        assertSame(Direction.NOT_APPLICABLE, s1.getDirection());
        assertNull(TraceInformation.extractInformation("S1AP PDU", 0));
        // A text with no known marker gives null whatever the data length.
        assertNull(TraceInformation.extractInformation("RRC something else", 10));
    }

    @Test
    public void readsCellIdAndUeIdentityUpToTheNextComma() {
        // Each value is the number after a space up to the next comma, read as a Short, so a sign
        // is kept: "RacUeRef -7," gives -7.
        TraceInformation both = TraceInformation.extractInformation("RRCPCCH_Message CellId 12, RacUeRef -7, x", 0);
        assertEquals(Short.valueOf((short) 12), both.getCellId());
        assertEquals(Short.valueOf((short) -7), both.getUeIdentity());

        // Neither value is read here: CellId is followed by '=' rather than a space, and RacUeRef
        // 7 has no comma after it.
        TraceInformation none = TraceInformation.extractInformation("RRCPCCH_Message CellId=12, RacUeRef 7", 0);
        assertFalse(none.hasCellId());
        assertFalse(none.hasUeIdentity());
        // 40000 is above the short maximum of 32767, so it gives no cell id rather than a wrapped
        // value.
        assertFalse(TraceInformation.extractInformation("RRCPCCH_Message CellId 40000,", 0).hasCellId());
    }

    @Test
    public void frameLengthIsTheNumberOfBytesWritten() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        for (String message : new String[] {"RRCMCCH_Message CellId 1, RacUeRef 2,", "S1AP PDU CellId 3,"}) {
            byte[] record = TestSupport.cppRecord("enb", message, new byte[] {1, 2, 3, 4, 5});
            new JdsuDataTrace(1, EricssonCppTrace.parse(ByteBuffer.wrap(record), record.length)).write(buffer);
            assertEquals(message, buffer.position(), buffer.getShort(2));
            // clear sets the position back to 0, so the next frame is written and measured from
            // the start.
            buffer.clear();
        }
        new JdsuHeartbeatTrace(1).write(buffer);
        assertEquals(buffer.position(), buffer.getShort(2));
    }

    @Test
    public void sequenceNumbersWrapAfter63AndDataFramesSetBit0x40() {
        TraceSequenceNumberGenerator generator = new TraceSequenceNumberGenerator();
        // After 63 calls, the 64th returns 63 and the 65th returns 0, so numbers run from 0 to 63.
        for (int i = 0; i < 63; i++) {
            generator.next();
        }
        int last = generator.next();
        assertEquals(63, last);
        assertEquals(0, generator.next());

        ByteBuffer buffer = ByteBuffer.allocate(1024);
        byte[] record = TestSupport.cppRecord("enb", "RRCMCCH_Message", new byte[0]);
        new JdsuDataTrace(last, EricssonCppTrace.parse(ByteBuffer.wrap(record), record.length)).write(buffer);
        // Offset 1 holds the sequence number. A data frame ORs in 0x40, so 63 becomes 0x7F, while
        // the heartbeat keeps 63.
        assertEquals(0x7F, buffer.get(1));
        new JdsuHeartbeatTrace(last).write(buffer.clear());
        assertEquals(63, buffer.get(1));
    }
}
