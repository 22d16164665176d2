/*
 * Stand-in for NeuroSky's ThinkGear SDK (not served by any registry), only the members TGBrain calls.
 * It opens an RFCOMM (SPP) socket to the headset, reads the ThinkGear serial stream
 * (AA AA, length, payload, checksum) and posts to the handler what TGBrain's switch expects:
 * 256 state changes (arg1 1 connecting, 2 connected, 4 connect failed, 5 no headset, 6 link lost),
 * 800 once the first valid packet arrives, and per row 2 poor signal, 4 attention, 5 meditation,
 * 22 blink strength, 128 raw sample, 131 TGEegPower. After close() it posts nothing.
 * NeuroSky's own algorithms (familiarity, difficulty, fatigue zone, respiration, positivity) are
 * not part of the stream, so their messages (27, 28, 14) are never posted.
 */
package com.neurosky.thinkgear;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class TGDevice {

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private volatile int state;
    private volatile boolean raw;
    private volatile boolean blink;
    private boolean closed;
    private BluetoothSocket socket;

    public TGDevice(BluetoothAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    /** 连接第一个已配对的 MindWave 头带 */
    public void connect(boolean rawEnabled) {
        if (adapter != null) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                if (d.getName() != null && d.getName().contains("MindWave")) {
                    connect(d, rawEnabled);
                    return;
                }
            }
        }
        setState(5);
    }

    /** 在后台线程打开到头带的 RFCOMM 连接 */
    public void connect(final BluetoothDevice device, boolean rawEnabled) {
        raw = rawEnabled;
        setState(1);
        new Thread("TGDevice-connect") {
            @Override
            public void run() {
                try {
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                    }
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP);
                    synchronized (TGDevice.this) {
                        if (closed) {
                            return;
                        }
                        socket = s;
                    }
                    s.connect();
                    setState(2);
                } catch (IOException e) {
                    setState(4);
                }
            }
        }.start();
    }

    /** 开始读取数据流（TGBrain 在连接成功后调用） */
    public void start() {
        final BluetoothSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null || state != 2) {
            return;
        }
        Thread reader = new Thread("TGDevice-reader") {
            @Override
            public void run() {
                try {
                    InputStream in = s.getInputStream();
                    boolean receiving = false;
                    while (!isClosed()) {
                        if (read(in) != 0xAA || read(in) != 0xAA) {
                            continue;
                        }
                        int len = read(in);
                        while (len == 0xAA) {
                            len = read(in);
                        }
                        if (len > 169) {
                            continue;
                        }
                        byte[] payload = new byte[len];
                        int sum = 0;
                        for (int i = 0; i < len; i++) {
                            payload[i] = (byte) read(in);
                            sum += payload[i] & 0xFF;
                        }
                        if ((~sum & 0xFF) != read(in)) {
                            continue;
                        }
                        if (!receiving) {
                            receiving = true;
                            post(800, 0, null);
                        }
                        parse(payload);
                    }
                } catch (IOException e) {
                    setState(6);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** 断开连接，之后不再发送任何消息 */
    public void close() {
        BluetoothSocket s;
        synchronized (this) {
            closed = true;
            s = socket;
            handler.removeCallbacksAndMessages(null);
        }
        state = 0;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    public int getState() {
        return state;
    }

    public void setBlinkDetectionEnabled(boolean enabled) {
        blink = enabled;
    }

    // 以下算法不在数据流里，替身不计算，开关无事可做
    public void setTaskDifficultyRunContinuous(boolean enabled) {
    }

    public void setTaskDifficultyEnable(boolean enabled) {
    }

    public void setTaskFamiliarityEnable(boolean enabled) {
    }

    public void setTaskFamiliarityRunContinuous(boolean enabled) {
    }

    public void setRespirationRateEnable(boolean enabled) {
    }

    public void setPositivityEnable(boolean enabled) {
    }

    /** 解析一个包的数据行：[0x55...] CODE [VLEN] VALUE */
    private void parse(byte[] p) {
        int i = 0;
        while (i < p.length) {
            int excode = 0;
            while (i < p.length && (p[i] & 0xFF) == 0x55) {
                excode++;
                i++;
            }
            if (i >= p.length) {
                return;
            }
            int code = p[i++] & 0xFF;
            int vlen = 1;
            if (code >= 0x80) {
                if (i >= p.length) {
                    return;
                }
                vlen = p[i++] & 0xFF;
            }
            if (i + vlen > p.length) {
                return;
            }
            if (excode == 0) {
                switch (code) {
                case 0x02: // poor signal
                case 0x04: // attention
                case 0x05: // meditation
                    post(code, p[i] & 0xFF, null);
                    break;
                case 0x16: // blink strength
                    if (blink) {
                        post(22, p[i] & 0xFF, null);
                    }
                    break;
                case 0x80: // raw, 16 bit signed big-endian
                    if (raw && vlen == 2) {
                        post(128, (short) (((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF)), null);
                    }
                    break;
                case 0x83: // 8 x 3 byte band powers
                    if (vlen == 24) {
                        TGEegPower e = new TGEegPower();
                        e.delta = u24(p, i);
                        e.theta = u24(p, i + 3);
                        e.lowAlpha = u24(p, i + 6);
                        e.highAlpha = u24(p, i + 9);
                        e.lowBeta = u24(p, i + 12);
                        e.highBeta = u24(p, i + 15);
                        e.lowGamma = u24(p, i + 18);
                        e.midGamma = u24(p, i + 21);
                        post(131, 0, e);
                    }
                    break;
                default:
                    break;
                }
            }
            i += vlen;
        }
    }

    private static int u24(byte[] p, int i) {
        return ((p[i] & 0xFF) << 16) | ((p[i + 1] & 0xFF) << 8) | (p[i + 2] & 0xFF);
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private synchronized boolean isClosed() {
        return closed;
    }

    private void setState(int s) {
        synchronized (this) {
            if (closed) {
                return;
            }
            state = s;
        }
        post(256, s, null);
    }

    private synchronized void post(int what, int arg1, Object obj) {
        if (!closed) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }
}
