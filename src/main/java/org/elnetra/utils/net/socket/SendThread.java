/*
 * Queues outgoing text messages and writes them one at a time over the SocketHandler's socket on a
 * thread of its own. run first has the handler open the connection, then loops while go is set,
 * taking the oldest queued message or waiting on key until addMessage or stop notifies. The queue
 * and the wait share the key monitor. If the server is found closed or a write throws, the handler
 * is closed, which calls stop on this thread and ends the loop, and then the exception listener is
 * told.
 */
package org.elnetra.utils.net.socket;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 消息发送线程，会一直保持存活状态，等待消息发送
 *
 */
public class SendThread implements Runnable {

    public static class SendMessage{
        public String msg;

        public SendMessage(){}

        public SendMessage (String msg){
            this.msg = msg;
        }
    }

    public interface SendExceptionListener{
        void onSendException();
    }

    private String TAG = SendThread.class.getSimpleName();

    private SocketHandler mSocketHandler;

    private SendExceptionListener mSendExceptionListener;

    /**
     * Volatile because stop writes it from another thread while run reads it at the top of every
     * pass.
     */
    private volatile boolean go = true;

    private Object key = new Object();

    /**
     * First in, first out: addMessage appends at the tail and getMessage takes from index 0, and
     * both touch the list only while holding key.
     */
    private LinkedList<SendMessage> messages = new LinkedList<>();

    public SendThread(SocketHandler socketHandler){
        mSocketHandler = socketHandler;
    }

    /**
     * Returns null for an empty queue, which run treats as the signal to wait.
     */
    private SendMessage getMessage (){
        synchronized (key){
            if (messages.size() > 0){
                SendMessage sm = messages.get(0);
                messages.remove(0);
                return sm;
            }else{
                return null;
            }
        }
    }

    public void addMessage (SendMessage message){
        synchronized (key){
            messages.add(message);
            key.notify();
        }
    }

    public void clearMessage(){
        synchronized (key){
            messages.clear();
        }
    }

    @Override
    public void run() {
        SocketHandler sh = mSocketHandler;
        sh.obtainSocket();
        while (go){
            SendMessage message = getMessage();
            if (message == null){
                try{
                    synchronized (key){
                        // Sleeps until addMessage or stop notifies key; what came in since the
                        // empty check is seen here, under key, so no notify is missed.
                        if (go && messages.isEmpty()) key.wait();
                    }
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    // The probe runs before every message, so a closed peer is noticed before
                    // writing and not only when the write throws.
                    if (!sh.isServerClose()){
                        sh.sendMessage(message.msg);
                        Log.d(TAG , message.msg);
                    }else{
                        mSocketHandler.close();
                        if (mSendExceptionListener != null){
                            mSendExceptionListener.onSendException();
                        }
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    mSocketHandler.close();
                    if (mSendExceptionListener != null){
                        mSendExceptionListener.onSendException();
                    }
                }
            }
        }
    }

    public void stop(){
        synchronized (key){
            key.notify();
            go = false;
            messages.clear();
            key.notify();
        }
    }

    public void setSendExceptionListener(SendExceptionListener mSendExceptionListener) {
        this.mSendExceptionListener = mSendExceptionListener;
    }
}
