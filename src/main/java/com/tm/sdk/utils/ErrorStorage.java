/*
 * Counts errors per type and per sub-index in a flat array of 16384 ints, where each slot packs
 * the type ordinal into the high bits and the index into the low 8 bits. countIndexed bumps a
 * Java-side slot. snapshot asks native code to fill a second array with the same layout, turns
 * every non-zero slot of both arrays into an ErrorCount (native ones first), then zeroes the Java
 * array only. report accepts a type and a buffer but records nothing.
 */
package com.tm.sdk.utils;

import java.util.ArrayList;
import java.util.List;

public class ErrorStorage {
    private static final int TYPE_SHIFT = 8;
    private static final int CATEGORY_BITS = 6;
    private static final ErrorType[] ERROR_TYPES = ErrorType.values();

    /**
     * + binds tighter than <<, so the size is 1 << 14 = 16384: 64 type slots times 256 index
     * slots.
     */
    private static int[] counters = new int[(1 << TYPE_SHIFT + CATEGORY_BITS)];
    private static int[] nativeCounters = new int[(1 << TYPE_SHIFT + CATEGORY_BITS)];

    public static int count(ErrorType type) {
        return countIndexed(type, 0);
    }

    public static int countIndexed(ErrorType type, int index) {
        // Type ordinal is masked to 6 bits and moved up 8, the index masked to 8 bits; e.g.
        // TUN_SOCKET_FAILED (ordinal 3) with index 300 gives (3 << 8) | 44 = 812, so indexes above
        // 255 wrap.
        int i = ((type.ordinal() & ((1 << CATEGORY_BITS) - 1)) << TYPE_SHIFT) | (index & ((1 << TYPE_SHIFT) - 1));
        // Post-increment returns the count before this call, so the first error of a slot returns
        // 0.
        return counters[i]++;
    }

    public static void report(ErrorType type, byte[] output) {
        // Intentionally does nothing.
    }

    public static List<ErrorCount> snapshot() {
        List<ErrorCount> errors = new ArrayList<ErrorCount>();
        // nativeCounters is not cleared by resetCounters, so it holds whatever the native call
        // last wrote.
        updateNativeCounters(nativeCounters);
        addCounters(errors, nativeCounters);
        addCounters(errors, counters);
        resetCounters();
        return errors;
    }

    public static enum ErrorType {
        EMPTY_ID,
        TUN_PASS_UDP_TO_CONTROL,
        TUN_UNKNOWN_PACKET,
        TUN_SOCKET_FAILED,
        TUN_CONNECT_FAILED,
        TUN_UNKNOWN_TCP_PACKET,
        TUN_WRITE_FAILED,
        TUN_WRITE_UNCOMPLETE,
        TUN_SELECT_FAILED,
        TUN_READ_FAILED,
        UDP_SOCKET_FAILED,
        UDP_BIND_FAILED,
        UDP_CACHE_ENTRY_ALLOC_FAILED,
        UDP_PROTECT_FAILED,
        UDP_REMOTE_RECV_FAILED,
        UDP_REMOTE_BUILD_UDP_FAILED,
        UDP_CTRL_RECV_FAILED,
        UDP_CTRL_RECV_UNKNOWN,
        UDP_INVALID_SOCK_DETECTED,
        UDP_INVALID_LENGTH_PACKET,
        UDP_SENDTO_FAILED,
        UDP_WRITE_TO_TUN_FAILED,
        UDP_WRITE_TO_TUN_UNCOMPLETE,
        UDP_SELECT_FAILED,
        TCP_SERVER_CRITICAL_EXCEPTION,
        TCP_SERVER_BIND_FAILED,
        TCP_SERVER_ACCEPT_UNEXPECTED_CLOSE,
        TCP_SERVER_ACCEPT_FAILED,
        TCP_SERVER_SESSION_START_FAILED,
        TCP_SERVER_SOCKET_CLOSE_FAILED,
        TCP_SERVER_REOPEN,
        TCP_SERVER_TOO_MANY_EXCEPTIONS,
        TCP_SESSION_SOCKET_CLOSE_FAILED,
        TCP_SESSION_TERMINATE_FAILED,
        TCP_SESSION_PROTECT_FAILED,
        TCP_SESSION_REMOTE_CONNECT_FAILED,
        TCP_SESSION_REMOTE_CONNECT_EXCEPTION,
        TCP_SESSION_IDLE_TIMEOUT,
        TCP_SESSION_PUMP_EXCEPTION,
        TCP_SESSION_TOO_MANY_EMPTY_WRITES,
        WATCHDOG_THREAD_CHECK_FAILED,
        WATCHDOG_THREAD_JOIN_FAILED,
        WATCHDOG_MAX_ERRORS_EXCEEDED,
        WATCHDOG_CRITICAL_EXCEPTION,
        WATCHDOG_START_FAILED,
        WATCHDOG_CLOSE_FAILED,
        APP_IDENTIFIER_UNKNOWN_PORT,
        HTTP_HANDLER_OUTPUT_OVERFLOW,
        HTTP_HANDLER_ALREADY_PROXIED,
        INVALID_PACKET,
        /**
         * Slot numbers come from ordinals, and addCounters decodes native slots the same way, so
         * constants must keep their order; the 51 constants fit in the 64 type slots.
         */
        MAX_ERROR_TYPE;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ErrorStorage; addCounters
     * creates one per entry.
     */
    public class ErrorCount {
        public ErrorStorage.ErrorType type;
        public int index;
        public int count;

        public ErrorCount(ErrorStorage.ErrorType type, int index, int count) {
            this.type = type;
            this.index = index;
            this.count = count;
        }
    };

    private static void addCounters(List<ErrorStorage.ErrorCount> errors, int[] counters) {
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] != 0) {
                // Reverses the packing with literal 8 and 255, matching TYPE_SHIFT; slot 812
                // decodes to ordinal 3 and index 44.
                ErrorStorage.ErrorType type = ERROR_TYPES[i >> 8];
                errors.add(new ErrorStorage().new ErrorCount(type, i & 255, counters[i]));
            }
        }
    }

    private static void resetCounters() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }

    private static native void updateNativeCounters(int[] nativeCounters);
}
