/*
 * Stand-in for the Bluetooth remote of the visual chart, which is a device: its GATT service (found
 * by the service the app scans for), and the chart behind it. It takes the app's commands, JSON
 * {"code","time"}: start 0101, the direction the patient names 0201-0204 (0205: cannot see), next
 * eye 0206, a mark to show 0337-0353 (3.7-5.3); and answers with the chart's state, JSON
 * {"s","eet","cec","er":{"r","l"},"p":{"n","a","s"}}: 1 idle, 2 ready (the patient), 3 testing
 * (eye 1 right / 2 left, the mark shown, the results so far), 4 done. A mark read right moves to
 * the next finer one; a wrong answer ends the eye with the last mark read right.
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ChartRemote {
    /** the service the app's scan filter names */
    public static final UUID SERVICE = UUID.fromString("B812A1A2-E384-4D2D-AD6F-569AE7821544");
    public static final UUID NOTIFY = UUID.fromString("B812A1A3-E384-4D2D-AD6F-569AE7821544");
    public static final UUID WRITE = UUID.fromString("B812A1A4-E384-4D2D-AD6F-569AE7821544");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Gson GSON = new Gson();

    private final String patientName;
    private final String patientAge;
    private final String patientSex;
    private int state = 1;
    private int eye = 1;
    /** the mark shown, in tenths of the five-point record (37 = 3.7) */
    private int mark = 46;
    private String right;
    private String left;
    private int shown;

    public ChartRemote(String patientName, String patientAge, String patientSex) {
        this.patientName = patientName;
        this.patientAge = patientAge;
        this.patientSex = patientSex;
    }

    /** The GATT service the remote offers: one characteristic to write commands, one to notify. */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** The advertisement: flags, then the 128-bit service UUID (little-endian). */
    public byte[] scanRecord() {
        byte[] record = new byte[21];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 17;
        record[4] = 0x07;
        long lsb = SERVICE.getLeastSignificantBits();
        long msb = SERVICE.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            record[5 + i] = (byte) (lsb >>> (8 * i));
            record[13 + i] = (byte) (msb >>> (8 * i));
        }
        return record;
    }

    /** The direction (0201 up, 0202 down, 0203 left, 0204 right) of the E now shown. */
    public synchronized String direction() {
        return "020" + (1 + (mark + shown) % 4);
    }

    /** The chart has the patient on it, ready to test: what it reports once the app listens. */
    public synchronized byte[] ready() {
        state = 2;
        eye = 1;
        return message();
    }

    /** The state the chart reports after a command the app wrote, or null for none. */
    public synchronized byte[] answer(byte[] written) {
        Map<?, ?> command;
        try {
            command = GSON.fromJson(new String(written, StandardCharsets.UTF_8), Map.class);
        } catch (RuntimeException e) {
            return null; // not a command (the notification switch, a heartbeat)
        }
        Object code = command == null ? null : command.get("code");
        if (code == null) {
            return null;
        }
        return answer(String.valueOf(code));
    }

    private byte[] answer(String code) {
        if (code.equals("0101") && state == 2) {
            state = 3;
        } else if (state != 3) {
            return null;
        } else if (code.compareTo("0201") >= 0 && code.compareTo("0205") <= 0) {
            if (code.equals(direction()) && mark < 53) {
                mark++;
                shown++;
            } else {
                String result = String.format("%d.%d", (mark - 1) / 10, (mark - 1) % 10);
                if (eye == 1) {
                    right = result;
                } else {
                    left = result;
                    state = 4;
                }
            }
        } else if (code.equals("0206") && right != null && eye == 1) {
            eye = 2;
            mark = 46;
        } else if (code.startsWith("03")) {
            int value = Integer.parseInt(code.substring(2));
            if (value >= 37 && value <= 53) {
                mark = value;
            }
        } else {
            return null;
        }
        return message();
    }

    private byte[] message() {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("s", state);
        message.put("eet", eye);
        message.put("cec", String.format("%d.%d", mark / 10, mark % 10));
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("r", right);
        results.put("l", left);
        message.put("er", results);
        Map<String, Object> patient = new LinkedHashMap<>();
        patient.put("n", patientName);
        patient.put("a", patientAge);
        patient.put("s", patientSex);
        message.put("p", patient);
        return GSON.toJson(message).getBytes(StandardCharsets.UTF_8);
    }
}
