/*
 * Runs a blocking receive loop against a SocketHandler on its own thread and passes each chunk of
 * bytes to the current CutDataByteListener. On an I/O failure while still running, it closes the
 * handler, notifies the exception listener, and calls ReceiveMessage again. stop() clears the run
 * flag, which ends the loop once the current receive returns.
 */
package org.elnetra.utils.net.socket;

import java.io.IOException;

/**
 * 接收线程: 从 SocketHandler 的连接读取字节, 每读到一段交给 CutDataByteListener
 */
public class ReceiveThread implements Runnable {

    /** 收到一段字节 */
    public interface CutDataByteListener {
        void onCutDataByte(byte[] datas, int count);
    }

    public interface ReceiveExceptionListener {
        void onReceiveException();
    }

    private final SocketHandler mSocketHandler;
    private volatile boolean go = true;
    private volatile CutDataByteListener mCutDataByteListener;
    private ReceiveExceptionListener mReceiveExceptionListener;

    public ReceiveThread(SocketHandler socketHandler) {
        mSocketHandler = socketHandler;
    }

    @Override
    public void run() {
        SocketHandler.ReceiveListener listener = new SocketHandler.ReceiveListener() {
            @Override
            public boolean onObtainCacheByte(byte[] datas, int count) {
                // Read once into a local, so a listener cleared from another thread cannot turn
                // null between the check and the call.
                CutDataByteListener l = mCutDataByteListener;
                if (l != null) {
                    l.onCutDataByte(datas, count);
                }
                // Returns the run flag to ReceiveMessage, so after stop() the handler gets false
                // on the next chunk.
                return go;
            }
        };
        while (go) {
            try {
                mSocketHandler.ReceiveMessage(listener);
            } catch (IOException e) {
                // After stop() the failure is neither reported nor followed by close(), and the
                // loop exits.
                if (go) {
                    mSocketHandler.close();
                    if (mReceiveExceptionListener != null) {
                        mReceiveExceptionListener.onReceiveException();
                    }
                }
            }
        }
    }

    public void stop() {
        go = false;
    }

    public void setCutDataByteListener(CutDataByteListener l) {
        mCutDataByteListener = l;
    }

    public void setReceiveExceptionListener(ReceiveExceptionListener l) {
        mReceiveExceptionListener = l;
    }
}
