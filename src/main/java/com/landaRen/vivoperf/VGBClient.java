/*
 * Keeps one local-socket connection to a named server and exchanges JSON strings over it. Callers
 * enqueue text on the send_thread HandlerThread, which writes it to the socket in order. A
 * separate reader thread parses each chunk it reads as JSON and logs it. getInstance creates and
 * connects the shared client on first use, and close tears it down so the next call starts over.
 */
package com.landaRen.vivoperf;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class VGBClient {
    private static final String VIVO_SERVER = "perfsdkmon";
    private static final int MSG_HANDLE_SEND = 1000;
    private static VGBClient sVGBClient;
    Context mContext;
    LocalSocket send;
    InputStream inputStream;
    OutputStream outputStream;
    private HandlerThread mHandlerThread;
    private VGBClient.SendHandler mHandler;

    private VGBClient() {
        // LocalSocketAddress(String) uses the abstract namespace, so the server name is not a
        // filesystem path.
        send = new LocalSocket();
        mHandlerThread = new HandlerThread("send_thread");
        mHandlerThread.start();
        // The handler is built before connecting, so messages can still be queued when the
        // connection fails.
        mHandler = new SendHandler(mHandlerThread.getLooper());
        try {
            // When connect throws, the reader is not started; later writes fail in handleSend and
            // are only printed.
            send.connect(new LocalSocketAddress(VIVO_SERVER));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static VGBClient init(){
        return getInstance();
    }

    /**
     * synchronized keeps two first callers from each constructing and connecting a client.
     */
    public static synchronized VGBClient getInstance() {
        if (null == sVGBClient) {
            sVGBClient = new VGBClient();
        }
        return sVGBClient;
    }

    /**
     * 发送一条字符串的信息到VGB 侧。
     */
    public void sendString(String message) {
        final VGBClient.SendHandler handler = mHandler;
        // Enqueuing moves the socket write off the caller's thread; messages go out one at a time
        // in the order they were sent.
        Message msg = handler.obtainMessage(MSG_HANDLE_SEND);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void sendDefaultScene(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("2", "0");
            // Goes through getInstance rather than this, so after close the message is sent on a
            // newly connected client.
            VGBClient.getInstance().send(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendLaunchScene(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("2", "1");
            VGBClient.getInstance().send(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendScene(String scene){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("2", scene);
            VGBClient.getInstance().send(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send2Str(String key, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null key makes JSONObject.put throw, which is caught and printed, so nothing is
            // sent.
            jsonObject.put(key, value);
            VGBClient.getInstance().send(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send(JSONObject json) {
        final VGBClient.SendHandler handler = mHandler;
        Message msg = handler.obtainMessage(MSG_HANDLE_SEND);
        msg.obj = json.toString();
        handler.sendMessage(msg);
    }

    private void handleSend(String json) {
        try {
            outputStream = send.getOutputStream();
            if (outputStream != null) {
                // getBytes uses the platform default charset, which is UTF-8 on Android. No
                // delimiter is written, so consecutive messages reach the server as one unbroken
                // byte stream.
                outputStream.write(json.getBytes());
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void accept() {

        try {
            inputStream = send.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[502];
            while (true) {
                // Each read of up to 502 bytes is parsed as one JSON object, and out is cleared
                // after it, so nothing carries over between reads. A chunk that is not valid JSON
                // throws and ends the loop, and -1 at end of stream returns.
                int length = inputStream.read(buffer);
                if (length != -1) {
                    out.write(buffer, 0, length);
                    String msg = new String(out.toByteArray());
                    out.reset();
                    handleAcceptMessage(new JSONObject(msg));
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleAcceptMessage(JSONObject jsonObject) {
        Log.d("gamesdk","handleAcceptMessage: " + jsonObject.toString());
    }

    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (send != null) {
                send.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // quit drops messages still in the queue, so sends made just before close may never be
        // written.
        mHandlerThread.quit();
        // The next getInstance connects a new client.
        sVGBClient = null;
    }

    private final class SendHandler extends Handler {
        SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HANDLE_SEND) {
                handleSend((String) msg.obj);
            }
        }
    }
}
