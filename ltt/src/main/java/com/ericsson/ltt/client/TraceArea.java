package com.ericsson.ltt.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Trace types.
 * 
 */
public enum TraceArea {
    /**
     * Check trace type.
     */
    CHECK(0),
    /**
     * Error trace type.
     */
    ERROR(1),
    /**
     * Enterance trace type.
     */
    ENTER(2),
    /**
     * Return trace type.
     */
    RETURN(3),
    /**
     *  Information trace type. 
     */
    INFO(4),
    /**
     * Trace type 1. 
     */
    TRACE1(5),
    /**
     * Trace type 2. 
     */
    TRACE2(6),
    /**
     * Trace type 3. 
     */
    TRACE3(7),
    /**
     * Trace type 4. 
     */
    TRACE4(8),
    /**
     * Trace type 5. 
     */
    TRACE5(9),
    /**
     * Trace type 6. 
     */
    TRACE6(10),
    /**
     * Trace type 7. 
     */
    TRACE7(11),
    /**
     * Trace type 8. 
     */
    TRACE8(12),
    /**
     * Trace type 9. 
     */
    TRACE9(13),
    /**
     * State change trace type.
     */
    STATE_CHANGE(14),
    /**
     * Bus send trace type.
     */
    BUS_SEND(15),
    /**
     * Bus receive trace type.
     */
    BUS_RECEIVE(16),
    /**
     * Received signal trace type.
     */
    REC_SIG(17),
    /**
     * Send signal trace type.
     */
    SEND_SIG(18),
    /**
     * Parameterize trace type.
     */
    PARAM(19),
    /**
     * Interface trace type.
     */
    INTERFACE(20),
    /**
     * Trace type for trace object.
     */
    TRACE_OBJ(21),
    /**
     * Continuation trace type.
     */
    CONTINUATION(22),
    /**
     * Reserved.
     */
    RESERVED2(23),
    /**
     * Reserved.
     */
    RESERVED3(24),
    /**
     * Reserved.
     */
    RESERVED4(25),
    /**
     * Reserved.
     */
    RESERVED5(26),
    /**
     * Reserved.
     */
    RESERVED6(27),
    /**
     * Reserved.
     */
    RESERVED7(28),
    /**
     * Reserved.
     */
    RESERVED8(29),
    /**
     * User 1. 
     */
    USER1(30),
    /**
     * User 2. 
     */
    USER2(31),
    /**
     * User 3. 
     */
    USER3(32),
    /**
     * User 4. 
     */
    USER4(33),
    /**
     * Unknown type.
     */
    UNKNOWN(9999);

    private static final Map<Long, TraceArea> TRACE_AREA_MAP =
            new HashMap<Long, TraceArea>();

    private long identity;

    static {
        for (TraceArea traceType : values()) {
            TRACE_AREA_MAP.put(traceType.getIdentity(), traceType);
        }
    }

    TraceArea(long identity) {
        this.identity = identity;
    }

    /**
     * Get id.
     * @return long
     */
    public long getIdentity() {
        return identity;
    }

    /**
     * Value of a id.
     * @param id a
     * @return Tracarea
     */
    public static TraceArea valueOf(long id) {

        return TRACE_AREA_MAP.get(id);
    }
}
