/*
 * Queues a USB request after writing the request's buffer and length straight into private
 * UsbRequest fields by reflection.
 */
package device.serial;

import android.hardware.usb.UsbRequest;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

public class ReflectiveUsbRequest extends UsbRequest {
    @Override
    public boolean queue(ByteBuffer buffer, int length) {
        try {
            // Set the hidden buffer and length fields directly before queuing
            Field bufferField = UsbRequest.class.getDeclaredField("mBuffer");
            Field lengthField = UsbRequest.class.getDeclaredField("mLength");
            bufferField.setAccessible(true);
            lengthField.setAccessible(true);
            bufferField.set(this, buffer);
            lengthField.set(this, length);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, surfaces as an unchecked exception,
            // not a false return from queue.
            throw new RuntimeException(e);
        }
        return super.queue(buffer, length);
    }
}
