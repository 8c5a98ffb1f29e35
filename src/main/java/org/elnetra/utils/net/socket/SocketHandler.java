/*
 * Owns one client Socket to Configuration.HOST and PORT and two worker threads that share it. init
 * starts a SendThread, whose run opens the socket through obtainSocket, and a ReceiveThread, and
 * routes both threads' exception listeners to the ConnectListener's onFail. obtainSocket and
 * ReceiveMessage coordinate on key, so a reader that finds no socket waits there until a connect
 * attempt notifies. close tears everything down and is reached from a failed connect, from end of
 * stream and from the send thread on errors.
 */
package org.elnetra.utils.net.socket;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class SocketHandler {

    private String TAG = SocketHandler.class.getSimpleName();

    private SendThread mSendThread;
    private ReceiveThread mReceiveThread;
    private Socket mSocket;
    private Context mContext;

    private ConnectListener mConnectListener;

    /**
     * 接受者之间的同步锁
     */
    private Object key = new Object();

    /**
     * Cleared by close, so a later init builds fresh threads and connects again.
     */
    private volatile boolean isInit = false;

    private SocketHandler socketHandler;

    public boolean isInit (){
        return isInit;
    }

    public Context getAndroidContext(){
        return mContext;
    }

    /**
     *  用于监听连接服务器的状态
     */
    public interface ConnectListener {
        void onSucceed();
        void onFail();
    }

    public void setConnectListener(ConnectListener listener) {
        this.mConnectListener = listener;
    }

    public interface ReceiveListener{
        /**
         * 从字节缓存中取得客户端接收到的数据
         * 如果返回true 则继续读取， 为false则中断继续读取
         * @param datas
         */
        boolean onObtainCacheByte(byte datas[], int count);
    }

    /**
     * Synchronized on this handler, so close calls from the send, receive and connect paths run
     * one at a time. Stopping the send thread clears its go flag and ends its loop.
     */
    public synchronized void close(){
        try {
            isInit = false;
            mSendThread.clearMessage();
            mSendThread.stop();
            mSendThread.stop();
            // the connect can fail before init has made the receive thread
            if (mReceiveThread != null)
                mReceiveThread.stop();
            if (mSocket != null)
                mSocket.close();
            mSocket = null;
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the connected socket, or null after a failed connect. On failure, close has already
     * stopped the threads and cleared mSocket before onFail is reported.
     */
    private Socket createAndConnect(){
        Socket sk = null;
        try {
            mSocket = new Socket(Configuration.HOST, Configuration.PORT);
            sk = mSocket;
            sk.setKeepAlive(true);
            Log.d(TAG , "createAndConnected:" + mSocket.toString());
            if (mConnectListener != null){
                mConnectListener.onSucceed();
            }
        }catch (IOException e){
            e.printStackTrace();
            Log.d(TAG , e.toString());
            close();
            if (mConnectListener != null){
                mConnectListener.onFail();
            }
            sk = null;
        }
        return sk;
    }

    /**
     * Writes the static Configuration, so it affects every handler. It takes hold only at the next
     * connect, because createAndConnect reads these values when it builds the Socket.
     */
    public void configIpAndPort(String host, int port){
        Configuration.HOST = host;
        Configuration.PORT = port;
    }

    public void configHeartBeatCycle(int cycle){
        Configuration.HEART_BEAT_CYCLE = cycle;
    }

    public void init(Context context){
        if (!isInit){
            // Marked first: a connect that fails on the send thread clears it again in close().
            isInit = true;
            mSendThread = new SendThread(this);
            new Thread(mSendThread).start();

            mSendThread.setSendExceptionListener(new SendThread.SendExceptionListener() {
                @Override
                public void onSendException() {
                    if (mConnectListener != null){
                        mConnectListener.onFail();
                    }
                }
            });

            mReceiveThread = new ReceiveThread(this);
            new Thread(mReceiveThread).start();

            mReceiveThread.setReceiveExceptionListener(new ReceiveThread.ReceiveExceptionListener() {
                @Override
                public void onReceiveException() {
                    if (mConnectListener != null){
                        mConnectListener.onFail();
                    }
                }
            });

            Log.d(TAG , "inited");

            mContext = context;
        }
    }

    public void sendMessage(SendThread.SendMessage message){
        mSendThread.addMessage(message);
    }

    /**
     * Blocks the calling thread while holding key. With a socket, it reads into one reused
     * 1024-byte buffer and hands each chunk and its count to the listener, so 2500 bytes might
     * arrive as 1024, 1024 and 452, though read may split them differently. A false return stops
     * reading and leaves the socket open, and end of stream closes the handler. Without a socket
     * it waits until obtainSocket notifies, then returns without reading.
     */
    void ReceiveMessage(ReceiveListener listener) throws IOException{
        synchronized (key){
            if (mSocket != null){
                InputStream is = mSocket.getInputStream();
                byte[] datas = new byte[1024];
                int ret;
                while((ret = is.read(datas)) != -1){
                    if (!listener.onObtainCacheByte(datas, ret)){
                        return;
                    }
                }
                close();
            }else {
                try{
                    key.wait();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    Socket obtainSocket(){
        synchronized (key){
            mSocket = createAndConnect();
            key.notify();
            return mSocket;
        }
    }

    /**
     * Does nothing when there is no socket. Each call wraps the output stream in a new
     * OutputStreamWriter using the platform default charset, then flushes so the text goes out at
     * once.
     */
    void sendMessage(String message) throws IOException {
        if (mSocket != null){
            OutputStreamWriter osw = new OutputStreamWriter(mSocket.getOutputStream());
            osw.write(message);
            osw.flush();
        }
    }

    /**
     * 判断服务器是否已经关闭
     */
    public Boolean isServerClose() {
        // Sends one byte of TCP urgent data as a probe. Any exception, including one from a null
        // mSocket, is taken to mean the server is closed.
        try {
            mSocket.sendUrgentData(0xFF);
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Call only after init, which creates mReceiveThread.
     */
    public void setCutDataByteListener(ReceiveThread.CutDataByteListener l){
        mReceiveThread.setCutDataByteListener(l);
    }
}
