/*
 * Finds a device by name over UDP multicast. send() transmits a fixed request to the group address
 * from the socket that the receive thread, started by start(), listens on. A reply containing the
 * push marker has that marker removed and is parsed as JSON. If the reply's "name" matches the
 * constructor's name, the sender's address is added as "ip", and the object is posted on EventBus
 * in a MsgEvent with code 1033. After that, the closed flag stops further handling until the next
 * send(). The socket is created on the receive thread, so send() works only after that thread has
 * reached runClient.
 */
package com.sz.ndspadf.service;

import com.alibaba.fastjson.JSONObject;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.uitls.HexUtil;
import com.sz.ndspadf.uitls.LLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.greenrobot.eventbus.EventBus;

public class UpdGroupClient {

    private Thread thread;
    private int MessageIndex = 0;
    // The group can be pointed elsewhere (a test network, a local responder) by these properties.
    private String ip = System.getProperty("ndsp.group.ip", "239.255.255.250");
    private int port = Integer.getInteger("ndsp.group.port", 10805);
    /**
     * Volatile because send() writes it from the caller's thread while the receive thread reads
     * it.
     */
    private volatile boolean closed =false;
    private String targetReceive ="ndsp/1.0 SDP-PUSH";
    private String targetSend ="ndsp/1.0 SDP-REQ\r\n";

    public UpdGroupClient(String name) {
        this.name = name;
    }

    private String name = "";

    /**
     * Bound to an ephemeral port and never joined to the group, so it receives datagrams addressed
     * to that port, such as replies to send().
     */
    MulticastSocket socket = null;

    public void start() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("UpdGroupClient start ");
                runClient();
            }
        });
        thread.start();
    }

    public void runClient() {
        try {
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket = new MulticastSocket();
            // While closed, the loop skips receive and only sleeps; while open, it also sleeps one
            // second after each datagram, and datagrams arriving meanwhile wait in the socket
            // buffer. The loop ends only by an exception, such as closeClient closing the socket
            // or interrupting the sleep.
            while (true) {
            if (!closed) {
                socket.receive(packet);
                String hostAddress = packet.getAddress().getHostAddress();
                String msg = new String(packet.getData(), packet.getOffset(), packet.getLength());
                LLog.e("received " + msg);
                if(msg.contains(targetReceive)){
                    // For example, "ndsp/1.0 SDP-PUSH{"name":"x"}" becomes {"name":"x"} before
                    // parsing. A reply with no name yields null, and the resulting exception ends
                    // the receive loop.
                    String remove = msg.replace(targetReceive, "");
                    JSONObject jsonObject = JSONObject.parseObject(remove);
                    String name = jsonObject.getString("name");
                    if(name.equals(this.name)){
                        packet.getAddress();
                            // Set before posting, so replies that follow are ignored until send()
                            // clears the flag.
                            closed =true;
                            MsgEvent msgEvent =new MsgEvent(1033);
                            jsonObject.put("ip",hostAddress);
                            msgEvent.setData(jsonObject);
                            EventBus.getDefault().post(msgEvent);
                        }
                }


                }
                    Thread.sleep(1000);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send() {
        // Reopens reply handling so a fresh request can produce another match.
        closed=false;
        String msg =targetSend;
        try {
            byte[] message = msg.getBytes();
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket datagramPacket = new DatagramPacket(message, message.length, address, port);
            LLog.e("send "+ HexUtil.encodeHexStr(datagramPacket.getData()));
            socket.send(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The socket field is left non-null; a later start() replaces it when runClient creates a new
     * socket.
     */
    public void closeClient()   {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if(socket!=null){
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void main(String[] args){

    }
}
