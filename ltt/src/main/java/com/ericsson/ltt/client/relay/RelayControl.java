/*
 * Configures the relay client on top of the inherited control lifecycle. The setters store the
 * target address, target port and heartbeat period. createReceiver resolves the target from them,
 * so they must be called first. It builds a RelayReceiver and a HeartbeatTimerTask that share one
 * channel, one target and one sequence number generator, so data traces and heartbeats draw from a
 * single numbering. beforeActivate then starts the heartbeat schedule.
 */
package com.ericsson.ltt.client.relay;

import com.ericsson.ltt.client.AbstractControl;
import com.ericsson.ltt.client.AbstractReceiver;

import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.Timer;

public class RelayControl extends AbstractControl {

    private int targetPort;

    private String targetAddress;

    private Timer timer;

    private HeartbeatTimerTask heartbeatTimerTask;

    private long heartbeatPeriod;

    @Override
    protected AbstractReceiver createReceiver(DatagramChannel channel) {

        // A single generator is handed to both the receiver and the heartbeat task so their
        // numbers interleave without repeats within a cycle.
        TraceSequenceNumberGenerator traceSequenceNumberGenerator = new TraceSequenceNumberGenerator();
        RelayReceiver relayReceiver = new RelayReceiver(channel, traceSequenceNumberGenerator);
        InetSocketAddress target = new InetSocketAddress(targetAddress, targetPort);

        relayReceiver.setTarget(target);

        // The timer is created here, so beforeActivate, which schedules on it, needs
        // createReceiver to have run first.
        timer = new Timer();
        heartbeatTimerTask = new HeartbeatTimerTask(channel, target, traceSequenceNumberGenerator);

        return relayReceiver;
    }

    @Override
    protected void afterConfigure() {
        // do nothing
    }

    @Override
    protected void beforeProcess() {
        // do nothing
    }

    @Override
    protected void beforeActivate() {

        // A period of 0 disables heartbeats. Otherwise the first heartbeat fires after one period
        // and then repeats every period; with the 30000 ms default, that is at 30 s, 60 s, and so
        // on.
        if (heartbeatPeriod != 0) {
            timer.schedule(heartbeatTimerTask, heartbeatPeriod, heartbeatPeriod);
        }

        System.out.println();
        System.out.println("TraceRelay connected and configured...");
        System.out.println();
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public void setHeartbeatPeriod(long heartbeatPeriod) {
        this.heartbeatPeriod = heartbeatPeriod;
    }
}
