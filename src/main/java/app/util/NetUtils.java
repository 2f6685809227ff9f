package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class NetUtils
{
    /**
     * The address that LAN broadcasts and scans go to: the system property "remote.lan.address"
     * when it is set (tests and the start command point it at a loopback address), otherwise the
     * given one.
     */
    public static String lanAddress(String address) {
        return System.getProperty("remote.lan.address", address);
    }

    // Parses up to two comma-separated integers after the first ':'.
    public static int[] parseIntPair(String value, int firstDefault, int secondDefault) {
        int[] result = new int[2];
        result[0] = firstDefault;
        result[1] = secondDefault;
        String[] parts = value.split(":");
        if (parts.length >= 2) {
            String[] numbers = parts[1].split(",");
            for (int index = 0; index < numbers.length && index < 2; index++) {
                try {
                    result[index] = Integer.parseInt(numbers[index]);
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * split returns an empty array only for a non-empty string made of colons alone. Only then is
     * fallback used.
     */
    public static String parseHost(String value, String fallback) {
        String[] split = value.split(":");
        return split.length >= 1 ? split[0] : fallback;
    }

    /**
     * Reverses the four bytes. Example: 0x0100A8C0 gives 0xC0A80001. The last multiply may wrap
     * into the sign bit, but the bit pattern is unchanged.
     */
    public static int byteSwap(int value) {
        int[] bytes = new int[4];
        bytes[0] = value & 255;
        bytes[1] = (value >> 8) & 255;
        bytes[2] = (value >> 16) & 255;
        bytes[3] = (value >> 24) & 255;
        int high = (((bytes[0] * 256) | bytes[1]) * 256 | bytes[2]) * 256;
        return bytes[3] | high;
    }

    public static int packIp(int first, int second, int third, int fourth) {
        return (((((first * 256) | second) * 256) | third) * 256) | fourth;
    }

    public static boolean isNetworkTypeConnected(Context context, int type) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == type && activeNetworkInfo.isConnected();
    }

    // Lists the host addresses of the subnet, without the network and broadcast addresses.
    public static List enumerateHosts(int address, int netmask) {
        int maskBits = netmask;
        int hostCount = 1;
        while (maskBits != 0 && (maskBits & 1) == 0) {
            maskBits >>= 1;
            hostCount *= 2;
        }
        ArrayList arrayList = new ArrayList(256);
        for (int host = 1; host < hostCount - 1; host++) {
            int hostAddress = host | (netmask & address);
            // Masked to long so a top octet of 128 or more prints unsigned.
            long unsignedAddress = hostAddress & 4294967295L;
            arrayList.add(String.format("%d.%d.%d.%d", Long.valueOf((unsignedAddress / 16777216) & 255), Long.valueOf((unsignedAddress / 65536) & 255), Long.valueOf((unsignedAddress / 256) & 255), Long.valueOf(hostAddress & 255)));
        }
        return arrayList;
    }
}
