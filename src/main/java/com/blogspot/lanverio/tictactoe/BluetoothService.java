/*
 * Three worker threads carry the link. AcceptThread blocks on the server socket, ConnectThread
 * dials a chosen device, and ConnectedThread reads until the stream ends. Each thread reports back
 * through the synchronized connected and failed methods. Those methods compare the calling thread
 * with the current thread fields, so a late result from a dropped thread is thrown away. Fields
 * change only under the object's lock, and every state change is posted to the handler, so the UI
 * learns of it on the handler's thread.
 */
package com.blogspot.lanverio.tictactoe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link of two-device play. It listens for an incoming connection from the moment it
 * is built, connects out on connect, reads and writes on the open link, and listens again after
 * a failed connect or a lost link. States: 0 none, 1 listening, 2 connecting, 3 connected. The
 * handler gets what 1 with the new state in arg1, 2 with the bytes read in obj and their count
 * in arg1, 3 with the bytes written in obj, 4 with the peer's name under "device_name" (just
 * before state 3) and 5 with a toast under "toast".
 */
class BluetoothService {
    /**
     * Both sides use this one UUID, to publish the service record and to dial it, so both devices
     * must carry the same value.
     */
    private static final UUID APP_UUID = UUID.fromString("d7cc7352-f82d-42cf-be60-a0c38fefb55b");

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Written only inside synchronized methods; write also reads it under the lock.
     */
    private int state = 0;

    BluetoothService(Context context, Handler handler) {
        this.handler = handler;
        // Listening starts here, so an AcceptThread is already running before connect can be
        // called.
        listen();
    }

    synchronized int getState() {
        return state;
    }

    /**
     * Callers already hold the lock; arg2 is -1 and carries nothing.
     */
    private void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    private void send(int what, String key, String text) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Takes server and client sockets alike through Closeable; null is skipped for a thread whose
     * socket was never created.
     */
    private static void close(Closeable socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // nothing more to do with a socket that will not close
        }
    }

    /** Drops an outgoing or open link and listens, also after a failure or a lost link. */
    private synchronized void listen() {
        dropLinks();
        // An AcceptThread that is still stored is kept, so listening again after a lost link does
        // not open a second server socket.
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(1);
    }

    private void dropLinks() {
        // Closing the socket makes a blocking connect() throw; the nulled field then makes that
        // thread's failed call return without a toast.
        if (connectThread != null) {
            close(connectThread.socket);
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    synchronized void connect(BluetoothDevice device, boolean secure) {
        dropLinks();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        setState(2);
    }

    /** Opens the link on the accept or connect thread's socket, unless that thread was dropped. */
    private synchronized void connected(Thread from, BluetoothSocket socket, BluetoothDevice device) {
        // For example, a connect that succeeds just after connect was called again comes from a
        // ConnectThread that is no longer stored, so its socket is closed here.
        if (from != connectThread && from != acceptThread) {
            close(socket);
            return;
        }
        // Clearing the field first keeps dropLinks from closing the socket that is about to become
        // the link.
        if (from == connectThread) {
            connectThread = null; // its socket is the link now
        }
        dropLinks();
        // Only one link exists at a time: the server socket closes once a link opens, and listen
        // later starts a fresh AcceptThread.
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        send(4, "device_name", device.getName());
        setState(3);
    }

    /** A failed connect or a lost link: sends the toast and listens again, unless dropped. */
    private synchronized void failed(Thread from, String toast) {
        // A ConnectedThread that was ended by cancel finds its field already cleared, so a
        // deliberate drop shows no toast.
        if (from != connectThread && from != connectedThread) {
            return;
        }
        send(5, "toast", toast);
        listen();
    }

    void write(byte[] out) {
        ConnectedThread link;
        // State and thread are read together under the lock, but the write itself runs outside it
        // so a slow socket does not block connect, stop or the callbacks.
        synchronized (this) {
            if (state != 3) {
                return;
            }
            link = connectedThread;
        }
        try {
            link.socket.getOutputStream().write(out);
            // The handler gets the same array that was written, not a copy.
            handler.obtainMessage(3, -1, -1, out).sendToTarget();
        } catch (IOException e) {
            // the read loop reports the lost link
        }
    }

    synchronized void stop() {
        // Unlike listen, this also cancels the accept thread, so no worker thread is left running.
        dropLinks();
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        setState(0);
    }

    private class AcceptThread extends Thread {
        private BluetoothServerSocket serverSocket;

        AcceptThread() {
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("TicTacToe", APP_UUID);
            } catch (IOException e) {
                serverSocket = null;
            }
        }

        @Override
        public void run() {
            try {
                // serverSocket stays null if the constructor failed to open it, and run then ends
                // at once; after a link opens, cancel closes it so the next accept throws.
                while (serverSocket != null) {
                    BluetoothSocket socket = serverSocket.accept();
                    connected(this, socket, socket.getRemoteDevice());
                }
            } catch (IOException e) {
                // closed by cancel, or the adapter went off
            }
        }

        void cancel() {
            close(serverSocket);
            interrupt(); // an accept that a close does not end (as under Robolectric) ends on this
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final boolean secure;
        volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            this.secure = secure;
        }

        @Override
        public void run() {
            adapter.cancelDiscovery(); // discovery slows a connection down
            try {
                // secure selects an authenticated RFCOMM socket; the insecure form makes an
                // unauthenticated link to the same service record.
                socket = secure ? device.createRfcommSocketToServiceRecord(APP_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(APP_UUID);
                socket.connect();
            } catch (IOException e) {
                // socket is still null if socket creation threw; close skips null.
                close(socket);
                failed(this, "Unable to connect device");
                return;
            }
            connected(this, socket, device);
        }
    }

    private class ConnectedThread extends Thread {
        final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // Each read is copied out with Arrays.copyOf so this buffer can be reused while the
            // handler still holds the earlier message.
            byte[] buffer = new byte[1024];
            int bytes;
            try {
                InputStream in = socket.getInputStream();
                // read returns -1 at the end of the stream, and the > 0 test also stops on 0.
                while ((bytes = in.read(buffer)) > 0) {
                    handler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                // the link is lost
            }
            // Also reached after cancel; failed ignores that case because the field no longer
            // points here.
            failed(this, "Device connection was lost");
        }

        void cancel() {
            close(socket);
            interrupt(); // a read that a close does not end (as under Robolectric) ends on this
        }
    }
}
