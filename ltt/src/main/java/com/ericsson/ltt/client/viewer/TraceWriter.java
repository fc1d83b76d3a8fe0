package com.ericsson.ltt.client.viewer;

import com.ericsson.ltt.client.Convert;
import com.ericsson.ltt.client.Decoder;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class TraceWriter {
    private OutputStream traceOutputStream;
    private boolean showSource;

    public void write(byte traceType, byte[] sourceAddressOctets, byte[] traceBytes) throws IOException {

        StringBuilder prefix = new StringBuilder();
        if (showSource) {
            // InetAddress.getByAddress needs 4 or 16 octets; any other length throws
            // UnknownHostException, which is an IOException.
            InetAddress ipAddress = InetAddress.getByAddress(sourceAddressOctets);
            prefix.append("[");
            prefix.append(ipAddress.getHostAddress());
            prefix.append("] ");
        }

        if (traceType == TraceType.CPP_TRACE_AND_ERROR.getValue()) {
            StringBuilder buffer = new StringBuilder(65535);
            buffer.append(prefix);
            writeCppTeTrace(traceBytes, prefix, buffer);
            traceOutputStream.write(buffer.toString().getBytes(Charset.defaultCharset()));
        } else if (traceType == TraceType.HICAP.getValue()) {
            traceOutputStream.write(prefix.toString().getBytes(Charset.defaultCharset()));
            traceOutputStream.write(Convert.toHiCapString(traceBytes).getBytes(Charset.defaultCharset()));
        } else if (traceType == TraceType.RTT_STREAM.getValue()) {
            traceOutputStream.write(prefix.toString().getBytes(Charset.defaultCharset()));
            traceOutputStream.write(Convert.toRttStreamString(traceBytes).getBytes(Charset.defaultCharset()));
        }
    }

    private void writeCppTeTrace(byte[] traceBytes, StringBuilder prefix, StringBuilder buffer) {
        Convert.toTEString(traceBytes, 0, buffer);
        // A packet longer than one CTE record holds a second record at offset CTE_LENGTH, which
        // gets its own copy of the prefix.
        if (traceBytes.length > Decoder.CTE_LENGTH) {
            buffer.append(prefix);
            Convert.toTEString(traceBytes, Decoder.CTE_LENGTH, buffer);
        }
    }

    public void setTraceOutputStream(OutputStream traceOutputStream) {
        this.traceOutputStream = traceOutputStream;
    }

    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }
}
