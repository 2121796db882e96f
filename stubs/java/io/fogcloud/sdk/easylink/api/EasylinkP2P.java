package io.fogcloud.sdk.easylink.api;

import android.content.Context;

import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the EasyLink Wi-Fi provisioning SDK, which no registry serves and which talks to a
 * device. It sends nothing to the air: startEasyLink keeps the params and waits, up to runSecond ms,
 * for the device's reply, a JSON datagram such as {"MAC":"C8:93:46:12:AB:01"} sent to UDP PORT on
 * this machine, and hands it to onSuccess with code 0. No reply in time answers onFailure.
 */
public class EasylinkP2P {
    public static final int PORT = 18266;

    private EasyLinkParams params;
    private DatagramSocket socket;

    public EasylinkP2P(Context context) {
    }

    public void startEasyLink(EasyLinkParams params, final EasyLinkCallBack callBack) {
        this.params = params;
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            socket.setSoTimeout(params.runSecond);
        } catch (IOException e) {
            callBack.onFailure(-1, e.toString());
            return;
        }
        this.socket = socket;
        new Thread(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            try {
                socket.receive(packet);
                callBack.onSuccess(0, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            } catch (SocketTimeoutException e) {
                callBack.onFailure(-1, "no reply in " + EasylinkP2P.this.params.runSecond + " ms");
            } catch (IOException e) {
                // closed by stopEasyLink
            } finally {
                socket.close();
            }
        }).start();
    }

    public void stopEasyLink(EasyLinkCallBack callBack) {
        if (socket != null) {
            socket.close();
        }
        callBack.onSuccess(0, "stopped");
    }
}
