/*
 * Connects to a TCP server on a dedicated receive thread, passes each chunk read from the socket
 * to a callback, and sends byte arrays through a thread pool. startClient tears down any earlier
 * socket and receive thread, then the new thread opens the socket, reports CONNECT_SUCCEED, and
 * loops reading up to 1024 bytes at a time. The socket field is shared by the receive thread, the
 * pool's send tasks and closeClient. However the read loop ends, the finally block reports
 * DIS_CONNECT and clears the socket.
 */
package com.sz.ndspadf.service;

import com.sz.ndspadf.uitls.HexUtil;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.ThreadPoolUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class TcpClient {

    /**
     * Assigned only by the receive thread once the connection is made; null before that and after
     * teardown.
     */
    private Socket socket;
    private Thread thread_receive;
    /**
     * Runs each send off the caller's thread.
     */
    private ThreadPoolUtils mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
    /**
     * True only between a successful connect and the end of the read loop; exposed through
     * isIfConnected.
     */
    private boolean ifConnected;

    /**
     * Interrupting the thread does not unblock a socket read; closing the socket does, by making
     * the blocked read throw, which sends the receive thread through its catch and finally blocks.
     */
    public void closeClient() {
        if (thread_receive != null) {
            thread_receive.interrupt();
            thread_receive = null;
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isIfConnected() {
        return ifConnected;
    }

    /**
     * Returns before the connection exists, so callers learn the outcome only through tcpCallBack.
     * A null ip returns without touching any existing connection.
     */
    public void startClient(final String ip,final int port,final TCPCallBack tcpCallBack) {
        if(ip==null){
            return;
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Skipped only when closing the old socket threw and left it non-null.
        if (socket == null) {
            if (thread_receive != null) {
                thread_receive.interrupt();
                thread_receive = null;
            }
            thread_receive = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ifConnected = false;
                        // Blocks until connected or throws; on failure the catch and finally run,
                        // so DIS_CONNECT is reported without CONNECT_SUCCEED ever being sent.
                        socket = new Socket(ip, port);
                        ifConnected = true;
                        tcpCallBack.stateChange(TCPCallBack.CONNECT_SUCCEED);
                        PrintWriter pw = new PrintWriter(socket.getOutputStream());
                        InputStream inputStream = socket.getInputStream();
                        socket.setKeepAlive(true);
                        // Reads do not line up with application messages: a 1500-byte reply can
                        // reach receive as a 1024-byte chunk followed by a 476-byte one.
                        byte[] tcpReceiveBuff = new byte[1024];
                        int TcpReceivelength;
                        while (socket != null && !socket.isClosed()) {
                            {
                                if ((TcpReceivelength = inputStream.read(tcpReceiveBuff)) != -1) {
                                    // The shared buffer is reused by the next read, so only the
                                    // bytes actually read are copied out; 37 bytes read gives a
                                    // 37-byte array.
                                    byte[] realBuff = new byte[TcpReceivelength];
                                    System.arraycopy(tcpReceiveBuff, 0, realBuff, 0, TcpReceivelength);
                                    tcpCallBack.receive(realBuff);
                                } else {
                                    // A return of -1 means the server closed its end; closeClient
                                    // closes and nulls the socket, so the loop condition fails on
                                    // the next check.
                                    LLog.i("tcp","this socket is disconnected by server");
                                    ifConnected = false;
                                    closeClient();
                                }
                            }
                        }
                        LLog.i("tcp","this socket is disconnected 1");
                        ifConnected = false;
                        pw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeClient();
                        LLog.i("tcp","this socket is disconnected Exception");
                        LLog.i("tcp",e.getMessage());
                    } finally {
                        // Runs once per receive thread, whether the loop ended normally or by an
                        // exception.
                        LLog.i("tcp","this socket is disconnected finally");
                        ifConnected = false;
                        tcpCallBack.stateChange(TCPCallBack.DIS_CONNECT);
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        socket = null;
                    }
                }
            });
            thread_receive.start();
        }
    }

    /**
     * The open-socket check runs on the pool thread when the task starts, not at call time; if no
     * socket is open then, the message is dropped without notice. Bytes go straight to the output
     * stream, not through the PrintWriter.
     */
    public void sendTcpMessage(final byte[] msg) {
        mThreadPoolUtils.execute(() -> {
            if (socket != null && socket.isConnected()&&!socket.isClosed()) {
                try {
                    socket.getOutputStream().write(msg);
                    socket.getOutputStream().flush();
                    LLog.i("tcp", HexUtil.encodeHexStr(msg));
                } catch (Exception e) {
                    e.printStackTrace();
                    LLog.i("tcp",e.getMessage());
                }
            }
        });
    }

    /**
     * Both methods are called on the receive thread, so implementations that touch UI must switch
     * threads themselves.
     */
    public interface TCPCallBack {
        int CONNECT_SUCCEED = 1;
        int DIS_CONNECT = 2;

        void stateChange(int state);

        void receive(byte[] data);
    }

}
