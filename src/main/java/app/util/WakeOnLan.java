package app.util;

import app.session.ConnectionInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

public abstract class WakeOnLan
{
    /**
     * Accepts six hex groups split by ':' or '-' (mixed separators included), or exactly 12 hex
     * digits with optional spaces. Anything else throws IllegalArgumentException.
     */
    private static byte[] parseMac(String mac) {
        byte[] macBytes = new byte[6];
        ArrayList arrayList = new ArrayList();
        String[] strArr = (mac.contains(":") || mac.contains("-")) ? mac.split("(\\:|\\-)") : null;
        if (strArr == null) {
            String replace = mac.replace(":", "").replace("-", "").replace(" ", "");
            if (replace.length() != 12) {
                throw new IllegalArgumentException("Invalid MAC address.");
            }
            for (int i = 0; i < replace.length(); i += 2) {
                arrayList.add(replace.substring(i, i + 2));
            }
        } else {
            Collections.addAll(arrayList, strArr);
        }
        if (arrayList.size() != 6) {
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        for (int index = 0; index < 6; index++) {
            try {
                macBytes[index] = (byte)Integer.parseInt((String) arrayList.get(index), 16);
            } catch (NumberFormatException ignored) {
                throw new IllegalArgumentException("Invalid hex digit in MAC address.");
            }
        }
        return macBytes;
    }

    public static void sendWakeOnLan(final ConnectionInfo info) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                WakeOnLan.sendMagicPacket(info);
            }
        })).start();
    }

    // Sends the magic packet to the broadcast address, the host and, if set, the extra host.
    private static void sendMagicPacket(ConnectionInfo info) {
        // The MAC is read from info.port, the host from info.address and the extra host from
        // info.user.
        String mac = info.port;
        String parseHost = NetUtils.parseHost(info.address, "127.0.0.1");
        NetUtils.parseIntPair(info.address, 9512, 9512);
        // The caller has checked the MAC with isValidMac, so this does not throw.
        byte[] parseMac = parseMac(mac);
        // Six 0xFF bytes followed by the MAC repeated 16 times, so 6 + 6 * 16 = 102 bytes.
        byte[] packetData = new byte[(parseMac.length * 16) + 6];
        for (int i = 0; i < 6; i++) {
            packetData[i] = -1;
        }
        for (int offset = 6; offset < packetData.length; offset += parseMac.length) {
            System.arraycopy(parseMac, 0, packetData, offset, parseMac.length);
        }
        try {
            InetAddress byName = InetAddress.getByName(NetUtils.lanAddress("255.255.255.255"));
            // Sent to UDP port 9. Each destination has its own try block, so one failed send does
            // not stop the next.
            DatagramPacket datagramPacket = new DatagramPacket(packetData, packetData.length, byName, 9);
            DatagramSocket datagramSocket = new DatagramSocket();
            try {
                datagramSocket.send(datagramPacket);
            } finally {
                datagramSocket.close();
            }
        } catch (Exception ignored) {
        }
        try {
            Thread.sleep(500L);
        } catch (Exception ignored) {
        }
        try {
            InetAddress hostAddress = InetAddress.getByName(parseHost);
            DatagramPacket hostPacket = new DatagramPacket(packetData, packetData.length, hostAddress, 9);
            DatagramSocket hostSocket = new DatagramSocket();
            try {
                hostSocket.send(hostPacket);
            } finally {
                hostSocket.close();
            }
        } catch (Exception ignored) {
        }
        try {
            Thread.sleep(500L);
        } catch (Exception ignored) {
        }
        try {
            String extraHost = info.user;
            if (extraHost != null && !extraHost.equals("")) {
                InetAddress extraAddress = InetAddress.getByName(info.user);
                DatagramPacket extraPacket = new DatagramPacket(packetData, packetData.length, extraAddress, 9);
                DatagramSocket extraSocket = new DatagramSocket();
                try {
                    extraSocket.send(extraPacket);
                } finally {
                    extraSocket.close();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True only when parseMac accepts the string. A null string also gives false, because its
     * exception is caught.
     */
    public static boolean isValidMac(String mac) {
        try {
            parseMac(mac);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
