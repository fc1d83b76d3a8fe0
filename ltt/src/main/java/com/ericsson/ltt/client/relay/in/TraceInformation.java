/*
 * Classifies a trace by searching its text message for known message names and creating the
 * matching subclass. Unrecognized messages yield null, which EricssonCppTrace.relayTrace uses to
 * keep them from being relayed. For a recognized message, the optional CellId and RacUeRef values
 * are read from text of the form name, value, comma into Short fields. An absent or non-numeric
 * value leaves its field null. Each subclass supplies its own direction.
 */
package com.ericsson.ltt.client.relay.in;

import com.ericsson.ltt.common.LoggerUtility;

import java.util.logging.Level;

public abstract class TraceInformation {
    
    private static final String MESSAGE_RRC_BCCH_BCH = "RRCBCCH_BCH_Message";
    private static final String MESSAGE_RRC_BCCH_DL_SCH = "RRCBCCH_DL_SCH_Message";
    private static final String MESSAGE_RRC_MCCH = "RRCMCCH_Message";
    private static final String MESSAGE_RRC_PCCH = "RRCPCCH_Message";
    private static final String MESSAGE_RRC_DL_CCCH = "RRCDL_CCCH_Message";
    private static final String MESSAGE_RRC_DL_DCCH = "RRCDL_DCCH_Message";
    private static final String MESSAGE_RRC_UL_CCCH = "RRCUL_CCCH_Message";
    private static final String MESSAGE_RRC_UL_DCCH = "RRCUL_DCCH_Message";
    private static final String MESSAGE_RRC_HANDOVER_COMMAND = "RRCHandoverCommand";
    private static final String MESSAGE_RRC_SYSTEM_INFORMATION_BLOCK_TYPE1 = "RRCSystemInformationBlockType1_v890_IEs";
    private static final String MESSAGE_RRC_UE_CAPABILITY_INFORMATION = "RRCUECapabilityInformation";
    private static final String MESSAGE_S1_AP_PDU = "S1AP PDU";
    private static final String MESSAGE_PARAMETER_CELL_ID = "CellId";
    private static final String MESSAGE_PARAMETER_UE_IDENTITY = "RacUeRef";
    private static final String MESSAGE_PARAMETER_SEPARATOR = ",";
    
    /**
     * Null when the message has no parsable CellId; hasCellId checks this.
     */
    private Short cellId;
    
    private Short ueIdentity;

    public static TraceInformation extractInformation(String message,
                                                      int binaryDataLength) {

        // The type is decided first, and the parameters are extracted only when a type was found.
        TraceInformation traceInformation = extractType(message, binaryDataLength);

        if (traceInformation != null) {

            traceInformation.extractCellId(message);
            traceInformation.extractUeIdentity(message);
        }

        return traceInformation;
    }

    public abstract Direction getDirection();
    
    public boolean hasCellId() {
        return cellId != null;
    }

    public Short getCellId() {
        return cellId;
    }
    
    public boolean hasUeIdentity() {
        return ueIdentity != null;
    }

    public Short getUeIdentity() {
        return ueIdentity;
    }

    /**
     * Protected so a subclass can replace how the cell id is taken from the message.
     */
    protected void extractCellId(String message) {
        this.cellId = getShortParameterFromMessage(message, MESSAGE_PARAMETER_CELL_ID);
    }
    
    protected void extractUeIdentity(String message) {
        this.ueIdentity = getShortParameterFromMessage(message, MESSAGE_PARAMETER_UE_IDENTITY);
    }
    
    private static TraceInformation extractType(String message,
                                                int binaryDataLength) {

        TraceInformation traceInformation = null;

        // Checks run in order and the first match wins, so a message containing two names gets the
        // subclass of the earlier one.
        if (message.contains(MESSAGE_RRC_BCCH_BCH)) {
            traceInformation = new RrcBcchBch();
        } else if (message.contains(MESSAGE_RRC_BCCH_DL_SCH)) {
            traceInformation = new RrcBcchDlSch();
        } else if (message.contains(MESSAGE_RRC_MCCH)) {
            traceInformation = new RrcMcch();
        } else if (message.contains(MESSAGE_RRC_PCCH)) {
            traceInformation = new RrcPcch();
        } else if (message.contains(MESSAGE_RRC_DL_CCCH)) {
            traceInformation = new RrcDlCcch();
        } else if (message.contains(MESSAGE_RRC_DL_DCCH)) {
            traceInformation = new RrcDlDcch();
        } else if (message.contains(MESSAGE_RRC_UL_CCCH)) {
            traceInformation = new RrcUlCcch();
        } else if (message.contains(MESSAGE_RRC_UL_DCCH)) {
            traceInformation = new RrcUlDcch();
        } else if (message.contains(MESSAGE_RRC_HANDOVER_COMMAND)) {
            traceInformation = new RrcHandoverCommand();
        } else if (message.contains(MESSAGE_RRC_SYSTEM_INFORMATION_BLOCK_TYPE1)) {
            traceInformation = new RrcSystemInformationBlockType1();
        } else if (message.contains(MESSAGE_RRC_UE_CAPABILITY_INFORMATION)) {
            traceInformation = new RrcUeCapabilityInformation();
        } else if (message.contains(MESSAGE_S1_AP_PDU) && binaryDataLength > 0) {
            traceInformation = new S1TraceInformation();
        }

        return traceInformation;
    }

    private static Short getShortParameterFromMessage(String message,
                                                      String parameterName) {

        String parameterValue = getParameterFromMessage(message, parameterName);

        try {

            // Short.parseShort(null) also throws NumberFormatException, so a missing parameter
            // ends here too, as does text outside -32768 to 32767 or text that is not a number.
            return Short.parseShort(parameterValue);

        } catch (NumberFormatException e) {

            LoggerUtility.LOGGER.log(Level.FINEST, "Failed to parse parameter value", e);
        }

        return null;
    }

    private static String getParameterFromMessage(String message,
                                                  String parameterName) {

        if (message.contains(parameterName)) {

            // Only the first occurrence counts, and from is the index just after the name. For
            // "CellId 12, RacUeRef 7," the text between from and the next comma is " 12", which
            // trims to "12". If no comma follows the parameter, to is -1 and the result is null.
            int from = message.indexOf(parameterName) + parameterName.length();
            int to = message.indexOf(MESSAGE_PARAMETER_SEPARATOR, from);

            if (from != -1 && to != -1) {

                return message.substring(from, to).trim();
            }
        }

        return null;
    }
}
